/*
 * Splash screen shown at launch. onCreate prepares storage folders, then initData checks
 * connectivity: offline, a dialog offers the wireless settings and returning from them through
 * onActivityResult runs the check again; online, it starts an open-count statistics upload and the
 * ad fetch. When the ad fetch succeeds the ad image is shown if one loaded and, after a one-second
 * pause, WineActActivity starts and this screen finishes; when it fails, a network-error dialog
 * offers retry or exit. Meanwhile a daemon thread registers for C2DM push and uploads the
 * registration id with the user's notification settings.
 */
package com.raltafen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.adapter.MImageLoader;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.wineactivity.WineActActivity;
import com.raltafen.xml.CommSAXParserUtil;
import com.raltafen.xml.model.ADImageFeed;
import com.raltafen.xml.model.CityFeed;
import com.raltafen.xml.model.StatisticFeed;
import com.google.android.c2dm.C2DMessaging;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏页面
 * 
 */
public class CoverActivity extends BaseActivity{
  
	/**
	 * Request code for the wireless settings screen opened from checkNetwork.
	 */
	private static final int	NETWORK_REQUEST_CODE	= 2;
	private final int					GPS_REQUEST_CODE	= 1;

	/**
	 * Set to true once checkNetwork finds an available network; initData starts network work only
	 * while it is true.
	 */
	private boolean					isNetwork			= false;

	private boolean					isGps				= false; 

	private ImageView					iv;
	private TextView					tv;
	private Bitmap						mBitmap;
	
