/*
 * Shows one of four paged lists in a single ListView, chosen by the "type" extra: members of one
 * bar ("bar"), fans ("fans"), people who follow the user ("care"), or bars the user likes
 * ("love_bar"). onCreate reads the extras and binds the views, then sets up the empty view, row
 * clicks and scroll paging, and then starts the first load. Each load is an AsyncTask that posts a
 * parameter map through CommHttpClientUtil and parses the XML reply with Simple's Persister. Back
 * on the UI thread it appends the rows to a list field owned by the activity and moves that list's
 * "from" offset forward by maxNum. Scrolling to the last row while idle fetches the next page when
 * the previous page came back full.
 */
package com.raltafen.wineclub;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.model.Bar;
import com.raltafen.model.BarList;
import com.raltafen.model.BarMember;
import com.raltafen.model.BarMemberList;
import com.raltafen.model.CareMemberModel;
import com.raltafen.model.CareMemberModelList;
import com.raltafen.model.FansModel;
import com.raltafen.model.FansModelList;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.GPSUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.view.ProgressView;
import com.raltafen.wineactivity.MemDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 成员列表
 */
public class WineClubMemberListActivity extends BaseActivity {
	
	/**
	 * Read from the intent only when type is "bar", and sent as relatedid in the member request.
	 */
	private String barId;
	/**
	 * The activity must be started with a "type" extra, because every listener and initData call
	 * equals on it.
	 */
	private String type,titleName;
	private TextView barName_txtView;
	private ListView memberList;
	/**
	 * Offset of the next bar-member page. It starts at 0 and grows by maxNum only after a page
	 * that returned at least one row.
	 */
	private int memberList_from;
	/**
	 * Page size. It is sent as maxnum, used as the offset step, and used by the scroll listener to
	 * decide whether a page was full.
	 */
	private int maxNum = 10;
	private LayoutInflater mInflater;
	/**
	 * Rows behind MyMemberListAdapter. The list is created together with the adapter when the
	 * first non-empty page arrives.
	 */
	private List<BarMember> barMember_List;
	private MImageLoader mImageLoader;
	
	private int curClubList_from; //我喜欢的酒吧清单列表索引
	private List<Bar> listView_barList; //感兴趣的酒吧清单列表对象
	
	
	private int fansList_from; //粉丝列表查询索引
	private List<FansModel> fansModelList; //粉丝列表对象
	
	private int careMemberList_from; //关注的你列表查询索引
	private List<CareMemberModel> careMemberList; //关注的你列表对象
	
