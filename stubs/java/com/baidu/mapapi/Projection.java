// Stand-in for the Baidu map SDK's Projection: a plain linear projection around the map's centre at its zoom.
package com.baidu.mapapi;

import android.graphics.Point;

public class Projection {
	private final MapView mMapView;

	Projection(MapView mapView) {
		mMapView = mapView;
	}

	/** Pixels per microdegree: the world is 256 << zoom pixels wide. */
	private double scale() {
		return 256.0 * (1L << mMapView.mZoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = scale();
		GeoPoint c = mMapView.mCenter;
		out.x = (int) Math.round(mMapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = (int) Math.round(mMapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	/** The inverse of toPixels, used by MapView for taps. */
	GeoPoint fromPixels(int x, int y) {
		double s = scale();
		GeoPoint c = mMapView.mCenter;
		return new GeoPoint((int) Math.round(c.getLatitudeE6() - (y - mMapView.getHeight() / 2.0) / s),
				(int) Math.round(c.getLongitudeE6() + (x - mMapView.getWidth() / 2.0) / s));
	}
}
