/*
 * Registers a new account. The sign button first requires the agreement box, then checks nickname,
 * password and email in order and shows a toast for the first failure only. When every check
 * passes, GetUserSignTask posts the fields with the session location and device details. On
 * success this screen returns SIGN_SUCCESS_CODE with the email and password as extras; a server
 * error shows the returned message, and a network failure is only logged.
 */
package com.raltafen.wala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.BaseActivity;
import com.raltafen.GewaraAppClub;
import com.raltafen.R;
import com.raltafen.model.SignAndCollection;
import com.raltafen.more.MoreAboutServiceActivity;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.xml.SaxParserUtil;
import com.raltafen.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class SignActivity extends BaseActivity{
	/**
	 * Result code for a completed sign-up; the caller reads the credentials from extras keyed by
	 * EMAIL and PASSWORD.
	 */
	public final static int SIGN_SUCCESS_CODE = 10;
	/**
	 * Request code for the agreement screen. onActivityResult only calls super, so returning from
	 * it leaves the checkbox unchanged.
	 */
	private final int GO_READ_PACT = 1;
	/**
	 * Shared between doInBackground, which fills it, and onPostExecute, which reads its error.
	 */
	private Feed feed;
	private Button signBtn;
	private TextView goto_read_pact;
	private CheckBox read_pact;
	private EditText nicknameEt, passwordEt, emailEt;
	private Double pointX,pointY;
	private ProgressDialog mProgressDialog;
	SignAndCollection ret = null;
	public final static String EMAIL = "email";
	public final static String PASSWORD = "password";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign);
		findViews();
		initViews();
		initData();
	}

	private void findViews() {
		read_pact = (CheckBox)findViewById(R.id.read_pact);
		goto_read_pact = (TextView) findViewById(R.id.goto_read_pact);
		signBtn = (Button) findViewById(R.id.sign_up_btn);
		nicknameEt = (EditText) findViewById(R.id.sign_nickname);
		passwordEt = (EditText) findViewById(R.id.sign_password);
		emailEt = (EditText) findViewById(R.id.sign_email);
	}

	private void initViews() {
		goto_read_pact.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(SignActivity.this, MoreAboutServiceActivity.class);
				startActivityForResult(intent, GO_READ_PACT);
			}
		});
		signBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// No field is validated until the agreement box is ticked.
				if(!read_pact.isChecked()){
					Toast.makeText(SignActivity.this, "请先阅读服务协议", Toast.LENGTH_SHORT).show();
				}else{
					String nickname = nicknameEt.getText().toString().trim();
					String password = passwordEt.getText().toString().trim();
					String email = emailEt.getText().toString().trim();
					// 检查输入信息
					if (StringUtils.isBlank(nickname)) {
						showToast(R.string.check_null_nickname);
					} else if (!StringUtils.checkNickName(nickname)) {
						showToast(R.string.check_invalid_nickname);
					} else if (StringUtils.isBlank(password)) {
						showToast(R.string.check_null_password);
					} else if (!StringUtils.checkPassword(password)) {
						showToast(R.string.check_invalid_password);
					} else if (StringUtils.isBlank(email)) {
						showToast(R.string.check_null_email);
					} else if (!StringUtils.checkEmail(email)) {
						showToast(R.string.check_invalid_email);
					} else{
						// Argument order matters: doInBackground reads nickname, password and
						// email by index 0, 1 and 2.
						new GetUserSignTask().execute(nickname, password, email);
					}
				}
			}
		});
	}
	private void initData() {
		// When no location is stored, pointX/pointY stay null and the request posts "null" for
		// both.
		Location location = (Location) app.session.get("gps_cur_location");
		if(location!=null){
			pointX = location.getLongitude();
			pointY = location.getLatitude();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Leaving by back sets no result, so the caller receives the default RESULT_CANCELED.
			isHandled = true;
		} else {// 其他键
			isHandled = super.onKeyDown(keyCode, event);
		}
		return isHandled;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	class GetUserSignTask extends AsyncTask<String, Void, Integer>{
		@Override
		protected void onPreExecute() {
			// The dialog is shown before the background work and dismissed in onPostExecute for
			// every outcome.
			mProgressDialog = ProgressDialog.show(SignActivity.this, getString(R.string.sign_title), getString(R.string.sign_message));
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(String... arg0) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_SECRET"));
			postdata.put("nickname", arg0[0]);
			postdata.put("password", arg0[1]);
			postdata.put("email", arg0[2]);
			postdata.put("pointx", pointX+"");
			postdata.put("pointy", pointY+"");
			postdata.put("appSource", "AS07");
			postdata.put("osType", "ANDROID");
			postdata.put("device", ((GewaraAppClub) getApplication()).deviceid);
			// Concatenation turns a missing city code into the text "null" rather than omitting
			// the field.
			postdata.put("citycode", app.session.get("city_code")+"");
			postdata.put("osVersion", ((GewaraAppClub) getApplication()).osVersion);
			postdata.put("mobileType", ((GewaraAppClub) getApplication()).mobileType);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String)app.session.get("version"));
			postdata.put("apptype", "bar");
			// Reset on each run so a feed from an earlier attempt cannot decide this result.
			feed = null;
			try {
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/savereg.xhtml", postdata, null, 
							new CommHttpClientUtil.OnResponseReceivedListener(){
								public void onResponseReceived(final InputStream response, int requestID) {
									if(response!=null){
										feed = (Feed) SaxParserUtil.getParseObject(Feed.class, Feed.getParserPropertyMap(), "data", response);
									}

								}
							}, 1); 
				// -1 is returned only when a feed was parsed and carries an error. No response, or
				// none that parses, is an I/O failure; a feed without an error falls through to 1.
				if(feed == null){
					throw new IOException();
				}
				// A parsed feed with no error falls through to 1.
				if(feed != null && feed.error!= null){
					return -1;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return 1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			mProgressDialog.dismiss();
			mProgressDialog = null;
			if(result == -2){
				// On -2 the progress dialog just closes; the user gets no message.
				Utils.Log(TAG, "GetUserSignTask failure!");
			}else if(result == 1){
				Utils.Log(TAG, "sign success!");
				Intent intent = new Intent();
				// The credentials are read again from the fields, trimmed the same way as before
				// validation, rather than taken from the task arguments.
				intent.putExtra(EMAIL, emailEt.getText().toString().trim());
				intent.putExtra(PASSWORD, passwordEt.getText().toString().trim());
				setResult(SIGN_SUCCESS_CODE, intent);
				finish();
			}else if(result == -1){
				// feed.error is non-null here, because -1 is returned only when it is set.
				showToast(feed.error);
			}
		}
	}


}
