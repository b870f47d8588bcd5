/*
 * Exercises the home screen's list of activities under Robolectric. It covers how the list pages
 * activities into grids inside a WorkspaceView, reloads on the distance, date-type and mine
 * filters, offers an update and asks before quitting. Helpers read the list back through the
 * grids' adapters and drive swipes on the workspace. ActScreenCase, at the end of the file,
 * supplies dialog lookup, button clicks, logging in through LoginActivity and seeding the server
 * through its API, which both test classes in the package share.
 */
package com.raltafen.wineactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.raltafen.model.Act;
import com.raltafen.view.WorkspaceView;
import com.raltafen.wala.LoginActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Issue 7: the home list of activities, its filters, the update check and quitting. */
public class WineActActivityTest extends ActScreenCase {

	private WineActActivity open() throws Exception {
		WineActActivity home = Robolectric.buildActivity(WineActActivity.class).setup().get();
		// Waits until the first batch has been put into the workspace grids.
		waitFor(() -> titles(home).size() > 0);
		return home;
	}

	/**
	 * Searches only the layout's direct children. It returns null while the list has not loaded,
	 * which the server-down test relies on.
	 */
	static WorkspaceView workspace(Activity home) {
		ViewGroup layout = home.findViewById(R.id.activity_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof WorkspaceView) {
				return (WorkspaceView) layout.getChildAt(i);
			}
		}
		return null;
	}

	/** Titles of every screen's grid, in order. */
	static List<String> titles(Activity home) {
		List<String> titles = new ArrayList<String>();
		WorkspaceView work = workspace(home);
		// A null workspace gives an empty list. Each workspace child is cast to GridView, one per
		// screen, and the titles are read from its adapter, not from the views on screen.
		for (int i = 0; work != null && i < work.getChildCount(); i++) {
			GridView grid = (GridView) work.getChildAt(i);
			for (int j = 0; j < grid.getAdapter().getCount(); j++) {
				titles.add(((Act) grid.getAdapter().getItem(j)).actTitle);
			}
		}
		return titles;
	}

	private TextView indicator(Activity home) {
		// The view with id 10000 carries the current/total screen indicator that the tests read.
		return (TextView) home.findViewById(10000);
	}

	private void chooseType(Activity home, int which) {
		// The date button opens an item list, and which is the index clicked. In these tests, 1
		// selects today and 4 asks for login.
		home.findViewById(R.id.btn_date).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
	}

	private List<String> reload(Activity home, Runnable action, int expected) throws Exception {
		// Returns only once the count is exactly the expected one, so a filter that yields a
		// different count keeps this waiting.
		action.run();
		waitFor(() -> titles(home).size() == expected);
		return titles(home);
	}

	private void swipeToNextScreen(WorkspaceView work) {
		// Moves from x 250 to x 40 in 40 ms at y 100. The short time over a long distance makes a
		// leftward fling to the next screen, and two seconds of looper time let the scroll finish
		// and the indicator update.
		long t = SystemClock.uptimeMillis();
		int[] xs = { 250, 200, 120, 40 };
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			work.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, action, xs[i], 100, 0));
		}
		work.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 40, 100, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void homeListShowsFourAScreenAndLoadsTheNextTwelveOnTheLastScreen() throws Exception {
		WineActActivity home = open();
		// All distances gives 10 titles, then date type 0 gives 12, filling three screens of four
		// each.
		reload(home, () -> home.findViewById(R.id.btn_all_distance).performClick(), 10);
		List<String> shown = reload(home, () -> chooseType(home, 0), 12);
		WorkspaceView work = workspace(home);
		assertEquals(3, work.getChildCount());
		assertEquals("1/3", indicator(home).getText().toString());
		assertEquals(Arrays.asList("红酒半价周", "爵士之夜", "精酿啤酒节", "外滩威士忌品鉴会"), shown.subList(0, 4));
		GridView first = (GridView) work.getChildAt(0);
		// Each screen's grid has two columns, and dates read as two-digit month and day.
		assertEquals(2, first.getNumColumns());
		TextView date = first.getChildAt(0).findViewById(R.id.activity_date);
		assertTrue(date.getText().toString().matches("\\d\\d月\\d\\d日"));

		swipeToNextScreen(work);
		assertEquals("2/3", indicator(home).getText().toString());
		// Reaching the last screen asks for the next batch. It brings one more activity, which
		// adds a fourth screen, and the indicator shows 3/4.
		swipeToNextScreen(work);
		waitFor(() -> titles(home).size() == 13);
		assertEquals(4, work.getChildCount());
		assertEquals("夜店狂欢", titles(home).get(12));
		assertEquals("3/4", indicator(home).getText().toString());

		// The second cell of the first screen is activity 3001.
		first.performItemClick(first.getChildAt(1), 1, 1);
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3001", detail.getStringExtra("actId"));
	}

	@Test
	public void filtersReloadByDistanceAndDateTypeAndMineAsksToLogInFirst() throws Exception {
		WineActActivity home = open();
		// Without filters the home shows nine activities.
		assertEquals(9, titles(home).size());
		assertEquals(Arrays.asList("红酒半价周", "爵士之夜", "精酿啤酒节", "外滩威士忌品鉴会"),
				reload(home, () -> chooseType(home, 1), 4));
		assertEquals("今天", ((TextView) home.findViewById(R.id.btn_date)).getText().toString());
		assertEquals(Arrays.asList("红酒半价周", "爵士之夜", "外滩威士忌品鉴会"),
				reload(home, () -> home.findViewById(R.id.btn_5km).performClick(), 3));

		// Choosing mine while logged out asks for login and leaves the three titles as they were.
		// Once the login result comes back, this member's three activities replace them.
		chooseType(home, 4);
		ShadowLooper.idleMainLooper();
		assertEquals(3, titles(home).size());
		logInThrough(home, "xiaojiu@example.com");
		waitFor(() -> titles(home).contains("红酒品鉴课"));
		assertEquals(Arrays.asList("红酒品鉴课", "红酒半价周", "爵士之夜"), titles(home));
	}

	@Test
	public void anActivityNobodyJoinedShowsOneStarInItsRowAndItsDetail() throws Exception {
		WineActActivity home = open();
		GridView first = (GridView) workspace(home).getChildAt(0);
		int row = titles(home).indexOf("外滩威士忌品鉴会");
		// An activity nobody joined still shows one star in its grid row and on its detail.
		assertEquals(1, ((RatingBar) first.getChildAt(row).findViewById(R.id.activity_hotvalue)).getNumStars());
		first.performItemClick(first.getChildAt(row), row, row);
		ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		RatingBar hot = detail.findViewById(R.id.detail_hot_value);
		waitFor(() -> ((TextView) detail.findViewById(R.id.detail_price)).length() > 0);
		assertEquals(1, hot.getNumStars());
	}

	@Test
	public void updateIsOfferedOnlyForANewerReleaseAndAnUnsignedApkIsRefused() throws Exception {
		WineActActivity same = open();
		// the update check runs after the list task on the serial executor: a later list task ends after it
		reload(same, () -> same.findViewById(R.id.btn_all_distance).performClick(), 10);
		assertNull(dialog("发现新版本"));

		// setRelease makes the server offer a newer release, so a freshly opened home offers the
		// update.
		server.setRelease(2, "1.1");
		WineActActivity home = open();
		waitFor(() -> dialog("发现新版本1.1，是否现在更新？") != null);
		// Accepting starts a download under a progress dialog. The APK is refused, so no install
		// screen starts and no file is left on external storage.
		click(dialog("发现新版本1.1，是否现在更新？"), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertNull(shadowOf(home).getNextStartedActivity());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "raltafen_new.apk").exists());
	}

	@Test
	public void withTheServerDownTheHomeShowsTheNetworkErrorAndNoList() throws Exception {
		server.stop();
		WineActActivity home = Robolectric.buildActivity(WineActActivity.class).setup().get();
		waitFor(() -> dialog("网络连接失败，请稍后重试") != null);
		// No workspace is ever added.
		assertNull(workspace(home));
	}

	@Test
	public void aFilterThatFailsToLoadLeavesTheShownListAsItWas() throws Exception {
		WineActActivity home = open();
		swipeToNextScreen(workspace(home));
		assertEquals("2/3", indicator(home).getText().toString());
		server.stop();
		// The 5 km filter fails with the server down; the test waits for the loading dialog to
		// close.
		home.findViewById(R.id.btn_5km).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// not the earlier result shown again as the new filter's, from its first screen
		assertEquals("2/3", indicator(home).getText().toString());
	}

	@Test
	public void backOnTheHomeListAsksToQuitAndClosesEveryScreen() throws Exception {
		WineActActivity home = open();
		GridView first = (GridView) workspace(home).getChildAt(0);
		first.performItemClick(first.getChildAt(0), 0, 0);
		ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();

		// Back asks first, and the negative button keeps the home open.
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(ask).getMessage());
		click(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());

		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Confirming finishes the home and also the detail opened from it.
		assertTrue(home.isFinishing());
		assertTrue(detail.isFinishing());
	}
}

