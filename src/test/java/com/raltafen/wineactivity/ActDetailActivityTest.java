/*
 * Drives the activity-detail screen, and the screens it opens, under Robolectric against a local
 * StandInServer, checking both what they show and what reaches the server. Each test seeds data
 * through the ActScreenCase API helpers, then builds a screen with open or
 * Robolectric.buildActivity. It then polls with waitFor until the background requests have filled
 * the views. Navigation is checked by taking the shadow's next started intent and building the
 * target screen from that same intent with next. Failure cases stop the server partway through,
 * and some hold AsyncTasks with holdTasks so each request runs in a chosen order, before newServer
 * brings a fresh server back.
 */
package com.raltafen.wineactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.R;
import com.raltafen.adapter.GridImageActivity;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.adapter.ShowImage2Activity;
import com.raltafen.baidumap.BaiduMapsActivity;
import com.raltafen.model.Picture;
import com.raltafen.wala.SendWalaActivity;
import com.raltafen.wala.WalaDetailActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.server.StandInServer;

/** Issue 7: an activity's detail, its description, map, participants and pictures, and a member's page. */
public class ActDetailActivityTest extends ActScreenCase {

	/**
	 * Passes the activity id and a logo URL on the current server, then waits until the name field
	 * is filled. Tests treat that as the sign that the detail response has been applied, so
	 * callers can read the detail's fields right away.
	 */
	private ActDetailActivity open(String actId) throws Exception {
		ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class,
				new Intent().putExtra("actId", actId).putExtra("actLogo", server.baseUrl() + "/images/act_1.jpg"))
				.setup().get();
		waitFor(() -> text(detail, R.id.detail_date_name).length() > 0);
		return detail;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
	 * screen has no view with that id.
	 */
	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Takes the next intent the screen started, requires it to target cls, and builds the target
	 * from that very intent so its extras arrive unchanged. getNextStartedActivity consumes the
	 * entry, so two calls read two different starts. If nothing was started, the intent is null
	 * and getComponent throws.
	 */
	private <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Simple name of the screen the next startActivityForResult asked for. */
	private String askedFor(Activity from) {
		// Also consumes its entry. The regex drops everything up to the last dot, so a short name
		// such as ".wala.LoginActivity" becomes "LoginActivity".
		return shadowOf(from).getNextStartedActivityForResult().intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/**
	 * Holds one inflated row per wala shown on the detail; its child count is how these tests
	 * count the walas.
	 */
	private LinearLayout walas(Activity detail) {
		return detail.findViewById(R.id.detail_wala_list_layout);
	}

	/**
	 * Row 0 is the top row, which the tests expect to hold the newest wala.
	 */
	private String walaBody(Activity detail, int row) {
		return ((TextView) walas(detail).getChildAt(row).findViewById(R.id.content)).getText().toString();
	}

	/** Ten more members check in to activity 3001 (twelve in all). */
	private void twelveParticipants() throws Exception {
		// For i 0 to 2 three existing members check in; for i 3 to 9 new members are registered
		// first. Each of the ten calls therefore checks in a different member.
		for (int i = 0; i < 10; i++) {
			String encode = i < 3 ? new String[] { XIAOJIU, TOM, WANG }[i] : register(i);
			call("/api/common/signMember.xhtml", "memberEncode", encode, "tag", "activity", "relatedid", "3001");
		}
	}

	/**
	 * Pulls a finger up from y 300 to y 50 in 50-pixel steps. The MOVE events carry times t+50
	 * through t+250 and the UP comes at t+1000, so the list scrolls toward its end. The two
	 * seconds of looper time then let scrolling and any resulting page request settle.
	 */
	private void dragUp(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int y = 250; y >= 50; y -= 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 50, 0));
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	@Test
	public void detailShowsTheActivityFiveParticipantsItsPicturesAndWalasTenAtATime() throws Exception {
		twelveParticipants();
		String last = null;
		// Even i posts as one member and odd i as the other. last keeps the id of the 11th and
		// newest wala, which the wala detail opened from the top row must carry.
		for (int i = 1; i <= 11; i++) {
			last = postWala(i % 2 == 0 ? TOM : WANG, "activity", "3001", "第" + i + "条");
		}
		ActDetailActivity detail = open("3001");
		assertEquals("人民广场爵士吧", text(detail, R.id.detail_place));
		assertEquals("免费入场", text(detail, R.id.detail_price));
		// The follow count is untouched by this test; the check-in count includes the ten
		// check-ins added above.
		assertEquals("2人", text(detail, R.id.detail_care_amount_text));
		assertEquals("12人", text(detail, R.id.detail_here_amount_text));
		assertEquals("已开始", text(detail, R.id.detail_how_long));
		waitFor(() -> ((GridView) detail.findViewById(R.id.detail_member_gallery)).getAdapter() != null
				&& ((GridView) detail.findViewById(R.id.detail_place_gallery)).getAdapter() != null
				&& walas(detail).getChildCount() == 10);
		// Of the twelve participants the detail grid shows only five, and the picture grid shows
		// two pictures.
		assertEquals(5, ((GridView) detail.findViewById(R.id.detail_member_gallery)).getAdapter().getCount());
		assertEquals(2, ((GridView) detail.findViewById(R.id.detail_place_gallery)).getAdapter().getCount());
		assertEquals("第11条", walaBody(detail, 0));

		// Eleven posted walas plus the two the activity already had make 13. Page two therefore
		// adds three rows below the ten, and the more control hides because nothing further
		// remains.
		View more = detail.findViewById(R.id.detail_more_wala);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		// page two is added below page one, which is not repeated
		assertEquals(13, walas(detail).getChildCount());
		// Thirteen distinct bodies show that no row of page one was added a second time.
		HashSet<String> bodies = new HashSet<String>();
		for (int i = 0; i < 13; i++) {
			bodies.add(walaBody(detail, i));
		}
		assertEquals(13, bodies.size());
		// The bottom row is the oldest wala, which was there before this test posted anything.
		assertEquals("@夜猫子:算我一个！", walaBody(detail, 12));

		// A click on the row opens the wala's detail by its comment id. A click on the avatar
		// inside the row opens the author's member page instead; here that is the author of the
		// 11th wala.
		walas(detail).getChildAt(0).performClick();
		WalaDetailActivity wala = next(detail, WalaDetailActivity.class);
		assertEquals(last, wala.getIntent().getStringExtra("commentid"));
		walas(detail).getChildAt(0).findViewById(R.id.user_logo).performClick();
		assertEquals("1005", shadowOf(detail).getNextStartedActivity().getStringExtra("memberId"));
	}

