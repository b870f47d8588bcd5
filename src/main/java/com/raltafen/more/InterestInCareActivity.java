/*
 * Shows the more_interest_care layout; beyond BaseActivity it adds no behaviour of its own.
 */
package com.raltafen.more;

import android.os.Bundle;

import com.raltafen.BaseActivity;
import com.raltafen.R;

public class InterestInCareActivity extends BaseActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_interest_care);
	}
}
