package com.raltafen.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.raltafen.model.Act;
import com.raltafen.wala.LoginTest;
import com.raltafen.wineactivity.ActDetailActivity;
import com.raltafen.wineclub.WineClubMemberListActivity;
import com.raltafen.xml.model.Member;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 11: the account page of a logged-in member, its lists, album, profile and log out. */
public class AccountTest extends AppTestCase {
	/**
	 * Used for direct server calls, which must act on the same member as the session opened by
	 * logIn.
	 */
	private static final String ENCODE = "a8b251132cf0cc672c469b39afb3a886"; // 小酒, 1001

	@Test
	public void accountShowsTheMembersInfoCountsAndAlbum() throws Exception {
		MoreAccountManagerActivity account = openAccount();
		// The expected age is the current year minus 1988, so this text moves with the clock.
		assertEquals((Calendar.getInstance().get(Calendar.YEAR) - 1988) + "岁", text(account, R.id.detail_age));
		assertEquals("上海 黄浦区", text(account, R.id.detail_address));
		assertEquals("3", text(account, R.id.tvInterest0)); // fans
		assertEquals("2", text(account, R.id.tvInterest1)); // follows
		assertEquals("2", text(account, R.id.tvInterest2)); // bars
		assertEquals("3", text(account, R.id.tvInterest3)); // activities
		assertEquals(3, grid(account).getAdapter().getCount()); // two pictures and the add button
	}

