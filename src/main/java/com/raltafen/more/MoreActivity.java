/*
 * Runs the "more" menu screen: each row opens a sub-screen, the account row picks account
 * management or login from the session state, and the share row opens an SMS draft. A push
 * checkbox stores its state under "pushstatus" in the "Gewara" preferences and sends it, with the
 * device id and C2DM registration id, through AddDeviceToken. The upgrade row starts GetUpGrade,
 * whose result may lead to a confirm dialog, downFile, a signer check and the package installer.
 * The background tasks hand their parsed replies to onPostExecute through the feed and upGrade
 * fields, and pBar must be built before downFile runs.
 */
package com.raltafen.more;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltafen.BaseActivity;
import com.raltafen.GewaraAppClub;
import com.raltafen.R;
import com.raltafen.model.SignAndCollection;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Constant;
import com.raltafen.util.StringUtils;
import com.raltafen.wala.LoginActivity;
import com.raltafen.wineactivity.WineActActivity;
import com.raltafen.wineclub.WineClubListActivity;
import com.raltafen.xml.SaxParserUtil;
import com.raltafen.xml.model.UpGrade;
import com.google.android.c2dm.C2DMessaging;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreActivity extends BaseActivity {

	private Intent intent;
	
	private CheckBox pushCb;
	private TextView changeCityTV;
	private TextView tvVersion;

	/**
	 * Request code for the account or login screen; onActivityResult takes no action on it.
	 */
	private final static int ACCOUNT_SETTING = 22;
	
	/**
	 * Request code checked in onActivityResult together with result code 10 to refresh the city
	 * name.
	 */
	private final static int CITY_REQUEST_CODE = 2;
	private ProgressDialog pBar;
	private TextView isLogin_txt;
	/**
	 * Created on the main thread, so runnables posted from the download thread run there.
	 */
	private Handler handler = new Handler();
	
	// device token
	private String deviceid;
	/**
	 * C2DM registration id; when it is blank, AddDeviceToken sends nothing.
	 */
	private String devicetoken;
	/**
	 * Reply of the last AddDeviceToken request, written in doInBackground and read in
	 * onPostExecute for its error text.
	 */
	private SignAndCollection feed;
	private SharedPreferences sp;
	private Context context;

	// upgrade
	private UpGrade upGrade;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more);

		((GewaraAppClub) this.getApplication()).menuCurAct = Constant.MENU_MOREACT;
		// findViews must come first: the push checkbox it fetches is used further down this
		// method.
		findViews();
		initViews();
		// Used later by the upgrade toast and dialogs; it is set before any listener here can
		// fire.
		context = this;

		String cityname = (String) app.session.get("city_name");

		deviceid = (String) app.session.get("deviceId");
		// Read only here, so the registration id sent with each push change is the one present
		// when the screen was created.
		devicetoken = C2DMessaging.getRegistrationId(this);
		RelativeLayout activityRL = (RelativeLayout) findViewById(R.id.more_event);
		activityRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this, MoreAppActivity.class);
				MoreActivity.this.startActivity(intent);
			}
		});

		RelativeLayout accountSetRL = (RelativeLayout) findViewById(R.id.more_account_set);
		accountSetRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the logged-in state opens account management; a missing or other state goes
				// to login.
				Integer user_state = (Integer) app.session.get("user_state");
				if (user_state != null && user_state == Constant.USER_STATE_LOGIN)
					intent = new Intent(MoreActivity.this,
							MoreAccountManagerActivity.class);
				else {
					intent = new Intent(MoreActivity.this, LoginActivity.class);
				}
				startActivityForResult(intent, ACCOUNT_SETTING);
			}
		});

		RelativeLayout aboutGwRL = (RelativeLayout) findViewById(R.id.more_about_us);
		aboutGwRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this, MoreAboutUsActivity.class);
				MoreActivity.this.startActivity(intent);
			}
		});

		RelativeLayout serverRL = (RelativeLayout) findViewById(R.id.more_service_terms);
		serverRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this, MoreAboutServiceActivity.class);
				MoreActivity.this.startActivity(intent);
			}
		});

		RelativeLayout shareRL = (RelativeLayout) findViewById(R.id.more_share);
		shareRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				intent = new Intent(Intent.ACTION_VIEW);
				// The sms_body extra together with this MIME type asks the messaging app for a new
				// draft holding the recommendation text.
				intent.putExtra("sms_body",
						getString(R.string.more_recommand_text));
				intent.setType("vnd.android-dir/mms-sms");
				startActivity(intent);
			}
		});

		RelativeLayout upgradeRL = (RelativeLayout) findViewById(R.id.more_upgrade);
		upgradeRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(context, "检测新版本中，请稍后！", Toast.LENGTH_LONG)
						.show();
				// Each tap starts a new check task; its reply is handled in
				// GetUpGrade.onPostExecute.
				new GetUpGrade().execute();
			}
		});

		RelativeLayout complainRL = (RelativeLayout) findViewById(R.id.more_complain);
		complainRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(MoreActivity.this,
						MoreComplainActivity.class);
				MoreActivity.this.startActivity(intent);
			}
		});

		sp = getSharedPreferences("Gewara" , MODE_PRIVATE);
		// Push defaults to on ("1") when nothing is stored yet.
		String pushStatus = sp.getString("pushstatus", "1");
		// Set before the listener is attached, so restoring the saved state does not send a
		// request.
		pushCb.setChecked(pushStatus.equals("1"));

		pushCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putString("pushstatus", isChecked ? "1" : "0");
				// Committed before the task starts, because getRights reads the value back from
				// the preferences.
				ed.commit();
				// Parameters in order: device id, registration id, rights JSON; doInBackground
				// reads them by index.
				new AddDeviceToken().execute(deviceid,devicetoken, getRights());
			}
		});
	}

	/**
	 * Builds the rights payload from the stored push flag; for example, after the box is unchecked
	 * it returns {"pushstatus":"0"}.
	 */
	private String getRights(){
		JSONObject obj = new JSONObject();
		sp = getSharedPreferences("Gewara" , MODE_PRIVATE);
		try {
			obj.put("pushstatus", sp.getString("pushstatus", "1"));
		} catch (JSONException ignored) {
		}
		return obj.toString();
	}
	@Override
	protected void onResume() {
		super.onResume();
		((GewaraAppClub) this.getApplication()).menuCurAct = Constant.MENU_MOREACT;
		Integer user_state = (Integer) app.session.get("user_state");
		// Checked on every resume so the label follows a login or logout done on another screen.
		if (user_state != null && user_state == Constant.USER_STATE_LOGIN) {
			isLogin_txt.setText("已登录");
		} else {
			isLogin_txt.setText("未登录");
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Only the city screen's result code 10 refreshes the city label from the session and then
		// opens the club list.
		if (CITY_REQUEST_CODE == requestCode && resultCode == 10) {
			changeCityTV.setText((String) app.session.get("city_name"));
			intent = new Intent(MoreActivity.this, WineClubListActivity.class);
			MoreActivity.this.startActivity(intent);
		}
	}

	/**
	 * find view by id
	 */
	private void findViews() {
		isLogin_txt = (TextView) findViewById(R.id.isLogin_txt);
		tvVersion = (TextView) findViewById(R.id.version_txt);
		// The version label is filled from the application object, not from the package info.
		tvVersion.setText(((GewaraAppClub)getApplication()).version);

		pushCb = (CheckBox) findViewById(R.id.more_push_status);
	}

	private void initViews() {
	}

	void downFile(final String url) {
		// pBar must already be built by the upgrade dialog's confirm button before this is called.
		pBar.show();
		// Network and file work run off the main thread; UI steps after the download are posted
		// through handler.
		new Thread("downloadApp") {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				// the package comes over HTTPS only; api.host swaps its host as for the backend
				HttpGet get = new HttpGet(CommHttpClientUtil.replaceApiHost(url.replaceFirst("^http://", "https://")));
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// The file name is fixed, so each download overwrites the previous package
						// on external storage.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"raltafen_new.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						// progress advances one step per hundredth of the content length
						Integer value = Integer.valueOf(length / 100 + "");
						// Example: a 204800-byte file gives value 2048; when count first passes
						// 2048, temp becomes 2, the next threshold is 4096 and the bar shows 2,
						// and passing 202752 finally sets it to 100.
						int temp = 1;
						int i = value;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							if (count > i) {
								i = value * ++temp;
								pBar.setProgress(temp);
							}
						}

					}
					// Flushing and closing before the signer check makes sure the whole package is
					// on disk when it is read.
					if (fileOutputStream != null) {
						fileOutputStream.flush();
						fileOutputStream.close();
					}

					// 与本应用签名不同(或无签名)的安装包不安装
					final File apk = new File(Environment.getExternalStorageDirectory(), "raltafen_new.apk");
					// Checked on this background thread; only the boolean result is handed to the
					// main thread.
					final boolean sameSigner = WineActActivity.isSignedBySameKey(MoreActivity.this, apk);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The progress dialog is closed in both cases, and a package from
							// another signer is deleted rather than installed.
							pBar.cancel();
							if (!sameSigner) {
								apk.delete();
								return;
							}

							Intent intent = new Intent(Intent.ACTION_VIEW);
							// This MIME type on a file URI hands the downloaded package to the
							// system installer.
							intent.setDataAndType(Uri.fromFile(new File(
									Environment.getExternalStorageDirectory(), "raltafen_new.apk")),
									"application/vnd.android.package-archive");
							startActivity(intent);
						}
					});
				} catch (ClientProtocolException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}.start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on this screen asks for confirmation instead of just leaving; returning true
		// consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.exit_title);
			builder.setMessage(R.string.exit_message)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (dialog != null)
										dialog.dismiss();
									// On confirm the app's cache is cleared and all its activities
									// are closed through the inherited helpers.
									clearApplicationCache();
									closeAllActivities();
								}
							}).setNegativeButton(R.string.cancle, null);

			builder.create().show();
			return true;
		} else
			return super.onKeyDown(keyCode, event);

	};

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder = null;
		switch (id) {
		// Shown by GetUpGrade when the check fails; the confirm button runs the check again.
		case Constant.NETWORK_ERROR:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.network_error_title);
			builder.setMessage(R.string.network_error_message);
			builder.setPositiveButton(R.string.confirm,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							new GetUpGrade().execute();
							dialog.dismiss();

						}
					});
			builder.setNegativeButton(R.string.cancle,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;

		default:
			// Other ids fall through to the default handling.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Registers the device's push token and rights with the server. Result 1 means sent without
	 * error or skipped for a blank token, -1 means the server returned error text, and -2 means no
	 * usable reply.
	 */
	class AddDeviceToken extends AsyncTask<String, Void, Integer> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(String... params) {
			int result = 1;
			// Without a registration id nothing is sent and the task reports 1 silently.
			if(StringUtils.isBlank(params[1])) {
				result = 1;
			}else{
				CommHttpClientUtil httpUtil = new CommHttpClientUtil();
				HashMap<String, String> postdata = new HashMap<String, String>();

				postdata.put("key", "APP_KEY_PLACEHOLDER");
				// The secret is sent as its MD5 hash, the same way as in GetUpGrade.
				postdata.put("encryptCode", StringUtils.md5("APP_SECRET_PLACEHOLDER"));
				postdata.put("tag", "ANDROID");
				postdata.put("deviceid", params[0]);
				postdata.put("devicetoken", params[1]);
				postdata.put("rights", params[2]);
				postdata.put("apptype", "bar");
				// Cleared first so a missing or unparsable reply is seen as null below and
				// reported as -2 rather than reusing an earlier one.
				feed = null;
				try {
					httpUtil.makeHTTPRequest("https://api.ticketsite.example/api/mobile/addDeviceToken.xhtml",
							postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {

								@Override
								public void onResponseReceived(InputStream response,
										int requestID) {
									if (response != null) {
										try {
											feed = serializer.read(SignAndCollection.class, response,false);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							},1);
					// Throwing here folds a missing reply into the same -2 path as a network
					// failure.
					if (feed == null) {
						throw new IOException();
					}
					if(StringUtils.isNotBlank(feed.error)){
						result = -1;
					}
				} catch (IOException e) {
					result = -2;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == -2) {
				Log.d(TAG, "AddDeviceToken failure");
			} else if(result == -1){
				// Only a server error is shown to the user; network failures are just logged.
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(feed.error)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}
		}
	}
	/**
	 * Asks the server for a newer app version and offers to download it.
	 */
	class GetUpGrade extends AsyncTask<Void, Void, Integer> {

		/**
		 * Returns 1 when a reply parses with an empty code, -1 when it carries a code, and -2 when
		 * nothing parses or the request fails.
		 */
		@Override
		protected Integer doInBackground(Void... params) {
			CommHttpClientUtil httpUtil = new CommHttpClientUtil();
			HashMap<String, String> postdata = new HashMap<String, String>();

			postdata.put("key", "APP_KEY_PLACEHOLDER");
			postdata.put("encryptCode",
					StringUtils.md5("APP_SECRET_PLACEHOLDER"));
			postdata.put("tag", getString(R.string.tag));
			postdata.put("version", "1.0");
			// The installed version is sent from the session, while the comparison in
			// onPostExecute uses the package's versionCode.
			postdata.put("appVersion", (String) app.session.get("version"));
			postdata.put("apptype","bar");
			postdata.put("appSource","AS07");
			try {

				httpUtil.makeHTTPRequest("https://api.ticketsite.example/api/mobile/upGrade.xhtml",
						postdata, null, new CommHttpClientUtil.OnResponseReceivedListener() {

							@Override
							public void onResponseReceived(InputStream response,
									int requestID) {
								if (response != null) {
									upGrade = SaxParserUtil.getParseObject(
											UpGrade.class, UpGrade.getParserPropertyMap(),
											"data", response);
								}
							}
						},1);
				if (upGrade == null) {
					throw new IOException();
				} else if (StringUtils.isNotBlank(upGrade.code)) {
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
			// A failed check opens the retry dialog built in onCreateDialog.
			if (result == -2) {
				showDialog(Constant.NETWORK_ERROR);
			}

			else if (result == 1) {

				PackageManager manager = context.getPackageManager();
				PackageInfo info;

				try {
					info = manager.getPackageInfo(context.getPackageName(), 0);
					Integer versionCode = info.versionCode;
					// A blank server versionCode counts as 0, which is never above a non-negative
					// installed code; for example, server "12" against installed 10 opens the
					// update dialog.
					String latestVersionCode = StringUtils.isBlank(upGrade.versionCode) ? "0"
							: upGrade.versionCode;
					if (Integer.valueOf(latestVersionCode) > versionCode) {

						new AlertDialog.Builder(MoreActivity.this)
								.setTitle(R.string.exit_title)
								.setMessage(
										getString(R.string.update_message1)
												+ upGrade.versionName
												+ getString(R.string.update_message2))
								.setPositiveButton(R.string.confirm,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {

												// The progress dialog is built here, before downFile
												// shows it; setMax(100) matches the hundredth steps
												// counted there.
												pBar = new ProgressDialog(
														context);
												pBar.setTitle(getString(R.string.update_title));
												pBar.setMessage(getString(R.string.download_title));
												pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
												pBar.setMax(100);
												downFile(upGrade.upGradeUrl);
											}
										})
								.setNegativeButton(R.string.cancle,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Thread thread = Thread
														.currentThread();
                                                if (thread.getName().equals("downloadApp"))
                                                    thread.stop();
												dialog.dismiss();
											}
										}).show();
					} else {
						// An equal or older server version only gets a short toast.
						Toast.makeText(context,
								getString(R.string.not_update), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (PackageManager.NameNotFoundException e) {
				}

			} else if (result == -1) {
				// A reply with a code shows the server's error text.
				new AlertDialog.Builder(MoreActivity.this)
						.setTitle(R.string.exit_title)
						.setMessage(upGrade.error)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).show();
			}

		}
	}

}
