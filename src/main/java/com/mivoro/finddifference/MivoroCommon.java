/*
 * Wraps one private SharedPreferences file and the moves between screens. gameActivity saves the
 * question number before it starts the game, because GameActivity gets only the season through its
 * intent. None of these methods finish the current screen, so a caller that leaves a screen must
 * finish it itself.
 */
package com.mivoro.finddifference;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import net.app_c.cloud.sdk.AppCCloud;

/**
 * 共通メソッド（インテント系・保存データ）
 */
class MivoroCommon {

	private static final String PREF_NAME = "finddifference";

	private Context con;

	public MivoroCommon(Context context) {
		con = context;
	}

	/**
	 * 保存データの取得。未保存なら ""
	 */
	public String getPrefData(String key) {
		SharedPreferences pref = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * 保存データの設定
	 */
	public void setPrefData(String key, String value) {
		SharedPreferences pref = con.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// commit writes synchronously, so a value set just before startActivity is already stored
		// when the next screen reads it.
		pref.edit().putString(key, value).commit();
	}

	// タイトル画面へ
	public void titleActivity() {
		con.startActivity(new Intent(con, TitleActivity.class));
	}

	// ステージ選択画面へ
	public void stageActivity(String seasonNo) {
		Intent intent = new Intent(con, StageActivity.class);
		intent.putExtra("season_no", seasonNo);
		con.startActivity(intent);
	}

	/**
	 * ゲーム画面へ。問題番号は GameView が QUESTION_NO_<シーズン> から読む
	 */
	public void gameActivity(String seasonNo, String questionNo) {
		// This is saved before startActivity so that the new game screen finds the question when
		// it is created.
		setPrefData("QUESTION_NO_" + seasonNo, questionNo);
		Intent intent = new Intent(con, GameActivity.class);
		intent.putExtra("season_no", seasonNo);
		con.startActivity(intent);
	}

	// オススメアプリ一覧
	public void recomendActivity(AppCCloud appCCloud) {
		appCCloud.Ad.callRecList();
	}

	// お知らせ画面へ
	public void infomationActivity(String from) {
		Intent intent = new Intent(con, InfomationActivity.class);
		intent.putExtra("from", from);
		con.startActivity(intent);
	}
}
