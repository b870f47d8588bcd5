/*
 * Shows one picture at a time from a picture list kept in the app session, beginning at the index
 * passed in the intent. Paging requests from the volume keys, horizontal flings and taps on either
 * half of the image all become messages -1 (back) or 1 (forward) to mHandler. The handler keeps
 * the index in range, sets the slide direction and calls showNextView. showNextView flips the
 * switcher to its other GifView, shows the loading animation and fetches the bitmap on a worker
 * thread, which hands it back as message 3. A long press slides the top bar in or out.
 */
package com.raltafen.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.model.Picture;
import com.playgif.GifView;

import java.util.List;

/**
 * 图片展示
 * 
 */
public class ShowImage2Activity extends BaseActivity implements
		ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener {

	private ImageSwitcher mSwitcher;
	private GestureDetector myGesture;
	/**
	 * Index into pictureList of the picture on screen, read from the "picid" extra with a default
	 * of 0; the handler moves it only while it stays between 0 and size-1.
	 */
	private int id;
	private TextView topTitle;
	private Button nextBtn;
	private List<Picture> pictureList;
	private MImageLoader imageLoader;
	private String IntentFrom;
	private View topview;
	private int pageTurns;
	private Bitmap tempBitmap;
	/**
	 * Whether the top bar is shown; it starts false and each long press flips it.
	 */
	private boolean isShowed = false;
	private static final int FLING_MIN_DISTANCE = 50;// 移动最小距离
	/**
	 * With a minimum of 0, any nonzero horizontal velocity is enough, so only the distance decides
	 * a fling.
	 */
	private static final int FLING_MIN_VELOCITY = 0;// 移动最小速度
	TranslateAnimation showAction, hideAction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The data must be read first, because initViews ends by calling showNextView, which reads
		// pictureList and id.
		initData();
		imageLoader = new MImageLoader(app);
		setContentView(R.layout.show_image2);
		findViews();
		initViews();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		Intent intent = getIntent();
		id = intent.getIntExtra("picid", 0);
		IntentFrom = intent.getStringExtra("picFrom");
		// A "picFrom" of "BarActPictures" selects the activity-bar list; every other value selects
		// the account list.
		if (IntentFrom.equals("BarActPictures")) {
			pictureList = (List<Picture>) app.session.get("activitybarpiclist");
		} else {
			pictureList = (List<Picture>) app.session.get("accountpiclist");
		}
	}

	private void findViews() {
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		topview = (View) findViewById(R.id.topView);
		mSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher1);
		// The factory supplies the switcher's child views through makeView, so it must be set
		// before the first showNext.
		mSwitcher.setFactory(this);
		myGesture = new GestureDetector(this);
		setAnim(1);
		// Starts one own-height above its place and slides down into it in 300 ms; hideAction does
		// the reverse.
		showAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
				0.0f);
		showAction.setDuration(300);
		hideAction = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		hideAction.setDuration(300);
	}

	/**
	 * A positive value, used when paging back, slides the new image in from the left and the old
	 * one out to the right; zero or less mirrors this.
	 */
	private void setAnim(int left) {
		if (left > 0) {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_left));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_right));
		} else {
			mSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_in_right));
			mSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_out_left));
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector, which calls this class's listener methods
		// below.
		return myGesture.onTouchEvent(event);
	}

	private void initViews() {
		topTitle.setText("图片浏览");
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShowImage2Activity.this,
						GridImageActivity.class);
				// The grid screen gets the same picFrom value that chose this screen's list.
				intent.putExtra("picFrom", IntentFrom);
				ShowImage2Activity.this.startActivity(intent);
			}
		});
		// This first call shows the picture at the starting index.
		showNextView();
	}

	/**
	 * 显示图片
	 */
	private void showNextView() {
		// After showNext, getCurrentView returns the child that was hidden, so the new picture
		// goes into the view that just slid in.
		mSwitcher.showNext();
		((GifView) mSwitcher.getCurrentView()).showAnimation();
		((GifView) mSwitcher.getCurrentView())
				.setImageBitmap(null);
		// Every page turn increments pageTurns, and the page's index is taken now, on the UI
		// thread. The handler drops a load whose turn != pageTurns, so a slow, stale image cannot
		// replace the newer page.
		final int turn = ++pageTurns;
		final int pic = id;
		new Thread() {
			public void run() {
				// The bitmap goes with its own message 3, so no other load can replace or clear it.
				Bitmap bitmap = imageLoader.getBitmap(pictureList.get(pic).picUrl,
						mSwitcher);
				// When no bitmap comes back, no message is sent and the view keeps its loading
				// animation.
				if (bitmap != null)
					mHandler.obtainMessage(3, turn, 0, bitmap).sendToTarget();
			}
		}.start();
	}

	/**
	 * 监听用户点击手机键盘
	 * 
	 * @param keyCode
	 * @param event
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回
			this.finish();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {// 音量减小
			// Volume down pages forward and volume up pages back, sharing the same handler
			// messages as gestures.
			mHandler.sendEmptyMessage(1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {// 音量增大
			mHandler.sendEmptyMessage(-1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public View makeView() {
		// Each child fills the frame, centers its image and starts with the loading GIF.
		GifView w = new GifView(this);
		w.setScaleType(ImageView.ScaleType.CENTER);
		w.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		w.setGifImage(R.drawable.loading_gif);
		return w;
	}

	/**
	 * 用户touch事件触发的手势识别
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 左滑右滑
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A finger moving left, e.g. from x=300 to x=200, covers 100 > 50 and pages forward; the
		// mirror movement pages back.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			mHandler.sendEmptyMessage(1);
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			mHandler.sendEmptyMessage(-1);
		}
		return false;
	}

	public void onLongPress(MotionEvent e) {
		if (isShowed) {
			isShowed = false;
			topview.startAnimation(hideAction);
			topview.setVisibility(View.INVISIBLE);
		} else {
			isShowed = true;
			topview.startAnimation(showAction);
			topview.setVisibility(View.VISIBLE);
		}
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// On a 480-pixel-wide switcher, a tap at x=300 is past 240 and pages forward; a tap at
		// x=100 pages back.
		if (e.getX() > mSwitcher.getWidth() / 2) {
			mHandler.sendEmptyMessage(1);
		} else {
			mHandler.sendEmptyMessage(-1);
		}
		return false;
	}

	/**
	 * 翻页及显示加载完成的图片
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:// 向前翻页
				if (id > 0) {
					id--;
					setAnim(1);
					showNextView();
				}
				break;
			case 1:// 向后翻页
				// With 5 pictures, id 4 is the last, so a forward request there does nothing and
				// no load starts.
				if (id < pictureList.size() - 1) {
					id++;
					setAnim(0);
					showNextView();
				}
				break;
			case 3:// 图片加载成功
				// 只有在加载期间没有再次翻页时才显示
				if (msg.arg1 == pageTurns) {
					// The accepted bitmap is kept in a field as well as set on the current view.
					tempBitmap = (Bitmap) msg.obj;
					((GifView) mSwitcher.getCurrentView()).showCover();
					((GifView) mSwitcher.getCurrentView())
							.setImageBitmap(tempBitmap);
				}
				break;

			}
		}
	};
}
