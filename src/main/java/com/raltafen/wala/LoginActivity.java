/*
 * Collects an account and password, and when both are non-blank posts them to the login endpoint
 * on an AsyncTask, together with device, location and city data from the application session. The
 * background step parses the XML reply into a LoginFeed through CommSAXParserUtil. onPostExecute
 * then runs on the UI thread and does one of three things: it shows a network error, shows the
 * server's error text, or stores the member in app.session and the account in SharedPreferences
 * before finishing with LOGIN_SUCCESS_CODE. A registration through SignActivity comes back with
 * its email and password through onActivityResult, which reruns the same task with isNewMember
 * set.
 */
package com.raltafen.wala;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.GewaraAppClub;
import com.raltafen.R;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.util.Utils;
import com.raltafen.xml.CommSAXParserUtil;
import com.raltafen.xml.model.LoginFeed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * 登录. On success it fills the session and the stored account, then returns LOGIN_SUCCESS_CODE.
 * A member who has just registered through SignActivity is logged in directly and then led to
 * PersonInfoSetupActivity.
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Passed to setResult after a successful login, so the caller can tell a login apart from a
	 * plain back press.
	 */
	public final static int LOGIN_SUCCESS_CODE = 10;
	/**
	 * Ties the SignActivity launch to its answer in onActivityResult.
	 */
	private final int SIGN_REQUEST_CODE = 1;
	private EditText accountEt, passwordEt;
	private Button loginBtn;
	private TextView txRegister;
	private ProgressDialog mProgressDialog;
	/**
	 * Written on the task's background thread and read in onPostExecute; it stays null until a
	 * reply parses.
	 */
	private LoginFeed loginFeed;
	// 刚注册的会员, 登录后进入资料设置
	private boolean isNewMember = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		findViews();
		initViews();
	}

	private void findViews() {
		accountEt = (EditText) findViewById(R.id.login_account);
		passwordEt = (EditText) findViewById(R.id.login_password);
		loginBtn = (Button) findViewById(R.id.login_btn);
		txRegister = (TextView) findViewById(R.id.txRegister);
	}

	private void initViews() {
		loginBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Trimmed, so surrounding spaces are neither checked, sent nor stored.
				String account = accountEt.getText().toString().trim();
				String password = passwordEt.getText().toString().trim();
				// 检查输入信息
				if (StringUtils.isBlank(account)) {
					showToast(R.string.check_null_account);
				} else if (StringUtils.isBlank(password)) {
					showToast(R.string.check_null_password);
				} else {
					// Account and password must stay in this order; doInBackground reads them as
					// params[0] and params[1].
					new GetUserLoginTask().execute(account, password);
				}
			}
		});
		txRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, SignActivity.class);
				startActivityForResult(intent, SIGN_REQUEST_CODE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 注册成功: 用新账号直接登录
		if (requestCode == SIGN_REQUEST_CODE && resultCode == SignActivity.SIGN_SUCCESS_CODE && data != null) {
			// Reached only when the request code, the result code and a non-null intent all match;
			// a cancelled registration leaves the fields as they were.
			String email = data.getStringExtra(SignActivity.EMAIL);
			String password = data.getStringExtra(SignActivity.PASSWORD);
			accountEt.setText(email);
			passwordEt.setText(password);
			// Set before the task starts so that onPostExecute opens profile setup after a
			// successful login.
			isNewMember = true;
			new GetUserLoginTask().execute(email, password);
		}
	}

	/**
	 * One login attempt. doInBackground returns 1 once a feed has parsed and -2 on an IOException
	 * or an empty parse. The account and password fields keep the submitted values so that they
	 * can be stored after success.
	 */
	class GetUserLoginTask extends AsyncTask<String, Void, Integer> {
		String password = "";
		String account = "";

		@Override
		protected void onPreExecute() {
			// Shown on the UI thread; onPostExecute dismisses it and clears the field for every
			// result.
			mProgressDialog = ProgressDialog.show(LoginActivity.this, getString(R.string.login_title), getString(R.string.login_message));
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			// Both default to 0.0 when the session holds no location, so pointx and pointy are
			// then sent as "0.0".
			double pointX = 0.0;
			double pointY = 0.0;
			// 当前位置取经纬度
			Location location = (Location) app.session.get("gps_cur_location");
			if (location != null) {
				// pointx carries the longitude and pointy the latitude.
				pointX = location.getLongitude();
				pointY = location.getLatitude();
			}

			// Cleared so that a feed from an earlier attempt cannot pass the null check below.
			loginFeed = null;
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_API_KEY");
			postdata.put("encryptCode", StringUtils.md5("YOUR_API_SECRET"));
			postdata.put("username", params[0]);
			account = params[0];
			postdata.put("password", params[1]);
			password = params[1];
			postdata.put("pointx", pointX + "");
			postdata.put("pointy", pointY + "");
			postdata.put("appSource", "AS07");
			postdata.put("osType", "ANDROID");
			postdata.put("deviceid", ((GewaraAppClub) getApplication()).deviceid);
			// Concatenation turns a missing city code into the text "null" instead of throwing.
			postdata.put("citycode", app.session.get("city_code") + "");
			postdata.put("osVersion", ((GewaraAppClub) getApplication()).osVersion);
			postdata.put("mobileType", ((GewaraAppClub) getApplication()).mobileType);
			postdata.put("version", "1.0");
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("apptype", "cinema");
			try {
				// loginFeed is checked straight after this call returns, so a null response, or a
				// listener that has not run by then, counts as failure.
				httpUtil.makeHTTPRequest("https://api.service.example/api/mobile/login.xhtml", postdata, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									CommSAXParserUtil parserUtil = new CommSAXParserUtil();
									loginFeed = (LoginFeed) parserUtil.getFeed(CommSAXParserUtil.LOGINHANDLER, response);
								}
							}
						}, 1);
				if (loginFeed == null) {
					// Routes a missing or unparsable reply into the same -2 result as a network
					// failure.
					throw new IOException();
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
			if (result == -2) {
				Utils.Log(TAG, "GetUserLoginTask failure!");
				showDialog(Constant.NETWORK_ERROR);
			} else if (result == 1) {
				// Any non-blank code takes the error branch, whatever its value.
				if (StringUtils.isNotBlank(loginFeed.code)) {
					// 用户名或密码错误: 显示服务器的提示, 留在本页
					Utils.Log(TAG, "login failure! error:" + loginFeed.code + "," + loginFeed.error);
					showToast(loginFeed.error);
				} else {
					Utils.Log(TAG, "login success!");
					// Member fields come from the parsed Login; the password and account are the
					// task's copies of what the user submitted.
					app.session.put("memberEncode", loginFeed.getLogin().memberEncode);
					app.session.put("memberID", loginFeed.getLogin().memberID);
					app.session.put("user_state", Constant.USER_STATE_LOGIN);
					app.session.put("mobile", loginFeed.getLogin().mobile);
					app.session.put("user_password", password);
					app.session.put("user_account", account);
					app.session.put("nickName", loginFeed.getLogin().nickName);
					// 保存账号, 供自动登录使用
					SharedPreferences sp = getSharedPreferences("Gewara", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("user", account);
					editor.putString("pwd", StringUtils.encryptAES(password, "0a2455c"));
					// commit writes synchronously, so the account is on disk before the activity
					// finishes.
					editor.commit();
					if (isNewMember) {
						// Started before finish so that a new member lands on profile setup as
						// this screen closes.
						startActivity(new Intent(LoginActivity.this, PersonInfoSetupActivity.class));
					}
					// Set before finish so that the caller receives LOGIN_SUCCESS_CODE.
					setResult(LOGIN_SUCCESS_CODE);
					finish();
				}
			}
		}
	}

}
