// Stand-in for the AppC Cloud ad SDK: the recommended-apps list and its interstitial are only logged.
package net.app_c.cloud.sdk;

import android.app.Activity;
import android.util.Log;

public class AppCCloud {
	private static final String TAG = "AppCCloud";

	public final Ad Ad = new Ad();

	public AppCCloud(Activity activity) {
	}

	public AppCCloud start() {
		return this;
	}

	public class Ad {
		public void callRecInterstitial() {
			Log.i(TAG, "recommended-apps interstitial");
		}

		public void callRecList() {
			Log.i(TAG, "recommended-apps list");
		}
	}
}
