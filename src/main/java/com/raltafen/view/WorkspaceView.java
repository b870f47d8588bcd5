package com.raltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 横向分屏容器: every child is one screen, as wide as the view less its padding, laid out side by
 * side. A drag past the touch slop scrolls; on release (or a fling) it snaps to a screen. On
 * arriving at another screen it updates the "screen/screens" indicator and calls the listener.
 */
public class WorkspaceView extends ViewGroup {

	public interface OnScrollToScreenListener {
		void onScrollToScreen(int whichScreen, int screenCount);
	}

	private static final int SNAP_VELOCITY = 600;
	private static final int TOUCH_STATE_REST = 0;
	private static final int TOUCH_STATE_SCROLLING = 1;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private OnScrollToScreenListener mListener;
	private TextView mIndicatorTxt;
	private int mCurrentScreen = 0;
	private int mNextScreen = -1;
	private int mTouchSlop;
	private int mTouchState = TOUCH_STATE_REST;
	private float mLastMotionX;

	// 滚动动画: advances the Scroller until it finishes, then reports the arrival
	private final Runnable mScrollRunnable = new Runnable() {
		public void run() {
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			} else if (mNextScreen != -1) {
				int lastScreen = mCurrentScreen;
				mCurrentScreen = Math.max(0, Math.min(mNextScreen, getChildCount() - 1));
				mNextScreen = -1;
				if (mIndicatorTxt != null) {
					updateIndicator();
					mIndicatorTxt.setVisibility(View.VISIBLE);
				}
				if (mCurrentScreen != lastScreen && mListener != null) {
					mListener.onScrollToScreen(mCurrentScreen, getChildCount());
				}
			}
		}
	};

	public WorkspaceView(Context context, AttributeSet attrs, OnScrollToScreenListener listener) {
		super(context, attrs);
		mListener = listener;
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setTouchSlop(int touchSlop) {
		mTouchSlop = touchSlop;
	}

	public void setIndicatorTxt(TextView indicatorTxt) {
		mIndicatorTxt = indicatorTxt;
	}

	public int getScreenCount() {
		return getChildCount();
	}

	/**
	 * Jumps to the screen without animation and without calling the listener.
	 */
	public void setCurrentScreen(int whichScreen) {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		removeCallbacks(mScrollRunnable);
		mNextScreen = -1;
		mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(mCurrentScreen * getWidth(), 0);
		if (mIndicatorTxt != null) {
			updateIndicator();
		}
	}

	private void updateIndicator() {
		mIndicatorTxt.setText((mCurrentScreen + 1) + "/" + getChildCount());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int childHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, heightSize - getPaddingTop() - getPaddingBottom()), MeasureSpec.AT_MOST);
		int maxHeight = 0;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY), childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = heightMode == MeasureSpec.EXACTLY ? heightSize
				: resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int childWidth = width - getPaddingLeft() - getPaddingRight();
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int childLeft = getPaddingLeft() + i * width;
			child.layout(childLeft, getPaddingTop(), childLeft + childWidth,
					getPaddingTop() + child.getMeasuredHeight());
		}
		if (mScroller.isFinished() && mNextScreen == -1 && mTouchState == TOUCH_STATE_REST) {
			scrollTo(mCurrentScreen * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_MOVE && mTouchState != TOUCH_STATE_REST) {
			return true;
		}
		final float x = ev.getX();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionX = x;
			mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTouchState = TOUCH_STATE_REST;
			break;
		}
		return mTouchState != TOUCH_STATE_REST;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		final float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// 拖动打断正在进行的滚动
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
				removeCallbacks(mScrollRunnable);
				mNextScreen = -1;
				mTouchState = TOUCH_STATE_SCROLLING;
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTouchState != TOUCH_STATE_SCROLLING && Math.abs(x - mLastMotionX) > mTouchSlop) {
				mTouchState = TOUCH_STATE_SCROLLING;
				mLastMotionX = x;
			}
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxScrollX = Math.max(0, (getChildCount() - 1) * getWidth());
				int newScrollX = Math.max(0, Math.min(getScrollX() + deltaX, maxScrollX));
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
					snapToScreen(mCurrentScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
					snapToScreen(mCurrentScreen + 1);
				} else {
					snapToDestination();
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mTouchState == TOUCH_STATE_SCROLLING) {
				snapToDestination();
			}
			endTouch();
			break;
		}
		return true;
	}

	private void endTouch() {
		mTouchState = TOUCH_STATE_REST;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void snapToDestination() {
		final int width = getWidth();
		if (width == 0) {
			return;
		}
		snapToScreen((getScrollX() + width / 2) / width);
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		mNextScreen = whichScreen;
		final int delta = whichScreen * getWidth() - getScrollX();
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}
}
