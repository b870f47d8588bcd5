// Stand-in for the C2DM client library's C2DMBroadcastReceiver: forwards C2DM broadcasts to the app's C2DMReceiver service.
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (C2DMessaging.RECEIVE.equals(action) || C2DMessaging.REGISTRATION.equals(action)) {
			Intent service = new Intent(action);
			service.putExtras(intent);
			C2DMessaging.deliver(context, service);
		}
	}
}
