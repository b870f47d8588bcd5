/*
 * Shows the about screen: an intro text laid out as three tab-indented paragraphs, the app's
 * version name, and four rows that place a call to one of two phone numbers or open one of two web
 * addresses. findViews must run before initViews, since it fetches the views that initViews fills
 * and attaches one shared click listener to the four rows. The listener reads the number or
 * address from the row's TextView at click time.
 */
package com.raltafen.more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;

public class MoreAboutUsActivity extends BaseActivity {

	private RelativeLayout shTelRl,qgTelRl,internetRl,wapRl;
	private TextView shTel,qgTel,internet,wap,aboutGewara,versionTxt;
	private MOnClickListener mOnClick;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_us);
		
		findViews();
		initViews();
	}
	
	/**
	 * findViews
	 */
	private void findViews(){
		mOnClick = new MOnClickListener();
		
		versionTxt = (TextView) findViewById(R.id.versionTxt);
        aboutGewara = (TextView) findViewById(R.id.aboutGewara) ;
        
		shTelRl = (RelativeLayout) findViewById(R.id.shTelRl);
		shTelRl.setOnClickListener(mOnClick);
		
		qgTelRl = (RelativeLayout) findViewById(R.id.qgTelRl);
		qgTelRl.setOnClickListener(mOnClick);
		
		internetRl = (RelativeLayout) findViewById(R.id.internetRl);
		internetRl.setOnClickListener(mOnClick);
		
		wapRl = (RelativeLayout) findViewById(R.id.wapRl);
		wapRl.setOnClickListener(mOnClick);
		
		shTel = (TextView) findViewById(R.id.shTel);
		qgTel = (TextView) findViewById(R.id.qgTel);
		internet = (TextView) findViewById(R.id.internet);
		wap = (TextView) findViewById(R.id.wap);
	}
	
	/**
	 * initViews
	 */
	private void initViews(){
		// Each Html.fromHtml("<br/>") becomes a line break when joined into the string, so the
		// text ends up as three blocks separated by blank lines: the layout's own text, then two
		// string resources.
		aboutGewara.setText(Html.fromHtml("<br/>")+"	"+aboutGewara.getText()+Html.fromHtml("<br/>")+
								Html.fromHtml("<br/>")+"	"+getString(R.string.more_account_us_content4)+Html.fromHtml("<br/>")+
								Html.fromHtml("<br/>")+"	"+getString(R.string.more_account_us_content5)+Html.fromHtml("<br/>"));
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(
					getPackageName(), 0);
			// The version name is appended to whatever label text the layout gives; if the package
			// lookup fails the label keeps that text alone.
			versionTxt.setText(versionTxt.getText()+pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * One listener serves all four rows and picks the action by the clicked view's id.
	 */
	class MOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch(v.getId()){
				case R.id.shTelRl:
					// ACTION_CALL places the call straight away rather than opening the dialer, so
					// the shown text must be a dialable number.
					intent= new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+shTel.getText().toString()));
					break;
				case R.id.qgTelRl:
					intent= new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+qgTel.getText().toString()));
					break;
				case R.id.internetRl:
					// The TextView text is parsed as the URI to view, so it must hold a full
					// address.
					intent=new Intent(Intent.ACTION_VIEW,Uri.parse(internet.getText().toString()));
					break;
				case R.id.wapRl:
					intent=new Intent(Intent.ACTION_VIEW,Uri.parse(wap.getText().toString()));
					break;
			}
			startActivity(intent);
		}
	}
	
}
