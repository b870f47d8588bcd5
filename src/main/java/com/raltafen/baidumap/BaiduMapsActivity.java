/*
 * Shows one place on a Baidu map, centred on coordinates from the intent, with a red marker for it
 * and an overlay for the device's own location. The marker carries one stub built from the name,
 * address and logo extras. The map manager is started in onCreate, stopped in onPause, started
 * again in onResume and destroyed in onDestroy. The location overlay follows the same pause and
 * resume cycle. The menu key opens MenuActivity.
 */
package com.raltafen.baidumap;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MyLocationOverlay;
import com.baidu.mapapi.OverlayItem;
import com.raltafen.GewaraAppClub;
import com.raltafen.MenuActivity;
import com.raltafen.R;
import com.raltafen.util.Constant;
import com.raltafen.view.BaiduCustomListOverlay;
import com.raltafen.view.MapItemStub;

import java.util.ArrayList;
import java.util.List;

/**
 * Baidu map API
 */
public class BaiduMapsActivity extends MapActivity implements LocationListener, View.OnClickListener {
	/**
	 * pointX/pointY hold the device longitude/latitude from the session's last GPS fix;
	 * placeX/placeY hold the shown place's longitude/latitude.
	 */
	private Double pointX;
	private Double pointY;
	private Double placeX;
	private Double placeY;
	private BMapManager mBMapMan = null;
	private GewaraAppClub app;
	private MapView mapView;
	private MapController mapController = null;
	private MyLocationOverlay myLocationOverlay;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.baidu_club_maps);
		app = (GewaraAppClub) getApplication();
		mBMapMan = new BMapManager(getApplication());
		// The manager must be initialised and started before initMapActivity receives it.
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(mBMapMan);
		// findView runs first, because initView works on mapView.
		findView();
		initView();
		
	}
	
	private void findView(){
		mapView = (MapView) findViewById(R.id.cinema_mapview);
	}
	
	private void initView() {
		mapView.setBuiltInZoomControls(true);// 设置启用内置的缩放控件
		// MapView的绘制方式
		mapView.setDrawOverlayWhenZooming(true);
		mapController = mapView.getController();// 得到mapView的控制权,可以用它控制和驱动平移和缩放
		mapController.setZoom(16);// 设置地图zoom级别
		Location location = (Location) app.session.get("gps_cur_location");
		if (location != null) {
			this.pointX = location.getLongitude();
			this.pointY = location.getLatitude();
		}
		Intent intent = this.getIntent();
		// A missing extra falls back to the default coordinates in Constant, so the map always has
		// a centre.
		this.placeX = intent.getDoubleExtra("pointX", Constant.POINTX_DEFAULT);
		this.placeY = intent.getDoubleExtra("pointY", Constant.POINTY_DEFAULT);
		String name = intent.getStringExtra("name");
		String address = intent.getStringExtra("address");
		String logo = intent.getStringExtra("logo");
		// GeoPoint takes latitude first, in millionths of a degree, and the cast truncates; for
		// example, a latitude of 31.2345678 becomes 31234567.
		GeoPoint p = new GeoPoint((int) (placeY * 1E6), (int) (placeX * 1E6));
		mapController.setCenter(p);
		mapController.animateTo(p);
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		// Clearing first leaves exactly two overlays: own location, then the place marker.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(myLocationOverlay);
		// 标注
		Drawable marker = this.getResources().getDrawable(R.drawable.da_marker_red);
		// The marker needs bounds before it can be drawn; here they are its natural size with the
		// top-left corner at 0,0.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

		BaiduCustomListOverlay placeOverlay = new BaiduCustomListOverlay(this, mapView, marker);
		List<MapItemStub> stubs = new ArrayList<MapItemStub>();
		// The single item sits at the centre point, and the single stub is added in the same
		// position so the two line up.
		OverlayItem oi = new OverlayItem(p, null, null);
		placeOverlay.addOverlayItem(oi);
		MapItemStub stub = new MapItemStub(logo, name, address, null, 1);
		stubs.add(stub);
		placeOverlay.setStubs(stubs);
		mapView.getOverlays().add(placeOverlay);
	}

	@Override
	protected void onDestroy() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Setting the field to null makes the null checks in onPause and onResume skip the
			// destroyed manager.
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		// The location overlay stops as well, and onResume enables it again.
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		super.onResume();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			startActivity(new Intent(this, MenuActivity.class));
			// Returns false after opening the menu, so the key-up is not reported as handled.
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onClick(View v) {
		
		
	}

}
