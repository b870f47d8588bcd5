/*
 * Shows a list of points on a Baidu map as markers with a small dot, plus one shared popup for the
 * tapped point. Items are added one at a time and re-read by the base class. setStubs supplies a
 * parallel list whose entry at each item's index holds that item's popup title, message and member
 * id. Tapping an item fills and places the popup, tapping the popup body opens the member detail
 * screen, and a map tap hides the popup first.
 */
package com.raltafen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.raltafen.R;
import com.raltafen.wineactivity.MemDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class BaiduCustomListOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> itemList = null;
	private Paint paint = null;
	private List<MapItemStub> stubs;
	private View popupView;
	private MapView mMapView;
	private Activity activity;
	private Drawable mMarker;

	public BaiduCustomListOverlay(Activity activity, MapView mapView,
			Drawable marker) {
		// boundCenterBottom anchors the bottom centre of the marker drawable on each point.
		super(boundCenterBottom(marker));
		mMarker = marker;
		itemList = new ArrayList<OverlayItem>();
		paint = new Paint();
		paint.setAntiAlias(true);
		// One popup view is inflated once, added to the map hidden, and reused for every tap.
		popupView = activity.getLayoutInflater().inflate(R.layout.cinema_popup,
				null);
		popupView.setVisibility(View.INVISIBLE);
		mMapView = mapView;
		mMapView.addView(popupView);
		this.activity = activity;
	}

	public void addOverlayItem(OverlayItem overLayItem) {
		itemList.add(overLayItem);
		// populate makes the base class re-read size() and createItem, so the added item can be
		// drawn and tapped.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		OverlayItem overLayItem = itemList.get(i);
		return overLayItem;
	}

	@Override
	public int size() {
		return itemList.size();
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();

		// A five-pixel circle is drawn at each item's screen position, and super.draw then paints
		// the marker drawables over it.
		for (int index = 0; index < size(); index++) {
			OverlayItem overLayItem = getItem(index);
			Point point = projection.toPixels(overLayItem.getPoint(), null);
			canvas.drawCircle(point.x, point.y, 5.0f, new Paint(
					Paint.FILTER_BITMAP_FLAG));
		}

		super.draw(canvas, mapView, shadow);
	}

	@Override
	public boolean onTap(GeoPoint arg0, MapView arg1) {
		// Hides the popup before delegating. If the base class then reports an item hit through
		// onTap(int), that method shows the popup again.
		popupView.setVisibility(View.GONE);
		return super.onTap(arg0, arg1);
	}

	@Override
	protected boolean onTap(final int i) {
		// stubs must be set and must have an entry at every item index, because index i selects
		// both the item and its text and id.
		setFocus(itemList.get(i));
		OverlayItem item = itemList.get(i);
		((TextView) popupView.findViewById(R.id.map_title)).setText(stubs
				.get(i).title);
		((TextView) popupView.findViewById(R.id.map_message))
				.setText(stubs.get(i).message);
		((RelativeLayout) popupView.findViewById(R.id.map_pop))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The listener is replaced on each tap and captures that tap's index.
						// Without an id, a click only hides the popup.
						if (stubs.get(i).id != null) {
							Intent intent = new Intent(activity,
									MemDetailActivity.class);
							intent.putExtra("memberId", stubs.get(i).id);
							activity.startActivity(intent);
						}
						popupView.setVisibility(View.INVISIBLE);
					}

				});

		setLayout(item.getPoint());

		return super.onTap(i);
	}

	/**
	 * Makes the popup visible and anchors it to the geo point, using the fixed pixel offsets and
	 * alignment value given to MapView.LayoutParams.
	 */
	private void setLayout(GeoPoint p) {
		popupView.setVisibility(View.VISIBLE);
		MapView.LayoutParams screenLP = new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, p,
				-1, -171,
				1);
		popupView.setLayoutParams(screenLP);

	}

	/**
	 * The list is kept by reference, so later changes to it are seen by onTap.
	 */
	public void setStubs(List<MapItemStub> mapItems) {
		stubs = mapItems;
	}

}
