/*
 * Checks the app's own image loader, WorkspaceView pager, PullToRefreshListView, progress view
 * text and ExpandableView, each on a screen that uses it. Loading results are awaited with
 * waitFor; the pager and pull gestures are made of synthetic MotionEvents, and the main looper is
 * idled so that animations can finish. The helper head finds the first member row's avatar, pager
 * finds the WorkspaceView once the screen has added it, swipeLeft drives one page turn, and post
 * adds a comment to the server outside any screen.
 */
package com.raltafen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.AppTestCase;
import com.raltafen.R;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.wala.AboutWalasActivity;
import com.raltafen.wineclub.WineClubListActivity;
import com.raltafen.wineactivity.ActMemListActivity;
import com.raltafen.wineactivity.WineActActivity;
import com.raltafen.xml.model.Comment;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The app's own loader and widgets at work on the screens that use them. */
public class OwnWidgetsTest extends AppTestCase {

	@Test
	public void participantsScreenLoadsPosterAndRoundedAvatars() throws Exception {
		// A mounted external storage lets the loader keep downloaded images on disk, which the
		// cache-file check below depends on.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String logo = server.baseUrl() + "/images/act_1.jpg";
		Intent intent = new Intent(app(), ActMemListActivity.class).putExtra("logo", logo)
				.putExtra("title", "爵士之夜").putExtra("id", "3001").putExtra("hotValue", "2");
		Activity screen = Robolectric.buildActivity(ActMemListActivity.class, intent).setup().get();
		ImageView poster = screen.findViewById(R.id.detail_poster);
		ListView members = screen.findViewById(R.id.member_list);
		// The poster and the first row's avatar load independently, so all three conditions are
		// polled together.
		waitFor(() -> poster.getDrawable() instanceof BitmapDrawable && members.getChildCount() > 0
				&& head(members).getDrawable() instanceof BitmapDrawable);

		Bitmap shown = ((BitmapDrawable) poster.getDrawable()).getBitmap();
		assertEquals(160, shown.getWidth());
		assertEquals(120, shown.getHeight());
		// A cached image is stored under Constant.CACHE_DIR, named by the MD5 of its URL.
		assertTrue(new File(new File(Environment.getExternalStorageDirectory(), Constant.CACHE_DIR),
				StringUtils.md5(logo)).isFile());
		Bitmap avatar = ((BitmapDrawable) head(members).getDrawable()).getBitmap();
		assertEquals(80, avatar.getWidth()); // the avatar, with its corners rounded
		assertEquals(80, avatar.getHeight());
	}

	@Test
	public void pagerTurnsScreensAndLoadsMoreAtTheLast() throws Exception {
		WineActActivity home = Robolectric.buildActivity(WineActActivity.class).setup().get();
		// The pager is added to the layout after the activities have loaded, so its presence is
		// polled.
		waitFor(() -> !home.isFinishing() && pager(home) != null);
		home.findViewById(R.id.btn_date).performClick();
		// Item 0 of the date dialog is the choice for all dates; selecting it reloads the list,
		// shown by a dialog that closes when done.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0); // all dates
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		home.findViewById(R.id.btn_all_distance).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, pager(home).getScreenCount()); // 13 activities, 12 on a page
		// The page indicator is found by its numeric id and reads current page over page count.
		TextView indicator = home.findViewById(10000);
		assertEquals("1/3", indicator.getText().toString());

