/*
 * Shows a map centred on the last GPS location kept in the application session, draws the device's
 * own position, then fetches nearby members in the background and plots them as a second overlay.
 * onCreate finds the views, sets up the map and popup, then starts GetNearUserTask. Its
 * onPostExecute either opens the network-error dialog or passes mapMembers to setOverlays on the
 * UI thread. The header popup and the list button both close this screen with a result code
 * (RESULT_OK or 1 to 4) that tells the caller which view the user picked.
 */
package com.raltafen.wala;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltafen.GewaraAppClub;
import com.raltafen.MenuActivity;
import com.raltafen.R;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.view.CustomListOverlay;
import com.raltafen.view.MapItemStub;
import com.raltafen.xml.SaxParserUtil;
import com.raltafen.xml.model.MapMember;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.OverlayItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlazaMapsActivity extends MapActivity implements LocationListener, OnClickListener{
	public String TAG;
	public GewaraAppClub app;
	/**
	 * pointX holds longitude and pointY latitude. Both stay null when the session has no location,
	 * and string concatenation then posts the text "null" for each.
	 */
	private Double pointX, pointY;
	private ImageButton gps_or_walaList_btn;
	private TextView about_wala_top_txt;//头部标题
	private LayoutInflater mInflater;
	private MapView mapView;
	private MapController mapController;
	/**
	 * Written by the response listener inside GetNearUserTask and read by onPostExecute; null
	 * means no usable response arrived.
	 */
	private List<MapMember> mapMembers;
	private LinearLayout alert_popup;//弹窗触发层
	private PopupWindow popup;//点击头部"附近"的弹窗
	private View popView;//弹窗对应的视图
	private TextView my_care_txt, my_near_txt, my_wala_txt, same_venue_txt;
	private GetNearUserTask getNearUserTask;//获取附近
	private MyLocationOverlay myLocationOverlay;//定位Overlay

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plaza_maps);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app=(GewaraAppClub) getApplication();
		TAG = Constant.makeLogTag(this.getClass());
		findViews();
		initViews();
		// Order matters: initViews copies the session location into pointX/pointY, which the task
		// started by initData then posts.
		initData();
	}
	private void findViews() {
		alert_popup = (LinearLayout) findViewById(R.id.alert_popup);
		about_wala_top_txt = (TextView) findViewById(R.id.about_wala_top_txt);
		mapView = (MapView) findViewById(R.id.plaza_mapview);
		gps_or_walaList_btn = (ImageButton) findViewById(R.id.walaList_btn);
	}
	private void initViews() {
		about_wala_top_txt.setText("附近");
		popView = mInflater.inflate(R.layout.popup_about_wala, null);//获取PopupWindow的界面视图文件
		my_care_txt = (TextView) popView.findViewById(R.id.my_care);
		my_near_txt = (TextView) popView.findViewById(R.id.my_near);
		my_wala_txt = (TextView) popView.findViewById(R.id.my_wala);
		same_venue_txt = (TextView) popView.findViewById(R.id.same_venue);
		my_care_txt.setOnClickListener(this);
		my_near_txt.setOnClickListener(this);
		same_venue_txt.setOnClickListener(this);
		my_wala_txt.setOnClickListener(this);
		popup = new PopupWindow(popView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);//初始化PopupWindow的属性。
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.dot));//背景图片可以是自定义的图片或是系统图片
		
		alert_popup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Marks the "near" entry as chosen every time the popup opens, since this map is
				// the near view.
				popView.findViewById(R.id.my_near).setBackgroundResource(R.drawable.pop_choosed_bg);
				popup.setAnimationStyle(R.style.popupAnimation);//设置PopupWindow的显示和消失动画
				View vv=(View)v.getParent();//显示弹窗的位置和触发按钮的位置一致
				// The popup is anchored to the parent of the tapped trigger and drawn 10 px below
				// that parent's bottom edge.
				popup.showAtLocation(vv, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, vv.getBottom()+10);
			}
		});

		gps_or_walaList_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// RESULT_OK with no extras hands control back to the caller's list view.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		// 地图设置
		mapView.setBuiltInZoomControls(true);
		mapView.displayZoomControls(true);
		mapView.setSatellite(false);
		mapController = mapView.getController();//返回和MapView绑定的MapController
		mapController.setZoom(16);
		Location location = (Location) app.session.get("gps_cur_location");
		if(location!=null){
			pointX = location.getLongitude();
			pointY = location.getLatitude();
			// GeoPoint takes latitude first, as integer microdegrees: a latitude of 31.2304
			// becomes 31230400, with the cast dropping any fraction beyond six decimals.
			GeoPoint gp = new GeoPoint((int) (pointY * 1E6), (int) (pointX * 1E6));
			mapController.setCenter(gp);
			mapView.getController().animateTo(gp);//设置指定的GeoPoint在地图上呈现的中心点坐标
		}
		myLocationOverlay = new MyLocationOverlay(this, mapView);//定位Overlay的实现类
		myLocationOverlay.enableCompass();//是否允许指南针
		myLocationOverlay.enableMyLocation();//是否允许 MyLocation
		// Clearing first leaves the location overlay at index 0; setOverlays appends the member
		// overlay after it.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(myLocationOverlay);//添加Overlay
	}

	private void initData() {
		getNearUserTask = new GetNearUserTask();
		getNearUserTask.execute((Void) null);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {// 菜单键
		boolean isHandled = false;

		// The menu key opens MenuActivity but still returns false, because isHandled is only set
		// by the super call in the other branch.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, MenuActivity.class));// 菜单组件
		} else {// 返回键，搜索键等
			isHandled = super.onKeyUp(keyCode, event);
		}
		return isHandled;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables what onPause turned off; on the first resume these were already enabled by
		// initViews.
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		// 离开时关闭指南针和定位, onResume 再打开
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Both buttons have null listeners, so either one only closes the dialog.
		if (id == Constant.NETWORK_ERROR) { // 网络连接异常, 同 BaseActivity
			return new AlertDialog.Builder(this).setTitle(R.string.network_error_title)
					.setMessage(R.string.network_error_message)
					.setPositiveButton(R.string.confirm, null).setNegativeButton(R.string.cancle, null).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected boolean isRouteDisplayed() {
		// The map never shows a route, so this reports false.
		return false;
	}

	/**
	 * Location callbacks are left empty; nothing in this class registers it with a location
	 * provider.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	/**
	 * 设置附近的注册用户
	 *
	 */
	private void setOverlays(List<MapMember> members) {
		// Each member needs pointx and pointy strings that parse as doubles, or this throws on the
		// UI thread. An empty list still adds an overlay, just one with no items.
		CustomListOverlay memberOverlay = new CustomListOverlay(this, mapView, true);
		List<MapItemStub> stubs = new ArrayList<MapItemStub>();
		for (int i = 0; i < members.size(); i++) {
			MapMember member = members.get(i);
			// pointy is read as latitude and pointx as longitude, the same pairing used for the
			// posted coordinates.
			GeoPoint memberPoint = new GeoPoint((int) (Double.parseDouble(member.pointy) * 1E6), (int) (Double.parseDouble(member.pointx) * 1E6));
			OverlayItem item = new OverlayItem(memberPoint, null, null);
			memberOverlay.addOverlayItem(item);
			// flag 0 marks the entry whose memberid equals the session's memberID (none when
			// logged out). Every other entry gets 1.
			int flag = 1;
			if(member.memberid.equals(app.session.get("memberID"))){
				flag = 0;
			}
			stubs.add(new MapItemStub(member.logo, member.nickname, member.body, member.memberid,flag));
			// The same growing list is passed on each pass, and stubs are added in the same order
			// as items, so index i in both refers to member i.
			memberOverlay.setStubs(stubs);
		}
		// setOverlays runs once per completed task; each call appends one more overlay.
		mapView.getOverlays().add(memberOverlay);
	}
	
	@Override
	public void onClick(View view) {
		// Each popup entry maps to a distinct result code: my_care 1, my_near 2, same_venue 3,
		// my_wala 4.
		switch(view.getId()){
			case R.id.my_care:
				if (popup.isShowing()) {
					popup.dismiss();// 关闭
				}
				setResult(1);
				finish();
				break;
			case R.id.my_near:
				if (popup.isShowing()) {
					popup.dismiss();// 关闭
				}
				setResult(2);
				finish();
				break;
			case R.id.same_venue:
				if (popup.isShowing()) {
					popup.dismiss();// 关闭
				}
				setResult(3);
				finish();
				break;
			case R.id.my_wala:
				setResult(4);
				finish();
				break;
		}
	}
	
	/**
	 * Loads nearby members for the current coordinates and reports 1 on success or -2 when no list
	 * was parsed.
	 */
	class GetNearUserTask extends AsyncTask<Void, Void, Integer>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... arg0) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_SECRET"));
			// When no member is logged in the session lookup yields null, which HashMap stores as
			// a null value.
			postdata.put("memberEncode", (String)app.session.get("memberEncode"));
			postdata.put("pointx", pointX+"");
			postdata.put("pointy", pointY+"");
			// R, from and maxnum are fixed literals sent unchanged on every request.
			postdata.put("R", "5000");
			postdata.put("from", "0");
			postdata.put("maxnum", "30");
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String)app.session.get("version"));
			try {
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/nearUserList.xhtml", postdata, null, 
							new CommHttpClientUtil.OnResponseReceivedListener(){
								public void onResponseReceived(final InputStream response, int requestID) {
									if(response!=null){
										// Each "member" element of the response becomes one
										// MapMember, using the property map that MapMember
										// supplies.
										mapMembers = SaxParserUtil.<MapMember>getParseListObject(MapMember.class, MapMember.getParserPropertyMap(), "member", response);
									}
								}
							}, 1); 
				// This check runs right after makeHTTPRequest returns; a null list at that moment,
				// whether no response came or none parsed, is treated as an I/O failure.
				if(mapMembers == null){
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
			// doInBackground only ever returns 1 or -2, so one of these branches always runs.
			if(result == -2){
				showDialog(Constant.NETWORK_ERROR);
			}else if(result == 1) {
				setOverlays(mapMembers);
			}
		}
	}
}
