/*
 * Shows nearby bar activities as swipeable pages of a WorkspaceView, filtered by a distance band
 * (5, 10, 20 km or all) and by an activity type picked in a dialog. Each filter change goes
 * through doNewRequest, which resets paging and runs GetActListTask. That task reads the current
 * fix from app.session, fetches and parses the list in the background, then builds GridView pages
 * on the UI thread. MyLocationListener and a polling thread keep "gps_cur_location" and the city
 * keys in app.session up to date. On start the screen also checks for an upgrade (GetUpGrade, then
 * downFile, then a signature check, then the installer). On pause, if no user is logged in, it
 * replays saved credentials through GetUserLoginTask.
 */
package com.raltafen.wineactivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.BaseActivity;
import com.raltafen.GewaraAppClub;
import com.raltafen.R;
import com.raltafen.adapter.ActivityAdapter;
import com.raltafen.cache.WineActListCache;
import com.raltafen.model.Act;
import com.raltafen.model.ActivityList;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.GPSUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.view.WorkspaceView;
import com.raltafen.wala.LoginActivity;
import com.raltafen.xml.CommSAXParserUtil;
import com.raltafen.xml.SaxParserUtil;
import com.raltafen.xml.model.LoginFeed;
import com.raltafen.xml.model.UpGrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * @description 附近活动选择
 */
