// Stand-in for bfglib's internal side of the placements ad service: logs the purchases it is handed.
package com.telvator.bfglib;

import android.util.Log;

import com.playhaven.android.data.Purchase;

public final class bfgPlacementsInternal {
	public static void trackPurchase(String productId, float price, Purchase.Result result) {
		Log.i("bfgPlacementsInternal", "purchase " + productId + " " + price + " " + result);
	}
}
