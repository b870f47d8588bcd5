// Stand-in for the Baidu map SDK's ItemizedOverlay: a list of items whose taps reach onTap(index).
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	/** A tap this close to an item's point (in pixels, each way) hits it. */
	private static final int HIT_RADIUS = 24;

	private final Drawable mDefaultMarker;
	private final List<Item> mItems = new ArrayList<Item>();
	private Item mFocus;

	public ItemizedOverlay(Drawable defaultMarker) {
		mDefaultMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre sits on the item's point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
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

	/** The focused item is drawn last, above the others. */
	public void setFocus(Item item) {
		mFocus = item;
	}

	/** Draws the default marker at each item's point. */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (mDefaultMarker == null) {
			return;
		}
		Projection projection = mapView.getProjection();
		Point point = new Point();
		for (Item item : mItems) {
			if (item != mFocus) {
				drawMarker(canvas, projection.toPixels(item.getPoint(), point));
			}
		}
		if (mFocus != null && mItems.contains(mFocus)) {
			drawMarker(canvas, projection.toPixels(mFocus.getPoint(), point));
		}
	}

	private void drawMarker(Canvas canvas, Point point) {
		canvas.save();
		canvas.translate(point.x, point.y);
		mDefaultMarker.draw(canvas);
		canvas.restore();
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
