/*
 * Shows a paged list of the member's activities fetched from a remote API, each row with distance,
 * dates and a countdown, and opens a detail screen on tap. initViews attaches the list listeners
 * and starts GetActListTask for the first page; scrolling to the last row while idle advances the
 * offset and fetches the next page. Each task posts the page request with the session location or
 * default coordinates, parses the reply into an ActivityList, and on the main thread either
 * appends rows or rolls the offset back. from, firstLoad and scrollToLoad are shared by the
 * listener and the task and only change on the main thread.
 */
package com.raltafen.more;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.model.Act;
import com.raltafen.model.ActivityList;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.raltafen.util.Constant;
import com.raltafen.util.GPSUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.wineactivity.ActDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class InterestInActActivity extends BaseActivity {

	private ListView actListView;
	private LinearLayout loadingLayoutCenter;
	private LinearLayout loadingLayoutBottom;
	private TextView emptyTxt;
	
	private LayoutInflater inflater;

	/**
	 * True until the first page result is handled; until then the bottom loader stays hidden.
	 */
	private boolean firstLoad = true;
	
	private ActivityList actList;
	private ActAdapter actAdapter;
	private MImageLoader imageLoader;
	/**
	 * Offset of the next page request: raised by maxNum before each scroll-triggered fetch and
	 * lowered by maxNum when a fetch fails.
	 */
	private int from = 0;
	private int maxNum = 10;

	/**
	 * Cleared once a page returns fewer than maxNum rows, which stops further scroll-triggered
	 * requests.
	 */
	private boolean scrollToLoad = true;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_interest_activity);
		findViews();
		initViews();

	}

	private void findViews() {
		actListView = (ListView) findViewById(R.id.care_act_list);
		loadingLayoutCenter = (LinearLayout) findViewById(R.id.loading_layout_center);
		loadingLayoutBottom = (LinearLayout) findViewById(R.id.loading_layout_bottom);
		emptyTxt = (TextView) findViewById(R.id.care_empty_view);
	}

	private void initViews() {
		inflater = getLayoutInflater();
		imageLoader = new MImageLoader(InterestInActActivity.this);
		actList = new ActivityList();
		// This list becomes the adapter's backing list, so pages appended through getmActList grow
		// it too.
		actList.activityList = new ArrayList<Act>();

		// 当滚动到界面底部自动加载
		actListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动条空闲时才加载
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& scrollToLoad == true) {
					// Fires only when the last row is visible; with 10 rows that is position 9,
					// and from goes from 0 to 10 before the request.
					if (view.getLastVisiblePosition() == view.getCount() - 1) {
						from += maxNum;
						new GetActListTask().execute("" + from, ""
								+ maxNum);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// 点击列表项时  跳转到酒吧活动详情页
		actListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Act act = actAdapter.getmActList().get(position);
				Intent intent =  new Intent(
					InterestInActActivity.this,ActDetailActivity.class);
				intent.putExtra("actId", act.actId);
				intent.putExtra("actLogo", act.actLogo);
				startActivity(intent);
			}
		});
		// First page request: from 0, maxNum 10.
		new GetActListTask().execute("" + from, "" + maxNum);
	}

	class GetActListTask extends AsyncTask<String, Void, Integer> {

		private ActivityList mactList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Later pages show the bottom loader; onPostExecute hides both loaders whatever the
			// result.
			if (!firstLoad) {
				loadingLayoutBottom.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Longitude is sent as pointx and latitude as pointy.
			Location mgLocation = (Location) app.session.get("gps_cur_location");
			double pointX;
			double pointY;
			if(mgLocation!=null){
				pointX = mgLocation.getLongitude();
				pointY = mgLocation.getLatitude();
			}else{
				//默认使用上海市坐标
				pointX = Constant.POINTX_DEFAULT;
				pointY = Constant.POINTY_DEFAULT;
			}
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("citycode", "310000");

			postdata.put("tag", "activity");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("pointx", pointX+"");
			postdata.put("pointy", pointY+"");
			postdata.put("type", "mine");
			postdata.put("memberEncode", (String) app.session
					.get("memberEncode"));
			String returnField = "id,title,logo,startdate,memberid,hotvalue";
			postdata.put("returnField", returnField);

			// The map returned by ParserParams replaces the one built above and is what gets
			// posted.
			postdata = (HashMap<String, String>) CommHttpClientUtil
					.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest("https://api.club.example/api/common/activityList.xhtml", postdata, null,
						new OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									try {
										mactList = serializer.read(
												ActivityList.class, response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
							}
						}, 1);
				// mactList is read as soon as makeHTTPRequest returns, so only a reply parsed by
				// the listener by then counts; no reply or a parse error leaves it null, which
				// becomes an IOException and result -2.
				if(mactList == null){
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			loadingLayoutCenter.setVisibility(View.GONE);
			loadingLayoutBottom.setVisibility(View.GONE);
			// The failed page's offset is undone so the next scroll asks for the same page; from
			// 20 drops to 10 and the next scroll requests 20 again.
			if(-2==result){
				showErrorDialog(InterestInActActivity.this,"获取酒吧活动列表出错");
				// 没有取到这一页, 退回偏移量, 下次滚动重新请求
				from -= maxNum;
				firstLoad = false;
			}else{
				// A non-blank error field in the parsed reply is handled like a failed request.
				if(StringUtils.isNotBlank(mactList.error)){
					showErrorDialog(InterestInActActivity.this,mactList.error);
					from -= maxNum;
					firstLoad = false;
				}else{
					// 首次加载失败时还没有适配器, 由之后第一次成功的加载创建
					if (actAdapter == null) {
						actList.activityList.addAll(mactList.activityList);
						actAdapter = new ActAdapter(actList.activityList);
						actListView.setEmptyView(emptyTxt);
						actListView.setAdapter(actAdapter);
						if (mactList.activityList.size() < maxNum) {
							scrollToLoad = false;
						}
					} else {
						// An empty later page changes neither the list nor scrollToLoad.
						if (mactList.activityList.size() != 0) {
							if (mactList.activityList.size() < maxNum) {
								scrollToLoad = false;
							}
							actAdapter.getmActList().addAll(
									mactList.activityList);
							actAdapter.notifyDataSetChanged();
						}
					}
					firstLoad = false;
				}
			}
		}
	}

	/**
	 * Adapter over the shared activity list; rows reuse their views through a ViewHolder kept in
	 * each row's tag.
	 */
	class ActAdapter extends BaseAdapter {
		private List<Act> mActList;
		/**
		 * Reassigned on every getView call, so it only refers to the row being bound.
		 */
		private ViewHolder holder;

		public List<Act> getmActList() {
			return mActList;
		}

		public ActAdapter(List<Act> actList) {
			this.mActList = actList;
		}

		@Override
		public int getCount() {
			return mActList.size();
		}

		@Override
		public Object getItem(int position) {
			return mActList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Act act = mActList.get(position);
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.care_activity_item,
						null);
				holder.actLogo = (ImageView) convertView
						.findViewById(R.id.care_act_logo);
				holder.barNameTxt = (TextView) convertView
						.findViewById(R.id.care_act_bar_name);
				holder.disTxt = (TextView) convertView
						.findViewById(R.id.care_act_distance);
				holder.titleTxt = (TextView) convertView
						.findViewById(R.id.care_act_title);
				holder.dateTxt = (TextView) convertView
						.findViewById(R.id.care_act_date);
				holder.howLongTxt = (TextView) convertView
						.findViewById(R.id.care_act_how_long);
				holder.actRating = (RatingBar) convertView
				.findViewById(R.id.care_act_rating);
				convertView.setTag(holder);
			}
			// The logo URL goes into the ImageView's tag before DisplayImage is called with the
			// same URL.
			holder.actLogo.setTag(act.actLogo);
			imageLoader.DisplayImage(act.actLogo, InterestInActActivity.this,
					holder.actLogo);
			// 显示酒吧名
			holder.barNameTxt.setText(act.name);

			// 显示距离
			Double pointx = Constant.POINTX_DEFAULT;
			Double pointy = Constant.POINTY_DEFAULT;
			// Distance is measured from the session location, or the default coordinates when none
			// is stored, and is shown with km only when the activity has both coordinates.
			if (app.session.get("gps_cur_location") != null) {
				Location curLoc = (Location) app.session
				.get("gps_cur_location");
				pointx = curLoc.getLongitude();
				pointy = curLoc.getLatitude();
			}
			String distance = "";
			if (act.pointX != null && !act.pointX.equals("") && act.pointY != null && !act.pointY.equals("")) {
				distance = GPSUtil.getDistance(pointy, pointx,
						Double.valueOf(act.pointY),
						Double.valueOf(act.pointX));
			}
			if (!"".equals(distance)) {
				holder.disTxt.setText(distance + "km");
			}

			// 显示活动主题
			holder.titleTxt.setText(act.actTitle);

			// 显示活动日期
			holder.dateTxt.setText(act.actStartDate + " " + act.startTime
					+ "~" + "\n" + act.endDate + " " + act.endTime);

			// 显示活动持续时间
			holder.howLongTxt.setText(getDays(act.actStartDate + " "
					+ act.startTime, act.endDate + " " + act.endTime));
			// 根据活动热度设置评分星数
			if (StringUtils.isNotBlank(act.actHotValue)) {
				// The hot value sets the star count, so 3 gives three stars; a value that does not
				// parse is ignored.
				try {
					holder.actRating.setNumStars(Integer.parseInt(act.actHotValue));
					holder.actRating.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			}
			return convertView;
		}
	}

	/**
	 * Both strings use the yyyy-MM-dd HH:mm pattern. Once the end time has passed it returns the
	 * ended label; between start and end the started label; before the start, the days left
	 * rounded up, so 36 hours ahead gives 2. A time that fails to parse yields an empty string.
	 */
	private String getDays(String startTime, String endTime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			String strRestDays;
			Date d1 = sdf.parse(endTime);
			Date d2 = sdf.parse(startTime);
			if (System.currentTimeMillis() - d1.getTime() >= 0) {
				strRestDays = "已结束";
			} else if (System.currentTimeMillis() - d1.getTime() < 0
					&& System.currentTimeMillis() - d2.getTime() >= 0) {
				strRestDays = "已开始";
			} else if (System.currentTimeMillis() - d2.getTime() < 0) {
				double hms = d2.getTime() - System.currentTimeMillis();
				double days = hms / 1000.0 / 60.0 / 60.0 / 24.0;
				int daysRound = (int) Math.ceil(days);
				strRestDays = "还有" + daysRound + "天";
			} else {
				strRestDays = "";
			}
			return strRestDays;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Child views of one row, stored in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	class ViewHolder {// cell中的内容
		ImageView actLogo;// logo
		TextView barNameTxt;
		TextView disTxt;
		TextView titleTxt;
		TextView dateTxt;
		TextView howLongTxt;
		//活动评价条
		RatingBar actRating;
	}
}
