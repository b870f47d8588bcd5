/*
 * On each broadcast it receives, it reads the active network and the mobile network from
 * ConnectivityManager and logs the type name of whichever is present; it keeps no state.
 */
package com.raltafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltafen.util.Utils;

public class ConnectionChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getActiveNetworkInfo returns null when no network is connected, which is why each result
		// is checked first.
		if(activeNetInfo != null) {
		    Utils.Log(">>", "Active Network Type : " + activeNetInfo.getTypeName());
		}
		if(mobNetInfo != null) {
		    Utils.Log(">>", "Mobile Network Type : " + mobNetInfo.getTypeName());
		}
	}
}
