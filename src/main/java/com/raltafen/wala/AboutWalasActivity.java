/*
 * Shows lists of wala comments in four modes, and the user switches between them through a popup:
 * a collect list, a nearby list, a same-venue list, and a tabbed "my wala" area holding mention,
 * received-comment and sent lists. The mode id curShowId decides which list view is visible, which
 * AsyncTask runs, and which offset and count fields apply. Each task posts a form to a service,
 * parses the XML reply into a feed field, and then either builds a new adapter (offset 0) or
 * appends to the current one. Further pages of 10 load when a list stops scrolling, and
 * pull-to-refresh restarts from offset 0.
 */
package com.raltafen.wala;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.GewaraAppClub;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.view.ProgressView;
import com.raltafen.view.PullToRefreshListView;
import com.raltafen.view.PullToRefreshListView.OnRefreshListener;
import com.raltafen.view.PullToRefreshListView.OnStopScrollListner;
import com.raltafen.wineactivity.MemDetailActivity;
import com.raltafen.xml.CommSAXParserUtil;
import com.raltafen.xml.model.Comment;
import com.raltafen.xml.model.CommentFeed;
import com.raltafen.xml.model.ReComment;
import com.raltafen.xml.model.ReCommentFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/**
 * The activity owns all list, paging and selection state. It is also the click listener for the
 * four popup entries, which are handled in onClick(View).
 */
public class AboutWalasActivity extends BaseActivity implements OnClickListener {

	/**
	 * Item ids for the long-press menu. They are built in onCreateContextMenu and matched in
	 * onContextItemSelected.
	 */
	private static final int REPLY_ID = Menu.FIRST+1;

	private static final int RESHIP_ID = Menu.FIRST+2;

	private static final int DETAIL_ID = Menu.FIRST+3;

	/**
	 * Request code for the map screen. onActivityResult reuses that screen's result code as a mode
	 * id.
	 */
	private final int ABOUT_WALA_REQUEST = 0x0123;

	private ImageButton send_wala_btn;

	/**
	 * The Comment row taken from the last tap or long press. The reply, reship and detail menu
	 * actions read it.
	 */
	private Comment comment;

	/**
	 * The ReComment row taken from the last long press on a received-tab row. It is read only in
	 * mode 4 when the received tab is current.
	 */
	private ReComment reComment;

	private MImageLoader imageLoader;

	private LayoutInflater mInflater;

	/**
	 * Header area; tapping it opens the mode popup.
	 */
	private LinearLayout alert_popup;

	private TextView about_wala_top_txt,my_care_txt,my_near_txt,same_venue_txt,my_wala_txt;

	/**
	 * Longitude copied from the session location in initData. It stays null when the session holds
	 * no location, and GetNearUserTask then sends the text "null".
	 */
	private Double pointX;

	/**
	 * Latitude from the same session location, under the same null rule as pointX.
	 */
	private Double pointY;

	private PopupWindow popup;

	/**
	 * Intent extra key read in onCreate. A value from 1 to 4 selects the first mode; any other
	 * value, including the default 0, ends in the collect list.
	 */
	public static String WILL_SHOW="will_show";

	private View popView;

	/**
	 * Current mode: 1 collect, 2 nearby, 3 same venue, 4 the tabbed my-wala area. Paging, pull
	 * refresh, the context menu and the popup highlight all branch on it.
	 */
	private int curShowId;

	/**
	 * Bottom indicator for later pages. Both stop-scroll listeners treat its visibility as a load
	 * in progress and skip paging while it is shown.
	 */
	private ProgressView progressView;

	/**
	 * Center indicator, shown while a first page loads.
	 */
	private ProgressView progressCenter;

	/**
	 * List for modes 1 to 3. All three modes share commentAdapter on it.
	 */
	private PullToRefreshListView contentView;

	/**
	 * One list serves as the content of all three tabs. Whichever tab task loads offset 0 replaces
	 * its adapter.
	 */
	private PullToRefreshListView mywalaListView;

	private TabHost tabHost;

	private Button tabWidget_Btn;

	private TabWidget tabWidget;

	private TabSpec tabSpec;

	private ImageButton gps_or_walaList_btn;

	/**
	 * Paging state for each list. Count is the number of rows known, From is the offset sent with
	 * the request, and Num is the page size. A next page is requested only while Count is a
	 * multiple of 10. For example, 20 rows request offset 20, while a short page that leaves 27
	 * rows stops further paging.
	 */
	private int nearCount = 0;

	private int nearFrom = 0;

	private final int nearNum = 10;

	private int venueCount = 0;

	private int venueFrom = 0;

	private final int venueNum = 10;

	private int collectCount = 0;

	private int collectFrom = 0;

	private final int collectNum = 10;

	private int meCount = 0;

	private int meFrom = 0;

	private final int meNum = 10;

	private int receiveCount = 0;

	private int receiveFrom = 0;

	private final int receiveNum = 10;

	private int sendCount = 0;

	private int sendFrom = 0;

	private final int sendNum = 10;

	/**
	 * Tab tags for the three my-wala tabs. They are compared with getCurrentTabTag to choose the
	 * task and to tell which row type the list holds.
	 */
	private String sendToMeId = "sendToMe";

	private String my_sendId = "my_send";

	private String commentId = "comment";

	/**
	 * Parsed result of the nearby task. The response listener writes it on the background thread
	 * and onPostExecute reads it; the other feed fields work the same way for their tasks.
	 */
	private CommentFeed nearFeed;

	/**
	 * Shared by the collect, nearby and venue tasks. Each task rebuilds it at offset 0 and appends
	 * to it at any other offset.
	 */
	private CommentAdapter commentAdapter;

	private CommentFeed venueFeed;

	private CommentFeed collectFeed;

	private CommentFeed meFeed;

	/**
	 * Adapter for the mention tab; it holds Comment rows.
	 */
	private MeCommentAdapter meCommentAdapter;

	private CommentFeed sendFeed;

	/**
	 * Adapter for the sent tab. It is a CommentAdapter, so sent rows use the same binding as the
	 * main lists.
	 */
	private CommentAdapter sendAdapter;

	private ReCommentFeed receiveFeed;

	/**
	 * Adapter for the received tab. It holds ReComment rows, so a tap and a long press on that tab
	 * cast to ReComment.
	 */
	private ReCommentAdapter reCommentAdapter;