		swipeLeft(pager(home));
		assertEquals("2/3", indicator.getText().toString());
		// Reaching the last screen starts loading the next page, which adds a screen and changes
		// the total shown in the indicator.
		swipeLeft(pager(home));
		waitFor(() -> pager(home).getScreenCount() == 4);
		assertEquals("3/4", indicator.getText().toString());
	}

	@Test
	public void pullingTheFeedDownReloadsIt() throws Exception {
		signIn("1001", "a8b251132cf0cc672c469b39afb3a886", "小酒");
		AboutWalasActivity feeds = Robolectric.buildActivity(AboutWalasActivity.class).setup().get();
		PullToRefreshListView list = feeds.findViewById(R.id.plaza_list);
		// More than one row means the feed has loaded beyond its first row.
		waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
		int before = list.getCount();
		post("48c3f708ea072466efe3679860755183", "刚到外滩，谁在附近？"); // by a member 1001 follows

		long t = SystemClock.uptimeMillis();
		// Starts the touch near the top of the list at y 5, so the drag begins while the list is
		// scrolled to its start.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		// Thirty moves of 20 px take the finger from y 25 to y 605, far enough to pass the release
		// point, so the release label is shown.
		for (int y = 25; y <= 605; y += 20) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		TextView label = list.findViewById(R.id.pull_to_refresh_text);
		assertEquals(feeds.getString(R.string.pull_to_refresh_release_label), label.getText().toString());
		// Lifting the finger beyond that point starts a refresh, and the label changes to the
		// refreshing text at once.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 605, 0));
		assertEquals(feeds.getString(R.string.pull_to_refresh_refreshing_label), label.getText().toString());

		// The reloaded feed has exactly one more item, the comment just posted, at position 1, and
		// the label then returns to the tap text.
		waitFor(() -> list.getCount() == before + 1);
		assertEquals("刚到外滩，谁在附近？", ((Comment) list.getItemAtPosition(1)).body);
		assertEquals(feeds.getString(R.string.pull_to_refresh_tap_label), label.getText().toString());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void theLoadingTextHasItsSetSizeOnADenseScreen() throws Exception {
		Activity clubs = Robolectric.buildActivity(WineClubListActivity.class).setup().get();
		TextView text = clubs.findViewById(R.id.wineClub_progress_view_center).findViewById(R.id.progress_view_text);
		assertEquals(28f, text.getTextSize(), 0.01f); // 14sp at density 2
	}

	@Test
	public void anExpandableHeaderShowsItsContentOnTheFirstTapAndHidesItOnTheNext() {
		// A plain Activity is enough as a context for building the widget directly.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// An empty attribute set builds the widget with its defaults.
		ExpandableView expandable = new ExpandableView(screen, Robolectric.buildAttributeSet().build());
		View content = new View(screen);
		// Content added to the view starts hidden; its first child is the header that toggles it.
		expandable.addContentView(content);
		assertEquals(View.GONE, content.getVisibility());
		expandable.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, content.getVisibility());
		expandable.getChildAt(0).performClick();
		assertEquals(View.GONE, content.getVisibility());
	}

	private static ImageView head(ListView members) {
		// Looks in the first visible row only, so the list must already have laid out at least one
		// child.
		return members.getChildAt(0).findViewById(R.id.member_head);
	}

	private static WorkspaceView pager(Activity home) {
		// Returns the first WorkspaceView among the layout's direct children, or null while none
		// has been added yet.
		ViewGroup layout = home.findViewById(R.id.activity_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof WorkspaceView) {
				return (WorkspaceView) layout.getChildAt(i);
			}
		}
		return null;
	}

	/** A quick drag to the left across the pager, then the snap animation played out. */
	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		// Swipes across the middle of the pager's height.
		int y = pager.getHeight() / 2;
		// From x 400, five moves of 60 px in 10 ms steps reach x 100 after 50 ms, and the lift
		// comes at x 80 after 60 ms: 320 px in 60 ms, a fast fling left.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, y, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 400 - 60 * i, y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 80, y, 0));
		// Three seconds of looper time let the snap animation finish before the indicator is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	private static void post(String memberEncode, String body) throws Exception {
		// Posts a comment as the given member straight through the app's HTTP client, so it shows
		// up only on the next reload of the feed.
		HashMap<String, String> postdata = new HashMap<String, String>();
		postdata.put("memberEncode", memberEncode);
		postdata.put("body", body);
		new CommHttpClientUtil().makeHTTPRequest("http://api.service.example/api/mobile/commentAdd.xhtml",
				postdata, null, null, 1);
	}
}
