/*
 * Shows one bar's detail screen, built from the Bar object passed in the launching Intent. The
 * text fields are filled straight from that object. Background tasks then load the user's interest
 * and check-in state, recent check-in members, the latest activity, paged comments and photos.
 * Each task sends a parameter map through CommHttpClientUtil.makeHTTPRequest and parses the XML
 * reply in the listener into a field. It returns a success or failure code, and onPostExecute uses
 * that code on the UI thread to update its section. The Bar object is shared mutable state: tasks
 * write its status and counter strings, and the click handlers read them to choose which request
 * to send.
 */
package com.raltafen.wineclub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.adapter.ShowImage2Activity;
import com.raltafen.baidumap.BaiduMapsActivity;
import com.raltafen.model.Act;
import com.raltafen.model.ActivityList;
import com.raltafen.model.Bar;
import com.raltafen.model.BarDetail;
import com.raltafen.model.BarMember;
import com.raltafen.model.BarMemberList;
import com.raltafen.model.Comment;
import com.raltafen.model.CommentList;
import com.raltafen.model.Picture;
import com.raltafen.model.PictureList;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.CommHttpClientUtil.OnResponseReceivedListener;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.wala.LoginActivity;
import com.raltafen.wala.SendWalaActivity;
import com.raltafen.wala.WalaDetailActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WineClubDetailActivity extends BaseActivity {
	/**
	 * Read from the "bar" extra in onCreate. Every request uses its barId, and the interest and
	 * check-in tasks rewrite its collectstatus, attendstatus and counter strings in place, so
	 * later taps see the updated state.
	 */
	private Bar from_clubListBar;

	private ImageView club_logo;
	private TextView club_name;
	private TextView club_grade;
	private TextView club_type;
	private TextView feature;
	private TextView club_adress;
	private TextView club_caption;
	private TextView featureLabel;

	private TextView club_tel;
	private ImageView here_imgView;
	private LinearLayout im_inHere;
	private TextView care_count;//关注数
	private TextView visited_count;// 签到数

	private RatingBar hotCount;
	private LayoutInflater mInflater;
	private MImageLoader mImageLoader;

	private LinearLayout wala_list;
	private ImageView introDivider;
	private ImageView actDivider;
	private ImageView membersDivider;

	private ImageView send_wala_Img;
	private Button more_wala;

	private ImageView poster;
	private TextView act_notice;
	private TextView act_time;
	private TextView isStart;

	private ImageView care_imgView;

	private RelativeLayout go_actList_RL;
	private RelativeLayout club_caption_RL;

	private LinearLayout care_LL;

	private GridView careClub_members;

	private BarMemberList barMemberList;
	private LinearLayout layoutAddress;

	private RelativeLayout care_club_memList_RL;

	/**
	 * Location cached in the app session under "gps_cur_location"; read once in initData.
	 */
	private Location mLocation;
	
	/**
	 * Longitude and latitude for this screen, set in initData to the default constants and
	 * replaced by the session location when one exists.
	 */
	private Double pointX;
	private Double pointY;
	
	/**
	 * Longitude and latitude sent with a check-in; filled by the check-in click handler just
	 * before SignTask starts.
	 */
	private Double gps_pointX;
	private Double gps_pointY;

	/**
	 * Request code used whenever a login-gated action opens LoginActivity; onActivityResult
	 * reloads interest and check-in state when it comes back, whatever the result code.
	 */
	private static final int careAndSign = 0x110;

	private List<Comment> commentList;// 评论列表
	/**
	 * Page size for comment requests, and also the test for whether more pages may exist: a total
	 * that is an exact multiple of it counts as possibly incomplete.
	 */
	private int maxNum = 6;//每次取得评论个数
	/**
	 * Offset sent as "from" for the next comment page; grows by maxNum after each successful page
	 * and goes back to 0 after a post is sent.
	 */
	private int clubcomment_from = 0;// 取评论from
	/**
	 * Request code for the post screen; its return restarts comment paging from the first page.
	 */
	public static final int SENDWALA_REQUEST_CODE = 0xf02;
	private GridView placeGrid;
	private ImageView placeArrowImg;
	private TextView placeLabelTxt;
	private TextView placeEmptyTxt;
	private RelativeLayout placeLayout;
	/**
	 * Written on the background thread by GetPictureListTask, then read in its onPostExecute and
	 * by saveSessionForPic.
	 */
	private PictureList picList;
	
	/**
	 * Setup must run in this order: findViews fills the view fields that initViews configures, and
	 * initData starts tasks whose results land in those views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wineclubdetail);
		// getSerializableExtra yields null when the extra is absent; initViews skips filling text
		// in that case, but the click handlers and tasks read its fields directly, so this screen
		// expects the extra to be present.
		from_clubListBar = (Bar) getIntent().getSerializableExtra("bar");
		findViews();
		initViews();
		initData();
	}

	/**
	 * Looks up most view fields and the LayoutInflater later used for member cells and comment
	 * rows; the photo-section views are looked up in initViews instead.
	 */
	private void findViews() {
		placeLabelTxt = (TextView) this.findViewById(R.id.place_label);
		placeGrid = (GridView) this.findViewById(R.id.detail_place_gallery);
		hotCount = (RatingBar) this.findViewById(R.id.hotCount);
		featureLabel = (TextView) this.findViewById(R.id.tempId_13);
		membersDivider = (ImageView) this.findViewById(R.id.tempId_12);
		actDivider = (ImageView) this.findViewById(R.id.tempId_11);
		introDivider = (ImageView) this.findViewById(R.id.tempId_10);

		care_club_memList_RL = (RelativeLayout) this
				.findViewById(R.id.care_club_memList_RL);

		here_imgView = (ImageView) this.findViewById(R.id.here_imgView);
		send_wala_Img = (ImageView) this.findViewById(R.id.send_wala_Img);
		more_wala = (Button) this.findViewById(R.id.more_wala);
		care_imgView = (ImageView) this.findViewById(R.id.care_imgView);

		im_inHere = (LinearLayout) this.findViewById(R.id.im_inHere);
		care_LL = (LinearLayout) this.findViewById(R.id.care_LL);
		care_count = (TextView) this.findViewById(R.id.care_count);
		visited_count = (TextView) this.findViewById(R.id.visited_count);

		club_caption = (TextView) this.findViewById(R.id.club_caption);
		club_logo = (ImageView) this.findViewById(R.id.club_logo);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		club_tel = (TextView) this.findViewById(R.id.club_tel);
		club_name = (TextView) this.findViewById(R.id.club_name);
		club_grade = (TextView) this.findViewById(R.id.club_grade);
		club_type = (TextView) this.findViewById(R.id.club_type);
		feature = (TextView) this.findViewById(R.id.feature);
		club_adress = (TextView) this.findViewById(R.id.club_adress);
		careClub_members = (GridView) this.findViewById(R.id.careClub_members);
		wala_list = (LinearLayout) this.findViewById(R.id.wala_list);

		go_actList_RL = (RelativeLayout) this.findViewById(R.id.go_actList_RL);
		club_caption_RL = (RelativeLayout) this
				.findViewById(R.id.club_caption_RL);

		layoutAddress = (LinearLayout) findViewById(R.id.club_adress_LinLayout);
		poster = (ImageView) this.findViewById(R.id.poster);
		act_notice = (TextView) this.findViewById(R.id.act_notice);

		act_time = (TextView) this.findViewById(R.id.act_time);
		isStart = (TextView) this.findViewById(R.id.isStart);
	}
	/**
	 * Hides the sections that wait for data, wires every click handler, and fills the header text
	 * from the Bar.
	 */
	private void initViews() {
		placeArrowImg = (ImageView) this.findViewById(R.id.place_arrow);
		placeEmptyTxt = (TextView) this
				.findViewById(R.id.place_grid_empty_text);
		placeLayout = (RelativeLayout) this.findViewById(R.id.place_layout);
		
		hotCount.setVisibility(View.GONE);
		// The caption row, "more" button and activity row start hidden; the content check below
		// and the task callbacks make them visible when there is something to show.
		club_caption_RL.setVisibility(View.GONE);
		more_wala.setVisibility(View.GONE);
		more_wala.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// commentList stays null until the first page arrives, so taps before then do
				// nothing.
				if (commentList != null) {
					// Fetches the next page only when the total is a whole number of pages: with
					// maxNum 6, 12 comments request from offset 12, while 9 comments means the
					// last page came back short and nothing is sent.
					if (commentList.size() % maxNum == 0) {
						new GetCLubCommentTask()
								.execute(new String[0]);
					}
				}
			}
		});
		// Created before the logo load below and before any adapter or comment row uses it.
		mImageLoader = new MImageLoader(this);
		go_actList_RL.setVisibility(View.GONE);
		// Opens the bar's activity list, keyed by barId and titled with barName.
		go_actList_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WineClubDetailActivity.this,
						WineClubActListActivity.class);
				intent.putExtra("barName", from_clubListBar.barName);
				intent.putExtra("barId", from_clubListBar.barId);
				startActivity(intent);
			}
		});
		// Opens the full introduction screen with the raw barContent and bar name.
		club_caption_RL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(WineClubDetailActivity.this,
						WineClubCaptionActvity.class);
				i.putExtra("club_caption", from_clubListBar.barContent);
				i.putExtra("club_name", from_clubListBar.barName);
				startActivity(i);
			}
		});
		// Any member cell opens the complete member list for this bar; the clicked position is not
		// used.
		careClub_members.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(WineClubDetailActivity.this,
						WineClubMemberListActivity.class);
				i.putExtra("type", "bar");
				i.putExtra("titleName", from_clubListBar.barName);
				i.putExtra("barId", from_clubListBar.barId);
				startActivity(i);
			}
		});
		layoutAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Probes for the MapActivity class of the Maps add-on. If it cannot be loaded, the
				// catch branch starts the map screen and returns; if it loads, control reaches the
				// block after the try, which builds the same Intent with the same extras.
				try {
					Class.forName("com.google.android.maps.MapActivity");
				} catch (Exception e) { 
					// 不支持Google地图时改用百度地图
					e.printStackTrace();
					Intent intent = new Intent();
					intent.setClass(WineClubDetailActivity.this, BaiduMapsActivity.class);
					intent.putExtra("name", from_clubListBar.barName);
					intent.putExtra("address", from_clubListBar.barAddress);
					intent.putExtra("topTitle", "酒吧地址");
					// Coordinates are stored as strings; null, empty and the literal text "null"
					// all count as absent, so no pointX extra is added. A value such as "116.4" is
					// sent as the double 116.4.
					if (from_clubListBar.barPointX != null&&!from_clubListBar.barPointX.equals("null")&&!from_clubListBar.barPointX.equals("")) {
						intent.putExtra("pointX", Double.valueOf(from_clubListBar.barPointX));
					}
					if (from_clubListBar.barPointY != null&&!from_clubListBar.barPointY.equals("null")&&!from_clubListBar.barPointY.equals("")) {
						intent.putExtra("pointY", Double.valueOf(from_clubListBar.barPointY));
					}
					intent.putExtra("logo", from_clubListBar.barLogo);
					startActivity(intent); 
					
					return;
				}			
					Intent intent = new Intent(WineClubDetailActivity.this,
							BaiduMapsActivity.class);
					intent.putExtra("name", from_clubListBar.barName);
					intent.putExtra("address", from_clubListBar.barAddress);
					intent.putExtra("topTitle", "酒吧地址");
					if (from_clubListBar.barPointX != null&&!from_clubListBar.barPointX.equals("null")&&!from_clubListBar.barPointX.equals("")) {
						intent.putExtra("pointX", Double.valueOf(from_clubListBar.barPointX));
					}
					if (from_clubListBar.barPointY != null&&!from_clubListBar.barPointY.equals("null")&&!from_clubListBar.barPointY.equals("")) {
						intent.putExtra("pointY", Double.valueOf(from_clubListBar.barPointY));
					}
					intent.putExtra("logo", from_clubListBar.barLogo);
					startActivity(intent); 
			}
		});
		if (from_clubListBar != null) {
					
			// Multiple numbers are separated by single spaces; only the first two are shown, on
			// two lines. For example "A B C" displays A and B, and C is dropped.
			if (StringUtils.isNotBlank(from_clubListBar.barContactphone)) {
				String[] phones1 = from_clubListBar.barContactphone.split(" ");
				if (phones1.length > 1) {
					club_tel.setText(Html.fromHtml(phones1[0] + "<br>" + phones1[1]));
				} else {
					club_tel.setText(Html.fromHtml(phones1[0]));
				}
			} else {
				// Blank or null value is set as is, leaving the field empty.
				club_tel.setText(from_clubListBar.barContactphone);
			}
			
			club_name.setText(from_clubListBar.barName);
			club_grade.setText(from_clubListBar.barGeneralMark);
			club_type.setText(from_clubListBar.barLabel);
			// With no feature text, the view found as featureLabel is hidden.
			if (StringUtils.isNotBlank(from_clubListBar.barFeature)) {
				feature.setText(from_clubListBar.barFeature);
			} else {
				featureLabel.setVisibility(View.GONE);
			}
			
			club_adress.setText(from_clubListBar.barAddress); 
			// 加载logo处理
			club_logo.setTag(from_clubListBar.barLogo);
			mImageLoader.DisplayImage(from_clubListBar.barLogo,
					WineClubDetailActivity.this, club_logo);

			// GetPictureListTask also toggles introDivider, so its later result can show the
			// divider again even after this hides it.
			if (StringUtils.isBlank(from_clubListBar.barContent)) {
				club_caption_RL.setVisibility(View.GONE);
				introDivider.setVisibility(View.GONE);
			} else {
				club_caption_RL.setVisibility(View.VISIBLE);
				club_caption.setText(Html.fromHtml(from_clubListBar.barContent == null ? ""
						: from_clubListBar.barContent));				
			}
			
			// Counters arrive as strings; null, empty, "null" and "0" all hide the check-in count.
			if (from_clubListBar.barAttendTiems == null||from_clubListBar.barAttendTiems.equals("")||from_clubListBar.barAttendTiems.equals("null")||from_clubListBar.barAttendTiems.equals("0")) {
				visited_count.setVisibility(View.GONE);
			} else {
				visited_count.setVisibility(View.VISIBLE);
			}
			if (from_clubListBar.barCollectedTimes == null||from_clubListBar.barCollectedTimes.equals("")||from_clubListBar.barCollectedTimes.equals("null")||from_clubListBar.barCollectedTimes.equals("0")) {
				care_count.setVisibility(View.GONE);
			} else{
				care_count.setVisibility(View.VISIBLE);
			}
			// Text is still set when the view is hidden; null becomes "0人", and "12" becomes
			// "12人".
			visited_count.setText((from_clubListBar.barAttendTiems == null ? 0
					: from_clubListBar.barAttendTiems) + "人");
			care_count.setText((from_clubListBar.barCollectedTimes == null ? 0
					: from_clubListBar.barCollectedTimes) + "人");
		}
		// Toggles interest: a logged-in user whose collectstatus is "true" sends a removal, any
		// other value (including null before IsCareAndSign returns) sends an add. Logged-out users
		// go to login first.
		care_LL.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null user_state, or any value other than USER_STATE_LOGIN, is treated as
				// logged out; the check-in and post handlers use the same test.
				Integer user_state = (Integer) app.session.get("user_state");
				if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
					if (from_clubListBar.collectstatus != null
							&& from_clubListBar.collectstatus.equals("true")) {
						new MakeCancelCareTask()
								.execute(new String[0]);
					} else {
						new MakeCareTask().execute(new String[0]);
					}
				} else {
					startActivityForResult(new Intent(
							WineClubDetailActivity.this, LoginActivity.class),
							careAndSign);
				}
			}
		});
		// A check-in already recorded today only shows a toast; otherwise the current position is
		// captured and SignTask sends it.
		im_inHere.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) { 
				Integer user_state = (Integer) app.session.get("user_state");
				if (user_state != null &&  Constant.USER_STATE_LOGIN == user_state) { 
					if (from_clubListBar.attendstatus != null
							&& from_clubListBar.attendstatus.equals("true")) { 
						Toast.makeText(WineClubDetailActivity.this, "今天已签到",
								Toast.LENGTH_LONG).show();
					} else { 
						// The 0.0 values are replaced in both branches: by the session location
						// when present, else by the default constants.
						Location mgLocation = (Location) app.session.get("gps_cur_location");						
						gps_pointX = 0.0;
						gps_pointY = 0.0;
						if (mgLocation!=null) {
							gps_pointX = mgLocation.getLongitude();
							gps_pointY = mgLocation.getLatitude();
						}else{
							gps_pointX = Constant.POINTX_DEFAULT;
							gps_pointY = Constant.POINTY_DEFAULT;
						}
						new SignTask().execute(new String[0]);
					}
				} else {
					startActivityForResult(new Intent(
							WineClubDetailActivity.this, LoginActivity.class),
							careAndSign);
				}
			}
		});
		// Started for a result so that returning from the post screen reloads the comment list.
		send_wala_Img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer user_state = (Integer) app.session.get("user_state");
				if (user_state != null &&  Constant.USER_STATE_LOGIN == user_state) {
					Intent intent = new Intent(WineClubDetailActivity.this,
							SendWalaActivity.class);
					intent.putExtra("name", from_clubListBar.barName);
					intent.putExtra("relatedid", from_clubListBar.barId);//场馆id
					intent.putExtra("tag", "bar");					 
					startActivityForResult(intent, SENDWALA_REQUEST_CODE);
				} else {
					startActivityForResult(new Intent(
							WineClubDetailActivity.this, LoginActivity.class),
							careAndSign);
				}
			}
		});
	}

	/**
	 * Starts the state check (when logged in) and the four loaders in this order; each loader
	 * updates only its own section when it finishes.
	 */
	private void initData() {
		pointX = Constant.POINTX_DEFAULT;
		pointY = Constant.POINTY_DEFAULT;
		mLocation = (Location) app.session.get("gps_cur_location");		
		if (mLocation!=null) {
			pointX = mLocation.getLongitude();
			pointY = mLocation.getLatitude();
		}
		loadCareAndSignState();
		new MyClubCareMembersTask().execute(new String[0]);
		new GetClubActTask().execute(new String[0]);
		new GetCLubCommentTask().execute(new String[0]);
		//获取场馆图片列表
		new GetPictureListTask().execute(new String[] { "0", "30" });
	}

	/**
	 * Skipped when logged out, leaving collectstatus and attendstatus as the Bar carried them.
	 */
	private void loadCareAndSignState() {
		Integer user_state = (Integer) app.session.get("user_state");
		if (user_state != null && Constant.USER_STATE_LOGIN == user_state) {
			new IsCareAndSign().execute(new String[0]);

		}
	}

	/**
	 * Asks the bar detail endpoint for just collectstatus and attendstatus for the current member,
	 * and copies them into the shared Bar.
	 */
	class IsCareAndSign extends AsyncTask<String, Void, Integer> {
		BarDetail barDetail;
		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("key", "YOUR_API_KEY");
			String memberEncode = (String) app.session.get("memberEncode");
			// memberEncode is sent only when the session holds one.
			if (memberEncode != null) {
				data.put("memberEncode", memberEncode);
			}
			data.put("returnField", "collectstatus,attendstatus");
			data.put("barid", from_clubListBar.barId);
			data.put("version", "1.0");
			data.put("appVersion", (String) app.session.get("version"));
			// The map goes through CommHttpClientUtil.ParserParams, and the returned map is what
			// gets sent.
			HashMap<String, String> encodedData = (HashMap<String, String>) CommHttpClientUtil
					.ParserParams(data);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest(
						"https://api.barclub.example/api/bar/barDetail.xhtml",
						encodedData,
						null,
						new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										// A parse error is printed and leaves barDetail null,
										// which the check below turns into the failure code.
										barDetail = serializer.read(
												BarDetail.class, response,
												false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				// This check relies on the listener having run before makeHTTPRequest returns; a
				// null response or failed parse ends in the failure code 2222.
				if (barDetail == null) {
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
			// Only the success code 5678 updates state; on failure the Bar keeps its previous
			// status strings.
			if (result == 5678) {
				// The icons change only for "true"; a "false" status updates the Bar but leaves
				// the current icon as it is.
				if (barDetail.bar.collectstatus.equals("true")) { // 当前用户关注了当前酒吧
					care_imgView.setImageResource(R.drawable.cared);
					from_clubListBar.collectstatus = "true";
				} else {
					from_clubListBar.collectstatus = "false";
				}

				if (barDetail.bar.attendstatus.equals("true")) { // 当前用户来过了当前酒吧
					from_clubListBar.attendstatus = "true";
					here_imgView.setImageResource(R.drawable.here_now);
				} else {
					from_clubListBar.attendstatus = "false";
				}
			}
		}
	}

	/**
	 * Records a check-in at gps_pointX and gps_pointY, then on success updates the counter, the
	 * icon, the list screen and opens the post screen.
	 */
	class SignTask extends AsyncTask<String, Void, Integer> {
		private SignAndCollection signAndColl;
		private Dialog showDialog;
		@Override
		protected Integer doInBackground(String... params) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "YOUR_API_KEY");
			parameterMap.put("tag", "bar");
			parameterMap.put("relatedid", from_clubListBar.barId);
			parameterMap.put("memberEncode",
					(String) app.session.get("memberEncode"));
			parameterMap.put("pointx", ""+String.valueOf(gps_pointX)); // 当前位置经度
			parameterMap.put("pointy", ""+String.valueOf(gps_pointY)); // 当前位置纬度
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion", (String) app.session.get("version"));
			parameterMap = CommHttpClientUtil
					.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("https://api.barclub.example/api/common/signMember.xhtml", parameterMap, null,
						new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										signAndColl = serializer.read(
												SignAndCollection.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (signAndColl == null) {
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
			if (result == 5678) {
				// A non-empty server error is shown as a toast; otherwise only a result of "true"
				// counts as a check-in, and any other reply changes nothing.
				if (signAndColl.error != null && !signAndColl.error.equals("")) {
					Toast.makeText(WineClubDetailActivity.this,
							signAndColl.error, Toast.LENGTH_LONG).show();
				} else if (signAndColl.result.equals("true")) {
					// Reloads the member grid so the new check-in can appear there.
					new MyClubCareMembersTask().execute(new String[0]);
					// Missing counters are treated as "0" before adding one: "7" displays "8人",
					// and null displays "1人".
					if (from_clubListBar.barAttendTiems == null
							|| from_clubListBar.barAttendTiems.equals("")
							|| from_clubListBar.barAttendTiems.equals("null")) {
						from_clubListBar.barAttendTiems = "0";
					}
					visited_count.setVisibility(View.VISIBLE);
					int count = Integer.valueOf(from_clubListBar.barAttendTiems) + 1;
					visited_count.setText(count + "人");
					
					// Finds a live WineClubListActivity in app.activityManager, writes the new
					// count into its entry with the same barId and refreshes its adapter so the
					// list matches; the loop stops after the first such activity.
					for (Activity activity : app.activityManager) {
						if (activity.getClass() == WineClubListActivity.class) {
							WineClubListActivity actt = (WineClubListActivity) activity;
							ListView clubList = (ListView) actt
									.findViewById(R.id.clubList);
							List<Bar> listView_barList = actt.getListView_barList();
							for (int pos = 0; listView_barList != null && pos < listView_barList.size(); pos++) {
								if (listView_barList.get(pos).barId.equals(from_clubListBar.barId)) {
									listView_barList.get(pos).barAttendTiems = count + "";
									((BaseAdapter) clubList.getAdapter())
											.notifyDataSetChanged();
								}
							}
							break;
						}
					}

					// Marks today's check-in so a second tap only shows the toast, then opens the
					// post screen with the bar's name, address and id.
					here_imgView.setImageResource(R.drawable.here_now);
					from_clubListBar.attendstatus = "true";
					Intent intent = new Intent(WineClubDetailActivity.this,
							SendWalaActivity.class);					
					intent.putExtra("name", from_clubListBar.barName);
					intent.putExtra("barAddress", from_clubListBar.barAddress);					
					intent.putExtra("relatedid", from_clubListBar.barId);
					intent.putExtra("tag", "bar");
					startActivityForResult(intent, SENDWALA_REQUEST_CODE);
				} 
			} else {
				// Any request or parse failure ends here with a "sign-in failed" toast.
				Toast.makeText(WineClubDetailActivity.this, "签到失败", Toast.LENGTH_LONG).show();				 
			}
		}
	}

	/**
	 * Fetches the first four check-in members (from 0, maxnum 4) into the outer barMemberList
	 * field.
	 */
	class MyClubCareMembersTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... param) {
			Map<String, String> parameterMap = new HashMap<String, String>();
			parameterMap.put("key", "YOUR_API_KEY");
			parameterMap.put("tag", "bar");
			parameterMap.put("relatedid", from_clubListBar.barId);
			parameterMap.put("returnField", "id,nickname,logo");
			parameterMap.put("from", "0");
			parameterMap.put("maxnum", "4");
			parameterMap.put("version", "1.0");
			parameterMap.put("appVersion", (String) app.session.get("version"));
			parameterMap = CommHttpClientUtil
					.ParserParams(parameterMap);
			CommHttpClientUtil comm = new CommHttpClientUtil();
			try {
				comm.makeHTTPRequest("http://api.barclub.example/api/common/signMemberList.xhtml",
						parameterMap, null,
						new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										barMemberList = serializer.read(
												BarMemberList.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (barMemberList == null) {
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
			if (result == 5678) {
				// The member section is shown only for a non-empty list; an empty list leaves it
				// as it is.
				if (barMemberList != null
						&& barMemberList.memberList.size() > 0) {
					membersDivider.setVisibility(View.VISIBLE);
					care_club_memList_RL.setVisibility(View.VISIBLE);
					careClub_members.setFocusable(false);
					careClub_members
							.setAdapter(new MyGridViewAdapter(
									barMemberList.memberList));
					careClub_members.setFocusable(true);
				}
			}
		}
	}

	/**
	 * Feeds the member grid from the list it is given, one avatar and nickname per cell.
	 */
	class MyGridViewAdapter extends BaseAdapter {
		private List<BarMember> bbarMemberList;

		public MyGridViewAdapter(List<BarMember> barMemList) {
			this.bbarMemberList = barMemList;
		}
		@Override
		public int getCount() {
			return bbarMemberList.size(); // 訪問MyGridViewAdapter時調用
		}
		@Override
		public Object getItem(int position) {
			return bbarMemberList.get(position); 
		}
		@Override
		public long getItemId(int position) {
			// Every cell reports id 0; the grid's click handler ignores both position and id.
			return 0; 
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MyGridViewHolder myHolder;
			// A recycled cell already holds its holder in its tag, so the findViewById lookups
			// happen only when a cell is first inflated.
			if (convertView != null) {
				myHolder = (MyGridViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.care_club_member, null);
				myHolder = new MyGridViewHolder();
				myHolder.headView = (ImageView) convertView.findViewById(R.id.touxiang);
				myHolder.nickNameView = (TextView) convertView.findViewById(R.id.nickName);
				convertView.setTag(myHolder);
			}
			BarMember bm = bbarMemberList.get(position);
			myHolder.headView.setTag(bm.logo);
			mImageLoader.DisplayImage(bm.logo, WineClubDetailActivity.this,
					myHolder.headView, Constant.head_corner);

			myHolder.nickNameView.setText(bm.nickName);
			return convertView;
		}
	}

	/**
	 * Caches the two child views of a member cell so recycled cells skip lookups.
	 */
	class MyGridViewHolder {
		ImageView headView;
		TextView nickNameView;
	}

	/**
	 * Removes this bar from the member's interests. Unlike the loaders, the map is sent as built,
	 * without ParserParams, and carries an encryptCode from StringUtils.md5.
	 */
	class MakeCancelCareTask extends AsyncTask<String, Void, Integer> {
		private SignAndCollection signAndColl;
		private Dialog showCareDialog;
		@Override
		protected Integer doInBackground(String... urls) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			Map<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			postdata.put("relatedid", from_clubListBar.barId);
			postdata.put("tag", "bar");
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_ENCRYPT_SECRET"));
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.barclub.example/api/mobile/collectDel.xhtml", postdata,
						null, new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										signAndColl = serializer.read(
												SignAndCollection.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);

				if (signAndColl == null) {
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
			if (result == 5678) {
				if (signAndColl.error != null && !signAndColl.error.equals("")) {
					Toast.makeText(WineClubDetailActivity.this,
							signAndColl.error, Toast.LENGTH_LONG).show();
				} else if (signAndColl.result.equals("true")) {
					care_imgView.setImageResource(R.drawable.care_img);
					from_clubListBar.collectstatus = "false";
					// The confirmation dialog closes itself 2000 ms later through a Handler on the
					// UI thread; the isShowing check skips dismissing a dialog the user already
					// closed.
					showCareDialog = new AlertDialog.Builder(
							WineClubDetailActivity.this).setTitle("提示")
							.setMessage("取消"+from_clubListBar.barName+"\"感兴趣\"成功")
							.create();
					showCareDialog.show();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (showCareDialog != null
									&& showCareDialog.isShowing()) {
								showCareDialog.dismiss();
							}
						}
					}, 2000);
					// Lowers the stored counter by one, so "5" becomes "4", and shows it even when
					// the result is 0.
					from_clubListBar.barCollectedTimes = (Integer.valueOf(from_clubListBar.barCollectedTimes) - 1)
							+ "";					
					care_count.setText(from_clubListBar.barCollectedTimes + "人");
					care_count.setVisibility(View.VISIBLE);	
					
					// Copies the new counter into the matching entry of the first live bar list
					// screen and refreshes its adapter.
					for (Activity activity : app.activityManager) {
						if (activity.getClass() == WineClubListActivity.class) {
							WineClubListActivity actt = (WineClubListActivity) activity;
							ListView clubList = (ListView) actt
									.findViewById(R.id.clubList);
							List<Bar> listView_barList = actt.getListView_barList();
							for (int pos = 0; listView_barList != null && pos < listView_barList.size(); pos++) {
								if (listView_barList.get(pos).barId.equals(from_clubListBar.barId)) {
									listView_barList.get(pos).barCollectedTimes = from_clubListBar.barCollectedTimes;
									((BaseAdapter) clubList.getAdapter())
											.notifyDataSetChanged();
								}
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Adds this bar to the member's interests, mirroring MakeCancelCareTask but incrementing the
	 * counter. Its result fields are declared after doInBackground.
	 */
	class MakeCareTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			Map<String, String> postdata = new HashMap<String, String>();
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			postdata.put("relatedid", from_clubListBar.barId);
			postdata.put("tag", "bar");
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_ENCRYPT_SECRET"));
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.barclub.example/api/mobile/addCollection.xhtml", postdata,
						null, new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										signAndColl = serializer.read(
												SignAndCollection.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);

				if (signAndColl == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}
			return 5678;
		}
		private SignAndCollection signAndColl;
		private Dialog showCareDialog;
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 5678) {
				if (signAndColl.error != null && !signAndColl.error.equals("")) {
					Toast.makeText(WineClubDetailActivity.this,
							signAndColl.error, Toast.LENGTH_LONG).show();
				} else if (signAndColl.result.equals("true")) {
					care_imgView.setImageResource(R.drawable.cared);
					from_clubListBar.collectstatus = "true";
					showCareDialog = new AlertDialog.Builder(
							WineClubDetailActivity.this).setTitle("提示")
							.setMessage("成功添加\"我感兴趣的酒吧\"")
							.create();
					showCareDialog.show();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							if (showCareDialog != null
									&& showCareDialog.isShowing()) {
								showCareDialog.dismiss();								 
							}
						}
					}, 2000);
					// A missing counter counts as "0", so null becomes "1" after the increment and
					// "3" becomes "4".
					if (from_clubListBar.barCollectedTimes == null
							|| from_clubListBar.barCollectedTimes.equals("")
							|| from_clubListBar.barCollectedTimes.equals("null")) {
						from_clubListBar.barCollectedTimes = "0";
					}
					from_clubListBar.barCollectedTimes = (Integer.valueOf(from_clubListBar.barCollectedTimes) + 1)
							+ "";					
					care_count.setText(from_clubListBar.barCollectedTimes + "人");
					care_count.setVisibility(View.VISIBLE);
					for (Activity activity : app.activityManager) {
						if (activity.getClass() == WineClubListActivity.class) {
							WineClubListActivity actt = (WineClubListActivity) activity;
							ListView clubList = (ListView) actt
									.findViewById(R.id.clubList);
							List<Bar> listView_barList = actt.getListView_barList();
							for (int pos = 0; listView_barList != null && pos < listView_barList.size(); pos++) {
								if (listView_barList.get(pos).barId.equals(from_clubListBar.barId)) {
									listView_barList.get(pos).barCollectedTimes = from_clubListBar.barCollectedTimes;
									((BaseAdapter) clubList.getAdapter())
											.notifyDataSetChanged();
								}
							}
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * Both branches ignore resultCode. Resetting the offset and dropping commentList makes
	 * GetCLubCommentTask take its first-page path, which clears the existing rows.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == careAndSign) {
			loadCareAndSignState();
		} else if (requestCode == SENDWALA_REQUEST_CODE) {
			clubcomment_from = 0;
			commentList = null;
			new GetCLubCommentTask().execute(new String[0]);
		}
	}

	/**
	 * Loads one page of comments starting at clubcomment_from; the offset is read when the request
	 * is built, and advanced only after success.
	 */
	class GetCLubCommentTask extends AsyncTask<String, Void, Integer> {
		private CommentList commList;
		@Override
		protected Integer doInBackground(String... param) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();

			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode",
					StringUtils.md5("YOUR_ENCRYPT_SECRET"));
			postdata.put("tag", "bar"); 
			postdata.put("relatedid", from_clubListBar.barId);
			postdata.put("from", clubcomment_from + "");
			postdata.put("maxnum", String.valueOf(maxNum));
			// Adds a random number so the parameters differ on every request.
			postdata.put("math", Math.random() + "");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("http://api.barclub.example/api/mobile/commentList.xhtml", postdata,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									Serializer serializer = new Persister();
									try {
										commList = serializer.read(
												CommentList.class,
												response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
				if (commList == null) {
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
			if (result == 5678) {
				// Only a first page clears the container; later pages append below the rows
				// already shown.
				if (clubcomment_from == 0) {
					wala_list.removeAllViews();
				}
				setCommentListInView(commList.commentList);
				// Advances by a full page even when fewer comments came back: offset 6 becomes 12
				// after a short page of 3.
				clubcomment_from += maxNum;
			}else{
				// Failure hides the "more" button, so paging stops until a post resets it.
				more_wala.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fetches one activity for this bar (from 0, maxnum 1) to show as the recent activity row.
	 */
	class GetClubActTask extends AsyncTask<String, Void, Integer> {
		private ActivityList actList;
		@Override
		protected Integer doInBackground(String... params) {
			HashMap<String, String> postdata = new HashMap<String, String>();

			postdata.put("key", "YOUR_API_KEY");			
			postdata.put("tag", "bar");
			postdata.put("relatedid", from_clubListBar.barId);			
			postdata.put("from", "0");		
			postdata.put("maxnum", "1");
			postdata.put("returnField", "id,title,logo,startdate,memberid");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata = (HashMap<String, String>) CommHttpClientUtil
					.ParserParams(postdata);

			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {
				httpUtil.makeHTTPRequest("http://api.barclub.example/api/common/activityList.xhtml", postdata,
						null, new OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										actList = serializer.read(
												ActivityList.class, response, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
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
			if (result == 5678) {
				// An empty or missing list hides both the activity row and its divider; a request
				// failure hides only the divider.
				if (actList != null && actList.activityList!=null && actList.activityList.size() > 0) {
					setRecentlyAct(actList.activityList.get(0));
				} else {
					go_actList_RL.setVisibility(View.GONE);
					actDivider.setVisibility(View.GONE);
				}
			} else {
				actDivider.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the activity row with its poster, title and a time range built as "startdate
	 * starttime~enddate endtime", for example "D1 T1~D2 T2". isStart is made invisible, so it
	 * keeps its layout space.
	 */
	private void setRecentlyAct(Act act) {
		//最近的一场活动  
		go_actList_RL.setVisibility(View.VISIBLE);
		poster.setTag(act.actLogo);
		mImageLoader.DisplayImage(act.actLogo, WineClubDetailActivity.this, poster);		 
		act_notice.setText(act.actTitle);
		String startDT = act.actStartDate+" "+act.startTime;
		String endDT = act.endDate+" "+act.endTime;
		
		act_time.setText(startDT+"~"+endDT);		
		isStart.setVisibility(View.INVISIBLE);
	}  
	
	/**
	 * Appends each comment to commentList and inflates one row into wala_list. The "more" button
	 * is shown when the running total is a non-zero multiple of maxNum: a first page of 6 shows
	 * it, and a following page of 3 (total 9) hides it.
	 */
	private void setCommentListInView(List<Comment> comList) {//赋值到view上
		if (commentList == null) {
			commentList = new ArrayList<Comment>();
		}
		commentList.addAll(comList);
		for (final Comment comment : comList) {
			View conView = mInflater.inflate(R.layout.common_wala, null);
			ImageView user_logo = (ImageView) conView.findViewById(R.id.user_logo);
			TextView user_nick = (TextView) conView.findViewById(R.id.user_nick);
			TextView sendTime = (TextView) conView.findViewById(R.id.add_time);
			TextView content = (TextView) conView.findViewById(R.id.content);
			TextView liuyan_count = (TextView) conView
					.findViewById(R.id.liuyan_count);
			TextView zhuanfa_count = (TextView) conView
					.findViewById(R.id.zhuanfa_count);
			ImageView comment_item2_pic = (ImageView) conView
					.findViewById(R.id.comment_item2_pic);

			// The attached-picture view is hidden on every comment row.
			comment_item2_pic.setVisibility(View.GONE);

			user_logo.setTag(comment.logo);
			mImageLoader.DisplayImage(comment.logo,
					WineClubDetailActivity.this, user_logo, 8);
			user_nick.setText(comment.nickname);
			sendTime.setText(comment.addtime);
			content.setText(comment.body);
			// Long comment bodies are cut to four lines in the list; the full text is on the
			// detail screen.
			content.setMaxLines(4);
			liuyan_count.setText(comment.replycount);
			zhuanfa_count.setText(comment.transfercount);
			conView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WineClubDetailActivity.this,
							WalaDetailActivity.class);  
					intent.putExtra("commentid", comment.commentid);
					// The Comment object itself goes in the Intent together with its id.
					intent.putExtra("comment", comment);
					startActivity(intent);
				}
			});
			wala_list.addView(conView);
		}
		if(commentList.size()!=0){
			if(commentList.size() % maxNum==0){
				more_wala.setVisibility(View.VISIBLE);
			}else{
				more_wala.setVisibility(View.GONE);
			}
		}else{
			more_wala.setVisibility(View.GONE);
		}
	}

	/**
	 * Parses both times as "yyyy-MM-dd HH:mm". Returns "已结束" once the end time has passed, "已开始"
	 * once the start time has passed, and otherwise the days left rounded up. For example, a start
	 * 30 hours away gives 1.25 days and "还有2天开始". A parse failure returns an empty string.
	 */
	private String computeDays(String startTime,String endTime){
		SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date endD = null;
		Date startD =null;
		try {
			endD = sd.parse(endTime);		
			startD = sd.parse(startTime);
			if (System.currentTimeMillis()-endD.getTime() >= 0) {//已结束
				return "已结束";
			}else if (System.currentTimeMillis()-endD.getTime() < 0) {//未结束
				if (System.currentTimeMillis()-startD.getTime() >= 0) {//已开始
					return "已开始";
				}else if (System.currentTimeMillis()-startD.getTime() < 0) {//未开始
					double dd = (startD.getTime()-System.currentTimeMillis())/(1000.0)/60/60/24;
					return "还有"+(int)Math.ceil(dd)+"天开始";
				}
			}
		} catch (ParseException e) { 
			e.printStackTrace();
		}	
		return "";
	}
	
	/**
	 * Copies every fetched picture into a new list stored in the session under
	 * "activitybarpiclist" before the picture screen opens; it requires picList to have been
	 * loaded.
	 */
	private void saveSessionForPic() {
		List<Picture> piclist = new ArrayList<Picture>();
		for (int i = 0; i < picList.picList.size(); i++) {
			piclist.add(picList.picList.get(i));
		}
		app.session.put("activitybarpiclist", piclist);
	}	
	// 获取场馆图片列表
	class GetPictureListTask extends AsyncTask<String, Void, Integer> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	
		/**
		 * params[0] is the "from" offset and params[1] the page size; initData passes "0" and
		 * "30". Returns 1 on success and -2 when the request or parse fails.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			
			// 实例化Map对象
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY"); // 有效使用的key
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_SECRET"));
			postdata.put("relatedid", from_clubListBar.barId);
			postdata.put("tag", "bar");
			postdata.put("from", params[0]);
			postdata.put("maxnum", params[1]);
			postdata.put("returnField", "id,smallPictureUrl,name,pictureUrl");
			postdata = (HashMap<String, String>) CommHttpClientUtil
					.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			
			try {
				// 连接远程服务器
				httpUtil.makeHTTPRequest("http://api.barclub.example/api/common/pictureList.xhtml", postdata,
						null, new OnResponseReceivedListener() {
	
							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									try {
										picList = serializer.read(
												PictureList.class, response,
												false);
	
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);
	
				if (picList == null) {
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
			// The empty view is attached before any adapter is set, so an empty list shows
			// placeEmptyTxt.
			placeGrid.setEmptyView(placeEmptyTxt);
				
			if (result == -2) {
				introDivider.setVisibility(View.GONE);
			} else if (StringUtils.isNotBlank(picList.error)) {
				showErrorDialog(WineClubDetailActivity.this, picList.error);
				introDivider.setVisibility(View.GONE);
			} else {	
				if (picList.picList.size() == 0) {
					//获取场馆照片为0
					placeEmptyTxt.setVisibility(View.VISIBLE);					
					placeLayout.setVisibility(View.GONE);
					introDivider.setVisibility(View.GONE);
					placeArrowImg.setVisibility(View.GONE);
				}
	
				if (picList.picList.size() != 0) { // 获取场馆照片数量大于0
					// The grid shows at most the first four pictures: 30 fetched gives 4 cells,
					// while 2 fetched gives 2. The session still receives every fetched picture.
					if (picList.picList.size() < 4) {					 
						placeGrid.setAdapter(new PlaceAdapter(picList.picList.subList(0, picList.picList.size())));
					} else {						
						placeGrid.setAdapter(new PlaceAdapter(picList.picList.subList(0, 4)));	//取前4张
					}
					placeLayout.setVisibility(View.VISIBLE);
					introDivider.setVisibility(View.VISIBLE);
					placeArrowImg.setVisibility(View.VISIBLE);				
					placeLabelTxt.setVisibility(View.VISIBLE);
				} else {
					// Zero pictures get an empty adapter, which leaves the empty view showing.
					placeGrid.setAdapter(new PlaceAdapter(picList.picList));
				}
	
				placeGrid.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int index,
							long id) {
						Intent intent = new Intent(WineClubDetailActivity.this,
								ShowImage2Activity.class);
						// The id comes from PlaceAdapter.getItemId, which returns the position, so
						// picid is the index into the same list saved in the session. The grid
						// shows that list's first entries, so the indexes match.
						intent.putExtra("picid", (int) id);
						intent.putExtra("picFrom", "BarActPictures");
						saveSessionForPic();
						startActivity(intent);
					}
	
				});
				saveSessionForPic();
			}
		}
	}
		
	//自定义适配器
	class PlaceAdapter extends BaseAdapter {
		/**
		 * Sublist or full list of fetched pictures backing the photo grid.
		 */
		private List<Picture> picList;
	
		public PlaceAdapter(List<Picture> picList) {
			this.picList = picList;
		}
	
		@Override
		public int getCount() {		
			return picList.size();
		}
	
		@Override
		public Object getItem(int position) {	 
			return picList.get(position);			
		}
	
		@Override
		public long getItemId(int position) {	
			// Position doubles as the id that the grid click handler sends as picid.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {	 
				// A new ImageView is built for every call rather than reusing convertView;
				// GridView.LayoutParams takes its 68 by 68 size in pixels.
				ImageView iv = new ImageView(WineClubDetailActivity.this);
				iv.setScaleType(ScaleType.FIT_XY);//或centerCrop
				iv.setLayoutParams(new GridView.LayoutParams(68, 68));
				iv.setTag(picList.get(position).picSmallPicUrl);
				mImageLoader.DisplayImage(picList.get(position).picSmallPicUrl, WineClubDetailActivity.this, iv);			 
			return iv;
		}	 
	}

}
