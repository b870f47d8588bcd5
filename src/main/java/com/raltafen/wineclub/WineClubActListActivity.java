/*
 * Shows the activities of one bar, taken from the launching intent's "barName" and "barId" extras,
 * in a list that grows page by page. onCreate binds the views, installs the click and scroll
 * listeners, then starts the first GetClubActTask. Each task posts the current offset and page
 * size, and on success either installs the adapter or appends rows and advances the offset.
 * Tapping a row opens ActDetailActivity with that activity's id and logo.
 */
package com.raltafen.wineclub;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.model.Act;
import com.raltafen.model.ActivityList;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.wineactivity.ActDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WineClubActListActivity extends BaseActivity {
	
	private String barId;
	private String barName;
	
	private TextView barNameTxt;
	private ListView clubActList;
	/**
	 * Offset of the next page to request; it grows by maxNum only after a non-empty page arrives,
	 * so a value of 0 also means no adapter has been set yet.
	 */
	private int clubAct_from = 0;
	private int maxNum = 10;
	/**
	 * Stays null until the first non-empty page arrives; the adapter reads it directly, so it must
	 * be non-null before the adapter is set.
	 */
	private List<Act> act_List;
	/**
	 * Only scroll-triggered loads are stored here; the first load from initData is not, but
	 * act_List stays null until it succeeds, so no scroll load can start alongside it.
	 */
	private AsyncTask<String, Void, Integer> nextPageTask; // 正在加载的下一页
	
	private LayoutInflater mInflater;
	private MImageLoader mImageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wineclub_actlist);
		mImageLoader=new MImageLoader(this);    //加载图片设置
		
		barName=getIntent().getStringExtra("barName");
		barId=getIntent().getStringExtra("barId");
		
		findViews();
		initViews();
		initData();
	}
	
	
	private void findViews(){
		barNameTxt=(TextView)findViewById(R.id.barNameTxt);
		clubActList=(ListView)findViewById(R.id.clubActList);
	}
	
	private void initViews(){
		mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		barNameTxt.setText(barName);
		
		//ListView监听
		clubActList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Reads the item through the adapter so the Act matches the row the user tapped.
				Act act= (Act) clubActList.getAdapter().getItem(position);
				Intent intent=new Intent(WineClubActListActivity.this, ActDetailActivity.class);
				intent.putExtra("actId",act.actId);
				intent.putExtra("actLogo",act.actLogo);
				startActivity(intent);
			}
		});
		
		// 滚动到底部时加载下一页
		clubActList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                	 // Reacts only when scrolling has stopped with the final row visible.
                	 if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                		 // Load another page only when the list length is a whole number of pages,
                		 // e.g. 20 items with maxNum 10 asks for more, 23 does not. If the last
                		 // page was exactly full, one extra request comes back empty and changes
                		 // nothing. While a page is still loading no second one is asked for, since
                		 // it would send the same offset.
                		 if(act_List != null && act_List.size() % maxNum == 0
                				 && (nextPageTask == null || nextPageTask.getStatus() == AsyncTask.Status.FINISHED)) {
                			 nextPageTask = new GetClubActTask().execute();
                		 }
                     }
                }
				
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
	}

	private void initData(){
		new GetClubActTask().execute();
	}
	
	
	// ListView的adaper
	class MyClubActAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return act_List.size();
		}
		@Override
		public Object getItem(int position) {
			return act_List.get(position);
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder myHolder;
			if(convertView != null){
				// Recycled rows carry their ViewHolder in the tag, so the findViewById lookups run
				// once per inflated row.
				myHolder = (ViewHolder) convertView.getTag();
			}else{
				convertView=mInflater.inflate(R.layout.common_club_act, null);
				myHolder=new ViewHolder();
				myHolder.poster=(ImageView)convertView.findViewById(R.id.poster);
				myHolder.act_notice=(TextView)convertView.findViewById(R.id.act_notice);
				myHolder.act_time=(TextView)convertView.findViewById(R.id.act_time);
				myHolder.isStart=(TextView)convertView.findViewById(R.id.isStart);
				
				convertView.setTag(myHolder);
			}
			Act act=act_List.get(position);
			myHolder.poster.setTag(act.actLogo==null? "":act.actLogo);
			mImageLoader.DisplayImage(act.actLogo, WineClubActListActivity.this, myHolder.poster);
			myHolder.act_notice.setText(act.actTitle);
			// The date and the time are joined with a space to match the "yyyy-MM-dd HH:mm"
			// pattern that computeDays parses.
			String startDT=act.actStartDate+" "+act.startTime;
			String endDT=act.endDate+" "+act.endTime;
			myHolder.act_time.setText(startDT+"~"+endDT);
			myHolder.isStart.setText(computeDays(startDT, endDT));
			return convertView;
		}
	}
	
	/**
	 * Labels an activity relative to now: ended once now reaches the end, started once now reaches
	 * the start, otherwise the days left rounded up. For example, 36 hours ahead is 1.5 days and
	 * is shown as 2 days. If either string fails to parse, the label is empty; endTime is parsed
	 * first.
	 */
	private String computeDays(String startTime,String endTime){
		SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		
		try {
			Date endDate=sdf.parse(endTime);
			Date startDate=sdf.parse(startTime);
			
			if (System.currentTimeMillis()-endDate.getTime()>=0){
				return "已结束";
			}else if(System.currentTimeMillis()-endDate.getTime()<0){
				if (System.currentTimeMillis()-startDate.getTime()>=0){
					return "已开始";
				}
				else if(System.currentTimeMillis()-startDate.getTime()<0){
					// Converts milliseconds to fractional days by dividing by 1000, 60, 60 and 24.
					double dd=(startDate.getTime()-System.currentTimeMillis())/1000.0/60/60/24;
					return "还有" + (int)Math.ceil(dd) + "天开始";
				}
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Reached only when parsing fails, because the branches above cover every sign of the time
		// difference.
		return "";
		
	}
	
	
	class ViewHolder{
		ImageView poster;
		TextView act_notice;
		TextView act_time;
		TextView isStart;
	}
	
	
	/**
	 * Fetches one page at offset clubAct_from in the background and merges it into the list on the
	 * UI thread in onPostExecute.
	 */
	class GetClubActTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Set by the response listener; it stays null when the response is missing or cannot be
		 * parsed.
		 */
		private ActivityList actList;
		
		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "API_KEY_PLACEHOLDER");
			postdata.put("tag", "bar");
			postdata.put("relatedid", barId);
			postdata.put("from", String.valueOf(clubAct_from));
			postdata.put("maxnum", String.valueOf(maxNum));
			postdata.put("returnField", "id,title,logo,startdate,memberid");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String)app.session.get("version"));
			postdata = (HashMap<String, String>) CommHttpClientUtil.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest("https://api.wineclub.example/api/common/activityList.xhtml", postdata, 
								null, new CommHttpClientUtil.OnResponseReceivedListener(){
							            @Override
							            public void onResponseReceived(InputStream response, int requestID) {
							            	if (response != null) {
							            		try {
							    					actList = serializer.read(ActivityList.class, response, false);
							    				} catch (Exception e) {
							    					e.printStackTrace();
							    				}
							            	}
							            }
								},1);
				// A missing or unparsable response is routed into the failure path, which returns
				// 2222 instead of 5678.
				if (actList == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}
		
		@Override     
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only the 5678 result changes anything; on failure the list and the offset are left
			// unchanged, so a later load asks for the same offset again.
			if(result == 5678){
				if (actList != null && actList.activityList.size() > 0) {
					// An offset of 0 means this is the first page: the list is replaced and the
					// adapter created. Later pages are appended to the same list the adapter
					// reads.
					if (clubAct_from == 0) {
						act_List = actList.activityList;
						clubActList.setAdapter(new MyClubActAdapter());
					} else {
						act_List.addAll(actList.activityList);
					}
					((BaseAdapter)clubActList.getAdapter()).notifyDataSetChanged();
					// For example, after pages at offsets 0 and 10 have loaded, the next request
					// uses 20.
					clubAct_from += maxNum;
				}
			}
		}
	}
}
