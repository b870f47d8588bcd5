/*
 * A collapsible section: an inflated header row with an icon, a title and an expand arrow,
 * followed by one content view that clicking the header shows or hides. The expanded flag and the
 * arrow's image level change together, level 0 when collapsed and 1 when expanded. Callers set the
 * resources through setViewRes and supply the body through addContentView. addContentView must run
 * before the header is first clicked, because the click handler uses contentView.
 */
package com.raltafen.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltafen.R;

public class ExpandableView extends LinearLayout {

	/**
	 * Starts false, so content added later starts hidden.
	 */
	private boolean expanded = false;
	private Context mContext;
	private LayoutInflater mInflater;
	private RelativeLayout mLayout;
	private TextView titleView;
	private ImageView iconView;
	private ImageView expandView;
	private View contentView;

	public ExpandableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout) mInflater.inflate(R.layout.expand_item, null);
		// The header row is the first child, so content views added later come after it.
		this.addView(mLayout);
		initViews();
		addListeners();	
	}

	private void addListeners() {
		mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expanded) {
                	expandView.setImageLevel(0);
                	contentView.setVisibility(View.GONE);
                } else {
                	expandView.setImageLevel(1);//here image can't be auto change the state. must be set the value manual
                	contentView.setVisibility(View.VISIBLE);
                }
                
                ExpandableView.this.invalidate();
                
                // The flag flips only after the views are updated, so the branch above reads the
                // state from before the click.
                expanded = !expanded;
            }

        });
	}

	private void initViews() {
		titleView = (TextView)mLayout.findViewById(R.id.expand_item_title);
		iconView = (ImageView)mLayout.findViewById(R.id.expand_item_icon);
		expandView = (ImageView)mLayout.findViewById(R.id.expand_item_expand);
	}
	
	/**
	 * All four arguments are resource ids, and the background goes on the header row rather than
	 * on the whole view.
	 */
	public void setViewRes(int iconResId, int titleResId, int bgResId, int expandResId) {
		mLayout.setBackgroundResource(bgResId);
		iconView.setImageResource(iconResId);
		titleView.setText(titleResId);
		expandView.setImageResource(expandResId);
	}
	
	/**
	 * Each call adds another child, but only the last one is kept in contentView and toggled.
	 */
	public void addContentView(View view) {
		this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		contentView = view;
		// 内容的显示与expanded相符(初始收起), 点击标题才切换
		contentView.setVisibility(expanded ? View.VISIBLE : View.GONE);
		
		// The fade-in is attached to the content view and plays the next time it draws.
		Animation animation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		contentView.setAnimation(animation);
		
		ExpandableView.this.invalidate();
	}

}
