/*
 * Application subclass that holds process-wide state which activities reach through
 * getApplication(): a session map, an activity list, the current menu selection, and device and
 * app details. onCreate calls init. init creates the map and the list, puts the package version
 * name and an initial user_state of 0 into the session, and fills the device fields. The device id
 * comes from getDeviceId_2, which tries, in order, the Wi-Fi MAC, the telephony device id,
 * ANDROID_ID, and finally a random id kept in shared preferences so it stays the same across
 * launches.
 */
package com.raltafen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.raltafen.util.Constant;
import com.raltafen.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class GewaraAppClub extends Application{
	
	/**
	 * Shared key/value store. init puts "version" and "user_state" here, and other screens read
	 * keys from it such as "user_state" and the picture lists.
	 */
	public HashMap<String,Object> session;
	public List<Activity> activityManager;
	
	/**
	 * Holds one of the Constant.MENU_* values. MenuActivity reads it to highlight a button and
	 * writes it when the user switches section; it is 0 until first set.
	 */
	public  int menuCurAct=0;//菜单中的当前活动项目
	
	public String deviceid;
	public String mobileType;
	public String version;
	public String osVersion;
	public String citycode;
	
	public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	
	public String root="/sdcard"; 
	
	public final String TAG = Constant.makeLogTag(GewaraAppClub.class);
	 
	public static final String CACHE_KEY_CLUB_ACT_LIST = "cache_key_club_act_list";
	public static final String CACHE_KEY_CLUB_ACT_DETAIL = "cache_key_club_act_detail";
	public static final String CACHE_KEY_CLUB_LIST = "cache_key_club_list";
	public static final String CACHE_KEY_CLUB_DETAIL = "cache_key_club_detail";
	
	@Override
	public void onCreate() {
		super.onCreate();
		init(); 
	}

	public void init(){
		session=new HashMap<String, Object>();
		activityManager=new ArrayList<Activity>();
		
		PackageManager pm=getPackageManager();
		try {
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			session.put("version", info.versionName);
			session.put("user_state", 0);
			
			// These assignments sit inside the same try, so if getPackageInfo throws, the device
			// id, OS version and model fields stay null.
			this.deviceid = getDeviceId_2();
			this.osVersion = Build.VERSION.RELEASE;
			this.mobileType = android.os.Build.MODEL;

			if(info != null){
				this.version = info.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} 
		
	}
	
	/**
	 * 优先级 MAC ,IMEI,android_id,UUID
	 */
	private String getDeviceId_2(){
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
		String ret = mWifiInfo.getMacAddress();
		// The placeholder MAC that Android 6 and later give every app is rejected just like null.
		if(ret == null || "02:00:00:00:00:00".equals(ret)){
			TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			try {
				ret = tm.getDeviceId();
			} catch (SecurityException e) {
				// Android 10 and later keep the IMEI from ordinary apps; ANDROID_ID is next.
				ret = null;
			}
			// An all-zero id is treated like null, so the lookup moves on to ANDROID_ID.
			if (ret == null || "000000000000000".equals(ret)) {
				ret = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
				// A null ANDROID_ID or this one fixed value falls through to a generated id.
				if(ret == null || "9774d56d682e549c".equals(ret)){
					SharedPreferences sp = getSharedPreferences("Gewara", Context.MODE_PRIVATE);
					ret = sp.getString("uid", null);
					if(ret == null){
						SharedPreferences.Editor e = sp.edit();
						// A random UUID with its dashes removed (32 hex characters) is committed,
						// so later launches read it back instead of making a new one.
						ret = UUID.randomUUID().toString().replace("-", "");
						e.putString("uid", ret);
						e.commit();
					}
					Utils.Log("requestCount", "uid:" + ret);
				}else{
					Utils.Log("requestCount", "ANDROID_ID:" + ret);
				}
			}else{
				Utils.Log("requestCount", "imei:" + ret);
			}
		}else{
			Utils.Log("requestCount", "mac:" + ret);
			// Separators are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff. Ids from the
			// other sources are returned unchanged.
			ret = ret.replace(".", "").replace(":", "").replace("-", "").replace("_", "");
		}
		return ret;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
}