	@Test
	public void followAndUnfollowShowTheCountAndReachTheServer() throws Exception {
		logIn("tom@example.com");
		ActDetailActivity detail = open("3001");
		View care = detail.findViewById(R.id.detail_care_layout);
		// Each click toggles following. The shown count moves from 2 to 3 and back to 2. The
		// server's own detail for this member must report the same count and status, which shows
		// the change was not only local.
		care.performClick();
		waitFor(() -> "3人".equals(text(detail, R.id.detail_care_amount_text)));
		assertTrue(call("/api/common/activityDetail.xhtml", "activityId", "3001", "memberEncode", TOM)
				.contains("<collectedtimes>3</collectedtimes><collectstatus>true</collectstatus>"));

		care.performClick();
		waitFor(() -> "2人".equals(text(detail, R.id.detail_care_amount_text)));
		assertTrue(call("/api/common/activityDetail.xhtml", "activityId", "3001", "memberEncode", TOM)
				.contains("<collectedtimes>2</collectedtimes><collectstatus>false</collectstatus>"));
	}

	@Test
	public void checkInCountsTheMemberThenOpensThePostScreen() throws Exception {
		logIn("tom@example.com");
		ActDetailActivity detail = open("3001");
		// Check-in raises the count from 2 to 3, then asks for the post screen for a result, with
		// a name built from the activity title.
		detail.findViewById(R.id.detail_here_layout).performClick();
		waitFor(() -> "3人".equals(text(detail, R.id.detail_here_amount_text)));
		Intent post = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals("爵士之夜活动现场", post.getStringExtra("name"));
		assertEquals(SendWalaActivity.class.getName(), post.getComponent().getClassName());
		// The server's check-in list must now have the new check-in first.
		assertTrue(call("/api/common/signMemberList.xhtml", "tag", "activity", "relatedid", "3001")
				.contains("<memberList><member><id>1004</id>"));
	}

