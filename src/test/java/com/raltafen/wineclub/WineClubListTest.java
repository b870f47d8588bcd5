/*
 * Robolectric tests for the bar list and its distance filters, type dialog, paging by scroll,
 * failed requests and back-key dialog, and for the member and bar lists opened from the account
 * page. Before each test the server is restarted on the enlarged seed built by clubServer,
 * api.host is pointed at it, and a fixed location is put in the session, so distances and row
 * orders are fixed. The static helpers clubServer, atPeoplesSquare, closedAddress, scrollToEnd and
 * rowText are shared with the detail test. Tests wait on exact row counts with both progress views
 * gone, so an assert never reads a list that is still loading.
 */
package com.raltafen.wineclub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.AppTestCase;
import com.raltafen.GewaraAppClub;
import com.raltafen.MenuActivity;
import com.raltafen.R;
import com.raltafen.model.Bar;
import com.raltafen.more.MoreAccountManagerActivity;
import com.raltafen.wineactivity.MemDetailActivity;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandInServer;

/** Issue 8: the bar list, its filters and paging, and the member lists of the account page. */
public class WineClubListTest extends AppTestCase {

	@Before
	public void useClubSeed() throws Exception {
		server = clubServer(server);
		System.setProperty("api.host", server.baseUrl());
		atPeoplesSquare(app());
	}

	/**
	 * Restarts the stand-in on the seed plus: six bars 28-45 km off (20 bars in the city), eleven
	 * more activities, four more walas, three more pictures and three more check-ins (lily today)
	 * for bar 2001.
	 */
	static StandInServer clubServer(StandInServer old) throws Exception {
		// The old server stops first; the new one starts on port 0, so the system picks a free
		// port and callers must read baseUrl again.
		old.stop();
		StringBuilder bars = new StringBuilder(), acts = new StringBuilder(), more = new StringBuilder();
		for (int i = 1; i <= 6; i++) {
			// The six bars share the fix's longitude and lie 0.03 degrees apart in latitude: 31.45
			// + 0.03 gives 31.48 for the first, about 28 km north of the fix, and 31.63 for the
			// sixth, about 44 km.
			bars.append("<bar id=\"210" + i + "\" citycode=\"310000\" name=\"郊外酒吧" + i + "\" labels=\"清吧\""
					+ " address=\"上海郊外" + i + "号\" pointx=\"121.4737\" pointy=\"" + (31.45 + 0.03 * i) + "\"/>");
		}
		// Start and end day offsets per activity, relative to today; pair i gives activity id 31
		// followed by 10 + i, so 3110 to 3120.
		int[][] days = { { -5, -4 }, { -1, 2 }, { 2, 3 }, { -9, -9 }, { -8, -8 }, { -7, -7 }, { -6, -6 },
				{ -12, -12 }, { -11, -11 }, { -10, -10 }, { -13, -13 } };
		for (int i = 0; i < days.length; i++) {
			acts.append("<activity id=\"31" + (10 + i) + "\" barid=\"2001\" memberid=\"1002\" title=\"外滩之夜" + i
					+ "\" priceinfo=\"免费\" startday=\"" + days[i][0] + "\" starttime=\"20:00\" endday=\""
					+ days[i][1] + "\" endtime=\"23:00\"/>");
		}
		for (int i = 1; i <= 4; i++) {
			// Four walas for bar 2001 with ids 5101 to 5104, written by members 1002 to 1005, with
			// ago 100, 110, 120 and 130.
			more.append("<comment id=\"510" + i + "\" memberid=\"100" + (i + 1) + "\" tag=\"bar\" relatedid=\"2001\" ago=\""
					+ (90 + 10 * i) + "\">酒吧留言" + i + "</comment>");
		}
		for (int i = 1; i <= 3; i++) {
			// Three more pictures for bar 2001, ids 4101 to 4103, with ago 100, 200 and 300.
			more.append("<picture id=\"410" + i + "\" tag=\"bar\" relatedid=\"2001\" name=\"图" + i
					+ "\" file=\"pic_" + i + ".jpg\" ago=\"" + (100 * i) + "\"/>");
		}
		// Three check-ins at bar 2001; member 1003's has ago 0 and is the one counted as today.
		more.append("<checkin memberid=\"1004\" tag=\"bar\" relatedid=\"2001\" ago=\"2000\"/>"
				+ "<checkin memberid=\"1005\" tag=\"bar\" relatedid=\"2001\" ago=\"1000\"/>"
				+ "<checkin memberid=\"1003\" tag=\"bar\" relatedid=\"2001\" ago=\"0\"/>");
		// The base seed is read relative to the working directory; each replace hits every
		// occurrence of its closing tag, so each tag is expected once.
		String seed = new String(Files.readAllBytes(Paths.get("stubs/server/data/seed.xml")), "UTF-8")
				.replace("</bars>", bars + "</bars>").replace("</activities>", acts + "</activities>")
				.replace("</seed>", "<more>" + more + "</more></seed>");
		// The new seed goes into a temporary directory with a link to the existing images, so the
		// server finds both in one place; each is marked for deletion at exit.
		File dir = Files.createTempDirectory("clubseed").toFile();
		dir.deleteOnExit();
		Files.write(new File(dir, "seed.xml").toPath(), seed.getBytes("UTF-8")).toFile().deleteOnExit();
		Files.createSymbolicLink(new File(dir, "images").toPath(),
				Paths.get("stubs/server/data/images").toAbsolutePath()).toFile().deleteOnExit();
		// The property points the server at the new directory only while it starts; the finally
		// block clears it even if the start fails, so later starts read the default data.
		System.setProperty("stubs.data", dir.getPath());
		try {
			return StandInServer.start(0);
		} finally {
			System.clearProperty("stubs.data");
		}
	}

