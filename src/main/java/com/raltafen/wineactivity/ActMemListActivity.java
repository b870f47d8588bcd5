/*
 * Shows one activity's header (poster, title, place, price and a star rating) from intent extras,
 * and below it a paged list of the activity's members fetched from the server. GetMemberListTask
 * requests one page, starting at offset from with at most maxNum entries, and appends the result
 * to actMemList. MemberAdapter renders that same list, so an append plus notifyDataSetChanged
 * refreshes the view. Scrolling to the bottom starts the next page, and scrollToLoad keeps one
 * request in flight at a time. firstLoad decides whether to create the adapter or show the empty
 * message. Tapping a member opens MemDetailActivity with that member's fields.
 */
package com.raltafen.wineactivity;

import android.content.Intent;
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
import com.raltafen.model.ActivityMember;
import com.raltafen.model.ActivityMemberList;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主题活动参与成员列表页面
 */
public class ActMemListActivity extends BaseActivity {
	
	private TextView titleTxt,nameTxt,priceTxt,noMemTxt;
	private RatingBar hotValueBar;
	private ImageView posterImg;
	private ListView memListView;
	private LayoutInflater inflater;
	private MemberAdapter memAdapter;
	private ActivityMemberList actMemList;
	private LinearLayout loadingLayoutCenter,loadingLayoutBottom;
	private String actId;
	/**
	 * from is the offset of the next page and maxNum is the page size.
	 */
	private int from=0,maxNum=10;
	/**
	 * firstLoad stays true until the first response without an error. scrollToLoad stays false
	 * while a request runs and after a short page.
	 */
	private boolean firstLoad=true,scrollToLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_member_list);
		findViews();
		initViews();
	}

	private void findViews() {
		inflater=getLayoutInflater();
		memListView=(ListView)findViewById(R.id.member_list);
		posterImg=(ImageView)findViewById(R.id.detail_poster);
		titleTxt=(TextView)findViewById(R.id.detail_date_name);
		nameTxt=(TextView)findViewById(R.id.detail_place);
		priceTxt=(TextView)findViewById(R.id.detail_price);
		hotValueBar=(RatingBar)findViewById(R.id.detail_hot_value);
		noMemTxt=(TextView)findViewById(R.id.no_member);
		loadingLayoutCenter = (LinearLayout)findViewById(R.id.loading_layout_center);
		loadingLayoutBottom = (LinearLayout)findViewById(R.id.loading_layout_bottom);
		
	}

	/**
	 * 初始化活动信息
	 */
	private void initViews() {
		// This is the accumulated list of every page loaded so far; the adapter and the click
		// handler both index into it.
		actMemList=new ActivityMemberList();
		actMemList.actMemberList=new ArrayList<ActivityMember>();
		hotValueBar.setVisibility(View.INVISIBLE);
		posterImg.setTag(getIntent().getStringExtra("logo"));
		MImageLoader imgLoader=new MImageLoader(this);
		imgLoader.DisplayImage(getIntent().getStringExtra("logo"), this, posterImg);
		titleTxt.setText(getIntent().getStringExtra("title"));
		nameTxt.setText(getIntent().getStringExtra("name"));
		priceTxt.setText(getIntent().getStringExtra("price"));
		actId=getIntent().getStringExtra("id");
		// The hot value is used as the number of stars, so "3" gives three stars. The bar becomes
		// visible before parsing, so a non-numeric value is caught and the bar stays visible.
		if(StringUtils.isNotBlank(getIntent().getStringExtra("hotValue"))){
			try{
				hotValueBar.setVisibility(View.VISIBLE);
				hotValueBar.setNumStars(Integer.parseInt(getIntent().getStringExtra("hotValue")));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		memListView.setOnScrollListener(new OnScrollListener(){

			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				//滚动到底部触发事件
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount()-1 && scrollToLoad ) {
					//加载结束前不再加载; 从已显示的人数往后取, 上一页失败时重取该页
					scrollToLoad = false;
					from = actMemList.actMemberList.size();
					new GetMemberListTask().execute(new String[] { from+"", maxNum+"" });
				}
				
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
			
		});
		// Loads the first page (from 0, up to 10 members); firstLoad keeps the bottom loading bar
		// hidden for this request.
		new GetMemberListTask().execute(new String[] { from+"", maxNum+"" });
	}
	
	class GetMemberListTask extends
			AsyncTask<String, Void, Integer> {
		private ActivityMemberList mActMemList;

		protected void onPreExecute() {
			super.onPreExecute();
			if(!firstLoad){
				loadingLayoutBottom.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			// The request authenticates with an app key and the MD5 hash of the app secret, and
			// asks only for the fields listed in returnField.
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("relatedid", actId);
			postdata.put("tag", "activity");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			String returnField="id,nickname,logo,sex,cityname,countyname";
			postdata.put("returnField",returnField);
			HashMap<String, String> encodedData = (HashMap<String, String>) CommHttpClientUtil.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				// mActMemList is assigned only inside this listener, so the null check below
				// treats a missing or unparsable response as a failure.
				httpUtil.makeHTTPRequest("http://api.example/api/common/signMemberList.xhtml",
						encodedData, null,
						new OnResponseReceivedListener() {

							public void onResponseReceived(
									InputStream inputStream, int requestID) {
								if(inputStream!=null){
									try {
										//数据解析
										mActMemList = serializer.read(ActivityMemberList.class, inputStream, false);
	
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								
								
							}
						}, 1);
				if (mActMemList == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Every failure returns -2, but onPostExecute ignores the result code and checks
				// mActMemList instead.
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Both loading bars are hidden and scrolling is re-enabled whatever the outcome, so
			// after a failure the user can scroll again to retry the same offset.
			loadingLayoutCenter.setVisibility(View.GONE);
			loadingLayoutBottom.setVisibility(View.GONE);
			scrollToLoad = true;
			if(mActMemList == null){
				showErrorDialog(ActMemListActivity.this, "获得参与成员列表出错");
			}else{
				// When the server reports an error, the list and firstLoad are left unchanged.
				if(StringUtils.isNotBlank(mActMemList.error)){
					showErrorDialog(ActMemListActivity.this, mActMemList.error);
				}
				else{
					// An empty page changes nothing on later loads. On the first load it swaps the
					// list for the "no members" text.
					if(mActMemList.actMemberList.size()==0){
						if(firstLoad){
							memListView.setVisibility(View.GONE);
							noMemTxt.setVisibility(View.VISIBLE);
						}
					}else{
						actMemList.actMemberList.addAll(mActMemList.actMemberList);
						// A short page marks the end; for example, 7 entries with maxNum 10 turns
						// off scroll loading for good.
						if(mActMemList.actMemberList.size()<maxNum){
							scrollToLoad = false;
						}
						if(firstLoad){
							// The adapter wraps the accumulated list itself, so later addAll calls
							// only need notifyDataSetChanged.
							memAdapter=new MemberAdapter(actMemList.actMemberList);
							memListView.setAdapter(memAdapter);
						}else{
							memAdapter.notifyDataSetChanged(); 
						}
						// The listener is set again after each page; index maps straight into the
						// accumulated list, so any loaded row resolves to its member.
						memListView
								.setOnItemClickListener(new OnItemClickListener() {

									public void onItemClick(
											AdapterView<?> arg0, View arg1,
											int index, long arg3) {
										Intent intent=new Intent(ActMemListActivity.this,MemDetailActivity.class);
										intent.putExtra("memberId", actMemList.actMemberList.get(index).actId);
										intent.putExtra("nickName", actMemList.actMemberList.get(index).actNickName);
										intent.putExtra("cityName", actMemList.actMemberList.get(index).actCityName);
										intent.putExtra("countyName", actMemList.actMemberList.get(index).actCountyName);
										intent.putExtra("sex", actMemList.actMemberList.get(index).actSex);
										startActivity(intent);
									}
								});
					}
					// Set after any response without an error, including an empty one, so the
					// empty-state branch above runs at most once.
					firstLoad=false;
				}
			}
		}
	}
	
	/**
	 * 构建成员列表视图
	 */
	class MemberAdapter extends BaseAdapter{
		private List<ActivityMember> memList;
		private ViewHolder holder;
		
		public MemberAdapter(List<ActivityMember> memList){
			this.memList=memList;
		}

		public int getCount() {
			return memList.size();
		}

		public Object getItem(int position) {
			return memList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reused rows carry their ViewHolder in the tag; new rows are inflated and their child
		 * views are looked up once.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView!=null){
				holder=(ViewHolder)convertView.getTag();
			}else{
				convertView=inflater.inflate(R.layout.member_item, null);
				holder=new ViewHolder();
				holder.headImg=(ImageView)convertView.findViewById(R.id.member_head);
				holder.nickNameTxt=(TextView)convertView.findViewById(R.id.member_nickname);
				holder.cityTxt=(TextView)convertView.findViewById(R.id.member_place);
				holder.remarkTxt=(TextView)convertView.findViewById(R.id.member_remark);
				holder.sexImg=(ImageView)convertView.findViewById(R.id.member_sex);
			}
			MImageLoader loader=new MImageLoader(ActMemListActivity.this);
			// The avatar view is tagged with the URL it is about to display, before the loader is
			// called.
			holder.headImg.setTag(memList.get(position).actLogo);
			loader.DisplayImage(memList.get(position).actLogo, ActMemListActivity.this, holder.headImg,Constant.head_corner);
			holder.nickNameTxt.setText(memList.get(position).actNickName);
			// Joins city and county with a space: "A" and "B" give "A B", county alone gives "B",
			// and neither gives an empty string.
			String cityCounty="";
			if(StringUtils.isNotBlank(memList.get(position).actCityName)){
				cityCounty=cityCounty+memList.get(position).actCityName;
			}
			if(StringUtils.isNotBlank(memList.get(position).actCountyName)){
				if("".equals(cityCounty)){
					cityCounty=cityCounty+memList.get(position).actCountyName;
				}else{
					cityCounty=cityCounty+" "+(memList.get(position).actCountyName);
				}
			}
			holder.cityTxt.setText(cityCounty);
			// Only the exact value "男" selects the boy icon; any other value, null included, shows
			// the girl icon.
			if("男".equals(memList.get(position).actSex)){
				holder.sexImg.setImageResource(R.drawable.sex_boy);
			}else{
				holder.sexImg.setImageResource(R.drawable.sex_girl);
			}
			convertView.setTag(holder);
			return convertView;
		}
		
	}
	
	/**
	 * Holds a row's child views so recycled rows skip the findViewById calls.
	 */
	class ViewHolder{
		ImageView headImg;
		TextView nickNameTxt;
		TextView cityTxt;
		TextView remarkTxt;
		ImageView sexImg;
	}
}
