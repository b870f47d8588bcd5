/*
 * Shows one activity's detail screen. In onCreate it finds the views, reads the activity id, the
 * logo and the last GPS fix, and then starts four background requests: the detail, the first five
 * signed-in members, up to thirty pictures and the first page of comments. Each AsyncTask parses
 * its XML reply with the shared Simple XML Persister into a field of the activity and fills its
 * own section in onPostExecute. Follow, unfollow and sign-in post to the server and then update
 * the loaded actDetail in place. Login and send-comment results return through onActivityResult
 * and trigger reloads, while comment paging uses the from, maxNum, visible and firstLoad fields.
 */
package com.raltafen.wineactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.adapter.ShowImage2Activity;
import com.raltafen.baidumap.BaiduMapsActivity;
import com.raltafen.model.ActivityDetail;
import com.raltafen.model.ActivityMember;
import com.raltafen.model.ActivityMemberList;
import com.raltafen.model.Comment;
import com.raltafen.model.CommentList;
import com.raltafen.model.Picture;
import com.raltafen.model.PictureList;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.GPSUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.wala.LoginActivity;
import com.raltafen.wala.SendWalaActivity;
import com.raltafen.wala.WalaDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ActDetailActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult. In onActivityResult, a successful login started
	 * from follow (1), sign-in (2) or send-comment (4) reloads the detail, and a sent comment (3)
	 * reloads the comment list from the start.
	 */
	private static final int LOGIN_ADDCOLLECTION_REQUEST_CODE = 1;
	private static final int LOGIN_SENDWALA_REQUEST_CODE = 4;
	private static final int LOGIN_SIGN_REQUEST_CODE = 2;
	private static final int SENDWALA_REQUEST_CODE = 3;

	private TextView titleTxt;
	private TextView nameTxt;
	private TextView priceTxt;
	private TextView careTxt;
	private TextView visited_count;
	private TextView startTimeTxt;
	private TextView howLongTxt;
	private TextView addressTxt;
	private TextView contentTxt;
	private RatingBar hotValueBar;
	
	private ImageView posterImg;
	private LinearLayout walaListLayout;
	private LinearLayout loadingLayout;
	private RelativeLayout layoutAddress;
	private ImageView careImg;
	private ImageView hereImg;
	private RelativeLayout placeLayout;
	private RelativeLayout memLayout;
	private View walaItemView;
	private LinearLayout careLayout;
	private LinearLayout hereLayout;
	private RelativeLayout toDesLayout;
	private View toMemView;
	private View toPlaceView;
	private View placeDivider;
	private View memDivider;	
	private TextView noWalaTxt;
	private TextView memLabelTxt;
	private TextView placeLabelTxt;
	private TextView placeEmptyTxt;
	private TextView memEmptyTxt;
	private ImageView memArrowImg;
	private ImageView placeArrowImg;
	private ImageView toPlaceImg;
	/**
	 * Last fix read from the session key gps_cur_location in initData; when present its longitude
	 * and latitude replace the default pointX and pointY.
	 */
	private Location mLocation;
	
	private GridView placeGrid;
	private GridView memberGrid;
	private Button sendWalaBtn;
	private Button moreWalaBtn;
	
	/**
	 * Every comment loaded so far, across all pages; its size is the offset the more button
	 * requests next, and showWalaList redraws from it.
	 */
	private CommentList commList;
	private PictureList picList;
	private ActivityMemberList actMemList;
	/**
	 * Set by GetActDetailTask and null until a reply parses, which is why the click handlers check
	 * it and its act field before use.
	 */
	private ActivityDetail actDetail;
	/**
	 * Reply of the latest follow or unfollow request; both tasks set it to null before posting so
	 * that a failed parse shows up as null afterwards.
	 */
	private SignAndCollection collection;
	/**
	 * Reply of the sign-in request, read by SignTask.onPostExecute for its error and result text.
	 */
	private SignAndCollection sign;
	/**
	 * The most recent GetActDetailTask, stored in its onPreExecute so that onDestroy can cancel it
	 * and close its progress dialog.
	 */
	private GetActDetailTask detailTask;
	
	/**
	 * Reassigned to a new holder for each row that showWalaList builds.
	 */
	private ViewHolder holder;
	private LayoutInflater inflater;
	private MImageLoader imageLoader;
	/**
	 * One Persister shared by every task; each read passes false for strict, so reply elements
	 * that have no mapping on the model classes are ignored rather than failing the parse.
	 */
	private  Serializer serializer = new Persister();
    /**
     * Short notice after follow or unfollow; a Handler closes it two seconds later if it is still
     * showing.
     */
    private  Dialog showCareDialog;
    
    private String actId;
    /**
     * Placeholders until the map click copies the activity's name and address into these fields.
     */
    private String address;
    private String addressName;
    private String logo;
    /**
     * Whether the more-comments button should be visible; set after each non-empty page by
     * comparing its size with maxNum.
     */
    private boolean visible;
    /**
     * Longitude (X) and latitude (Y), starting at the Constant defaults.
     */
    private Double pointX;
    private Double pointY;
    /**
     * Offset of the next comment page: the more button sets it to the number of comments held, and
     * it is reset to 0 after a comment is sent.
     */
    private int from = 0;
    /**
     * Comment page size; a page shorter than this counts as the last one and hides the more
     * button.
     */
    private int maxNum = 10;
    /**
     * True until a comment reply passes without error text; only while it is true does an empty
     * page show the no-comments text.
     */
    private boolean firstLoad = true;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		// findViews must run first because initData and initViews work on the found views, and
		// initData must set actId before initViews starts the tasks that send it.
		findViews();
		initData();
		initViews();
	}
	
	//页面销毁(如旋转屏幕、离开页面)时取消未完成的详情加载并关闭进度框, 任务结束后不再操作已销毁的窗口
	@Override
	protected void onDestroy() {
		if(detailTask != null){
			detailTask.cancel(true);
			detailTask.progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	//获取控件组件
	private void findViews(){
		placeGrid = (GridView) findViewById(R.id.detail_place_gallery);
		memberGrid = (GridView) findViewById(R.id.detail_member_gallery);
		walaListLayout = (LinearLayout) findViewById(R.id.detail_wala_list_layout);
		sendWalaBtn = (Button) findViewById(R.id.detail_send_wala);
		toDesLayout = (RelativeLayout) findViewById(R.id.detail_goto_description);
		layoutAddress = (RelativeLayout) findViewById(R.id.layout_address);
		toMemView = findViewById(R.id.detail_goto_member_list);
		
		posterImg = (ImageView) findViewById(R.id.detail_poster);
		titleTxt = (TextView) findViewById(R.id.detail_date_name);
		nameTxt = (TextView) findViewById(R.id.detail_place);
		priceTxt = (TextView) findViewById(R.id.detail_price);
		careTxt = (TextView) findViewById(R.id.detail_care_amount_text);
		visited_count = (TextView) findViewById(R.id.detail_here_amount_text);
		startTimeTxt = (TextView) findViewById(R.id.detail_time);
		howLongTxt = (TextView) findViewById(R.id.detail_how_long);
		addressTxt = (TextView) findViewById(R.id.detail_address);
		contentTxt = (TextView) findViewById(R.id.detail_content);
		hotValueBar = (RatingBar) findViewById(R.id.detail_hot_value);
		
		
		careLayout = (LinearLayout) findViewById(R.id.detail_care_layout);
		hereLayout = (LinearLayout) findViewById(R.id.detail_here_layout);
		
		moreWalaBtn = (Button) findViewById(R.id.detail_more_wala);
		loadingLayout = (LinearLayout) findViewById(R.id.detail_wala_loading_layout);
		noWalaTxt = (TextView) findViewById(R.id.detail_no_wala);
		placeEmptyTxt = (TextView) findViewById(R.id.place_grid_empty_text);
		memEmptyTxt = (TextView) findViewById(R.id.member_grid_empty_text);
		careImg = (ImageView) findViewById(R.id.detail_care_Image);
		placeArrowImg = (ImageView) findViewById(R.id.place_arrow);
		memArrowImg = (ImageView) findViewById(R.id.member_arrow);
		memLabelTxt = (TextView) findViewById(R.id.member_label);
		hereImg = (ImageView) findViewById(R.id.detail_here_image);
		placeLayout = (RelativeLayout) findViewById(R.id.place_layout);
		placeDivider = findViewById(R.id.place_divider);
		memLayout = (RelativeLayout) findViewById(R.id.mem_layout);
		memDivider = findViewById(R.id.mem_divider);
		placeLabelTxt = (TextView) findViewById(R.id.place_label);
		// Uses the same id as placeArrowImg, so both fields are one view; hiding that arrow for an
		// empty picture list also hides this click target.
		toPlaceImg = (ImageView) findViewById(R.id.place_arrow);
		toPlaceView = findViewById(R.id.detail_goto_place_list);
	}
	
	//初始化数据
	private void initData(){
		/*
		 * 默认地址和坐标,取到当前定位时使用定位坐标
		 */
		addressName = "address Name";
		address = "address";
		pointX = Constant.POINTX_DEFAULT;
		pointY = Constant.POINTY_DEFAULT;
		// The poster URL comes from the launching intent so the poster can show before the detail
		// arrives; it is also forwarded to the map and member-list screens.
		logo = getIntent().getStringExtra("actLogo");
		
		mLocation = (Location) app.session.get("gps_cur_location");
		if(mLocation != null){
			// Longitude goes in X and latitude in Y, the same order the sign-in request sends as
			// pointx and pointy.
			pointX = mLocation.getLongitude();
			pointY = mLocation.getLatitude();
		}
		actId = getIntent().getStringExtra("actId");
		// An empty list is installed here so that the more button and showWalaList never meet a
		// null list before the first reply.
		commList = new CommentList();
		commList.commentList = new ArrayList<Comment>();
	}
	
	//视图初始化
	private void initViews(){
		inflater = getLayoutInflater();
		// The view is tagged with the URL it should show before the load is requested, and every
		// image loaded in this class follows the same pattern.
		posterImg.setTag(logo);
		imageLoader = new MImageLoader(this);
		imageLoader.DisplayImage(logo, this, posterImg);
		// Stays hidden until the detail reply carries a hot value.
		hotValueBar.setVisibility(View.GONE);
		/*
		 * 没有加载数据前设为不可点击
		 */
		sendWalaBtn.setClickable(false);
		toDesLayout.setClickable(false);
		layoutAddress.setClickable(false);
		toMemView.setClickable(false);
		careLayout.setClickable(false);
		moreWalaBtn.setClickable(false);
		hereLayout.setClickable(false);
		
		//点击响应部分
		sendWalaBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Logged in means the session user_state equals USER_STATE_LOGIN. Such users go
				// straight to the compose screen with the activity's title and id; other users go
				// to login first, and a successful login reloads the detail rather than opening
				// the composer.
				if(actDetail != null && actDetail.act != null){
					Integer user_state = (Integer) app.session.get("user_state");
					if (null != user_state && Constant.USER_STATE_LOGIN == user_state) {		
						Intent i = new Intent(ActDetailActivity.this, SendWalaActivity.class);
						i.putExtra("name", actDetail.act.actTitle);
						i.putExtra("relatedid", actDetail.act.actId);
						i.putExtra("tag", "activity");
						startActivityForResult(i, SENDWALA_REQUEST_CODE);
					}else{
						startActivityForResult(new Intent(ActDetailActivity.this, LoginActivity.class), LOGIN_SENDWALA_REQUEST_CODE);
					}
				}
				
			}
		});
			
		toDesLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actDetail != null && actDetail.act != null){
					Intent i = new Intent(ActDetailActivity.this, ActDesActivity.class);
					i.putExtra("title", actDetail.act.actTitle);
					i.putExtra("content", actDetail.act.content);
					startActivity(i);
				}
			}
		});
		
		layoutAddress.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actDetail != null && actDetail.act != null){
					Intent intent;
					try {
						// Probes for the Google Maps library class. If it is absent, the throw
						// takes the catch branch. Both branches open BaiduMapsActivity, but only
						// the catch branch also requires a non-blank address before it starts the
						// map.
						Class.forName("com.google.android.maps.MapActivity");
					} catch (Exception e) {
						//没有谷歌地图时使用百度地图
						intent = new Intent();
						intent.setClass(ActDetailActivity.this,BaiduMapsActivity.class);
						// Overwrites the shared address fields with the activity's own name and
						// address before they are put on the intent.
						addressName = actDetail.act.name;
						address = actDetail.act.address;
						if(actDetail.act.pointX!=null&&actDetail.act.pointY!=null&&!StringUtils.isBlank(address)){
							// The coordinates arrive as strings and are parsed here; only null is
							// checked beforehand. These locals shadow the pointX and pointY
							// fields.
							double pointX = Double.parseDouble(actDetail.act.pointX);
							double pointY = Double.parseDouble(actDetail.act.pointY);
							intent.putExtra("name", addressName);
							intent.putExtra("address", address);
							intent.putExtra("pointX", pointX);
							intent.putExtra("pointY", pointY);
							intent.putExtra("logo", logo);
							intent.putExtra("topTitle", "活动地址");
							startActivity(intent);
						}else{
							showToast(getString(R.string.error_map_data_miss));
						}
						// Returning here keeps the Google Maps branch below from running as well.
						return;
					}
					intent = new Intent(ActDetailActivity.this,BaiduMapsActivity.class);
					addressName = actDetail.act.name;
					address = actDetail.act.address;
					if(actDetail.act.pointX!=null&&actDetail.act.pointY!=null){
						double pointX = Double.parseDouble(actDetail.act.pointX);
						double pointY = Double.parseDouble(actDetail.act.pointY);
						intent.putExtra("name", addressName);
						intent.putExtra("address", address);
						intent.putExtra("pointX", pointX);
						intent.putExtra("pointY", pointY);
						intent.putExtra("logo", logo);
						intent.putExtra("topTitle", "活动地址");
						startActivity(intent);
					}else{
						showToast(getString(R.string.error_map_data_miss));
					}
				}
			}
		});
		
		toMemView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actDetail != null && actDetail.act != null){
					// Opens the full member list with the header data it shows: logo, title,
					// price, hot value, place name and id.
					Intent i = new Intent(ActDetailActivity.this, ActMemListActivity.class);
					i.putExtra("logo", logo);
					i.putExtra("title", actDetail.act.actTitle);
					i.putExtra("price", actDetail.act.priceInfo);
					i.putExtra("hotValue", actDetail.act.actHotValue);
					i.putExtra("name", actDetail.act.name);
					i.putExtra("id", actDetail.act.actId);
					startActivity(i);
				}
			}
		});
		
		careLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actDetail != null && actDetail.act != null){
					Integer user_state = (Integer) app.session.get("user_state");
					if (null != user_state && Constant.USER_STATE_LOGIN == user_state) {
						// The follow state comes from the collectStatus text: exactly "true" leads
						// to an unfollow, and anything else, including null or blank, leads to a
						// follow.
						if(StringUtils.isNotBlank(actDetail.act.collectStatus)&&"true".equals(actDetail.act.collectStatus)){
							new CancelCollectionTask().execute(actId);
						}else{
							new AddCollectionTask().execute(actId);
						}
					}else{
						Intent i=new Intent(ActDetailActivity.this, LoginActivity.class);
						startActivityForResult(i, LOGIN_ADDCOLLECTION_REQUEST_CODE);
					}
				}
			}
		});
		
		moreWalaBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//从已显示的条数往后取, 上一页失败时重取该页
				from = commList.commentList.size();
				// The button stays disabled until GetCommentListTask.onPostExecute enables it
				// again, so only one page request runs at a time. For example, with 10 comments
				// held the request asks for from=10, maxnum=10.
				moreWalaBtn.setClickable(false);
				moreWalaBtn.setText("正在加载...");
				new GetCommentListTask().execute(from+"", maxNum+"");
			}
		});
		
		hereLayout.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if(actDetail != null && actDetail.act != null){
					// getDays returns the ended label once the end time has passed; in that case
					// sign-in is refused with a dialog.
					if("已结束".equals(getDays(actDetail.act.actStartDate+" "+actDetail.act.startTime, actDetail.act.endDate+" "+actDetail.act.endTime))){
						showErrorDialog(ActDetailActivity.this, "活动已结束");
					}else{
						double pointX;
						double pointY;
						// Reads the location again at click time, so a fix newer than the one from
						// initData is used, with the defaults as fallback.
						Location mLocation = (Location) app.session.get("gps_cur_location");
						if(mLocation != null){
							 pointX = mLocation.getLongitude();
							 pointY = mLocation.getLatitude();
						}else{
							 pointX = Constant.POINTX_DEFAULT;
							 pointY = Constant.POINTY_DEFAULT;
						}
						
						if(actDetail.act.pointX!=null&&actDetail.act.pointY!=null){
							GPSUtil.getDistance(Double.parseDouble(actDetail.act.pointX), Double.parseDouble(actDetail.act.pointY), pointX, pointY);
						}
						
						//判断是否已经登录,如果没登录,直接跳转到登录
						Integer user_state = (Integer) app.session.get("user_state");
						if (null != user_state && Constant.USER_STATE_LOGIN == user_state) {
							//未签到时才可签到
							if(StringUtils.isNotBlank(actDetail.act.attendStatus)&&"false".equals(actDetail.act.attendStatus)){
								//活动开始前1小时内或已开始才可签到
								if(isBefore1hour(actDetail.act.actStartDate+" "+actDetail.act.startTime)||"已开始".equals(getDays(actDetail.act.actStartDate+" "+actDetail.act.startTime, actDetail.act.endDate+" "+actDetail.act.endTime))){
									// Sends longitude as the first param and latitude as the
									// second; SignTask posts them as pointx and pointy.
									new SignTask().execute(pointX+"",pointY+"");
								}else{
									// Reached when the start is more than an hour away or the time
									// did not parse. getBeforeHours returns 0 on a parse failure,
									// so no dialog is shown then. Example: a start 3 hours ahead
									// gives 3.0 > 1.0 and the not-started dialog.
									if(getBeforeHours(actDetail.act.actStartDate+" "+actDetail.act.startTime)>1.0){
										showErrorDialog(ActDetailActivity.this, "离活动开始还有会呢");
									}
								}
							}
						}else{
							Intent i=new Intent(ActDetailActivity.this, LoginActivity.class);
							startActivityForResult(i, LOGIN_SIGN_REQUEST_CODE);
						}
					}
				}
			}
		});
		
		toPlaceImg.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent intent=new Intent(ActDetailActivity.this,ShowImage2Activity.class);
				// picid 0 opens the viewer at the first picture of the list saved in the session.
				intent.putExtra("picid", 0);
				intent.putExtra("picFrom", "BarActPictures");
				// saveSessionForPic reads picList.picList, so this tap relies on
				// GetPictureListTask having stored a reply first.
				saveSessionForPic();
				startActivity(intent);
			}
		});
		
		toPlaceView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The row forwards its click to the arrow, so both share one handler.
				toPlaceImg.performClick();
			}
		});
		
		// The four requests start together and may finish in any order, so each onPostExecute
		// fills only its own section. This is also why the member grid handler checks whether
		// actDetail is still null.
		new GetActDetailTask().execute();
		// First five signed-in members for the thumbnail grid.
		new GetMemberListTask().execute("0","5");
		// Up to thirty pictures; the grid shows at most four, and all of them are saved for the
		// viewer.
		new GetPictureListTask().execute("0","30");
		new GetCommentListTask().execute(from+"", maxNum+"");
	}
	
	//显示哇啦列表
	private void showWalaList(){
		// Rebuilds every row from commList on each call, so appending a page inflates all earlier
		// rows again. With an empty list the loop body never runs, which leaves noWalaTxt and the
		// more button as they were.
		walaListLayout.removeAllViews();
		for (int i = 0; i < commList.commentList.size(); i++) {
			// Held as final so that the row's click listeners open the member or comment belonging
			// to this row.
			final Comment comm = commList.commentList.get(i);
			walaItemView = inflater.inflate(R.layout.common_wala2, null);
			holder = new ViewHolder();
			holder.logoImg = (ImageView) walaItemView.findViewById(R.id.user_logo);
			holder.nickNameTxt = (TextView) walaItemView.findViewById(R.id.user_nick);
			holder.timeTxt = (TextView) walaItemView.findViewById(R.id.add_time);
			holder.contentTxt = (TextView) walaItemView.findViewById(R.id.content);
			holder.transCountTxt = (TextView) walaItemView.findViewById(R.id.zhuanfa_count);
			holder.replyCountTxt = (TextView) walaItemView.findViewById(R.id.liuyan_count);
			holder.contentImg = (ImageView) walaItemView.findViewById(R.id.comment_item2_pic);
			holder.transferLayout = (LinearLayout) walaItemView.findViewById(R.id.comment_item2_transfer);
			holder.transferBodyText = (TextView) walaItemView.findViewById(R.id.comment_item2_transfer_body);		
			holder.transferPicImg = (ImageView) walaItemView.findViewById(R.id.comment_item2_transfer_pic);
	
			
			holder.logoImg.setTag(commList.commentList.get(i).logo);
			imageLoader.DisplayImage(commList.commentList.get(i).logo,
					this, holder.logoImg, Constant.head_corner);
			holder.nickNameTxt.setText(commList.commentList.get(i).nickname);
			holder.timeTxt.setText(commList.commentList.get(i).addtime);
			holder.contentTxt.setText(commList.commentList.get(i).body);
			holder.transCountTxt.setText(commList.commentList.get(i).transfercount);
			holder.replyCountTxt.setText(commList.commentList.get(i).replycount);
			
			//判断是否有图片
			if(StringUtils.isNotBlank(commList.commentList.get(i).smallpicture)){
				holder.contentImg.setTag(commList.commentList.get(i).smallpicture);	
				imageLoader.DisplayImage(commList.commentList.get(i).smallpicture,
						this, holder.contentImg);
			}else{
				// Rows without a small picture drop the image view from layout.
				holder.contentImg.setVisibility(View.GONE);
			}
			
			//判断是否有转发
			if(StringUtils.isNotBlank(commList.commentList.get(i).transferid)){
				holder.transferLayout.setVisibility(View.VISIBLE);
				// The forwarded text is built as HTML: a prefix string, the original poster's
				// nickname after @ in a colored font, then the original body. Html.fromHtml turns
				// it into styled text.
				holder.transferBodyText.setText(Html.fromHtml(getString(R.string.reship0)+"<FONT COLOR=\"#cc6600\">@"+commList.commentList.get(i).transfernickname+" </FONT>"+commList.commentList.get(i).transferbody));
				//判断是否有转发图片
				if(StringUtils.isBlank(commList.commentList.get(i).tansfersmallpicture)){
					holder.transferPicImg.setVisibility(View.GONE);
				}else{
					holder.transferPicImg.setVisibility(View.VISIBLE);
					holder.transferPicImg.setTag(commList.commentList.get(i).tansfersmallpicture);
					imageLoader.DisplayImage(commList.commentList.get(i).tansfersmallpicture,ActDetailActivity.this, holder.transferPicImg);
				}
			}else{
				holder.transferLayout.setVisibility(View.GONE);
			}
			holder.logoImg.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent intent=new Intent(ActDetailActivity.this,MemDetailActivity.class);
					// Tapping the avatar opens that commenter's profile by member id.
					intent.putExtra("memberId", comm.memberid);
					startActivity(intent);
				}
			});
			
			walaItemView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					Intent i = new Intent(ActDetailActivity.this, WalaDetailActivity.class);
					i.putExtra("commentid", comm.commentid);
					if(actDetail != null && actDetail.act != null){
						// The moviename extra carries the activity's place name, and only once the
						// detail has loaded.
						i.putExtra("moviename",actDetail.act.name);
					}
					startActivity(i);					
				}
			});

			noWalaTxt.setVisibility(View.GONE);

			walaListLayout.setVisibility(View.VISIBLE);
			walaListLayout.addView(walaItemView);
			// Shows the more button only when the last page was full (visible), so a short final
			// page hides it.
			if(visible){
				moreWalaBtn.setVisibility(View.VISIBLE);
			}else{
				moreWalaBtn.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The three login cases only re-fetch the detail, so collectStatus and attendStatus
		// reflect the member now logged in; the user then taps again to follow, sign in or
		// comment.
		switch (requestCode) {
		case LOGIN_ADDCOLLECTION_REQUEST_CODE:
			if (resultCode == LoginActivity.LOGIN_SUCCESS_CODE) {
				new GetActDetailTask().execute();
			}
			break;
		case LOGIN_SIGN_REQUEST_CODE:
			if (resultCode == LoginActivity.LOGIN_SUCCESS_CODE) {
				new GetActDetailTask().execute();
			}
			break;
		case SENDWALA_REQUEST_CODE:
			if (resultCode == SendWalaActivity.SEND_SUCCESS_CODE) {
				// A sent comment restarts paging: offset 0, list and rows cleared, and firstLoad
				// true so an empty reply shows the no-comments text. The loading indicator stays
				// until GetCommentListTask hides it.
				from = 0;
				commList.commentList.clear();
				walaListLayout.removeAllViews();
				walaListLayout.invalidate();
				firstLoad = true;
				noWalaTxt.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.VISIBLE);
				new GetCommentListTask().execute(from+"", maxNum+"");
			}
			break;
		case LOGIN_SENDWALA_REQUEST_CODE:
			if (resultCode == LoginActivity.LOGIN_SUCCESS_CODE) {
				new GetActDetailTask().execute();
			}
			break;
		}

	}
	
	//存入活动图片列表到session中
	private void saveSessionForPic() {
		// Copies the loaded pictures into a new list under the session key activitybarpiclist,
		// which happens before every ShowImage2Activity launch in this class. It requires picList
		// to be non-null.
		List<Picture> piclist = new ArrayList<Picture>();
		for (int i = 0; i < picList.picList.size(); i++) {
			piclist.add(picList.picList.get(i));
		}
		app.session.put("activitybarpiclist", piclist);
	}
	
	//哇啦条目控件
	class ViewHolder {
		/**
		 * Views of one comment row, filled once by showWalaList; a new holder is made per row, so
		 * none is reused.
		 */
		ImageView logoImg;
		TextView nickNameTxt;
		TextView timeTxt;
		TextView contentTxt;
		ImageView contentImg;
		TextView replyCountTxt;
		LinearLayout transferLayout;
		TextView transferBodyText;
		TextView transCountTxt;
		ImageView transferPicImg;
		ImageView divImg;
	}
		
	//活动图片适配器
	class PlaceAdapter extends BaseAdapter{
		/**
		 * The pictures this grid shows. GetPictureListTask passes at most the first four, as a
		 * subList view of the reply.
		 */
		private List<Picture> picList;

		public PlaceAdapter(List<Picture> picList){
			this.picList=picList;
		}
		
		public int getCount() {
			return picList.size();
		}

		public Object getItem(int position) {
			return picList.get(position);
		}

		public long getItemId(int position) {
			// The id is the position, which the grid click handler passes on as picid, the index
			// into the full saved list.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new 68x68 pixel ImageView for every position and does not reuse
			// convertView.
			ImageView iv = new ImageView(ActDetailActivity.this);
 			iv.setScaleType(ImageView.ScaleType.FIT_XY);
 			iv.setLayoutParams(new AbsListView.LayoutParams(68, 68));
			iv.setTag(picList.get(position).picSmallPicUrl);
			imageLoader.DisplayImage(picList.get(position).picSmallPicUrl,ActDetailActivity.this , iv);
			return iv;
		}	
	}
	
	//参与人员适配器
	class MemberAdapter extends BaseAdapter{
		/**
		 * The members shown as thumbnails, taken straight from the member reply.
		 */
		private List<ActivityMember> memList;
		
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new member_thumb_item for every position; the avatar is loaded with
			// Constant.head_corner, as comment avatars are.
			View view = inflater.inflate(R.layout.member_thumb_item,null);
			ImageView logoImg = (ImageView)view.findViewById(R.id.thumb_member_logo);
			logoImg.setTag(memList.get(position).actLogo);
			imageLoader.DisplayImage(memList.get(position).actLogo, ActDetailActivity.this, logoImg,Constant.head_corner);
			TextView nameTxt = (TextView)view.findViewById(R.id.thumb_member_nickname);
			nameTxt.setText(memList.get(position).actNickName);
			return view;
		}

	}
	
	//任务集合
	
	//获取活动详细信息
	class GetActDetailTask extends AsyncTask<String, Void, Integer>{
		/**
		 * The activity content as styled text, converted while the reply is handled in the
		 * background request, because imgGetter opens a network connection for each img tag.
		 */
		Spanned spanned;
		ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registers this task as the one onDestroy cancels; a later reload, such as one after
			// login, replaces the earlier reference.
			detailTask = this;
			progressDialog = ProgressDialog.show(ActDetailActivity.this, getString(R.string.load_title),getString(R.string.load_message));
			// Back dismisses only the dialog and returns false. The request keeps running, and
			// onPostExecute still fills the screen when it finishes.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						progressDialog.dismiss();
					}
					return false;
				}
			});
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			HashMap<String, String> postdata = new HashMap<String, String>();
			// The app key and an MD5 of the app secret go with every request in this class.
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("activityId", actId);
			// memberEncode is sent only when the session holds one; the follow and sign-in states
			// shown later are read from this reply.
			if(StringUtils.isNotBlank((String)app.session.get("memberEncode"))){
				postdata.put("memberEncode", (String)app.session.get("memberEncode"));
			}
			// Names the detail fields the request asks to have returned.
			String returnField = "id,title,name,priceinfo,logo,pointx,pointy,address,collectedtimes,attendtimes,content,startdate,starttime,enddate,endtime";
			postdata.put("returnField", returnField);
			
			// This map passes through CommHttpClientUtil.ParserParams before sending, as do the
			// picture, member and sign-in requests; the comment and collection requests send
			// theirs unchanged.
			HashMap<String, String> parsedParams = (HashMap<String, String>)CommHttpClientUtil.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest("https://api.clubapp.example/api/common/activityDetail.xhtml",
					parsedParams, null,	new CommHttpClientUtil.OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response, int requestID) {
						if (response != null) {
							try {
								// Assigns the shared field directly. A parse exception is only
								// printed and leaves any earlier value in place, so a failed
								// reload keeps the previous detail.
								actDetail = serializer.read(ActivityDetail.class,response,false);
								if(actDetail != null){
									if(actDetail.act.content!=null){
										spanned = Html.fromHtml(actDetail.act.content, imgGetter, null);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 1);
				// A still-null detail after the call is turned into an IOException, so the single
				// catch returns -2 for both network and parse failures.
				if(actDetail == null){
					throw new IOException();
				}
			}catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);

			progressDialog.dismiss();
						
			// Server error text takes priority: only the dialog appears, and the action views keep
			// their current clickability.
			if(actDetail != null && StringUtils.isNotBlank(actDetail.error)){
				showErrorDialog(ActDetailActivity.this, actDetail.error);
			}else{
				if(actDetail == null){
					sendWalaBtn.setClickable(false);
					toDesLayout.setClickable(false);
					layoutAddress.setClickable(false);
					toMemView.setClickable(false);
					careLayout.setClickable(false);
					moreWalaBtn.setClickable(false);
					hereLayout.setClickable(false);
				}else{
					//恢复点击功能
					sendWalaBtn.setClickable(true);
					toDesLayout.setClickable(true);
					layoutAddress.setClickable(true);
					toMemView.setClickable(true);
					careLayout.setClickable(true);
					moreWalaBtn.setClickable(true);
					hereLayout.setClickable(true);
					
					//显示部分
					titleTxt.setText(actDetail.act.actTitle);
					nameTxt.setText(actDetail.act.name);
					priceTxt.setText(actDetail.act.priceInfo);
					// A count of "0" leaves the text unchanged, so the layout's default shows
					// instead of "0人".
					if(!"0".equals(actDetail.act.atendTimes)){
						visited_count.setText(actDetail.act.atendTimes+"人");
					}
					// Shows the start and end date-times on two lines, joined by a tilde.
					startTimeTxt.setText(actDetail.act.actStartDate+" "+actDetail.act.startTime+"~"+"\n"+actDetail.act.endDate+" "+actDetail.act.endTime);
					// Shows the ended, started or days-until-start label from getDays.
					howLongTxt.setText(getDays(actDetail.act.actStartDate+" "+actDetail.act.startTime, actDetail.act.endDate+" "+actDetail.act.endTime));
					if(actDetail.act.address != null){
						// Removes the place name from the address when a name is present. Example:
						// address "Main St 5 Blue Club" with name "Blue Club" shows "Main St 5".
						addressTxt.setText(actDetail.act.name == null ? actDetail.act.address : actDetail.act.address.replace(actDetail.act.name, "").trim());
					}
					if(actDetail.act.content!=null){
						contentTxt.setText(spanned);
					}
					
					try {
						if(StringUtils.isNotBlank(actDetail.act.actHotValue)){
							hotValueBar.setVisibility(View.VISIBLE);
							// The hot value string becomes the star count; for example "3" gives
							// three stars. A value that does not parse as an integer is caught
							// below and only printed.
							hotValueBar.setNumStars(Integer.parseInt(actDetail.act.actHotValue));
						}else{
							hotValueBar.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//判断是否关注
					if(StringUtils.isNotBlank(actDetail.act.collectStatus)&&"true".equals(actDetail.act.collectStatus)){
						careLayout.setBackgroundResource(R.drawable.btn_purple_xml2);
						careImg.setImageResource(R.drawable.cared);
					}
					
					//判断是否签到
					if(StringUtils.isNotBlank(actDetail.act.attendStatus)&&"true".equals(actDetail.act.attendStatus)){
						hereLayout.setBackgroundResource(R.drawable.btn_purple_click);
						hereImg.setImageResource(R.drawable.here_now);
					}
					
					//计算关注人数
					if(!"0".equals(actDetail.act.collectedTimes)){
						careTxt.setText(actDetail.act.collectedTimes+"人");
					}
					
					// An ended activity hides the sign-in button entirely.
					if("已结束".equals(getDays(actDetail.act.actStartDate+" "+actDetail.act.startTime, actDetail.act.endDate+" "+actDetail.act.endTime))){
						hereLayout.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	//获取哇啦列表
	class GetCommentListTask extends AsyncTask<String, Void, Integer>{
		/**
		 * This request's own page, so that a failed request leaves the accumulated commList
		 * untouched.
		 */
		private CommentList mcommList;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
            postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
            postdata.put("tag", "activity");
			postdata.put("relatedid", actId);
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			// A random number is added, so no two comment requests carry identical parameters.
			postdata.put("math", Math.random()+"");
			postdata.put("version", "1.0");
			postdata.put("appVersion",(String)app.session.get("version"));
			
			try {
				httpUtil.makeHTTPRequest("http://api.clubapp.example/api/mobile/commentList.xhtml",
				postdata, null,	new CommHttpClientUtil.OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response, int requestID) {
						if (response != null) {
							try {
								mcommList = serializer.read(CommentList.class,response,false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 1);
				if(mcommList == null){
					throw new IOException();
				}
			}catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;		
			
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Re-enables the more button and restores its label for every outcome, including
			// failure, so the user can retry the same page.
			moreWalaBtn.setClickable(true);
			moreWalaBtn.setText("更多哇啦！");
			
			loadingLayout.setVisibility(View.GONE);
			// With no parsed reply nothing else changes: no dialog, and the list and no-comments
			// text stay as they were.
			if(mcommList == null){
				return;
			}
			if(result == -2){
				showErrorDialog(ActDetailActivity.this, "获得活动哇啦列表出错");
			}else if(StringUtils.isNotBlank(mcommList.error)){
				showErrorDialog(ActDetailActivity.this, mcommList.error);
			}else{
				// An empty page shows the no-comments text only on the first load. A later empty
				// page happens when the previous page held exactly maxNum items; nothing changes
				// then and the button stays visible.
				if(mcommList.commentList.size()==0){
					if(firstLoad){
						noWalaTxt.setVisibility(View.VISIBLE);
						walaListLayout.setVisibility(View.GONE);
					}
				}else{
						// Appends the page and decides whether more exist. Example: maxNum 10 and
						// 10 returned sets visible true; 7 returned sets it false and hides the
						// button.
						commList.commentList.addAll(mcommList.commentList);
						if (mcommList.commentList.size() < maxNum) {
							visible = false;
						} else visible = true;
						showWalaList();
				}
				// Cleared after any reply without error text, so later empty pages no longer show
				// the no-comments text.
				firstLoad = false;
			}
			
		}
	}
	
	//签到任务
	class SignTask extends AsyncTask<String, Void, Integer>{		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled so that repeated taps cannot post several sign-ins while one is running.
			hereLayout.setClickable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode", (String)app.session.get("memberEncode"));
			postdata.put("relatedid", params[0]);
			postdata.put("tag", "activity");
			postdata.put("key", "YOUR_APP_KEY");
            postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
            postdata.put("version", "1.0");
			postdata.put("appVersion",(String)app.session.get("version"));
			postdata.put("relatedid", actId);
			// Coordinates from the click handler: the first param is longitude and the second is
			// latitude.
			postdata.put("pointx", params[0]);
			postdata.put("pointy", params[1]);
			HashMap<String, String> parsedParams = (HashMap<String, String>)CommHttpClientUtil.ParserParams(postdata);

			try {
				httpUtil.makeHTTPRequest("https://api.clubapp.example/api/common/signMember.xhtml",
				parsedParams, null,	new CommHttpClientUtil.OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response, int requestID) {
						if (response != null) {
							try {
								sign = serializer.read(SignAndCollection.class,response,false);
							} catch (Exception e) {
								e.printStackTrace();
								showErrorDialog(ActDetailActivity.this, "签到解析错误");
							}
						}
					}
				}, 1);
				// A null reply after the call counts as a network failure and returns -2.
				if(sign == null){
					throw new IOException();
				}
			}catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Re-enabled for every outcome; after a successful sign-in, attendStatus "true" makes
			// later taps do nothing.
			hereLayout.setClickable(true);
			if(result == -2){
				showErrorDialog(ActDetailActivity.this, "签到联网出错");
			}else{
				if(StringUtils.isNotBlank(sign.error)){
					showErrorDialog(ActDetailActivity.this, sign.error);
				}else if ("true".equals(sign.result)) {
					// The shown count is atendTimes plus one; for example "5" shows "6人". The
					// stored atendTimes is not changed.
					visited_count.setText((Integer.parseInt(actDetail.act.atendTimes)+1)+"人");
					hereLayout.setBackgroundResource(R.drawable.btn_purple_click);
					hereImg.setImageResource(R.drawable.here_now);
					actDetail.act.attendStatus = "true";
					// Opens the composer titled with the activity title plus the on-site suffix
					// and the address. Its result returns through SENDWALA_REQUEST_CODE and
					// reloads the comments.
					Intent i = new Intent(ActDetailActivity.this, SendWalaActivity.class);
					i.putExtra("name", actDetail.act.actTitle+"活动现场");
					i.putExtra("barAddress", actDetail.act.address);
					i.putExtra("relatedid", actDetail.act.actId);
					i.putExtra("tag", "activity");
					startActivityForResult(i, SENDWALA_REQUEST_CODE);
					// Reloads the member thumbnails so the new sign-in can appear.
					new GetMemberListTask().execute("0", "5");
				}
			}			
		}
			
	}
	
	//关注任务
	class AddCollectionTask extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled so that a follow and an unfollow cannot overlap while this request runs.
			careLayout.setClickable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			// Reset so that a reply that fails to parse leaves null, which becomes -2 below.
			collection = null;
    		postdata.put("memberEncode", (String)app.session.get("memberEncode"));
			postdata.put("relatedid", params[0]);
			postdata.put("tag", "activity");
			postdata.put("key", "YOUR_APP_KEY");
            postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
            postdata.put("version", "1.0");
			postdata.put("appVersion",(String)app.session.get("version"));

			try {
				httpUtil.makeHTTPRequest("https://api.clubapp.example/api/mobile/addCollection.xhtml",
				postdata, null,	new CommHttpClientUtil.OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response, int requestID) {
						if (response != null) {
							try {
								collection = serializer.read(SignAndCollection.class,response,false);	
							} catch (Exception e) {
								e.printStackTrace();
								showErrorDialog(ActDetailActivity.this, "解析错误");
							}
						}
					}
				}, 1);
				if(collection == null){
					throw new IOException();
				}
			}catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			careLayout.setClickable(true);
			if (result == -2) {
				showErrorDialog(ActDetailActivity.this, "关注出错");
			}else{
				if(StringUtils.isNotBlank(collection.error)){
					showErrorDialog(ActDetailActivity.this, collection.error);
				}else if ("true".equals(collection.result)) {
					// The notice is built on the last entry of app.activityManager and closed by
					// the Handler two seconds later if still showing.
					showCareDialog = new AlertDialog.Builder(app.activityManager.get(app.activityManager.size()-1)).setTitle(
					"提示").setMessage("添加至哇啦\"感兴趣\"中").create();
					showCareDialog.show();
					new Handler().postDelayed(new Runnable() {
					
						public void run() {
							if(showCareDialog != null && showCareDialog.isShowing()) {
								showCareDialog.dismiss();
							}
						} 
					}, 2000);					
					careLayout.setBackgroundResource(R.drawable.btn_purple_xml2);
					careImg.setImageResource(R.drawable.cared);
					// Increments the stored follower count as text; for example "12" becomes "13".
					// collectStatus "true" makes the next tap unfollow.
					int collectedTimes = Integer.valueOf(actDetail.act.collectedTimes)+1;
					actDetail.act.collectedTimes = collectedTimes+"";
					actDetail.act.collectStatus = "true";
					//计算关注人数
					if(!"0".equals(actDetail.act.collectedTimes)){
						careTxt.setText(actDetail.act.collectedTimes+"人");
					}else{
						careTxt.setText("");
					}
				}
			}
		}
	}
	
	//取消关注任务
	class CancelCollectionTask extends AsyncTask<String, Void, Integer>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Disabled like the follow task, so one collection request runs at a time.
			careLayout.setClickable(false);
		}

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			// Reset for the same reason as in AddCollectionTask: a parse failure leaves null,
			// which becomes -2.
			collection = null;
			postdata.put("memberEncode", (String)app.session.get("memberEncode"));
			postdata.put("relatedid", params[0]);
			postdata.put("tag", "activity");
			postdata.put("key", "YOUR_APP_KEY");
            postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
            postdata.put("version", "1.0");
			postdata.put("appVersion",(String)app.session.get("version"));

			try {
				httpUtil.makeHTTPRequest("https://api.clubapp.example/api/mobile/collectDel.xhtml",
				postdata, null,	new CommHttpClientUtil.OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response, int requestID) {
						if (response != null) {
							try {
								collection = serializer.read(SignAndCollection.class,response,false);
							} catch (Exception e) {
								e.printStackTrace();
								showErrorDialog(ActDetailActivity.this, "解析错误");
							}
						}
					}
				}, 1);
				if(collection == null){
					throw new IOException();
				}
			}catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
			
		@Override
		protected void onPostExecute(Integer result) {
			careLayout.setClickable(true);
			if(result == -2){
				showErrorDialog(ActDetailActivity.this, "取消关注关注出错");
			}else if(StringUtils.isNotBlank(collection.error)){
				showErrorDialog(ActDetailActivity.this, collection.error);
			}else{
			 if ("true".equals(collection.result)) {
					showCareDialog = new AlertDialog.Builder(app.activityManager
							.get(app.activityManager.size() - 1)).setTitle(
							"提示").setMessage("已取消")
							.create();
					showCareDialog.show();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if(showCareDialog != null && showCareDialog.isShowing()) {
								showCareDialog.dismiss();
							}
					}
					}, 2000);
					
					careLayout.setBackgroundResource(R.drawable.btn_purple_xml);
					careImg.setImageResource(R.drawable.care_img);
					// collectStatus "false" makes the next tap on the follow button follow again.
					actDetail.act.collectStatus = "false";
					
					// Decrements the count as text. Example: "13" becomes "12" and shows "12人";
					// "1" becomes "0" and clears the text.
					int collectedTimes = Integer.valueOf(actDetail.act.collectedTimes) - 1;
					actDetail.act.collectedTimes = collectedTimes + "";

					// 计算关注人数
					if ("0".equals(actDetail.act.collectedTimes)) {
						careTxt.setText("");
					} else {
						careTxt.setText(actDetail.act.collectedTimes + "人");
					}
				}
			}
		}
	}
	
	//活动图片任务
	class GetPictureListTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("relatedid", actId);
			postdata.put("tag", "activity");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			String returnField = "id,smallPictureUrl,name,pictureUrl";
			postdata.put("returnField", returnField);
			
			HashMap<String, String> parsedParams = (HashMap<String, String>)
			CommHttpClientUtil.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest("http://api.clubapp.example/api/common/pictureList.xhtml",
				parsedParams, null,	new CommHttpClientUtil.OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response, int requestID) {
						if (response != null) {
							try {
								picList = serializer.read(PictureList.class,response,false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 1);
				// A null list after the call becomes -2, and onPostExecute then shows nothing for
				// pictures.
				if(picList == null){
					throw new IOException();
				}
			}catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Setting the empty view makes the grid show placeEmptyTxt whenever its adapter is
			// empty.
			placeGrid.setEmptyView(placeEmptyTxt);
			// A network or parse failure is silent here: no dialog, and the place section keeps
			// its layout defaults.
			if(result == -2){
			}else if(StringUtils.isNotBlank(picList.error)){
				showErrorDialog(ActDetailActivity.this, picList.error);
			}else{
				// With no pictures the whole place section and its arrow are hidden, so the
				// arrow's click handler cannot be reached.
				if(picList.picList.size()==0){
					placeEmptyTxt.setVisibility(View.VISIBLE);
					placeLayout.setVisibility(View.GONE);
					placeDivider.setVisibility(View.GONE);
					placeArrowImg.setVisibility(View.GONE);
				}
				if(picList.picList.size() != 0){
					// Shows at most four thumbnails. Example: 6 pictures give subList(0, 4), a
					// view over the first four, while the session receives all 6.
					if(picList.picList.size()>=4){
						placeGrid.setAdapter(new PlaceAdapter(picList.picList.subList(0, 4)));
					}else{
						placeGrid.setAdapter(new PlaceAdapter(picList.picList));
					}
					placeLayout.setVisibility(View.VISIBLE);
					placeDivider.setVisibility(View.VISIBLE);
					placeArrowImg.setVisibility(View.VISIBLE);
					placeLabelTxt.setVisibility(View.VISIBLE);
				}else{
					placeGrid.setAdapter(new PlaceAdapter(picList.picList));
				}
				placeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent(ActDetailActivity.this,ShowImage2Activity.class);
						// The id is the adapter position, which is also the index in the full
						// saved list, so the viewer opens at the tapped picture.
						intent.putExtra("picid", (int)id);
						intent.putExtra("picFrom", "BarActPictures");
						saveSessionForPic();
						startActivity(intent);
					}
				});
				// Saved right away as well, so the list is in the session before any tap.
				saveSessionForPic();
			}		
		}
			
	}
	
	//参与人员任务
	class GetMemberListTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("relatedid", actId);
			postdata.put("tag", "activity");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			String returnField = "id,nickname,logo,sex,cityname,countyname";
			postdata.put("returnField", returnField);
			
			HashMap<String, String> parsedParams = (HashMap<String, String>)CommHttpClientUtil.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest("http://api.clubapp.example/api/common/signMemberList.xhtml",
				parsedParams, null,	new CommHttpClientUtil.OnResponseReceivedListener() {

					public void onResponseReceived(InputStream response, int requestID) {
						if (response != null) {
							try {
								actMemList = serializer.read(ActivityMemberList.class,response,false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}, 1);
				// A null list after the call becomes -2, and onPostExecute then shows nothing for
				// members.
				if(actMemList == null){
					throw new IOException();
				}
			}catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// The grid shows memEmptyTxt whenever the member adapter is empty.
			memberGrid.setEmptyView(memEmptyTxt);
			if(result == -2){
			}else if(StringUtils.isNotBlank(actMemList.error)){
				showErrorDialog(ActDetailActivity.this, actMemList.error);
			}else{
				// With no members the section, its divider, arrow, link row and label are all
				// hidden; otherwise all of them are shown.
				if(actMemList.actMemberList.size()==0){
					memEmptyTxt.setVisibility(View.VISIBLE);
					memLayout.setVisibility(View.GONE);
					memDivider.setVisibility(View.GONE);
				}
				memberGrid.setAdapter(new MemberAdapter(actMemList.actMemberList));
				if(actMemList.actMemberList.size()==0){
					memArrowImg.setVisibility(View.GONE);
					toMemView.setVisibility(View.GONE);
					memLabelTxt.setVisibility(View.GONE);
				}else{
					memLabelTxt.setVisibility(View.VISIBLE);
					memArrowImg.setVisibility(View.VISIBLE);
					toMemView.setVisibility(View.VISIBLE);
					memLayout.setVisibility(View.VISIBLE);
					memDivider.setVisibility(View.VISIBLE);
				}
				memberGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The member reply can arrive before the detail, so taps are ignored until
						// actDetail exists.
						if(actDetail == null || actDetail.act == null){
							return;
						}
						// A tap on any thumbnail opens the full member list, not the tapped
						// member.
						Intent i = new Intent(ActDetailActivity.this, ActMemListActivity.class);
						i.putExtra("logo", logo);
						i.putExtra("title", actDetail.act.actTitle);
						i.putExtra("price", actDetail.act.priceInfo);
						i.putExtra("hotValue", actDetail.act.actHotValue);
						i.putExtra("name", actDetail.act.name);
						i.putExtra("id", actDetail.act.actId);
						startActivity(i);
					}
				});
			}
		}
			
	}
	
	private String getDays(String startTime, String endTime){
		// Returns the empty string when either time fails to parse, for example a missing date
		// field that concatenates to "null null".
		String result = "";
		// Both times must be in yyyy-MM-dd HH:mm form and are read in the device's default time
		// zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date endDate;
		Date startDate;
		try {
			endDate = sdf.parse(endTime);
			startDate = sdf.parse(startTime);
			// The end is checked first, so an ended activity always gets the ended label.
			// Otherwise a start at or before now gives the started label, and a later start gives
			// the days until it.
			if(System.currentTimeMillis()-endDate.getTime()>=0){
				result = "已结束";
			}else if(System.currentTimeMillis()-endDate.getTime()<0){
				if(System.currentTimeMillis()-startDate.getTime()>=0){
					result = "已开始";
				}else if(System.currentTimeMillis()-startDate.getTime()<0){
					// Rounds the remaining days up. Example: 49 hours ahead gives 2.04 days, so
					// the label says 3 days; 30 minutes ahead gives 0.02, which rounds up to 1.
					double dd = ((startDate.getTime()-System.currentTimeMillis())/1000.0/60.0/60.0/24.0);
					int period = (int)Math.ceil(dd);
					result = "还有"+period+"天开始";
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	//判断时间是否在开始前的一个小时了
	private boolean isBefore1hour(String startTime){
		// True only when the start is between zero and one hour ahead. Example: 40 minutes gives
		// 0.67 and true; a start already passed, or a time that does not parse, gives false.
		boolean isBefore1 = false;
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date startDate = date.parse(startTime);
			if(startDate.getTime()-System.currentTimeMillis()>=0){
				if((startDate.getTime()-System.currentTimeMillis())/1000.0/60.0/60.0 <= 1)
					isBefore1=true;
					
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return isBefore1;
	}
	
	/**
	 * Hours from now until the start; negative once the start has passed, and 0 when the time does
	 * not parse.
	 */
	private double getBeforeHours(String startTime){
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		double dd = 0;
		try {
			Date startDate = date.parse(startTime);
			// Example: a start 90 minutes ahead gives 1.5.
			dd = ((startDate.getTime()-System.currentTimeMillis())/1000.0/60.0/60.0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dd;
	}
	
	/**
	 * Called by Html.fromHtml for each img tag in the activity content. It downloads the image
	 * over a blocking URLConnection and returns null when an IOException occurs.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			URL url;
			Drawable drawable = null;
			try {
				url = new URL(source);
				URLConnection conn = url.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				// The second argument is only the source name given to Drawable.createFromStream.
				drawable = Drawable.createFromStream(is, "111");
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
 
			if (null != drawable) {
				// Bounds are set to the image's intrinsic size because a drawable with empty
				// bounds draws nothing inside the text.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
			}
 
			return drawable;
		}
	};
	
}
