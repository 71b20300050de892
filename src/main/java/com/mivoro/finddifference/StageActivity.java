/*
 * Shows the stage-select screen for the season in the launching intent's "season_no" extra,
 * storing it as CURRENT_SEASON_NO before building a StageView. Season "0" reads from this app's
 * own context. Season "1" first checks that the matching pack app is installed, then reads through
 * that package's context, falling back to this app's context and season "0" if the context cannot
 * be created. Each shown view gets a bottom banner ad laid over it, and the ad's pause, resume and
 * destroy follow the activity lifecycle, while the back key opens a menu instead of leaving.
 */
package com.mivoro.finddifference;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.List;
import java.util.Locale;

import net.app_c.cloud.sdk.AppCCloud;

public class StageActivity extends Activity {

	private boolean is_ja = false;

	private AdView adView;
	private LinearLayout adPosition;
	private LinearLayout appcPosition;
	private StageView view;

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
			// Locale.toString must equal "ja_JP" or "ja" exactly; any other Japanese region string
			// leaves is_ja false.
			if ("ja_JP".equals(defaultlocale.toString()) || "ja".equals( defaultlocale.toString())) {
				is_ja = true;
			}
		}

		//シーズンの取得
		String season_no = "0";
		// With no extras the default "0" stays; with extras but no "season_no" key getString
		// returns null, and like any value other than "0" or "1" that reaches neither branch, so
		// no content view is set.
		Bundle b = getIntent().getExtras();
		if(b != null){
			season_no = b.getString("season_no");
		}
		if("0".equals(season_no)){
			this.onClickSeason0Start(season_no);
		}else if("1".equals(season_no)){
			this.onClickSeason1Start(season_no);
		}
	}

	public void onClickSeason0Start(String season_no){
		// シーズン番号を保持
		mivoroCommon.setPrefData("CURRENT_SEASON_NO",season_no);
		// Passing this activity as both contexts makes StageView list questions from this app's
		// own assets.
		view = new StageView(this, this , is_ja);
		setContentView(view);

		// admob表示
		InitAdMob();
		// InitAdMob must run first because it creates adPosition; the full-size layout sits on top
		// of the StageView and its bottom gravity keeps the banner at the screen's lower edge.
		addContentView(adPosition, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	public void onClickSeason1Start(String season_no){
		// The pack package name is "com.mivoro.android.finddifferences.pack" plus the season,
		// e.g. "...pack1".
		boolean isExists = this.existsPackage(season_no);
		if(isExists){
			// シーズン番号を保持
			mivoroCommon.setPrefData("CURRENT_SEASON_NO",season_no);
			Context packCon = null;
			try {
				// If the package still cannot be found, the catch uses this activity's context and
				// stores season "0" before StageView is built, so the view reads season 0's
				// cleared count while listing this app's own questions.
				packCon = createPackageContext("com.mivoro.android.finddifferences.pack"+season_no,Context.CONTEXT_IGNORE_SECURITY);
			} catch (PackageManager.NameNotFoundException e) {
				// リソースを読めないので、シーズン０に戻す
				packCon = this;
				mivoroCommon.setPrefData("CURRENT_SEASON_NO","0");
			}
			view = new StageView(this, packCon , is_ja);
			setContentView(view);

			// admob表示
			InitAdMob();
			addContentView(adPosition, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}else{
			// No ad is created on this path, so adView stays null, which is why the lifecycle
			// methods below test it.
			mivoroCommon.infomationActivity("stage");
		}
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
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

    @Override
    public void onPause() {
    	// 広告未生成の場合（シーズン未導入時など）は何もしない
    	if (adView != null) {
    		adView.pause();
    	}
        super.onPause();
    }

	@Override
	public void onResume(){
    	super.onResume();
    	if (adView != null) {
    		adView.resume();
    	}
	}

    @Override
    public void onDestroy() {
    	if (adView != null) {
    		adView.destroy();
    	}
        super.onDestroy();
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only BACK's ACTION_DOWN is consumed, and returning true keeps the default back handling
		// from finishing the activity; BACK's ACTION_UP and every other key go to the superclass.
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
        // showDialog(0) builds this dialog once and reuses it afterwards; ids other than 0 return
        // null. It cannot be cancelled, so only its three buttons close it.
        Dialog dialog = null;
        switch (id) {
        case 0:
            // メニュー
            dialog = new AlertDialog.Builder(this)
            	.setMessage("MENU")
            	.setCancelable(false)
                .setPositiveButton("ｵｽｽﾒｱﾌﾟﾘ", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        // A new AppCCloud is started on each tap and handed to the recommendation
                        // screen.
                        mivoroCommon.recomendActivity(new AppCCloud(StageActivity.this).start());
                    }
                })
                .setNeutralButton("ｷｬﾝｾﾙ", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        // 何もしない
                    }
                })
                .setNegativeButton("ﾀｲﾄﾙﾍ", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int whichButton){
                        // The title screen is launched before finish, so leaving the menu this way
                        // replaces stage select with the title.
                        mivoroCommon.titleActivity();
                        StageActivity.this.finish();
                    }
                })
                .create();
            break;
        }
        return dialog;
    }

    private boolean existsPackage(String packname){
    	boolean isExist = false;

    	// インストール済みのアプリを取得
    	List<ApplicationInfo> packages = getPackageManager().getInstalledApplications(0);
    	for (ApplicationInfo packageInfo : packages) {
    	    if(packageInfo.packageName.equals("com.mivoro.android.finddifferences.pack"+packname)){
    	    	isExist = true;
    	    	break;
    	    }
    	}
    	return isExist;
    }

}
