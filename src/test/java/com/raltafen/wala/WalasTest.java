/*
 * Robolectric tests for the wala screens: the feeds screen, the two map screens, a wala's detail
 * page, the post screen and the member page. Each test first sets up server data through call(),
 * which requests an API path with name/value pairs and returns the XML answer as text, then builds
 * activities, acts on their views and shadows, and polls with waitFor until the asynchronous loads
 * settle. Login state lives in app().session and comes from login() or from running LoginActivity
 * through logIn(). Lists page ten rows at a time, so row counts here leave out header views.
 * Setting the api.host system property to a closed port makes the screens fail their requests.
 */
package com.raltafen.wala;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.raltafen.baidumap.BaiduMapsActivity;
import com.raltafen.view.CustomListOverlay;
import com.raltafen.wineactivity.MemDetailActivity;
import com.raltafen.xml.model.Comment;
import com.raltafen.xml.model.ReComment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9: the wala feeds, nearby members on the map, a wala with its replies, posting. */
public class WalasTest extends AppTestCase {
	/**
	 * Sent as memberEncode so an API call acts as that member; the number in each trailing comment
	 * is the memberid that userCommentList is queried with further down.
	 */
	private static final String XIAOJIU = "a8b251132cf0cc672c469b39afb3a886"; // 1001 小酒
	private static final String YEMAO = "48c3f708ea072466efe3679860755183"; // 1002 夜猫子, followed by 小酒
	private static final String LILY = "99e3c2002652820f2bad13754c1ccbcc"; // 1003 lily, followed by 小酒
	private static final String TOM = "69871990670228a8061dff0d9a442e81"; // 1004 Tom_Lee

	@Test
	public void feedsComeTenAtATimeAndStartOverOnRefresh() throws Exception {
		// Each feed ends up with exactly 15 rows, so the first page holds 10 and scrolling adds a
		// second page of 5.
		for (int i = 1; i <= 12; i++) {
			post(XIAOJIU, "小酒" + i); // 15 with his 3 seeded walas
			if (i <= 11) {
				reply(LILY, "5002", "回复" + i); // 15 with the 4 seeded replies to him
			}
			if (i <= 9) {
				post(YEMAO, "夜猫子" + i); // 15 with the 6 seeded walas of members he follows
			}
		}
		login();
		AboutWalasActivity feeds = feeds(1);
		// Row 10 is the first row of the second page, a seeded wala, so the assertion shows that
		// page two follows on from page one and does not repeat it.
		pageAndRefresh((ListView) feeds.findViewById(R.id.plaza_list), 15, "今天天气不错，晚上去哪儿喝一杯？");
		choose(feeds, R.id.my_wala);
		TabHost tabs = (TabHost) feeds.findViewById(R.id.tabHost);
		ListView mine = (ListView) feeds.findViewById(R.id.mywala_listView);
		// Tab 2 lists his own walas, newest first: rows 0 to 9 are 小酒12 down to 小酒3, so row 10 is
		// 小酒2.
		tabs.setCurrentTab(2);
		pageAndRefresh(mine, 15, "小酒2");
		// Tab 1 lists the replies to him; passing null skips the check on row 10.
		tabs.setCurrentTab(1);
		pageAndRefresh(mine, 15, null);
	}

	@Test
	public void titlePopupSwitchesTheFeeds() throws Exception {
		// Names 小酒, so it appears in his "my wala" list checked at the end.
		post(YEMAO, "@小酒 今晚见");
		// Tagged bar with relatedid 2004, so it shows in the followed feed and also in the
		// same-venue feed.
		call("/api/mobile/commentAdd.xhtml", "memberEncode", LILY, "body", "同一家酒吧", "tag", "bar", "relatedid", "2004");
		// Tom asks for the near list from the coordinates that located() stores for 小酒, which the
		// next line relies on to place Tom near him.
		call("/api/mobile/nearUserCommentList.xhtml", "memberEncode", TOM, "pointx", "121.4737", "pointy", "31.2304", "R", "5000");
		post(TOM, "Tom 路过"); // near 小酒 now, but not followed
		login();
		AboutWalasActivity feeds = feeds(1);
		TextView title = (TextView) feeds.findViewById(R.id.about_wala_top_txt);
		ListView list = (ListView) feeds.findViewById(R.id.plaza_list);
		// Loads run asynchronously, so the test polls instead of reading the list right away.
		waitFor(() -> rows(list) > 0);
		assertEquals("我的关注", title.getText().toString());
		assertEquals("同一家酒吧", text(list, 0));
		choose(feeds, R.id.my_near);
		waitFor(() -> "Tom 路过".equals(text(list, 0)));
		assertEquals("附近", title.getText().toString());
		choose(feeds, R.id.same_venue);
		waitFor(() -> rows(list) == 2); // with 5009, at the bar 小酒 checked in to
		assertEquals("同一场馆", title.getText().toString());
		assertEquals("同一家酒吧", text(list, 0));
		choose(feeds, R.id.my_wala);
		ListView mine = (ListView) feeds.findViewById(R.id.mywala_listView);
		waitFor(() -> rows(mine) > 0);
		// The tab host is shown only when "my wala" is chosen.
		assertEquals(View.VISIBLE, feeds.findViewById(R.id.tabHost).getVisibility());
		assertEquals("@小酒 今晚见", text(mine, 0));
	}

