// Stand-in for the Google Maps add-on's ItemizedOverlay: a list of items whose taps reach onTap(index).
package com.google.android.maps;

import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** A tap this close to an item's point (in pixels, each way) hits it. */
	private static final int HIT_RADIUS = 24;

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Re-reads size() and createItem(i) into the overlay's own list. */
	protected final void populate() {
		mItems.clear();
		for (int i = 0; i < size(); i++) {
			mItems.add(createItem(i));
		}
	}

	public Item getItem(int position) {
		return mItems.get(position);
	}

	/** Called for a tap on the item at index; true when the tap is taken. */
	protected boolean onTap(int index) {
		return true;
	}

	/** Finds the item nearest to the tap among those hit and hands it to onTap(index). */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		Projection projection = mapView.getProjection();
		Point tap = projection.toPixels(p, null);
		Point point = new Point();
		int hit = -1;
		long best = Long.MAX_VALUE;
		for (int i = 0; i < mItems.size(); i++) {
			projection.toPixels(mItems.get(i).getPoint(), point);
			int dx = tap.x - point.x;
			int dy = tap.y - point.y;
			boolean near = Math.abs(dx) <= HIT_RADIUS && Math.abs(dy) <= HIT_RADIUS;
			if (near || (mDefaultMarker != null && mDefaultMarker.getBounds().contains(dx, dy))) {
				long d = (long) dx * dx + (long) dy * dy;
				if (d < best) {
					best = d;
					hit = i;
				}
			}
		}
		return hit >= 0 && onTap(hit);
	}
}
