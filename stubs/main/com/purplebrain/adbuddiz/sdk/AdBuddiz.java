// Stand-in for the AdBuddiz ad SDK: no ad network is reachable here, so no ad is ever ready.
// It counts the requests so that a caller can see that an ad was asked for.
package com.purplebrain.adbuddiz.sdk;

import android.app.Activity;

public class AdBuddiz {

	public static int richieste = 0;

	public static boolean isReadyToShowAd(Activity activity) {
		richieste++;
		return false;
	}

	public static void showAd(Activity activity) {
	}
}