	/** The user's fix, as the location code leaves it in the session. */
	static void atPeoplesSquare(GewaraAppClub app) {
		// Row distances in the list are measured from this fix.
		Location l = new Location("gps");
		l.setLatitude(31.2304);
		l.setLongitude(121.4737);
		app.session.put("gps_cur_location", l);
	}

	/**
	 * Binds a free port and closes it at once, so nothing listens there and requests to the
	 * address fail with a connection error.
	 */
	static String closedAddress() throws Exception {
		ServerSocket s = new ServerSocket(0);
		s.close();
		return "http://127.0.0.1:" + s.getLocalPort();
	}

	/** Brings the last row into view and stops scrolling there, as a fling to the end does. */
	static void scrollToEnd(ListView list) {
		// Selecting the last row and idling the looper lays it out as visible; the listener is
		// then told scrolling stopped, as a real fling would, since that is where the next page is
		// requested.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	static String rowText(ListView list, int position, int id) {
		// A new row view is built from the adapter with no view to reuse, so rows off screen can
		// be read as well.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private Activity openFromMenu() throws Exception {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_wineclub).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		assertEquals(WineClubListActivity.class.getName(), intent.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(WineClubListActivity.class, intent).setup().get();
		waitForRows(list, 5);
		return list;
	}

	private ListView clubList(Activity a) {
		return (ListView) a.findViewById(R.id.clubList);
	}

	/**
	 * Requiring both progress views gone as well as the exact count makes a load count as
	 * finished, not just started.
	 */
	private void waitForRows(final Activity a, final int rows) throws Exception {
		waitFor(() -> clubList(a).getAdapter() != null && clubList(a).getCount() == rows
				&& a.findViewById(R.id.wineClub_progress_view_bottom).getVisibility() == View.GONE
				&& a.findViewById(R.id.wineClub_progress_view_center).getVisibility() == View.GONE);
	}