/** Shared by the tests of issue 7: dialogs, logging in, and input made through the stand-in server's API. */
abstract class ActScreenCase extends AppTestCase {

	/**
	 * memberEncode values of members in the server's data, passed as the member credential in API
	 * calls.
	 */
	static final String XIAOJIU = "a8b251132cf0cc672c469b39afb3a886", YEMAO = "48c3f708ea072466efe3679860755183",
			TOM = "69871990670228a8061dff0d9a442e81", WANG = "3a53b65a4838089bcf7cb670fd2a5af5";

	/** The showing dialog whose message starts with that text, or null. */
	static AlertDialog dialog(String message) {
		// Only dialogs still showing can match. A null message becomes "null" through
		// String.valueOf, and prefix matching lets a caller give just the start of a message whose
		// end varies.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && String.valueOf(shadowOf((AlertDialog) d).getMessage()).startsWith(message)) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	static void click(AlertDialog dialog, int button) {
		// Idles the looper so work the button's listener posted to the main thread has run before
		// the caller goes on.
		dialog.getButton(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Completes the LoginActivity the screen asked for, as member with that e-mail, and hands its result back. */
	void logInThrough(Activity screen, String email) throws Exception {
		// Consumes the pending for-result intent and requires it to target LoginActivity. It then
		// builds the login screen from that intent and logs in with the shared password.
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), asked.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, asked.intent).setup().get();
		((TextView) login.findViewById(R.id.login_account)).setText(email);
		((TextView) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// The login's result code is handed back by hand so the screen's result callback runs.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(login).getResultCode(), null);
	}

	/** Registers member "酒友n" and returns its memberEncode. */
	static String register(int n) throws Exception {
		String email = "fan" + n + "@example.com";
		call("/api/mobile/savereg.xhtml", "nickname", "酒友" + n, "password", "123456", "email", email);
		String login = call("/api/mobile/login.xhtml", "username", email, "password", "123456");
		// Registers the member, logs in, and cuts the memberEncode out of the XML reply; 14 is the
		// length of "<memberEncode>".
		return login.substring(login.indexOf("<memberEncode>") + 14, login.indexOf("</memberEncode>"));
	}

	/** Posts a wala and returns its id. */
	static String postWala(String encode, String tag, String relatedid, String body) throws Exception {
		String added = call("/api/mobile/commentAdd.xhtml", "memberEncode", encode, "tag", tag, "relatedid", relatedid, "body", body);
		// 8 is the length of "<result>", so the substring is the new wala's id.
		return added.substring(added.indexOf("<result>") + 8, added.indexOf("</result>"));
	}
}
