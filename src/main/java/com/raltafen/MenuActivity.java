/*
 * Overlay menu of five image buttons for switching between the app's main sections. The selected
 * section lives in the Application's menuCurAct, so it outlasts this activity being finished and
 * opened again. changeBg marks the active button on create and on every resume. Each button
 * finishes the menu if its section is already current; otherwise it starts that section, records
 * it and finishes. The wala button first checks the session's user_state and, when not logged in,
 * opens LoginActivity for a result. Pressing the menu key or touching above the button row closes
 * the menu.
 */
package com.raltafen;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.raltafen.more.MoreActivity;
import com.raltafen.util.Constant;
import com.raltafen.wala.AboutWalasActivity;
import com.raltafen.wala.LoginActivity;
import com.raltafen.wineactivity.WineActActivity;
import com.raltafen.wineclub.WineClubListActivity;
import com.raltafen.winegames.WineGameActivity;

public class MenuActivity extends BaseActivity{
	
	private ImageView activityBtn,clubBtn,gamesBtn,walaBtn,moreBtn;
	private static final int LOGIN_WALA_REQUEST_CODE = 1;
	/**
	 * Full display height in pixels, filled by initData. onTouchEvent measures touches against it.
	 */
	private int mSreenHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		
		findViews();
		initViews();
		initData();
		changeBg();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		changeBg();
	}
	
	private void findViews(){
		activityBtn=(ImageView) findViewById(R.id.menu_wineactivity);
		clubBtn=(ImageView) findViewById(R.id.menu_wineclub);
		gamesBtn=(ImageView) findViewById(R.id.menu_winegames);
		walaBtn=(ImageView) findViewById(R.id.menu_wala);
		moreBtn=(ImageView) findViewById(R.id.menu_more);
	}
	
	/**
	 * All five backgrounds are reset first, so only the button matching menuCurAct shows its
	 * active drawable. Any other value, such as the initial 0 if no constant equals it, highlights
	 * none.
	 */
	private void changeBg(){
		
		activityBtn.setBackgroundResource(R.drawable.btn_activity);
		clubBtn.setBackgroundResource(R.drawable.btn_club);
		gamesBtn.setBackgroundResource(R.drawable.btn_games);
		walaBtn.setBackgroundResource(R.drawable.btn_wala);
		moreBtn.setBackgroundResource(R.drawable.btn_more);
		
		switch (((GewaraAppClub) this.getApplication()).menuCurAct) {
		case Constant.MENU_WINEACTIVITYACT:
			activityBtn.setBackgroundResource(R.drawable.btn_activity_active);
			break;
		case Constant.MENU_WINECLUBACT:
			clubBtn.setBackgroundResource(R.drawable.btn_club_active);
			break;
		case Constant.MENU_WINEGAMEACT:
			gamesBtn.setBackgroundResource(R.drawable.btn_games_active);
			break;
		case Constant.MENU_WALAACT:
			walaBtn.setBackgroundResource(R.drawable.btn_wala_active);
			break;
		case Constant.MENU_MOREACT:
			moreBtn.setBackgroundResource(R.drawable.btn_more_active);
			break;
		default:
			break;
		}
	}
	
	private void initViews(){
		activityBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if( ((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct == Constant.MENU_WINEACTIVITYACT){
					finish();
					return;
				}
				// The section is recorded before finish, so the next time the menu opens it
				// highlights this button.
				startActivity(new Intent(MenuActivity.this,WineActActivity.class));
				((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct = Constant.MENU_WINEACTIVITYACT;
				finish();	
			}
		});
		clubBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if( ((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct == Constant.MENU_WINECLUBACT){
					finish();
				}else{
					startActivity(new Intent(MenuActivity.this,WineClubListActivity.class));
					((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct = Constant.MENU_WINECLUBACT;
					finish();
				}
			}
		});
		gamesBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if( ((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct==Constant.MENU_WINEGAMEACT){
					finish();
				}else{
					startActivity(new Intent(MenuActivity.this,WineGameActivity.class));
					((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct = Constant.MENU_WINEGAMEACT;
					finish();
				}
			}
		});
		walaBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// user_state comes from the session map, and a missing value counts as logged out.
				// init stores 0 there.
				Integer user_state=(Integer)app.session.get("user_state");
				if(user_state != null && Constant.USER_STATE_LOGIN == user_state){
					if( ((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct == Constant.MENU_WALAACT){
						finish();
						return;
					}else{
						startActivity(new Intent(MenuActivity.this,AboutWalasActivity.class));
						((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct = Constant.MENU_WALAACT;
						finish();
					}
				}else{
					// When not logged in, the login screen opens for a result and the menu stays
					// open; onActivityResult completes the switch.
					startActivityForResult(new Intent(MenuActivity.this,LoginActivity.class), LOGIN_WALA_REQUEST_CODE);											
					return;
				}
				((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct = Constant.MENU_WALAACT;
				finish();
			}
		});
		moreBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				if( ((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct == Constant.MENU_MOREACT){
					finish();
					return;
				}
				startActivity(new Intent(MenuActivity.this,MoreActivity.class));
				((GewaraAppClub) MenuActivity.this.getApplication()).menuCurAct = Constant.MENU_MOREACT;
				finish();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful login from the wala request moves to that section. Any other result
		// leaves the menu showing.
		if(requestCode == LOGIN_WALA_REQUEST_CODE && resultCode == LoginActivity.LOGIN_SUCCESS_CODE){
			((GewaraAppClub) getApplication()).menuCurAct = Constant.MENU_WALAACT;
			Intent in = new Intent(this, AboutWalasActivity.class);
			startActivity(in);
			finish();
		}
	}
	
	private void initData(){
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		mSreenHeight = dm.heightPixels;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Returns false, so the key event is not reported as consumed even after finishing.
		if(keyCode==KeyEvent.KEYCODE_MENU){
			finish();
		}
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: with a 1280-pixel screen and 100-pixel-high buttons, a touch at y 1000 closes
		// the menu, while a touch at y 1200 does not.
		if(event.getY() < mSreenHeight - activityBtn.getHeight()){
			finish();
		}
		return false;
	}
}
