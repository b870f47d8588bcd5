/*
 * Composes and posts a short message, then optionally mirrors it to two microblog services. The
 * message is a comment, reply or forward, chosen by the "wala_type" intent extra, and may carry a
 * picture. initViews reads the intent extras, shapes the screen for the chosen type and wires the
 * send button. That button starts SendWalaTask or SendReplyTask against the HTTP API, plus
 * SyncSinaTask and/or SyncTencentTask when the checkbox is ticked and the matching preference flag
 * is set. A camera or gallery picture reaches setPicBitmap through onActivityResult, which fills
 * picData and writes the temp JPEG whose path the sync tasks receive. The post tasks share the
 * sFeed and mProgressDialog fields, and a reply without an error code ends the activity with
 * SEND_SUCCESS_CODE.
 */
package com.raltafen.wala;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.brisatia.oauth1.OAuthService;
import com.brisatia.oauth1.OAuthToken;
import com.brisatia.oauth1.QQOAuthService;
import com.brisatia.oauth1.SinaOAuthService;
import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.more.SyncSettingActivity;
import com.raltafen.util.BitmapUtils;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.xml.CommSAXParserUtil;
import com.raltafen.xml.model.StatisticFeed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SendWalaActivity extends BaseActivity{
	
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on these values to
	 * tell camera, gallery and sync-settings returns apart.
	 */
	private static final int IMAGE_FROM_CAMERA = 1; 
	private static final int IMAGE_FROM_PHOTOS = 2; 
	/**
	 * Result code passed to setResult after a post the server accepted, so the caller can tell a
	 * sent message from a plain back-out.
	 */
	public static final int SEND_SUCCESS_CODE = 10;
	private static final int SYNC_REQUEST_CODE = 3;
	
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private Button cameraBtn;
	private ImageView picImg;
	private EditText contentEt;
	private CheckBox syncCb;
	private Button syncBtn;
	private TextView syncText;
	private TextView originalText;
	private ImageView sendWalaLineIv;
	
	private ImageView originalLineIv;
	/**
	 * Preferences file holding the "sync_sina"/"sync_qq" flags; the sync tasks read their OAuth
	 * token pairs from the same file.
	 */
	private SharedPreferences sp;
	
	/**
	 * Assigned in onPreExecute and dismissed then nulled in onPostExecute of whichever post task
	 * is running.
	 */
	private ProgressDialog mProgressDialog;
	private OAuthService mOAuthService;
	
	/**
	 * Server reply parsed inside the response listener during doInBackground and read again in
	 * onPostExecute; a null value after the request makes the task return -2.
	 */
	private StatisticFeed sFeed;
	/**
	 * Hex text of the compressed picture, set only by setPicBitmap; while null no "pic" field is
	 * posted and the sync tasks call pushMsg instead of pushPicMsg.
	 */
	private String picData;
	
	private String name;// 影院，电影，论坛的名称 
	private String barAddress;// 吧地址
	private String body;// 原文，转播,回复内容
	private String relatedid;// 影院,电影,话题的id
	private String replyid;//原文的id
	private String tag;// 影院,电影,话题
	private String transferid;//转播id
	private int wala_type;// 1评论，2回复，3转播
	
	/**
	 * Length of the "我在…:" text prefilled when barAddress is present, zero otherwise; the send
	 * handler compares it with the typed length to spot unedited text.
	 */
	private int sync_length;//同步的长度
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.send_wala);
		sp = getSharedPreferences("Gewara", Context.MODE_PRIVATE);
		findViews();
		initViews(getIntent());
		//显示软键盘
		Timer timer = new Timer(); 
		timer.schedule(new TimerTask(){ 
			public void run() { 
				InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			} 
		},500); 
	}
	
	private void findViews(){
		originalLineIv = (ImageView)findViewById(R.id.tempId_14_imgView);
		backBtn = (Button)findViewById(R.id.btn_back);
		topTitle = (TextView)findViewById(R.id.top_title);
		nextBtn = (Button)findViewById(R.id.btn_next);
		cameraBtn = (Button)findViewById(R.id.send_wala_camera);
		picImg = (ImageView)findViewById(R.id.send_wala_pic);
		contentEt = (EditText)findViewById(R.id.send_wala_content);
		syncCb = (CheckBox)findViewById(R.id.cb_sync);
		syncBtn = (Button)findViewById(R.id.btn_sync);
		syncText = (TextView)findViewById(R.id.send_wala_sync);
		originalText = (TextView)findViewById(R.id.send_wala_original);
		sendWalaLineIv = (ImageView)findViewById(R.id.send_wala_line);
	}

	/**
	 * Copies the intent extras into fields, sets the title and visibility per wala_type, prefills
	 * the text box and installs every listener; wala_type falls back to 1 when the extra is
	 * absent.
	 */
	private void initViews(Intent intent) {
		backBtn.setVisibility(View.INVISIBLE);
		nextBtn.setTextColor(Color.WHITE);
		nextBtn.setText("发送");
		name = intent.getStringExtra("name");
		barAddress = intent.getStringExtra("barAddress");
		body = intent.getStringExtra("body");
		relatedid = intent.getStringExtra("relatedid");
		replyid = intent.getStringExtra("replyid");
		tag = intent.getStringExtra("tag");
		wala_type = intent.getIntExtra("wala_type", 1);
		transferid = intent.getStringExtra("transferid");
		
		// Prefix string placed before the original body in originalText; it stays empty for type
		// 1, where that view is hidden.
		String bodyStr = "";
		switch(wala_type){
			case 1://评论
				topTitle.setText(R.string.wala_type_comment);
				originalLineIv.setVisibility(View.GONE);
				originalText.setVisibility(View.GONE);
				break;
			case 2://回复
				topTitle.setText(R.string.wala_type_recomment);
				bodyStr = getString(R.string.reply);
				cameraBtn.setVisibility(View.GONE);
				sendWalaLineIv.setVisibility(View.GONE);
				break;
			case 3://转播
				topTitle.setText(R.string.wala_type_transfer);
				bodyStr = getString(R.string.original);
				break;
		}
		
		// A name becomes a "#name#" topic; the cursor goes to the end, so for name "AB" the text
		// is "#AB#" with the cursor at 4.
		if(StringUtils.isNotBlank(name)){
			contentEt.setText("#"+name+"#");
		}
		contentEt.setSelection(contentEt.getText().length());
		
		if(wala_type!=1){
			originalText.setVisibility(View.VISIBLE);
			if(StringUtils.isNotBlank(body)){
				originalText.setText(bodyStr+body);
			}
		}
		
		nextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed before checking, so text made only of spaces counts as blank and nothing
				// is sent.
				String content = contentEt.getText().toString().trim();
				if(StringUtils.isBlank(content)){
					showToast(R.string.check_null_content);
				}else{
					// This path is handed to the sync tasks even with no picture; whether it is
					// used depends on picData.
					String picpath = app.root + "/gewara_club/images/temp.jpg";
					String startTitle = "我的娱乐革命就是在 @示例平台  ";
					switch(wala_type){
						case 1://评论
							// If the trimmed length still equals sync_length, the prefill was left
							// as is and its last character, the ":", is dropped. For name "A" and
							// barAddress "B" the prefill "我在AB:" (length 5) becomes "我在AB" before
							// the fixed mention is appended.
							if(StringUtils.isNotBlank(barAddress)){
								if(sync_length==content.length()){
									content = content.substring(0,content.length()-1);
								}
								content +="@示例平台";
							}
							// Order matters: SendWalaTask reads params[0] as the type, [1] tag,
							// [2] id, [3] body.
							new SendWalaTask().execute(new String[]{wala_type+"",tag,relatedid,content});
							break;
						case 2://回复
							// relatedid is posted as "commentid", replyid as "replyid", the text
							// as "body".
							new SendReplyTask().execute(new String[]{relatedid,replyid,content});
							break;
						case 3://转播
							new SendWalaTask().execute(new String[]{wala_type+"",tag,transferid,content});
							break;
					}
					
					// The post tasks already hold the earlier string, so rebuilding content here
					// changes only the text sent to the sync services. The movie or cinema tag
					// picks which lead-in is used.
					if("movie".equals(tag)){
						content =startTitle+"选座购票看了#"+name+"#:" + content;
					}else if("cinema".equals(tag)){
						content =startTitle+"对#"+name+"#吆喝:" + content;
					}else{
						content = startTitle+"“哇啦一下”："+ content;
					}
					
					// Each service needs both the ticked checkbox and its own flag, so zero, one
					// or both sync tasks can start.
					if (syncCb.isChecked() && sp.getBoolean("sync_sina", false)) {
						new SyncSinaTask().execute(new String[]{content,picpath});
					}
					if (syncCb.isChecked() && sp.getBoolean("sync_qq", false)) {
						new SyncTencentTask().execute(new String[]{content,picpath});
					}
				}
			}
		});
		
		cameraBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSelectDialog();
			}
			
		});
		// The preview stays hidden until setPicBitmap shows a chosen picture.
		picImg.setVisibility(View.GONE);
		
		// Background level 1 marks sync as on and level 0 as off; onActivityResult and onResume
		// repeat this same block to keep the controls in line with preferences.
		if(isSync()){
			syncCb.setChecked(true);
			syncBtn.getBackground().setLevel(1);
			syncText.setText(getSynStr());	
		}else{
			syncCb.setChecked(false);
			syncBtn.getBackground().setLevel(0);
			syncText.setText(getString(R.string.sync_no));
		}
		
		syncCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking the box with no service enabled opens the settings screen; unticking
				// does nothing beyond the box itself.
				if(isChecked && !isSync()){
					startActivityForResult(new Intent(SendWalaActivity.this,SyncSettingActivity.class), SYNC_REQUEST_CODE);
				}
			}
		});
		
		syncBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SendWalaActivity.this,SyncSettingActivity.class), SYNC_REQUEST_CODE);
			}
		});
		
		syncText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(SendWalaActivity.this,SyncSettingActivity.class), SYNC_REQUEST_CODE);
			}
		});
		
		// Runs last, so the "我在…" text replaces any "#name#" set earlier, and its length becomes
		// sync_length.
		if(StringUtils.isNotBlank(barAddress)){
			contentEt.setText("我在"+name+barAddress+":");
			contentEt.setSelection(contentEt.getText().length());
			sync_length = contentEt.getText().length();
		}
	}
	
	/**
	 * Builds the "platform" field: "sina" and "qq" are "1" only when the box is ticked and that
	 * flag is set, else "0". On an exception the partly filled object is returned.
	 */
	private JSONObject syncTag(){
		JSONObject obj = new JSONObject();
		try{
			if(syncCb.isChecked()){
				if(sp.getBoolean("sync_sina", false)){
					obj.put("sina", "1");
				}else{
					obj.put("sina","0");
				}
				if(sp.getBoolean("sync_qq", false)){
					obj.put("qq", "1");
				}else{
					obj.put("qq","0");
				}
			}else{
				obj.put("sina", "0");
				obj.put("qq", "0");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * 是否绑定微博
	 */
	private boolean isSync(){
		// True when either service flag is set; getSynStr relies on this being true.
		return sp.getBoolean("sync_sina", false)||sp.getBoolean("sync_qq", false);
	}

	/**
	 * 获取系统相机，拍照
	 */
	private void getFromCamera(){  
		// The camera writes its full photo to a fixed file on external storage through
		// EXTRA_OUTPUT; onActivityResult reads that same path, so the two strings must match.
		try{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File out = new File(Environment.getExternalStorageDirectory().toString()+"/gewara_club/images/camera_temp.jpg");  
			Uri uri = Uri.fromFile(out);  
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);  
			startActivityForResult(intent,IMAGE_FROM_CAMERA);
		}catch(Exception e){
			e.printStackTrace();
		}
	} 
	
	/**
	 * 获取系统中自带的相册
	 */
	private void getFromPhotos(){
		// The gallery returns a content Uri, which onActivityResult turns into a file path.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE); 
        intent.setType("image/*");
		startActivityForResult(intent, IMAGE_FROM_PHOTOS);
	}
	
	private void showSelectDialog(){
		// Item 0 opens the camera only when external storage is mounted, else it just logs; item 1
		// opens the gallery.
		Context ctx = new ContextThemeWrapper(this, android.R.style.Theme_Light);
		final String[] items = {getString(R.string.img_from_camera),getString(R.string.img_from_photos)};  
		ListAdapter adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, items);  
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);  
		builder.setTitle(getString(R.string.img_from_title));  
		// -1 means no item starts out selected.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {  
			@Override  
	    	public void onClick(DialogInterface dialog, int item) {  
	    		dialog.dismiss();  
	    		switch (item) {
	    			case 0:
	    				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { 
	    					getFromCamera();
	    				}else{
	    					Utils.Log(TAG, "sdcard not use!");
	    				}
					break;
	    			case 1:
	    				getFromPhotos();
					break;
	    		}  
			}  
		});  
		builder.create().show();
	}
	
	/**
	 * Both flags give sync_ok and only the sina flag gives sync_sina. The else branch gives
	 * sync_qq because callers invoke this only when isSync() is true.
	 */
	private String getSynStr(){
		String synStr = "";
		if(sp.getBoolean("sync_sina", false) && sp.getBoolean("sync_qq", false)){
			synStr = getString(R.string.sync_ok);
		}else if(sp.getBoolean("sync_sina", false)){
			synStr = getString(R.string.sync_sina);
		}else{
			synStr = getString(R.string.sync_qq);
		}
		return synStr; 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.v(TAG, "requestCode="+requestCode+",resultCode="+resultCode);
		// Cancelled or failed returns are ignored here; onResume still refreshes the sync controls
		// afterwards.
		if(resultCode==RESULT_OK){
			String[] proj = { MediaStore.Images.Media.DATA };  
			Cursor cursor = null;
			int column_index;
			String path;
			switch (requestCode) {
				case IMAGE_FROM_CAMERA:
					String pathString = Environment.getExternalStorageDirectory().toString()+"/gewara_club/images/camera_temp.jpg";
					setPicBitmap(pathString);
					break;
				case IMAGE_FROM_PHOTOS:
					// A null Uri, a missing DATA column (index -1) or an empty cursor leaves the
					// current picture untouched.
					Uri uri = data == null ? null : data.getData();
					cursor = uri == null ? null : managedQuery(uri, proj, null, null, null);  
					column_index = cursor == null ? -1 : cursor.getColumnIndex(MediaStore.Images.Media.DATA);  
					if (column_index >= 0 && cursor.moveToFirst()) { // 没有图片路径时不设图片
						path = cursor.getString(column_index);
						setPicBitmap(path);
					}
					break;
				case SYNC_REQUEST_CODE:
					if(isSync()){
						syncCb.setChecked(true);
						syncBtn.getBackground().setLevel(1);
						syncText.setText(getSynStr());	
					}else{
						syncCb.setChecked(false);
						syncBtn.getBackground().setLevel(0);
						syncText.setText(getString(R.string.sync_no));
					}
					break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isSync()){
			syncCb.setChecked(true);
			syncBtn.getBackground().setLevel(1);
			syncText.setText(getSynStr());	
		}else{
			syncCb.setChecked(false);
			syncBtn.getBackground().setLevel(0);
			syncText.setText(getString(R.string.sync_no));
		}
	}
	
	public void setPicBitmap(String path){
		// The file is first scaled with bounds 800×600, then shown as a 30×30 thumbnail. Its bytes
		// become hex in picData, and it is saved to the temp.jpg path the send handler gives the
		// sync tasks.
		Bitmap bitmap = BitmapUtils.scaleFile(path, 800, 600);
		picImg.setImageBitmap(BitmapUtils.scale(bitmap, 30, 30));
		picImg.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		picImg.setVisibility(View.VISIBLE);
		byte[] bmData = BitmapUtils.Bitmap2Bytes(bitmap);
		picData = BitmapUtils.byte2hex(bmData);
		BitmapUtils.bitmapToFile(bitmap, app.root + "/gewara_club/images/temp.jpg");
	}
	
	
	/**
	 * Posts a reply with params commentid, replyid and body. It returns -2 on IOException or a
	 * null sFeed and 1 otherwise; onPostExecute then treats a non-blank sFeed.code as a server
	 * error.
	 */
	class SendReplyTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(SendWalaActivity.this, getString(R.string.send_wala_title), getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("memberEncode",(String)app.session.get("memberEncode"));
			postdata.put("osType", "android");
			postdata.put("commentid",params[0]);
			postdata.put("replyid",params[1]);
			postdata.put("body", params[2]);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String)app.session.get("version"));
			try {
				// Request id 1; the listener stores the parsed feed in sFeed, and the check after
				// the call treats a still-null sFeed as failure.
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/reCommentAdd.xhtml",postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					public void onResponseReceived(InputStream response,int requestID) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							sFeed = (StatisticFeed)parserUtil.getFeed(CommSAXParserUtil.STATISTICHANDLER,response);
						}
					}
				},1);
				if (sFeed==null) throw new IOException();
			}catch (IOException e) {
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
			// On -2 the failure is only logged, and the screen stays open with the text intact for
			// another try.
			if(result.intValue()==-2){
				Utils.Log(TAG, "SendReplyTask failure!");
			}else if(result.intValue()==1){
				if(StringUtils.isNotBlank(sFeed.code)){
					Utils.Log(TAG, "SendReplyTask failure! error:"+sFeed.code+","+sFeed.error);
					showToast(sFeed.error);
				}else{
					Utils.Log(TAG, "SendReplyTask success!");
					setResult(SEND_SUCCESS_CODE, new Intent());
					finish();
				}
			}
		}
	}

	/**
	 * Posts a comment or forward with params type, tag, id and body, using the same -2/1 result
	 * scheme and error-code check as SendReplyTask.
	 */
	class SendWalaTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(SendWalaActivity.this, getString(R.string.send_wala_title), getString(R.string.send_wala_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("memberEncode",(String)app.session.get("memberEncode"));
			postdata.put("osType", "android");
			// Type "3" sends the id as "transferid"; any other type sends it as "relatedid".
			if("3".equals(params[0])){
				postdata.put("transferid", params[2]);
			}else{
				postdata.put("relatedid", params[2]);
			}
			postdata.put("tag", params[1]);
			postdata.put("body", params[3]);
			// Tells the server which services the post is mirrored to, as built by syncTag.
			postdata.put("platform", syncTag().toString());
			// "pic" is added only once a picture was chosen, while "filetype" is always "jpg".
			if(StringUtils.isNotBlank(picData)){
				postdata.put("pic",picData);
			}
			postdata.put("filetype", "jpg");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String)app.session.get("version"));
			postdata.put("apptype","bar");
			try {
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/commentAdd.xhtml",postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {
					public void onResponseReceived(InputStream response,int requestID) {
						if (response != null) {
							CommSAXParserUtil parserUtil = new CommSAXParserUtil();
							sFeed = (StatisticFeed)parserUtil.getFeed(CommSAXParserUtil.STATISTICHANDLER,response);
						}
					}
				},1);

				if (sFeed==null) throw new IOException();
			}catch (IOException e) {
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
			if(result.intValue()==-2){
				Utils.Log(TAG, "SendWalaTask failure!");
			}else if(result.intValue()==1){
				if(StringUtils.isNotBlank(sFeed.code)){
					Utils.Log(TAG, "send wala failure! error:"+sFeed.code+","+sFeed.error);
					showToast(sFeed.error);
				}else{
					Utils.Log(TAG, "send wala success!");
					setResult(SEND_SUCCESS_CODE, new Intent());
					finish();
				}
			}
		}
	}
	
	/**
	 * Mirrors the text through SinaOAuthService using the AccessToken1/AccessSecret1 pair. When
	 * either value is null or empty nothing is pushed, yet the task still returns 1; any exception
	 * returns -2.
	 */
	class SyncSinaTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				// Local preferences instance shadowing the field; it opens the same file.
				SharedPreferences sp = getSharedPreferences("Gewara",Context.MODE_PRIVATE);
				String token = sp.getString("AccessToken1", null);
				String secret = sp.getString("AccessSecret1", null);
				
				HashMap<String, String> map = new HashMap<String, String>();
				if(token!=null&&!"".equals(token)&&secret!=null&&!"".equals(secret)){
					OAuthToken oauthToken = new OAuthToken(token,secret);
					// Each sync task assigns the shared mOAuthService field before its push.
					mOAuthService = new SinaOAuthService(getString(R.string.sina_app_key), getString(R.string.sina_app_secret));
					map.put("status", params[0]);
					map.put("pic", params[1]);
					if(picData==null){
						mOAuthService.pushMsg(map,oauthToken);
					}else{
						mOAuthService.pushPicMsg(map, oauthToken);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result.intValue()==-2){
				Utils.Log(TAG, "SyncSinaTask failure!");
			}else if(result.intValue()==1){
				Utils.Log(TAG, "SyncSinaTask success!");
			}
		}
	}
	
	/**
	 * Same flow as SyncSinaTask but through QQOAuthService, with the AccessToken3/AccessSecret3
	 * pair and the "content", "format" and "pic" fields.
	 */
	class SyncTencentTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			try {
				SharedPreferences sp = getSharedPreferences("Gewara",Context.MODE_PRIVATE);
				String token = sp.getString("AccessToken3", null);
				String secret = sp.getString("AccessSecret3", null);

				HashMap<String, String> map = new HashMap<String, String>();
				if(token!=null&&!"".equals(token)&&secret!=null&&!"".equals(secret)){
					OAuthToken oauthToken = new OAuthToken(token,secret);
					mOAuthService = new QQOAuthService(getString(R.string.qq_app_key), getString(R.string.qq_app_secret));
					map.put("content", params[0]);
					map.put("format", "json");
					map.put("pic", params[1]);
					if(picData==null){
						mOAuthService.pushMsg(map,oauthToken);
					}else{
						mOAuthService.pushPicMsg(map, oauthToken);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if(result.intValue()==-2){
				Utils.Log(TAG, "SyncTencentTask failure!");
			}else if(result.intValue()==1){
				Utils.Log(TAG, "SyncTencentTask success!");
			}
		}
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_val = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
	    	this.finish();
	    	return_val = true;
	    }else{
	    	return_val = super.onKeyDown(keyCode, event);
	    }
		return return_val;
	}
}
