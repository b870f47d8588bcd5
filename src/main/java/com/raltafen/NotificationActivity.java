/*
 * Dialog-style screen that shows a title and message passed as intent extras; OK opens
 * CoverActivity and closes, cancel just closes.
 */
package com.raltafen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

public class NotificationActivity extends BaseActivity {
	private TextView titleText,messageText;
	private Button okBtn,cancleBtn;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_view);

		findViews();
		initViews();
	}
	private void findViews() {
		titleText = (TextView) findViewById(R.id.msg_title);
		messageText=(TextView)findViewById(R.id.msg_message);
		cancleBtn=(Button)findViewById(R.id.msg_cancle);
		okBtn=(Button)findViewById(R.id.msg_ok);
	}

	private void initViews() {
		Intent in=getIntent();
		// Concatenating "" turns a missing extra into the text "null" rather than passing null to
		// setText.
		titleText.setText(in.getStringExtra("title")+"");
		messageText.setText(in.getStringExtra("message")+"");
		okBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The screen finishes after starting CoverActivity, so back does not return here.
				startActivity(new Intent(NotificationActivity.this,CoverActivity.class));
				finish();
			}
		});
		cancleBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();
			}
		});
		
	}
}
