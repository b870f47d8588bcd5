// Stand-in for the C2DM client library's C2DMBaseReceiver: an IntentService that turns C2DM intents into onMessage/onError calls and keeps the registration id.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class C2DMBaseReceiver extends IntentService {

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	/** RECEIVE goes to onMessage; REGISTRATION keeps registration_id or hands error to onError. */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (C2DMessaging.RECEIVE.equals(action)) {
			onMessage(this, intent);
		} else if (C2DMessaging.REGISTRATION.equals(action)) {
			String error = intent.getStringExtra("error");
			String id = intent.getStringExtra("registration_id");
			if (error != null) {
				onError(this, error);
			} else if (id != null) {
				C2DMessaging.setRegistrationId(this, id);
			}
		}
	}
}