	@Test
	public void rowOpensTheWalaAvatarTheMemberAndSendThePostScreen() throws Exception {
		// Only a location is set and nobody is logged in, so tapping an avatar has to go through
		// the login screen.
		located();
		// Feed 2 is the near feed: the map test returns result codes 1 to 4 for followed, near,
		// same venue and my wala.
		AboutWalasActivity feeds = feeds(2);
		ListView list = (ListView) feeds.findViewById(R.id.plaza_list);
		waitFor(() -> rows(list) > 0);
		// Position 0 is a header view, so the first data row is at position 1.
		Comment first = (Comment) list.getItemAtPosition(1);
		list.performItemClick(null, 1, 1);
		assertEquals(first.commentid, shadowOf(feeds).getNextStartedActivity().getStringExtra("commentid"));
		rowView(list, 0).findViewById(R.id.user_logo).performClick(); // logged out: the login screen first
		IntentForResult login = shadowOf(feeds).getNextStartedActivityForResult();
		// The login result goes back to the feeds screen, which then opens the member page itself.
		// This shows the pending avatar tap is carried out after login.
		shadowOf(feeds).receiveResult(login.intent, logIn(login.intent, "lily"), null);
		assertEquals(first.memberid, shadowOf(feeds).getNextStartedActivity().getStringExtra("memberId"));
		// Once logged in, the same tap goes straight to MemDetailActivity.
		rowView(list, 0).findViewById(R.id.user_logo).performClick();
		Intent member = shadowOf(feeds).getNextStartedActivity();
		assertEquals(MemDetailActivity.class.getName(), member.getComponent().getClassName());
		assertEquals(first.memberid, member.getStringExtra("memberId"));
		feeds.findViewById(R.id.send_wala_btn).performClick();
		IntentForResult send = shadowOf(feeds).getNextStartedActivityForResult();
		assertEquals(SendWalaActivity.class.getName(), send.intent.getComponent().getClassName());
		assertEquals(1, send.intent.getIntExtra("wala_type", 0));
	}

