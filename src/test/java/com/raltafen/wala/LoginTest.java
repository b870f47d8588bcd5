/*
 * Covers logging in, the automatic log-in on a later launch, registering, and the profile set-up a
 * new member goes through. Each flow builds its screens with Robolectric and hands results back by
 * hand: the intent a screen started for result is taken from its shadow, and the result is
 * delivered to the caller with receiveResult. Success is checked in the app's session map and in
 * the "Gewara" preferences; failures are checked through toasts, dialogs and isFinishing. The
 * helpers submit and signUp fill in and send the forms, chooseArea drives the area dialog, and
 * closedPort gives an address where no connection can be made; the last two are public static so
 * other tests can use them.
 */
package com.raltafen.wala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.raltafen.more.MoreAccountManagerActivity;
import com.raltafen.more.MoreActivity;
import com.raltafen.util.StringUtils;
import com.raltafen.wineactivity.WineActActivity;
import com.raltafen.xml.model.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: log in, auto-login, register, and the new member's profile set-up. */
public class LoginTest extends AppTestCase {

	@Test
	public void logInFromAccountRowFillsSessionAndStoredAccount() throws Exception {
		// The controller is kept so the More screen can later be paused and resumed to show the
		// new state.
		ActivityController<MoreActivity> more = Robolectric.buildActivity(MoreActivity.class).setup();
		more.get().findViewById(R.id.more_account_set).performClick();
		// While logged out, the account row starts the login screen for result.
		Intent toLogin = shadowOf(more.get()).getNextStartedActivityForResult().intent;
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		submit(login, "xiaojiu@example.com", "123456");
		waitFor(login::isFinishing);
		assertEquals(LoginActivity.LOGIN_SUCCESS_CODE, shadowOf(login).getResultCode());
		// A successful login fills the session with state 1 and the member's encode, id, nickname
		// and account.
		assertEquals(1, app().session.get("user_state"));
		assertEquals("a8b251132cf0cc672c469b39afb3a886", app().session.get("memberEncode"));
		assertEquals("1001", app().session.get("memberID"));
		assertEquals("小酒", app().session.get("nickName"));
		assertEquals("xiaojiu@example.com", app().session.get("user_account"));
		SharedPreferences sp = app().getSharedPreferences("Gewara", 0);
		assertEquals("xiaojiu@example.com", sp.getString("user", null));
		// The password is stored encrypted with AES; the test decrypts it with the same key the
		// app uses and expects the plain password back.
		assertEquals("123456", StringUtils.decryptAES(sp.getString("pwd", null), "0a2455c"));

		// back on More: shown logged in, and the row now opens the account page
		shadowOf(more.get()).receiveResult(toLogin, LoginActivity.LOGIN_SUCCESS_CODE, null);
		// More reads the login state again on resume, so the label is updated only after this.
		more.pause().resume();
		assertEquals("已登录", ((TextView) more.get().findViewById(R.id.isLogin_txt)).getText().toString());
		more.get().findViewById(R.id.more_account_set).performClick();
		assertEquals(MoreAccountManagerActivity.class.getName(),
				shadowOf(more.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginRefusesEmptyFieldsWrongPasswordAndNoNetwork() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An account of only a space counts as empty, and the check happens without any server
		// call, so the toast is read at once.
		submit(login, " ", "123456");
		assertEquals(login.getString(R.string.check_null_account), ShadowToast.getTextOfLatestToast());
		submit(login, "xiaojiu@example.com", "");
		assertEquals(login.getString(R.string.check_null_password), ShadowToast.getTextOfLatestToast());

		// A wrong password is reported with the server's message; the session stays logged out and
		// no password is stored.
		submit(login, "xiaojiu@example.com", "654321");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals(0, app().session.get("user_state"));
		assertNull(app().getSharedPreferences("Gewara", 0).getString("pwd", null));

		// Points the API host at a closed port, so the request fails to connect and the network
		// error dialog is shown instead of a toast.
		System.setProperty("api.host", closedPort());
		submit(login, "xiaojiu@example.com", "123456");
		waitFor(() -> login.getString(R.string.network_error_title).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		assertFalse(login.isFinishing());
	}

	@Test
	public void wineActActivityLogsInWithTheStoredAccount() throws Exception {
		logIn("yemao@example.com");
		app().init(); // the next launch: empty session, the stored account stays
		ActivityController<WineActActivity> acts = Robolectric.buildActivity(WineActActivity.class).setup();
		// Right after setup the session is still logged out; the log-in with the stored account is
		// awaited only after the screen is paused.
		assertEquals(0, app().session.get("user_state"));
		acts.pause();
		waitFor(() -> Integer.valueOf(1).equals(app().session.get("user_state")));
		assertEquals("48c3f708ea072466efe3679860755183", app().session.get("memberEncode"));
	}

	@Test
	public void registerLogsTheNewMemberInAndOpensProfileSetup() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The register link starts the sign-up screen for result from the login screen.
		login.findViewById(R.id.txRegister).performClick();
		Intent toSign = shadowOf(login).getNextStartedActivityForResult().intent;
		SignActivity sign = Robolectric.buildActivity(SignActivity.class, toSign).setup().get();
		((CheckBox) sign.findViewById(R.id.read_pact)).setChecked(true);
		signUp(sign, "新酒友", "abc123", "newbie@example.com");
		waitFor(sign::isFinishing);
		assertEquals(SignActivity.SIGN_SUCCESS_CODE, shadowOf(sign).getResultCode());

		// Handing the sign-up result back to login logs the new member in and opens profile set-up
		// next.
		shadowOf(login).receiveResult(toSign, shadowOf(sign).getResultCode(), shadowOf(sign).getResultIntent());
		waitFor(login::isFinishing);
		assertEquals(LoginActivity.LOGIN_SUCCESS_CODE, shadowOf(login).getResultCode());
		assertEquals("新酒友", app().session.get("nickName"));
		assertEquals(PersonInfoSetupActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signChecksAgreementAndEmailAndShowsTakenEmail() throws Exception {
		SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		// Sending without the agreement ticked shows its toast before the email is checked.
		signUp(sign, "新酒友", "abc123", "YEMAO@example.com");
		assertEquals("请先阅读服务协议", ShadowToast.getTextOfLatestToast());
		((CheckBox) sign.findViewById(R.id.read_pact)).setChecked(true);
		signUp(sign, "新酒友", "abc123", "yemao@");
		assertEquals(sign.getString(R.string.check_invalid_email), ShadowToast.getTextOfLatestToast());
		// An email that differs only in letter case from a registered one is still reported as
		// taken.
		signUp(sign, "新酒友", "abc123", "YEMAO@example.com");
		waitFor(() -> "该邮箱已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(sign.isFinishing());
	}

	@Test
	public void signWithAnEmptyAnswerKeepsTheForm() throws Exception {
		// A local server on a free port that answers every request with 200 and no body.
		com.sun.net.httpserver.HttpServer empty = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress(0), 0);
		// -1 as the response length tells the server to send no body.
		empty.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		empty.start();
		try {
			System.setProperty("api.host", "http://localhost:" + empty.getAddress().getPort());
			SignActivity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
			((CheckBox) sign.findViewById(R.id.read_pact)).setChecked(true);
			signUp(sign, "新酒友", "abc123", "newbie@example.com");
			// Once the progress dialog closes after the empty answer, the form must still be open.
			waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
			assertFalse(sign.isFinishing());
		} finally {
			// Stops the server even when an assertion fails, so the port is released.
			empty.stop(0);
		}
	}

	@Test
	public void profileSetupSavesAreaBirthdaySexAndHeadPicture() throws Exception {
		logIn("yemao@example.com");
		// The member's current logo is kept, to show after saving that the head picture was
		// replaced.
		String logo = memberInfo("48c3f708ea072466efe3679860755183").logo;
		PersonInfoSetupActivity info = Robolectric.buildActivity(PersonInfoSetupActivity.class).setup().get();
		info.findViewById(R.id.layout_person_area).performClick();
		chooseArea(9, 1); // 江苏省 无锡市: a province whose cities are prefectures
		info.findViewById(R.id.layout_person_age).performClick();
		AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(dateDialog).getView()).updateDate(1991, 2, 15);
		dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the date dialog's work posted to the main looper before the next tap reads the
		// chosen date.
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.rbBoy).performClick();
		info.findViewById(R.id.btn_next).performClick();
		// Saving happens in the background; the head set-up screen is started for result only
		// after it succeeds.
		waitFor(() -> shadowOf(info).peekNextStartedActivityForResult() != null);
		Intent toHead = shadowOf(info).getNextStartedActivityForResult().intent;

		PersonHeadSetupActivity head = Robolectric.buildActivity(PersonHeadSetupActivity.class, toHead).setup().get();
		head.findViewById(R.id.imgHeadIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // from the photos
		Intent pick = shadowOf(head).getNextStartedActivityForResult().intent;
		shadowOf(head).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888)));
		head.findViewById(R.id.btn_next).performClick();
		waitFor(head::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(head).getResultCode());
		// The info screen finishes as soon as the head screen returns OK.
		shadowOf(info).receiveResult(toHead, Activity.RESULT_OK, null);
		assertTrue(info.isFinishing());

		Member m = memberInfo("48c3f708ea072466efe3679860755183");
		assertEquals("320000", m.provincecode);
		assertEquals("320200", m.citycode);
		// The chosen city has no county level, so the county code stays blank.
		assertTrue(StringUtils.isBlank(m.countycode));
		assertEquals("1991-03-15", m.birthday);
		assertEquals("男", m.sex);
		// A new head picture gives the member a logo different from the one read before.
		assertFalse(logo.equals(m.logo));
	}