@SuppressWarnings("unused")
public class WineActActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Passed to startActivityForResult for LoginActivity and matched again in onActivityResult,
	 * where only this code together with LOGIN_SUCCESS_CODE triggers a reload.
	 */
	private static final int LOGIN_CLUBACTLIST_REQUEST_CODE = 1;
	/*
	 * 波段常量
	 */
	private Context context;
	/**
	 * Values for requestKM. ALL_KM is never sent as a number: GetActListTask sends an empty
	 * distance for it, and the other three are sent as they are.
	 */
	private final static int FIVE_KM = 5;
	private final static int TEN_KM = 10;
	private final static int TWENTY_KM = 20;
	private final static int ALL_KM = 222;
	private Button actDateBtn;
	private ImageButton img5kmBtn, img10kmBtn, img20kmBtn, imgAllBtn;
	private ImageView img10kmView, img20kmView, imgAllView;
	private TextView txt5kmView, txt10kmView, txt20kmView, txtAllView;
	private RelativeLayout actLayout;
	private LocationListener gpsLocationListener, networkLocationListener;
	private LocationManager mLocationManager;
	private SharedPreferences sp;
	private ProgressDialog pBar;
	private Location mLocation;
	/**
	 * Loop flag for the city-polling thread in executeLocationMethod; it is cleared once a city
	 * name has been resolved from a fix.
	 */
	private boolean gpsThread = true;
	/**
	 * Message id that makes the handler in initGPS (re)register both location providers. It is
	 * sent once right away and once again after five minutes.
	 */
	private final int HANDLER_MSG_ID_GPS = 50;
	private String citycode;
	private String cityname;
	private String[] actType;
	private Serializer serializer = new Persister();
	public Handler handler;
	private TextView indicatorTxt;
	private boolean firstLoad = true;
	/**
	 * The default band is 10 km, which is why initViews paints the 10 km bar and point as
	 * selected.
	 */
	private int requestKM = TEN_KM;
	/**
	 * Written by the response callback during doInBackground and read in onPostExecute. Callers
	 * set it to null before each new task so that the null check after the request detects a
	 * failure instead of seeing the previous result.
	 */
	private ActivityList actList;
	/**
	 * Set in onPreExecute to the most recently started task, so onDestroy cancels and dismisses
	 * only that one.
	 */
	private GetActListTask actListTask;
	private TextView tvNodata;
	private String curReqActType;
	/**
	 * Set by doNewRequest so that the next non-empty result resets the page indicator to
	 * "1/pageNo" instead of keeping the current page number.
	 */
	private boolean clearIndicator = false;
    /**
     * Index shared by actType (display labels) and actTypeEn (request values). It starts at 3,
     * TYPE_NEXT_WEEK, to match curReqActType in initData.
     */
    private int typeCheckId = 3;
    /**
     * Paging offset sent as "from". A value of 0 means a first page, which clears the workspace.
     * Each non-empty result advances it by onePageCount.
     */
    private int curClubList_from = 0;
    /**
     * Page size sent as "maxnum". A full page of 12 items becomes ceil(12/4) = 3 grid screens.
     */
    private int onePageCount = 12;
    /**
     * Polled by the download loop in downFile; the progress dialog's cancel listener sets it to
     * stop the download and skip the install.
     */
    private boolean isUpdateCanceled;
    private WorkspaceView workView;
    /**
     * True from onPreExecute until onPostExecute of GetActListTask. The type dialog and the login
     * result check it before starting another request.
     */
    private boolean MyRequestActListTask_Boolean = false;
    /**
     * Request values for the TYPE_* indices below. Index 0 sends an empty type, and "mine" also
     * switches the request tag to "activity".
     */
    private String[] actTypeEn = new String[] { "", "today", "weekend", "nextweek", "mine" };
    private int TYPE_ALL = 0;
    private int TYPE_TODAY = 1;
    private int TYPE_WEEKEND = 2;
    private int TYPE_NEXT_WEEK = 3;
    private int TYPE_MINE = 4;
    /**
     * Cleared when a page comes back with fewer than onePageCount items, so scrolling to the last
     * screen stops fetching more.
     */
    private boolean scrollToLoad = true;
    private int loadMode;
	private final int SCROLL_TO_LOAD = 1;
	private int curScreen;
	private ImageView chooseDateImg;
	/**
	 * Filled by the parse callback in GetUpGrade.doInBackground and read again in its
	 * onPostExecute and in the download button handler.
	 */
	private UpGrade upGrade;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wineactivty);
		context = this;
		// Views must be looked up before initViews attaches listeners. initData runs last because
		// it starts the location work and the first list request, which use these views.
		findViews();
		initViews();
		initData();
	}

	private void findViews() {
		actDateBtn = (Button) findViewById(R.id.btn_date);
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
		actLayout = (RelativeLayout) findViewById(R.id.activity_layout);
		tvNodata = (TextView) findViewById(R.id.tv_nodata);
		// Created in code rather than from the layout. It is added to actLayout only when the
		// first non-empty result arrives.
		indicatorTxt = new TextView(this);
		chooseDateImg = (ImageView) findViewById(R.id.choose_date);
	}

	private void initViews() {

		img5kmBtn.setOnClickListener(this);
		img10kmBtn.setOnClickListener(this);
		img20kmBtn.setOnClickListener(this);
		imgAllBtn.setOnClickListener(this);
		txt5kmView.setOnClickListener(this);
		img10kmView.setOnClickListener(this);
		img20kmView.setOnClickListener(this);
		imgAllView.setOnClickListener(this);
		txt10kmView.setOnClickListener(this);
		txt20kmView.setOnClickListener(this);
		txtAllView.setOnClickListener(this);
		// Paints the 10 km segment as selected so the bar matches the default requestKM of TEN_KM.
		img10kmView.setBackgroundResource(R.drawable.bar_white);
		img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
	}

	private void initData() {
		isUpdateCanceled = false;
		((GewaraAppClub) getApplication()).menuCurAct = Constant.MENU_WINEACTIVITYACT;
		actType = getResources().getStringArray(R.array.activity_type);
		// Index 3 of the type array, the same index as the initial typeCheckId, so the label and
		// the request value agree.
		curReqActType = actType[TYPE_NEXT_WEEK];
		actDateBtn.setText(curReqActType);
		// When the user reaches the last screen and the previous page was full, this fetches the
		// next page. curClubList_from was already advanced by the previous result. Example: after
		// a first page of 12 items, from is 12 and there are 3 screens, so arriving on screen 2
		// requests items from 12 on.
		WorkspaceView.OnScrollToScreenListener callBack = new WorkspaceView.OnScrollToScreenListener() {
			@Override
			public void onScrollToScreen(int whichScreen, int childCount) {
				// 滚动到最后一屏时加载更多活动
				if (whichScreen == childCount - 1 && scrollToLoad) {
					// Cleared so that doInBackground's null check reflects this request alone.
					actList = null;
					loadMode = SCROLL_TO_LOAD;
					curScreen = childCount;
					new GetActListTask().execute();
				}
			}
		};
		
		actDateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (actType != null) {
					// The single-choice list preselects the current typeCheckId. Choosing the
					// entry that is already active closes the dialog without a request.
					new AlertDialog.Builder(WineActActivity.this).setSingleChoiceItems(actType, typeCheckId,
			                 new DialogInterface.OnClickListener() {
			                     public void onClick(DialogInterface dialog, int which) {
			                         typeCheckId = which;
			                         dialog.dismiss();
			                         if (!curReqActType.equals(actType[which])) {
			                             curReqActType = actType[which];
			                             actDateBtn.setText(curReqActType);
			                             // The "mine" type needs a logged-in session. Without one,
			                             // LoginActivity is opened, and the request follows in
			                             // onActivityResult only if the login succeeds. Cancelling
			                             // the login leaves the label on "mine" while the shown
			                             // list stays as it was.
			                             if(typeCheckId == TYPE_MINE) {
								    		  Integer user_state = (Integer)app.session.get("user_state");
								    		  if(user_state != null && Constant.USER_STATE_LOGIN == user_state) {
								    			  if(!MyRequestActListTask_Boolean) {
								    				  doNewRequest();
								    			  }
								    		  } else {
								    			  Intent intent = new Intent(WineActActivity.this, LoginActivity.class); 
								                  startActivityForResult(intent, LOGIN_CLUBACTLIST_REQUEST_CODE);
								    		  } 
								    	  } else {
								    		  if(!MyRequestActListTask_Boolean) {
								    			  doNewRequest();
								    		  }
								    	  }
			                         }
			                     }
			             }).setTitle("请选活动类型" ).create().show();
				} else {
					Toast.makeText(WineActActivity.this, "暂无活动类型，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		chooseDateImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow image opens the same type dialog as the button.
				actDateBtn.performClick();
			}
		});
		// The workspace starts detached, with the scroll callback above. onPostExecute adds it to
		// actLayout on the first non-empty result.
		workView = new WorkspaceView(this,null, callBack);
	    workView.setPadding(50, 0, 50, 0);
		workView.setTouchSlop(32);
		// Location setup runs before the first request so that a last known fix may already be in
		// app.session. Otherwise GetActListTask falls back to Constant.POINTX_DEFAULT and
		// POINTY_DEFAULT.
		initGPS();
		new GetActListTask().execute();
		checkUpdate();
	}
	
	private void checkUpdate() {
		new GetUpGrade().execute();
	}

	void downFile(final String url) { 
		// pBar must already exist, because it is built by the upgrade dialog's confirm button
		// right before this call.
		pBar.show();

		new Thread("downloadApp") {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				// the package comes over HTTPS only; api.host swaps its host as for the backend
				HttpGet get = new HttpGet(CommHttpClientUtil.replaceApiHost(url.replaceFirst("^http://", "https://")));
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// The content length drives the progress bar through divsionTime below.
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					final File file = new File(
							Environment.getExternalStorageDirectory(),
							"raltafen_new.apk");
					if (is != null) {
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						int divsionTimeInt = 1;
						// Bytes per percent of progress. Example: a 2,000,000-byte package gives
						// 20,000, and each time count passes another multiple of 20,000 the bar
						// moves up by one. An unknown length of -1 gives 0, and then every chunk
						// advances the bar.
						Integer divsionTime = Integer.valueOf(String.valueOf(length / 100));
						int progress = 1;
						// Stops at end of stream or as soon as the progress dialog is cancelled.
						// After a cancel the partial file is not installed, because of the check
						// below.
						while ((ch = is.read(buf)) != -1 && !isUpdateCanceled) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (count > divsionTime * divsionTimeInt) {
								divsionTimeInt++;
								progress = progress + 1;
								pBar.setProgress(progress);
							}

						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// Only a download that finished uncancelled is checked and handed on. The
					// signature test runs on this download thread, and the result is posted to the
					// UI thread, which either deletes the file or opens the package installer on
					// it.
					if (!isUpdateCanceled) {
						final boolean sameSigner = isSignedBySameKey(WineActActivity.this, file);
						handler.post(new Runnable() {
							public void run() {
								pBar.cancel();
								if (!sameSigner) {
									file.delete();
									return;
								}
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(
										Uri.fromFile(file),
										"application/vnd.android.package-archive");
								startActivity(intent);
							}
						});
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/** 下载的安装包与本应用同一包名、同一签名时才安装(更多页面的升级也用它) */
	public static boolean isSignedBySameKey(Context context, File apk) {
		// Returns true only when the archive can be parsed, carries at least one signature,
		// declares this app's package name, and has a signature array equal element by element and
		// in order to the installed one. A failed lookup of the installed package also yields
		// false.
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reached only after a successful login started from the "mine" choice; it loads that list
		// unless a request is already running.
		if (requestCode == LOGIN_CLUBACTLIST_REQUEST_CODE
				&& resultCode == LoginActivity.LOGIN_SUCCESS_CODE) {
			if(!MyRequestActListTask_Boolean) {
				doNewRequest();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// mLocationManager is assigned at the end of executeLocationMethod, so both listeners
		// created there are removed here.
		mLocationManager.removeUpdates(gpsLocationListener);
		mLocationManager.removeUpdates(networkLocationListener);
		// 取消未完成的列表加载并关闭进度框, 任务结束后不再操作已销毁的窗口
		actListTask.cancel(true);
		actListTask.progressDialog.dismiss();
	}

	private void initGPS() {

		// Runs on the thread that created it, here the UI thread via onCreate. It registers both
		// providers with a 60 s minimum interval and no minimum distance, records the GPS city if
		// a fix exists, and after another 60 s removes both listeners if there is still no fix.
		// Other message ids pass straight to the superclass.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_MSG_ID_GPS: {
					try {
						mLocationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 60000, 0,
								gpsLocationListener);
					} catch (Exception e) {
						showToast("打开gps出错");
					}

					try {
						mLocationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 60000, 0,
								networkLocationListener);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// cityName2Code returns one fixed code for every name, so "gps_citycode"
					// always gets that code.
					if (mLocation != null) {
						String gpsCityName = "上海";
						if (gpsCityName != null) {
							app.session.put("gps_cityname", gpsCityName);
							app.session.put("gps_citycode",
									cityName2Code(gpsCityName));
						}
					}
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mLocation == null) {
								mLocationManager
										.removeUpdates(gpsLocationListener);
								mLocationManager
										.removeUpdates(networkLocationListener);
							}
						}
					}, 60000);
					break;
				}
				}
				super.handleMessage(msg);
			}
		};
		// Must follow the handler assignment, because registerLocationListener, called from
		// executeLocationMethod, sends messages to the handler.
		executeLocationMethod();
	}

	private void executeLocationMethod() {
		// isFirstSetup is true when the "setup" preference is absent. In that case the city comes
		// from the "firstLocation" fix in app.session, or from the session's city keys if that fix
		// is missing. Otherwise saved preferences and the last known GPS or network fix are used,
		// and a polling thread is started.
		if (isFirstSetup()) {
			mLocation = (Location) app.session.get("firstLocation");
			if (mLocation != null) {
				cityname = GPSUtil.getLocalCity(this, mLocation);
				citycode = cityName2Code(cityname);
				if (citycode != null && cityname != null) {
					app.session.put("city_code", citycode);
					app.session.put("city_name", cityname);
				}
			} else {
				citycode = (String) app.session.get("city_code");
				cityname = (String) app.session.get("city_name");
			}
		} else {
			sp = this.getSharedPreferences("Gewara", Context.MODE_PRIVATE);
			citycode = sp.getString("city_code", null);
			cityname = sp.getString("city_name", null);
			mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			mLocation = mLocationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (mLocation == null)
				mLocation = mLocationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (mLocation != null) {
				app.session.put("gps_cur_location", mLocation);
			}
			// When no city was saved, the session gets the fixed default code and name, so later
			// requests always find a city_code.
			if (citycode != null && cityname != null) {
				app.session.put("city_code", citycode);
				app.session.put("city_name", cityname);
			} else {
				app.session.put("city_code", "310000");
				app.session.put("city_name", "上海");
			}
			// Every 5 s this resolves mLocation to a city name; the loop keeps going while there
			// is no fix, since getCurrentCityName then returns null. On the first success it
			// stores the GPS city and broadcasts "notice_change" if that city differs from the
			// saved one, then ends.
			new Thread(new Runnable() {
				@Override
				public void run() {
					while (gpsThread) {
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						String gpsCityName = getCurrentCityName(mLocation);
						System.out.println("mLocation : " + mLocation);
						System.out.println("gpsCityName : " + gpsCityName);
						if (gpsCityName != null) {
							app.session.put("gps_cityname", gpsCityName);
							app.session.put("gps_citycode",
									cityName2Code(gpsCityName));
							if (!gpsCityName.equals(cityname)) {
								sendBroadcast(new Intent()
										.setAction("notice_change"));
							}
							gpsThread = false;
						}
					}
				}
			}).start();
		}

		// Both branches end here. Each provider gets its own listener instance, so onDestroy and
		// the timeout can remove them one by one.
		gpsLocationListener = new MyLocationListener();
		networkLocationListener = new MyLocationListener();
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		registerLocationListener();
	}

	private void registerLocationListener() {
		// Sending from a worker thread still runs the registration in handleMessage on the
		// handler's thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(HANDLER_MSG_ID_GPS);
			}
		}).start();

		// 5分钟后再注册一次监听器
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(HANDLER_MSG_ID_GPS);
			}
		}, 300000);
	}

	private boolean isFirstSetup() {
		// Any stored "setup" value, even an empty string, counts as set up.
		String setup = getSharedPreferences("Gewara", MODE_PRIVATE).getString(
				"setup", null);
		if (setup == null) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed, so the activity is not finished directly. Confirming clears
		// the application cache and closes all activities through BaseActivity. Cancelling only
		// lets the dialog close.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_title);
			builder.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									if (dialog != null) {
										dialog.dismiss();

									}
									clearApplicationCache();
									closeAllActivities();
								}
							})
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});

			AlertDialog alert = builder.create();
			alert.show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GewaraAppClub) getApplication()).menuCurAct = Constant.MENU_WINEACTIVITYACT;
	}

	@Override
	public void onClick(View v) {
		// Each band has a point button, a bar or label view and a text view that all lead to the
		// same band. Segments up to the chosen band are painted white and the rest purple; for 20
		// km, the 5, 10 and 20 km parts are white and "all" stays purple. The 5 km cases repaint
		// every time, while the others repaint only when the band changes, and every change starts
		// a fresh request.
		switch (v.getId()) {
		case R.id.btn_5km:
			img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
			img10kmView.setBackgroundResource(R.drawable.bar_purple);
			img10kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
			img20kmView.setBackgroundResource(R.drawable.bar_purple);
			img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
			imgAllView.setBackgroundResource(R.drawable.bar_purple);
			imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
			if (requestKM != FIVE_KM) {
				requestKM = FIVE_KM;
				doNewRequest();
			}
			break;
		case R.id.bar_10km:
			if (requestKM != TEN_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_purple);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
				imgAllView.setBackgroundResource(R.drawable.bar_purple);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
				requestKM = TEN_KM;
				doNewRequest();
			}
			break;
		case R.id.btn_10km:
			if (requestKM != TEN_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_purple);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
				imgAllView.setBackgroundResource(R.drawable.bar_purple);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
				requestKM = TEN_KM;
				doNewRequest();
			}
			break;
		case R.id.bar_20km:
			if (requestKM != TWENTY_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_white);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				imgAllView.setBackgroundResource(R.drawable.bar_purple);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
				requestKM = TWENTY_KM;
				doNewRequest();
			}
			break;
		case R.id.btn_20km:
			if (requestKM != TWENTY_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_white);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				imgAllView.setBackgroundResource(R.drawable.bar_purple);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
				requestKM = TWENTY_KM;
				doNewRequest();
			}
			break;
		case R.id.bar_all:
			if (requestKM != ALL_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_white);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				imgAllView.setBackgroundResource(R.drawable.bar_white);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_white);
				requestKM = ALL_KM;
				doNewRequest();
			}
			break;
		case R.id.btn_all_distance:
			if (requestKM != ALL_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_white);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				imgAllView.setBackgroundResource(R.drawable.bar_white);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_white);
				requestKM = ALL_KM;
				doNewRequest();
			}
			break;
		case R.id.text_5km:
			img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
			img10kmView.setBackgroundResource(R.drawable.bar_purple);
			img10kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
			img20kmView.setBackgroundResource(R.drawable.bar_purple);
			img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
			imgAllView.setBackgroundResource(R.drawable.bar_purple);
			imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
			if (requestKM != FIVE_KM) {
				requestKM = FIVE_KM;
				doNewRequest();
			}
			break;
		case R.id.text_10km:
			if (requestKM != TEN_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_purple);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_purple);
				imgAllView.setBackgroundResource(R.drawable.bar_purple);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
				requestKM = TEN_KM;
				doNewRequest();
			}
			break;
		case R.id.text_20km:
			if (requestKM != TWENTY_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_white);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				imgAllView.setBackgroundResource(R.drawable.bar_purple);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_purple);
				requestKM = TWENTY_KM;
				doNewRequest();
			}
			break;
		case R.id.text_all:
			if (requestKM != ALL_KM) {
				img5kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img10kmView.setBackgroundResource(R.drawable.bar_white);
				img10kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				img20kmView.setBackgroundResource(R.drawable.bar_white);
				img20kmBtn.setBackgroundResource(R.drawable.btn_point_white);
				imgAllView.setBackgroundResource(R.drawable.bar_white);
				imgAllBtn.setBackgroundResource(R.drawable.btn_point_white);
				requestKM = ALL_KM;
				doNewRequest();
			}
			break;

		default:
			break;
		}
	}

	private void doNewRequest() {
		// Resetting the offset to 0 makes onPostExecute clear the existing screens and return to
		// screen 0. clearIndicator then makes it reset the indicator.
		clearIndicator = true;
		curClubList_from = 0;
		actList = null;
		new GetActListTask().execute();
	}

	private String getCurrentCityName(Location gpsLoc) {
		// Returns null when there is no fix, which keeps the polling thread looping.
		String curCity = null;
		if (gpsLoc != null) {
			curCity = GPSUtil.getLocalCity(this, gpsLoc);
		}
		return curCity;
	}

	private String cityName2Code(String cityname) {
		// Ignores its argument and returns the same code for every city.
		return "310000";
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When the session is not logged in, the saved user and the encrypted password are read
		// from preferences. The password is decrypted and a background login is started; it is
		// skipped when either value is missing.
		Integer user_state = (Integer)app.session.get("user_state");
		//如果未登录   去取文件中的用户名和密码 判断是否需要自动登录
		if(user_state != null && Constant.USER_STATE_LOGIN == user_state.intValue()) {
		} else {
			SharedPreferences sp = WineActActivity.this.getSharedPreferences("Gewara", MODE_PRIVATE);
			String user = sp.getString("user", null);
			String pwd = sp.getString("pwd", null);
			if(!(user == null || pwd == null)) {
				pwd = StringUtils.decryptAES(pwd, "0a2455c");
				new GetUserLoginTask().execute(new String[]{user, pwd});
			}
		}
		
	}

	protected void putCacheWineActList(List<Act> actlist) {
		// Creates the cache on first use and stores the list under one fixed city code, then puts
		// the cache back into app.session.
		WineActListCache wineActListCache = (WineActListCache) app.session
				.get("cache_key_club_act_list");
		if (wineActListCache == null)
			wineActListCache = new WineActListCache();
		wineActListCache.cacheActList.put("310000", actlist);
		app.session.put("cache_key_club_act_list", wineActListCache);

	}

	/**
	 * Returns null when there is no cache yet or nothing is stored under the given code.
	 */
	private List<Act> getCacheActList(String citycode) {
		WineActListCache wineActListCache = (WineActListCache) app.session
				.get("cache_key_club_act_list");
		if (wineActListCache != null
				&& wineActListCache.cacheActList.containsKey(citycode)) {
			return wineActListCache.cacheActList.get(citycode);
		}else{
		   return null;	
		}
	}

	/**
	 * Fetches one page of activities. onPreExecute shows a blocking progress dialog and sets the
	 * busy flag, doInBackground builds the request and parses the reply into actList, and
	 * onPostExecute turns the items into GridView screens of four.
	 */
	class GetActListTask extends AsyncTask<String, Void, Integer> {
        int pageNo;
		ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Registers itself as the task that onDestroy will cancel.
			actListTask = this;
			progressDialog = ProgressDialog.show(WineActActivity.this,
					getString(R.string.load_title),
					getString(R.string.load_message));
			MyRequestActListTask_Boolean = true;
		}

		@Override
		protected Integer doInBackground(String... params) {
			// 当前位置取经纬度
			Location mgLocation = (Location) app.session.get("gps_cur_location");
			double pointX;
			double pointY;
			if (mgLocation != null) {
				pointX = mgLocation.getLongitude();
				pointY = mgLocation.getLatitude();
			} else {
				pointX = Constant.POINTX_DEFAULT;
				pointY = Constant.POINTY_DEFAULT;
			}
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("citycode", "310000");
			postdata.put("tag", "bar");
			postdata.put("from", curClubList_from + ""); // 分页起始位置
			postdata.put("maxnum", onePageCount + ""); // 每页条数
			postdata.put("pointx", pointX + ""); // 当前经纬度
			postdata.put("pointy", pointY + ""); // 当前经纬度
			
			postdata.put("type", actTypeEn[typeCheckId]); // 活动类型
			
			// The "mine" type overrides the "bar" tag set above.
			if(actTypeEn[typeCheckId].equals("mine")) {
				postdata.put("tag", "activity");
			}
			
			// An empty distance is sent for the "all" band, and the numeric band value otherwise.
			if(requestKM == ALL_KM) {
				postdata.put("distance", ""); // 搜索距离
			} else {
				postdata.put("distance", requestKM + ""); // 搜索距离
			}
			
			postdata.put("memberEncode",
					(String) app.session.get("memberEncode"));
			String returnField = "id,title,logo,startdate,memberid,hotvalue"; // 返回字段
			postdata.put("returnField", returnField);

			HashMap<String, String> urlParams = (HashMap<String, String>) CommHttpClientUtil
					.ParserParams(postdata);
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			try {

				httpUtil.makeHTTPRequest("https://api.service.example/api/common/activityList.xhtml",
						urlParams, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(
									InputStream response, int requestID) {
								try {
									if (response != null) {
										actList = serializer.read(
												ActivityList.class, response, false);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}, 1);

				// actList is checked right after the call returns. A missing response or a parse
				// failure leaves it null, which becomes an IOException and a result of -2.
				if (actList == null) {
					throw new IOException();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// onPostExecute does not read this result; it decides from actList alone, so a
				// failed request only dismisses the dialog.
				return -2;
			}

			return 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			MyRequestActListTask_Boolean = false;
			if (actList != null) {
				// A non-blank error from the server is shown in a dialog, and no screens change.
				if (StringUtils.isNotBlank(actList.error)) {
					showErrorDialog(WineActActivity.this, actList.error);
				} else {
					// An empty later page leaves the existing screens alone. Only an empty first
					// page shows the no-data view.
					if (actList.activityList.size() == 0
							&& curClubList_from != 0) {
						return;
					}
					if (actList.activityList.size() != 0) {
						workView.setVisibility(View.VISIBLE);
						indicatorTxt.setVisibility( View.INVISIBLE);
						tvNodata.setVisibility(View.GONE);
					
					// A first page (offset 0) replaces all earlier screens.
					if(curClubList_from == 0){
						 workView.removeAllViews();
						 workView.setCurrentScreen(0);
					}
					curClubList_from = curClubList_from + onePageCount;
					// A short page marks the end. Example: 12 items keep scrollToLoad true, while
					// 7 items set it to false.
					if(actList.activityList.size() < onePageCount){
						scrollToLoad = false;
					}else{
						scrollToLoad = true;
					}
				   // Four items per screen: 12 items give 3 screens, and 7 items give ceil(1.75) =
				   // 2 screens.
				   pageNo=(int)Math.ceil(actList.activityList.size() / 4.0);
					for ( int i = 0;i < pageNo;i++){
					GridView appPage = new GridView(WineActActivity.this);
					appPage.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					appPage.setPadding(30, 0, 30, 0);
					List<Act> activityList = actList.activityList;
					// Each adapter gets the whole list and its screen index i. The click handler
					// reads actId and actLogo through adapter.getList() at the clicked position
					// and opens ActDetailActivity.
					final ActivityAdapter adapter = new ActivityAdapter(WineActActivity.this,activityList,i);
				
					appPage.setAdapter(adapter);
					appPage.setOnItemClickListener( new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								Intent intent = new Intent(WineActActivity.this,
										ActDetailActivity.class);
								intent.putExtra("actId", adapter.getList().get(position).actId);
								intent.putExtra("actLogo", adapter.getList().get(position).actLogo);
								startActivity(intent);
							}
						});
					appPage.setNumColumns(2);
					workView.addView(appPage);
					}
					// The workspace and the indicator are attached to actLayout only once. Later
					// results keep the current page number and update only the total. Example:
					// "2/3" becomes "2/6" after three more screens are added.
					if(firstLoad){
						actLayout.addView(workView);
						RelativeLayout.LayoutParams  params  =	new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						params.rightMargin =5;
						indicatorTxt.setLayoutParams(params);
						indicatorTxt.setBackgroundResource(R.drawable.indicator_bg);
						indicatorTxt.setText("1"+"/"+pageNo);
						indicatorTxt.setTextSize(10.0f);
						indicatorTxt.setGravity(Gravity.CENTER);
						indicatorTxt.setTextColor(Color.WHITE);
						indicatorTxt.setId(10000);
						workView.setIndicatorTxt(indicatorTxt);
						indicatorTxt.setVisibility(View.INVISIBLE);
						actLayout.addView(indicatorTxt);
					}
					else{
						String[] array = (indicatorTxt.getText().toString()).split("/");
						indicatorTxt.setText(String.valueOf(array[0])+"/"+workView.getScreenCount());
					}
					// A new filter request overrides the kept page number, so the indicator reads
					// "1/pageNo".
					if(clearIndicator){
						indicatorTxt.setText("1"+"/"+pageNo);
						clearIndicator = false;
					}
				
					firstLoad = false;
				 }else{
					 // Reached only for an empty first page: the screens and the indicator are
					 // hidden and the no-data text is shown.
					 indicatorTxt.setVisibility( View.GONE);
					 workView.setVisibility(View.GONE);		 
					 tvNodata.setVisibility(View.VISIBLE);
				   }	
			  }
			}
		}
	}
	
	/**
	 * Asks the server for upgrade data. The result is 1 when data came back without an error code,
	 * -1 when the server returned a code, and -2 when nothing could be parsed.
	 */
	class GetUpGrade extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("tag", getString(R.string.tag));
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String)app.session.get("version"));
			postdata.put("apptype", "bar");
			postdata.put("appSource", "AS07");			
			try {
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/upGrade.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									upGrade = (UpGrade) SaxParserUtil
											.getParseObject(UpGrade.class,
													UpGrade.getParserPropertyMap(), "data",
													response);
								}
							}
						}, 1);
				if (upGrade == null) {
					throw new IOException();
				}
				if(StringUtils.isNotBlank(upGrade.code)) {
					return -1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -2) {
				// A result of -2 shows the shared network-error dialog.
				WineActActivity.this.showDialog(Constant.NETWORK_ERROR);
			} else if (result == 1) {
				PackageManager manager = context.getPackageManager();
				PackageInfo info;
				try {
					info = manager.getPackageInfo(context.getPackageName(), 0);
					// A blank server versionCode counts as 0, so no prompt appears. Example:
					// installed 5 and server "7" prompts, while installed 7 and server "7" does
					// not.
					Integer versionCode = info.versionCode;
					Integer newVersionCode = Integer
							.valueOf(StringUtils.isBlank(upGrade.versionCode) ? "0"
									: upGrade.versionCode);
					if (newVersionCode > versionCode) {
						new AlertDialog.Builder(WineActActivity.this)
								.setTitle(R.string.exit_title)
								.setMessage(
										getString(R.string.update_message1)
												+ upGrade.versionName
												+ getString(R.string.update_message2))
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												// Confirming resets the cancel flag and builds a
												// 0–100 progress dialog whose cancel sets
												// isUpdateCanceled. Then downFile starts; it expects
												// pBar to exist.
												isUpdateCanceled = false;
												pBar = new ProgressDialog(context);
												pBar.setTitle(getString(R.string.update_title));
												pBar.setMessage(getString(R.string.download_title));
												pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												pBar.setMax(100);
												pBar.setOnCancelListener(new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														isUpdateCanceled = true;
													}
												});
												downFile(upGrade.upGradeUrl);
											}
										})
								.setNegativeButton(R.string.cancle,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog, int id) {
												Thread curThread = Thread
														.currentThread();
												if (curThread.getName().equals(
														"downloadApp")) {
													curThread.stop();
												}
												dialog.dismiss();
											}
										}).show();
					}
				} catch (PackageManager.NameNotFoundException e) {
				}
			} else if (result == -1) {
				// A result of -1 shows the server's error text in a single-button dialog.
				new AlertDialog.Builder(WineActActivity.this)
				.setTitle(R.string.exit_title)
				.setMessage(
						upGrade.error)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}
	/**
	 * Written by the parse callback in GetUserLoginTask and read in its onPostExecute.
	 */
	private LoginFeed loginFeed;
	/**
	 * Logs in again in the background with the credentials passed from onPause. On success it
	 * fills the session keys that the type dialog and onPause check.
	 */
	class GetUserLoginTask extends AsyncTask<String, Void, Integer> {
		String password = "";
		String account = "";
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// With no stored fix, 0,0 is sent here, while GetActListTask falls back to Constant
			// defaults instead.
			double pointX = 0.0;
			double pointY = 0.0;
			   // 当前位置取经纬度
			Location mmLocation = (Location) app.session.get("gps_cur_location");
			if(mmLocation != null) {
				pointX = mmLocation.getLongitude();
			    pointY = mmLocation.getLatitude();
			}
		
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("username", params[0]);
			account = params[0];
			postdata.put("password", params[1]);
			password = params[1];
			postdata.put("pointx", pointX + "");
			postdata.put("pointy", pointY + "");
			postdata.put("appSource", "AS07");
			postdata.put("osType", "ANDROID");
			postdata.put("deviceid", ((GewaraAppClub)getApplication()).deviceid);
			postdata.put("citycode", app.session.get("city_code") + "");
			postdata.put("osVersion", ((GewaraAppClub)getApplication()).osVersion);
			postdata.put("mobileType", ((GewaraAppClub)getApplication()).mobileType);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String)app.session.get("version"));
			postdata.put("appVersion", (String)app.session.get("version"));
			postdata.put("apptype", "cinema");	
			try {
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/login.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									loginFeed = (LoginFeed) parserUtil.getFeed(CommSAXParserUtil.LOGINHANDLER, response);
								}
							}
						}, 1);
				// Same failure pattern as the list task: a null feed becomes an IOException and a
				// result of -2.
				if (loginFeed == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}

		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -2) {
				Log.e(TAG, "GetUserLoginTask failure!");
			} else if (result == 1) {
				// A non-blank code means the server rejected the login, and that is only logged.
				// On success the member data and user_state are stored, so later "mine" requests
				// skip LoginActivity.
				if (StringUtils.isNotBlank(loginFeed.code)) {
					Log.e(TAG, "login failure! error:" + loginFeed.code + "," + loginFeed.error);
				} else {
					Log.i(TAG, "login success!");
					Log.i(TAG, "memberId:"+loginFeed.getLogin().memberID);
					Log.i(TAG, "memberNickName:"+loginFeed.getLogin().nickName);
					app.session.put("memberEncode", loginFeed.getLogin().memberEncode);
					app.session.put("memberID", loginFeed.getLogin().memberID);
					app.session.put("user_state", Constant.USER_STATE_LOGIN);
					app.session.put("mobile", loginFeed.getLogin().mobile);
					app.session.put("user_password", password);
					app.session.put("user_account", account);
					app.session.put("nickName",loginFeed.getLogin().nickName);
				}
			}
		}
	}
	
	/**
	 * The first fix is stored and the listeners stay registered. Any later fix is compared with
	 * isBetterLocation and kept only if it is better, and then both listeners are removed. Either
	 * way the current best fix goes into "gps_cur_location", which the request tasks read.
	 */
	class MyLocationListener implements LocationListener {
		/**
		 * A time window of 30 s in milliseconds; fixes further apart than this are judged on time
		 * alone.
		 */
		private static final int CHECK_INTERVAL = 1000 * 30;

		public void onLocationChanged(Location location) {
			Log.v("GPSTEST", "Got New Location of provider:"
					+ location.getProvider());

			if (mLocation != null) {
				if (isBetterLocation(location, mLocation)) {
					Log.v("GPSTEST", "It's a better location");
					mLocation = location;
				} else {
					Log.v("GPSTEST", "Not very good!");
				}

				mLocationManager.removeUpdates(gpsLocationListener);
				mLocationManager.removeUpdates(networkLocationListener);
			} else {
				Log.v("GPSTEST", "It's first location");
				mLocation = location;
			}

			System.out.println("######GPS location = Longitude:"
					+ mLocation.getLongitude() + "Latitude:"
					+ mLocation.getLatitude());

			app.session.put("gps_cur_location", mLocation);
		}

		public void onProviderDisabled(String provider) {
			Log.v("GPSTEST", "onProviderDisabled : " + provider);
		}

		public void onProviderEnabled(String provider) {
			Log.v("GPSTEST", "onProviderEnabled : " + provider);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.v("GPSTEST", "onStatusChanged : provider-->" + provider
					+ ",Status-->" + status + "-->Bundle : " + extras);
		}

		/**
		 * Outside the 30 s window, a newer fix wins and an older one loses. Inside it, a more
		 * accurate fix wins, a newer one that is not less accurate wins, and a newer one from the
		 * same provider wins if it is at most 200 m worse. Example: 10 s newer with accuracy 50
		 * against 30 gives a delta of 20, which is accepted only when both fixes come from the
		 * same provider.
		 */
		protected boolean isBetterLocation(Location location,
				Location currentBestLocation) {
			if (currentBestLocation == null) {
				return true;
			}
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > CHECK_INTERVAL;
			boolean isSignificantlyOlder = timeDelta < -CHECK_INTERVAL;
			boolean isNewer = timeDelta > 0;
			if (isSignificantlyNewer) {
				return true;
			} else if (isSignificantlyOlder) {
				return false;
			}

			// The cast truncates, so an accuracy difference of 0.5 counts as equal accuracy.
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation
					.getAccuracy());
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			boolean isFromSameProvider = isSameProvider(
					location.getProvider(), currentBestLocation.getProvider());
			if (isMoreAccurate) {
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate
					&& isFromSameProvider) {
				return true;
			}
			return false;
		}

		/**
		 * Two null providers count as the same provider; a null and a non-null provider do not.
		 */
		private boolean isSameProvider(String provider1, String provider2) {
			if (provider1 == null) {
				return provider2 == null;
			}
			return provider1.equals(provider2);
		}
	}
}
