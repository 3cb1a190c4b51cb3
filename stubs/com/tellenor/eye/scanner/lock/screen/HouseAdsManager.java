// Stand-in for the house-ads service, an ad service that is not rebuilt here: it has no house ad to show.
package com.tellenor.eye.scanner.lock.screen;

public class HouseAdsManager {

	public HouseAdsManager(MainActivity activity) {
	}

	public void showRADDialog(boolean onExit, Object callback) {
	}

	public void onDestroyActions() {
	}
}
