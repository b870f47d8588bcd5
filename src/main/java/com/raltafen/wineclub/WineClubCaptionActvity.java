/*
 * Displays a club's name and its HTML description, passed in the "club_name" and "club_caption"
 * intent extras, rendering the description's markup through Html.fromHtml.
 */
package com.raltafen.wineclub;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.util.StringUtils;

public class WineClubCaptionActvity extends BaseActivity {
	
	private String caption;
	private String name;
	
	private TextView club_name;
	private TextView club_caption;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wineclub_caption);
		
		Intent intent=getIntent();
		caption=intent.getStringExtra("club_caption");
		name=intent.getStringExtra("club_name");
		
		findViews();
		initViews();
	}
	
	private void findViews(){
		club_name=(TextView)findViewById(R.id.club_name);
		club_caption=(TextView)findViewById(R.id.club_caption);
	}

	private void initViews(){
		// Each field is set only when its extra is non-empty; otherwise the layout's own text
		// stays.
		if(StringUtils.isNotEmpty(name)){
			club_name.setText(name);
		}
		
		if(StringUtils.isNotEmpty(caption)){
			club_caption.setText(Html.fromHtml(caption));
		}
	}
	
}
