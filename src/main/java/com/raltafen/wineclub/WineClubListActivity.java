/*
 * Shows a paged list of bars fetched over HTTP and parsed from XML, filtered by bar type and by
 * one of four distance ranges. The initial load, every change of filter and each scroll to the
 * bottom start a MyRequestClubListTask. That task reads the shared filter fields and
 * curClubList_from on its background thread, then on the UI thread replaces or extends
 * listView_barList. A separate GetClubTypeListTask fills the type names that the type dialog
 * offers, and the dialog cannot open until it succeeds. MyClubListAdapter renders rows from that
 * same list object, working out each bar's distance from the stored GPS fix or default
 * coordinates, and tapping a row opens the detail screen for that bar.
 */
package com.raltafen.wineclub;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.BaseActivity;
import com.raltafen.GewaraAppClub;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.model.Bar;
import com.raltafen.model.BarList;
import com.raltafen.model.BarType;
import com.raltafen.model.BarTypeList;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.GPSUtil;
import com.raltafen.view.ProgressView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * Also serves as the click listener for the distance points and their labels; onClick below
 * dispatches on the view id.
 */
public class WineClubListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Offset sent as "from" in the next list request. It grows by onePageCount after every
	 * non-empty reply (0, 10, 20, ...) and is set back to 0 whenever the type or distance changes,
	 * which tells onPostExecute to replace the list rather than append to it.
	 */
	private int curClubList_from = 0;
	/**
	 * Page size sent as "maxnum"; the scroll listener also uses it to tell a full page from a
	 * final partial one.
	 */
	private int onePageCount = 10;
	/**
	 * The label "全部类型" doubles as "no type filter": doInBackground omits the label parameter while
	 * it is selected, and the type dialog puts it at index 0.
	 */
	private String curReqBarType = "全部类型";
	private ListView clubList;
	private MyClubListAdapter myClubListAdapter;
	private List<Bar> listView_barList;
	private Button type_btn;
	private ProgressView wineClub_progress_view_bottom;
	private ProgressView wineClub_progress_view_center;
	private ImageButton img5kmBtn;
	private ImageView img10kmView;
	private ImageButton img10kmBtn;
	private ImageView img20kmView;
	private ImageButton img20kmBtn;
	private ImageView imgAllView;
	private ImageButton imgAllBtn;
	private TextView txt5kmView;
	private TextView txt10kmView;
	private TextView txt20kmView;
	private TextView txtAllView;
	/**
	 * Always one of the four constants below; initViews starts it at FIVE_KM.
	 */
	private int requestKM;
	private static final int FIVE_KM = 5;
	private static final int TEN_KM = 10;
	private static final int TWENTY_KM = 20;
	/**
	 * ALL_KM is only a marker compared against requestKM; while it is chosen no distance parameter
	 * is sent at all.
	 */
	private static final int ALL_KM = 222;
	/**
	 * True from a list task's onPreExecute until its onPostExecute; while it is set, scrolling to
	 * the bottom starts no further page.
	 */
	private boolean clubListLoading = false;
	private MyRequestClubListTask runningClubListTask; // 正在进行的列表请求
	private LayoutInflater mInflater;
	/**
	 * Null until GetClubTypeListTask succeeds; index 0 is the all-types entry and index i+1 is
	 * barTypeList entry i.
	 */
	private String[] clubType_str;
	/**
	 * Index into clubType_str of the checked dialog entry; 0 matches the initial all-types
	 * selection.
	 */
	private int curChoose_item = 0;
	private List<BarType> barTypeList;
	private MImageLoader imageLoader;

	/**
	 * Hands out the live list, not a copy, and it is null until the first list reply is handled.
	 */
	public List<Bar> getListView_barList() {
		return listView_barList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wineclub);
		// Views must be looked up before initViews wires them, and initData starts the first
		// requests only after the listeners and the empty view exist.
		findViews();
		initViews();
		initData();
	}

	private void findViews() {
		type_btn = (Button) findViewById(R.id.btn_date);
		wineClub_progress_view_bottom = (ProgressView) findViewById(R.id.wineClub_progress_view_bottom);
		wineClub_progress_view_center = (ProgressView) findViewById(R.id.wineClub_progress_view_center);
		img5kmBtn = (ImageButton) findViewById(R.id.btn_5km);
		img10kmBtn = (ImageButton) findViewById(R.id.btn_10km);
		img20kmBtn = (ImageButton) findViewById(R.id.btn_20km);
		imgAllBtn = (ImageButton) findViewById(R.id.btn_all_distance);
		img10kmView = (ImageView) findViewById(R.id.bar_10km);
		img20kmView = (ImageView) findViewById(R.id.bar_20km);
		imgAllView = (ImageView) findViewById(R.id.bar_all);
		txt5kmView = (TextView) findViewById(R.id.text_5km);
		txt10kmView = (TextView) findViewById(R.id.text_10km);
		txt20kmView = (TextView) findViewById(R.id.text_20km);
		txtAllView = (TextView) findViewById(R.id.text_all);
		clubList = (ListView) findViewById(R.id.clubList);
	}

	private void initViews() {
		// Matches the initial curReqBarType, so the button and the first request agree before any
		// choice is made.
		type_btn.setText("全部类型");
		type_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// clubType_str stays null until the type list has loaded, so before that, or after
				// a failed load, only a toast is shown.
				if (clubType_str != null) {
					new AlertDialog.Builder(WineClubListActivity.this)
							.setSingleChoiceItems(clubType_str, curChoose_item,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											// Recorded before the type comparison, so the dialog
											// reopens with this entry checked even when nothing
											// else changes.
											curChoose_item = which;
											dialog.dismiss();
											// Picking the type that is already shown does nothing.
											// A different type resets the offset so the reply
											// replaces the current list instead of being appended
											// to it; a load still running is dropped for it.
											if (!curReqBarType.equals(clubType_str[which])) {
												curReqBarType = clubType_str[which];
												type_btn.setText(curReqBarType);// 改变按钮上显示的类型
												curClubList_from = 0;
												new MyRequestClubListTask().execute();
											}
										}
									}).setTitle("请选择酒吧类型").create().show();
				} else {
					Toast.makeText(WineClubListActivity.this,
							"暂无酒吧类型，请稍后再试", Toast.LENGTH_LONG).show();
				}
			}
		});
		// The first request therefore sends distance=5.
		requestKM = FIVE_KM;
		// The four points and their four labels share onClick, where a point and its label lead to
		// the same state.
		img5kmBtn.setOnClickListener(this);
		img10kmBtn.setOnClickListener(this);
		img20kmBtn.setOnClickListener(this);
		imgAllBtn.setOnClickListener(this);
		txt5kmView.setOnClickListener(this);
		txt10kmView.setOnClickListener(this);
		txt20kmView.setOnClickListener(this);
		txtAllView.setOnClickListener(this);

		// Full-screen text added to the content and registered as the list's empty view, so the
		// ListView shows it only while the adapter has no rows; onPreExecute hides it again during
		// each load.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setText("暂时没有酒吧数据");
		clubList.setEmptyView(tv);
		addContentView(tv, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		clubList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Reads the bar from the current adapter, so the position matches the rows on
				// screen; putExtra accepts Bar only because it is Serializable or Parcelable.
				Bar bar = (Bar) clubList.getAdapter().getItem(position);
				Intent intent = new Intent(WineClubListActivity.this, WineClubDetailActivity.class);
				intent.putExtra("bar", bar);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		clubList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// A new page loads only when the list is idle at its last row, the list holds
					// whole pages and no load is running. With 23 rows, 23 % 10 = 3, so the last
					// reply was a partial page and nothing more is asked for; with 20 rows the
					// next request goes out with from=20.
					if ((view.getLastVisiblePosition() == view.getCount() - 1)
							&& (listView_barList != null)
							&& (listView_barList.size() % onePageCount == 0) // 整页
							&& (!clubListLoading)) {

						// 当用户滚动到底自动加载更多结果
						new MyRequestClubListTask().execute();
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Set at the end of setup; the adapter that uses it in getView is only created once a list
		// reply arrives, after onCreate has finished.
		mInflater = (LayoutInflater) getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	private void initData() {
		imageLoader = new MImageLoader(this);
		// 记录当前所处位置
		((GewaraAppClub) getApplication()).menuCurAct = Constant.MENU_WINECLUBACT;

		// The list and the type names load in parallel; the list does not wait for the types,
		// since an all-types request needs no label.
		new MyRequestClubListTask().execute();
		new GetClubTypeListTask().execute();
	}

	protected void onResume() {
		// menuCurAct is written again on every resume, not only in initData, so it holds each time
		// this screen returns to the front.
		super.onResume();
		((GewaraAppClub) getApplication()).menuCurAct = Constant.MENU_WINECLUBACT;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		// Back is consumed here: returning true stops the default back handling, and the app
		// closes only if the user confirms.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_title);
			builder.setMessage(R.string.exit_message);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							clearApplicationCache();
							closeAllActivities();
						}

					});
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {
						// Cancel only dismisses the dialog and leaves this screen open.
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			builder.create().show();
			flag = true;
		} else {
			// Every other key gets the normal handling.
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	public void onClick(View v) {
		// Clicking a point or label does nothing if its range is already chosen. Otherwise it
		// repaints the scale so that every point up to the chosen one, and the segment images
		// between them, turn white and the rest purple; then it resets the offset and reloads. For
		// example, choosing 20km leaves the 5, 10 and 20 points and the 10 and 20 segments white,
		// with the all segment and point purple.
		switch (v.getId()) {
			case R.id.btn_5km :
				if (requestKM != FIVE_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_purple);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
					img20kmView.setBackgroundResource(R.drawable.bar_purple);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					// The offset is reset before execute so that the task's onPostExecute sees
					// from==0 and replaces the list with the new range's results.
					curClubList_from = 0;
					requestKM = FIVE_KM;
					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.bar_10km :
				if (requestKM != TEN_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_purple);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					requestKM = TEN_KM;
					curClubList_from = 0;
					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.btn_10km :
				if (requestKM != TEN_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_purple);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					requestKM = TEN_KM;
					curClubList_from = 0;
					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.bar_20km :
				if (requestKM != TWENTY_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_white);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					requestKM = TWENTY_KM;
					curClubList_from = 0;
					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.btn_20km :
				if (requestKM != TWENTY_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_white);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					requestKM = TWENTY_KM;
					curClubList_from = 0;
					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.bar_all :
				if (requestKM != ALL_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_white);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					imgAllView.setBackgroundResource(R.drawable.bar_white);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_white);
					requestKM = ALL_KM;
					curClubList_from = 0;
					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.btn_all_distance :
				if (requestKM != ALL_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_white);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					imgAllView.setBackgroundResource(R.drawable.bar_white);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_white);
					requestKM = ALL_KM; // 距离无限制
					curClubList_from = 0;
					new MyRequestClubListTask().execute();
				}
				break;
			// The text labels repeat the point cases, so a label and its point always leave the
			// same state.
			case R.id.text_5km :
				if (requestKM != FIVE_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_purple);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
					img20kmView.setBackgroundResource(R.drawable.bar_purple);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					requestKM = FIVE_KM;
					curClubList_from = 0;

					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.text_10km :
				if (requestKM != TEN_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_purple);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					requestKM = TEN_KM;
					curClubList_from = 0;

					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.text_20km :
				if (requestKM != TWENTY_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_white);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					imgAllView.setBackgroundResource(R.drawable.bar_purple);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
					requestKM = TWENTY_KM;
					curClubList_from = 0;

					new MyRequestClubListTask().execute();
				}
				break;
			case R.id.text_all :
				if (requestKM != ALL_KM) {
					img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img10kmView.setBackgroundResource(R.drawable.bar_white);
					img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					img20kmView.setBackgroundResource(R.drawable.bar_white);
					img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
					imgAllView.setBackgroundResource(R.drawable.bar_white);
					imgAllBtn.setBackgroundResource(R.drawable.btn_point_white);
					requestKM = ALL_KM;
					curClubList_from = 0;

					new MyRequestClubListTask().execute();
				}
				break;
			default :
				break;
		}
	}

	// 酒吧类型列表
	class GetClubTypeListTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Parsed reply, written by the response listener and read by onPostExecute; null means
		 * nothing usable came back.
		 */
		private BarTypeList btl;

		protected Integer doInBackground(String... params) {
			// Returns 5678 when the label list was parsed and 2222 when the request failed or gave
			// nothing parseable; onPostExecute acts only on 5678.
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "YOUR_API_KEY");
			// Without a stored city code, a fixed default city code is sent.
			if (app.session.get("city_code") != null) {
				parameterMap.put("citycode", (String) app.session.get("city_code"));
			} else {
				parameterMap.put("citycode", "310000");
			}
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion", (String) app.session.get("version"));
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);

			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest(
						"http://api.barclub.example/api/bar/barLabelList.xhtml",
						parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										btl = serializer.read(BarTypeList.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				// btl is checked only after makeHTTPRequest returns, so a null or unparseable
				// response, whose parse error is only printed, takes the same IOException path as
				// a network failure.
				if (null == btl) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On success the type list is refilled in place and the dialog strings are rebuilt
			// with the all-types entry first, so 3 types give 4 entries [全部类型, t0, t1, t2]. A
			// failure, or a reply without a type list, leaves the earlier strings as they were.
			if (result.intValue() == 5678) {
				if (btl != null && btl.barTypeList != null) {
					if (barTypeList != null) {
						barTypeList.clear();
					} else {
						barTypeList = new ArrayList<BarType>();
					}
					barTypeList.addAll(btl.barTypeList);
					clubType_str = new String[barTypeList.size() + 1];
					clubType_str[0] = "全部类型";
					for (int i = 0; i < barTypeList.size(); i++) {
						clubType_str[i + 1] = barTypeList.get(i).name;
					}
				}
			}
		}
	}

	class MyRequestClubListTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Each task has its own parsed reply, so a superseded task cannot overwrite the data of
		 * the current one.
		 */
		private BarList barList;

		protected void onPreExecute() {
			// Runs on the UI thread before any background work. cancel(false) does not stop the
			// old task's doInBackground; it only makes AsyncTask skip that task's onPostExecute,
			// which is why this task takes over clubListLoading.
			super.onPreExecute();
			// 新的请求取代还在进行的请求, 旧请求的结果不再显示
			if (runningClubListTask != null) {
				runningClubListTask.cancel(false);
			}
			runningClubListTask = this;
			clubListLoading = true;
			// The empty-view text is hidden in both branches so that it does not show during the
			// load.
			if (clubList != null && clubList.getAdapter() != null
					&& clubList.getAdapter().getCount() != 0) {
				// 列表已有数据，在底部显示加载
				clubList.getEmptyView().setVisibility(View.GONE);
				wineClub_progress_view_bottom.setVisibility(View.VISIBLE);
				wineClub_progress_view_center.setVisibility(View.GONE);
			} else {
				// 如果一开始一条数据都没有，或删除了全部数据
				clubList.getEmptyView().setVisibility(View.GONE);
				wineClub_progress_view_bottom.setVisibility(View.GONE);
				wineClub_progress_view_center.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Reads curReqBarType, requestKM and curClubList_from as they stand when the background
		 * thread runs, and returns 5678 only when a BarList was parsed, otherwise 2222.
		 */
		protected Integer doInBackground(String... args) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "YOUR_API_KEY");
			if (app.session.get("city_code") != null) {
				parameterMap.put("citycode", (String) app.session.get("city_code"));
			} else {
				parameterMap.put("citycode", "310000");
			}
			// The all-types label means no label parameter; any other label is sent exactly as
			// chosen in the dialog.
			if (!curReqBarType.equals("全部类型")) {
				parameterMap.put("label", curReqBarType);
			}
			// ALL_KM leaves the distance parameter out; any other range goes as its number of
			// kilometres, e.g. distance=10.
			if (requestKM != ALL_KM) {
				parameterMap.put("distance", requestKM + "");
			}
			// Longitude is sent as pointx and latitude as pointy; with no stored GPS fix, the
			// Constant defaults are sent in their place.
			Double pointx = Double.valueOf(Constant.POINTX_DEFAULT); // 默认坐标
			Double pointy = Double.valueOf(Constant.POINTY_DEFAULT); // 默认坐标
			if (app.session.get("gps_cur_location") != null) {
				Location curLoc = (Location) app.session.get("gps_cur_location");
				pointx = Double.valueOf(curLoc.getLongitude());
				pointy = Double.valueOf(curLoc.getLatitude());
			}
			parameterMap.put("pointx", pointx + "");
			parameterMap.put("pointy", pointy + "");
			parameterMap.put(
					"returnField",
							"id,name,generalmark,logo,pointx,pointy,address,collectedtimes,attendtimes,label,feature,contactphone,content");
			// from and maxnum select one page; the third page of ten is from=20, maxnum=10.
			parameterMap.put("from", curClubList_from + "");
			parameterMap.put("maxnum", onePageCount + "");
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion", (String) app.session.get("version"));
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);

			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest(
						"http://api.barclub.example/api/bar/barList.xhtml",
						parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										barList = serializer.read(BarList.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				// As in the type task, a reply the listener could not parse leaves barList null
				// and ends in the 2222 result.
				if (null == barList) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}

		protected void onPostExecute(Integer result) {
			// Reached only for the newest task, since any task it replaced was cancelled; from==0
			// here means a fresh list, anything else a further page.
			super.onPostExecute(result);
			wineClub_progress_view_bottom.setVisibility(View.GONE);
			wineClub_progress_view_center.setVisibility(View.GONE);
			if (result.intValue() == 5678) {
				if (barList != null) {
					if (barList.barList != null && barList.barList.size() > 0) {
						// A later page is appended to the same list the adapter holds, while a
						// first page builds a new list and adapter, replacing whatever an earlier
						// filter showed.
						if (curClubList_from != 0) {
							if (listView_barList != null) {
								listView_barList.addAll(barList.barList);
							}
						} else {
							listView_barList = new ArrayList<Bar>();
							listView_barList.addAll(barList.barList);
							myClubListAdapter = new MyClubListAdapter(
									WineClubListActivity.this,
									listView_barList);
							clubList.setAdapter(myClubListAdapter);
						}
						// Advances by the page size, not by the number of rows received, e.g. 0 to
						// 10 after the first page; after a partial page the scroll check stops
						// further paging.
						curClubList_from = curClubList_from + onePageCount;
						if (myClubListAdapter != null) {
							myClubListAdapter.notifyDataSetChanged();
							wineClub_progress_view_bottom.setVisibility(View.GONE);
							wineClub_progress_view_center.setVisibility(View.GONE);
						}
					} else if (curClubList_from == 0) {
						listView_barList = new ArrayList<Bar>();
						myClubListAdapter = new MyClubListAdapter(
								WineClubListActivity.this,
										listView_barList);
						clubList.setAdapter(myClubListAdapter);
						if (myClubListAdapter != null) {
							myClubListAdapter.notifyDataSetChanged();
						}
					}
				}
			} else {
				// On failure with no rows yet, an empty adapter is installed and the offset
				// becomes 0, the size of the new list; with rows already shown, the list and
				// offset stay, so the next scroll retries the same page.
				if (listView_barList == null || listView_barList.size() == 0) {
					// 如果一开始一条数据都没有
					listView_barList = new ArrayList<Bar>();
					myClubListAdapter = new MyClubListAdapter(
							WineClubListActivity.this,
									listView_barList);
					clubList.setAdapter(myClubListAdapter);
					curClubList_from = listView_barList.size();
					if (myClubListAdapter != null) {
						myClubListAdapter.notifyDataSetChanged();
					}
				} // 本身就有数据，此时from不能重置
			}
			// Cleared in every outcome, whether success, empty page or failure, so that paging can
			// resume.
			clubListLoading = false;
		}
	}

	class MyClubListAdapter extends BaseAdapter {

		Context context;
		/**
		 * bbList is the very list held in listView_barList, so rows appended by onPostExecute
		 * appear after notifyDataSetChanged without a new adapter; a null list leaves it null, and
		 * getCount then reports 0.
		 */
		List<Bar> bbList;

		public MyClubListAdapter(Context context,
				List<Bar> bbList) {
			super();
			this.context = context;
			if (bbList != null) {
				this.bbList = bbList;
			}
		}

		public int getCount() {
			return bbList != null ? bbList.size() : 0;
		}

		public Object getItem(int position) {
			return bbList.get(position);
		}

		/**
		 * Every row reports id 0; the click handler works from the position instead.
		 */
		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			MyClubListViewHolder holder;
			// A new row is inflated and its views are looked up once, then kept in a holder as the
			// view's tag; recycled rows reuse the holder and are only refilled.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.clublist_item, null);
				holder = new MyClubListViewHolder();
				holder.club_address = (TextView) convertView
						.findViewById(R.id.club_address);
				holder.club_care_count = (TextView) convertView
						.findViewById(R.id.club_care_count);
				holder.club_distance = (TextView) convertView
						.findViewById(R.id.club_distance);
				holder.club_grade = (TextView) convertView
						.findViewById(R.id.club_grade);
				holder.club_logo = (ImageView) convertView
						.findViewById(R.id.club_logo);
				holder.club_name = (TextView) convertView
						.findViewById(R.id.club_name);
				holder.club_visited = (TextView) convertView
						.findViewById(R.id.club_visited);
				convertView.setTag(holder);
			} else {
				holder = (MyClubListViewHolder) convertView.getTag();
			}
			Bar bbar = bbList.get(position);
			if (bbar != null) {
				holder.club_address.setText(bbar.barAddress);
				// A null count shows as 0.
				holder.club_care_count.setText((bbar.barCollectedTimes == null
						? 0
						: bbar.barCollectedTimes) + "感兴趣");
				// Distance stays "--" when the bar lacks either coordinate, giving "--Km";
				// otherwise it is measured from the stored GPS fix or the default coordinates, as
				// in the request.
				String distance = "--";
				Double pointx = Double.valueOf(Constant.POINTX_DEFAULT); // 默认坐标
				Double pointy = Double.valueOf(Constant.POINTY_DEFAULT); // 默认坐标
				if (app.session.get("gps_cur_location") != null) {
					Location curLoc = (Location) app.session.get("gps_cur_location");
					pointx = Double.valueOf(curLoc.getLongitude());
					pointy = Double.valueOf(curLoc.getLatitude());
				}
				if (bbar.barPointY != null && !bbar.barPointY.equals("")
						&& bbar.barPointX != null && !bbar.barPointX.equals("")) {
					// Both points pass y before x, so for the user's position latitude comes
					// before longitude.
					distance = GPSUtil.getDistance(
							pointy,
							pointx,
							Double.valueOf(bbar.barPointY),
							Double.valueOf(bbar.barPointX));
				}
				holder.club_distance.setText(distance + "Km");
				holder.club_grade.setText(bbar.barGeneralMark);
				// The tag is refreshed on every bind, so a recycled ImageView carries the URL of
				// the bar it now shows when the loader fills it.
				holder.club_logo.setTag(bbar.barLogo);
				imageLoader.DisplayImage(bbar.barLogo, WineClubListActivity.this, holder.club_logo);
				holder.club_name.setText(bbar.barName);
				holder.club_visited.setText((bbar.barAttendTiems == null
						? 0
						: bbar.barAttendTiems) + "人到过这里");
			}
			return convertView;
		}
	}

	/**
	 * Holds a row's views so that refilling a recycled row needs no further findViewById calls.
	 */
	static class MyClubListViewHolder {
		TextView club_address;
		TextView club_care_count;

		TextView club_distance;

		TextView club_grade;

		ImageView club_logo;

		TextView club_name;

		TextView club_visited;
	}
}
