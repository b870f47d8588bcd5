/*
 * Runs a two-dice drinking game that is driven by shaking the phone. A shake comes from the
 * accelerometer listener or from the start or continue button, and it reaches startShaking, which
 * accepts at most one shake every 200 ms and, from the START or RESULT state, calls gameShaking to
 * start looping sound, vibration and a slide-in animation. The status in mGameStatus moves START,
 * SHAKING, SHAKING_AND_SHAKING, RESULT, and every step reads it. A Timer posts to a main-thread
 * Handler every 500 ms, and once no shake has been accepted for over 500 ms, goToresultAnin chains
 * fade and slide animations that roll the dice, fill the result views and enter RESULT. A second
 * Timer makes the buttons blink, and back or exit returns to START.
 */
package com.raltafen.winegames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.GewaraAppClub;
import com.raltafen.R;
import com.raltafen.util.Constant;
import com.raltafen.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**<p>摇骰子游戏</p>
 */
public class WineGameActivity extends  BaseActivity{

	private LinearLayout mLayoutStart, mLayoutResult;
	private LinearLayout mLayoutCupNumber;
	private LinearLayout mLayoutNoCup;
	private RelativeLayout mLayoutShaking;
	TextView topTitle, tvResultSum, tvResultDoit, tvRule;
	Button backBtn, nextBtn, btnStart, btnContine, btnExit;
	ImageView imgShakeMobile, imgShakeCover, imgGameCup,
			imgNumber1, imgNumber2, imgNumber3, imgNumber4;
	/**
	 * Plays the looping shake sound. It is created in initSound, stopped on pause and when a round
	 * stops, then released and set to null in onDestroy, so every use checks it for null.
	 */
	private MediaPlayer mMediaPlayer01;
	private SensorManager sensorManager;
	/**
	 * Time of the last accepted shake, written by startShaking and initSensor and read by
	 * checkStopedShaking to decide that shaking has stopped.
	 */
	private long lastUpdate;
	private MySensorEventListener mySensor;
	Vibrator vibrator = null;

	// 游戏动态

	public static final int GAME_UPDATE_HANDLER = 100; // 游戏进程
	public static final int GAME_BTN_UPDATE_HANDLER = 101;

	/**
	 * updateGame starts a round only from START or RESULT, and the timer advances only in
	 * SHAKING_AND_SHAKING, so SHAKING blocks repeated starts while the slide-in runs.
	 */
	public final int GAME_STATUS_START = 1; // 游戏开始状态
	public final int GAME_STATUS_SHAKING = 2; // 摇篮动画状态
	public final int GAME_STATUS_SHAKING_AND_SHAKING = 3; // 摇篮后状态
	public final int GAME_STATUS_RESULT = 4; // 游戏结束状态 结果演示

	private int mGameStatus = GAME_STATUS_START; // 游戏状态
	/**
	 * Die faces must stay in 1..6, because setResultView uses each face minus one as an index into
	 * imgNumber.
	 */
	private int mGameNumber1 = 1; // 数字1
	private int mGameNumber2 = 2; // 数字2
	private int mGameNumberSum = mGameNumber1 + mGameNumber2; // 1+2;
	
	private int imgCover[] = { R.drawable.game_cover0, R.drawable.game_cover1,
			R.drawable.game_cover2, R.drawable.game_cover3,
			R.drawable.game_cover4,
	};

	private int imgNumber[] = { R.drawable.game_number1,
			R.drawable.game_number2, R.drawable.game_number3,
			R.drawable.game_number4, R.drawable.game_number5,
			R.drawable.game_number6 };

	private int imgCup[] = { R.drawable.game_cup7, R.drawable.game_cup8, R.drawable.game_cup9 };
	/**
	 * Index 0 is for ordinary sums, 1 to 3 for sums 7, 8 and 9 (sum minus 6), 4 for sum 2 and 5
	 * for sum 6.
	 */
	private int strResult[] = { R.string.game_result_none,
			R.string.game_result_get7, R.string.game_result_get8,
			R.string.game_result_get9, R.string.game_result_get2,
			R.string.game_result_get6 };

