// Stand-in for the GifView widget: an ImageView that shows a GIF resource (its first frame) while animating and its ordinary image otherwise.
package com.playgif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.widget.ImageView;

public class GifView extends ImageView {
	private Bitmap mGif;
	private boolean mShowGif;

	public GifView(Context context) {
		super(context);
	}

	/** Loads the GIF resource and shows it. */
	public void setGifImage(int resId) {
		mGif = BitmapFactory.decodeResource(getResources(), resId);
		mShowGif = true;
		invalidate();
	}

	/** Shows the GIF over the view's image. */
	public void showAnimation() {
		mShowGif = true;
		invalidate();
	}

	/** Shows the view's own image instead of the GIF. */
	public void showCover() {
		mShowGif = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mShowGif && mGif != null) {
			canvas.drawBitmap(mGif, (getWidth() - mGif.getWidth()) / 2f,
					(getHeight() - mGif.getHeight()) / 2f, null);
		} else {
			super.onDraw(canvas);
		}
	}
}