	/** In the open area dialog, picks the province, then the city, as a user turns the two spinners. */
	public static void chooseArea(int province, int city) {
		// Works on the latest alert dialog, so the area dialog must be the last one shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((Spinner) dialog.findViewById(R.id.spinner_province)).setSelection(province);
		// Idling after the province choice lets the city spinner fill with that province's cities
		// before a city is selected; choosing the city first would pick from the old list.
		shadowOf(Looper.getMainLooper()).idle();
		((Spinner) dialog.findViewById(R.id.spinner_citys)).setSelection(city);
		shadowOf(Looper.getMainLooper()).idle();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work that confirming posts, so the chosen area is shown when the caller
		// continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void submit(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// Sends the form with whatever is in the fields, so validation and the server call run as
		// on a real tap.
		login.findViewById(R.id.login_btn).performClick();
	}

	private static void signUp(SignActivity sign, String nickname, String password, String email) {
		((EditText) sign.findViewById(R.id.sign_nickname)).setText(nickname);
		((EditText) sign.findViewById(R.id.sign_password)).setText(password);
		((EditText) sign.findViewById(R.id.sign_email)).setText(email);
		// Sends the sign-up form; the agreement box is left as the caller set it.
		sign.findViewById(R.id.sign_up_btn).performClick();
	}

	/** The address of a port nothing listens on. */
	public static String closedPort() throws Exception {
		// Port 0 makes the system pick a free port; closing the socket right away leaves an
		// address where nothing listens.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort();
	}
}
