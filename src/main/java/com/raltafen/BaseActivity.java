/*
 * Base class for the app's screens. onCreate caches the application object in the static app
 * field, builds a log tag and records the activity in the application's shared activity list;
 * onDestroy removes it and finishes other tracked instances of the same screen class. It also
 * supplies dialog and toast helpers, a network-error dialog for showDialog, and key handling where
 * Menu opens MenuActivity and Back finishes the screen. Subclasses must call super.onCreate before
 * using app, since the helpers read it.
 */
package com.raltafen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;

import java.util.Calendar;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class BaseActivity extends Activity {
	public String		TAG;
	/**
	 * Static, so it holds the application object from whichever activity ran onCreate last; all
	 * activities in one process get the same object from getApplication.
	 */
	public static GewaraAppClub	app			= null;
	private BroadcastReceiver		br;
	private AlertDialog.Builder		builder;
	private AlertDialog				alertDialog;
	/**
	 * Simple XML serializer that subclasses can use to read or write annotated model objects.
	 */
	protected Serializer			serializer	= new Persister();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (GewaraAppClub) getApplication();
		TAG = Constant.makeLogTag(this.getClass());
		addActivityToManager(this);
	}

	protected void addActivityToManager(Activity act) {
		Utils.Log(TAG, "addActivityToManager");
		// The contains check keeps an instance from being recorded twice if this is called again
		// for it.
		if (!app.activityManager.contains(act)) {
			Utils.Log(TAG, "addActivityToManager, packagename = " + act.getClass().getName());
			app.activityManager.add(act);
		}
		for (int i = 0; i < app.activityManager.size(); i++) {
			Utils.Log("ActivityManager", app.activityManager.get(i).getClass().getName());
		}

	}

	protected void closeAllActivities() {
		Utils.Log(TAG, "closeAllActivities");
		// finish only asks the activity to close; each one leaves the list later through its own
		// onDestroy.
		for (Activity act : app.activityManager) {
			if (act != null) {
				act.finish();
			}
		}

	}

	protected void delActivityFromManager(Activity act) {

		if (app.activityManager.contains(act)) {
			Utils.Log(TAG, "delActivityFromManager -->" + act.getClass().getSimpleName());
			app.activityManager.remove(act);
		}
		
		//关闭同类的其他实例（菜单页除外）
		for (Activity actTemp : app.activityManager) {
			if (actTemp != null) {
				// When a screen is destroyed, any other tracked instance with the same simple
				// class name is finished too, except when the screen is MenuActivity, so two menu
				// instances can coexist.
				if (actTemp.getClass().getSimpleName()
						.equals(act.getClass().getSimpleName())
						&& !act.getClass()
								.getSimpleName()
								.equals(MenuActivity.class.getSimpleName())) {
					actTemp.finish();
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs on every destroy path, including finish calls made from delActivityFromManager, so
		// the shared list never keeps a destroyed activity.
		delActivityFromManager(this);
	}


	private void changeCity(final String gpsCityName,final Context con){
    	// Builds the prompt only when the given context is this activity; the positive button
    	// broadcasts change_hotmovie and copies city_code and city_name from the session into the
    	// Gewara preferences.
    	if(con==this){
	    	builder=new AlertDialog.Builder(con);
	    	builder.setTitle(getString(R.string.change_city_title));
	    	builder.setMessage("GPS定位到您当前的城市是 "+gpsCityName+" ,是否进行切换?")
	    	       .setCancelable(false)
	    	       .setPositiveButton("切换城市", new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	           	dialog.dismiss();
	    	           	con.sendBroadcast(new Intent().setAction("change_hotmovie"));
	    	           	SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
	    	   			SharedPreferences.Editor editor = sp.edit();		
	    	   			editor.putString("city_code", (String) app.session.get("city_code"));
	    	   			editor.putString("city_name", (String) app.session.get("city_name"));
	    	   			editor.commit();
	    	           }
	    	       }).setNegativeButton(getString(R.string.cancle), new DialogInterface.OnClickListener() {
	    	           public void onClick(DialogInterface dialog, int id) {
	    	                dialog.cancel();
	    	           }
	    	       });
	    	 	alertDialog = builder.create();
	    	 	alertDialog.show(); 
    	}
    }
	protected void showToast(int strId){
		Toast.makeText(BaseActivity.this, getString(strId), Toast.LENGTH_SHORT).show();
	}
	protected void showToast(String str){
		Toast.makeText(BaseActivity.this, str, Toast.LENGTH_SHORT).show();
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The cover screen never opens the menu; every other screen starts MenuActivity, and
			// the key counts as handled either way.
			if (this.getClass().equals(CoverActivity.class))
				System.out.println("Can not open Menu Activity !");
			else {
				System.out.println("open Menu Activity !");
				Intent intent = new Intent(this, MenuActivity.class);
				this.startActivity(intent);
				
			}
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		// Back always finishes the screen and is reported as handled, so the framework's default
		// back handling is not run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Drops the cached club lists and the isFirstSetup entry from the in-memory session only;
	 * stored preferences are untouched.
	 */
	public void clearApplicationCache() {
		app.session.remove("cache_key_club_list");
		app.session.remove("cache_key_club_act_list");
		app.session.remove("isFirstSetup");
	}
	//显示自定义带文本框的警告对话框
		protected void showEditTextAlertDialog(View view,
				String resTitle,
				String resMsg,
				int resIcon,
				int positiveButtonStr,
				int nagativeButtonStr,
				DialogInterface.OnClickListener positiveButtonListener,
				DialogInterface.OnClickListener nagativeButtonListener){

			// Each optional part is skipped when its title or message is null or its icon or
			// button resource id is 0.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			//构建对话框
			if(resTitle != null) builder.setTitle(resTitle);
			if(resMsg != null) builder.setMessage(resMsg);
			if(resIcon != 0) builder.setIcon(resIcon);
			if(positiveButtonStr != 0) builder.setPositiveButton(positiveButtonStr,positiveButtonListener);
			if(nagativeButtonStr != 0) builder.setNegativeButton(nagativeButtonStr, nagativeButtonListener);

			builder.show();
		}

	public void showErrorDialog(Context context, String message) {
		// Builds on the passed context rather than this activity; the OK listener is empty, so
		// pressing it just closes the dialog.
		AlertDialog.Builder builer = new AlertDialog.Builder(context);
		builer.setMessage(message).setIcon(android.R.drawable.ic_dialog_info).setTitle("提示").setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
	}
	
	/**
	 * 根据出生年月 获取年龄
	 * @param birthday
	 * @return
	 */
	public String getAgeFromBirthday(String birthday) {
		String age = "0岁";
		int myAge = 0;
		// Only the year counts: the first four characters must be digits or the call throws, and
		// month and day are read but ignored. With a year ten below the current one the result is
		// 10岁; an empty input or a zero or negative difference gives 0岁.
		if (StringUtils.isNotEmpty(birthday)) {
			int year = Integer.valueOf(birthday.subSequence(0, 4).toString());
			Calendar c = Calendar.getInstance();
			int mYear = c.get(Calendar.YEAR);
			@SuppressWarnings("unused")
			int month = c.get(Calendar.MONTH);
			@SuppressWarnings("unused")
			int day = c.get(Calendar.DAY_OF_MONTH);
			myAge = mYear - year;
		}
		if (myAge > 0) {
			age = myAge + "岁";
		}
		return age;
	}


  @Override
  protected Dialog onCreateDialog(int id){
    Dialog dialog;
    Context c = this;
    switch (id){
     // Both buttons only dismiss the dialog; CoverActivity overrides this case with retry and
     // exit.
     case Constant.NETWORK_ERROR:
       AlertDialog.Builder builder = new AlertDialog.Builder(c);
       builder.setTitle(R.string.network_error_title);
       builder.setMessage(R.string.network_error_message);
       builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
         public void onClick(DialogInterface dialog, int whichButton){
         }
       });
       builder.setNegativeButton(R.string.cancle, null);
       dialog = builder.create();
       break;
      default:
        dialog = super.onCreateDialog(id);
    }
    return dialog;
  }
}
