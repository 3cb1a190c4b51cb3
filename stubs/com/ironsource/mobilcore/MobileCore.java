// Stand-in for the MobileCore ad SDK, an ad service that is not rebuilt here: it shows no ads and only logs
// that its offer wall was asked for.
package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

public class MobileCore {

	public enum LOG_TYPE {
		PRODUCTION
	}

	public enum AD_UNITS {
		ALL_UNITS
	}

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS adUnits) {
	}

	public static void showStickee(Activity activity) {
	}

	public static void showOfferWall(Activity activity, Object callback) {
		Log.i("MobileCore", "showOfferWall");
	}

	public static void refreshOffers() {
	}
}
