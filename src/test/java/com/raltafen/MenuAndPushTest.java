/*
 * Drives the main menu and push-message flows through Robolectric. It covers how the cover and
 * other screens handle the menu key, which screen each menu button starts and what menuCurAct it
 * stores, the highlighting of the current entry, the login detour for the wala entry, and C2DM
 * delivery up to the screen a notification opens. The five arrays are read with one shared index,
 * so entry i of BUTTONS pairs with NORMAL[i], ACTIVE[i], CURRENT[i] and SCREENS[i]. Each test
 * starts from the fresh server and session that AppTestCase sets up, so user_state stays unset
 * unless a test puts it.
 */
package com.raltafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.raltafen.more.MoreActivity;
import com.raltafen.wala.AboutWalasActivity;
import com.raltafen.wala.LoginActivity;
import com.raltafen.wineactivity.WineActActivity;
import com.raltafen.wineclub.WineClubListActivity;
import com.raltafen.winegames.WineGameActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Issue 5: the menu and push messages. */
public class MenuAndPushTest extends AppTestCase {

	/**
	 * Parallel arrays read by menu position; all five must keep the same length and order, or
	 * every loop below pairs the wrong entries.
	 */
	private static final int[] BUTTONS = { R.id.menu_wineactivity, R.id.menu_wineclub, R.id.menu_winegames,
			R.id.menu_wala, R.id.menu_more };
	private static final int[] NORMAL = { R.drawable.btn_activity, R.drawable.btn_club, R.drawable.btn_games,
			R.drawable.btn_wala, R.drawable.btn_more };
	private static final int[] ACTIVE = { R.drawable.btn_activity_active, R.drawable.btn_club_active,
			R.drawable.btn_games_active, R.drawable.btn_wala_active, R.drawable.btn_more_active };
	/**
	 * The menuCurAct value expected after tapping each button, which is also the value that makes
	 * that button count as the current screen.
	 */
	private static final int[] CURRENT = { 290, 294, 296, 310, 322 };
	private static final Class<?>[] SCREENS = { WineActActivity.class, WineClubListActivity.class,
			WineGameActivity.class, AboutWalasActivity.class, MoreActivity.class };

