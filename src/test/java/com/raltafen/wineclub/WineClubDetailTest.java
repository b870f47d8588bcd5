/*
 * Robolectric tests drive the bar detail screen and the screens it opens against a local HTTP
 * server that is restarted on an enlarged club seed before each test. Most tests reach the detail
 * the way a user does: barIntent builds the bar list, clicks the named row and takes the intent it
 * started, and openDetail builds the detail from it and waits until the picture gallery has an
 * adapter, which marks the last of its loads. The view, text and imageOf helpers read whatever
 * detail the test last opened, and barDetail asks the server directly so a test can confirm that a
 * toggle reached it. The field clubList stays set after opening so later asserts can read how the
 * detail changed rows of the list it came from, and two tests pause the AsyncTask executor to
 * control when loads run.
 */
package com.raltafen.wineclub;

import static android.os.Looper.getMainLooper;
import static com.raltafen.wineclub.WineClubListTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.MapView;
import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.raltafen.adapter.GridImageActivity;
import com.raltafen.adapter.ShowImage2Activity;
import com.raltafen.baidumap.BaiduMapsActivity;
import com.raltafen.model.Bar;
import com.raltafen.model.BarMember;
import com.raltafen.more.MoreAccountManagerActivity;
import com.raltafen.wala.LoginActivity;
import com.raltafen.wala.SendWalaActivity;
import com.raltafen.wala.WalaDetailActivity;
import com.raltafen.wineactivity.ActDetailActivity;
import com.raltafen.wineactivity.MemDetailActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: the bar detail and the screens it opens (a bar's activities, its members, the map). */
public class WineClubDetailTest extends AppTestCase {
	/**
	 * Member code used both to sign in and in barDetail queries, so the server's per-member status
	 * matches the user who clicked on the screen.
	 */
	private static final String XIAOJIU = "a8b251132cf0cc672c469b39afb3a886";

	/**
	 * The list the current detail was opened from; kept so a test can read its rows after the
	 * detail changed the bar it was given.
	 */
	private ListView clubList;
	/**
	 * The detail under test; null until openDetail runs, and every view helper reads from it.
	 */
	private Activity detail;

	@Before
	public void useClubSeed() throws Exception {
		// clubServer stops the server the base class started and returns a new one on another
		// port, so api.host has to be set again afterwards or requests would go to the stopped
		// one.
		server = WineClubListTest.clubServer(server);
		System.setProperty("api.host", server.baseUrl());
		// A fixed location in the session gives fixed distances, so the default 5 km filter yields
		// the five rows barIntent waits for.
		WineClubListTest.atPeoplesSquare(app());
	}

	/** Opens the bar from the list (5 km) and waits for the detail's loads, pictures last. */
	private void openDetail(String name) throws Exception {
		openDetail(barIntent(name));
	}

	/** The intent with which the bar list opens the named bar. */
	private Intent barIntent(String name) throws Exception {
		// A fresh list is built for every call; the wait for exactly five rows keeps the loop
		// below from reading a half-loaded adapter.
		Activity list = Robolectric.buildActivity(WineClubListActivity.class).setup().get();
		clubList = (ListView) list.findViewById(R.id.clubList);
		waitFor(() -> clubList.getAdapter() != null && clubList.getCount() == 5);
		// Every row whose bar name matches is clicked; with no match nothing starts and
		// getNextStartedActivity returns null.
		for (int i = 0; i < 5; i++) {
			if (name.equals(((Bar) clubList.getAdapter().getItem(i)).barName)) {
				shadowOf(clubList).performItemClick(i);
			}
		}
		// The started intent carries the Bar and its row position, which the detail uses to update
		// that row of clubList.
		return shadowOf(list).getNextStartedActivity();
	}

	private void openDetail(Intent intent) throws Exception {
		detail = Robolectric.buildActivity(WineClubDetailActivity.class, intent).setup().get();
		// The gallery gets its adapter last, so asserts that follow can rely on names, counts,
		// members and walas already being shown.
		waitFor(() -> this.<GridView>view(R.id.detail_place_gallery).getAdapter() != null);
	}

	/**
	 * The unchecked cast lets each caller pick the view type it expects; a wrong type only fails
	 * with ClassCastException at the call site.
	 */
	@SuppressWarnings("unchecked")
	private <V extends View> V view(int id) {
		return (V) detail.findViewById(id);
	}

	private String text(int id) {
		return this.<TextView>view(id).getText().toString();
	}

	private int imageOf(int id) {
		Drawable d = this.<ImageView>view(id).getDrawable();
		// Gives 0 when the view has no drawable, otherwise the resource id the drawable was
		// created from, so it compares directly with R.drawable ids.
		return d == null ? 0 : shadowOf(d).getCreatedFromResId();
	}

	/** The bar as the server now sees it for xiaojiu. */
	private String barDetail(String barId) throws Exception {
		// The fixed member code makes the reply include that member's collect status; tests search
		// the raw XML for a tag instead of parsing it.
		URL url = new URL(server.baseUrl() + "/api/bar/barDetail.xhtml?barid=" + barId + "&memberEncode=" + XIAOJIU);
		try (InputStream in = url.openStream()) {
			// The whole body is read and decoded as UTF-8 before the stream closes.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void detailShowsTheBarItsDescriptionMembersActivityPicturesAndWalas() throws Exception {
		openDetail("外滩夜色酒吧");
		assertEquals("外滩夜色酒吧", text(R.id.club_name));
		assertEquals("酒吧,音乐酒吧", text(R.id.club_type));
		assertEquals("021-63210001\n13900000001", text(R.id.club_tel));
		assertEquals("1人", text(R.id.care_count));
		assertEquals("4人", text(R.id.visited_count));
		assertEquals("外滩露台派对", text(R.id.act_notice));
		assertEquals(View.VISIBLE, view(R.id.go_actList_RL).getVisibility());
		assertEquals(4, this.<GridView>view(R.id.careClub_members).getAdapter().getCount());
		GridView pictures = view(R.id.detail_place_gallery);
		// The gallery shows four pictures while the session list checked below holds five, so the
		// viewer opened at index 1 works on the fuller list.
		assertEquals(4, pictures.getAdapter().getCount());
		shadowOf(pictures).performItemClick(1);
		Intent picture = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowImage2Activity.class.getName(), picture.getComponent().getClassName());
		assertEquals("BarActPictures", picture.getStringExtra("picFrom"));
		assertEquals(1, picture.getIntExtra("picid", -1));
		assertEquals(5, ((List<?>) app().session.get("activitybarpiclist")).size());

		// with a description the caption row shows and opens it (mended slip)
		assertEquals(View.VISIBLE, view(R.id.club_caption_RL).getVisibility());
		view(R.id.club_caption_RL).performClick();
		Intent caption = shadowOf(detail).getNextStartedActivity();
		assertEquals(WineClubCaptionActvity.class.getName(), caption.getComponent().getClassName());
		assertEquals("临江而建的露台酒吧，每晚有乐队驻唱。", caption.getStringExtra("club_caption"));

		LinearLayout walas = view(R.id.wala_list);
		// Six wala rows show at first; the more_wala button loads the rest, as the check-in test
		// shows.
		assertEquals(6, walas.getChildCount());
		walas.getChildAt(0).performClick();
		Intent wala = shadowOf(detail).getNextStartedActivity();
		assertEquals(WalaDetailActivity.class.getName(), wala.getComponent().getClassName());
		assertEquals("5013", wala.getStringExtra("commentid"));
	}

	@Test
	public void afterAnActivityWithoutPicturesTheBarsViewerShowsTheBarsFivePictures() throws Exception {
		// The path goes bar detail, activity list, first activity detail, then back to the bar's
		// gallery: opening an activity in between must not change the five pictures the bar's
		// viewer and its grid read.
		openDetail("外滩夜色酒吧");
		view(R.id.go_actList_RL).performClick();
		Activity acts = Robolectric.buildActivity(WineClubActListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = (ListView) acts.findViewById(R.id.clubActList);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		shadowOf(list).performItemClick(0);
		Activity act = Robolectric.buildActivity(ActDetailActivity.class, shadowOf(acts).getNextStartedActivity()).setup().get();
		waitFor(() -> ((GridView) act.findViewById(R.id.detail_place_gallery)).getAdapter() != null);
		shadowOf(this.<GridView>view(R.id.detail_place_gallery)).performItemClick(1);
		Activity viewer = Robolectric.buildActivity(ShowImage2Activity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		viewer.findViewById(R.id.btn_next).performClick();
		Activity grid = Robolectric.buildActivity(GridImageActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
		assertEquals(5, ((GridView) grid.findViewById(R.id.gridView)).getAdapter().getCount());
	}

	@Test
	public void interestOnAndOffShowsTheCountAndReachesTheServer() throws Exception {
		// Bar 2002 starts with no interest from this member, so its count view is hidden until a
		// click makes the count nonzero.
		signIn("1001", XIAOJIU, "小酒");
		openDetail("新天地红酒馆");
		assertEquals(View.GONE, view(R.id.care_count).getVisibility());
		view(R.id.care_LL).performClick();
		// the count shows once it is no longer 0 (mended slip)
		waitFor(() -> view(R.id.care_count).getVisibility() == View.VISIBLE);
		assertEquals("1人", text(R.id.care_count));
		assertEquals(R.drawable.cared, imageOf(R.id.care_imgView));
		// Row 1 of the bar list is this bar, so the detail's change also shows in the list row it
		// came from.
		assertEquals("1感兴趣", rowText(clubList, 1, R.id.club_care_count));
		assertTrue(barDetail("2002").contains("<collectstatus>true</collectstatus>"));

		view(R.id.care_LL).performClick();
		// The second click removes the interest; the count stays visible and reads zero rather
		// than hiding again.
		waitFor(() -> "0人".equals(text(R.id.care_count)));
		assertEquals(R.drawable.care_img, imageOf(R.id.care_imgView));
		assertTrue(barDetail("2002").contains("<collectstatus>false</collectstatus>"));
	}

	@Test
	public void interestInABarWhoseCountIsMissingShowsOne() throws Exception {
		signIn("1001", XIAOJIU, "小酒");
		Intent intent = barIntent("新天地红酒馆");
		Bar bar = (Bar) intent.getSerializableExtra("bar");
		assertEquals("新天地红酒馆", bar.barName);
		// Clearing the count simulates a bar whose count is missing; one click must then show 1,
		// as if the missing count were 0.
		bar.barCollectedTimes = null;
		openDetail(intent.putExtra("bar", bar));
		view(R.id.care_LL).performClick();
		waitFor(() -> view(R.id.care_count).getVisibility() == View.VISIBLE);
		assertEquals("1人", text(R.id.care_count));
	}

	@Test
	public void checkInLeadsToThePostScreenAndThePostRefreshesSixWalas() throws Exception {
		signIn("1001", XIAOJIU, "小酒");
		openDetail("外滩夜色酒吧");
		LinearLayout walas = view(R.id.wala_list);
		assertEquals(View.VISIBLE, view(R.id.more_wala).getVisibility());
		view(R.id.more_wala).performClick();
		waitFor(() -> walas.getChildCount() == 7);
		assertEquals(View.GONE, view(R.id.more_wala).getVisibility());

		view(R.id.im_inHere).performClick();
		waitFor(() -> "5人".equals(text(R.id.visited_count)));
		assertEquals(R.drawable.here_now, imageOf(R.id.here_imgView));
		IntentForResult post = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(SendWalaActivity.class.getName(), post.intent.getComponent().getClassName());
		assertEquals(WineClubDetailActivity.SENDWALA_REQUEST_CODE, post.requestCode);
		GridView members = view(R.id.careClub_members);
		waitFor(() -> "小酒".equals(((BarMember) members.getAdapter().getItem(0)).nickName));

		// The post screen is built from the exact intent the detail started, so it gets the same
		// extras it would in use.
		Activity send = Robolectric.buildActivity(SendWalaActivity.class, post.intent).setup().get();
		((TextView) send.findViewById(R.id.send_wala_content)).setText("#外滩夜色酒吧# 打卡成功");
		send.findViewById(R.id.btn_next).performClick();
		waitFor(send::isFinishing);
		// Results are not passed between separately built activities, so the post screen's result
		// code and intent are handed to the detail by hand.
		shadowOf(detail).receiveResult(post.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		waitFor(() -> ((TextView) walas.getChildAt(0).findViewById(R.id.content)).getText().toString()
				.startsWith("#外滩夜色酒吧# 打卡成功"));
		// eight walas: the first six again, and "more" for the rest (mended slip)
		assertEquals(6, walas.getChildCount());
		assertEquals(View.VISIBLE, view(R.id.more_wala).getVisibility());
	}

	@Test
	public void aMemberCheckedInTodaySeesTheIconAndCannotCheckInAgain() throws Exception {
		// This member has a check-in with ago 0 in the seed, so the detail opens with the here
		// icon already set and a second check-in is refused with a toast.
		signIn("1003", "99e3c2002652820f2bad13754c1ccbcc", "lily");
		openDetail("外滩夜色酒吧");
		assertEquals(R.drawable.here_now, imageOf(R.id.here_imgView));
		view(R.id.im_inHere).performClick();
		assertEquals("今天已签到", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void loggedOutInterestCheckInAndPostGoThroughLoginAndCarryOn() throws Exception {
		openDetail("外滩夜色酒吧");
		IntentForResult login = null;
		// While logged out each of the three buttons starts the login for a result; only the last
		// request is kept, and its intent builds the login screen.
		for (int id : new int[] { R.id.care_LL, R.id.im_inHere, R.id.send_wala_Img }) {
			view(id).performClick();
			login = shadowOf(detail).getNextStartedActivityForResult();
			assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		}
		Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((TextView) loginScreen.findViewById(R.id.login_account)).setText("xiaojiu@example.com");
		((TextView) loginScreen.findViewById(R.id.login_password)).setText("123456");
		loginScreen.findViewById(R.id.login_btn).performClick();
		waitFor(loginScreen::isFinishing);
		assertEquals(LoginActivity.LOGIN_SUCCESS_CODE, shadowOf(loginScreen).getResultCode());
		// The login result goes back to the detail by hand; the member already likes this bar, so
		// the care icon turning to cared shows the statuses were reloaded.
		shadowOf(detail).receiveResult(login.intent, LoginActivity.LOGIN_SUCCESS_CODE, null);
		// xiaojiu already likes this bar: the statuses load after the login
		waitFor(() -> imageOf(R.id.care_imgView) == R.drawable.cared);
		view(R.id.send_wala_Img).performClick();
		assertEquals(SendWalaActivity.class.getName(),
				shadowOf(detail).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void failedCheckInAndInterestChangeNothing() throws Exception {
		signIn("1001", XIAOJIU, "小酒");
		openDetail("新天地红酒馆");
		// The host is changed only after the detail has loaded, so just the two clicks fail: both
		// counts stay hidden and nothing starts.
		System.setProperty("api.host", WineClubListTest.closedAddress());
		view(R.id.care_LL).performClick();
		view(R.id.im_inHere).performClick();
		waitFor(() -> "签到失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, view(R.id.care_count).getVisibility());
		assertEquals(View.GONE, view(R.id.visited_count).getVisibility());
		assertNull(shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void barOpenedFromTheAccountsBarsChangesOnlyItsOwnRowOfTheBarList() throws Exception {
		signIn("1001", XIAOJIU, "小酒");
		Activity list = Robolectric.buildActivity(WineClubListActivity.class).setup().get();
		clubList = (ListView) list.findViewById(R.id.clubList);
		waitFor(() -> clubList.getAdapter() != null && clubList.getCount() == 5);
		String other = rowText(clubList, 1, R.id.club_visited) + rowText(clubList, 1, R.id.club_care_count);
		Activity account = Robolectric.buildActivity(MoreAccountManagerActivity.class).setup().get();
		account.findViewById(R.id.layout_interest2).performClick();
		Activity bars = Robolectric.buildActivity(WineClubMemberListActivity.class,
				shadowOf(account).getNextStartedActivity()).setup().get();
		ListView barList = (ListView) bars.findViewById(R.id.memberList);
		waitFor(() -> barList.getAdapter() != null && barList.getCount() == 2);
		shadowOf(barList).performItemClick(1); // 外滩夜色酒吧, row 2 of the bar list
		detail = Robolectric.buildActivity(WineClubDetailActivity.class, shadowOf(bars).getNextStartedActivity())
				.setup().get();
		waitFor(() -> this.<GridView>view(R.id.detail_place_gallery).getAdapter() != null);
		view(R.id.im_inHere).performClick();
		waitFor(() -> "5人".equals(text(R.id.visited_count)));
		view(R.id.care_LL).performClick();
		// This member already likes bar 2001, so the click removes the interest and its count
		// drops to 0, on the screen and on the server.
		waitFor(() -> "0人".equals(text(R.id.care_count)));
		assertEquals("5人到过这里", rowText(clubList, 2, R.id.club_visited));
		assertEquals("0感兴趣", rowText(clubList, 2, R.id.club_care_count));
		assertEquals(other, rowText(clubList, 1, R.id.club_visited) + rowText(clubList, 1, R.id.club_care_count));
		assertTrue(barDetail("2001").contains("<collectedtimes>0</collectedtimes>"));
	}

	@Test
	public void barActivitiesComeTenAPageWithTheirStateAndOpen() throws Exception {
		openDetail("外滩夜色酒吧");
		view(R.id.go_actList_RL).performClick();
		Activity acts = Robolectric.buildActivity(WineClubActListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = (ListView) acts.findViewById(R.id.clubActList);
		// Ten activities come per page and scrolling to the end adds the last three, giving 13
		// rows.
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10);
		WineClubListTest.scrollToEnd(list);
		waitFor(() -> list.getCount() == 13);
		// Rows are keyed by title because the list order is not the order in which clubServer
		// added them.
		Map<String, String> states = new HashMap<String, String>();
		for (int i = 0; i < list.getCount(); i++) {
			states.put(rowText(list, i, R.id.act_notice), rowText(list, i, R.id.isStart));
		}
		// With day offsets from clubServer: activity 0 runs from -5 to -4 days and has ended, 1
		// runs from -1 to 2 and has started, and 2 starts in 2 days, so it shows a countdown.
		assertEquals("已结束", states.get("外滩之夜0"));
		assertEquals("已开始", states.get("外滩之夜1"));
		assertTrue(states.get("外滩之夜2").startsWith("还有"));
		shadowOf(list).performItemClick(0);
		Intent act = shadowOf(acts).getNextStartedActivity();
		assertEquals(ActDetailActivity.class.getName(), act.getComponent().getClassName());
		assertEquals("3014", act.getStringExtra("actId"));
	}

	@Test
	public void checkedInMembersListOpensAMemberPage() throws Exception {
		openDetail("外滩夜色酒吧");
		// Clicking any cell of the member grid opens the full list of members checked in at this
		// bar, four here, in the order asserted.
		shadowOf(this.<GridView>view(R.id.careClub_members)).performItemClick(0);
		Activity members = Robolectric.buildActivity(WineClubMemberListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		ListView list = (ListView) members.findViewById(R.id.memberList);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 4);
		assertEquals("外滩夜色酒吧", ((TextView) members.findViewById(R.id.barName)).getText().toString());
		String[] names = { "lily", "南京老王", "Tom_Lee", "夜猫子" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], rowText(list, i, R.id.member_nickname));
		}
		shadowOf(list).performItemClick(0);
		Intent member = shadowOf(members).getNextStartedActivity();
		assertEquals(MemDetailActivity.class.getName(), member.getComponent().getClassName());
		assertEquals("1003", member.getStringExtra("memberId"));
	}

	@Test
	public void scrollingAgainWhileAPageLoadsAddsThatPageOnce() throws Exception {
		// Seven new users register, log in and check in at bar 2001; with the four already there
		// that makes eleven, a first page of ten and a second page of one. The regex takes the
		// memberEncode value out of the login reply.
		for (int i = 1; i <= 7; i++) { // eleven members checked in: a second page of one
			String email = "guest" + i + "@example.com";
			call("/api/mobile/savereg.xhtml", "nickname", "客人" + i, "password", "123456", "email", email);
			String login = call("/api/mobile/login.xhtml", "username", email, "password", "123456");
			call("/api/common/signMember.xhtml", "tag", "bar", "relatedid", "2001", "memberEncode",
					login.replaceAll("(?s).*<memberEncode>(\\w+)</memberEncode>.*", "$1"));
		}
		openDetail("外滩夜色酒吧");
		// The detail is already loaded, so only loads started after this point wait for runAll.
		PausedExecutorService background = new PausedExecutorService(); // loads wait for runAll
		ShadowPausedAsyncTask.overrideExecutor(background);
		shadowOf(this.<GridView>view(R.id.careClub_members)).performItemClick(0);
		Activity members = Robolectric.buildActivity(WineClubMemberListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		view(R.id.go_actList_RL).performClick();
		Activity acts = Robolectric.buildActivity(WineClubActListActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The first pages of both lists are requested together and then answered.
		background.runAll();
		ListView memberList = (ListView) members.findViewById(R.id.memberList);
		ListView actList = (ListView) acts.findViewById(R.id.clubActList);
		waitFor(() -> memberList.getCount() == 10 && actList.getCount() == 10);
		// Each list is scrolled to its end twice before the second page is answered, so the second
		// scroll comes while that page is still pending.
		for (ListView list : new ListView[] { memberList, memberList, actList, actList }) {
			WineClubListTest.scrollToEnd(list);
		}
		background.runAll();
		waitFor(() -> memberList.getCount() == 11 && actList.getCount() == 13);
		// Idling the main looper delivers any late answer, so a page appended twice would show in
		// the counts asserted next.
		shadowOf(getMainLooper()).idle();
		assertEquals(11, memberList.getCount());
		assertEquals(13, actList.getCount());
	}

	@Test
	public void mapShowsTheBarsMarkerWithNameAndAddress() throws Exception {
		openDetail("外滩夜色酒吧");
		view(R.id.club_adress_LinLayout).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals(BaiduMapsActivity.class.getName(), intent.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(BaiduMapsActivity.class, intent).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.cinema_mapview);
		View popup = map.findViewById(R.id.map_pop);
		assertTrue(!popup.isShown());
		// The tap goes to the centre of the map view, where it must show the popup with the bar's
		// name and address.
		tap(mapView, mapView.getWidth() / 2, mapView.getHeight() / 2);
		assertTrue(popup.isShown());
		assertEquals("外滩夜色酒吧", ((TextView) map.findViewById(R.id.map_title)).getText().toString());
		assertEquals("上海市黄浦区中山东一路18号", ((TextView) map.findViewById(R.id.map_message)).getText().toString());
		popup.performClick();
		// Clicking the popup starts no other screen.
		assertNull(shadowOf(map).getNextStartedActivity());
	}

	/**
	 * Sends a down and an up at the same point 50 ms apart straight to the view, so the map's own
	 * touch handling sees a tap.
	 */
	private void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
