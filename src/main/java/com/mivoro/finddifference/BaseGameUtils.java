/*
 * Handles Google sign-in failures for an activity. A failure that carries a resolution starts it
 * under the caller's request code, and the screen's answer comes back to that activity. A failure
 * without one, or an unsuccessful result from the sign-in screen, ends in an alert with a single
 * OK button.
 */
package com.mivoro.finddifference;

import android.app.Activity;
import android.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * サインイン失敗時の共通処理
 */
class BaseGameUtils {

	/**
	 * 解決方法があれば requestCode で開始して true、無ければ message をダイアログで出して false
	 */
	public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result, int requestCode, String message) {
		if (result.hasResolution()) {
			// The outcome arrives in the activity's onActivityResult under requestCode, so the
			// caller must recognise that same code there.
			result.startResolutionForResult(activity, requestCode);
			return true;
		}
		showAlert(activity, message);
		return false;
	}

	/**
	 * サインイン画面の結果コードに応じたメッセージを出す（キャンセルは最初のもの）
	 */
	public static void showActivityResultError(Activity activity, int resultCode, int canceledId, int failedId, int otherId) {
		int messageId = otherId;
		if (resultCode == Activity.RESULT_CANCELED) {
			messageId = canceledId;
		} else if (resultCode == Activity.RESULT_FIRST_USER) {
			messageId = failedId;
		}
		showAlert(activity, activity.getString(messageId));
	}

	private static void showAlert(Activity activity, String message) {
		new AlertDialog.Builder(activity).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}
}