	/**
	 * True only for loads started by pull-to-refresh, so that onPostExecute calls
	 * onRefreshComplete. Mode switches and scrolling of the main list clear it.
	 */
	private boolean isPullFlash = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_walas);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageLoader = new MImageLoader(app);


		// The mode has to be read before initData, which passes curShowId to getData.
		Intent intent = getIntent();
		curShowId = intent.getIntExtra(WILL_SHOW, 0);

		// Order matters here. Views must exist before initViews attaches listeners, and initViews
		// runs setupTabHost before getData(4) can call setCurrentTab.
		findViews();
		initViews();
		initData();
	}

	@Override
	//监听一下keydown，做一些需求的处理
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and replaced by an exit confirmation; returning true keeps the default
		// handling from running. Confirm dismisses the dialog and then calls clearApplicationCache
		// and closeAllActivities, in that order.
		if(keyCode==KeyEvent.KEYCODE_BACK){  //拦截返回按钮

			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_title);
			builder.setMessage(R.string.exit_message).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(dialog!=null){
						dialog.dismiss();	
					}
					clearApplicationCache();
					closeAllActivities();		
				}
			}).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {

				// Cancel needs no code, because an AlertDialog button closes the dialog by itself.
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog de= builder.create();
			de.show();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		// Marks this screen as the current menu entry each time it comes back to the front.
		super.onResume();
		((GewaraAppClub) getApplication()).menuCurAct = Constant.MENU_WALAACT;
	}

	private void initData() {
		((GewaraAppClub) getApplication()).menuCurAct = Constant.MENU_WALAACT;
		// The session may hold no location. In that case pointX and pointY stay null.
		Location loc = (Location) app.session.get("gps_cur_location");
		if (loc != null) {
			pointX = loc.getLongitude();
			pointY = loc.getLatitude();
		}

		getData(curShowId);
	}

	private void findViews() {
		send_wala_btn = (ImageButton) findViewById(R.id.send_wala_btn);
		gps_or_walaList_btn = (ImageButton) findViewById(R.id.gps_or_walaList_btn);
		alert_popup = (LinearLayout) findViewById(R.id.alert_popup);
		about_wala_top_txt = (TextView) findViewById(R.id.about_wala_top_txt);
		tabHost = (TabHost) findViewById(R.id.tabHost);
		contentView = (PullToRefreshListView) findViewById(R.id.plaza_list);
		// Pulling the main list reloads the first page of the current mode (type 1).
		contentView.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				isPullFlash = true;
				pullListFlash(curShowId,1);
			}
		});
		mywalaListView = (PullToRefreshListView)findViewById(R.id.mywala_listView);
		// Pulling the tab list reloads the first page of the current tab (type 2).
		mywalaListView.setOnRefreshListener(new OnRefreshListener() {

			public void onRefresh() {
				isPullFlash = true;
				pullListFlash(curShowId,2);
			}
		});
		progressView = (ProgressView) findViewById(R.id.about_walas_progress_view);
		progressCenter = (ProgressView) findViewById(R.id.about_walas_progress_view_center);


	}

	/**
	 * Adds three tabs that all show the same list view, so a tab switch only changes which task
	 * fills it. setup() must come before addTab because this TabHost is found by id and is not
	 * hosted by a TabActivity.
	 */
	private void setupTabHost(){
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();

		// A new button is inflated for each tab. The first gets the selected background and the
		// other two get the plain one, which matches setCurrentTab(0).
		tabWidget_Btn = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("@ 我的");
		tabWidget_Btn.setBackgroundResource(R.drawable.wala_n_b_1);
		tabSpec = tabHost.newTabSpec(sendToMeId).setIndicator(tabWidget_Btn).setContent(R.id.mywala_listView);
		tabHost.addTab(tabSpec);

		tabWidget_Btn = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("评　论");
		tabWidget_Btn.setBackgroundResource(R.drawable.wala_n_bg_1);
		tabSpec = tabHost.newTabSpec(commentId).setIndicator(tabWidget_Btn).setContent(R.id.mywala_listView);
		tabHost.addTab(tabSpec);

		tabWidget_Btn = (Button) getLayoutInflater().inflate(R.layout.tab1, null);
		tabWidget_Btn.setText("发　表");
		tabWidget_Btn.setBackgroundResource(R.drawable.wala_n_bg_1);
		tabSpec = tabHost.newTabSpec(my_sendId).setIndicator(tabWidget_Btn).setContent(R.id.mywala_listView);
		tabHost.addTab(tabSpec);

		tabHost.setCurrentTab(0);

		// Runs on every tab switch. It recolors the indicators, resets the tab paging fields, and
		// starts the first-page task for the new tab.
		tabHost.setOnTabChangedListener(new OnTabChangeListener() {

			public void onTabChanged(String tabId) {
				// Every indicator is repainted, so only the current tab keeps the selected
				// background.
				final int count = tabWidget.getChildCount();
				for (int i = 0; i < count; i++) {
					if(i == tabHost.getCurrentTab()){
						tabWidget.getChildAt(i).setBackgroundResource(R.drawable.wala_n_b_1);
					}else{
						tabWidget.getChildAt(i).setBackgroundResource(R.drawable.wala_n_bg_1);
					}
				}
				// The new tab starts at offset 0. meCount is not reset here; the mention task sets
				// it from the adapter size when it finishes.
				meFrom = 0;
				receiveFrom = 0;
				sendFrom = 0;
				receiveCount = 0;
				sendCount = 0;

				if (tabId.equals(sendToMeId)) {
					getMeCommentTask = new GetMeCommentTask();
					// The offsets were just set to 0, so this branch shows the center indicator.
					if (meFrom == 0) {
						progressCenter.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
					}else {
						progressCenter.setVisibility(View.GONE);
						progressView.setVisibility(View.VISIBLE);
					}
					getMeCommentTask.execute(String.valueOf(meFrom),"10");
				}else if (tabId.equals(commentId)) {
					getReceiveCommentTask = new GetReceiveCommentTask();
					if (receiveFrom == 0) {
						progressCenter.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
					}else {
						progressCenter.setVisibility(View.GONE);
						progressView.setVisibility(View.VISIBLE);
					}
					getReceiveCommentTask.execute(String.valueOf(receiveFrom),"10");
				}else {
					getSendCommentTask = new GetSendCommentTask();
					if (sendFrom == 0) {
						progressCenter.setVisibility(View.VISIBLE);
						progressView.setVisibility(View.GONE);
					}else {
						progressCenter.setVisibility(View.GONE);
						progressView.setVisibility(View.VISIBLE);
					}
					getSendCommentTask.execute(String.valueOf(sendFrom),"10");
				}

			}
		});
	}

	private void visibleTwoBtn(){
		send_wala_btn.setVisibility(View.VISIBLE);
		gps_or_walaList_btn.setVisibility(View.VISIBLE);
	}
	private void goneTwoBtn(){
		send_wala_btn.setVisibility(View.GONE);
		gps_or_walaList_btn.setVisibility(View.GONE);
	}
	private void initViews() {
		// Both outcomes of the Class.forName probe start PlazaMapsActivity with
		// ABOUT_WALA_REQUEST. If the maps class is missing, the stack trace is printed first.
		gps_or_walaList_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				try {
					Class.forName("com.google.android.maps.MapActivity");
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent(AboutWalasActivity.this, PlazaMapsActivity.class);
					startActivityForResult(intent, ABOUT_WALA_REQUEST);
					return;
				}
				Intent intent = new Intent(AboutWalasActivity.this, PlazaMapsActivity.class);
				startActivityForResult(intent, ABOUT_WALA_REQUEST);
			}
		});

		send_wala_btn.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Opens the compose screen for a new topic (wala_type 1). When it returns,
				// onActivityResult switches to the nearby list.
				Intent intent = new Intent(AboutWalasActivity.this, SendWalaActivity.class);
				intent.putExtra("tag", "topic");
				intent.putExtra("wala_type", 1);
				startActivityForResult(intent, SENDWALA);	
			}
		});

		// One TextView is the empty view of both lists and is also added to the window further
		// down at fill-parent size. getData and onClick change its text for each mode.
		TextView nullTxtView = new TextView(this);
		nullTxtView.setText(R.string.listview_empty); /* 数据为空时候显示的文字 */
		nullTxtView.setGravity(Gravity.CENTER);
		contentView.setEmptyView(nullTxtView);
		mywalaListView.setEmptyView(nullTxtView);
		// Both lists get the long-press menu built in onCreateContextMenu.
		registerForContextMenu(contentView);
		registerForContextMenu(mywalaListView);
		
		// A tap opens the detail screen for the row's commentid. Rows on the received tab are
		// ReComment and rows on the other two tabs are Comment, so the cast follows the tab tag.
		mywalaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position,  
					long id) { 
				Intent intent = new Intent(AboutWalasActivity.this, WalaDetailActivity.class);
				if (tabHost.getCurrentTabTag().equals(commentId)) {
					reComment = (ReComment) parent.getItemAtPosition(position);
					intent.putExtra("commentid", reComment.commentid);
				}else {
					comment = (Comment) parent.getItemAtPosition(position);
					intent.putExtra("commentid", comment.commentid);
				}
				startActivity(intent);
			}
		});
		
		// Applies the main list's paging rule to each tab. For example, meCount 20 requests offset
		// 20 with the bottom indicator, while meCount 0 reloads offset 0 with the center one. This
		// listener does not clear isPullFlash.
		mywalaListView.setOnStopScrollListener(new OnStopScrollListner() {
			
			public void onStopScroll(AbsListView view) {
				if (progressView.getVisibility()==View.VISIBLE) {
					return;
				} else {
					
					String tagStr = tabHost.getCurrentTabTag();
					if (tagStr.equals(sendToMeId)) {		
						if (meCount%10==0) {
							meFrom = meCount;
							getMeCommentTask = new GetMeCommentTask();
							if (meFrom == 0) {
								progressCenter.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
							}else {
								progressCenter.setVisibility(View.GONE);
								progressView.setVisibility(View.VISIBLE);
							}
							getMeCommentTask.execute(String.valueOf(meFrom),"10");
						}
						
					}else if (tagStr.equals(commentId)) {
						if (receiveCount%10==0) {
							receiveFrom = receiveCount;
							getReceiveCommentTask = new GetReceiveCommentTask();
							if (receiveFrom == 0) {
								progressCenter.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
							}else {
								progressCenter.setVisibility(View.GONE);
								progressView.setVisibility(View.VISIBLE);
							}
							getReceiveCommentTask.execute(String.valueOf(receiveFrom),"10");
						}
					}else if (tagStr.equals(my_sendId)) {
						if (sendCount%10==0) {
							sendFrom = sendCount;
							getSendCommentTask = new GetSendCommentTask();
							if (sendFrom == 0) {
								progressCenter.setVisibility(View.VISIBLE);
								progressView.setVisibility(View.GONE);
							}else {
								progressCenter.setVisibility(View.GONE);
								progressView.setVisibility(View.VISIBLE);
							}
							getSendCommentTask.execute(String.valueOf(sendFrom),"10");
						}
					}
				}
				
			}
		});
		
		
		// Tabs are set up here so that they exist before getData may call setCurrentTab.
		setupTabHost();

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT); 
		// Attaches the shared empty view to the window, filling the parent.
		addContentView(nullTxtView, params);
		
		contentView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent, View view, int position,  
					long id) { 
				// Only Comment rows reach the main list, so the cast holds in modes 1 to 3.
				comment = (Comment) parent.getItemAtPosition(position);
				Intent intent = new Intent(AboutWalasActivity.this, WalaDetailActivity.class);
				intent.putExtra("commentid", comment.commentid);
				startActivity(intent);
			}
		});

		contentView.setOnStopScrollListener(new OnStopScrollListner() {

			public void onStopScroll(AbsListView view) {
				// Cleared first, so that a page loaded by scrolling does not call
				// onRefreshComplete.
				isPullFlash = false;
				if (progressView.getVisibility()==View.VISIBLE) {
					return;
				} else {
					// Mode 4 has no case, because its rows live in the tab list and not in this
					// one.
					switch (curShowId) {
					case 1:
						// For example, collectCount 20 sets collectFrom to 20 and fetches 10 more
						// rows, while collectCount 25 fetches nothing.
						if (collectCount%10==0) {
							collectFrom = collectCount;
							getMyCollectTask = new GetMyCollectTask();
							getMyCollectTask.execute(String.valueOf(collectFrom),"10");
						}
						break;
					case 2:
						if (nearCount%10==0) {
							nearFrom = nearCount;
							getNearUserTask = new GetNearUserTask();
							getNearUserTask.execute(String.valueOf(nearFrom),"10");
						}
						break;
					case 3:
						if (venueCount%10==0) {
							venueFrom = venueCount;
							getVenueUserTask = new GetVenueUserTask();
							getVenueUserTask.execute(String.valueOf(venueFrom),"10");
						}
						break;
					default:
						break;
					}

				}
			}
		});
		// Builds the mode popup once. Its four entries route to this activity's onClick, and it is
		// created focusable with a background drawable.
		popView = mInflater.inflate(R.layout.popup_about_wala, null);
		my_care_txt = (TextView) popView.findViewById(R.id.my_care);
		my_near_txt = (TextView) popView.findViewById(R.id.my_near);
		same_venue_txt = (TextView) popView.findViewById(R.id.same_venue);
		my_wala_txt = (TextView) popView.findViewById(R.id.my_wala);
		my_care_txt.setOnClickListener(this);
		my_near_txt.setOnClickListener(this);
		same_venue_txt.setOnClickListener(this);
		my_wala_txt.setOnClickListener(this);
		popup = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,true);
		popup.setBackgroundDrawable(getResources().getDrawable(
		R.drawable.dot));
		alert_popup.setOnClickListener(new OnClickListener(){

			// setBg runs before every show so that the entry for curShowId is highlighted. The
			// popup is placed 10 pixels below the bottom of the header's parent.
			public void onClick(View v) {
				setBg();
				popup.setAnimationStyle(R.style.popupAnimation);
				View parent = (View)v.getParent();
				popup.showAtLocation(parent, Gravity.TOP|Gravity.CENTER_HORIZONTAL,0, parent.getBottom()+10);
			}});

	}

	/**
	 * Last started task of each kind. Every load creates a new instance because an AsyncTask can
	 * be executed only once.
	 */
	private GetNearUserTask getNearUserTask;

	private GetVenueUserTask getVenueUserTask;

	private GetMyCollectTask getMyCollectTask;

	private GetMeCommentTask getMeCommentTask;

	private GetReceiveCommentTask getReceiveCommentTask;

	private GetSendCommentTask getSendCommentTask;

	/**
	 * type 1 refreshes the main list for curShowId, and type 2 refreshes the current tab. Only the
	 * collect case also clears its count; nearby and venue take their counts from the adapter size
	 * after loading. Setting clickToChange makes the task's onPreExecute show the center
	 * indicator.
	 */
	private void pullListFlash(final int curTypeId , final int type){
		if (type==1) {
			switch (curTypeId) {
			case 1:
				collectFrom = 0;
				collectCount = 0;
				clickToChange = true;
				getMyCollectTask = new GetMyCollectTask();
				getMyCollectTask.execute(String.valueOf(collectFrom),"10");
				break;
			case 2:
				nearFrom = 0;
				clickToChange = true;
				getNearUserTask = new GetNearUserTask();
				getNearUserTask.execute(String.valueOf(nearFrom),"10");
				break;
			case 3:
				venueFrom = 0;
				clickToChange = true;
				getVenueUserTask = new GetVenueUserTask();
				getVenueUserTask.execute(String.valueOf(venueFrom),"10");
				break;

			// Any other mode falls back to the nearby list and sets curShowId to 2.
			default:
				curShowId = 2;
				nearFrom = 0;
				clickToChange = true;
				getNearUserTask = new GetNearUserTask();
				getNearUserTask.execute(String.valueOf(nearFrom),"10");
				break;
			}
		}else if (type==2) {
			// All tab offsets go to 0, so the first page replaces the current tab's adapter.
			// meCount is left as is.
			meFrom = 0;
			receiveFrom = 0;
			sendFrom = 0;
			receiveCount = 0;
			sendCount = 0;

			String tagStr = tabHost.getCurrentTabTag();
			if (tagStr.equals(sendToMeId)) {
				getMeCommentTask = new GetMeCommentTask();
				// Both indicators are hidden here. The tab tasks' onPreExecute does not change
				// them.
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				getMeCommentTask.execute(String.valueOf(meFrom),"10");
			}else if (tagStr.equals(commentId)) {
				getReceiveCommentTask = new GetReceiveCommentTask();
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				getReceiveCommentTask.execute(String.valueOf(receiveFrom),"10");
			}else {
				getSendCommentTask = new GetSendCommentTask();
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				getSendCommentTask.execute(String.valueOf(sendFrom),"10");
			}

		}

	}

	/**
	 * Starts true and is cleared when a collect, nearby or venue task finishes. While it is true,
	 * those tasks show the center indicator; after that, they show the bottom one. onClick and
	 * pullListFlash set it again before a first-page load.
	 */
	private boolean clickToChange = true;

	/**
	 * Switches to mode curTypeId and loads its first page. Each case sets the title, chooses the
	 * visible list and which header buttons show, resets the paging fields, and starts its task.
	 * Unknown ids behave as mode 1, such as 0 from onCreate's default or a code returned by the
	 * map screen.
	 */
	private void getData(int curTypeId){
		// Mode switches are never pull refreshes, so onRefreshComplete is not called for them.
		isPullFlash = false; 
		switch (curTypeId) {
		case 1:
			((TextView) contentView.getEmptyView()).setText(R.string.listview_empty);
			contentView.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			curShowId = 1;
			about_wala_top_txt.setText("我的关注");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			// The collect list shows the compose button but hides the map button.
			gps_or_walaList_btn.setVisibility(View.GONE);
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			getMyCollectTask = new GetMyCollectTask();
			getMyCollectTask.execute(String.valueOf(collectFrom),"10");
			break;
		case 2:
			((TextView) contentView.getEmptyView()).setText(R.string.listview_empty);
			contentView.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			curShowId = 2;
			about_wala_top_txt.setText("附近");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.VISIBLE);
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			nearFrom = 0;
			nearCount = 0;
			getNearUserTask = new GetNearUserTask();
			getNearUserTask.execute(String.valueOf(nearFrom),"10");
			break;
		case 3:
			((TextView) contentView.getEmptyView()).setText("购票后可看到同一场馆好友动态哦!");
			contentView.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			curShowId = 3;
			about_wala_top_txt.setText("同一场馆");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.GONE);
			nearFrom = 0;
			nearCount = 0;
			collectFrom = 0;
			collectCount = 0;
			venueFrom = 0;
			venueCount = 0;
			getVenueUserTask = new GetVenueUserTask();
			getVenueUserTask.execute(String.valueOf(venueFrom),"10");
			break;
		// Mode 4 shows the tab host and hides both header buttons. setCurrentTab(0) comes after
		// the mention task starts, and it fires the tab listener only if another tab was current.
		case 4:
			contentView.setVisibility(View.GONE);
			tabHost.setVisibility(View.VISIBLE);
			curShowId = 4;
			about_wala_top_txt.setText("我的哇啦");
			goneTwoBtn();
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			meFrom = 0;
			getMeCommentTask = new GetMeCommentTask();
			getMeCommentTask.execute(String.valueOf(meFrom),"10");
			tabHost.setCurrentTab(0);
			break;
		default:
			contentView.setVisibility(View.VISIBLE);
			tabHost.setVisibility(View.GONE);
			curShowId = 1;
			about_wala_top_txt.setText("我的关注");
			tabHost.setVisibility(View.GONE);
			visibleTwoBtn();
			gps_or_walaList_btn.setVisibility(View.GONE);
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			getMyCollectTask = new GetMyCollectTask();
			getMyCollectTask.execute(String.valueOf(collectFrom),"10");
			break;
		}
	}

	/**
	 * Highlights the popup entry for curShowId with pop_choosed_bg and gives the other three
	 * pop_txt_bg. Any other mode leaves the backgrounds as they are.
	 */
	private void setBg(){
		int[] idArray = new int[]{R.id.my_care,R.id.my_near,R.id.same_venue,R.id.my_wala};
		switch (curShowId) {
		case 1:
			popView.findViewById(R.id.my_care)
			.setBackgroundResource(R.drawable.pop_choosed_bg);
			int excludeId=R.id.my_care;
			for (int id : idArray) {
				if(id!=excludeId)
					popView.findViewById(id)
					.setBackgroundResource(R.drawable.pop_txt_bg);
			}
			break;
		case 2:
			popView.findViewById(R.id.my_near)
			.setBackgroundResource(R.drawable.pop_choosed_bg);
			excludeId=R.id.my_near;
			for (int id : idArray) {
				if(id!=excludeId)
					popView.findViewById(id)
					.setBackgroundResource(R.drawable.pop_txt_bg);
			}
			break;
		case 3:
			popView.findViewById(R.id.same_venue)
			.setBackgroundResource(R.drawable.pop_choosed_bg);
			excludeId=R.id.same_venue;
			for (int id : idArray) {
				if(id!=excludeId)
					popView.findViewById(id)
					.setBackgroundResource(R.drawable.pop_txt_bg);
			}
			break;
		case 4:
			popView.findViewById(R.id.my_wala)
			.setBackgroundResource(R.drawable.pop_choosed_bg);
			excludeId=R.id.my_wala;
			for (int id : idArray) {
				if(id!=excludeId)
					popView.findViewById(id)
					.setBackgroundResource(R.drawable.pop_txt_bg);
			}
			break;
		}
	}

	/**
	 * Session nickname, read again for each received-comment row. The ""+ concatenation turns a
	 * missing value into the text "null".
	 */
	private String nickName;
	/**
	 * Only the four popup TextViews use this listener, so the cast to TextView holds, and the
	 * header title copies the chosen entry. Each branch mirrors the matching getData case but also
	 * dismisses the popup and sets clickToChange for the center indicator.
	 */
	public void onClick(View v) {
		about_wala_top_txt.setText(((TextView)v).getText());
		switch (v.getId()) {
		case R.id.my_care:
			isPullFlash = false;
			if (popup.isShowing()) {
				popup.dismiss();
			}
			gps_or_walaList_btn.setVisibility(View.GONE);
			((TextView) contentView.getEmptyView()).setText(R.string.listview_empty);
			tabHost.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			clickToChange = true;
			curShowId = 1;
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			getMyCollectTask = new GetMyCollectTask();
			getMyCollectTask.execute(String.valueOf(collectFrom),"10");
			break;
		case R.id.my_near:

			gps_or_walaList_btn.setVisibility(View.VISIBLE);
			isPullFlash = false;
			if (popup.isShowing()) {
				popup.dismiss();
			}
			((TextView) contentView.getEmptyView()).setText(R.string.listview_empty);
			tabHost.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			clickToChange = true;
			curShowId = 2;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			nearFrom = 0;
			nearCount = 0;
			getNearUserTask = new GetNearUserTask();
			getNearUserTask.execute(String.valueOf(nearFrom),"10");
			break;
		case R.id.same_venue:
			gps_or_walaList_btn.setVisibility(View.GONE);
			isPullFlash = false;
			if (popup.isShowing()) {
				popup.dismiss();
			}
			((TextView) contentView.getEmptyView()).setText("购票后可看到同一场馆好友动态哦!");
			tabHost.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			clickToChange = true;
			curShowId = 3;
			nearFrom = 0;
			nearCount = 0;
			collectFrom = 0;
			collectCount = 0;
			venueFrom = 0;
			venueCount = 0;
			getVenueUserTask = new GetVenueUserTask();
			getVenueUserTask.execute(String.valueOf(venueFrom),"10");
			break;
		case R.id.my_wala:
			isPullFlash = false;
			if (popup.isShowing()) {
				popup.dismiss();
			}
			tabHost.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			curShowId = 4;
			nearFrom = 0;
			nearCount = 0;
			venueFrom = 0;
			venueCount = 0;
			collectFrom = 0;
			collectCount = 0;
			meFrom = 0;
			getMeCommentTask = new GetMeCommentTask();
			// meFrom was set to 0 just above, so the center indicator is shown.
			if (meFrom == 0) {
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else {
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			getMeCommentTask.execute(String.valueOf(meFrom),"10");
			// If another tab was current, this switch fires the tab listener, which resets the tab
			// offsets and starts the mention task.
			tabHost.setCurrentTab(0);
			break;
		default:
			break;
		}

	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Works on both lists. The row is looked up by the menu info position and stored in
		// reComment or comment by its runtime type, for onContextItemSelected to read.
		Object row = ((AdapterView<?>) v).getItemAtPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
		if (row instanceof ReComment) {
			reComment = (ReComment) row;
		} else {
			comment = (Comment) row;
		}
		menu.setHeaderTitle(getString(R.string.menu_head));
		menu.add(0, REPLY_ID, 0, getString(R.string.reply0));
		menu.add(0, RESHIP_ID, 0, getString(R.string.reship0));
		menu.add(0, DETAIL_ID, 0, getString(R.string.detail));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case REPLY_ID:
			Intent intent_l = new Intent(AboutWalasActivity.this,
					SendWalaActivity.class);
			// The ReComment row is used only in mode 4 with the received tab current; everywhere
			// else the last Comment row is used. A reply sends wala_type 2 with relatedid and
			// body.
			if (curShowId == 4 && tabHost.getCurrentTabTag().equals(commentId)) {
				intent_l.putExtra("relatedid", reComment.commentid);
				intent_l.putExtra("body", reComment.body);
				intent_l.putExtra("wala_type", 2);
			}else {
				intent_l.putExtra("relatedid", comment.commentid);
				intent_l.putExtra("body", comment.body);
				intent_l.putExtra("wala_type", 2);
			}
			startActivity(intent_l);
			break;
		case RESHIP_ID:
			Intent intent_f = new Intent(AboutWalasActivity.this, SendWalaActivity.class);
			// A reship sends wala_type 3 with transferid. The ReComment branch passes an empty
			// tag, while Comment rows pass their own tag.
			if (curShowId == 4 && tabHost.getCurrentTabTag().equals(commentId)) {
				intent_f.putExtra("transferid", reComment.commentid);
				intent_f.putExtra("tag", "");
				intent_f.putExtra("body", reComment.body);
				intent_f.putExtra("wala_type", 3);
			}else {
				intent_f.putExtra("transferid", comment.commentid);
				intent_f.putExtra("tag", comment.tag);
				intent_f.putExtra("body", comment.body);
				intent_f.putExtra("wala_type", 3);
			}
			startActivity(intent_f);
			break;
		case DETAIL_ID:
			Intent intent = new Intent(AboutWalasActivity.this,
					MemDetailActivity.class);
			// Opens the member profile of the selected row's author.
			if (curShowId == 4 && tabHost.getCurrentTabTag().equals(commentId)) {
				intent.putExtra("memberId", reComment.memberid);
				intent.putExtra("nickName", reComment.nickname);
			}else {
				intent.putExtra("memberId", comment.memberid);
				intent.putExtra("nickName", comment.nickname);
			}
			startActivity(intent);
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	/**
	 * Member id of the last tapped avatar. It lets the profile open after login returns under
	 * GOUSERDETAIL.
	 */
	private String tempMemberid;

	private final int GOUSERDETAIL = 0x0155;

	private final int SENDWALA = 0x0160;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The map screen's result code doubles as a mode id. RESULT_OK keeps the current list; any
		// other code goes to getData, so 3 opens the same-venue list and RESULT_CANCELED (0) opens
		// the collect list.
		if (ABOUT_WALA_REQUEST == requestCode) {
			if (resultCode != Activity.RESULT_OK) {
				getData(resultCode);
			}
		}else if (GOUSERDETAIL == requestCode) {
			// Opens the profile only if the session now reports the logged-in state; otherwise
			// nothing happens.
			Integer user_state = (Integer) app.session.get("user_state");
			if (null!=user_state&&Constant.USER_STATE_LOGIN == user_state) {// 已经登录成功了
				Intent intent = new Intent(AboutWalasActivity.this,
						MemDetailActivity.class);
				intent.putExtra("memberId", tempMemberid);
				startActivity(intent);
			}	
		}else if(SENDWALA == requestCode) {
			// After the compose screen returns, the view switches to the nearby list from its
			// first page.
			nearFrom = 0;
			getData(2);
		}
	}

	/**
	 * Loads a page of nearby comments for the stored coordinates. params[0] is the offset and
	 * params[1] the page size, both as strings.
	 */
	class GetNearUserTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Offset of this run, parsed from params[0].
		 */
		int startNum;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Center indicator before the first completed main-list load, bottom indicator
			// afterward; see clickToChange.
			if (clickToChange) {
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else {
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			// Hides the empty text while the load runs.
			contentView.getEmptyView().setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			// The coordinates are sent in their string form; null ones become "null".
			postdata.put("pointx", "" + String.valueOf(pointX));
			postdata.put("pointy", "" + String.valueOf(pointY));
			postdata.put("R","5000");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			startNum = Integer.valueOf(params[0]);
			try {
				// The listener parses the XML reply into nearFeed. If nearFeed is still null when
				// makeHTTPRequest returns, the run is handled like an IOException and returns -2.
				httpUtil.makeHTTPRequest("https://api.ticketclub.example/api/mobile/nearUserCommentList.xhtml", postdata,
						null, new OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response,
							int responseCode) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							nearFeed = (CommentFeed) parserUtil.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,
									response);
						}
					}
				}, 1);
				if (nearFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) { // 网络连接异常 
				e.printStackTrace(); 
				return -2; 
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			// From here on, main-list loads show the bottom indicator until a mode switch or pull
			// sets the flag again.
			clickToChange = false;
			if (result==-2) { // 网络连接异常 
				showDialog(Constant.NETWORK_ERROR);
			}else {
				if (result == 1) {
					// An offset above 0 appends to the shared adapter, and offset 0 replaces it.
					// For example, from 10 adds the new rows after the existing 10.
					if (nearFrom > 0) {
						commentAdapter.getmList().addAll(nearFeed.getCommentList());
					} else {
						commentAdapter = new CommentAdapter(nearFeed.getCommentList()); 
						contentView.setAdapter(commentAdapter); 
					} 
					// The count is the adapter size, so the next stop-scroll requests the offset
					// right after the last row.
					nearCount = commentAdapter.getmList().size();
					
					// Only a pull refresh ends the list's refresh state.
					if (isPullFlash==true) {
						contentView.onRefreshComplete();
					}
					commentAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Loads a page of the collect list. It has the same request shape as the nearby task but sends
	 * no coordinates.
	 */
	class GetMyCollectTask extends AsyncTask<String, Void, Integer> {
		int startNum;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (clickToChange) {
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else {
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			contentView.getEmptyView().setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			startNum = Integer.valueOf(params[0]);
			try {
				httpUtil.makeHTTPRequest("https://api.ticketclub.example/api/mobile/collectCommentList.xhtml", postdata, null, new OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response,
							int responseCode) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							collectFeed = (CommentFeed) parserUtil.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,
									response);
						}
					}
				}, 1);
				if (collectFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) { // 网络连接异常 
				e.printStackTrace(); 
				return -2; 
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			clickToChange = false;
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result==-2) { // 网络连接异常 
				showDialog(Constant.NETWORK_ERROR);
			}else {
				if (result == 1) {
					// The count grows by the feed's commentCount, not by the adapter size.
					// pullListFlash and getData reset it before a first-page load.
					collectCount += collectFeed.getCommentCount();

					if (collectFrom > 0) {
						// A page for offset 0 that finishes while collectFrom is already above 0
						// clears the list before appending, so its rows are not stacked onto old
						// ones.
						if (startNum==0) {
							commentAdapter.getmList().clear();
						}					
						commentAdapter.getmList().addAll(collectFeed.getCommentList());
					} else {
						commentAdapter = new CommentAdapter(collectFeed.getCommentList()); 
						contentView.setAdapter(commentAdapter); 
					}
					if (isPullFlash==true) {
						contentView.onRefreshComplete();
					}
					commentAdapter.notifyDataSetChanged();
				}
			}

		}
	}

	/**
	 * Loads a page of same-venue comments; the request is the same as the collect task's apart
	 * from the service.
	 */
	class GetVenueUserTask extends AsyncTask<String, Void, Integer> {
		int startNum;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (clickToChange) {
				progressCenter.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
			}else {
				progressCenter.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			}
			contentView.getEmptyView().setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			startNum = Integer.valueOf(params[0]);
			try {
				httpUtil.makeHTTPRequest("https://api.ticketclub.example/api/mobile/placeCommentList.xhtml", postdata,
						null, new OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response,
							int responseCode) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							venueFeed = (CommentFeed) parserUtil.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,
									response);
						}
					}
				}, 1);
				if (venueFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) { // 网络连接异常 
				e.printStackTrace(); 
				return -2; 
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			clickToChange = false;
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result==-2) { // 网络连接异常 
				showDialog(Constant.NETWORK_ERROR);
			}else {
				if (result == 1) {
					// The summed count is overwritten by the adapter size right after the rows are
					// merged.
					venueCount += venueFeed.getCommentCount();
					if (venueFrom > 0) {
						commentAdapter.getmList().addAll(venueFeed.getCommentList());
					} else {
						commentAdapter = new CommentAdapter(venueFeed.getCommentList()); 
						contentView.setAdapter(commentAdapter); 
					}
					venueCount = commentAdapter.getmList().size();
					if (isPullFlash==true) {
						contentView.onRefreshComplete();
					}
					commentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	//@我的评论列表，解析为Comment类
	class GetMeCommentTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The tab tasks leave the indicators to their callers' onPreExecute logic; only the
			// empty view is hidden here.
			mywalaListView.getEmptyView().setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.ticketclub.example/api/mobile/mentionMe.xhtml", postdata,
						null, new OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response,
							int responseCode) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							meFeed = (CommentFeed) parserUtil.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,
									response);
						}
					}
				}, 1);
				// A missing meFeed after the request returns -2, and onPostExecute then shows the
				// network error dialog.
				if (meFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) { // 网络连接异常 
				e.printStackTrace(); 
				return -2; 
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result==-2) { // 网络连接异常 
				showDialog(Constant.NETWORK_ERROR);
			}else {
				if (result == 1) {
					// As in the venue task, the count ends up as the adapter size once the new
					// rows are merged.
					meCount += meFeed.getCommentCount();
					if (meFrom > 0) {
						meCommentAdapter.getmList().addAll(meFeed.getCommentList());
					} else {
						meCommentAdapter = new MeCommentAdapter(meFeed.getCommentList()); 
						mywalaListView.setAdapter(meCommentAdapter); 
					}
					meCount = meCommentAdapter.getmList().size();
					if (isPullFlash==true) {
						mywalaListView.onRefreshComplete();
					}
					meCommentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	//我的评论里面用于发表的的评论列表    取的是xml里面的都是cmt类 
	class GetSendCommentTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mywalaListView.getEmptyView().setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			// The sent list also sends the session memberID, unlike the other tab requests.
			postdata.put("memberid", (String) app.session.get("memberID"));
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.ticketclub.example/api/mobile/userCommentList.xhtml", postdata,
						null, new OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response,
							int responseCode) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							sendFeed = (CommentFeed) parserUtil.getFeed(CommSAXParserUtil.COMMENTLISTHANDLER,
									response);
						}
					}
				}, 1);
				if (sendFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) { // 网络连接异常 
				e.printStackTrace(); 
				return -2; 
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result==-2) { // 网络连接异常 
				showDialog(Constant.NETWORK_ERROR);
			}else {
				if (result == 1) {
					// sendCount only grows by the feed count. The tab switch and the tab pull
					// refresh reset it to 0.
					sendCount += sendFeed.getCommentCount();
					if (sendFrom > 0) {
						sendAdapter.getmList().addAll(sendFeed.getCommentList());
					} else {
						sendAdapter = new CommentAdapter(sendFeed.getCommentList()); 
						mywalaListView.setAdapter(sendAdapter); 
					}
					if (isPullFlash==true) {
						mywalaListView.onRefreshComplete();
					}
					sendAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	//我的评论收到的评论列表   取的是Recomment类数据

	class GetReceiveCommentTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mywalaListView.getEmptyView().setVisibility(View.GONE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.ticketclub.example/api/mobile/receiveCommentList.xhtml", postdata,
						null, new OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response,
							int responseCode) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							// Parsed with the ReComment handler, so this tab's rows are ReComment.
							// At offset 0, reCommentAdapter replaces the tab adapter.
							receiveFeed = (ReCommentFeed) parserUtil.getFeed(CommSAXParserUtil.RECOMMENTHANDLER, response);
						}
					}
				}, 1);
				if (receiveFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) { // 网络连接异常 
				e.printStackTrace(); 
				return -2; 
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressCenter.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			if (result==-2) { // 网络连接异常 
				showDialog(Constant.NETWORK_ERROR);
			}else {
				if (result == 1) {
					// receiveCount grows by the feed's own count. It is reset only by a tab switch
					// or a tab pull refresh.
					receiveCount += receiveFeed.getReCommentCount();
					if (receiveFrom > 0) {
						reCommentAdapter.getmList().addAll(receiveFeed.getReCommentList());
					} else {
						reCommentAdapter = new ReCommentAdapter(receiveFeed.getReCommentList()); 
						mywalaListView.setAdapter(reCommentAdapter); 
					}
					if (isPullFlash==true) {
						mywalaListView.onRefreshComplete();
					}
					reCommentAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Binds Comment rows to common_wala for the three main lists and the sent tab. It keeps the
	 * feed's list itself, so addAll on getmList grows the adapter in place before
	 * notifyDataSetChanged.
	 */
	class CommentAdapter extends BaseAdapter {
		private List<Comment> mList;

		public CommentAdapter(List<Comment> commentList) { 
			this.mList = commentList; 
		} 

		public List<Comment> getmList() {
			return mList;
		}

		public void setmList(List<Comment> mList) {
			this.mList = mList;
		}

		public int getCount() { 
			return mList.size(); 
		} 
		public Object getItem(int position) { 
			return mList.get(position); 
		} 
		public long getItemId(int position) { 
			return position; 
		} 
		/**
		 * holder and comment are reassigned on every getView call. They hold the row being bound,
		 * not any state for a particular row.
		 */
		private ViewHolder holder;

		private Comment comment;
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Captured so that the avatar click reads the row at this position when tapped.
			final int pos = position;

			// A recycled view carries its holder in its tag, so view lookups happen only on
			// inflate.
			if (convertView != null) { 
				holder = (ViewHolder) convertView.getTag();
			} else { 
				convertView = mInflater.inflate(R.layout.common_wala, null); 
				holder = new ViewHolder(); 
				holder.commLogo = (ImageView) convertView.findViewById(R.id.user_logo);
				holder.commName = (TextView) convertView.findViewById(R.id.user_nick);
				holder.commInfo = (TextView) convertView.findViewById(R.id.content);
				holder.commTime = (TextView) convertView.findViewById(R.id.add_time);
				holder.commPic = (ImageView) convertView.findViewById(R.id.comment_item2_pic);
				holder.commReplyText = (TextView) convertView.findViewById(R.id.liuyan_count);
				holder.commReshipText = (TextView) convertView.findViewById(R.id.zhuanfa_count);
				holder.transferLayout = (LinearLayout) convertView.findViewById(R.id.comment_item2_transfer);            	 
				holder.transferBodyText = (TextView) convertView.findViewById(R.id.comment_item2_transfer_body);
				holder.transferPicImg = (ImageView) convertView.findViewById(R.id.comment_item2_transfer_pic);
				holder.commentLineIv = (ImageView) convertView.findViewById(R.id.comment_item_line);
				convertView.setTag(holder);
			} 
			comment = mList.get(position);

			holder.commLogo.setTag(comment.logo);
			// A logged-out user goes to LoginActivity. tempMemberid is set first so that
			// onActivityResult can open the profile afterward.
			holder.commLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Comment comment2 = mList.get(pos);
					Integer user_state = (Integer) app.session.get("user_state");
					tempMemberid = comment2.memberid;
					if (null!=user_state&&Constant.USER_STATE_LOGIN == user_state) {// 已经登录成功了
						Intent intent = new Intent(AboutWalasActivity.this, MemDetailActivity.class);
						intent.putExtra("memberId", comment2.memberid);
						intent.putExtra("nickName", comment2.nickname);
						intent.putExtra("logo", comment2.logo);
						startActivity(intent);
					} else {// 还没有登录，先登录
						Intent intentLogin = new Intent(AboutWalasActivity.this, LoginActivity.class);
						startActivityForResult(intentLogin, GOUSERDETAIL);
					}
				}
			});

			imageLoader.DisplayImage(comment.logo, AboutWalasActivity.this, holder.commLogo,Constant.head_corner);
			holder.commName.setText(comment.nickname);
			holder.commInfo.setText(comment.body);
			holder.commTime.setText(comment.addtime);


			// Recycled rows may have the picture shown from an earlier row, so each branch sets
			// the visibility explicitly.
			if (StringUtils.isBlank(comment.smallpicture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setVisibility(View.VISIBLE);
				holder.commPic.setTag(comment.smallpicture);
				imageLoader.DisplayImage(comment.smallpicture,AboutWalasActivity.this, holder.commPic);
			}
			// A non-blank transferid shows the reshipped post: the reship label, the original
			// author's nickname in color, then the original body.
			if(StringUtils.isNotBlank(comment.transferid))
			{
				holder.commentLineIv.setVisibility(View.VISIBLE);
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0)+ "<FONT COLOR=\"#cc6600\">@"+comment.transfernickname+" </FONT>"+  comment.transferbody));
				if (StringUtils.isBlank(comment.tansfersmallpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(comment.tansfersmallpicture);
					imageLoader.DisplayImage(comment.tansfersmallpicture,AboutWalasActivity.this, holder.transferPicImg);
				}
			}
			else
			{   holder.commentLineIv.setVisibility(View.GONE);
			holder. transferLayout.setVisibility(View.GONE);
			}
			holder.commReplyText.setText(comment.replycount);
			holder.commReshipText.setText(comment.transfercount);
			return convertView; 
		}
	} 
	/**
	 * Cached child views of one common_wala row for CommentAdapter.
	 */
	class ViewHolder { 
		ImageView commLogo;
		TextView commName;
		TextView commInfo;
		TextView commTime;
		ImageView commPic;
		TextView commReplyText;
		TextView commReshipText;
		LinearLayout transferLayout;
		TextView transferBodyText;
		ImageView transferPicImg;
		ImageView commentLineIv;
	} 

	/**
	 * Binds ReComment rows for the received tab to recomment_item.
	 */
	class ReCommentAdapter extends BaseAdapter {
		private List<ReComment> mList;

		public ReCommentAdapter(List<ReComment> commentList) { 
			this.mList = commentList; 
		} 

		public List<ReComment> getmList() {
			return mList;
		}

		public void setmList(List<ReComment> mList) {
			this.mList = mList;
		}

		public int getCount() { 
			return mList.size(); 
		} 
		public Object getItem(int position) { 
			return mList.get(position); 
		} 
		public long getItemId(int position) { 
			return position; 
		} 
		private ReCommentViewHolder holder;

		private ReComment comment;
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			if (convertView != null) { 
				holder = (ReCommentViewHolder) convertView.getTag();
			} else { 
				convertView = mInflater.inflate(R.layout.recomment_item, null); 
				holder = new ReCommentViewHolder(); 
				holder.comContent = (LinearLayout) convertView.findViewById(R.id.layout_comment_content);
				holder.commLogo = (ImageView) convertView.findViewById(R.id.img_comment_logo);
				holder.commName = (TextView) convertView.findViewById(R.id.tv_comment_nickname);
				holder.commInfo = (TextView) convertView.findViewById(R.id.tv_comment_info);
				holder.commTime = (TextView) convertView.findViewById(R.id.tv_comment_time);
				holder.commReplyText = (TextView) convertView.findViewById(R.id.tv_comment_reply);
				convertView.setTag(holder);
			} 
			comment = mList.get(position);

			holder.commLogo.setTag(comment.logo);
			holder.commLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ReComment comment2 = mList.get(pos);
					Integer user_state = (Integer) app.session.get("user_state");
					tempMemberid = comment2.memberid;
					if (null!=user_state&&Constant.USER_STATE_LOGIN == user_state) {// 已经登录成功了
						Intent intent = new Intent(AboutWalasActivity.this, MemDetailActivity.class);
						intent.putExtra("memberId", comment2.memberid);
						startActivity(intent);
					} else {// 还没有登录，先登录
						Intent intentLogin = new Intent(AboutWalasActivity.this, LoginActivity.class);
						startActivityForResult(intentLogin, GOUSERDETAIL);
					}
				}
			});

			imageLoader.DisplayImage(comment.logo, AboutWalasActivity.this, holder.commLogo);
			holder.commName.setText(comment.nickname);
			nickName=""+app.session.get("nickName");
			// Shows the reply label, the session user's nickname in color, and the commented body.
			holder.commInfo.setText(Html.fromHtml(getString(R.string.reply0)+ "<FONT COLOR=\"#cc6600\">@"+ nickName +" : </FONT>"+comment.commentbody));
			holder.commTime.setText(comment.addtime);
			// The reply's own text goes under the reply label.
			holder.commReplyText.setText(getString(R.string.reply)+comment.body);
			
			return convertView; 
		}
	}
	/**
	 * Cached child views of one recomment_item row.
	 */
	public class ReCommentViewHolder { 
		LinearLayout comContent;
		ImageView commLogo;
		TextView commName;
		TextView commInfo;
		TextView commTime;
		TextView commReplyText;
	} 

	/**
	 * Uses the same layout and binding rules as CommentAdapter, but reads picture and
	 * transferpicture instead of the small picture fields.
	 */
	class MeCommentAdapter extends BaseAdapter {
		private List<Comment> mList;

		public MeCommentAdapter(List<Comment> commentList) { 
			this.mList = commentList; 
		} 

		public List<Comment> getmList() {
			return mList;
		}

		public void setmList(List<Comment> mList) {
			this.mList = mList;
		}

		public int getCount() { 
			return mList.size(); 
		} 
		public Object getItem(int position) { 
			return mList.get(position); 
		} 
		public long getItemId(int position) { 
			return position; 
		} 
		private MeCommentViewHolder holder;

		private Comment comment;
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			if (convertView != null) { 
				holder = (MeCommentViewHolder) convertView.getTag();
			} else { 
				convertView = mInflater.inflate(R.layout.common_wala, null); 
				holder = new MeCommentViewHolder(); 
				holder.commLogo = (ImageView) convertView.findViewById(R.id.user_logo);
				holder.commName = (TextView) convertView.findViewById(R.id.user_nick);
				holder.commInfo = (TextView) convertView.findViewById(R.id.content);
				holder.commTime = (TextView) convertView.findViewById(R.id.add_time);
				holder.commPic = (ImageView) convertView.findViewById(R.id.comment_item2_pic);
				holder.commReplyText = (TextView) convertView.findViewById(R.id.liuyan_count);
				holder.commReshipText = (TextView) convertView.findViewById(R.id.zhuanfa_count);
				holder.transferLayout = (LinearLayout) convertView.findViewById(R.id.comment_item2_transfer);            	 
				holder.transferBodyText = (TextView) convertView.findViewById(R.id.comment_item2_transfer_body);
				holder.transferPicImg = (ImageView) convertView.findViewById(R.id.comment_item2_transfer_pic);
				holder.commentLineIv = (ImageView) convertView.findViewById(R.id.comment_item_line);
				convertView.setTag(holder);
			} 
			comment = mList.get(position);

			holder.commLogo.setTag(comment.logo);
			holder.commLogo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Comment comment2 = mList.get(pos);
					Integer user_state = (Integer) app.session.get("user_state");
					tempMemberid = comment2.memberid;
					if (null!=user_state&&Constant.USER_STATE_LOGIN == user_state) {// 已经登录成功了
						Intent intent = new Intent(AboutWalasActivity.this, MemDetailActivity.class);
						intent.putExtra("memberId", comment2.memberid);
						intent.putExtra("nickName", comment2.nickname);
						intent.putExtra("logo", comment2.logo);
						startActivity(intent);
					} else {// 还没有登录，先登录
						Intent intentLogin = new Intent(AboutWalasActivity.this, LoginActivity.class);
						startActivityForResult(intentLogin, GOUSERDETAIL);
					}
				}
			});

			imageLoader.DisplayImage(comment.logo, AboutWalasActivity.this, holder.commLogo, Constant.head_corner);
			holder.commName.setText(comment.nickname);
			holder.commTime.setText(comment.addtime);
			holder.commInfo.setText(comment.body);
			if (StringUtils.isBlank(comment.picture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setVisibility(View.VISIBLE);
				holder.commPic.setTag(comment.picture);
				imageLoader.DisplayImage(comment.picture,AboutWalasActivity.this, holder.commPic);
			}
			if(StringUtils.isNotBlank(comment.transferid))
			{
				holder.commentLineIv.setVisibility(View.VISIBLE);
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0) +"@"+"<FONT COLOR=\"#cc6600\">" +comment.transfernickname+" </FONT>"
						+  comment.transferbody));
				if (StringUtils.isBlank(comment.transferpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(comment.transferpicture);
					imageLoader.DisplayImage(comment.transferpicture,AboutWalasActivity.this, holder.transferPicImg);
				}
			}
			else
			{   holder.commentLineIv.setVisibility(View.GONE);
			holder.transferLayout.setVisibility(View.GONE);
			}
			holder.commReplyText.setText(comment.replycount);
			holder.commReshipText.setText(comment.transfercount);
			return convertView; 
		}
	}
	/**
	 * Cached child views of one common_wala row for MeCommentAdapter.
	 */
	public class MeCommentViewHolder { 
		ImageView commLogo;
		TextView commName;
		TextView commInfo;
		TextView commTime;
		ImageView commPic;
		TextView commReplyText;
		TextView commReshipText;
		LinearLayout transferLayout;
		TextView transferBodyText;
		ImageView transferPicImg;
		ImageView commentLineIv;
	} 

	/**
	 * Binds Comment rows with the avatar hidden, no divider handling, and counts prefixed by label
	 * strings.
	 */
	class MySendAdapter extends BaseAdapter {
		private List<Comment> mList;

		public MySendAdapter(List<Comment> commentList) { 
			this.mList = commentList; 
		} 

		public List<Comment> getmList() {
			return mList;
		}

		public void setmList(List<Comment> mList) {
			this.mList = mList;
		}

		public int getCount() { 
			return mList.size(); 
		} 
		public Object getItem(int position) { 
			return mList.get(position); 
		} 
		public long getItemId(int position) { 
			return position; 
		} 
		private MySendViewHolder holder;

		private Comment comment;
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView != null) { 
				holder = (MySendViewHolder) convertView.getTag();
			} else { 
				convertView = mInflater.inflate(R.layout.common_wala, null); 
				holder = new MySendViewHolder(); 
				holder.commLogo = (ImageView) convertView.findViewById(R.id.user_logo);
				holder.commName = (TextView) convertView.findViewById(R.id.user_nick);
				holder.commInfo = (TextView) convertView.findViewById(R.id.content);
				holder.commTime = (TextView) convertView.findViewById(R.id.add_time);
				holder.commPic = (ImageView) convertView.findViewById(R.id.comment_item2_pic);
				holder.commReplyText = (TextView) convertView.findViewById(R.id.liuyan_count);
				holder.commReshipText = (TextView) convertView.findViewById(R.id.zhuanfa_count);
				holder.transferLayout = (LinearLayout) convertView.findViewById(R.id.comment_item2_transfer);            	 
				holder.transferBodyText = (TextView) convertView.findViewById(R.id.comment_item2_transfer_body);
				holder.transferPicImg = (ImageView) convertView.findViewById(R.id.comment_item2_transfer_pic);
				convertView.setTag(holder);
			} 
			comment = mList.get(position);

			// The avatar is hidden for every row in this adapter.
			holder.commLogo.setVisibility(View.GONE);

			holder.commName.setText(comment.nickname);
			holder.commInfo.setText(comment.body);
			holder.commTime.setText(comment.addtime);
			if (StringUtils.isBlank(comment.smallpicture)) {
				holder.commPic.setVisibility(View.GONE);
			} else {
				holder.commPic.setVisibility(View.VISIBLE);
				holder.commPic.setTag(comment.smallpicture);
				imageLoader.DisplayImage(comment.smallpicture,AboutWalasActivity.this, holder.commPic);
			}
			if(StringUtils.isNotBlank(comment.transferid))
			{
				holder.transferLayout.setVisibility(View.VISIBLE);
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0)+"<FONT COLOR=\"#cc6600\">@"+comment.transfernickname+" </FONT>"+  comment.transferbody));
				if (StringUtils.isBlank(comment.tansfersmallpicture)) {
					holder.transferPicImg.setVisibility(View.GONE);
				} else {
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(comment.tansfersmallpicture);
					imageLoader.DisplayImage(comment.tansfersmallpicture,AboutWalasActivity.this, holder.transferPicImg);
				}
			}
			else
			{
				holder. transferLayout.setVisibility(View.GONE);
			}
			// Counts are shown after their labels, unlike the other Comment adapters.
			holder.commReplyText.setText(getString(R.string.wala_detail_replytimes)+comment.replycount);
			holder.commReshipText.setText(getString(R.string.wala_detail_reshiptimes)+comment.transfercount);
			return convertView; 
		}
	}
	/**
	 * Cached child views of one row for MySendAdapter, without the divider image.
	 */
	public class MySendViewHolder { 
		ImageView commLogo;
		TextView commName;
		TextView commInfo;
		TextView commTime;
		ImageView commPic;
		TextView commReplyText;
		TextView commReshipText;
		LinearLayout transferLayout;
		TextView transferBodyText;
		ImageView transferPicImg;
	} 

}
