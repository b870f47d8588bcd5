/*
 * A centred text label inflated from progress_view, used for progress messages. The code-only
 * constructor keeps the layout's own text style. The XML constructor applies the styleable
 * textColor and textSize and centres its content, and the setters change the text and color
 * afterwards.
 */
package com.raltafen.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltafen.R;

public class ProgressView extends LinearLayout {

	private LayoutInflater mInflater;
	private LinearLayout mLayout;
	private TextView titleView;
	int size;
	int color;

	public ProgressView(Context context) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (LinearLayout) mInflater
				.inflate(R.layout.progress_view, null);
		addView(mLayout);
		initViews();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (LinearLayout) mInflater
				.inflate(R.layout.progress_view, null);
		// Looked up here directly instead of through initViews.
		titleView = (TextView) mLayout.findViewById(R.id.progress_view_text);
		TypedArray t = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressView);
		ColorStateList color = t
				.getColorStateList(R.styleable.ProgressView_textColor);
		// getDimension gives pixels (already scaled for the density); falls back to 16sp when the
		// attribute is absent.
		float textSize = t.getDimension(
				R.styleable.ProgressView_textSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		// Without a textColor attribute, the layout's own color stays.
		if (color != null) {
			titleView.setTextColor(color);
		}
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		t.recycle();
		addView(mLayout);
		// Only this constructor centres the content; the code-only one keeps the default gravity.
		setGravity(Gravity.CENTER);
	}

	private void initViews() {
		titleView = (TextView) mLayout.findViewById(R.id.progress_view_text);
	}

	public void setText(String str) {
		titleView.setText(str);
	}
	
	public void setText(int strResId) {
		titleView.setText(strResId);
	}
	
	public void setTextColor(int color) {
		titleView.setTextColor(color);
	}

}