	@Test
	public void menuKeyOpensMenuOnScreensButNotOnCover() {
		// The cover must swallow the menu key, so no activity is started after the key pair.
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		pressMenu(cover);
		assertNull(shadowOf(cover).getNextStartedActivity());

		// Any other screen, here NotificationActivity, answers the same key pair by starting
		// MenuActivity.
		NotificationActivity screen = Robolectric.buildActivity(NotificationActivity.class).setup().get();
		pressMenu(screen);
		assertEquals(MenuActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		// user_state 1 marks the session as logged in, so the wala button opens its screen
		// directly instead of detouring through login.
		app().session.put("user_state", 1);
		for (int i = 0; i < BUTTONS.length; i++) {
			// Reset to 0 before each open so that no button matches the current screen and every
			// tap must start its target.
			app().menuCurAct = 0;
			MenuActivity menu = openMenu();
			menu.findViewById(BUTTONS[i]).performClick();
			assertEquals(SCREENS[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
			assertEquals(CURRENT[i], app().menuCurAct);
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void menuHighlightsCurrentScreenAndTapOnItOnlyCloses() {
		app().session.put("user_state", 1);
		for (int i = 0; i < BUTTONS.length; i++) {
			// Setting menuCurAct to button i's value makes i the current screen; the inner loop
			// then checks that only that button uses its active drawable.
			app().menuCurAct = CURRENT[i];
			MenuActivity menu = openMenu();
			for (int j = 0; j < BUTTONS.length; j++) {
				assertEquals(j == i ? ACTIVE[j] : NORMAL[j],
						shadowOf(menu.findViewById(BUTTONS[j]).getBackground()).getCreatedFromResId());
			}
			// Tapping the entry that is already current only finishes the menu and starts nothing.
			menu.findViewById(BUTTONS[i]).performClick();
			assertNull(shadowOf(menu).getNextStartedActivity());
			assertTrue(menu.isFinishing());
		}
	}

	@Test
	public void walasWhenLoggedOutGoesThroughLogin() {
		// With no user_state set, the wala tap starts LoginActivity for a result, and the menu
		// stays open to await it.
		MenuActivity menu = openMenu();
		Intent login = tapWalasToLogin(menu);
		assertFalse(menu.isFinishing());

		// login given up: nothing opens
		shadowOf(menu).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(menu).getNextStartedActivity());

		// A second tap yields a fresh login intent; returning it with code 10 rather than
		// RESULT_CANCELED makes the menu go on to AboutWalasActivity, set menuCurAct to 310 and
		// finish.
		shadowOf(menu).receiveResult(tapWalasToLogin(menu), 10, null);
		assertEquals(AboutWalasActivity.class.getName(),
				shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(310, app().menuCurAct);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void pushMessagePostsNotificationThatOpensTheApp() {
		// push returns every notification the manager holds, so a size of one means the message
		// was posted exactly once.
		List<Notification> posted = push("周五派对", "今晚八点开场");
		assertEquals(1, posted.size());
		Notification n = posted.get(0);
		assertEquals("周五派对", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今晚八点开场", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The intent saved in the notification's PendingIntent is replayed below to build the
		// screen the notification would open.
		Intent open = shadowOf(n.contentIntent).getSavedIntent();

		NotificationActivity shown = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		assertEquals("周五派对", ((TextView) shown.findViewById(R.id.msg_title)).getText().toString());
		assertEquals("今晚八点开场", ((TextView) shown.findViewById(R.id.msg_message)).getText().toString());
		shown.findViewById(R.id.msg_ok).performClick();
		assertEquals(CoverActivity.class.getName(), shadowOf(shown).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shown.isFinishing());

		// A second screen is built from the same intent to check the other button: cancel finishes
		// without starting anything.
		NotificationActivity dismissed = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		dismissed.findViewById(R.id.msg_cancle).performClick();
		assertNull(shadowOf(dismissed).getNextStartedActivity());
		assertTrue(dismissed.isFinishing());
	}

	@Test
	public void pushMessageIsDroppedWhenPushIsOff() {
		// pushstatus "0" in the Gewara preferences turns push off, and the service then posts no
		// notification.
		app().getSharedPreferences("Gewara", Context.MODE_PRIVATE).edit().putString("pushstatus", "0").commit();
		assertTrue(push("周五派对", "今晚八点开场").isEmpty());
	}

	private MenuActivity openMenu() {
		return Robolectric.buildActivity(MenuActivity.class).setup().get();
	}

	/**
	 * Returns the login intent so the caller can feed a result back to the menu. The extra
	 * getNextStartedActivity drains the same start from the plain started-activity queue, so later
	 * assertNull checks see no leftover intent.
	 */
	private static Intent tapWalasToLogin(MenuActivity menu) {
		menu.findViewById(R.id.menu_wala).performClick();
		IntentForResult login = shadowOf(menu).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		shadowOf(menu).getNextStartedActivity();
		return login.intent;
	}

	/**
	 * Dispatches both halves of a key press so the screen sees a complete menu-key event.
	 */
	private static void pressMenu(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}

	/**
	 * Delivers a push message as Android does: the C2DM broadcast reaches the manifest's receiver,
	 * which starts the app's C2DMReceiver service with it. Returns the notifications posted.
	 */
	private List<Notification> push(String title, String message) {
		// The action, plus a category equal to the package name, lets the broadcast match the C2DM
		// receiver declared in the manifest.
		Intent received = new Intent("com.google.android.c2dm.intent.RECEIVE");
		received.addCategory(app().getPackageName());
		received.putExtra("title", title);
		received.putExtra("message", message);
		app().sendBroadcast(received);
		// Idling the main looper delivers the broadcast, so the receiver runs and starts the
		// service.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		// Started services are drained until the one carrying the RECEIVE action; services started
		// earlier are skipped, and a null here fails the test.
		do {
			service = shadowOf(app()).getNextStartedService();
		} while (!received.getAction().equals(service.getAction()));
		assertEquals(C2DMReceiver.class.getName(), service.getComponent().getClassName());
		// The IntentService is built and its handleIntent is run on this thread, so the
		// notifications are posted before the manager is read.
		Robolectric.buildIntentService(C2DMReceiver.class, service).create().handleIntent();
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}
}
