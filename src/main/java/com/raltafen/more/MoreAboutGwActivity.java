/*
 * Menu screen with two rows, one opening MoreAboutUsActivity and the other
 * MoreAboutServiceActivity. onCreate inflates the layout, then findViews must run before
 * initViews, which hides the back and next buttons, sets the title and attaches the click
 * listeners.
 */
package com.raltafen.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;

public class MoreAboutGwActivity extends BaseActivity {
	private Button backBtn;
	private TextView topTitle;
	private Button nextBtn;
	private RelativeLayout aboutUsRL;
	private RelativeLayout serviceRL;
	/**
	 * Shared by both listeners; each click replaces it with a new intent.
	 */
	private Intent intent;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_about_gw);
		findViews();
		initViews();
	}

	/*
	 * findViews
	 */
	private void findViews() {
		backBtn = (Button) findViewById(R.id.btn_back);
		topTitle = (TextView) findViewById(R.id.top_title);
		nextBtn = (Button) findViewById(R.id.btn_next);
		aboutUsRL = (RelativeLayout) findViewById(R.id.more_abount_gw_us);
		serviceRL = (RelativeLayout) findViewById(R.id.more_abount_gw_service);
	}

	/*
	 * UI初始化
	 */
	private void initViews() {
		// INVISIBLE rather than GONE, so the hidden buttons still keep their space in the title
		// bar.
		backBtn.setVisibility(View.INVISIBLE);
		
		topTitle.setText(R.string.more_about_gw);
		
		nextBtn.setVisibility(View.INVISIBLE);

		aboutUsRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(
						MoreAboutGwActivity.this,
						MoreAboutUsActivity.class);
				startActivity(intent);
			}
		});
		
		serviceRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				intent = new Intent(
						MoreAboutGwActivity.this,
						MoreAboutServiceActivity.class);
				startActivity(intent);
			}
		});
	}
}
