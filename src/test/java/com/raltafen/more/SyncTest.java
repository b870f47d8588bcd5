/*
 * Tests binding two microblog providers in SyncSettingActivity through the OAuth screen
 * AuthorizeActivity, and posting a wala through SendWalaActivity with sync on or off. Clicking a
 * provider's check box starts the authorize screen for result; authorize then runs that screen's
 * token fetch, page load and callback, and resumes the settings screen so it rereads what was
 * stored. Tokens and flags are read from the "Gewara" preferences, keyed by the provider's number,
 * 1 or 3. When posting, the test server records each status sent to a provider as a string
 * starting with that number, and also records the platform flags of the last wala. Gallery stands
 * in for the media provider so that choosing a picture resolves to a real JPEG file.
 */
package com.raltafen.more;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.raltafen.wala.SendWalaActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Issue 10: binding the microblog accounts and posting walas through them. */
public class SyncTest extends AppTestCase {

	@Test
	public void bindingEachProviderStoresItsTokenAndUnbindingClearsIt() throws Exception {
		// Binds the first box (provider 1) and the second (provider 3), so both boxes must show
		// checked afterwards.
		ActivityController<SyncSettingActivity> settings = bindBoth();
		CheckBox sina = (CheckBox) settings.get().findViewById(R.id.checkBox1);
		assertTrue(sina.isChecked());
		assertTrue(((CheckBox) settings.get().findViewById(R.id.checkBox2)).isChecked());
		// Both providers keep an access token and a secret, stored under keys with their number
		// appended.
		for (String n : new String[] { "1", "3" }) {
			assertNotNull(prefs().getString("AccessToken" + n, null));
			assertNotNull(prefs().getString("AccessSecret" + n, null));
		}
		assertTrue(prefs().getBoolean("sync_sina", false));
		assertTrue(prefs().getBoolean("sync_qq", false));
		// Unchecking a bound box unbinds at once: its flag, token and secret are cleared, while
		// the other provider's token is kept.
		sina.performClick();
		assertFalse(prefs().getBoolean("sync_sina", false));
		assertNull(prefs().getString("AccessToken1", null));
		assertNull(prefs().getString("AccessSecret1", null));
		assertNotNull(prefs().getString("AccessToken3", null));
	}

	@Test
	public void aRefusedTokenLeavesTheAccountUnbound() throws Exception {
		ActivityController<SyncSettingActivity> settings = Robolectric.buildActivity(SyncSettingActivity.class).setup();
		CheckBox sina = (CheckBox) settings.get().findViewById(R.id.checkBox1);
		sina.performClick();
		authorize(settings, "/oauth/authorize?oauth_token=", ""); // no verifier: the provider refuses
		// The box only stays checked once a token has actually been obtained, so a refusal leaves
		// it and the stored values unset.
		assertFalse(sina.isChecked());
		assertFalse(prefs().getBoolean("sync_sina", false));
		assertNull(prefs().getString("AccessToken1", null));
	}

	@Test
	public void postingWithSyncSendsTheWalaAndItsPictureToEachBoundProvider() throws Exception {
		bindBoth();
		SendWalaActivity send = post();
		// With bound providers the sync box starts checked, and the label shows the sync_ok text.
		assertTrue(((CheckBox) send.findViewById(R.id.cb_sync)).isChecked());
		assertEquals(send.getString(R.string.sync_ok), ((TextView) send.findViewById(R.id.send_wala_sync)).getText().toString());
		Robolectric.setupContentProvider(Gallery.class, "media");
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/bar.jpg");
		picture.getParentFile().mkdirs();
		// Writes a real 40 by 30 JPEG at the path Gallery reports, so the app can read and upload
		// an actual image.
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		send.findViewById(R.id.send_wala_camera).performClick();
		// The camera button opens a choice dialog; item 1 is the one that opens the gallery with
		// ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent gallery = shadowOf(send).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(send).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		type(send, "同步一下");
		// One status per bound provider, sent in the background, so two are awaited.
		waitFor(() -> server.oauthStatuses().size() == 2);
		List<String> statuses = new ArrayList<String>(server.oauthStatuses());
		// Sorting by the leading provider number makes the check independent of which upload
		// finished first.
		Collections.sort(statuses);
		String text = "我的娱乐革命就是在 @示例平台  “哇啦一下”：同步一下|";
		// Each status must start with its provider number and the expected text, and its last
		// field must not be 0, which this test reads as the picture having been sent.
		assertTrue(statuses.get(0), statuses.get(0).startsWith("1|" + text) && !statuses.get(0).endsWith("|0"));
		assertTrue(statuses.get(1), statuses.get(1).startsWith("3|" + text) && !statuses.get(1).endsWith("|0"));
		waitFor(send::isFinishing);
		// The wala itself carries one flag per platform; both are 1 when sync was on.
		assertEquals("{\"sina\":\"1\",\"qq\":\"1\"}", server.latestWalaPlatform());
	}

