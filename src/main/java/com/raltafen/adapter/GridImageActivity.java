/*
 * Screen that shows a grid of picture thumbnails taken from the Application session, chosen by the
 * "picFrom" intent extra. "BarActPictures" selects the "activitybarpiclist" list and any other
 * value selects "accountpiclist"; the chosen list must already be in the session. Each thumbnail
 * is a 70 by 70 cell loaded by MImageLoader. Tapping one opens ShowImage2Activity, passing on the
 * cell's position and the same picFrom value.
 */
package com.raltafen.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltafen.BaseActivity;
import com.raltafen.R;
import com.raltafen.model.Picture;

import java.util.List;

public class GridImageActivity extends BaseActivity{
	private Button backBtn,nextBtn;
	private TextView topTitle;
	private GridView gridView;
	private String IntentFrom;
	
	private MImageLoader imageLoader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_image);
		imageLoader = new MImageLoader(app);
		findViews();
		initViews();
	}
	private void findViews(){
		backBtn=(Button)findViewById(R.id.btn_back);
		topTitle=(TextView)findViewById(R.id.top_title);
		nextBtn=(Button)findViewById(R.id.btn_next);
		gridView=(GridView)findViewById(R.id.gridView);
	}
	private void initViews(){
		// Both top-bar buttons are made invisible, so their listeners stay attached but cannot be
		// tapped while hidden.
		backBtn.setVisibility(View.INVISIBLE);
		topTitle.setText("图片浏览");
		backBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				finish();				
			}
		});
		nextBtn.setVisibility(View.INVISIBLE);
		nextBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
		
		// picFrom must be present, because equals is called on it directly.
		IntentFrom=getIntent().getStringExtra("picFrom");
		
		List<Picture> picList;
		if(IntentFrom.equals("BarActPictures")){
			picList=(List<Picture>)app.session.get("activitybarpiclist");
		}else{
			picList=(List<Picture>)app.session.get("accountpiclist");
		}
		
		gridView.setAdapter(new ImageAdapter(this,picList));
	}
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) {       
	        boolean flag = true;
	    	// Back always finishes and reports the key as handled; other keys get the default
	    	// handling.
	    	if (keyCode == KeyEvent.KEYCODE_BACK) {     
	    		finish();
	    	} else {
	    		flag =  super.onKeyDown(keyCode, event);
	    	}
	    	return  flag;
	    }
	
	 /**
	  * Inner class, so it can use the activity's imageLoader, IntentFrom and startActivity.
	  */
	 class ImageAdapter extends BaseAdapter {
		    private Context mContext;
		    private List<Picture> picList;
		    
		    public ImageAdapter(Context c,List<Picture> picList) {
		        mContext = c;
		        this.picList=picList;
		    } 

		    public int getCount() {
		        return picList.size();
		    }

		    public Object getItem(int position) {
		        // Returns the position itself, not the Picture.
		        return position;
		    }

		    public long getItemId(int position) {
		        return position;
		    }

		    public View getView(final int position, View convertView, ViewGroup parent) {
		        // A recycled view is reused as an ImageView. Background, tag, image, scale type,
		        // size and click listener are all set again each time, so nothing carries over
		        // from its previous position.
		        ImageView imageView = (ImageView)convertView;
		        if(imageView == null){
		        	imageView = new ImageView(mContext);
		        }
		        imageView.setBackgroundResource(R.drawable.frame);
		        imageView.setTag(picList.get(position).picSmallPicUrl);
			    imageLoader.DisplayImage(picList.get(position).picSmallPicUrl, (Activity)mContext, imageView);
				
		        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		        // AbsListView.LayoutParams takes raw sizes, so the cells are 70 by 70 pixels, not
		        // density-independent units.
		        imageView.setLayoutParams(new AbsListView.LayoutParams(70, 70));
		        imageView.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent in = new Intent(mContext, ShowImage2Activity.class);
						// position is final, so each listener captures the index of its own cell.
						in.putExtra("picid", position);
						in.putExtra("picFrom", IntentFrom);
						startActivity(in);
					}
				}); 
		        return imageView;
		    }
		}
	
}