	@Test
	public void listShowsNearbyBarsFiltersByDistanceOpensDetailAndAsksBeforeQuitting() throws Exception {
		// With the 5 km default five rows show, nearest first; 10 km gives nine and 20 km ten.
		Activity a = openFromMenu();
		ListView list = clubList(a);
		assertEquals("人民广场爵士吧", rowText(list, 0, R.id.club_name));
		assertEquals("0.3Km", rowText(list, 0, R.id.club_distance));
		assertEquals("衡山路夜店", rowText(list, 4, R.id.club_name));
		assertEquals("3.7Km", rowText(list, 4, R.id.club_distance));
		a.findViewById(R.id.text_10km).performClick();
		waitForRows(a, 9);
		assertEquals("虹桥调酒吧", rowText(list, 8, R.id.club_name));
		a.findViewById(R.id.btn_20km).performClick();
		waitForRows(a, 10);
		assertEquals("五角场啤酒花园", rowText(list, 9, R.id.club_name));

		shadowOf(list).performItemClick(2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(WineClubDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("外滩夜色酒吧", ((Bar) detail.getSerializableExtra("bar")).barName);
		// The detail gets the row position along with the bar, so it can update that row of this
		// list later.
		assertEquals(2, detail.getIntExtra("position", -1));

		// Back is consumed and opens a quit dialog instead of finishing; only the positive button
		// finishes the list.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(a.isFinishing());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void typeDialogFiltersByLabel() throws Exception {
		Activity a = openFromMenu();
		a.findViewById(R.id.text_all).performClick();
		// All distances fill the first page of ten before the type dialog is used; its first item
		// means all types.
		waitForRows(a, 10);
		a.findViewById(R.id.btn_date).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("全部类型", dialog.getItems()[0].toString());
		int nightclub = Arrays.asList(dialog.getItems()).indexOf("夜店");
		dialog.clickOnItem(nightclub);
		waitForRows(a, 2);
		assertEquals("夜店", ((TextView) a.findViewById(R.id.btn_date)).getText().toString());
		assertEquals("衡山路夜店", rowText(clubList(a), 0, R.id.club_name));
		assertEquals("闵行夜店", rowText(clubList(a), 1, R.id.club_name));
	}

	@Test
	public void aDistanceOrTypeChosenWhileALoadRunsShowsOnlyItsOwnBars() throws Exception {
		// a load's request runs at runAll; its answer reaches the screen only when the looper runs
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		Activity a = Robolectric.buildActivity(WineClubListActivity.class).setup().get();
		background.runAll(); // bars within 5 km, and the types
		a.findViewById(R.id.text_all).performClick();
		background.runAll();
		waitForRows(a, 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, clubList(a).getCount());

		scrollToEnd(clubList(a));
		background.runAll(); // page two of all bars
		a.findViewById(R.id.btn_date).performClick();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		dialog.clickOnItem(Arrays.asList(dialog.getItems()).indexOf("夜店"));
		background.runAll();
		waitForRows(a, 2);
		assertEquals("夜店", ((TextView) a.findViewById(R.id.btn_date)).getText().toString());
		assertEquals("衡山路夜店", rowText(clubList(a), 0, R.id.club_name));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextTenAndAnEmptyPageKeepsTheList() throws Exception {
		Activity a = openFromMenu();
		a.findViewById(R.id.btn_all_distance).performClick();
		waitForRows(a, 10);
		scrollToEnd(clubList(a));
		waitForRows(a, 20);
		assertEquals("张江红酒坊", rowText(clubList(a), 10, R.id.club_name));
		assertEquals("郊外酒吧6", rowText(clubList(a), 19, R.id.club_name));
		// 20 bars: the third page is empty and must leave the twenty rows (mended slip)
		scrollToEnd(clubList(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.wineClub_progress_view_bottom).getVisibility());
		waitForRows(a, 20);
		assertEquals("人民广场爵士吧", rowText(clubList(a), 0, R.id.club_name));
	}

	@Test
	public void failedRequestsKeepLoadedRowsOrShowTheEmptyText() throws Exception {
		// After the host is switched to a closed port, the failed reload keeps the five rows
		// already loaded.
		Activity a = openFromMenu();
		System.setProperty("api.host", closedAddress());
		a.findViewById(R.id.text_all).performClick();
		waitFor(() -> a.findViewById(R.id.wineClub_progress_view_center).getVisibility() == View.GONE
				&& a.findViewById(R.id.wineClub_progress_view_bottom).getVisibility() == View.GONE);
		assertEquals(5, clubList(a).getCount());

		// A list built while the host is unreachable has no rows, shows its empty text, and shows
		// a toast on the type button because no types were loaded.
		Activity offline = Robolectric.buildActivity(WineClubListActivity.class).setup().get();
		waitFor(() -> clubList(offline).getAdapter() != null
				&& offline.findViewById(R.id.wineClub_progress_view_center).getVisibility() == View.GONE);
		TextView empty = (TextView) clubList(offline).getEmptyView();
		assertEquals("暂时没有酒吧数据", empty.getText().toString());
		assertEquals(View.VISIBLE, empty.getVisibility());
		offline.findViewById(R.id.btn_date).performClick();
		assertEquals("暂无酒吧类型，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountPageListsFansFollowsAndInterestingBarsWhoseRowsOpen() throws Exception {
		signIn("1001", "a8b251132cf0cc672c469b39afb3a886", "小酒");
		Activity account = Robolectric.buildActivity(MoreAccountManagerActivity.class).setup().get();
		// The three account rows open the same list screen: fans and follows list members, the
		// third lists bars, and row 0 of each opens a member or bar detail with the expected id.
		int[] rows = { R.id.layout_interest0, R.id.layout_interest1, R.id.layout_interest2 };
		String[][] shown = { { "Tom_Lee", "lily", "夜猫子" }, { "lily", "夜猫子" }, { "人民广场爵士吧", "外滩夜色酒吧" } };
		for (int i = 0; i < rows.length; i++) {
			account.findViewById(rows[i]).performClick();
			Intent intent = shadowOf(account).getNextStartedActivity();
			Activity members = Robolectric.buildActivity(WineClubMemberListActivity.class, intent).setup().get();
			ListView list = (ListView) members.findViewById(R.id.memberList);
			waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
			// Bar rows put their name in club_name and member rows in member_nickname.
			int name = i < 2 ? R.id.member_nickname : R.id.club_name;
			for (int r = 0; r < shown[i].length; r++) {
				assertEquals(shown[i][r], rowText(list, r, name));
			}
			assertEquals(shown[i].length, list.getCount());
			shadowOf(list).performItemClick(0);
			Intent opened = shadowOf(members).getNextStartedActivity();
			if (i < 2) {
				assertEquals(MemDetailActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals(i == 0 ? "1004" : "1003", opened.getStringExtra("memberId"));
			} else {
				assertEquals(WineClubDetailActivity.class.getName(), opened.getComponent().getClassName());
				assertEquals("2004", ((Bar) opened.getSerializableExtra("bar")).barId);
			}
		}
	}

	@Test
	public void emptyOrFailedMemberListsShowTheEmptyText() throws Exception {
		// This member likes no bar, so the first list comes back empty; the second row is opened
		// with the host unreachable, and both must show the same empty text.
		signIn("1004", "69871990670228a8061dff0d9a442e81", "Tom_Lee"); // likes no bar
		Activity account = Robolectric.buildActivity(MoreAccountManagerActivity.class).setup().get();
		for (int row : new int[] { R.id.layout_interest2, R.id.layout_interest0 }) {
			if (row == R.id.layout_interest0) {
				System.setProperty("api.host", closedAddress());
			}
			account.findViewById(row).performClick();
			Activity members = Robolectric.buildActivity(WineClubMemberListActivity.class,
					shadowOf(account).getNextStartedActivity()).setup().get();
			waitFor(() -> members.findViewById(R.id.progress_view_center).getVisibility() == View.GONE);
			TextView empty = (TextView) ((ListView) members.findViewById(R.id.memberList)).getEmptyView();
			assertEquals("暂时没有数据", empty.getText().toString());
			assertEquals(View.VISIBLE, empty.getVisibility());
		}
	}
}
