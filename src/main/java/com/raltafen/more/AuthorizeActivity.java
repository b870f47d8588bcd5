/*
 * Signs a microblog account in through a two-step OAuth 1 flow shown in a WebView, then stores the
 * access token. onCreate reads the FLAG_SNS extra and starts RequestTokenTask, which fetches a
 * request token off the main thread and loads the provider's authorize page. When that page
 * redirects to the callback, OAuthWebViewClient starts GetAccessTokenTask, which exchanges the
 * token, saves it and closes the screen. The fields token, mOAuthService and FLAG_SNS carry state
 * from the first task to the second.
 */
package com.raltafen.more;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.brisatia.oauth1.OAuthService;
import com.brisatia.oauth1.OAuthToken;
import com.brisatia.oauth1.OAuthUtils;
import com.brisatia.oauth1.QQOAuthService;
import com.brisatia.oauth1.SinaOAuthService;
import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.util.Constant;
import com.raltafen.util.Utils;

public class AuthorizeActivity extends BaseActivity {
	private WebView webView;
	private ProgressBar oauthPb;
	private OAuthService mOAuthService;
	private OAuthToken token;
	private String url ;
	private ProgressDialog mProgressDialog;

	/**
	 * Selects the provider; read from the launching intent (0 when the extra is missing) and
	 * reused for the preference keys in saveAccessToken.
	 */
	private int FLAG_SNS=0;
	
	private static final int TASK_SUCCESS = 1;
	private static final int TASK_FAILURE = -1;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sync_authorize);
		url=null;
		findViews();
		initViews();
	}


	private void findViews() {
		webView = (WebView) findViewById(R.id.authorize);
		oauthPb = (ProgressBar) findViewById(R.id.oauth_pb);
	}

	/**
	 * Caching is off so the authorize page always comes from the network; zoom and a 25 percent
	 * initial scale fit the whole page on screen.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void initViews() {
		webView.setWebViewClient(new OAuthWebViewClient());
		webView.getSettings().supportZoom();
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setInitialScale(25);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		if(getIntent()!=null){
			FLAG_SNS = getIntent().getIntExtra("FLAG_SNS", 0);
			new RequestTokenTask().execute(FLAG_SNS);
		}
	}
	
	class RequestTokenTask extends AsyncTask<Integer, Void, Integer> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AuthorizeActivity.this, "",
					"正在请求授权......", true);
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// 1：新浪微博，3：腾讯微博
			switch (params[0]) {
			case Constant.WEIBO_FLAG_SINA:
				mOAuthService = new SinaOAuthService(getString(R.string.sina_app_key),
						getString(R.string.sina_app_secret));
				// Network call on the background thread; a null token makes the task report
				// failure.
				token = mOAuthService.getRequestToken();				
				url="https://api.t.sina.com.cn/oauth/authorize?oauth_token=";
				break;
			case Constant.WEIBO_FLAG_QQ:
				mOAuthService = new QQOAuthService(getString(R.string.qq_app_key),
						getString(R.string.qq_app_secret));
				token = mOAuthService.getRequestToken();
				url="https://open.t.qq.com/cgi-bin/authorize?oauth_token=";
				break;
			}
			// url becomes the prefix plus the token; a token abc yields the prefix ending in
			// oauth_token=abc.
			if (token != null) {
				url+=token.getToken();
				return TASK_SUCCESS;
			} else {
				return TASK_FAILURE;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (TASK_SUCCESS == result) {
				webView.loadUrl(url);
				Utils.Log(TAG,"RequestTokenTask success");
			} else {
				Utils.Log(TAG,"RequestTokenTask failure");
			}
			// The dialog closes in both outcomes; after a failure the WebView stays blank and the
			// screen stays open.
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	class GetAccessTokenTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected void onPreExecute() {
			mProgressDialog = ProgressDialog.show(AuthorizeActivity.this, "",
					"正在授权......", true);
		}

		@Override
		protected Integer doInBackground(String... params) {
			// params[0] is the callback URL; element 1 of its parsed form goes with the request
			// token to getAccessToken, and the result replaces the request token.
			String[] result = OAuthUtils.parse(params[0]);
			token = mOAuthService.getAccessToken(token, result[1]);

			if (token != null) {
				saveAccessToken(token,FLAG_SNS);
				return TASK_SUCCESS;
			} else {
				return TASK_FAILURE;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (TASK_SUCCESS == result) {
				Utils.Log(TAG,"GetAccessTokenTask success");
				//更新FLAG_SNS为0
				FLAG_SNS=0;
			} else {
				Utils.Log(TAG,"GetAccessTokenTask failure");
			}
			mProgressDialog.dismiss();
			mProgressDialog = null;
			// finish runs after success and failure alike.
			finish();
		}
	}
	/**
	 * 保存授权令牌
	 * 
	 * @param token
	 */
	public void saveAccessToken(OAuthToken token,int flagSns) {
		// Flags sync_sina or sync_qq, then stores token and secret under keys suffixed by flagSns,
		// so flagSns 3 gives AccessToken3 and AccessSecret3; commit writes before the method
		// returns.
		Utils.Log(TAG,"saveAccessToken");
		SharedPreferences sp = getSharedPreferences("Gewara",
				MODE_PRIVATE);
		Editor editor = sp.edit();

		switch (flagSns) {
		case Constant.WEIBO_FLAG_SINA:
			editor.putBoolean("sync_sina", true);
			break;
		case Constant.WEIBO_FLAG_QQ:
			editor.putBoolean("sync_qq", true);
			break;
		}
		editor.putString("AccessToken"+flagSns, token.getToken());
		editor.putString("AccessSecret"+flagSns, token.getSecret());
		editor.commit();
	}
	public class OAuthWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView loading the callback URL and starts the exchange
			// instead; other URLs load normally.
			if (url.contains("snsoauth://callback")) {
				new GetAccessTokenTask().execute(url);
			} else {
				return super.shouldOverrideUrlLoading(view, url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			oauthPb.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The bar shows at each page start and hides when the page finishes.
			oauthPb.setVisibility(View.VISIBLE);
		}

	}
	

}