	@Test
	public void fansCaresAndBarsOpenTheMemberListWithTheirType() throws Exception {
		MoreAccountManagerActivity account = openAccount();
		// rows, types and counts are parallel: row i must start the member list with type
		// types[i], and that list then loads counts[i] members.
		int[] rows = { R.id.layout_interest0, R.id.layout_interest1, R.id.layout_interest2 };
		String[] types = { "fans", "care", "love_bar" };
		int[] counts = { 3, 2, 2 };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(account).getNextStartedActivity();
			assertEquals(types[i], intent.getStringExtra("type"));
			Activity list = Robolectric.buildActivity(WineClubMemberListActivity.class, intent).setup().get();
			ListView members = (ListView) list.findViewById(R.id.memberList);
			// Copied into a local that is never reassigned so the lambda can read it.
			int count = counts[i];
			waitFor(() -> members.getAdapter() != null && members.getAdapter().getCount() == count);
		}
	}

	@Test
	public void myActivitiesArePagedAndOpenTheirDetail() throws Exception {
		// Adds ten follows to the three seeded ones: thirteen in all, a first page of ten and a
		// second page of three.
		collectTenActivities();
		MoreAccountManagerActivity account = openAccount();
		account.findViewById(R.id.layout_interest3).performClick();
		InterestInActActivity mine = Robolectric
				.buildActivity(InterestInActActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.care_act_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		// scrolled to the end, the next page is added
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		// Position 12 is the last row of the second page.
		shadowOf(list).performItemClick(12);
		Intent detail = shadowOf(mine).getNextStartedActivity();
		assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries the actId of the tapped row.
		assertEquals(((Act) list.getAdapter().getItem(12)).actId, detail.getStringExtra("actId"));
	}

	@Test
	public void pagesOfMyActivitiesThatFailedAreAskedAgain() throws Exception {
		collectTenActivities();
		logIn("xiaojiu@example.com");
		// The first page request fails against the closed port; loading_layout_center turning GONE
		// marks that failure as handled.
		System.setProperty("api.host", LoginTest.closedPort());
		InterestInActActivity mine = Robolectric.buildActivity(InterestInActActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.care_act_list);
		waitFor(() -> mine.findViewById(R.id.loading_layout_center).getVisibility() == View.GONE);
		System.setProperty("api.host", server.baseUrl());
		// With the server back, scrolling to the end asks again for the page that failed and fills
		// the first ten rows.
		scrollToEnd(list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);

		// The same for the second page: it fails once, the bottom loader hides, and a later scroll
		// loads the missing three rows.
		System.setProperty("api.host", LoginTest.closedPort());
		scrollToEnd(list);
		waitFor(() -> mine.findViewById(R.id.loading_layout_bottom).getVisibility() == View.GONE);
		System.setProperty("api.host", server.baseUrl());
		scrollToEnd(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void activitiesRowOpensBeforeTheMembersInfoHasLoaded() throws Exception {
		logIn("xiaojiu@example.com");
		// With member cleared and every request failing, the activities row must still open
		// InterestInActActivity without waiting for the member info.
		MoreAccountManagerActivity.member = null; // as on a fresh start
		System.setProperty("api.host", LoginTest.closedPort());
		MoreAccountManagerActivity account = Robolectric.buildActivity(MoreAccountManagerActivity.class).setup().get();
		account.findViewById(R.id.layout_interest3).performClick();
		assertEquals(InterestInActActivity.class.getName(),
				shadowOf(account).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void longPressOnTheAddButtonOffersNoDeletion() throws Exception {
		MoreAccountManagerActivity account = openAccount();
		// Cell 2 is the add button behind the two pictures; a long press on it brings up the
		// picture-source dialog instead of a delete prompt, and the grid keeps its three cells.
		longPress(grid(account), 2);
		assertEquals(account.getString(R.string.img_from_title),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		assertEquals(3, grid(account).getAdapter().getCount());
	}

	@Test
	public void logOutClearsTheSessionAndStoredPassword() throws Exception {
		MoreAccountManagerActivity account = openAccount();
		account.findViewById(R.id.btn_next).performClick();
		assertTrue(account.isFinishing());
		// Log out returns code 56 to the caller and must clear both the in-memory session and the
		// stored password.
		assertEquals(56, shadowOf(account).getResultCode());
		assertNull(app().session.get("user_state"));
		assertNull(app().session.get("memberEncode"));
		assertNull(app().getSharedPreferences("Gewara", 0).getString("pwd", null));
	}

	@Test
	public void albumUploadFailsWithoutNetworkThenAddsThePicture() throws Exception {
		MoreAccountManagerActivity account = openAccount();
		// Mounted storage and a real JPEG at camera_temp.jpg let the upload run after a camera
		// result that carries no data.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File photo = new File(Environment.getExternalStorageDirectory(), "gewara_club/images/camera_temp.jpg");
		photo.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/data/images/pic_1.jpg").toPath(), photo.toPath(),
				StandardCopyOption.REPLACE_EXISTING);

		// The first upload goes to the closed port, so the test expects a failure toast and no new
		// cell.
		System.setProperty("api.host", LoginTest.closedPort());
		takePhoto(account);
		String failed = account.getString(R.string.update_photo_failed);
		waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, grid(account).getAdapter().getCount());

		System.setProperty("api.host", server.baseUrl());
		takePhoto(account);
		String done = account.getString(R.string.update_photo_success);
		waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
		// The grid gains one cell, and the server lists three pictures: the two seeded and the
		// upload.
		assertEquals(4, grid(account).getAdapter().getCount());
		assertEquals(3, albumOnServer());
	}

	@Test
	public void longPressDeletesAPictureWithoutOpeningTheViewer() throws Exception {
		MoreAccountManagerActivity account = openAccount();
		GridView grid = grid(account);
		// A long press on the first picture starts no viewer; it brings up only the delete
		// confirmation.
		longPress(grid, 0);
		assertNull(shadowOf(account).getNextStartedActivity());

		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "删除照片成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());
		// The server now lists only the picture that was left.
		assertEquals(1, albumOnServer());
	}

	@Test
	public void profileIsSavedAndTheAccountPageReloads() throws Exception {
		MoreAccountManagerActivity account = openAccount();
		account.findViewById(R.id.layout_detail).performClick();
		// MoreDetail is opened for a result; its intent is fed back later to make the account page
		// reload.
		Intent toDetail = shadowOf(account).getNextStartedActivityForResult().intent;
		MoreDetail detail = Robolectric.buildActivity(MoreDetail.class, toDetail).setup().get();
		detail.findViewById(R.id.layout_person_area).performClick();
		LoginTest.chooseArea(21, 10); // 重庆市 渝北区
		detail.findViewById(R.id.rbGril).performClick();
		detail.findViewById(R.id.btn_next).performClick();
		waitFor(detail::isFinishing);

		// The saved profile is read back from the server; birthday stays as seeded because the
		// test never edits it.
		Member saved = memberInfo(ENCODE);
		assertEquals("500000", saved.citycode);
		assertEquals("500112", saved.countycode);
		assertEquals("女", saved.sex);
		assertEquals("1988-05-12", saved.birthday);
		// Even RESULT_CANCELED from MoreDetail must make the page reload and show the new area.
		shadowOf(account).receiveResult(toDetail, Activity.RESULT_CANCELED, null);
		waitFor(() -> "重庆市 渝北区".equals(text(account, R.id.detail_address)));
	}

	/** 小酒 logs in and opens the account page from More; waits for the member's info and album. */
	private MoreAccountManagerActivity openAccount() throws Exception {
		logIn("xiaojiu@example.com");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		more.findViewById(R.id.more_account_set).performClick();
		Intent toAccount = shadowOf(more).getNextStartedActivity();
		MoreAccountManagerActivity account = Robolectric.buildActivity(MoreAccountManagerActivity.class, toAccount)
				.setup().get();
		// Waits for both the name and the grid adapter, since both load in the background.
		waitFor(() -> "小酒".equals(text(account, R.id.detail_name)) && grid(account).getAdapter() != null);
		return account;
	}

	/** Presses the grid's cell until it counts as a long press, then lets go, as a finger does. */
	private static void longPress(GridView grid, int index) {
		// getChildAt counts visible children, so index matches the adapter position only while the
		// grid is not scrolled.
		View cell = grid.getChildAt(index);
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Idling past the long-press timeout, plus a margin, lets the grid's pending long-press
		// check fire before the finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		// The up event reuses the down time, which closes the same gesture.
		grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	private static void scrollToEnd(ListView list) throws Exception {
		// setSelection only moves the list, so the idle scroll state is also sent to the list's
		// own OnScrollListener, read by reflection from its private field; that is the event that
		// triggers the next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
		listener.setAccessible(true);
		((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list,
				AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 小酒 follows ten more activities, thirteen in all. */
	private static void collectTenActivities() throws Exception {
		for (String act : new String[] { "3002", "3004", "3005", "3006", "3007", "3008", "3009", "3010", "3011", "3014" }) {
			call("/api/mobile/addCollection.xhtml", "memberEncode", ENCODE, "tag", "activity", "relatedid", act);
		}
	}

	/** Taps the add button, picks the camera and returns from it with the photo taken. */
	private void takePhoto(MoreAccountManagerActivity account) {
		GridView grid = grid(account);
		// The add button is the last cell, after the pictures.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, add, add);
		// Item 0 of the source dialog is the camera; the camera intent is then answered with
		// RESULT_OK and no data.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(account).getNextStartedActivityForResult().intent;
		shadowOf(account).receiveResult(camera, Activity.RESULT_OK, null);
	}

	private static GridView grid(Activity account) {
		return (GridView) account.findViewById(R.id.gv_pic_head_gallery);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Number of pictures in 小酒's album as the server lists it. */
	private static int albumOnServer() throws Exception {
		// Counts the picture tags by splitting with limit -1, so n tags give n+1 pieces; for
		// example, two pictures split into three pieces and return 2.
		return call("/api/common/pictureList.xhtml", "memberEncode", ENCODE, "tag", "barmember", "relatedid", "1001", "maxnum", "99")
				.split("<picture>", -1).length - 1;
	}
}