	private ProgressView progress_view_center,progress_view_bottom;//加载进度显示
	private AsyncTask<String, Void, Integer> nextPageTask; // 正在加载的下一页
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);
		
		type = getIntent().getStringExtra("type");
		// 标题
		titleName = getIntent().getStringExtra("titleName");
		mImageLoader = new MImageLoader(this);
		
		// The order matters: initViews uses the views bound by findViews, and initData's tasks use
		// the empty view and listeners that initViews sets up.
		findViews();
		initViews();
		initData();
		
	}
	
	private void findViews(){
		progress_view_center = (ProgressView)findViewById(R.id.progress_view_center);
		progress_view_bottom = (ProgressView)findViewById(R.id.progress_view_bottom);
		barName_txtView = (TextView)findViewById(R.id.barName);
		mInflater = getLayoutInflater();
		memberList = (ListView)findViewById(R.id.memberList);
	}
	
	private void initViews(){
		barName_txtView.setText(titleName);
		
		// The empty-view TextView is not part of the layout, so it is added to the window with
		// addContentView. setEmptyView then lets the ListView show it whenever the adapter is null
		// or empty.
		TextView tv = new TextView(this);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.WHITE);
		tv.setText("暂时没有数据");
		memberList.setEmptyView(tv);
		this.addContentView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// Row clicks branch on type and cast getItem to the model that the matching adapter holds.
		// The adapter type and this branch must stay paired, or the cast fails.
		memberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				if(type.equals("love_bar")){//我喜欢的酒吧
					Bar bb = (Bar)memberList.getAdapter().getItem(position);
					Intent mIntent = new Intent(WineClubMemberListActivity.this, WineClubDetailActivity.class);
					// Intent.putExtra accepts the Bar object only through its Serializable or
					// Parcelable overload, so the whole bar travels to the detail screen.
					mIntent.putExtra("bar", bb);
					mIntent.putExtra("position", position);
					WineClubMemberListActivity.this.startActivity(mIntent);
				}else if(type.equals("bar")){//显示当前酒吧的成员列表
					
					// Passes the member id plus the display fields, so the detail screen starts
					// with the name, place and sex already filled in.
					BarMember bbb = (BarMember)((MyMemberListAdapter)memberList.getAdapter()).getItem(position);
					
					Intent intent = new Intent(WineClubMemberListActivity.this, MemDetailActivity.class);
					intent.putExtra("memberId", bbb.id);
					intent.putExtra("nickName", bbb.nickName);
					intent.putExtra("cityName", bbb.cityName);
					intent.putExtra("countyName", bbb.countyName);
					intent.putExtra("sex", bbb.sex);
					WineClubMemberListActivity.this.startActivity(intent);
				}else if(type.equals("care")){//关注你的人 ,跳到会员详细信息界面
					// The care and fans rows pass only the member id to the same detail screen.
					CareMemberModel cmm = (CareMemberModel)((CareMemberListAdapter)memberList.getAdapter()).getItem(position);
					Intent in = new Intent(WineClubMemberListActivity.this, MemDetailActivity.class);
					in.putExtra("memberId", cmm.memberid);
					WineClubMemberListActivity.this.startActivity(in);
					
				}else if(type.equals("fans")){//你的粉丝列表
					FansModel cmm = (FansModel)((FansMemberListAdapter)memberList.getAdapter()).getItem(position);
					Intent in = new Intent(WineClubMemberListActivity.this, MemDetailActivity.class);
					in.putExtra("memberId", cmm.memberid);
					WineClubMemberListActivity.this.startActivity(in);
				}
			}
		});
		
		memberList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动到底部时加载下一页
				// 上一页还在加载时不再请求, 否则会用同一个from再取一次同一页
				if (scrollState == SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1
						&& (nextPageTask == null || nextPageTask.getStatus() == AsyncTask.Status.FINISHED)) {
					
					// The page-size test decides whether more data may exist. For example, 20 rows
					// gives 20 % 10 == 0, so the next request uses from=20. With 17 rows the last
					// page was short, so no further request is made.
					if(type.equals("bar")){//显示当前酒吧的成员列表
						
						if(barMember_List != null 
								&& (barMember_List.size() % maxNum) == 0){
							nextPageTask = new MyClubCareMembersTask().execute();
						}
					}else if(type.equals("fans")){//你的粉丝列表
						
						if(fansModelList != null
								&& (fansModelList.size() % maxNum) == 0){
							// The current member's id comes from the session and reaches
							// doInBackground as params[0].
							nextPageTask = new GetFansListTask().execute(new String[]{(String)app.session.get("memberID")});
						}
					}else if(type.equals("care")){//关注你的人
						if(careMemberList != null 
								&& (careMemberList.size() % maxNum) == 0){
							nextPageTask = new GetCareMemberListTask().execute(new String[]{(String)app.session.get("memberID")});
						}
					}else if(type.equals("love_bar")){//分页查放酒吧清单
						if(listView_barList != null 
								&& (listView_barList.size() % maxNum) == 0){
							nextPageTask = new GetLoveBarListTask().execute();
						}
					}
				}
			}


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}
	
	/**
	 * Loads the first page for the chosen type. These first tasks are not stored in nextPageTask,
	 * so the scroll listener's running-task check covers only later pages.
	 */
	private void initData(){
		if(type.equals("bar")){//显示当前酒吧的成员列表
			barId = getIntent().getStringExtra("barId");
			new MyClubCareMembersTask().execute();
		}else if(type.equals("fans")){//你的粉丝列表
			new GetFansListTask().execute(new String[]{(String)app.session.get("memberID")});
		}else if(type.equals("care")){//关注你的人
			new GetCareMemberListTask().execute(new String[]{(String)app.session.get("memberID")});
		}else if(type.equals("love_bar")){//分页查放酒吧清单
			new GetLoveBarListTask().execute();
		}
	}
	
	
	// Each task's onPreExecute hides the empty view; a load that leaves no rows shows it again.
	private void showEmptyViewWithoutRows() {
		// A null adapter means no non-empty page has been loaded yet for this type.
		if (memberList.getAdapter() == null || memberList.getAdapter().isEmpty()) {
			memberList.getEmptyView().setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 获取此酒吧关注了次酒吧的成员列表
	 */
	class MyClubCareMembersTask extends AsyncTask<String, Void, Integer>{
		/**
		 * Written by the response callback inside doInBackground and read later in onPostExecute.
		 */
		private BarMemberList barMemberList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With rows already on screen, only the bottom spinner shows. On a first or empty
			// load, the center spinner shows instead. The empty view is hidden in both cases until
			// the load finishes.
			if(memberList != null 
			    && memberList.getAdapter() != null
			    && memberList.getAdapter().getCount() != 0){
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.VISIBLE);
				progress_view_center.setVisibility(View.GONE);
			}else{
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.GONE);
				progress_view_center.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put("key", "YOUR_APP_KEY");
			parameterMap.put("tag", "bar");
			parameterMap.put("relatedid", barId);
			parameterMap.put("returnField", "id,nickname,logo,cityname,countyname,sex");
			// The current offset is read at request time. It advances only in onPostExecute, so
			// two tasks started before either finishes would ask for the same page.
			parameterMap.put("from", memberList_from + "");
			parameterMap.put("maxnum", maxNum + "");
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion", (String)app.session.get("version"));
			// The map returned by ParserParams replaces the raw map and is what gets sent.
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				// The null check right after this call only sees parsed data if the listener has
				// already run by the time makeHTTPRequest returns.
				comm.makeHTTPRequest("https://api.barapp.example/api/common/signMemberList.xhtml", parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										// A parse failure is caught and printed, which leaves
										// barMemberList null. The check below turns that into the
										// failure result.
										barMemberList = serializer.read(BarMemberList.class, response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (barMemberList == null) {
					// Routes a missing or unparsable reply into the same catch as a network
					// IOException, which returns 2222. 5678 is returned only when a list was
					// parsed.
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both spinners are hidden whatever the result, so a failed request does not leave one
			// spinning.
			progress_view_bottom.setVisibility(View.GONE);
			progress_view_center.setVisibility(View.GONE);
			if (result == 5678 && barMemberList != null) {
				
				// An empty page changes nothing, including the offset, so the same offset is
				// requested again next time.
				if(barMemberList.memberList.size() > 0){
					// The adapter reads barMember_List directly, so after the list is created
					// here, appending to it and calling notifyDataSetChanged is enough to show new
					// rows.
					if(barMember_List == null || barMember_List.size() <= 0){
						barMember_List = new ArrayList<BarMember>();
						
						memberList.setAdapter(new MyMemberListAdapter());
					}
					
					barMember_List.addAll(barMemberList.memberList);
					// For example, after the first page the offset goes from 0 to 10.
					memberList_from = memberList_from + maxNum;
					((BaseAdapter)memberList.getAdapter()).notifyDataSetChanged();
				}
			}
			// Runs for success and failure alike, so the "no data" text reappears whenever nothing
			// is listed.
			showEmptyViewWithoutRows();
		}
	}
	
	/**
	 * Caches the child views of one member_item row. It is shared by all three member adapters.
	 */
	class ViewHolder {
		ImageView member_head;
		TextView member_nickname;
		TextView member_place;
		ImageView member_sex;
		TextView member_remark;
	}
	
	/**
	 * 酒吧成员列表
	 */
	class MyMemberListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Reports 0 until the first page creates the list.
			return barMember_List == null? 0 : barMember_List.size();
		}

		@Override
		public Object getItem(int position) {
			return barMember_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item id is 0. Click handling works by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// A new row inflates member_item and stores its holder as the tag. A recycled row
			// reuses that tag, so all three member adapters must inflate the same layout.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.member_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.member_head = (ImageView)convertView.findViewById(R.id.member_head);
				viewHolder.member_nickname = (TextView)convertView.findViewById(R.id.member_nickname);
				viewHolder.member_place = (TextView)convertView.findViewById(R.id.member_place);
				viewHolder.member_remark = (TextView)convertView.findViewById(R.id.member_remark);
				viewHolder.member_sex = (ImageView)convertView.findViewById(R.id.member_sex);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			BarMember bm = barMember_List.get(position);
			viewHolder.member_head.setTag(bm.logo);
			// A null logo is passed to the loader as an empty string.
			mImageLoader.DisplayImage(bm.logo == null? "" : bm.logo, WineClubMemberListActivity.this, viewHolder.member_head,Constant.head_corner);
			viewHolder.member_nickname.setText(bm.nickName == null? "" : bm.nickName);
			// Builds "city,county", adding the comma only after a non-null city. For example,
			// cityName "A" with a null county gives "A,", and both null gives "".
			String place = (bm.cityName == null? "" : bm.cityName + ",") +
					(bm.countyName == null? "" : bm.countyName);
			viewHolder.member_place.setText(place);
			// A missing sex counts as "男", so only the exact value "女" shows the sex_girl icon.
			String sex = bm.sex == null? "男" : bm.sex;
			if(sex.equals("女"))
				viewHolder.member_sex.setImageResource(R.drawable.sex_girl);
			else
				viewHolder.member_sex.setImageResource(R.drawable.sex_boy);
			// INVISIBLE hides the remark but still keeps its space in the row.
			viewHolder.member_remark.setVisibility(View.INVISIBLE);
			return convertView;
		}	
	}
	
	/**
	 * 获取感兴趣的洒吧
	 */
	class GetLoveBarListTask extends AsyncTask<String, Void, Integer>{
		private BarList barList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(memberList != null 
			    && memberList.getAdapter() != null
			    && memberList.getAdapter().getCount() != 0){
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.VISIBLE);
				progress_view_center.setVisibility(View.GONE);
			}else{
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.GONE);
				progress_view_center.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put("key", "YOUR_APP_KEY");
			// Without memberEncode in the session, no request is made. The task returns 2222 and
			// the list stays empty.
			if(app.session.get("memberEncode") == null){
				return 2222;
			}
			parameterMap.put("memberEncode",(String)app.session.get("memberEncode"));
			// Asks for the bar fields that MyClubListAdapter shows, including the coordinates used
			// for the distance.
			parameterMap.put("returnField", "id,name,generalmark,logo,pointx,pointy,address,collectedtimes,attendtimes,label,feature,contactphone,content");
			parameterMap.put("from", curClubList_from + "");
			parameterMap.put("maxnum", maxNum + "");
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion",(String)app.session.get("version"));
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);
			
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.barapp.example/api/bar/interestBarList.xhtml", parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										barList = serializer.read(BarList.class, response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (barList == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progress_view_bottom.setVisibility(View.GONE);
			progress_view_center.setVisibility(View.GONE);
			// Only a parsed, non-empty page changes the list, so an empty or failed page leaves
			// the offset where it was.
			if (result == 5678 && barList != null && barList.barList != null && barList.barList.size() > 0) {
				// Unlike the member tasks, this one starts the list when the offset is 0. The
				// adapter keeps this same list object, so later addAll calls show up after notify.
				if(curClubList_from == 0){
					listView_barList = new ArrayList<Bar>();
					memberList.setAdapter(new MyClubListAdapter(WineClubMemberListActivity.this, listView_barList));
				}
				listView_barList.addAll(barList.barList);
				
				//更新分页索引
				curClubList_from = curClubList_from + maxNum;
				
				((BaseAdapter)memberList.getAdapter()).notifyDataSetChanged();
			}
			showEmptyViewWithoutRows();
		}
	}
	
	class MyClubListViewHolder{
		TextView club_address;
		TextView club_care_count;
		TextView club_visited;
		TextView club_grade;
		ImageView club_logo;
		TextView club_name;
		TextView club_distance;
	}
    
	/**
	 * Adapter over a caller-supplied list of bars. It keeps the reference rather than a copy, so
	 * changes the caller makes to that list appear after notifyDataSetChanged.
	 */
	class MyClubListAdapter extends BaseAdapter{
    	Context context;
    	
		List<Bar> bbList;
		
		public MyClubListAdapter(Context context,List<Bar> bbList){
			this.context = context;
			// A null list leaves bbList null, which getCount reports as 0 rows.
			if(bbList != null){
				this.bbList = bbList;
			}
		}
		
		@Override
		public int getCount() {
			return bbList == null? 0:bbList.size();
		}

		@Override
		public Object getItem(int position) {
			return bbList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyClubListViewHolder holder = null;
			
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.clublist_item, null);
				
				holder = new MyClubListViewHolder();
				holder.club_address = (TextView)convertView.findViewById(R.id.club_address);
				holder.club_care_count = (TextView)convertView.findViewById(R.id.club_care_count);
				holder.club_distance = (TextView)convertView.findViewById(R.id.club_distance);
				holder.club_grade = (TextView)convertView.findViewById(R.id.club_grade);
				holder.club_logo = (ImageView)convertView.findViewById(R.id.club_logo);
				holder.club_name = (TextView)convertView.findViewById(R.id.club_name);
				holder.club_visited = (TextView)convertView.findViewById(R.id.club_visited);
				
				convertView.setTag(holder);
			}else{
				holder = (MyClubListViewHolder )convertView.getTag();
			}
			
			Bar bbar = bbList.get(position);
			if(bbar != null){
				holder.club_address.setText(bbar.barAddress);
				// A missing count shows as 0, for example "0感兴趣".
				holder.club_care_count.setText((bbar.barCollectedTimes == null? 0 : bbar.barCollectedTimes) + "感兴趣");
				
				// The user's position falls back to the Constant defaults until the session holds
				// a GPS Location. X is longitude and Y is latitude.
				Double pointx = Constant.POINTX_DEFAULT;
				Double pointy = Constant.POINTY_DEFAULT;
				if(app.session.get("gps_cur_location") != null){
					Location curLoc = (Location)app.session.get("gps_cur_location");
					pointx = curLoc.getLongitude();
					pointy = curLoc.getLatitude();
				}
				//计算距离
				String distance = "";
				// The distance is computed only when the bar has both coordinates. Otherwise the
				// text is just "Km". A non-numeric coordinate string makes Double.valueOf throw.
				if(bbar.barPointY != null && !bbar.barPointY.equals("")
						&& bbar.barPointX != null && !bbar.barPointX.equals("")){
					// Latitude is passed before longitude for both points, and the helper returns
					// text that is shown as is.
					distance = GPSUtil.getDistance(pointy, pointx, Double.valueOf(bbar.barPointY), Double.valueOf(bbar.barPointX));
				}
				holder.club_distance.setText(distance + "Km");
				
				holder.club_grade.setText(bbar.barGeneralMark);
				holder.club_logo.setTag(bbar.barLogo);
				mImageLoader.DisplayImage(bbar.barLogo, WineClubMemberListActivity.this, holder.club_logo);
				holder.club_name.setText(bbar.barName);
				// A missing visit count shows as 0.
				holder.club_visited.setText((bbar.barAttendTiems == null? 0 : bbar.barAttendTiems) + "人到过这里");
			}
			
			return convertView;
		}
    }
	
	/**
	 * 获取粉丝列表
	 */
	class GetFansListTask extends AsyncTask<String, Void, Integer>{
		private FansModelList fansList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(memberList != null 
			    && memberList.getAdapter() != null
			    && memberList.getAdapter().getCount() != 0){
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.VISIBLE);
				progress_view_center.setVisibility(View.GONE);
			}else{
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.GONE);
				progress_view_center.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put("key", "YOUR_APP_KEY");
			// Unlike the bar requests, this map is sent as built, without passing through
			// ParserParams.
			parameterMap.put("memberEncode",(String)app.session.get("memberEncode"));
			parameterMap.put("memberid", params[0]);
			// The encrypt code is sent as the StringUtils.md5 hash of a fixed string, computed on
			// each request.
			parameterMap.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));
			parameterMap.put("from", fansList_from + "");
			parameterMap.put("maxnum", maxNum + "");
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion",(String)app.session.get("version"));
			
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.barapp.example/api/mobile/fansList.xhtml", parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										fansList = serializer.read(FansModelList.class, response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (fansList == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progress_view_bottom.setVisibility(View.GONE);
			progress_view_center.setVisibility(View.GONE);
			if (result == 5678 && fansList != null) {
				
				// A null or empty error field counts as success. Any error text leaves the list
				// and offset unchanged.
				if(fansList.error == null || fansList.error.equals("")){
					// Also restarts with a fresh list and a new adapter when the previous list is
					// empty.
					if(fansModelList == null || fansModelList.size() <= 0){
						fansModelList = new ArrayList<FansModel>();
						
						memberList.setAdapter(new FansMemberListAdapter());
					}
					
					// The offset grows by maxNum after any reply without an error text, even one
					// that added fewer rows.
					fansModelList.addAll(fansList.fansModelList);
					fansList_from = fansList_from + maxNum;
					((BaseAdapter)memberList.getAdapter()).notifyDataSetChanged();
				}
			}
			showEmptyViewWithoutRows();
		}
	}
	
	
	/**
	 * Fans adapter over fansModelList that reuses the member row layout and holder.
	 */
	class FansMemberListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return fansModelList == null? 0 : fansModelList.size();
		}

		@Override
		public Object getItem(int position) {
			return fansModelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.member_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.member_head = (ImageView)convertView.findViewById(R.id.member_head);
				viewHolder.member_nickname = (TextView)convertView.findViewById(R.id.member_nickname);
				viewHolder.member_place = (TextView)convertView.findViewById(R.id.member_place);
				viewHolder.member_remark = (TextView)convertView.findViewById(R.id.member_remark);
				viewHolder.member_sex = (ImageView)convertView.findViewById(R.id.member_sex);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			FansModel fm = fansModelList.get(position);
			viewHolder.member_head.setTag(fm.logo);
			mImageLoader.DisplayImage(fm.logo == null? "" : fm.logo, WineClubMemberListActivity.this, viewHolder.member_head,Constant.head_corner);
			viewHolder.member_nickname.setText(fm.nickname == null? "" : fm.nickname);
			// Same place rule as the bar members, but built from area rather than a city field.
			String place = (fm.area == null? "" : fm.area + ",") +
					(fm.countyname == null? "" : fm.countyname);
			viewHolder.member_place.setText(place);
			String sex = fm.sex == null? "男" : fm.sex;
			if(sex.equals("女"))
				viewHolder.member_sex.setImageResource(R.drawable.sex_girl);
			else
				viewHolder.member_sex.setImageResource(R.drawable.sex_boy);
			viewHolder.member_remark.setVisibility(View.INVISIBLE);
			return convertView;
		}	
	}
	
	
	/**
	 * 获取你关注的人
	 */
	class GetCareMemberListTask extends AsyncTask<String, Void, Integer>{
		/**
		 * Written by the response callback during doInBackground and read in onPostExecute.
		 */
		private CareMemberModelList careList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(memberList != null 
			    && memberList.getAdapter() != null
			    && memberList.getAdapter().getCount() != 0){
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.VISIBLE);
				progress_view_center.setVisibility(View.GONE);
			}else{
				memberList.getEmptyView().setVisibility(View.GONE);
				progress_view_bottom.setVisibility(View.GONE);
				progress_view_center.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			Map<String,String> parameterMap = new HashMap<String,String>();
			parameterMap.put("key", "YOUR_APP_KEY");
			parameterMap.put("memberEncode",(String)app.session.get("memberEncode"));
			parameterMap.put("memberid", params[0]);
			// Sends the same hashed encrypt code as the fans request.
			parameterMap.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_CODE"));
			parameterMap.put("from", careMemberList_from + "");
			parameterMap.put("maxnum", maxNum + "");
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion",(String)app.session.get("version"));
			
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.barapp.example/api/mobile/collectList.xhtml", parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										careList = serializer.read(CareMemberModelList.class, response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (careList == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progress_view_bottom.setVisibility(View.GONE);
			progress_view_center.setVisibility(View.GONE);
			if (result == 5678 && careList != null) {
				
				// The same success rule as the fans task: a null or empty error means the rows are
				// used.
				if(careList.error == null || careList.error.equals("")){
					if(careMemberList == null || careMemberList.size() <= 0){
						careMemberList = new ArrayList<CareMemberModel>();
						
						memberList.setAdapter(new CareMemberListAdapter());
					}
					
					// The offset for "care" advances here, independent of the other types'
					// offsets.
					careMemberList.addAll(careList.careMemberModelList);
					careMemberList_from = careMemberList_from + maxNum;
					((BaseAdapter)memberList.getAdapter()).notifyDataSetChanged();
				}
			}
			showEmptyViewWithoutRows();
		}
	}
	
	
	/**
	 * Adapter over careMemberList. It renders its rows the same way as the fans adapter.
	 */
	class CareMemberListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return careMemberList == null? 0 : careMemberList.size();
		}

		@Override
		public Object getItem(int position) {
			return careMemberList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.member_item, null);
				
				viewHolder = new ViewHolder();
				viewHolder.member_head = (ImageView)convertView.findViewById(R.id.member_head);
				viewHolder.member_nickname = (TextView)convertView.findViewById(R.id.member_nickname);
				viewHolder.member_place = (TextView)convertView.findViewById(R.id.member_place);
				viewHolder.member_remark = (TextView)convertView.findViewById(R.id.member_remark);
				viewHolder.member_sex = (ImageView)convertView.findViewById(R.id.member_sex);
				
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			CareMemberModel cm = careMemberList.get(position);
			viewHolder.member_head.setTag(cm.logo);
			mImageLoader.DisplayImage(cm.logo == null? "" : cm.logo, WineClubMemberListActivity.this, viewHolder.member_head,Constant.head_corner);
			viewHolder.member_nickname.setText(cm.nickname == null? "" : cm.nickname);
			String place = (cm.area == null? "" : cm.area + ",") +
					(cm.countyname == null? "" : cm.countyname);
			viewHolder.member_place.setText(place);
			String sex = cm.sex == null? "男" : cm.sex;
			if(sex.equals("女"))
				viewHolder.member_sex.setImageResource(R.drawable.sex_girl);
			else
				viewHolder.member_sex.setImageResource(R.drawable.sex_boy);
			viewHolder.member_remark.setVisibility(View.INVISIBLE);
			return convertView;
		}	
	}
}