	@Test
	public void checkInOnlyFromAnHourBeforeTheStartUntilTheEndAndOnce() throws Exception {
		logIn("yemao@example.com");
		// Covers three refusals: 3001 for a member already counted among its check-ins, 3004 which
		// starts too far ahead, and 3012 which has ended.
		ActDetailActivity checkedIn = open("3001");
		checkedIn.findViewById(R.id.detail_here_layout).performClick();
		ActDetailActivity tomorrow = open("3004");
		tomorrow.findViewById(R.id.detail_here_layout).performClick();
		assertNotNull(dialog("离活动开始还有会呢"));
		ActDetailActivity ended = open("3012");
		// An ended activity hides the check-in row, yet performClick still reaches its listener,
		// and the listener answers with the ended dialog.
		assertEquals(View.GONE, ended.findViewById(R.id.detail_here_layout).getVisibility());
		ended.findViewById(R.id.detail_here_layout).performClick();
		assertNotNull(dialog("活动已结束"));
		// Once queued work has run, none of the three has started a screen, and the count for the
		// already-checked-in member stays at 2.
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(checkedIn).getNextStartedActivity());
		assertNull(shadowOf(tomorrow).getNextStartedActivity());
		assertEquals("2人", text(checkedIn, R.id.detail_here_amount_text));
	}

	@Test
	public void aPostedWalaShowsFirstOnReturn() throws Exception {
		logIn("tom@example.com");
		ActDetailActivity detail = open("3001");
		detail.findViewById(R.id.detail_send_wala).performClick();
		Intent asked = shadowOf(detail).getNextStartedActivityForResult().intent;
		// The post screen is built from the exact intent the detail asked for, so the body gets
		// the activity title prefixed as #title#.
		SendWalaActivity send = Robolectric.buildActivity(SendWalaActivity.class, asked).setup().get();
		((TextView) send.findViewById(R.id.send_wala_content)).append("今晚见");
		send.findViewById(R.id.btn_next).performClick();
		waitFor(send::isFinishing);
		// Robolectric does not route results between screens, so the send screen's result code is
		// handed back by hand. That makes the detail reload its walas: two old ones plus this one
		// make 3, newest first.
		shadowOf(detail).receiveResult(asked, shadowOf(send).getResultCode(), null);
		waitFor(() -> walas(detail).getChildCount() == 3);
		assertEquals("#爵士之夜#今晚见", walaBody(detail, 0));
	}

	@Test
	public void loggedOutFollowCheckInAndPostAskToLogInAndCarryOn() throws Exception {
		ActDetailActivity detail = open("3001");
		detail.findViewById(R.id.detail_care_layout).performClick();
		detail.findViewById(R.id.detail_here_layout).performClick();
		detail.findViewById(R.id.detail_send_wala).performClick();
		// each asks for the login; the last one is completed
		assertEquals("LoginActivity", askedFor(detail));
		assertEquals("LoginActivity", askedFor(detail));
		logInThrough(detail, "xiaojiu@example.com");
		// the detail is fetched again with the member's own statuses
		ImageView cared = detail.findViewById(R.id.detail_care_Image);
		// After the login result, the detail fetches again with this member's statuses, and the
		// follow icon switching to the cared drawable shows it did.
		waitFor(() -> shadowOf(cared.getDrawable()).getCreatedFromResId() == R.drawable.cared);
		// Now logged in, posting goes straight to SendWalaActivity without a login step.
		detail.findViewById(R.id.detail_send_wala).performClick();
		assertEquals("SendWalaActivity", askedFor(detail));
	}

	private static Rect imageBounds(TextView view) {
		// Fails unless the text holds exactly one ImageSpan, and throws ClassCastException if the
		// text is not Spanned.
		ImageSpan[] images = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ImageSpan.class);
		assertEquals(1, images.length);
		return images[0].getDrawable().getBounds();
	}

	@Test
	public void theDescriptionAndTheDetailShowTheInlineImage() throws Exception {
		ActDetailActivity detail = open("3001");
		// The inline image on the detail sits at the top with a non-zero height.
		Rect shown = imageBounds(detail.findViewById(R.id.detail_content));
		assertEquals(0, shown.top);
		assertTrue(shown.height() > 0);
		detail.findViewById(R.id.detail_goto_description).performClick();
		ActDesActivity des = next(detail, ActDesActivity.class);
		assertEquals("爵士之夜", text(des, R.id.act_title));
		waitFor(() -> text(des, R.id.act_description).contains("每晚八点开始"));
		// The full description must lay out the same image with identical bounds.
		assertEquals(shown, imageBounds(des.findViewById(R.id.act_description)));
	}

	@Test
	public void theMapOpensAtTheBar() throws Exception {
		ActDetailActivity detail = open("3001");
		detail.findViewById(R.id.layout_address).performClick();
		BaiduMapsActivity map = next(detail, BaiduMapsActivity.class);
		assertEquals("人民广场爵士吧", map.getIntent().getStringExtra("name"));
		// Coordinates travel as double extras and are compared to 1e-9. A missing extra reads as
		// 0, so it fails the check.
		assertEquals(121.4737, map.getIntent().getDoubleExtra("pointX", 0), 1e-9);
		assertEquals(31.2330, map.getIntent().getDoubleExtra("pointY", 0), 1e-9);
	}

	@Test
	public void participantsTenAPageWithThePosterAndARowOpensTheMemberPage() throws Exception {
		twelveParticipants();
		ActDetailActivity detail = open("3001");
		detail.findViewById(R.id.detail_goto_member_list).performClick();
		ActMemListActivity members = next(detail, ActMemListActivity.class);
		assertEquals("爵士之夜", text(members, R.id.detail_date_name));
		ListView list = members.findViewById(R.id.member_list);
		// The first page holds ten members.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		ImageView poster = members.findViewById(R.id.detail_poster);
		waitFor(() -> poster.getDrawable() != null);
		// Drags at most six times, stopping once row 9, the last row of page one, is visible;
		// reaching the end asks for page two.
		for (int i = 0; i < 6 && list.getLastVisiblePosition() < 9; i++) {
			dragUp(list);
		}
		// Page two brings the remaining two members, for 12 in all.
		waitFor(() -> list.getAdapter().getCount() == 12);
		// Row 11, the last one, opens its member page with that member's id and nickname.
		list.performItemClick(null, 11, 11);
		MemDetailActivity member = next(members, MemDetailActivity.class);
		assertEquals("1003", member.getIntent().getStringExtra("memberId"));
		assertEquals("lily", text(member, R.id.member_detail_title));
	}

	@Test
	public void memberPageShowsProfileGalleryWalasWithMoreAndFollows() throws Exception {
		// Eight walas outside any activity, with empty tag and related id, are posted on top of
		// those the member already has, so the page needs a second page of walas.
		for (int i = 1; i <= 8; i++) {
			postWala(YEMAO, "", "", "夜猫子第" + i + "条");
		}
		logIn("tom@example.com");
		MemDetailActivity member = Robolectric.buildActivity(MemDetailActivity.class,
				new Intent().putExtra("memberId", "1002").putExtra("nickName", "夜猫子")).setup().get();
		LinearLayout walas = member.findViewById(R.id.member_detail_list);
		waitFor(() -> text(member, R.id.member_detail_place).length() > 0 && walas.getChildCount() == 10);
		assertEquals("上海 静安区", text(member, R.id.member_detail_place));
		// The expected age is the current year minus 1992, so the value moves with the clock.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1992), text(member, R.id.member_detail_age));
		assertEquals(R.drawable.sex_girl, shadowOf(((ImageView) member.findViewById(R.id.member_detail_sex)).getDrawable()).getCreatedFromResId());
		AdapterView<?> gallery = member.findViewById(R.id.head_gallery);
		waitFor(() -> gallery.getAdapter() != null);
		assertEquals(1, gallery.getAdapter().getCount());
		gallery.performItemClick(null, 0, 0);
		// The single picture in the gallery opens the viewer at index 0.
		assertEquals(0, shadowOf(member).getNextStartedActivity().getIntExtra("picid", -1));

		View more = member.findViewById(R.id.member_detail_more_wala);
		more.performClick();
		waitFor(() -> more.getVisibility() == View.GONE);
		// One further page brings the total to 11 and hides the more control.
		assertEquals(11, walas.getChildCount());

		TextView care = member.findViewById(R.id.member_detail_care_btn);
		assertEquals("关注", care.getText().toString());
		// Each click flips the label, and the server's memberInfo for the viewing member reports
		// iscollect 1 after following and 0 after unfollowing.
		care.performClick();
		waitFor(() -> "取消关注".equals(care.getText().toString()));
		assertTrue(call("/api/mobile/memberInfo.xhtml", "memberEncode", TOM, "memberid", "1002").contains("<iscollect>1</iscollect>"));
		care.performClick();
		waitFor(() -> "关注".equals(care.getText().toString()));
		assertTrue(call("/api/mobile/memberInfo.xhtml", "memberEncode", TOM, "memberid", "1002").contains("<iscollect>0</iscollect>"));
	}

	@Test
	public void memberPageOpenedFromAWalaShowsTheNicknameEvenWhenItsRequestsFail() throws Exception {
		WalaDetailActivity wala = Robolectric.buildActivity(WalaDetailActivity.class,
				new Intent().putExtra("commentid", "5001")).setup().get();
		waitFor(() -> text(wala, R.id.wala_detail_nickname).length() > 0);
		// Tapping the author's logo while logged out asks for login first; once login is done, the
		// member page is started.
		wala.findViewById(R.id.wala_detail_logo).performClick();
		logInThrough(wala, "tom@example.com");
		Intent intent = shadowOf(wala).getNextStartedActivity();
		// With the server down, both of the member page's requests fail, each with its own dialog.
		// The title still shows the nickname passed along by the wala screen.
		server.stop();
		MemDetailActivity member = Robolectric.buildActivity(MemDetailActivity.class, intent).setup().get();
		waitFor(() -> dialog("用户资料网络错误") != null && dialog("得到哇啦错误") != null);
		assertEquals("夜猫子", text(member, R.id.member_detail_title));
	}

	private boolean showing(ShowImage2Activity viewer, Bitmap picture) {
		// True only when the switcher's current image is a BitmapDrawable. sameAs compares size,
		// config and pixels, so a separately decoded copy of the same picture still matches.
		ImageView current = (ImageView) ((ImageSwitcher) viewer.findViewById(R.id.imageSwitcher1)).getCurrentView();
		return current.getDrawable() instanceof BitmapDrawable
				&& picture.sameAs(((BitmapDrawable) current.getDrawable()).getBitmap());
	}

	/**
	 * Presses at fromX and holds for pressMillis of looper time. It moves through the midpoint
	 * only if the finger travels, then lifts at toX 20 ms after the hold. Equal x with 0 ms is a
	 * tap, and 1000 ms is a long press. A move from 250 to 50 is a leftward fling with one MOVE at
	 * 150, 10 ms after the press.
	 */
	private void gesture(Activity screen, float fromX, float toX, float y, long pressMillis) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		ShadowLooper.idleMainLooper(pressMillis, TimeUnit.MILLISECONDS);
		if (fromX != toX) {
			screen.dispatchTouchEvent(MotionEvent.obtain(t, t + pressMillis + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + pressMillis + 20, MotionEvent.ACTION_UP, toX, y, 0));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void picturesTurnByFlingTapAndVolumeKeysAndTheGridOpensThePickedOne() throws Exception {
		ActDetailActivity detail = open("3001");
		GridView pictures = detail.findViewById(R.id.detail_place_gallery);
		waitFor(() -> pictures.getAdapter() != null);
		@SuppressWarnings("unchecked")
		List<Picture> list = (List<Picture>) app().session.get("activitybarpiclist");
		Bitmap first = new MImageLoader(app()).getBitmap(list.get(0).picUrl);
		Bitmap second = new MImageLoader(app()).getBitmap(list.get(1).picUrl);
		// The two pictures must differ, or the turning checks below could pass while the same
		// picture stays on screen.
		assertFalse(first.sameAs(second));
		pictures.performItemClick(null, 0, 0);
		ShowImage2Activity viewer = next(detail, ShowImage2Activity.class);
		// the loaded picture replaces the loading GIF
		waitFor(() -> showing(viewer, first));

		// Volume down steps forward and volume up steps back.
		viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		waitFor(() -> showing(viewer, second));
		viewer.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		waitFor(() -> showing(viewer, first));
		// A leftward fling from x 250 to x 50 goes forward; a tap near the left edge at x 30 goes
		// back.
		gesture(viewer, 250, 50, 200, 0);
		waitFor(() -> showing(viewer, second));
		gesture(viewer, 30, 30, 200, 0);
		waitFor(() -> showing(viewer, first));

		View top = viewer.findViewById(R.id.topView);
		// The top bar starts hidden, and each 1000 ms long press toggles it.
		assertEquals(View.INVISIBLE, top.getVisibility());
		gesture(viewer, 100, 100, 200, 1000);
		assertEquals(View.VISIBLE, top.getVisibility());
		gesture(viewer, 100, 100, 200, 1000);
		assertEquals(View.INVISIBLE, top.getVisibility());

		// The grid lists both thumbnails, and picking the second opens a new viewer on that
		// picture.
		viewer.findViewById(R.id.btn_next).performClick();
		GridImageActivity grid = next(viewer, GridImageActivity.class);
		GridView thumbs = grid.findViewById(R.id.gridView);
		assertEquals(2, thumbs.getAdapter().getCount());
		thumbs.getChildAt(1).performClick();
		ShowImage2Activity picked = next(grid, ShowImage2Activity.class);
		waitFor(() -> showing(picked, second));
	}

	/** A finger on the middle of the view as it stands on screen: a hidden or empty view takes none. */
	private void tap(Activity screen, View view) {
		ShadowLooper.idleMainLooper();
		// Scrolls the ancestors so the view is on screen before its position is read. Idling
		// before and after lets layout and scrolling finish.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		ShadowLooper.idleMainLooper();
		int[] at = new int[2];
		// Uses window coordinates of the view's centre. Dispatching at the activity goes through
		// real hit testing, unlike performClick.
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		gesture(screen, x, x, at[1] + view.getHeight() / 2f, 0);
	}

	@Test
	public void thePhotosRowOpensTheViewerOnlyOncePicturesHaveLoaded() throws Exception {
		// Activity 3002 has no pictures, so the empty text shows and tapping the photos row starts
		// nothing.
		ActDetailActivity none = open("3002");
		waitFor(() -> none.findViewById(R.id.place_grid_empty_text).getVisibility() == View.VISIBLE);
		tap(none, none.findViewById(R.id.detail_goto_place_list));
		assertNull(shadowOf(none).getNextStartedActivity());

		ActDetailActivity some = open("3001");
		waitFor(() -> ((GridView) some.findViewById(R.id.detail_place_gallery)).getAdapter() != null);
		tap(some, some.findViewById(R.id.detail_goto_place_list));
		ShowImage2Activity viewer = next(some, ShowImage2Activity.class);
		// With pictures loaded, the row opens the viewer on the first one.
		assertEquals(0, viewer.getIntent().getIntExtra("picid", -1));

		// With the server down before the screen is built, nothing loads. The wala loading row
		// going away marks the end of the requests, and the photos row still starts nothing.
		server.stop();
		ActDetailActivity unloaded = Robolectric.buildActivity(ActDetailActivity.class,
				new Intent().putExtra("actId", "3001")).setup().get();
		waitFor(() -> unloaded.findViewById(R.id.detail_wala_loading_layout).getVisibility() == View.GONE);
		tap(unloaded, unloaded.findViewById(R.id.detail_goto_place_list));
		assertNull(shadowOf(unloaded).getNextStartedActivity());
	}

	@Test
	public void afterAWalaAuthorsPageEachScreensViewerShowsItsOwnPictures() throws Exception {
		// Uploads a second picture as hex so the uploader, taken to be the author of the top wala,
		// has a gallery picture that differs from the activity's.
		byte[] photo = Files.readAllBytes(Paths.get("stubs/server/data/images/pic_3.jpg"));
		call("/api/common/uploadPicture.xhtml", "memberEncode", YEMAO, "picHex", HexFormat.of().formatHex(photo));
		ActDetailActivity detail = open("3001");
		GridView pictures = detail.findViewById(R.id.detail_place_gallery);
		waitFor(() -> pictures.getAdapter() != null && walas(detail).getChildCount() > 0);
		walas(detail).getChildAt(0).findViewById(R.id.user_logo).performClick();
		MemDetailActivity member = next(detail, MemDetailActivity.class);
		AdapterView<?> gallery = member.findViewById(R.id.head_gallery);
		waitFor(() -> gallery.getAdapter() != null);
		Bitmap ours = new MImageLoader(app()).getBitmap(((Picture) pictures.getAdapter().getItem(0)).picUrl);
		Bitmap hers = new MImageLoader(app()).getBitmap(((Picture) gallery.getAdapter().getItem(0)).picUrl);
		// Because the two first pictures differ, a viewer that showed the other screen's picture
		// would fail its check.
		assertFalse(ours.sameAs(hers));
		pictures.performItemClick(null, 0, 0);
		ShowImage2Activity viewer = next(detail, ShowImage2Activity.class);
		waitFor(() -> showing(viewer, ours));
		gallery.performItemClick(null, 0, 0);
		ShowImage2Activity hersViewer = next(member, ShowImage2Activity.class);
		waitFor(() -> showing(hersViewer, hers));
	}

	@Test
	public void theDetailShowsItsFiveParticipantsInOneRow() throws Exception {
		twelveParticipants();
		ActDetailActivity detail = open("3001");
		GridView members = detail.findViewById(R.id.detail_member_gallery);
		waitFor(() -> members.getAdapter() != null && members.getChildCount() > 0);
		// Every one of the five cells has the same top as the first, so the grid lays them out in
		// one row.
		assertEquals(5, members.getChildCount());
		for (int i = 1; i < 5; i++) {
			assertEquals(members.getChildAt(0).getTop(), members.getChildAt(i).getTop());
		}
	}

	@Test
	public void failedRequestsOnTheDetailShowTheirErrors() throws Exception {
		ActDetailActivity unknown = Robolectric.buildActivity(ActDetailActivity.class,
				new Intent().putExtra("actId", "9999")).setup().get();
		// An unknown id brings the "does not exist" dialog and leaves the name empty.
		waitFor(() -> dialog("活动不存在") != null);
		assertEquals("", text(unknown, R.id.detail_date_name));

		logIn("tom@example.com");
		ActDetailActivity detail = open("3001");
		// Stopping the server after the load makes both clicks fail. Each shows its error dialog,
		// and both counts stay at 2.
		server.stop();
		detail.findViewById(R.id.detail_care_layout).performClick();
		detail.findViewById(R.id.detail_here_layout).performClick();
		waitFor(() -> dialog("关注出错") != null && dialog("签到联网出错") != null);
		assertEquals("2人", text(detail, R.id.detail_care_amount_text));
		assertEquals("2人", text(detail, R.id.detail_here_amount_text));
	}

	/** A fresh stand-in server (seed data only) after server.stop(), for the screens' next requests. */
	private void newServer() {
		// Port 0 lets the system choose a free port. Because the port changes on every start,
		// api.host is set to the new base URL.
		server = StandInServer.start(0);
		System.setProperty("api.host", server.baseUrl());
	}

	/** Holds the screens' background tasks until the test runs them. */
	private static List<Runnable> holdTasks() {
		List<Runnable> tasks = new ArrayList<Runnable>();
		// From here on, every AsyncTask that is executed is queued in the list instead of running.
		// The test then chooses when and in what order each one runs, including after the server
		// stops or after the screen is gone.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		return tasks;
	}

	@Test
	public void leavingTheDescriptionWhileItLoadsClosesItsDialogAndDropsTheLoad() throws Exception {
		List<Runnable> tasks = holdTasks();
		ActivityController<ActDesActivity> des = Robolectric.buildActivity(ActDesActivity.class,
				new Intent().putExtra("title", "爵士之夜").putExtra("content", "<p>每晚八点开始</p>")).setup();
		// The loading dialog is showing because the load task is being held.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroying the screen must dismiss that dialog.
		des.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// Running the held load afterwards must not fill the description of the destroyed screen.
		tasks.get(0).run();
		ShadowLooper.idleMainLooper();
		assertEquals("", text(des.get(), R.id.act_description));
	}

	@Test
	public void whenOnlyTheDetailFailedWalasStillOpenAndParticipantsDoNot() throws Exception {
		List<Runnable> tasks = holdTasks();
		ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class,
				new Intent().putExtra("actId", "3001")).setup().get();
		server.stop();
		tasks.get(0).run(); // the detail
		newServer();
		for (int i = 1; i < 4; i++) { // participants, pictures, walas
			tasks.get(i).run();
		}
		GridView members = detail.findViewById(R.id.detail_member_gallery);
		// Walas and participants arrive even though the name stays empty.
		waitFor(() -> walas(detail).getChildCount() == 2 && members.getAdapter() != null);
		assertEquals("", text(detail, R.id.detail_date_name));
		walas(detail).getChildAt(0).performClick();
		Intent wala = shadowOf(detail).getNextStartedActivity();
		assertEquals(WalaDetailActivity.class.getName(), wala.getComponent().getClassName());
		// A wala still opens but carries no activity name, since no detail was loaded.
		assertNull(wala.getStringExtra("moviename"));
		members.performItemClick(null, 0, 0);
		// Participant cells start nothing when there is no detail.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void aFailedPageOfWalasOnTheDetailIsAskedForAgain() throws Exception {
		for (int i = 1; i <= 11; i++) {
			postWala(TOM, "activity", "3001", "第" + i + "条");
		}
		ActDetailActivity detail = open("3001");
		waitFor(() -> walas(detail).getChildCount() == 10);
		// With the server down, the second page fails and the more control is reset to its label
		// so it can be tried again.
		server.stop();
		TextView more = detail.findViewById(R.id.detail_more_wala);
		more.performClick();
		waitFor(() -> "更多哇啦！".equals(more.getText().toString()));
		// The fresh server holds only seed data, so the eleven walas are posted again before
		// retrying; the retry then brings the total to 13.
		newServer();
		for (int i = 1; i <= 11; i++) {
			postWala(TOM, "activity", "3001", "第" + i + "条");
		}
		more.performClick();
		waitFor(() -> walas(detail).getChildCount() == 13);
	}

	@Test
	public void aFailedPageOfParticipantsShowsAnErrorAndIsAskedForAgain() throws Exception {
		twelveParticipants();
		ActMemListActivity members = Robolectric.buildActivity(ActMemListActivity.class,
				new Intent().putExtra("id", "3001").putExtra("title", "爵士之夜")).setup().get();
		ListView list = members.findViewById(R.id.member_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
		server.stop();
		// Drags until the error dialog for the failed page shows, at most six times.
		for (int i = 0; i < 6 && dialog("获得参与成员列表出错") == null; i++) {
			dragUp(list);
		}
		waitFor(() -> dialog("获得参与成员列表出错") != null);
		newServer();
		// Seeds the new server again, then one more drag must ask for page two again and bring the
		// count to 12.
		twelveParticipants();
		dragUp(list);
		waitFor(() -> list.getAdapter().getCount() == 12);
	}

	/** Eight more walas and the given number of pictures more of 夜猫子 (who has one). */
	private void yemaoWalasAndPictures(int pictures) throws Exception {
		// Reads the picture file once and sends it as hex on every upload.
		String hex = HexFormat.of().formatHex(Files.readAllBytes(Paths.get("stubs/server/data/images/pic_3.jpg")));
		for (int i = 1; i <= pictures; i++) {
			// Only the first eight iterations post a wala, so walas stop at eight while pictures
			// can reach any count.
			if (i <= 8) {
				postWala(YEMAO, "", "", "夜猫子第" + i + "条");
			}
			call("/api/common/uploadPicture.xhtml", "memberEncode", YEMAO, "picHex", hex);
		}
	}

	@Test
	public void aMembersPageAsksAgainForAPageOfWalasOrPicturesThatFailed() throws Exception {
		// 29 uploads plus the member's existing picture give 30.
		yemaoWalasAndPictures(29);
		MemDetailActivity member = Robolectric.buildActivity(MemDetailActivity.class,
				new Intent().putExtra("memberId", "1002").putExtra("nickName", "夜猫子")).setup().get();
		LinearLayout walas = member.findViewById(R.id.member_detail_list);
		AdapterView<?> gallery = member.findViewById(R.id.head_gallery);
		waitFor(() -> walas.getChildCount() == 10 && gallery.getAdapter() != null);
		assertEquals(30, gallery.getAdapter().getCount());
		server.stop();
		// Selecting the last picture asks for the next page of pictures, which fails because the
		// server is down.
		gallery.setSelection(29);
		ShadowLooper.idleMainLooper();
		View more = member.findViewById(R.id.member_detail_more_wala);
		more.performClick(); // runs after the pictures' request, which fails silently
		waitFor(() -> dialog("得到哇啦错误") != null);

		// The fresh server needs its data again; 30 uploads give 31 pictures.
		newServer();
		yemaoWalasAndPictures(30);
		// Selects 28 and then 29 so the selection moves away and back, which reaches the last
		// picture again and asks once more for the next page.
		gallery.setSelection(28);
		ShadowLooper.idleMainLooper();
		gallery.setSelection(29);
		more.performClick();
		// Both retries succeed: walas reach 11 and the gallery reaches 31.
		waitFor(() -> more.getVisibility() == View.GONE && gallery.getAdapter().getCount() == 31);
		assertEquals(11, walas.getChildCount());
	}
}
