// Stand-in for the Baidu map SDK's OverlayItem: one marked point of an ItemizedOverlay.
package com.baidu.mapapi;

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
