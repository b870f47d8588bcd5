// Stand-in for the Google Maps add-on's MyLocationOverlay: marks the device's last known position and a north sign.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;

public class MyLocationOverlay extends Overlay {
	private final Context mContext;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mCompass;
	private GeoPoint mMyLocation;

	public MyLocationOverlay(Context context, MapView mapView) {
		mContext = context;
		mPaint.setColor(Color.BLUE);
	}

	public boolean enableCompass() {
		mCompass = true;
		return true;
	}

	/** Takes the last known fix of the enabled providers; false when there is none. */
	public boolean enableMyLocation() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null) {
					mMyLocation = new GeoPoint((int) (l.getLatitude() * 1E6), (int) (l.getLongitude() * 1E6));
					return true;
				}
			}
		} catch (SecurityException e) {
			// no location permission: nothing to show
		}
		return false;
	}

	/** Shows the position no more until enableMyLocation is called again. */
	public void disableMyLocation() {
		mMyLocation = null;
	}

	public void disableCompass() {
		mCompass = false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mMyLocation != null) {
			Point p = mapView.getProjection().toPixels(mMyLocation, null);
			canvas.drawCircle(p.x, p.y, 8, mPaint);
		}
		if (mCompass) {
			mPaint.setTextSize(24);
			canvas.drawText("N", 16, 32, mPaint);
		}
	}
}