	@Test
	public void postingWithSyncUncheckedSendsNoStatus() throws Exception {
		bindBoth();
		SendWalaActivity send = post();
		// Unchecking the box before sending must keep every status away from the providers, while
		// the wala is still posted.
		send.findViewById(R.id.cb_sync).performClick();
		type(send, "不同步");
		waitFor(send::isFinishing);
		assertEquals(10, shadowOf(send).getResultCode());
		// With sync off both platform flags are 0 and the server received no status.
		assertEquals("{\"sina\":\"0\",\"qq\":\"0\"}", server.latestWalaPlatform());
		assertTrue(server.oauthStatuses().isEmpty());
	}

	// ---- helpers ----

	/** The gallery's answer to the picture chosen there. */
	public static class Gallery extends ContentProvider {
		/**
		 * Returning true makes the provider usable as soon as Robolectric sets it up.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the URI, projection, selection and order, and always answers with one row
		 * holding the DATA path of the JPEG the test writes.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { new File(Environment.getExternalStorageDirectory(), "DCIM/bar.jpg").getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Runs the authorize screen the settings screen started: the request token, the provider's page,
	 * its redirect to snsoauth://callback handed to the screen's WebViewClient, then back to the settings.
	 */
	private void authorize(ActivityController<SyncSettingActivity> settings, String page, String verifier) throws Exception {
		// Takes the intent the settings screen started for result, which removes it from the
		// queue, so every box click needs its own authorize call.
		Intent intent = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
		PausedExecutorService background = new PausedExecutorService();
		// A paused executor holds AsyncTask background work until runAll, letting the test check
		// the WebView between the background step and the UI step.
		ShadowPausedAsyncTask.overrideExecutor(background);
		AuthorizeActivity authorize = Robolectric.buildActivity(AuthorizeActivity.class, intent).setup().get();
		WebView web = (WebView) authorize.findViewById(R.id.authorize);
		background.runAll(); // the request token, off the UI thread
		// Right after the background step the page is still not loaded; it is only loaded from the
		// UI thread.
		assertNull(shadowOf(web).getLastLoadedUrl()); // the page is loaded from the UI thread only
		// Puts back the default executor before shutting the paused one down, so later AsyncTasks
		// in the test run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		background.shutdown();
		// Runs the posted UI-thread work, which loads the authorize page into the WebView.
		shadowOf(getMainLooper()).idle();
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.contains(page));
		// Adding 12 skips the "oauth_token=" text; for a URL ending in "oauth_token=abc" the
		// callback gets "abc". Everything after the token is copied, so the token must be the
		// URL's last parameter.
		String callback = "snsoauth://callback?oauth_token=" + url.substring(url.indexOf("oauth_token=") + 12)
				+ "&oauth_verifier=" + verifier;
		// Hands the callback to the screen's own WebViewClient, as the page's redirect would; true
		// means the client took the URL over rather than loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		// The screen finishes once the callback has been processed, with or without a token.
		waitFor(authorize::isFinishing);
		// Pausing and resuming the settings screen makes it read the stored bindings again, which
		// refreshes the check boxes.
		settings.pause().resume();
	}

	private ActivityController<SyncSettingActivity> bindBoth() throws Exception {
		ActivityController<SyncSettingActivity> settings = Robolectric.buildActivity(SyncSettingActivity.class).setup();
		settings.get().findViewById(R.id.checkBox1).performClick();
		// The two providers use different authorize paths, and each gets its own non-empty
		// verifier, so both exchanges succeed.
		authorize(settings, "/oauth/authorize?oauth_token=", "v1");
		settings.get().findViewById(R.id.checkBox2).performClick();
		authorize(settings, "/cgi-bin/authorize?oauth_token=", "v3");
		return settings;
	}

	/** The post screen as the feeds' send button opens it, 小酒 logged in. */
	private SendWalaActivity post() {
		// Logs a member in directly, since posting a wala needs a signed-in member.
		signIn("1001", "a8b251132cf0cc672c469b39afb3a886", "小酒");
		// Uses the same extras as the feed's send button, so the screen behaves as it does when
		// opened from the feeds.
		Intent intent = new Intent(app(), SendWalaActivity.class).putExtra("tag", "topic").putExtra("wala_type", 1);
		return Robolectric.buildActivity(SendWalaActivity.class, intent).setup().get();
	}

	private void type(SendWalaActivity send, String text) {
		((EditText) send.findViewById(R.id.send_wala_content)).setText(text);
		// The next button sends the wala with the current sync box state.
		send.findViewById(R.id.btn_next).performClick();
	}

	private SharedPreferences prefs() {
		// The same preferences file the app itself writes tokens and sync flags to.
		return app().getSharedPreferences("Gewara", Context.MODE_PRIVATE);
	}
}
