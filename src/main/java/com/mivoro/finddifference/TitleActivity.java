/*
 * Shows the title screen, a TitleView under a bottom banner ad, and signs in to Google Play Games
 * through a GoogleApiClient that connects in onStart and disconnects in onStop. A failed
 * connection starts at most one resolution through BaseGameUtils, whose sign-in result comes back
 * through onActivityResult and triggers a reconnect on success. Each resume shows a new-release
 * dialog, and the back key opens a menu offering achievements, cancel or quitting.
 */
package com.mivoro.finddifference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

import java.util.Locale;

import net.app_c.cloud.sdk.AppCCloud;

public class TitleActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private boolean is_ja = false;

	// Request code to use when launching the resolution activity
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Built in onCreate with the Plus and Games APIs and their scopes; the sign-in callbacks and
	 * the achievements button both use it.
	 */
	private GoogleApiClient mGoogleApiClient;
	// 接続失敗の解決中かどうか
	private boolean mResolvingConnectionFailure = false;
	// Did the user click the sign-in button?
	private boolean mSignInClicked = false;
	// Automatically start the sign-in flow when the Activity starts
	private boolean mAutoStartSignInFlow = true;
	private static final String TAG = "findiff";

	private AppCCloud appCCloud;

	private AdView adView;
	private LinearLayout adPosition;
	private TitleView view;

	// 共通メソッド（インテント系）
	MivoroCommon mivoroCommon;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// タイトル表示 off
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 端末情報取得
		Locale defaultlocale = Locale.getDefault();
		if (defaultlocale != null) {
			// Same exact-match rule as the stage screen: only "ja_JP" or "ja" set is_ja.
			if ("ja_JP".equals(defaultlocale.toString()) || "ja".equals( defaultlocale.toString())) {
				is_ja = true;
			}
		}
		// The started AppCCloud is kept and handed to TitleView.
		appCCloud = new AppCCloud(this).start();
		// 共通インスタンス
		mivoroCommon = new MivoroCommon(this);

		view = new TitleView(this, is_ja, appCCloud);

		// GoogleApiClientの生成
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();

		setContentView(view);

		// admob表示
		InitAdMob();
		// The full-size layout from InitAdMob is laid over the TitleView, its bottom gravity
		// placing the banner at the screen's lower edge.
		addContentView(adPosition, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/* Admob初期化 */
	private void InitAdMob() {
		 adView = new AdView(this);
		 adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		 adView.setAdSize(AdSize.BANNER);

		 AdRequest adRequest = new AdRequest.Builder().build();
		 adView.loadAd(adRequest);

		 adPosition = new LinearLayout(this);
		 adPosition.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		 adPosition.addView(adView);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// Connects on every start; onConnected, onConnectionSuspended or onConnectionFailed report
		// the outcome.
		mGoogleApiClient.connect(); //Googleログイン
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
		// Only a connected client is disconnected; onStart connects it again on the next start.
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
	}

    @Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onResume(){
    	super.onResume();
    	// 新作案内ダイアログ
    	showDialog(1);
	}

    @Override
    public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only BACK's ACTION_DOWN is consumed to open the menu; its ACTION_UP and other keys go to
		// the superclass.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// BACKキーでメニュー表示
				showDialog(0);
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
	        case 0: {
	            // メニュー
	            dialog = new AlertDialog.Builder(this)
	            	.setMessage("ゲームの終了")
	            	.setCancelable(false)
	                .setPositiveButton("実績", new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int whichButton){
	                    	// Request code 1 differs from RC_SIGN_IN, so onActivityResult ignores
	                    	// this screen's result.
	                    	startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), 1);
	                    }
	                })
	                .setNeutralButton("ｷｬﾝｾﾙ", new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int whichButton){
	                        // 何もしない
	                    }
	                })
	                .setNegativeButton("ｹﾞｰﾑ終了", new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int whichButton){
	                    	TitleActivity.this.finish();
	                    }
	                })
	                .create();
	            break;
	        }
	        case 1:{
	        	dialog = new AlertDialog.Builder(this)
		        	.setTitle("NEW RELEASE")
		        	.setMessage("最新作ゲームタイムプレッシャーを見にいきますか？")
		        	.setCancelable(false)
		        	.setPositiveButton("見に行く", new DialogInterface.OnClickListener() {
		        		public void onClick(DialogInterface dialog, int whichButton) {
		        			Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.mivoro.findChara&hl=ja&referrer=utm_source%3Dfindiff_title%26utm_medium%3DshareLink%26utm_campaign%3D06findiff_title");
		        			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		        			startActivity(intent);
		        		}
		        	})
		        	.setNegativeButton("行かない", new DialogInterface.OnClickListener(){
		        		public void onClick(DialogInterface dialog, int whichButton){
		        		    // 何もしない
		        		}
		        	})
		        	.create();
		        break;
	        }
	        default:
	            break;
        }
        return dialog;
    }

    @Override
    public void onConnected(Bundle bundle) {
    	Log.d(TAG, "onConnected() called. Sign in successful!");
    }

    @Override
    public void onConnectionSuspended(int i) {
    	Log.d(TAG, "onConnectionSuspended() called. Trying to reconnect.");
    	// Reconnects straight away after a suspension.
    	mGoogleApiClient.connect();

    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

		// While a resolution is pending, further failures are ignored until onActivityResult
		// clears the flag.
		if (mResolvingConnectionFailure) {
			// 既に解決要求済みなら待機
			return;
		}

	    // Both trigger flags are cleared before resolving, so once the automatic attempt is used,
	    // later failures start no resolution unless mSignInClicked is set again.
	    if (mSignInClicked || mAutoStartSignInFlow) {
	    	mAutoStartSignInFlow = false;
	    	mSignInClicked = false;
	    	mResolvingConnectionFailure = true;

	    	// 認証失敗問題は、この関数を呼び出して解決します。
	    	if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, RC_SIGN_IN, getString(R.string.signin_other_error))) {
	    		// On a false return the flag is reset so the guard at the top does not ignore
	    		// later failures.
	    		mResolvingConnectionFailure = false;
	    	}
	    }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Only the sign-in request code is handled; the achievements screen's request code 1 falls
    	// through.
    	if (requestCode == RC_SIGN_IN) {
    		// サインインのインテントから戻ってきたので、とりあえずクリックなどもクリアする
        	mSignInClicked = false;
        	mResolvingConnectionFailure = false;
    		if (resultCode == RESULT_OK) {
    			// OK だったので改めて接続を試みる
    			mGoogleApiClient.connect();
    		} else {
    			// サインインダイアログのキャンセルなどで ActivityResult が飛んで来る
    			BaseGameUtils.showActivityResultError(this, resultCode, R.string.signin_failure, R.string.signin_other_error, R.string.signin_other_error);
    		}
    	}
    }
}
