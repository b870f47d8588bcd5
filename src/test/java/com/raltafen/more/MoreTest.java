/*
 * Drives the More screen and the screens its rows open through Robolectric, against the test
 * server and app session that AppTestCase provides. Each test builds a fresh MoreActivity, taps a
 * row or button, and then checks the intent it started, the preferences it wrote, the dialog or
 * toast it showed, or the server's recorded state. Work that the app finishes off the UI thread is
 * awaited with waitFor rather than checked at once. The helpers opened, send and latestMessage
 * reduce a tap to the intent or dialog message it produces, and latestMessage is package-visible
 * so other tests in the package can reuse it.
 */
package com.raltafen.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.raltafen.AppTestCase;
import com.raltafen.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the More screen, its settings and pages, and the feedback form. */
public class MoreTest extends AppTestCase {

	@Test
	public void pushSwitchSendsTheDeviceRightsAgain() throws Exception {
		// Registers for push and puts the device id into the session before the screen is built,
		// so the switch has the app's deviceid to send; the server's rights are later read back
		// under that same id.
		C2DMessaging.register(app(), "sender");
		app().session.put("deviceId", app().deviceid); // as CoverActivity does
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_push_status).performClick();
		// The preference is written as soon as the switch is clicked, so it is asserted directly;
		// the server copy arrives asynchronously and is polled below.
		assertEquals("0", app().getSharedPreferences("Gewara", 0).getString("pushstatus", null));
		waitFor(() -> "0".equals(server.deviceRight(app().deviceid, "pushstatus")));
		// A second click turns the status back, so the server value must flip from 0 to 1.
		more.findViewById(R.id.more_push_status).performClick();
		waitFor(() -> "1".equals(server.deviceRight(app().deviceid, "pushstatus")));
	}

	@Test
	public void recommendedAppsAreListedAndOpenTheirAddress() throws Exception {
		// The intent the recommended-apps row starts is reused to build that screen, so it gets
		// the same extras a real tap would pass.
		MoreAppActivity apps = Robolectric.buildActivity(MoreAppActivity.class, opened(R.id.more_event)).setup().get();
		ListView list = (ListView) apps.findViewById(R.id.lvAppList);
		// The list fills from the server in the background; the test server offers exactly two
		// apps.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("示例电影票", ((com.raltafen.model.AppItem) list.getAdapter().getItem(0)).getAppName());
		// Position 1 is the second app; tapping it must open its download address as an
		// ACTION_VIEW intent rather than start an in-app screen.
		shadowOf(list).performItemClick(1);
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/apps/show.apk", view.getDataString());
	}

	@Test
	public void aboutShowsTheVersionAndTermsLoadTheirPage() throws Exception {
		MoreAboutUsActivity about = Robolectric.buildActivity(MoreAboutUsActivity.class, opened(R.id.more_about_us))
				.setup().get();
		// Only the end of the text is checked, so any label in front of the version number is
		// allowed.
		assertTrue(((TextView) about.findViewById(R.id.versionTxt)).getText().toString().endsWith("1.0"));
		MoreAboutServiceActivity terms = Robolectric
				.buildActivity(MoreAboutServiceActivity.class, opened(R.id.more_service_terms)).setup().get();
		assertEquals("http://m.ticketsite.example/service.xhtml",
				shadowOf((WebView) terms.findViewById(R.id.service_view)).getLastLoadedUrl());
	}

	@Test
	public void shareOpensAnSmsWithTheRecommendation() throws Exception {
		// The share row starts the SMS intent directly, so no screen is built and only the
		// intent's action, type and body are checked.
		Intent sms = opened(R.id.more_share);
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(app().getString(R.string.more_recommand_text), sms.getStringExtra("sms_body"));
	}

	@Test
	public void newerReleaseIsDownloadedAndAnUnsignedApkIsRefused() throws Exception {
		// Makes the server offer version code 2, named 1.1, which is newer than the installed 1.0,
		// so the upgrade check has to offer an update.
		server.setRelease(2, "1.1");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_upgrade).performClick();
		// The update offer is an alert whose message names the new version.
		waitFor(() -> latestMessage().contains("1.1"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming starts the download, which shows a progress dialog until the file has
		// arrived.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// the stand-in's package is not signed by the app's key: it is not installed, nor kept
		assertNull(shadowOf(more).getNextStartedActivity());
		// The downloaded file lives under this name on external storage; it must be gone after the
		// refusal.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "raltafen_new.apk").exists());
	}

	@Test
	public void sameReleaseOffersNoUpdate() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_upgrade).performClick();
		// The server's default release matches the installed one, so the check ends with the
		// not_update toast and no dialog.
		waitFor(() -> more.getString(R.string.not_update).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackChecksContentAndEmail() throws Exception {
		MoreComplainActivity complain = Robolectric
				.buildActivity(MoreComplainActivity.class, opened(R.id.more_complain)).setup().get();
		// A single space counts as empty content, and content is checked before email, so only the
		// content message appears.
		assertEquals(complain.getString(R.string.more_complain_content), send(complain, " ", ""));
		assertEquals(complain.getString(R.string.more_complain_requied_email), send(complain, "太吵了", ""));
		assertEquals(complain.getString(R.string.more_complain_emailformat_error), send(complain, "太吵了", "me@"));
		// After a malformed address is rejected, the email field is left empty.
		assertEquals("", ((EditText) complain.findViewById(R.id.more_complain_email)).getText().toString());
		assertFalse(complain.isFinishing());
	}

	@Test
	public void feedbackIsSentWithTheMembersEmail() throws Exception {
		// After logIn the form pre-fills the member's email, which the next assertion checks
		// before the form is sent.
		logIn("xiaojiu@example.com");
		MoreComplainActivity complain = Robolectric.buildActivity(MoreComplainActivity.class).setup().get();
		EditText email = (EditText) complain.findViewById(R.id.more_complain_email);
		assertEquals("xiaojiu@example.com", email.getText().toString());
		send(complain, "希望多一些南京的酒吧", email.getText().toString());
		String success = complain.getString(R.string.more_complain_send_success);
		// The success dialog appears only after the server answers, so it is polled instead of
		// being read from send's return value.
		waitFor(() -> success.equals(latestMessage()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever the OK button posted to the main looper, so that the screen has finished
		// before isFinishing is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(complain.isFinishing());
	}

	@Test
	public void backAsksAndClosesEveryScreen() throws Exception {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// A second screen opened after More checks that the exit confirmation closes screens other
		// than the one that asked.
		MoreComplainActivity other = Robolectric.buildActivity(MoreComplainActivity.class).setup().get();
		// Sends the back key straight to More, which answers with a confirmation dialog instead of
		// closing at once.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(more.getString(R.string.exit_message), String.valueOf(shadowOf(ask).getMessage()));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Confirming finishes both More and the other screen, even though back was pressed on More
		// alone.
		assertTrue(more.isFinishing());
		assertTrue(other.isFinishing());
	}

	/** Taps the row on a fresh More screen and returns the intent it starts. */
	private Intent opened(int row) {
		// Each call builds a new More screen, so one test's taps never leave a pending intent
		// behind for the next.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(row).performClick();
		// Removes the intent from the started queue; this is null when the row started nothing.
		return shadowOf(more).getNextStartedActivity();
	}

	/** Sends the form and returns the message of the dialog that answers at once. */
	private static String send(MoreComplainActivity complain, String content, String email) {
		((EditText) complain.findViewById(R.id.more_complain_content)).setText(content);
		((EditText) complain.findViewById(R.id.more_complain_email)).setText(email);
		// Validation errors are shown synchronously on click, so the dialog is read straight after
		// it; messages from the server need waitFor.
		complain.findViewById(R.id.btn_send).performClick();
		return latestMessage();
	}

	static String latestMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives an empty string instead of failing while no alert dialog has been shown yet.
		return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
	}
}
