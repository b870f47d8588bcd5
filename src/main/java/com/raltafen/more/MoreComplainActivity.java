/*
 * Collects a complaint and a contact email, checks both, and posts them with fixed keys to a
 * remote endpoint. onCreate reads the logged-in account from the session so initViews can prefill
 * the email when it looks like an address. findViews schedules the soft keyboard to open half a
 * second later. The send button runs three checks in order, and each failing check shows an alert
 * and stops. Only when all three pass does it start SendComplainTask, which parses the reply into
 * the shared feed field and returns 1, -1 or -2 for onPostExecute to turn into a dialog.
 */
package com.raltafen.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.xml.SaxParserUtil;
import com.raltafen.xml.model.Feed;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MoreComplainActivity extends BaseActivity{
	
	private Button btnSend;
	private EditText complainContentET,emailET;
	private Feed feed;
	
	private ProgressDialog progressDialog;
	/**
	 * Null when the session has no account; initViews uses it only after the isNotBlank check.
	 */
	private String username;//this is email if the user logined
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_send_complain);
		
		username = (String) app.session.get("user_account");
		
		findViews();
		initViews();
	}
	
	private void findViews(){
		btnSend = (Button) findViewById(R.id.btn_send);
		complainContentET = (EditText) findViewById(R.id.more_complain_content);
		//show the soft keyboard shortly after the screen opens
		Timer time = new Timer();
		// Runs once after 500 ms on the Timer's own thread, and cancels the Timer from inside run
		// so its thread ends after this single task.
		time.schedule(new TimerTask(){
			public void run(){
				InputMethodManager imm = (InputMethodManager)complainContentET.getContext().getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
				time.cancel();
			}
		}, 500);
		emailET = (EditText) findViewById(R.id.more_complain_email);
	}
	
	private void initViews(){
		// Prefilled only when the account is non-blank and also passes checkEmail, so an account
		// name that is not an email leaves the field empty.
		if(StringUtils.isNotBlank(username) && StringUtils.checkEmail(username)){
			emailET.setText(username);
		}
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String content = complainContentET.getText().toString();
				//content is required!
				if(StringUtils.isBlank(content)){
					new AlertDialog.Builder(MoreComplainActivity.this).
					setTitle(R.string.exit_title).
					setMessage(getString(R.string.more_complain_content)).
					setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).
					show();
					return;
				}
				String email = emailET.getText().toString();
				//email is required!
				if(StringUtils.isBlank(email)){
					new AlertDialog.Builder(MoreComplainActivity.this).
					setTitle(R.string.exit_title).
					setMessage(getString(R.string.more_complain_requied_email)).
					setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).
					show();
					return;
				}
				//check the email's format;
				if(!StringUtils.checkEmail(email)){
					new AlertDialog.Builder(MoreComplainActivity.this).
					setTitle(R.string.exit_title).
					setMessage(getString(R.string.more_complain_emailformat_error)).
					setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).
					show();
					// Only the malformed email is cleared; the complaint text is kept for the next
					// try.
					emailET.setText("");
					return;
				}
				
				// The argument order matches the params indexes in doInBackground: 0 is the email,
				// 1 is the body and 2 is the phone type.
				new SendComplainTask().execute(email,content,"android");
			}
		});
	}
	
	class SendComplainTask extends AsyncTask<String, Void, Integer>{
		
		protected void onPreExecute() {
			// Stored in the activity field so onPostExecute can dismiss it and then null it.
			progressDialog = ProgressDialog.show(MoreComplainActivity.this, getString(R.string.send_wala_title), getString(R.string.send_wala_message));
			super.onPreExecute();
		};

		@Override
		protected Integer doInBackground(String... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();
			postdata.put("key", "YOUR_APP_KEY");
			// The encryptCode value is the StringUtils.md5 digest of the fixed string.
			postdata.put("encryptCode", StringUtils.md5("YOUR_ENCRYPT_SECRET"));
			postdata.put("version", "1.0");
			String version = (String) app.session.get("version");
			postdata.put("appVersion", version);
			postdata.put("email", params[0]);
			postdata.put("body", params[1]);
			postdata.put("tag", "bar");
			postdata.put("apptype", "bar");
			postdata.put("phonetype", params[2]);
			String url = "https://api.bar-app.example/api/mobile/addComplain.xhtml";
			// Reset before each request so a Feed left over from an earlier send is not taken as
			// this reply.
			feed = null;
			try {
				httpUtil.makeHTTPRequest(url, postdata,
						null, new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(
									InputStream responseStream, int id) {
								if (responseStream != null) {
									feed = SaxParserUtil.getParseObject(Feed.class, Feed.getParserPropertyMap(), "data", responseStream);
								}
							}
						}, 1);
				// A missing or unparsed reply becomes an IOException and returns -2, the same code
				// as a network failure.
				if (feed == null) {
					throw new IOException();
				}
				// A reply with any non-null error returns -1, and onPostExecute shows that error
				// text as the alert message.
				if (feed.error != null) {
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
			progressDialog.dismiss();
			progressDialog = null;

			// -2 shows the shared network-error dialog; every other code takes the else branch.
			if (result == -2) {
				showDialog(Constant.NETWORK_ERROR);
			} else {
				if (result == 1) {
					new AlertDialog.Builder(MoreComplainActivity.this).
					setTitle(R.string.exit_title).
					setMessage(R.string.more_complain_send_success).
					setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							MoreComplainActivity.this.finish();
						}
					}).
					show();
					// The fields are cleared as soon as the alert is shown, before the user
					// confirms; confirming then finishes the activity.
					complainContentET.setText("");
					emailET.setText("");
				} else if (result == -1) {
					new AlertDialog.Builder(MoreComplainActivity.this).
					setTitle(R.string.exit_title).
					setMessage(feed.error).
					setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).
					show();
				}
				super.onPostExecute(result);
			}

		}
	}

}