	@Test
	public void postAfterScrollingShowsTheFeedFromItsStart() throws Exception {
		// Two more walas by lily push the near feed past one page, to 11 rows.
		post(LILY, "lily 1");
		post(LILY, "lily 2");
		login();
		AboutWalasActivity feeds = feeds(2);
		ListView list = (ListView) feeds.findViewById(R.id.plaza_list);
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 11);
		feeds.findViewById(R.id.send_wala_btn).performClick();
		IntentForResult send = shadowOf(feeds).getNextStartedActivityForResult();
		// The wala is posted directly while the post screen is open. Result code 10 is what
		// SendWalaActivity returns after a successful post.
		post(XIAOJIU, "刚发的");
		shadowOf(feeds).receiveResult(send.intent, 10, null);
		waitFor(() -> "刚发的".equals(text(list, 0)));
		// After the post the feed reloads from its start, so the second page is gone and only 10
		// rows remain, with the new wala first.
		assertEquals(10, rows(list));
	}

	@Test
	public void feedChosenAgainAfterMyWalaLoadsFromItsStart() throws Exception {
		for (int i = 1; i <= 5; i++) {
			post(YEMAO, "夜猫子" + i); // 11 with the 6 seeded walas of members 小酒 follows
		}
		login();
		AboutWalasActivity feeds = feeds(1);
		ListView list = (ListView) feeds.findViewById(R.id.plaza_list);
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == 11);
		choose(feeds, R.id.my_wala);
		ListView mine = (ListView) feeds.findViewById(R.id.mywala_listView);
		waitFor(() -> rows(mine) > 0);
		// Choosing the followed feed again after "my wala" must drop the second page and show the
		// newest wala first.
		choose(feeds, R.id.my_care);
		waitFor(() -> rows(list) == 10 && "夜猫子5".equals(text(list, 0)));
	}

	@Test
	public void feedChosenAgainWhileShownLoadsFromItsStart() throws Exception {
		for (int i = 1; i <= 3; i++) {
			post(YEMAO, "夜猫子" + i); // with lily's, more than ten walas followed and near
		}
		post(LILY, "lily 1");
		post(LILY, "lily 2");
		login();
		AboutWalasActivity feeds = feeds(1);
		ListView list = (ListView) feeds.findViewById(R.id.plaza_list);
		View loading = feeds.findViewById(R.id.about_walas_progress_view_center);
		waitFor(() -> rows(list) == 10);
		// Waiting for the centre progress view to hide makes sure each reload has finished before
		// the next scroll.
		choose(feeds, R.id.my_care); // loaded once already: the count starts over, the next page follows
		waitFor(() -> loading.getVisibility() == View.GONE);
		// Covers choosing the feed already shown twice and switching from followed to near. Each
		// time the list was past 10 rows and must come back to exactly 10.
		for (int entry : new int[] { R.id.my_care, R.id.my_near, R.id.my_near }) {
			scrollToEnd(list);
			waitFor(() -> rows(list) > 10);
			choose(feeds, entry);
			waitFor(() -> loading.getVisibility() == View.GONE);
			assertEquals(10, rows(list));
		}
	}

	@Test
	public void tabChosenAgainLoadsFromItsStart() throws Exception {
		for (int i = 1; i <= 8; i++) {
			post(XIAOJIU, "小酒" + i); // 11 with his 3 seeded walas
		}
		login();
		// Feed 4 opens "my wala" with its tabs.
		AboutWalasActivity feeds = feeds(4);
		TabHost tabs = (TabHost) feeds.findViewById(R.id.tabHost);
		ListView mine = (ListView) feeds.findViewById(R.id.mywala_listView);
		tabs.setCurrentTab(2);
		waitFor(() -> rows(mine) == 10);
		scrollToEnd(mine);
		waitFor(() -> rows(mine) == 11);
		// Switching to tab 0 swaps the list's contents, so going back to tab 2 must reload its
		// first page rather than keep 11 rows.
		tabs.setCurrentTab(0);
		waitFor(() -> rows(mine) == 2); // the two walas naming 小酒
		tabs.setCurrentTab(2);
		// Eight new walas plus three seeded ones, newest first, put 小酒8 at row 0.
		waitFor(() -> rows(mine) == 10 && "小酒8".equals(text(mine, 0)));
	}

	@Test
	public void longPressMenuRepliesForwardsAndOpensThePressedWala() throws Exception {
		login();
		AboutWalasActivity feeds = feeds(2);
		ListView list = (ListView) feeds.findViewById(R.id.plaza_list);
		// More than 2 rows are needed so that position 3, the third data row after the header,
		// exists.
		waitFor(() -> rows(list) > 2);
		Comment pressed = (Comment) list.getItemAtPosition(3);
		// The extras follow the order of the menu items: reply carries relatedid, forward carries
		// transferid, and the member item carries memberId. The first two take the wala's
		// commentid, the third its memberid.
		String[] extras = { "relatedid", "transferid", "memberId" };
		for (int i = 0; i < 3; i++) {
			// The row is long-pressed again on each pass, so every item is picked from a newly
			// opened menu.
			AlertDialog menu = longPress(list, 3);
			assertEquals(3, menu.getListView().getAdapter().getCount());
			shadowOf(menu).clickOnItem(i);
			assertEquals(i == 2 ? pressed.memberid : pressed.commentid,
					shadowOf(feeds).getNextStartedActivity().getStringExtra(extras[i]));
		}
		choose(feeds, R.id.my_wala);
		ListView mine = (ListView) feeds.findViewById(R.id.mywala_listView);
		((TabHost) feeds.findViewById(R.id.tabHost)).setCurrentTab(1);
		// Waiting for a ReComment at position 1 makes sure the replies tab has loaded, not just
		// any list.
		waitFor(() -> rows(mine) > 0 && mine.getItemAtPosition(1) instanceof ReComment);
		// Drops the starts recorded so far, so the next read returns the start caused by this long
		// press.
		shadowOf(feeds).clearNextStartedActivities();
		shadowOf(longPress(mine, 1)).clickOnItem(0);
		assertEquals(((ReComment) mine.getItemAtPosition(1)).commentid,
				shadowOf(feeds).getNextStartedActivity().getStringExtra("relatedid"));
	}

	@Test
	public void mapMarksNearMembersAndItsPopupReturnsTheChosenFeed() throws Exception {
		post(LILY, "地图上的lily");
		post(YEMAO, "@小酒 地图回来");
		login();
		AboutWalasActivity feeds = feeds(2);
		// The map is started for a result. Its intent is reused to build a new map for each popup
		// entry, because each pick finishes the map.
		feeds.findViewById(R.id.gps_or_walaList_btn).performClick();
		Intent intent = shadowOf(feeds).getNextStartedActivityForResult().intent;
		int[] entries = { R.id.my_care, R.id.my_near, R.id.same_venue, R.id.my_wala };
		for (int i = 0; i < entries.length; i++) {
			PlazaMapsActivity map = Robolectric.buildActivity(PlazaMapsActivity.class, intent).setup().get();
			if (i == 0) {
				MapView view = (MapView) map.findViewById(R.id.plaza_mapview);
				// Overlay 0 is the location and compass overlay, checked in the next test; the
				// markers are added as overlay 1 once the near list arrives.
				waitFor(() -> view.getOverlays().size() == 2);
				CustomListOverlay markers = (CustomListOverlay) view.getOverlays().get(1);
				assertEquals(2, markers.size()); // lily 0.8 km, 夜猫子 3 km; Tom_Lee (5.9 km) is too far
				// Tapping lily's marker fills the popup on the map view with her nickname and
				// latest wala.
				markers.onTap(markers.getItem(0).getPoint(), view);
				assertEquals("lily", ((TextView) view.findViewById(R.id.map_title)).getText().toString());
				assertEquals("地图上的lily", ((TextView) view.findViewById(R.id.map_message)).getText().toString());
			}
			map.findViewById(R.id.alert_popup).performClick();
			shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entries[i]).performClick();
			assertTrue(map.isFinishing());
			// The result code is the entry's index plus one: followed 1, near 2, same venue 3, my
			// wala 4.
			assertEquals(i + 1, shadowOf(map).getResultCode());
		}
		// Code 4 returned to the feeds screen must switch it to "my wala" and load it.
		shadowOf(feeds).receiveResult(intent, 4, null); // "my wala" shows the tabs, loaded
		ListView mine = (ListView) feeds.findViewById(R.id.mywala_listView);
		waitFor(() -> rows(mine) > 0);
		assertEquals("我的哇啦", ((TextView) feeds.findViewById(R.id.about_wala_top_txt)).getText().toString());
		assertEquals("@小酒 地图回来", text(mine, 0));
	}

	@Test
	public void mapsShowTheLocationAndCompassOnlyWhileShown() throws Exception {
		Location here = new Location("gps");
		here.setLatitude(31.2304);
		// Gives the LocationManager a fix; only the latitude is set, so the longitude keeps its
		// default of 0.
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		ActivityController<PlazaMapsActivity> plaza = Robolectric.buildActivity(PlazaMapsActivity.class).setup();
		ActivityController<BaiduMapsActivity> baidu = Robolectric.buildActivity(BaiduMapsActivity.class).setup();
		// Reads the overlay at index 0 of both maps, whose compass flag and location field are
		// private and are read by reflection below.
		Object[] overlays = { ((MapView) plaza.get().findViewById(R.id.plaza_mapview)).getOverlays().get(0),
				((com.baidu.mapapi.MapView) baidu.get().findViewById(R.id.cinema_mapview)).getOverlays().get(0) };
		// The maps start shown after setup(), are hidden after pause and stop, and are shown again
		// after restart and resume. The overlays must follow each state.
		for (boolean shown : new boolean[] { true, false, true }) {
			for (Object overlay : overlays) {
				assertEquals(shown, ReflectionHelpers.getField(overlay, "mCompass"));
				assertEquals(shown, ReflectionHelpers.getField(overlay, "mMyLocation") != null);
			}
			// The controller is assigned back so the next pass continues from the current
			// lifecycle state.
			plaza = shown ? plaza.pause().stop() : plaza.restart().resume();
			baidu = shown ? baidu.pause().stop() : baidu.restart().resume();
		}
	}

	@Test
	public void mapWithoutTheServerShowsTheNetworkError() throws Exception {
		// Points the API at a port that nothing listens on, so the near-list request fails.
		System.setProperty("api.host", closedPort());
		Robolectric.buildActivity(PlazaMapsActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app().getString(R.string.network_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void walaShowsItsForwardAndItsRepliesTenAtATime() throws Exception {
		// 12 replies are more than the first page of 10.
		for (int i = 1; i <= 12; i++) {
			reply(LILY, "5006", "楼" + i);
		}
		WalaDetailActivity detail = detail("5006"); // 夜猫子 forwarding 小酒's 5002, which has a picture
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.wala_comment_list);
		waitFor(() -> replies.getChildCount() == 10);
		assertEquals("夜猫子", textOf(detail, R.id.wala_detail_nickname));
		assertEquals("好地方，下次一起", textOf(detail, R.id.wala_detail_content));
		assertEquals("转发@小酒 外滩的夜景配威士忌，完美", textOf(detail, R.id.wala_detail_transfer_body));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.wala_detail_transfer_pic).getVisibility());
		// Replies are listed newest first, so the last one added, 楼12, is at the top.
		assertEquals("楼12", ((TextView) replies.getChildAt(0).findViewById(R.id.wala_item_content)).getText().toString());
		View more = detail.findViewById(R.id.btn_comment_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		// The more button loads the remaining 2 replies and then hides, since nothing is left.
		more.performClick();
		waitFor(() -> replies.getChildCount() == 12);
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void unknownWalaLeavesTheScreenEmpty() throws Exception {
		WalaDetailActivity detail = detail("9999"); // the server answers an error and an empty list
		// The loading dialog closes even when the answer is an error.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", textOf(detail, R.id.wala_detail_nickname));
	}

	@Test
	public void replyToAReplyReloadsTheReplies() throws Exception {
		login();
		WalaDetailActivity detail = detail("5001"); // replies: 6005 by lily to 6003 by 小酒, then 6003
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.wala_comment_list);
		waitFor(() -> replies.getChildCount() == 2);
		// Row 0 is reply 6005 by lily, so the post screen is opened to answer her.
		replies.getChildAt(0).findViewById(R.id.wala_item_reply).performClick();
		IntentForResult reply = shadowOf(detail).getNextStartedActivityForResult();
		// Robolectric also records a start-for-result among the plain starts. Reading it here lets
		// the assertNull below see only starts made after the reply.
		shadowOf(detail).getNextStartedActivity(); // the same start, also in the list of all starts
		SendWalaActivity send = Robolectric.buildActivity(SendWalaActivity.class, reply.intent).setup().get();
		type(send, "不带你");
		waitFor(send::isFinishing);
		// 10 is the result code the post screen returns on success.
		assertEquals(10, shadowOf(send).getResultCode());
		shadowOf(detail).receiveResult(reply.intent, 10, shadowOf(send).getResultIntent());
		waitFor(() -> replies.getChildCount() == 3);
		assertEquals("不带你", ((TextView) replies.getChildAt(0).findViewById(R.id.wala_item_content)).getText().toString());
		assertNull(shadowOf(detail).getNextStartedActivity()); // no second post screen
		// lily's received list holds the new reply, so replying to a reply reaches that reply's
		// author and not just the wala's author.
		assertTrue(call("/api/mobile/receiveCommentList.xhtml", "memberEncode", LILY).contains("<body>不带你</body>"));
	}

	@Test
	public void forwardWhenLoggedOutPostsTheForwardAfterLogin() throws Exception {
		located();
		WalaDetailActivity detail = detail("5003"); // lily's
		waitFor(() -> "lily".equals(textOf(detail, R.id.wala_detail_nickname)));
		// Forwarding while logged out opens the login screen first.
		detail.findViewById(R.id.wala_detail_reship).performClick();
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		shadowOf(detail).receiveResult(login.intent, logIn(login.intent, "夜猫子"), null);
		// After the login result the detail screen itself opens the forward screen.
		IntentForResult forward = shadowOf(detail).getNextStartedActivityForResult();
		SendWalaActivity send = Robolectric.buildActivity(SendWalaActivity.class, forward.intent).setup().get();
		type(send, "转给大家");
		waitFor(send::isFinishing);
		// (?s) lets .* span lines; the pattern requires the new body and transferid 5003 in the
		// newest wala of member 1002.
		assertTrue(call("/api/mobile/userCommentList.xhtml", "memberid", "1002", "maxnum", "1")
				.matches("(?s).*<body>转给大家</body>.*<transferid>5003</transferid>.*"));
		shadowOf(detail).receiveResult(forward.intent, shadowOf(send).getResultCode(), null);
		// The forward button shows the forward count, which goes from 0 to 1.
		waitFor(() -> "1".equals(textOf(detail, R.id.wala_detail_reship)));
	}

	@Test
	public void forwardLeavesEachReplyListedOnce() throws Exception {
		login();
		WalaDetailActivity detail = detail("5002"); // two replies, forwarded twice
		LinearLayout replies = (LinearLayout) detail.findViewById(R.id.wala_comment_list);
		View loading = detail.findViewById(R.id.pb_comment_progress);
		waitFor(() -> replies.getChildCount() == 2);
		detail.findViewById(R.id.wala_detail_reship).performClick();
		IntentForResult forward = shadowOf(detail).getNextStartedActivityForResult();
		// One more forward is made directly, so the count goes from the seeded 2 to 3 even though
		// the opened forward screen posts nothing.
		assertTrue(call("/api/mobile/commentAdd.xhtml", "memberEncode", XIAOJIU, "body", "再转", "transferid", "5002")
				.contains("<result>"));
		shadowOf(detail).receiveResult(forward.intent, 10, null);
		waitFor(() -> "3".equals(textOf(detail, R.id.wala_detail_reship)) && loading.getVisibility() == View.GONE);
		// The reload after a forward must replace the replies, not append them, so there are still
		// 2 rows.
		assertEquals(2, replies.getChildCount());
	}

	@Test
	public void authorAndNamedMemberOpenTheMemberPage() throws Exception {
		located();
		WalaDetailActivity detail = detail("5007"); // lily's "@夜猫子:算我一个！", no forward
		waitFor(() -> "lily".equals(textOf(detail, R.id.wala_detail_nickname)));
		// The first link is @夜猫子. While logged out, tapping it starts the login screen.
		clickName(detail, R.id.wala_detail_content);
		IntentForResult login = shadowOf(detail).getNextStartedActivityForResult();
		shadowOf(detail).receiveResult(login.intent, logIn(login.intent, "小酒"), null);
		// After logging in, the named member's page opens.
		Intent named = shadowOf(detail).getNextStartedActivity();
		assertEquals(MemDetailActivity.class.getName(), named.getComponent().getClassName());
		MemDetailActivity page = Robolectric.buildActivity(MemDetailActivity.class, named).setup().get();
		LinearLayout walas = (LinearLayout) page.findViewById(R.id.member_detail_list);
		waitFor(() -> walas.getChildCount() > 0);
		assertEquals("夜猫子", textOf(page, R.id.member_detail_title));
		assertEquals("周末一起去听爵士吧 @小酒",
				((TextView) walas.getChildAt(0).findViewById(R.id.member_item_content)).getText().toString());
		detail.findViewById(R.id.wala_detail_logo).performClick(); // logged in now: the author
		assertEquals("1003", shadowOf(detail).getNextStartedActivity().getStringExtra("memberId"));

		// Tom forwards 5002 with text naming lily, so the forward's own text holds the @name link
		// clicked below.
		assertTrue(call("/api/mobile/commentAdd.xhtml", "memberEncode", TOM, "body", "@lily: 看这里", "transferid", "5002")
				.contains("<result>"));
		// With maxnum 1 only Tom's newest wala comes back, and the lazy .*? takes the first
		// commentid in the answer.
		String forward = call("/api/mobile/userCommentList.xhtml", "memberid", "1004", "maxnum", "1")
				.replaceAll("(?s).*?<commentid>(\\d+)</commentid>.*", "$1");
		WalaDetailActivity naming = detail(forward); // Tom's forward of 小酒's wala, naming lily
		waitFor(() -> "Tom_Lee".equals(textOf(naming, R.id.wala_detail_nickname)));
		clickName(naming, R.id.wala_detail_content);
		// A name link carries the nickname as nickName, not a memberId.
		assertEquals("lily", shadowOf(naming).getNextStartedActivity().getStringExtra("nickName"));
	}

	@Test
	public void newWalaWithACameraPictureShowsInTheFeed() throws Exception {
		login();
		AboutWalasActivity feeds = feeds(2);
		ListView list = (ListView) feeds.findViewById(R.id.plaza_list);
		waitFor(() -> rows(list) > 0);
		feeds.findViewById(R.id.send_wala_btn).performClick();
		IntentForResult post = shadowOf(feeds).getNextStartedActivityForResult();
		SendWalaActivity send = Robolectric.buildActivity(SendWalaActivity.class, post.intent).setup().get();
		// The camera option needs mounted external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		send.findViewById(R.id.send_wala_camera).performClick();
		// Item 0 of the picture menu is the camera, and item 1 is the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult camera = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// Writes a real JPEG at the EXTRA_OUTPUT path, so a file exists when RESULT_OK comes back.
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(send).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, send.findViewById(R.id.send_wala_pic).getVisibility());
		type(send, "拍了一张");
		waitFor(send::isFinishing);
		// The post screen's result code and data are handed back to the feeds screen, which
		// reloads and shows the new row with its picture.
		shadowOf(feeds).receiveResult(post.intent, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		waitFor(() -> "拍了一张".equals(text(list, 0)));
		assertEquals(View.VISIBLE, rowView(list, 0).findViewById(R.id.comment_item2_pic).getVisibility());
	}

	@Test
	public void galleryAnswerWithoutAFileLeavesNoPicture() throws Exception {
		Intent intent = new Intent(app(), SendWalaActivity.class).putExtra("tag", "topic").putExtra("wala_type", 1);
		SendWalaActivity send = Robolectric.buildActivity(SendWalaActivity.class, intent).setup().get();
		send.findViewById(R.id.send_wala_camera).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult gallery = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// The first answer has no data, and the second has a content Uri without a file path.
		// After both, the picture view stays hidden.
		shadowOf(send).receiveResult(gallery.intent, Activity.RESULT_OK, null);
		shadowOf(send).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.example.photos/1"))); // a provider with no file path
		assertEquals(View.GONE, send.findViewById(R.id.send_wala_pic).getVisibility());
	}

	@Test
	public void checkInTextKeepsThePlaceName() throws Exception {
		login();
		Intent checkIn = new Intent(app(), SendWalaActivity.class).putExtra("name", "外滩夜色酒吧")
				.putExtra("barAddress", "中山东一路18号").putExtra("relatedid", "2001").putExtra("tag", "bar");
		SendWalaActivity send = Robolectric.buildActivity(SendWalaActivity.class, checkIn).setup().get();
		// The check-in extras prefill the text with the name, the address and a colon.
		assertEquals("我在外滩夜色酒吧中山东一路18号:", textOf(send, R.id.send_wala_content));
		send.findViewById(R.id.btn_next).performClick();
		waitFor(send::isFinishing);
		assertEquals(10, shadowOf(send).getResultCode());
		// On the server the body keeps the name and address, with the colon replaced by an
		// appended suffix.
		assertTrue(call("/api/mobile/commentList.xhtml", "tag", "bar", "relatedid", "2001")
				.contains("<body>我在外滩夜色酒吧中山东一路18号@示例平台</body>"));
	}

	@Test
	public void emptyTextLoggedOutOrNoServerKeepThePostScreen() throws Exception {
		Intent intent = new Intent(app(), SendWalaActivity.class).putExtra("tag", "topic").putExtra("wala_type", 1);
		SendWalaActivity send = Robolectric.buildActivity(SendWalaActivity.class, intent).setup().get();
		// With empty text, pressing send only shows a toast.
		send.findViewById(R.id.btn_next).performClick();
		assertEquals(send.getString(R.string.check_null_content), ShadowToast.getTextOfLatestToast());
		type(send, "没登录");
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
		// Now logged in but with no server: the progress dialog closes and the screen stays open.
		login();
		System.setProperty("api.host", closedPort());
		send.findViewById(R.id.btn_next).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(send.isFinishing());
		// The feeds screen built afterwards also meets the closed port and shows the network error
		// alert.
		feeds(1);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(app().getString(R.string.network_error_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	// ---- helpers ----

	private void located() {
		Location here = new Location("gps"); // 小酒's seeded position
		here.setLongitude(121.4737);
		here.setLatitude(31.2304);
		// The screens read the current position from this session key.
		app().session.put("gps_cur_location", here);
	}

	/** 小酒 logged in, as LoginActivity leaves the session. */
	private void login() {
		located();
		// signIn from AppTestCase takes the memberid, the memberEncode and the nickname.
		signIn("1001", XIAOJIU, "小酒");
	}

	/** Runs the login screen a caller started and returns its result code. */
	private int logIn(Intent intent, String account) throws Exception {
		// Built from the caller's intent, so the result code it sets is the one the caller expects
		// back.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		// The code is handed to receiveResult on the screen that started the login.
		return shadowOf(login).getResultCode();
	}


	/** Taps the first "@name" link of a text. */
	private void clickName(Activity activity, int id) {
		// The text must be a Spanned with at least one ClickableSpan, or the cast or the [0] index
		// throws.
		TextView view = (TextView) activity.findViewById(id);
		Spanned text = (Spanned) view.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
	}

	private void post(String member, String body) throws Exception {
		// An answer containing a result element counts as a successful post.
		assertTrue(call("/api/mobile/commentAdd.xhtml", "memberEncode", member, "body", body).contains("<result>"));
	}

	private void reply(String member, String commentid, String body) throws Exception {
		// Same success check as for a post.
		assertTrue(call("/api/mobile/reCommentAdd.xhtml", "memberEncode", member, "commentid", commentid, "body", body)
				.contains("<result>"));
	}

	private AboutWalasActivity feeds(int show) {
		// WILL_SHOW picks the starting feed, numbered 1 to 4 as in the map results.
		Intent intent = new Intent(app(), AboutWalasActivity.class).putExtra(AboutWalasActivity.WILL_SHOW, show);
		return Robolectric.buildActivity(AboutWalasActivity.class, intent).setup().get();
	}

	private WalaDetailActivity detail(String commentid) {
		Intent intent = new Intent(app(), WalaDetailActivity.class).putExtra("commentid", commentid);
		return Robolectric.buildActivity(WalaDetailActivity.class, intent).setup().get();
	}

	private void choose(AboutWalasActivity feeds, int entry) {
		feeds.findViewById(R.id.alert_popup).performClick();
		// The title button opens a popup window, and the entry is tapped inside its content view.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
	}

	private void type(SendWalaActivity send, String text) {
		((EditText) send.findViewById(R.id.send_wala_content)).setText(text);
		send.findViewById(R.id.btn_next).performClick();
	}

	/** Loads a first page, the next on scrolling, then again after a pull to refresh. */
	private void pageAndRefresh(ListView list, int total, String eleventh) throws Exception {
		// First page, then the second after scrolling. A pull must go back to 10, and a second
		// scroll must load the second page again.
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == total);
		pull(list);
		waitFor(() -> rows(list) == 10);
		scrollToEnd(list);
		waitFor(() -> rows(list) == total);
		if (eleventh != null) {
			// Index 10 is the first row of the second page.
			assertEquals(eleventh, text(list, 10));
		}
	}

	private void scrollToEnd(ListView list) {
		// Selects the last row and runs the looper so the list lays out. Then the idle scroll
		// state is sent directly, which is where the list loads its next page.
		list.setSelection(list.getCount() - 1);
		shadowOf(getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Long-presses a row as a finger would and returns the menu it opens. */
	private AlertDialog longPress(ListView list, int position) {
		list.setSelection(position);
		shadowOf(getMainLooper()).idle();
		// Children are indexed from the first visible row. For example, position 3 with first
		// visible position 1 is child 2.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private void pull(ListView list) {
		list.setSelection(0);
		shadowOf(getMainLooper()).idle();
		long now = SystemClock.uptimeMillis();
		// Down at y 10, a drag to y 2000, then up while the list is at its top: the gesture that
		// triggers a refresh.
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 2000, 0));
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 2000, 0));
	}

	private int rows(ListView list) {
		// Returns 0 before any adapter is set. Header rows are left out: an adapter count of 11
		// with one header gives 10.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private View rowView(ListView list, int i) {
		// Indexes the wrapped adapter, so 0 is the first data row, unlike getItemAtPosition, which
		// counts the header. This relies on the list having a header so that its adapter is a
		// HeaderViewListAdapter.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(i, null, list);
	}

	private String text(ListView list, int i) {
		// Returns null for a row not loaded yet, so waitFor conditions can compare before the list
		// fills.
		return rows(list) <= i ? null : ((TextView) rowView(list, i).findViewById(R.id.content)).getText().toString();
	}

	private String textOf(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void jpeg(File file) throws Exception {
		// The path from EXTRA_OUTPUT may name a folder that does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// A blank 40 by 30 bitmap saved as JPEG at quality 90 is enough for the screen to load
			// a picture.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private String closedPort() throws Exception {
		// Port 0 takes a free port. The socket closes when the method returns, so nothing listens
		// on that port afterwards.
		try (ServerSocket socket = new ServerSocket(0)) {
			return "http://127.0.0.1:" + socket.getLocalPort();
		}
	}
}