	private ProgressBar				pb;
	/**
	 * Written by the request callbacks of the two upload tasks; null after a request marks that
	 * upload as failed.
	 */
	private StatisticFeed	openCountFeed,deviceTokenFeed;
	private ADImageFeed				feed;
	private MImageLoader				mImageLoader;
	private CityFeed			cityFeed;
	private LocationManager			mLocationManager;
	private Location					mLocation;
	private RelativeLayout			layout;
	Handler							_handler			= new Handler();
	private boolean					isGO_On				= true;
	@Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.cover);
    // Storage folders and views are set up before initData, which needs pb to show progress.
    init();
    findViews();
    mImageLoader = new MImageLoader(this);
    MobclickAgent.onError(this);
    initData();
    // Push registration runs off the UI thread; setDaemon lets the process end without waiting for
    // it.
    Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				//启动registrar，使程序在c2dm server上注册
				C2DMessaging.unregister(CoverActivity.this);
				// Unregistering first gives each launch a fresh registration; a blank id right
				// after gets one more unregister-register round before giving up.
				C2DMessaging.register(CoverActivity.this, "push-sender@club.example");
				//获取设备的注册ID
				String id = C2DMessaging.getRegistrationId(CoverActivity.this);
				String deviceid=((GewaraAppClub)getApplication()).deviceid;
				// Stores the application's device id in the session under deviceId so later code
				// can read it there.
				app.session.put("deviceId", deviceid);
				if (StringUtils.isBlank(id)) {
					C2DMessaging.unregister(CoverActivity.this);
					C2DMessaging.register(CoverActivity.this, "push-sender@club.example");
					id = C2DMessaging.getRegistrationId(CoverActivity.this);					
				}
				
				if (StringUtils.isNotBlank(id)){
					// Arguments follow the order AddDeviceToken reads them: registration id,
					// rights JSON, device id.
					new AddDeviceToken().execute(C2DMessaging.getRegistrationId(CoverActivity.this),getRights(),deviceid);
				}				
			}
		}); 	
		thread.setDaemon(true);
		thread.start();
    
  }
	
  @Override
  public void onResume(){
    super.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  public void onPause(){
    super.onPause();
    MobclickAgent.onPause(this);
  }

  private void findViews(){
	  layout = (RelativeLayout)findViewById(R.id.layout);
    tv = (TextView)findViewById(R.id.tv_load);
    iv = (ImageView)findViewById(R.id.ad);
    pb = (ProgressBar)findViewById(R.id.progressbar);
  }

  private void initData(){
	  // Passing true makes the dialog's cancel button close the splash screen.
	  checkNetwork(true);
    if (isNetwork){
      /**有网络状态下 */
      pb.setVisibility(View.VISIBLE);
      /**日志统计*/
      new InsOpenCountTask().execute((Void)null);
      // The statistics upload only logs its outcome; the ad task alone decides when the app moves
      // on.
      new GetADTask().execute((Void)null);
    }
  }
  private void loadingNext(){
	Utils.Log("", "loadingNext");
	/**稍微停顿一下,再进入下一个页面*/
	_handler.postDelayed(new Runnable() {
		
		@Override
		public void run() {
			// 停顿期间按了返回键则不再进入下一个页面
			if (isFinishing())
				return;
			// Reached one second after a successful ad fetch; the splash screen finishes after
			// starting the next screen, so Back does not return to it.
			Intent i = new Intent();
		    i.setClass(CoverActivity.this, WineActActivity.class);
		    startActivity(i);
			Utils.Log("", "loadingNext finish");
			finish();

		}
	}, 1000);
  }

  /*
   * 判断是否为首次安装客户端
   */
  private boolean isFirstSetup(){
    String setup = getSharedPreferences("Gewara", MODE_PRIVATE).getString("setup", null);
    if (setup == null)
      return true;
    else
      return false;
  }
  /**
   * 获得专有的一些用户权限
   */
  private String getRights(){
	  // For a fresh install with nothing stored this gives all five int flags as 0 and opentime as
	  // 9:00-22:00. A JSONException is printed and the object built so far is returned.
	  JSONObject obj = new JSONObject();
	  SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
	  try {
		obj.put("notice", sp.getInt("notice", 0));		  
		obj.put("activity", sp.getInt("activity", 0));
		obj.put("edition", sp.getInt("edition", 0));
		obj.put("hotmovie", sp.getInt("hotmovie", 0));
		obj.put("ticketwarn", sp.getInt("ticketwarn", 0));
		obj.put("opentime", sp.getString("opentime","9:00-22:00"));
	} catch (JSONException e) {
		e.printStackTrace();
	}
	  return obj.toString();
  }
  protected void checkNetwork(final boolean isExit){
		ConnectivityManager manager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
		// get network info
		NetworkInfo networkinfo = manager.getActiveNetworkInfo();
		// A null active network or one reported unavailable both count as offline; isNetwork is
		// then left as it was.
		if (networkinfo == null || !networkinfo.isAvailable()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.checknetwork_title));
			// Not cancelable, so the user must choose; settings returns through onActivityResult
			// with NETWORK_REQUEST_CODE.
			builder.setMessage(getString(R.string.checknetwork_message))
					.setCancelable(false).setPositiveButton(getString(R.string.confirm),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									startActivityForResult(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS), NETWORK_REQUEST_CODE);
								}

							}).setNegativeButton(getString(R.string.cancle),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel(); 
									if (isExit)
										finish();
								}
							}); 
			AlertDialog alertDialog = builder.create();
			alertDialog.show(); 
		} else {
			isNetwork = true;
		} 

	}

  /** 广告请求失败时的网络错误对话框: 确定重试, 取消退出 */
  @Override
  protected Dialog onCreateDialog(int id){
    // Activity keeps the dialog created here for this id and reuses it on later showDialog calls,
    // so these listeners are built once.
    if (id != Constant.NETWORK_ERROR)
      return super.onCreateDialog(id);
    return new AlertDialog.Builder(this).setTitle(R.string.network_error_title)
        .setMessage(R.string.network_error_message)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
          public void onClick(DialogInterface dialog, int which){
            // Retry shows the progress bar and starts a new ad fetch; another failure shows this
            // same dialog again.
            pb.setVisibility(View.VISIBLE);
            new GetADTask().execute((Void)null);
          }
        }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener(){
          public void onClick(DialogInterface dialog, int which){
            finish();
          }
        }).create();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    Log.v(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
    // Both request codes re-run initData whatever the result code, so the network is checked again
    // and, if now available, the uploads and ad fetch start.
    switch (requestCode){

      case NETWORK_REQUEST_CODE:
        initData();
        return;
      case GPS_REQUEST_CODE:
    	    initData();
    	    return;       
    }
  } 
  
  /**
   * 判断有没有内存卡，如果有就创建相应的目录
   */
  public void init(){

    // Uses external storage when it is mounted and its root exists, otherwise /flash if present;
    // the chosen root goes into app.root and gets gewara_club with images and download subfolders.
    // If neither is usable, app.root is unchanged and only a log line is written.
    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
      // We can read and write the media
      File sdcard = Environment.getExternalStorageDirectory();
      if (sdcard.exists()){
        app.root = sdcard.toString();

        File gewaraDirectory = new File(sdcard + "/gewara_club");
        if ( !gewaraDirectory.exists())
          gewaraDirectory.mkdirs();
        File cacheDirectory = new File(sdcard + "/gewara_club/images");
        if ( !cacheDirectory.exists())
          cacheDirectory.mkdirs();
        File updateApkDirectory = new File(sdcard + "/gewara_club/download");
        if ( !updateApkDirectory.exists())
          updateApkDirectory.mkdirs();
      }else{
        Utils.Log(TAG, "sdcard not use!");
      }
    }else{
      File flash = new File("/flash");
      if (flash.exists()){
        app.root = flash.toString();

        File gewaraDirectory = new File(flash + "/gewara_club");
        if ( !gewaraDirectory.exists())
          gewaraDirectory.mkdirs();
        File cacheDirectory = new File(flash + "/gewara_club/images");
        if ( !cacheDirectory.exists())
          cacheDirectory.mkdirs();
        File updateApkDirectory = new File(flash + "/gewara_club/download");
        if ( !updateApkDirectory.exists())
          updateApkDirectory.mkdirs();
      }else{
        Utils.Log(TAG, "/false not use!");
      }
    }
  }

  /**
   * @return 如果sharedPrefrerences里没有 setup这一项，则说明是首次安装客户端，记录后返回0，否则返回1
   */
  private int firsrSetup(){
    // Returns 0 on the first call after install and records setup plus a pushstatus of "1", which
    // C2DMReceiver reads; every later call returns 1.
    int flag = 0;
    SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
    SharedPreferences.Editor editor;

    String setup = sp.getString("setup", null);
    if (setup == null){
      editor = sp.edit();
      editor.putString("pushstatus", "1");
      editor.putString("setup", "true");
      editor.commit();
    }else
      flag = 1;// 不是第一次安装了
    return flag;
  }  
   /**
    * Registers the push id with the server; 1 means a status feed was parsed, -2 means the request
    * failed or produced no feed.
    */
   class AddDeviceToken extends  AsyncTask<String,  Void,Integer>{
	    @Override
		protected void onPreExecute(){
	    	super.onPreExecute(); 
		}

		@Override
		protected Integer doInBackground(String... params){	
			// 创建HttpUtil实体对象
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			// 设置post数据的格式
			HashMap<String, String> postdata = new HashMap<String, String>(); 
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));	
			postdata.put("tag", "ANDROID");
			postdata.put("devicetoken", params[0]);			
			postdata.put("rights", params[1]);
			postdata.put("deviceid", params[2]);
			postdata.put("apptype", "bar");
			
			try {
				// This callback sets deviceTokenFeed; the null check right after the call turns a
				// missing response or unparsed feed into an IOException and a result of -2.
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/addDeviceToken.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response, int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil=new CommSAXParserUtil();	
									deviceTokenFeed =(StatisticFeed) parserUtil.getFeed(CommSAXParserUtil.STATISTICHANDLER,response);
								}
							}
						}, 1);
				if (deviceTokenFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		@Override
		protected void onPostExecute(Integer result){
			super.onPostExecute(result);
			if (result==-2){
				Log.d(TAG, "AddDeviceToken failure");
			} else{
				Log.d(TAG, "AddDeviceToken success"+deviceTokenFeed.getStatistic().result);
			}
		}
	}
  
  
  /**
   * 获取开屏的广告
   * 
   */
  class GetADTask extends AsyncTask<Void, Void, Integer>{

    @Override
    protected void onPreExecute(){

    }

    @Override
    protected Integer doInBackground(Void...params){
      // 创建HttpUtil实体对象
      CommHttpClientUtil httpUtil = new CommHttpClientUtil();
      // 设置post数据的格式
      HashMap<String, String> postdata = new HashMap<String, String>();
      postdata.put("key", "YOUR_APP_KEY");
      postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
      postdata.put("apptype", "bar");
      // Falls back to 310000 when no city_code has been stored.
      postdata.put("citycode", getSharedPreferences("Gewara", MODE_PRIVATE).getString(
        "city_code", "310000"));
      try{
        httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/loginImg.xhtml", postdata, null,
          new CommHttpClientUtil.OnResponseReceivedListener(){
            @Override
            public void onResponseReceived(InputStream response, int requestID){
              if (response != null){
                CommSAXParserUtil parserUtil = new CommSAXParserUtil();
                /** 解析xml */
                feed = (ADImageFeed)parserUtil.getFeed(CommSAXParserUtil.ADIMAGEHANDLER, response);
              }
            }
          }, 1);
        if (feed == null){
          throw new IOException();
        }
        // An ad with a blank image source still counts as success; mBitmap then stays null and no
        // ad is shown.
        if(StringUtils.isNotBlank(feed.getADImage().imgsrc))
        	mBitmap = mImageLoader.getBitmap(feed.getADImage().imgsrc);

      }catch (IOException e){
        e.printStackTrace();
        return -2;
      }
      return 1;
    }

    @Override
    protected void onPostExecute(Integer result){
      if (result == -2){
        // Failure shows the network-error dialog from this class's onCreateDialog, so the splash
        // screen waits for retry or exit instead of moving on.
        showDialog(Constant.NETWORK_ERROR);
        pb.setVisibility(View.GONE);
      }else if (result==1){
    	  // Without a bitmap the ad display is skipped, but loadingNext still runs, so the app
    	  // advances either way.
    	  if(mBitmap!=null){
    		  /** 隐藏加载进度条和加载文字提示 */
    		  pb.setVisibility(View.INVISIBLE);
    		  tv.setVisibility(View.INVISIBLE);
    		  layout.setBackgroundColor(Color.WHITE);
    		  /** 显示开屏广告 */
    		  iv.setAdjustViewBounds(true);
    		  iv.setImageBitmap(mBitmap);
    		  iv.setVisibility(View.VISIBLE);
    	  }
    	  loadingNext();    	  
      }
    }
  }

	/**
	 * Reports this launch with device, city and version details; its outcome is only logged and
	 * never affects navigation.
	 */
	class InsOpenCountTask extends  AsyncTask<Void,  Void,Integer>{
	    @Override
		protected Integer doInBackground(Void... params){	
			// 创建HttpUtil实体对象
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			// 设置post数据的格式
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("appSource", "AS07");
			postdata.put("osType", "ANDROID");
			// firsrSetup marks setup as done, so only the first upload after install sends 0.
			postdata.put("flag", firsrSetup() + "");//0为第一次启动客户端,1为不是
			postdata.put("key", "YOUR_APP_KEY");											//网络key
			postdata.put("encryptCode", StringUtils.md5("YOUR_APP_SECRET"));
			postdata.put("deviceid", ((GewaraAppClub) getApplication()).deviceid);//设备id
			postdata.put("citycode", getSharedPreferences("Gewara", MODE_PRIVATE).getString(
					"city_code", "310000"));
			postdata.put("osVersion", ((GewaraAppClub) getApplication()).osVersion);//设备系统版本号
			postdata.put("mobileType", ((GewaraAppClub) getApplication()).mobileType);//设备类型
			postdata.put("version","1.0");
			// The session value is cast, not converted, so it must already be a String.
			postdata.put("appVersion",(String) app.session.get("version"));//app版本号
			postdata.put("apptype","bar");						//"bar" 客户端
			
			try {
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/insOpenCount.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(InputStream response, int requestID) {
								if (response != null) {											
									CommSAXParserUtil parserUtil=new CommSAXParserUtil();	
									openCountFeed =(StatisticFeed) parserUtil.getFeed(CommSAXParserUtil.STATISTICHANDLER,response);																
								}
							}
						}, 1);
				if (openCountFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		@Override
		protected void onPostExecute(Integer result){
			if (result==-2){
				Log.d(TAG, "InsOpenCount failure");
			} else{
				Log.d(TAG, "InsOpenCount success"+openCountFeed.getStatistic().result);
			}
		}
	}
}
