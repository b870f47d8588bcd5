/*
 * Shows two checkboxes that mirror two boolean sync flags kept in the "Gewara" private
 * preferences, one for each weibo service. Checking a box starts AuthorizeActivity for a result
 * and passes that service's flag. Unchecking a box clears that service's flag and removes its
 * stored token and secret at once. The boxes are reloaded from preferences in initViews and again
 * on every onResume, so whatever is stored when the screen returns is what gets shown.
 */
package com.raltafen.more;

import static com.raltafen.util.Constant.SHARED;
import static com.raltafen.util.Constant.SHARED_SYNC_QQ;
import static com.raltafen.util.Constant.SHARED_SYNC_SINA;
import static com.raltafen.util.Constant.WEIBO_FLAG_QQ;
import static com.raltafen.util.Constant.WEIBO_FLAG_SINA;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.util.Utils;

public class SyncSettingActivity extends BaseActivity{
	private CheckBox checkBox1,checkBox2;
	public static final int AUTHORIZE_REQUEST_CODE=1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_setting);
		findViews();
		initViews();
	}
	private void findViews() {
		checkBox1=(CheckBox)findViewById(R.id.checkBox1);
		checkBox2=(CheckBox)findViewById(R.id.checkBox2);
	}
	
	private void initViews() {
		SharedPreferences sp=getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		// The stored values are applied before any listener is attached, so this first load
		// doesn't fire the authorize or clear logic.
		checkBox1.setChecked(sp.getBoolean(SHARED_SYNC_SINA, false));
		checkBox2.setChecked(sp.getBoolean(SHARED_SYNC_QQ, false));
		checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Intent intent=new Intent(SyncSettingActivity.this,AuthorizeActivity.class);
					intent.putExtra("FLAG_SNS", WEIBO_FLAG_SINA);
					// Both boxes use the same request code, so the request code alone can't tell
					// which service was authorized; the box state is settled when onResume rereads
					// the preferences.
					startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
				}else{
					SharedPreferences sp=getSharedPreferences(SHARED, Context.MODE_PRIVATE);
					Editor editor=sp.edit();
					editor.putBoolean(SHARED_SYNC_SINA, false);
					// The "1" suffix matches WEIBO_FLAG_SINA; commit writes synchronously before
					// the listener returns.
					editor.remove("AccessToken1");  
					editor.remove("AccessSecret1");
					editor.commit();
				}
			}
		});
		checkBox2.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					Intent intent=new Intent(SyncSettingActivity.this,AuthorizeActivity.class);
					intent.putExtra("FLAG_SNS", WEIBO_FLAG_QQ);
					startActivityForResult(intent, AUTHORIZE_REQUEST_CODE);
				}else{
					SharedPreferences sp=getSharedPreferences(SHARED, Context.MODE_PRIVATE);
					Editor editor=sp.edit();
					editor.putBoolean(SHARED_SYNC_QQ, false);
					// The "3" suffix matches WEIBO_FLAG_QQ, the value sent for this box.
					editor.remove("AccessToken3");  
					editor.remove("AccessSecret3");
					editor.commit();
				}
			}
		});
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true consumes the back key, so the default handling is skipped and the
			// caller gets result code 10 instead.
			setResult(10);//一级页需要返回
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.Log(TAG, checkBox1.isChecked()+","+checkBox2.isChecked());
		SharedPreferences sp=getSharedPreferences(SHARED, Context.MODE_PRIVATE);
		// Listeners are attached by now, so if a stored value differs from its box, the listener
		// fires. For example, if the user checks the Sina box and authorization stores nothing,
		// the value read here is false, the box unchecks, and the else branch clears sync_sina and
		// both Sina keys again.
		checkBox1.setChecked(sp.getBoolean(SHARED_SYNC_SINA, false));
		checkBox2.setChecked(sp.getBoolean(SHARED_SYNC_QQ, false));
	}
	
}
