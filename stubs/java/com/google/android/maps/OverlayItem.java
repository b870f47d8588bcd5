// Stand-in for the Google Maps add-on's OverlayItem: one marked point of an ItemizedOverlay.
package com.google.android.maps;

public class OverlayItem {
	private final GeoPoint mPoint;

	/** The title and snippet are not shown by the stand-in. */
	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
