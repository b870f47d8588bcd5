/*
 * Shows a list of other apps fetched from a remote XML endpoint and opens an app's link when its
 * row is tapped. onCreate builds the views and then starts GetMoreAppListTask. The task sends
 * fixed parameters plus the session's version in the background and parses the reply into a
 * MoreAppList. Back on the UI thread it copies each AppInfo into an AppItem in the shared appList
 * and notifies AppAdapter, which draws its rows straight from that list. A failure code shows an
 * error dialog instead.
 */
package com.raltafen.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.adapter.MImageLoader;
import com.raltafen.model.AppInfo;
import com.raltafen.model.AppItem;
import com.raltafen.model.MoreAppList;
import com.raltafen.util.CommHttpClientUtil;
import com.raltafen.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class MoreAppActivity extends BaseActivity {

	public static final String TAG = MoreAppActivity.class.getSimpleName();

	private ListView lvAppList;
	private AppAdapter appAdapter;
	private ArrayList<AppItem> appList;
	private LayoutInflater inflater;
	private MImageLoader imageLoader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_app_activity);

		// Created before any row can be drawn, since getView asks it for every row's icon.
		imageLoader = new MImageLoader(app);
		
		findViews();

		initViews();

		// Started only after initViews, because onPostExecute appends to appList and notifies
		// appAdapter, and both are created there.
		new GetMoreAppListTask().execute();
		
	}

	private void findViews() {
		inflater = getLayoutInflater();
		lvAppList = (ListView) findViewById(R.id.lvAppList);
	}

	private void initViews() {
		
		appList = new ArrayList<AppItem>();
		appAdapter = new AppAdapter();
		lvAppList.setAdapter(appAdapter);
		lvAppList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Utils.Log("", "clicked");
				// getItemId returns the position, so id indexes appList directly; tapping the
				// third row gives id 2 and reads appList.get(2).
				String url = appList.get((int) id).getAppURL();
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

			}
		});

	}

	/**
	 * Holds no data of its own: the count, the items and each row's text and icon come from the
	 * outer appList, so the list shows what onPostExecute appended once notifyDataSetChanged runs.
	 */
	class AppAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return appList.size();
		}

		@Override
		public Object getItem(int position) {
			return appList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not used, so each call inflates a new row from app_list_item.
			View view = inflater.inflate(R.layout.app_list_item, null);

			ImageView imgIcon = (ImageView) view.findViewById(R.id.imgAppIcon);
			TextView tvAppName = (TextView) view
					.findViewById(R.id.tvAppName);
			TextView tvAppSize = (TextView) view
					.findViewById(R.id.tvAppSize);

			tvAppName.setText(appList.get(position).getAppName());
			tvAppSize.setText(appList.get(position).getAppSize());
			
			Bitmap bm = imageLoader.getBitmap(appList.get(position).getAppIcon()); 
			imgIcon.setImageBitmap(bm);

			return view;
		}

	}

	/**
	 * Reports its outcome as a code, 5678 for a parsed reply and 2222 for any failure. It keeps
	 * the parsed MoreAppList in a field so onPostExecute can read what doInBackground stored.
	 */
	class GetMoreAppListTask extends AsyncTask<String, Void, Integer> {

		private ProgressDialog proDialog;
		private MoreAppList moreAppList;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The progress dialog appears only while appList is still empty; otherwise proDialog
			// stays null and onPostExecute skips the dismiss.
			if(appList == null || appList.size() == 0){
				proDialog = new ProgressDialog(MoreAppActivity.this);
				proDialog.setMessage("数据加载中");
				proDialog.show();
				proDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						// Back closes only the dialog. Returning false leaves the key unconsumed,
						// and the task keeps running.
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							dialog.dismiss();
						}
		
						return false;
					}
				});
			}
		}

		@Override
		protected Integer doInBackground(String... params) {

			Map<String, String> parameterMap = new HashMap<String, String>();

			parameterMap.put("key", "YOUR_APP_KEY");
			parameterMap.put("apptype", "bar");
			parameterMap.put("osType", "ANDROID");
			parameterMap.put("version", "1.0");
			String version = (String) app.session.get("version");
			parameterMap.put("appVersion", version);

			// The map is replaced by whatever ParserParams returns, so the request carries that
			// map rather than the five entries put above.
			parameterMap = CommHttpClientUtil.ParserParams(parameterMap);

			String url = "https://api.bar-app.example/api/common/otherAppList.xhtml";

			CommHttpClientUtil comm = new CommHttpClientUtil();

			try {
				comm.makeHTTPRequest(url, parameterMap, null,
						new CommHttpClientUtil.OnResponseReceivedListener() {
							@Override
							public void onResponseReceived(
									InputStream responseStream, int id) {
								if (responseStream != null) {
									Serializer serializer = new Persister();
									try {
										// The false argument turns off Simple XML's strict mode,
										// so elements with no matching field are ignored. A parse
										// exception is printed and leaves moreAppList null.
										moreAppList = serializer.read(MoreAppList.class,
												responseStream, false);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, 1);

				// moreAppList is read right after makeHTTPRequest returns, so a reply counts only
				// if the listener set it by then. Null is turned into an IOException so that every
				// failure ends up returning 2222.
				if (moreAppList == null) {
					throw new IOException();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return 2222;
			}

			return 5678;

		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			
			if(proDialog != null){
				proDialog.dismiss();
			}

			if (result == 5678) {

				// If the reply has no appInfoList, nothing is appended, but the adapter is still
				// notified below.
				if (moreAppList.appInfoList != null) {
					for (int i = 0; i < moreAppList.appInfoList.size(); i++) {
						AppInfo appinfo = moreAppList.appInfoList.get(i);
						AppItem appitem = new AppItem();
						appitem.setAppIcon(appinfo.appLogo);
						appitem.setAppName(appinfo.appName);
						appitem.setAppSize(appinfo.appSize);
						appitem.setAppURL(appinfo.appUrl);
						// Rows are appended after any entries already in appList; the list is
						// never cleared first.
						appList.add(appitem);
					}

				}

				appAdapter.notifyDataSetChanged();

			} else if (result == 2222) {
				showErrorDialog(MoreAppActivity.this, "请求数据失败，请稍候再试");
				return;
			}

		}

	}
}
