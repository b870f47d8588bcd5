/*
 * Shows the service terms page in a WebView with JavaScript on, keeping every followed link inside
 * the same view. When a page finishes loading, a script is run in it that makes each div
 * transparent with 10pt text in one fixed colour. The progress bar is hidden once loading reports
 * 100, and page alerts are also echoed as a long toast.
 */
package com.raltafen.more;

import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.raltafen.BaseActivity;
import com.raltafen.R;

public class MoreAboutServiceActivity extends BaseActivity {

	private WebView serviceView;
	private ProgressBar servicePb;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_service);
		findViews();
		initViews();
	}
	
	private void findViews(){
		serviceView = (WebView) findViewById(R.id.service_view);
		servicePb = (ProgressBar) findViewById(R.id.service_pb);
	}
	
	private void initViews(){
		// JavaScript must be on both for the page itself and for the restyling script injected in
		// onPageFinished.
		serviceView.getSettings().setJavaScriptEnabled(true);
		serviceView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps navigation in this WebView instead
				// of handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// restyle every div of the loaded page
				String jsBg = "var divList = document.getElementsByTagName(\"div\");";
				jsBg += "for(var i = 0; i < divList.length; ++i){";
				jsBg += "divList.item(i).style.backgroundColor = 'transparent';";
				jsBg += "divList.item(i).style.fontSize = '10pt';";
				jsBg += "divList.item(i).style.color = 'rgb(117, 84, 114)';";

				jsBg += "}";
				// Wrapping the code in an immediately called function and loading it as a
				// javascript: URL runs it in the current page's context.
				serviceView.loadUrl("javascript:(function() {"+jsBg+"})()");
			}
        	
        });
		serviceView.loadUrl("http://m.ticketsite.example/service.xhtml");
		serviceView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress hides the bar; partial values leave it showing.
				if(100 == newProgress){
					servicePb.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				
				Toast.makeText(MoreAboutServiceActivity.this, message, Toast.LENGTH_LONG).show();
				// Returning the default result leaves the alert's normal handling to the WebView
				// after the toast.
				return super.onJsAlert(view, url, message, result);
			}
			
		});
	}
}
