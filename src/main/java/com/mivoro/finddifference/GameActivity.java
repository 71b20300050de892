/*
 * Sets up the game screen. It reads the season from the intent, saves it as CURRENT_SEASON_NO and,
 * for any season but "0", gets a package context for that season's pack so its resources can be
 * read. It then builds an interstitial ad, an AppCCloud instance and a Games client, and hands
 * them all to a GameView that fills the window. onStart and onStop pair analytics screen tracking
 * with connecting and disconnecting the Games client.
 */
package com.mivoro.finddifference;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Locale;

import net.app_c.cloud.sdk.AppCCloud;

/**
 * Game screen. The season comes from the "season_no" intent extra, the question from
 * QUESTION_NO_<season>, which GameView reads.
 */
public class GameActivity extends Activity {

	private boolean is_ja = false;

	private GoogleApiClient mGoogleApiClient;
	private InterstitialAd interstitial;
	private AppCCloud appCCloud;
	private GameView view;

	// 共通メソッド（インテント系）
	MivoroCommon mivoroCommon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル表示 off
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 共通インスタンス
		mivoroCommon = new MivoroCommon(this);

		// 端末情報取得
		Locale defaultlocale = Locale.getDefault();
		if (defaultlocale != null) {
			// Only the exact strings ja_JP and ja count, so any other locale, such as en_US,
			// leaves is_ja false.
			if ("ja_JP".equals(defaultlocale.toString()) || "ja".equals( defaultlocale.toString())) {
				is_ja = true;
			}
		}

		//シーズンの取得
		String season_no = "0";
		Bundle b = getIntent().getExtras();
		// Without extras the season stays "0", the base game.
		if(b != null){
			season_no = b.getString("season_no");
		}
		// シーズン番号を保持
		mivoroCommon.setPrefData("CURRENT_SEASON_NO",season_no);
		Context packCon = this;
		if(!"0".equals(season_no)){
			try {
				// When the pack package is missing, CURRENT_SEASON_NO is reset to 0 and packCon
				// stays this activity, so the view gets this app's own resources.
				packCon = createPackageContext("com.mivoro.android.finddifferences.pack"+season_no,Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				// リソースを読めないので、シーズン０に戻す
				mivoroCommon.setPrefData("CURRENT_SEASON_NO","0");
			}
		}

		// インタースティシャル広告
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		interstitial.loadAd(new AdRequest.Builder().build());

		appCCloud = new AppCCloud(this).start();

		// GoogleApiClientの生成
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();

		view = new GameView(this, packCon, is_ja, interstitial, appCCloud, this, mGoogleApiClient);
		setContentView(view);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// Connecting on every start and disconnecting in onStop keeps the client live only while
		// the screen is visible.
		mGoogleApiClient.connect(); //Googleログイン
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}
}
