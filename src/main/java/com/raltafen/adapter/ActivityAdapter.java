/*
 * List adapter that shows one page of Act items. Each row has a poster loaded through
 * MImageLoader, a title, a month-day date and an optional star rating. The constructor copies only
 * the slice for the given page, so the adapter holds at most APP_PAGE_SIZE items. getView reuses
 * rows through a ViewHolder stored as the row's tag.
 */
package com.raltafen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.raltafen.R;
import com.raltafen.model.Act;
import com.raltafen.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends BaseAdapter{
	
	private Activity activity; 
	private List<Act> list;
	public List<Act> getList() {
		return list;
	}

	/**
	 * 该列表的页码
	 */
	public int page = 0;
	
	private MImageLoader imageLoader;
	public static final int APP_PAGE_SIZE = 4;
	ViewHolder holder;
	//只取当前页的数据
	public ActivityAdapter(Activity activ, List<Act> datas,int pg){
		this.activity = activ; 
		list=new ArrayList<Act>();
		
		this.page = pg;
		// Example: page 2 covers indexes 8 to 11. If datas has 10 items, only 8 and 9 are copied;
		// a page past the end yields an empty list.
		int start = this.page * APP_PAGE_SIZE;
		int end = start + APP_PAGE_SIZE;
		for(int i = start;i < datas.size() && i < end;i++){
			list.add(datas.get(i));
		}
		imageLoader=new MImageLoader(activ);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView!=null){
			holder=(ViewHolder)convertView.getTag();
		}else{
			convertView=((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_item, null);
			holder=new ViewHolder();
			holder.logoImage=(ImageView)convertView.findViewById(R.id.activity_poster);
			holder.titleTxt=(TextView)convertView.findViewById(R.id.activity_name);
			holder.dateTxt=(TextView)convertView.findViewById(R.id.activity_date);
			holder.hotValueBar = (RatingBar) convertView.findViewById(R.id.activity_hotvalue);
			convertView.setTag(holder);
		}
		// The row's image view is tagged with this item's logo URL before DisplayImage is called,
		// as GridImageActivity also does.
		holder.logoImage.setTag(list.get(position).actLogo);
		imageLoader.DisplayImage(list.get(position).actLogo, activity, holder.logoImage);
		holder.titleTxt.setText(list.get(position).actTitle);
		holder.dateTxt.setText(getDate(list.get(position).actStartDate));
		// A non-blank hot value must parse as an integer and becomes the number of stars shown. A
		// blank one hides the bar.
		if(StringUtils.isNotBlank(list.get(position).actHotValue)){
			holder.hotValueBar.setVisibility(View.VISIBLE);
			holder.hotValueBar.setNumStars(Integer.parseInt(list.get(position).actHotValue));
		}else{
			holder.hotValueBar.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * Splits on '-' and uses parts 1 and 2, so "Y-05-20" gives "05月20日". Leading zeros are kept
	 * because the parts are never converted to numbers.
	 */
	private String getDate(String actStartDate){
		String selectDate="";
		String[] array=actStartDate.split("-");
		selectDate=array[1]+"月"+array[2]+"日";
		return selectDate;
	}
	
	class ViewHolder{
		ImageView logoImage;
		TextView titleTxt;
		TextView dateTxt; 
		RatingBar hotValueBar;
	}

}
