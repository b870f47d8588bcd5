/*
 * Shows a list of points on a Google map, each drawn as a chosen bitmap, plus one shared popup for
 * the tapped point. Items are added one at a time and re-read by the base class. setStubs supplies
 * a parallel list whose entry at each item's index holds the popup title, message and member id.
 * Tapping an item fills the popup and places it at the item. A click on the map_pop area opens the
 * member detail screen when an id is present, and any click on the popup hides it.
 */
package com.raltafen.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.R;
import com.raltafen.wineactivity.MemDetailActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.util.ArrayList;
import java.util.List;

public class CustomListOverlay extends ItemizedOverlay<OverlayItem> {

	private ArrayList<OverlayItem> itemList = null;
	private Paint paint = null;
	private List<MapItemStub> stubs;
	private View popupView;
	private MapView mMapView;
	private Activity activity;
	private Bitmap map_icon = null;

	public CustomListOverlay(Activity activity, MapView mapView, boolean useMapIcon) {
		// red_dot is handed to the base class as its default marker. Because draw never calls
		// super.draw, only the bitmap chosen below is shown.
		super(activity.getResources().getDrawable(R.drawable.red_dot));
		// useMapIcon selects map_icon; otherwise da_marker_red.
		if(!useMapIcon){
		map_icon = BitmapFactory.decodeResource(mapView.getResources(),
				R.drawable.da_marker_red);
		}else{
			map_icon = BitmapFactory.decodeResource(mapView.getResources(),
					R.drawable.map_icon);
		}
		itemList = new ArrayList<OverlayItem>();
		paint = new Paint();
		paint.setAntiAlias(true);
		popupView = activity.getLayoutInflater().inflate(R.layout.cinema_popup,
				null);
		popupView.setVisibility(View.INVISIBLE);
		mMapView = mapView;
		mMapView.addView(popupView);
		this.activity = activity;
		// A click on the popup itself just hides it; clicks on the map_pop child go to the
		// listener set in onTap.
		popupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupView.setVisibility(View.INVISIBLE);
			}

		});
		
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
		for (int index = 0; index < size(); index++) {
			OverlayItem overLayItem = getItem(index);

			Point point = projection.toPixels(overLayItem.getPoint(), null);
			// The bitmap's top-left corner is shifted 24 pixels left and 71 pixels up from the
			// projected point, so a point at (100, 200) draws from (76, 129).
			canvas.drawBitmap(map_icon, point.x - 24, point.y - 71, paint);
		}
	}

	@Override
	protected boolean onTap(final int index) {

		// Unlike the Baidu overlay, this method does not call setFocus. stubs must have an entry
		// at every item index, and the map_pop listener is replaced on each tap with one that
		// captures this index.
		OverlayItem item = itemList.get(index);
		((TextView) popupView.findViewById(R.id.map_title)).setText(stubs
				.get(index).title);
		((TextView) popupView.findViewById(R.id.map_message))
				.setText(stubs.get(index).message);
		((RelativeLayout) popupView.findViewById(R.id.map_pop))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Without an id, a click only hides the popup.
						if (stubs.get(index).id != null) {
							Intent intent = new Intent(activity,
									MemDetailActivity.class);
							intent.putExtra("memberId", stubs.get(index).id);
							activity.startActivity(intent);
						}
						popupView.setVisibility(View.INVISIBLE);
					}

				});

		setLayout(item.getPoint());

		return super.onTap(index);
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
	 * The list is kept by reference and must be set before the first tap.
	 */
	public void setStubs(List<MapItemStub> mapItems) {
		stubs = mapItems;
	}

}