	/**
	 * Stays true until the first shaking layout is shown; restartGame sets it back to true.
	 */
	boolean mGameNew = true;

	/**
	 * Once true, goToresultAnin ignores further timer ticks, so the ending animation runs only
	 * once per round; startShaking clears it.
	 */
	private boolean isStopedShaking = false; // 是否结束摇篮


	/**
	 * Timer tasks run on the timers' own threads, so they only post messages, and onDestroy
	 * cancels both timers.
	 */
	private final Timer timer = new Timer(); // 执行动画
	private final Timer timer2 = new Timer(); // 按钮闪烁

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.winegames789);

		initData();

		initGame();

		initSensor();

		initSound();

		// The timers start last because their handler callbacks touch views and buttons set up by
		// the earlier calls.
		StartThread();
	}

	private void StartThread() {
		// First fires after 1 s and then every 500 ms. It posts only in SHAKING_AND_SHAKING, so
		// stop detection begins only after the slide-in animation has ended.
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// 动画
				if (mGameStatus == GAME_STATUS_SHAKING_AND_SHAKING)
					mhander.sendEmptyMessage(GAME_UPDATE_HANDLER);
			}
		}, 1000, 500);// 定义重复执行任务
		
		// Each 200 ms tick swaps the button images, so one full blink takes 400 ms.
		timer2.schedule(new TimerTask() {

			@Override
			public void run() {
				// 闪烁效果
				mhander2.sendEmptyMessage(GAME_BTN_UPDATE_HANDLER);
			}
		}, 100, 200);
	}

	private void initData() {
		((GewaraAppClub)getApplication()).menuCurAct = Constant.MENU_WINEGAMEACT;
	}

	/**
	 * Both handlers are created with the activity on the main thread, so handleMessage runs there
	 * and may change views.
	 */
	Handler mhander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GAME_UPDATE_HANDLER) {
				// 游戏进程
				goToresultAnin();
			}
		}
	};
	
	Handler mhander2 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == GAME_BTN_UPDATE_HANDLER) {
				// 按钮闪烁
				upBtnChange();
			}
		}
	};


	private boolean bStartShake = false;

	protected void upBtnChange() {
		// true shows the first image set and false the second, alternating on every tick.
		bStartShake = !bStartShake;
		
		if(bStartShake){
			// 开始
			if (btnContine != null) {
				btnContine.setBackgroundDrawable(getResources().getDrawable(R.drawable.game_btn_continue));
			}
			if (btnStart != null) {
				btnStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.game_btn_start));
			}
			
		}else{
			// 结束
			if (btnContine != null) {
				btnContine.setBackgroundDrawable(getResources().getDrawable(R.drawable.game_btn_continue2));
			}
			if (btnStart != null) {
				btnStart.setBackgroundDrawable(getResources().getDrawable(R.drawable.game_btn_start2));
			}
		}
	}

	private void initSound() {
		mMediaPlayer01 = new MediaPlayer();
		mMediaPlayer01.release(); // 下一行创建真正使用的播放器, 先释放这个
		// MediaPlayer.create returns a player that is already prepared; playSound prepares it
		// again after each stop.
		mMediaPlayer01 = MediaPlayer.create(this, R.raw.rollxh);
	}

	private void startShaking() {
		long actualTime = System.currentTimeMillis();

		// Shakes within 200 ms of the last accepted one are dropped. Example: events 150 ms and
		// 250 ms after lastUpdate mean the first is dropped and the second is accepted and becomes
		// the new lastUpdate.
		if ((actualTime - lastUpdate) >= 200) {
			lastUpdate = actualTime;
			// 开始摇骰子
			updateGame();
			// Even mid-round, when updateGame does nothing, each accepted shake refreshes
			// lastUpdate and clears the flag, which keeps pushing back the stop.
			isStopedShaking = false;
		}
	}

	private boolean checkStopedShaking() {
		long nowTime = System.currentTimeMillis();
		long TimeUsed = nowTime - lastUpdate;
		Utils.Log(TAG, "TimeUsed:" + TimeUsed);
		// With ticks 500 ms apart, the stop is detected between just over 500 ms and 1000 ms after
		// the last accepted shake.
		if (TimeUsed > 500)
			isStopedShaking = true;
		return isStopedShaking;
	}

	private void updateGame() {
		// In SHAKING or SHAKING_AND_SHAKING a shake starts nothing new here.
		if (mGameStatus == GAME_STATUS_START) {
			// 开始游戏
			gameShaking();
		} else if (mGameStatus == GAME_STATUS_RESULT) {
			// 结果界面变成 动画中~~~
			gameShaking();
		}
	}

	private void initSensor() {
		// 获得传感器服务
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// 创建传感器监听
		mySensor = new MySensorEventListener();
		// Because lastUpdate is seeded with the creation time, a shake within 200 ms of launch is
		// dropped.
		lastUpdate = System.currentTimeMillis();

	}

	@Override
	protected void onPause() {
		// The listener is off while paused, so no round can start in the background; onResume
		// registers it again.
		sensorManager.unregisterListener(mySensor);
		// 停止摇铃等效果
		stopSoundAndVibrator();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 停止两个定时器, 释放播放器
		timer.cancel();
		timer2.cancel();
		if (mMediaPlayer01 != null) {
			mMediaPlayer01.release();
			mMediaPlayer01 = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GewaraAppClub)getApplication()).menuCurAct = Constant.MENU_WINEGAMEACT;
		// This depends on sensorManager and mySensor from initSensor, which onCreate runs before
		// any onResume.
		sensorManager.registerListener(mySensor, sensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	private void initGame() {

		setGameStatus(GAME_STATUS_START);
		mLayoutStart = (LinearLayout) findViewById(R.id.layoutgameStart);
		mLayoutShaking = (RelativeLayout) findViewById(R.id.layoutgameShaking);
		mLayoutResult = (LinearLayout) findViewById(R.id.layoutgameResult);

		mLayoutCupNumber = (LinearLayout) findViewById(R.id.layoutgameCupNumber);
		mLayoutNoCup = (LinearLayout) findViewById(R.id.layoutgameNumbersNoCup);
		// At launch only the start layout is visible.
		mLayoutShaking.setVisibility(View.INVISIBLE);
		mLayoutResult.setVisibility(View.INVISIBLE);

		tvRule = (TextView) findViewById(R.id.tvgameRule);
		tvRule.setText(getResources().getString(R.string.game_rule));

		btnStart = (Button) findViewById(R.id.btngameStart);
		btnStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A button tap goes through the same throttled path as a physical shake.
				startShaking();
			}
		});

		imgShakeMobile = (ImageView) findViewById(R.id.imggameMobileShake);
		imgShakeMobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		btnContine = (Button) findViewById(R.id.btngameContinueShake);
		btnContine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startShaking();
			}
		});

		imgShakeCover = (ImageView) findViewById(R.id.imggameCover);
		imgGameCup = (ImageView) findViewById(R.id.imggamecup);
		imgNumber1 = (ImageView) findViewById(R.id.imggameNumber1);
		imgNumber2 = (ImageView) findViewById(R.id.imggameNumber2);
		imgNumber3 = (ImageView) findViewById(R.id.imggameNumber3);
		imgNumber4 = (ImageView) findViewById(R.id.imggameNumber4);

		tvResultSum = (TextView) findViewById(R.id.tvganmeResultget1);
		tvResultDoit = (TextView) findViewById(R.id.tvganmeResultDoit);

		btnExit = (Button) findViewById(R.id.btngameExit);
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				restartGame();
			}
		});

	}

	/**
	 * 重写返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for back stops the default handling, so the activity is not finished by
		// the key itself.
		boolean bRet = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 处于结果状态时重新开始游戏，否则询问是否退出应用
			if(mGameStatus==GAME_STATUS_RESULT){
				this.restartGame();//返回 可以令游戏重新开始几次~~~
			}
			else{
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);
			mBuilder.setTitle(R.string.exit_title);

			
			mBuilder
					.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int id) {

									// 确定退出
									if (dialog != null) {
										dialog.dismiss();
									}
									clearApplicationCache();
									closeAllActivities();
								}
							})
					.setNegativeButton(R.string.cancle,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// 取消退出
								}
							});
			mBuilder.create().show();
			}
			break;

		default:
			// Keys other than back keep their default behaviour.
			bRet = super.onKeyDown(keyCode, event);
			break;
		}

		return bRet;
	}


	protected void restartGame() {
		// 重新开始 界面变成 开始界面
		// 重置变量
		setGameStatus(GAME_STATUS_START);
		mGameNew = true;
		mGameStatus = GAME_STATUS_START;
		mGameNumber1 = 1;
		mGameNumber2 = 2;
		mGameNumberSum = mGameNumber1 + mGameNumber2;

		// Showing the start layout and hiding the other two puts the screen back in its launch
		// layout.
		mLayoutStart.setVisibility(View.VISIBLE);
		mLayoutShaking.setVisibility(View.INVISIBLE);
		mLayoutResult.setVisibility(View.INVISIBLE);

	}

	protected void gameContinue() {
		// 继续 界面变成 摇篮界面中 循环
		gameShaking();
	}

	/**
	 * 游戏 摇动动画
	 * */
	private void gameShaking() {
		// 开始 界面变成 摇篮界面 动画 结束
		playSound();

		setGameStatus(GAME_STATUS_SHAKING); // 切换到动画状态 屏蔽重复动画
		// With status SHAKING this shows the shaking layout, and on a new game it also hides the
		// result layout.
		setGameVisables();
		randomImgCover();

		// 进入
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_to_bottom);
		anim.setInterpolator(AnimationUtils.loadInterpolator(this,
				android.R.anim.accelerate_decelerate_interpolator));
		// Keeps the shaking layout at the slide's end position after the animation finishes.
		anim.setFillAfter(true);

		mLayoutShaking.startAnimation(anim);

		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Only now can the timer start checking whether shaking has stopped.
				setGameStatus(GAME_STATUS_SHAKING_AND_SHAKING); // 继续
			}

		});

	}

	protected void goToresultAnin() {
		// After a stop is found, later ticks do nothing until startShaking clears the flag.
		if(!isStopedShaking){
			Utils.Log(TAG, "GoToResultAnin");
			if(checkStopedShaking()){
				//停止摇动动画
				isStopedShaking = true;
				setGameVisables();
				

				// 进入
				Animation anim = AnimationUtils.loadAnimation(this,
						R.anim.fade_stop);

				mLayoutShaking.startAnimation(anim);
				
				anim.setAnimationListener(new MyAnimationListener());
				
				//关闭vibrator
				stopSoundAndVibrator();
			}
		}
	}

	class MyAnimationListener implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation animation) {
			// Chain: when the fade ends the result layout is shown and the shaking layout slides
			// up; the dice roll when that slide starts, and RESULT is set when it ends.
			mLayoutResult.setVisibility(View.VISIBLE);
			Animation anim = AnimationUtils.loadAnimation(
					WineGameActivity.this, R.anim.slide_bottom_to_top);
			anim.setInterpolator(AnimationUtils.loadInterpolator(
					WineGameActivity.this,
					android.R.anim.accelerate_decelerate_interpolator));
			anim.setFillBefore(true);
			mLayoutShaking.startAnimation(anim);

			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// The numbers and views are filled at the start of the slide, so the result is
					// already drawn under the layout as it leaves.
					getResultForOneTime();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Entering RESULT lets the next accepted shake start a new round through
					// updateGame.
					gameResult();
				}

			});
		

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	private void playSound() {
		if (mMediaPlayer01 != null) {
			try {
				if (mMediaPlayer01 != null) {
					// A stopped MediaPlayer must be prepared again before start, hence the order
					// stop, prepare, start.
					mMediaPlayer01.stop();
				}

				mMediaPlayer01.setLooping(true);

				mMediaPlayer01.prepare();// 缓冲

				mMediaPlayer01.start();// 开始

				vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

				long[] ls = { 50, 2000, 50, 500 };
				// Vibrates for 100000 ms, that is 100 s, unless stopSoundAndVibrator cancels it
				// first when the round stops or on pause.
				vibrator.vibrate(100000);// 一直震动
			} catch (Exception e) {
				// The exception is only printed, and gameShaking goes on with its animation.
				e.printStackTrace();
			}

		}
	}

	private void setGameVisables() {
		// 切换layout 状态
		if (mGameStatus == GAME_STATUS_SHAKING) {
			mLayoutShaking.setVisibility(View.VISIBLE);
			// Only the first shaking layout of a game resets the result and start layouts.
			if (mGameNew) {
				mLayoutResult.setVisibility(View.INVISIBLE);
				mLayoutStart.setVisibility(View.VISIBLE);
				mGameNew = false;
			}
		} else if (mGameStatus == GAME_STATUS_SHAKING_AND_SHAKING) {
			// 摇动中 界面不变
		} else if (mGameStatus == GAME_STATUS_RESULT) {

			mLayoutShaking.setVisibility(View.INVISIBLE);
			mLayoutResult.setVisibility(View.VISIBLE);
		}
	}

	private void setGameStatus(int GameStatus) {
		// This logs the previous status, since the assignment comes after it.
		Utils.Log("GMAE_STATUS = ", mGameStatus+"");
		mGameStatus = GameStatus;
	}

	private void getResultForOneTime() {
		// 显示结果
		randomNumbers();
		setResultView();
	}

	private void randomImgCover() {
		// 设置动画状态的动画显示
		// 随机ANIM
		int rad = Utils.getRandom(0, imgCover.length - 1);
		imgShakeCover.setBackgroundResource(imgCover[rad]);
	}

	private void randomNumbers() {
		// 设置一个2到12之间的数字,
		// 保证包括7，8，9，2，6
		/**
		 * 0-7-8-9 ---------------->三结果
		 * 
		 * 2--6 ---------------->一结果
		 * 
		 * 其它(3-5,10-12)------1结果
		 * 
		 * 0-9p中7，8，9 2个 差分：-2， -1
		 * 
		 * 其它p6 p2 分别 -4 -6
		 * 
		 * 用这个差来随机生成 mGameNumber1值 进而随机 mGameNumber2值
		 * **/
		int rad = Utils.getRandom(0, 9);

		if (is78926value(rad)) {

			if (rad == 7) {
				mGameNumberSum = 7;
				// The first die from 1 to 6 gives a second die from 6 to 1.
				mGameNumber1 = Utils.getRandom(1, 6);
				mGameNumber2 = mGameNumberSum - mGameNumber1;
			} else if (rad == 8) {
				mGameNumberSum = 8;
				// A lower bound of 2 keeps the second die at most 6: faces 2..6 give 6..2.
				mGameNumber1 = Utils.getRandom(2, 6);
				mGameNumber2 = mGameNumberSum - mGameNumber1;
			} else if (rad == 9) {
				mGameNumberSum = 9;
				// Faces 3..6 give a second die of 6..3.
				mGameNumber1 = Utils.getRandom(3, 6);
				mGameNumber2 = mGameNumberSum - mGameNumber1;
			} else if (rad == 2) {
				mGameNumberSum = 2;
				mGameNumber1 = 1;
				mGameNumber2 = 1;
			} else if (rad == 6) {
				mGameNumberSum = 6;
				// Faces 1..5 give a second die of 5..1.
				mGameNumber1 = Utils.getRandom(1, 5);
				mGameNumber2 = mGameNumberSum - mGameNumber1;
			}

		} else {
			mGameNumberSum = 0;
			do {
				mGameNumberSum = Utils.getRandom(2, 12);
				// 1,2,3,4,5,6----12(2+10,5+7,6+6)
				int min = 1;
				// The bounds keep both dice in 1..6. Example: sum 11 gives min 5 and max 6, so
				// (5,6) or (6,5); sum 4 gives min 1 and max 3, so (1,3), (2,2) or (3,1).
				if(mGameNumberSum>7)
					min = mGameNumberSum-6;
				mGameNumber1 = Utils.getRandom(min, mGameNumberSum>6?6:mGameNumberSum-1);
				mGameNumber2 = mGameNumberSum - mGameNumber1;
			} while (is78926value(mGameNumberSum));

		}
		Utils.Log("game numbers:","num1 = "+mGameNumber1+" num2 = "+mGameNumber2+" sum = "+mGameNumberSum);
	}

	protected void gameResult() {
		// 动画停止 变成 结果状态
		setGameStatus(GAME_STATUS_RESULT);
		// In RESULT this hides the shaking layout and shows the result layout.
		setGameVisables();

	}

	private void stopSoundAndVibrator() {

		// The vibrator stays null until the first playSound.
		if (vibrator != null)
			vibrator.cancel();

		if (mMediaPlayer01 != null) {
			mMediaPlayer01.stop();
		}
	}

	/**
	 * 加速度传感器监听，摇动手机时开始游戏
	 */
	class MySensorEventListener implements SensorEventListener {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) { // 获得加速度传感器的实时数据
				float vectorX = event.values[0];
				float vectorY = event.values[1];
				float vectorZ = event.values[2];
				// 加速度平方和 除以 重力加速度的平方
				float moveRate = (vectorX * vectorX + vectorY * vectorY + vectorZ
						* vectorZ)
						/ 96.17039F;
				System.out.println("GPS");
				// Each qualifying event calls startShaking, whose 200 ms throttle limits how often
				// it acts.
				if (moveRate >= 5)
					startShaking();
			}
		}

	}

	private boolean is78926value(int number) {
		boolean b = false;
		// These five sums get a special result, and all other sums get the ordinary text.
		if (number == 2 || number == 6 || number == 7 || number == 8
				|| number == 9) {
			b = true;
		}
		return b;
	}

	private void setResultView() {
		// Concatenating with "" turns the sum into text; setText with an int would treat it as a
		// resource id.
		tvResultSum.setText("" + mGameNumberSum);

		if (is78926value(mGameNumberSum)) {
			imgNumber1.setBackgroundResource(imgNumber[mGameNumber1 - 1]);
			imgNumber2.setBackgroundResource(imgNumber[mGameNumber2 - 1]);

			mLayoutCupNumber.setVisibility(View.VISIBLE);
			mLayoutNoCup.setVisibility(View.INVISIBLE);

			// 得出 结果
			if (mGameNumberSum == 7 || mGameNumberSum == 8
					|| mGameNumberSum == 9) {
				// sum minus 7 maps 7, 8 and 9 to cups 0, 1 and 2, and the text index is sum minus
				// 6. Example: sum 8 gives cup 1 and text 2.
				imgGameCup.setBackgroundResource(imgCup[mGameNumberSum - 7]);
				tvResultDoit.setText(strResult[mGameNumberSum - 7 + 1]);
			} else if (mGameNumberSum == 2) {
				// Sum 2 reuses the third cup image together with text 4.
				imgGameCup.setBackgroundResource(imgCup[2]);
				tvResultDoit.setText(strResult[4]);
			} else if (mGameNumberSum == 6) {
				// Sum 6 uses the no-cup layout like an ordinary sum, but with its own text.
				mLayoutCupNumber.setVisibility(View.GONE);
				mLayoutNoCup.setVisibility(View.VISIBLE);

				imgNumber3.setBackgroundResource(imgNumber[mGameNumber1 - 1]);
				imgNumber4.setBackgroundResource(imgNumber[mGameNumber2 - 1]);

				tvResultDoit.setText(strResult[5]);
			}

		} else {

			imgNumber3.setBackgroundResource(imgNumber[mGameNumber1 - 1]);
			imgNumber4.setBackgroundResource(imgNumber[mGameNumber2 - 1]);

			// GONE also removes the cup layout from the layout space, which INVISIBLE does not.
			mLayoutCupNumber.setVisibility(View.GONE);
			mLayoutNoCup.setVisibility(View.VISIBLE);
			tvResultDoit.setText(strResult[0]);
		}

	}

}
