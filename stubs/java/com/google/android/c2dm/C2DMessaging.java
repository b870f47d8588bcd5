// Stand-in for the C2DM client library's C2DMessaging: keeps a local registration id and hands it to the app's C2DMReceiver service.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class C2DMessaging {
	static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String PREFERENCES = "com.google.android.c2dm";
	private static final String KEY_REGISTRATION_ID = "dm_registration";

	/**
	 * Makes a registration id unless one is kept, keeps it, and delivers it to the app's
	 * C2DMReceiver as a REGISTRATION intent. The sender id plays no part in the stand-in.
	 */
	public static void register(Context context, String senderId) {
		String id = getRegistrationId(context);
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			setRegistrationId(context, id);
		}
		Intent intent = new Intent(REGISTRATION);
		intent.putExtra("registration_id", id);
		deliver(context, intent);
	}

	public static void unregister(Context context) {
		setRegistrationId(context, "");
	}

	/** The kept registration id, "" when there is none. */
	public static String getRegistrationId(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getString(KEY_REGISTRATION_ID, "");
	}

	static void setRegistrationId(Context context, String id) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putString(KEY_REGISTRATION_ID, id).commit();
	}

	/** Starts the app's <package>.C2DMReceiver service with the intent. */
	static void deliver(Context context, Intent intent) {
		String pkg = context.getPackageName();
		intent.setClassName(pkg, pkg + ".C2DMReceiver");
		context.startService(intent);
	}
}
