// Stand-in for the Baidu map SDK's MapController: sets a MapView's zoom and centre.
package com.baidu.mapapi;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setZoom(int zoomLevel) {
		mMapView.setZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mMapView.setCenter(point);
	}

	/** The stand-in does not animate: it moves the centre at once. */
	public void animateTo(GeoPoint point) {
		mMapView.setCenter(point);
	}
}
