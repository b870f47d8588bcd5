/*
 * Shows one member's profile screen: a gallery of the member's pictures, the name, sex, age and
 * place, a paged list of the member's comments, and a follow or unfollow button. onCreate binds
 * the views and creates empty picture and comment lists. It then starts GetUserInfoTask and, when
 * the intent carries a memberId, the first picture and comment pages. Each AsyncTask posts a form
 * with an app key and MD5 code to a server endpoint, parses the reply into a model and passes 1 or
 * -2 to onPostExecute, which updates the views on the UI thread. Picture paging is driven by
 * selecting the last gallery item and comment paging by the more button. The follow tasks flip
 * memInfo.member.iscollect so that the next click sends the opposite request.
 */
package com.raltafen.wineactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.adapter.ShowImage2Activity;
import com.raltafen.model.Comment;
import com.raltafen.model.CommentList;
import com.raltafen.model.MemberInfo;
import com.raltafen.model.Picture;
import com.raltafen.model.PictureList;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.util.TimeHelper;
import com.raltafen.util.Utils;
import com.raltafen.wala.WalaDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MemDetailActivity extends BaseActivity {

	/** xml元素 */
	private Gallery headGallery;
	private TextView nickNameTxt;
	private ImageView sexImg;
	private TextView ageTxt;
	private TextView cityCountyTxt;

	private LinearLayout loadingLayout;
	private RelativeLayout commEmptyLayout;
	private TextView noCommTxt;
	private TextView galleryEmptyTxt;
	private Button moreWalaBtn;
	private Button careBtn;

	private TextView titleTxt;
	private LinearLayout commListLayout;

	/**
	 * Filled by GetUserInfoTask and read later by the care button and the follow tasks; it stays
	 * null until that task parses a reply.
	 */
	private MemberInfo memInfo;
	/**
	 * Holds every comment page loaded so far; its size is the offset for the next page, and
	 * showUserWala redraws the rows from it.
	 */
	private CommentList commList;
	/**
	 * picList.picList is handed to HeadAdapter on the first successful picture load, so the
	 * adapter and this field share one list and pages appended through the adapter appear here
	 * too.
	 */
	private PictureList picList;

	private HeadAdapter headAdapter;

	private String memberId;
	private String nickname;

	private LayoutInflater inflater;
	private MImageLoader imageLoader;

	/**
	 * Offset of the last picture page requested, stepping by headMaxNum: 0, then 30, then 60 as
	 * the last gallery item is reached; it steps back by 30 when a later page fails.
	 */
	private int headFrom = 0;
	private int headMaxNum = 30;
	/**
	 * Stays true until a picture reply without an error arrives; while it is true, results go into
	 * picList and create the adapter instead of being appended.
	 */
	private boolean headFirstLoad = true;

	/**
	 * Only the initial offset of 0; the more button recomputes the offset from the list size.
	 */
	private int commFrom = 0;
	private int commMaxNum = 10;
	/**
	 * firstLoad marks the first successful comment page, the only one that may show the no-data
	 * text. visible turns false once a page returns fewer than commMaxNum comments, and nothing
	 * sets it back.
	 */
	private boolean firstLoad = true;
	private boolean visible = true;
	/**
	 * Set in GetUserInfoTask.onPreExecute, which runs inside execute() on the UI thread, so
	 * onDestroy finds it set.
	 */
	private GetUserInfoTask infoTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_detail);

		// findViews and initData must run before initViews, because initViews writes to the views
		// and starts tasks that fill the lists made in initData.
		findViews();
		initData();
		initViews();
	}

	// 页面销毁(如旋转屏幕、离开页面)时取消未完成的资料加载并关闭进度框, 任务结束后不再操作已销毁的窗口
	@Override
	protected void onDestroy() {
		infoTask.cancel(true);
		if (infoTask.mProgressDialog != null) {
			infoTask.mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	// 初始化界面控件
	private void findViews() {
		inflater = getLayoutInflater();

		commListLayout = (LinearLayout) findViewById(R.id.member_detail_list);
		headGallery = (Gallery) findViewById(R.id.head_gallery);
		commEmptyLayout = (RelativeLayout) findViewById(R.id.member_detail_empty_view);
		noCommTxt = (TextView) findViewById(R.id.member_detail_no_data);
		galleryEmptyTxt = (TextView) findViewById(R.id.gallery_empty_view);
		titleTxt = (TextView) findViewById(R.id.member_detail_title);
		nickNameTxt = (TextView) findViewById(R.id.member_detail_nickname);
		ageTxt = (TextView) findViewById(R.id.member_detail_age);
		cityCountyTxt = (TextView) findViewById(R.id.member_detail_place);
		sexImg = (ImageView) findViewById(R.id.member_detail_sex);
		loadingLayout = (LinearLayout) findViewById(R.id.member_detail_loading_layout);
		moreWalaBtn = (Button) findViewById(R.id.member_detail_more_wala);
		careBtn = (Button) findViewById(R.id.member_detail_care_btn);
	}

	// 初始化数据
	private void initData() {
		picList = new PictureList();
		// Both lists start empty rather than null, so the later addAll calls and the size-based
		// comment offset never meet a null list.
		picList.picList = new ArrayList<Picture>();

		imageLoader = new MImageLoader(this);
		
		// 初始化用户哇啦信息
		commList = new CommentList();
		commList.commentList = new ArrayList<Comment>();
	}

	// 初始化界面
	private void initViews() {
		Intent intent = getIntent();

		// The intent's nickname is shown at once and replaced with the server's value when the
		// member info arrives; the info task sends whichever of memberId and nickName the intent
		// supplied.
		titleTxt.setText(intent.getStringExtra("nickName"));
		nickNameTxt.setText(intent.getStringExtra("nickName"));
		memberId = intent.getStringExtra("memberId");
		nickname = intent.getStringExtra("nickName");
		
		// 隐藏"暂无图片"
		galleryEmptyTxt.setVisibility(View.GONE);
		
		// 判断关注按钮显示
		if (StringUtils.isNotBlank((String) app.session.get("memberID"))
				&& ((String) app.session.get("memberID")).equals(memberId)) {
			// Hidden when the logged-in session member is the member being shown, so the button
			// does not appear on one's own page.
			careBtn.setVisibility(View.GONE);
		}

		// 画廊滚到最后一个条目，加载更多图片
		headGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Reaching the last item asks for the next page. With 30 pictures loaded,
						// selecting position 29 moves headFrom from 0 to 30 and requests pictures
						// from 30 on. headAdapter exists here because the gallery only has items
						// after it was set.
						if (position == headAdapter.getmPicList().size() - 1) {
							headFrom = headFrom + headMaxNum;
							new GetUserPictureListTask().execute(headFrom
									+ "", headMaxNum + "", memberId);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});

		// 画廊图片跳转
		headGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						Intent intent = new Intent (MemDetailActivity.this, ShowImage2Activity.class);
						// getItemId returns the position, so picid is the picture's index in the
						// list saved to the session just before the viewer starts.
						intent.putExtra("picid", (int) id);
						intent.putExtra("picFrom", "BarActPictures");
						saveSessionForPic();
						startActivity(intent);
					}
				});
		
		// 更多哇啦
		moreWalaBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button stays disabled until GetUserCommentsTask.onPostExecute re-enables it,
				// which keeps a second tap from requesting the same offset twice.
				moreWalaBtn.setText("正在加载...");
				moreWalaBtn.setClickable(false);
	
				// The offset is the number of comments shown, so successive loads ask for 0, 10, 20
				// and so on, and a page that failed is asked for again.
				commFrom = commList.commentList.size();
				new GetUserCommentsTask()
						.execute(commFrom + "", commMaxNum + "");
			}
		});

		// 设置关注按钮点击监听
		careBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Disabling stops repeat taps, and the Add or Cancel task re-enables the
						// button in onPostExecute whatever the result. memInfo must already be
						// loaded here, because iscollect decides which request is sent.
						careBtn.setClickable(false);
						if("1".equals(MemDetailActivity.this.memInfo.member.iscollect)){
							// 取消关注
							new CancelCollectionTask().execute(memberId);
						}else{
							// 关注
							new AddCollectionTask().execute(memberId);
						}
					}
				});

		// 获取用户详细信息
		new GetUserInfoTask().execute();
		// Opened by nickname alone, the member info names the member first (onPostExecute).
		if (memberId != null) {
			// 获取用户图片列表
			new GetUserPictureListTask().execute("" + headFrom, "" + headMaxNum,
					memberId);
			// 获取用户哇啦列表
			new GetUserCommentsTask().execute(commFrom + "", commMaxNum + "");
		}
	}

	// 异步取用户详细信息
	class GetUserInfoTask extends AsyncTask<Void, Void, Integer> {
		/**
		 * Shown for the whole info request; onDestroy dismisses it if the task is still running,
		 * and onPostExecute nulls it after dismissing it.
		 */
		private ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			infoTask = this;

			mProgressDialog = ProgressDialog.show(MemDetailActivity.this, MemDetailActivity.this.getString(R.string.load_title), MemDetailActivity.this.getString(R.string.load_message));
		}

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();

			HashMap<String, String> postdata = new HashMap<String, String>();
			// Every request carries the same key and an encryptCode that is the MD5 of the key
			// string joined to the secret string, together with the session's memberEncode.
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));

			// Both fields are optional; whichever one the intent supplied identifies the member.
			if (MemDetailActivity.this.memberId != null) {
				postdata.put("memberid", memberId);
			}
			if (MemDetailActivity.this.nickname != null) {
				postdata.put("nickname", nickname);
			}
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			
			try {
				String url = "https://api.clubapp.example/api/mobile/memberInfo.xhtml";
				// The listener stores the parsed reply in memInfo, and the null check right after
				// the call turns no response, or a parse failure, into the -2 result.
				httpUtil.makeHTTPRequest(
						url,
						postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										memInfo = serializer.read(
												MemberInfo.class, response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);

				if (memInfo == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			
			// -2 means nothing was parsed; both buttons are disabled because the follow state is
			// unknown.
			if(result == -2){
				showErrorDialog(MemDetailActivity.this, "用户资料网络错误");
				moreWalaBtn.setClickable(false);
				careBtn.setClickable(false);
			}else if(result == 1){
				// A parsed reply can still carry server error text; member holds data only when
				// error is blank.
				if (StringUtils.isBlank(memInfo.error)) {
					// Both the picture and the comment request send memberId, so on this path they
					// wait for it; headFrom and commFrom are still 0 here.
					if (memberId == null) {
						memberId = memInfo.member.memberId;
						new GetUserPictureListTask().execute("" + headFrom, "" + headMaxNum, memberId);
						new GetUserCommentsTask().execute(commFrom + "", commMaxNum + "");
					}
					if ("1".equals(memInfo.member.iscollect)) {
						careBtn.setText("取消关注");
					}
					titleTxt.setText(memInfo.member.nickName);
					nickNameTxt.setText(memInfo.member.nickName);

					// A sex value of "男" picks the boy icon and any other non-blank value picks
					// the girl icon; a blank value hides the icon but keeps its space (INVISIBLE).
					if (StringUtils.isNotBlank(memInfo.member.sex)) {
						if ("男".equals(memInfo.member.sex)) {
							sexImg.setImageResource(R.drawable.sex_boy);
						} else {
							sexImg.setImageResource(R.drawable.sex_girl);
						}
					} else {
						sexImg.setVisibility(View.INVISIBLE);
					}

					cityCountyTxt.setText(Utils.getLocation(
							memInfo.member.provincecode,
							memInfo.member.provincename,
							memInfo.member.cityname, memInfo.member.countyname));

					// Age is the current year minus the first element Utils.getBirthday returns, a
					// plain difference of years; without a birthday the age view is removed
					// (GONE).
					if (StringUtils.isNotBlank(memInfo.member.birthday)) {
						int[] dates = Utils
								.getBirthday(memInfo.member.birthday);
						int curYear = Integer.parseInt(TimeHelper
								.getCurrentYear());
						ageTxt.setText((curYear - dates[0]) + "");
					} else {
						ageTxt.setVisibility(View.GONE);
					}
				} else{
					showErrorDialog(MemDetailActivity.this, memInfo.error);
				}
		    }
		}
	}

	// 异步取用户哇啦信息表
	class GetUserCommentsTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Each task parses into its own field, so onPostExecute appends only this page's comments.
		 */
		private CommentList mcommList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The loading bar shows for the whole of every comment request.
			loadingLayout.setVisibility(View.VISIBLE);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();

			HashMap<String, String> postdata = new HashMap<String, String>();

			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			// memberId is set before each start, in initViews and in GetUserInfoTask.
			postdata.put("memberid", memberId);
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			
			try {
				String url = "https://api.clubapp.example/api/mobile/userCommentList.xhtml";
				httpUtil.makeHTTPRequest(
						url,
						postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										mcommList = serializer.read(
												CommentList.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);

				if (mcommList == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The loading bar and more button are reset first, so a failed request leaves the
			// button ready to retry the same offset.
			loadingLayout.setVisibility(View.GONE);
			moreWalaBtn.setText("更多哇啦！");
			moreWalaBtn.setClickable(true);
			
			if(result == -2){
				showErrorDialog(MemDetailActivity.this, "得到哇啦错误");
			}else if (result == 1) {
				if (StringUtils.isNotBlank(mcommList.error)) {
					showErrorDialog(MemDetailActivity.this, mcommList.error);
				} else {
					// The new page is appended to the whole list; the printed size is the running
					// total.
					commList.commentList.addAll(mcommList.commentList);
					System.out.println("大小：" + commList.commentList.size());
					// On the first page, an empty total shows the no-data text instead of rows.
					// Later pages clear every row and redraw the whole list, because showUserWala
					// adds a view for each comment in commList.
					if (firstLoad) {
						if (commList.commentList.size() == 0) {
							noCommTxt.setVisibility(View.VISIBLE);
						} else {
							// A short page hides the more button. For example, with 10 rows shown,
							// a next page of 4 gives 14 rows, and since 4 < 10 the button is
							// hidden.
							if (mcommList.commentList.size() < commMaxNum) {
								visible = false;
							}
							showUserWala();
						}
					} else {
						commListLayout.removeAllViews();
						if (mcommList.commentList.size() < commMaxNum) {
							visible = false;
						}
						showUserWala();
					}
					// firstLoad drops only after a reply without an error, so a failed first page
					// keeps the first-page handling for the retry.
					firstLoad = false;
				}
			}
		}
	}

	// 显示用户哇啦
	private void showUserWala() {
		// Inflates one row per comment in commList and appends it to commListLayout, so any
		// earlier rows must be cleared first. The last row's divider is hidden, each row opens
		// WalaDetailActivity with its commentid, and the more button follows visible once the rows
		// are built.
		commEmptyLayout.setVisibility(View.GONE);
		for (int i = 0; i < commList.commentList.size(); i++) {
			final Comment comm = commList.commentList.get(i);
			View view = inflater.inflate(R.layout.member_detail_item, null);

			TextView nickNameTxt = (TextView) view
					.findViewById(R.id.member_item_nickname);
			TextView timeTxt = (TextView) view
					.findViewById(R.id.member_item_time);
			TextView contentTxt = (TextView) view
					.findViewById(R.id.member_item_content);
			TextView replyTxt = (TextView) view
					.findViewById(R.id.member_item_liuyan);
			TextView transferTxt = (TextView) view
					.findViewById(R.id.member_item_zhuanfa);
			View dividerView = view.findViewById(R.id.member_item_divider);

			nickNameTxt.setText(comm.nickname);
			timeTxt.setText(comm.addtime);
			contentTxt.setText(comm.body);
			replyTxt.setText(comm.replycount);
			transferTxt.setText(comm.transfercount);

			if (i == commList.commentList.size() - 1) {
				dividerView.setVisibility(View.INVISIBLE);
			}
			
			view.setOnClickListener(new View.OnClickListener() {
						
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MemDetailActivity.this, WalaDetailActivity.class);
					intent.putExtra("commentid", comm.commentid);
					startActivity(intent);
				}
			});

			commListLayout.addView(view);
		}

		if (visible) {
			moreWalaBtn.setVisibility(View.VISIBLE);
		} else {
			moreWalaBtn.setVisibility(View.GONE);
		}
	}

	// 异步取用户图片列表
	class GetUserPictureListTask extends AsyncTask<String, Void, Integer> {
		/**
		 * Holds only this request's page; onPostExecute merges it into the shared list.
		 */
		private PictureList mpicList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {

			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			// The request names tag barmember with relatedid set to params[2], the memberId, and
			// asks through returnField for four fields per picture.
			postdata.put("tag", "barmember");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("relatedid", params[2]);
			String returnField = "id,smallPictureUrl,name,pictureUrl";
			postdata.put("returnField", returnField);

			// Unlike the other requests, this one sends the map after
			// CommHttpClientUtil.ParserParams transforms it, and it has no memberEncode or version
			// fields.
			HashMap<String, String> encodedData = (HashMap<String, String>) CommHttpClientUtil.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();

			try {
				String url = "https://api.clubapp.example/api/common/pictureList.xhtml";
				httpUtil.makeHTTPRequest(
						url,
						encodedData,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										mpicList = serializer.read(
												PictureList.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);

				if (mpicList == null) {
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
			// A -2 result shows no dialog and only undoes the page offset. On the first load the
			// offset was never advanced, so nothing is undone.
			if (result != -2) {
				if (StringUtils.isBlank(mpicList.error)) {
					// Only a non-empty first reply makes the gallery visible and creates the
					// adapter over picList.picList.
					if (headFirstLoad) {
						picList.picList.addAll(mpicList.picList);
						if (mpicList.picList.size() != 0) {
							headGallery.setVisibility(View.VISIBLE);
							headAdapter = new HeadAdapter(picList.picList);
							headGallery.setAdapter(headAdapter);
						} 
					} else {
						// Later pages are appended through the adapter's list, which is
						// picList.picList itself, and the gallery is then told to show the new
						// items.
						headAdapter.getmPicList().addAll(mpicList.picList);
						headAdapter.notifyDataSetChanged();
					}
					
					// Saved again after every page because the session holds a copy, which would
					// otherwise lack the new pictures.
					saveSessionForPic();
					
					headFirstLoad = false;
				} else {
					showErrorDialog(MemDetailActivity.this, mpicList.error);
				}
			} else if (!headFirstLoad) {
				// 这一页没取到: 退回偏移, 再次选中最后一张时重取这一页
				headFrom = headFrom - headMaxNum;
			}
		}
	}

	// 头像画廊适配器
	class HeadAdapter extends BaseAdapter {

		/**
		 * The same list object the activity keeps in picList.picList, not a copy.
		 */
		private List<Picture> mPicList;

		public HeadAdapter(List<Picture> mPicList) {
			this.mPicList = mPicList;
		}

		public List<Picture> getmPicList() {
			return mPicList;
		}

		@Override
		public int getCount() {
			return mPicList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPicList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, which the click listener sends as picid.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new 200 by 200 pixel view is made on every call; convertView is not reused.
			ImageView headImg = new ImageView(MemDetailActivity.this);
			headImg.setLayoutParams(new Gallery.LayoutParams(200, 200));
			headImg.setScaleType(ImageView.ScaleType.FIT_XY);
			// The tag holds the URL this view was asked to show and is set before the loader is
			// called.
			headImg.setTag(mPicList.get(position).picSmallPicUrl);
			imageLoader.DisplayImage(mPicList.get(position).picSmallPicUrl,
					MemDetailActivity.this, headImg);

			return headImg;
		}
	}
	
	// 保存图片列表在session
	private void saveSessionForPic(){
		// Copies the Picture references into a new list, so later appends to picList leave the
		// session's list unchanged until the next save.
		List<Picture> piclist = new ArrayList<Picture>();
		for(int i = 0; i<picList.picList.size(); i++){
			piclist.add(picList.picList.get(i));
		}
		app.session.put("activitybarpiclist", piclist);
	}
	
	// 异步执行添加关注
	class AddCollectionTask extends AsyncTask<String, Void, Integer>{
		/**
		 * Null until a reply parses; the check after the request turns that into -2.
		 */
		private SignAndCollection collection;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();

			HashMap<String, String> postdata = new HashMap<String, String>();
			// relatedid is the shown member's id, sent with tag member.
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("relatedid", params[0]);
			postdata.put("tag", "member");
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));

			try {
				String url = "https://api.clubapp.example/api/mobile/addCollection.xhtml";
				httpUtil.makeHTTPRequest(
						url,
						postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										collection = serializer.read(
												SignAndCollection.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
										// A parse failure shows this dialog and leaves collection
										// null, so the task also returns -2 and then shows 关注出错.
										showErrorDialog(MemDetailActivity.this, "解析错误");
									}
								}
							}
						}, 1);

				if (collection == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Re-enabled first, so every outcome, whether a failure, an error or success, leaves
			// the button usable.
			careBtn.setClickable(true);
			if(result == -2){
				showErrorDialog(MemDetailActivity.this, "关注出错");
		    }else if(StringUtils.isNotBlank(collection.error)){
		    	showErrorDialog(MemDetailActivity.this, collection.error);
		    }else if("true".equals(collection.result)){
		    	// The dialog is built on the last activity in app.activityManager and is dismissed
		    	// after 2000 ms if it is still showing.
		    	final AlertDialog showCareDialog = new AlertDialog.Builder(app.activityManager.get(app.activityManager
						.size() - 1))
				.setTitle("提示").setMessage("关注成功").create();
				showCareDialog.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (showCareDialog != null
								&& showCareDialog.isShowing()) {
							showCareDialog.dismiss();
						}
					}
				}, 2 * 1000);
		    	
		    	careBtn.setText("取消关注");
		    	// Setting iscollect to "1" makes the next tap send CancelCollectionTask.
		    	MemDetailActivity.this.memInfo.member.iscollect = "1";
		    }
		}
	}
	
	// 异步执行取消关注
	class CancelCollectionTask extends AsyncTask<String, Void, Integer>{
		/**
		 * Null until a reply parses; a parse failure shows 解析错误 and the task returns -2.
		 */
		private SignAndCollection collection;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();

			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode", (String) app.session.get("memberEncode"));
			postdata.put("relatedid", params[0]);
			postdata.put("tag", "member");
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_KEY"
					+ "YOUR_APP_SECRET"));	
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			
			try {
				String url = "https://api.clubapp.example/api/mobile/collectDel.xhtml";
				httpUtil.makeHTTPRequest(
						url,
						postdata,
						null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										collection = serializer.read(
												SignAndCollection.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
										showErrorDialog(MemDetailActivity.this, "解析错误");
									}
								}
							}
						}, 1);

				if (collection == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Mirrors AddCollectionTask: the button is re-enabled first, and only a result of
			// "true" updates the text.
			careBtn.setClickable(true);
			if(result == -2){
				showErrorDialog(MemDetailActivity.this, "取消关注关注出错");
		    }else if(StringUtils.isNotBlank(collection.error)){
		    	showErrorDialog(MemDetailActivity.this, collection.error);
		    }else if("true".equals(collection.result)){
		    	final AlertDialog showCareDialog = new AlertDialog.Builder(app.activityManager.get(app.activityManager
						.size() - 1))
				.setTitle("提示").setMessage("取消关注成功").create();
				showCareDialog.show();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (showCareDialog != null
								&& showCareDialog.isShowing()) {
							showCareDialog.dismiss();
						}
					}
				}, 2 * 1000);
				careBtn.setText("关注");
				// Setting iscollect to "0" makes the next tap send AddCollectionTask again.
				MemDetailActivity.this.memInfo.member.iscollect = "0";
		    } 
		} 
	} 
}
