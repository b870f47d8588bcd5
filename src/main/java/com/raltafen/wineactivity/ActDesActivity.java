/*
 * Shows a description page whose title and HTML body both come from the launching intent's extras.
 * The body is rendered with SetContentTask, which converts the HTML on a background thread while a
 * progress dialog is up. Images in the HTML are downloaded over the network by imgGetter during
 * that conversion. The task stores itself in contentTask when it starts, and onDestroy uses that
 * field to cancel it and close its dialog.
 */
package com.raltafen.wineactivity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ActDesActivity extends BaseActivity {
	
	private TextView contentTxt;
	private TextView titleTxt;
	private SetContentTask contentTask;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_description);
		findViews();
		initData();
		initViews();
	}

	private void findViews() {
		contentTxt = (TextView) findViewById(R.id.act_description);
		titleTxt = (TextView) findViewById(R.id.act_title);
		
	}
	
	private void initData() {
		
	}
	
	/**
	 * 初始化显示页面内容
	 */
	private void initViews() {
		titleTxt.setText(getIntent().getStringExtra("title"));
        
		
        // The task records itself in contentTask from onPreExecute, so onDestroy can reach it
        // after this line runs.
        new SetContentTask().execute("1111");
	}
	
	/**
	 * 页面销毁(如旋转屏幕、离开页面)时取消未完成的加载并关闭进度框, 任务结束后不再操作已销毁的窗口
	 */
	@Override
	protected void onDestroy() {
		contentTask.cancel(true);
		contentTask.progressDialog.dismiss();
		super.onDestroy();
	}
	
	/**
	 * 后台线程显示内容
	 */
	class SetContentTask extends AsyncTask<String, Void, Integer>{
		ProgressDialog progressDialog ;
		private Spanned spanned;

		protected void onPreExecute() {
			super.onPreExecute();
			contentTask = this;
			progressDialog = ProgressDialog.show(ActDesActivity.this,
					getString(R.string.load_title),
					getString(R.string.load_message));
			// The Back key only closes the dialog; returning false leaves the key event
			// unconsumed, and the background conversion keeps running.
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						progressDialog.dismiss();
						break;
					}
					return false;
				}
			});
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Html.fromHtml calls imgGetter for each image tag, so all image downloads happen
			// here, off the UI thread, before the text is shown.
			spanned=Html.fromHtml(getIntent().getStringExtra("content"), imgGetter,null);
			return 111;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Runs on the UI thread, where the spanned text, including any downloaded images, is
			// put into the view.
			contentTxt.setText(spanned);
			progressDialog.dismiss();
		}
		
	}
	
	/**
	 * 加载html内容中的图片
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() { 
		// Returns null when the URL is malformed or the download fails, because the IOException is
		// caught and drawable stays null.
		public Drawable getDrawable(String source) {
			  Drawable drawable = null; 
			  URL url; 
			  try { 
			   url = new URL(source);
			   
			   URLConnection conn =url.openConnection();
			   conn.connect();
			   InputStream is=conn.getInputStream();
			   drawable =  
			    Drawable.createFromStream(is, "111");  //加载图片 
			   
			   is.close();
			  } catch (IOException e) { 
			   e.printStackTrace(); 
			  } 

			  //设置加载出来的图片的边框（本例为原图） 
			  if(drawable!=null){
			  // The bounds are set to the image's intrinsic size, so it is drawn at its original
			  // dimensions.
			  drawable.setBounds(0, 
			    0, 
			    drawable.getIntrinsicWidth(), 
			    drawable.getIntrinsicHeight()); 
			  
			 }
			  //返回加载出来的图片 
			  return drawable;
		} }; 
}
