package com.raltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.c2dm.C2DMessaging;
import com.raltafen.more.MoreComplainActivity;
import com.raltafen.receiver.ConnectionChangeReceiver;
import com.raltafen.wineactivity.WineActActivity;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;


/** Issue 5: the launcher cover, its failure paths, and the connectivity receiver. */
public class StartTest extends AppTestCase {

	@Test
	public void coverCountsLaunchShowsAdSendsDeviceTokenAndOpensHome() throws Exception {
		// The cover starts its requests during setup; waitFor then idles the looper until both the
		// ad and the registered token have arrived.
		final CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		final ImageView ad = (ImageView) cover.findViewById(R.id.ad);
		// Read after setup, so this is the id the cover sent to the server.
		final String deviceid = app().deviceid;
		// the token the server holds for this device is the push registration id
		waitFor(() -> ad.getVisibility() == View.VISIBLE
				&& C2DMessaging.getRegistrationId(app()).equals(server.deviceToken(deviceid)));

		// the splash ad is the seeded 240x400 image of the default city (310000)
		Bitmap shown = ((BitmapDrawable) ad.getDrawable()).getBitmap();
		// The decoded bitmap keeps the seeded image's size, which proves the ad came from the
		// server rather than from a bundled drawable.
		assertEquals(240, shown.getWidth());
		assertEquals(400, shown.getHeight());
		// The progress bar is left INVISIBLE, not GONE, once the ad is shown; GONE is what the
		// failure tests wait for.
		assertEquals(View.INVISIBLE, cover.findViewById(R.id.progressbar).getVisibility());
		// this launch was counted: counting one more gives 2
		assertTrue(countLaunch(deviceid).contains("<result>2</result>"));

		// Advancing the looper clock by one second lets the cover's delayed hand-off to
		// WineActActivity run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(WineActActivity.class.getName(),
				shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
		assertTrue(cover.isFinishing());
	}

	@Test
	public void withoutNetworkCoverOffersSettingsAndCancelCloses() throws Exception {
		// A null active network makes the cover treat the device as offline: it opens the
		// check-network dialog during setup and counts no launch.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cover.getString(R.string.checknetwork_title), shadowOf(ask).getTitle().toString());
		// The positive button starts the wireless settings for a result; the idle lets its click
		// handler run first.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult settings = shadowOf(cover).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, settings.intent.getAction());
		// Drains the same start from the plain started-activity queue so the later assertNull sees
		// it empty.
		shadowOf(cover).getNextStartedActivity();

		// back from the settings still offline: asked again, and cancel closes the app
		shadowOf(cover).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		// The returned result brings up a new dialog, not the first one shown again.
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ask, again);
		assertTrue(again.isShowing());
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(cover.isFinishing());
		assertNull(shadowOf(cover).getNextStartedActivity());
		// no launch was counted
		assertTrue(countLaunch(app().deviceid).contains("<result>1</result>"));
	}

	@Test
	public void failedRequestsShowTheNetworkErrorDialog() throws Exception {
		// Nothing listens on closedPort, so every request from the cover fails to connect.
		System.setProperty("api.host", "http://127.0.0.1:" + closedPort());
		final CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		// The progress bar turning GONE marks the failed request as handled on the main thread.
		waitFor(() -> cover.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		assertNetworkErrorDialog(cover);
		// Two seconds of clock time pass with the cover still in place, so a failed request holds
		// back the hand-off to home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(cover).getNextStartedActivity());
		assertFalse(cover.isFinishing());

		// BaseActivity defines the dialog for the other screens too
		final MoreComplainActivity complain = Robolectric.buildActivity(MoreComplainActivity.class).setup().get();
		((EditText) complain.findViewById(R.id.more_complain_content)).setText("音乐太吵");
		((EditText) complain.findViewById(R.id.more_complain_email)).setText("xiaojiu@example.com");
		// The complaint send also fails against the closed port; it completes in the background,
		// so the test polls until the latest dialog has the network-error title.
		complain.findViewById(R.id.btn_send).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& cover.getString(R.string.network_error_title).equals(
						String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertNetworkErrorDialog(complain);
	}

	@Test
	public void failedAdRequestRetriesOnConfirmAndClosesOnCancel() throws Exception {
		System.setProperty("api.host", "http://127.0.0.1:" + closedPort());
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		waitFor(() -> cover.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		// Switched back to the live server before confirming, so the retry the positive button
		// starts succeeds and the cover goes on to home.
		System.setProperty("api.host", server.baseUrl());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> cover.findViewById(R.id.ad).getVisibility() == View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(WineActActivity.class.getName(),
				shadowOf(cover).getNextStartedActivity().getComponent().getClassName());

		// A second cover against the closed port checks the negative button, which finishes the
		// cover.
		System.setProperty("api.host", "http://127.0.0.1:" + closedPort());
		CoverActivity again = Robolectric.buildActivity(CoverActivity.class).setup().get();
		waitFor(() -> again.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(again.isFinishing());
	}

	@Test
	public void placeholderMacLeavesTheDeviceIdToAndroidId() {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:00:00:00"); // what Android 6 and later report
		shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// With phone state unreadable and the MAC unusable, init is left with ANDROID_ID, set
		// below to a known value.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c1e77d05b46");
		// init is run again by hand so that deviceid is recomputed from the shadows set above.
		app().init();
		assertEquals("3f2a9c1e77d05b46", app().deviceid);
	}

	@Test
	public void connectivityChangeRunsConnectionChangeReceiver() throws Exception {
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		// The manifest must register ConnectionChangeReceiver for CONNECTIVITY_ACTION; only the
		// first match is checked.
		assertEquals(ConnectionChangeReceiver.class.getName(),
				app().getPackageManager().queryBroadcastReceivers(change, 0).get(0).activityInfo.name);
		// Logs are cleared so that entry 0 under the tag is the one the receiver writes.
		ShadowLog.clear();
		app().sendBroadcast(change);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogsForTag("[raltafen] >>").get(0).msg.startsWith("Active Network Type : "));
	}

	private void assertNetworkErrorDialog(Activity screen) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(screen.getString(R.string.network_error_title), shadowOf(dialog).getTitle().toString());
		assertEquals(screen.getString(R.string.network_error_message), shadowOf(dialog).getMessage().toString());
	}

	/**
	 * Binds an ephemeral port, reads its number and closes the socket on return, so connections to
	 * it are refused as long as nothing else takes the port meanwhile.
	 */
	private static int closedPort() throws Exception {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/** Counts one more launch of the device on the stand-in server and returns its answer. */
	private String countLaunch(String deviceid) throws Exception {
		// deviceid is URL-encoded for the query string; the answer is the server's XML, with the
		// running count in its result element.
		URL url = new URL(server.baseUrl() + "/api/mobile/insOpenCount.xhtml?deviceid="
				+ URLEncoder.encode(deviceid, "UTF-8"));
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
