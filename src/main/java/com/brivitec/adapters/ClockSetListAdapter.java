/*
 * Shows clock setting entries as rows with a title, an info line and an optional icon. getView
 * reuses tagged rows. When isLoadIcon is true, it picks the icon by the row's position, not by the
 * data in the row.
 */
package com.brivitec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.data.model.ClockSetModel;

import java.util.ArrayList;

public class ClockSetListAdapter extends BaseAdapter {

	public static View currClickView=null;
	/**
	 * Read on each getView call; when it is false, the icon view of each drawn row is set to GONE.
	 */
	public boolean isLoadIcon=true;
	private Context mContext;
	ArrayList<ClockSetModel> mItems;
	
	public ClockSetListAdapter(Context c, ArrayList<ClockSetModel> itemData) {
		mContext = c;
		mItems=itemData;
		
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder)convertView.getTag();
		}else{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clocksetitem, null);
			holder = new ViewHolder();
			holder.mTitleView = (TextView)convertView.findViewById(R.id.txt_title);
			holder.mTextView = (TextView)convertView.findViewById(R.id.txt_info);
			holder.mIcon=(ImageView)convertView.findViewById(R.id.img_icon);
			convertView.setTag(holder);
		}
		
		ClockSetModel info=(ClockSetModel)getItem(position);
		if(isLoadIcon)
		{
			// The icon is fixed by position: rows 0, 1 and 5 get the time icon, row 2 music, row 3
			// label and row 4 remark. A row past 5 keeps whatever icon its view already had.
			switch(position)
			{
			case 0:
				holder.mIcon.setImageResource(R.drawable.time);
				break;
			case 1:
				holder.mIcon.setImageResource(R.drawable.time);
				break;
			case 2:
				holder.mIcon.setImageResource(R.drawable.music1);
				break;
			case 3:
				holder.mIcon.setImageResource(R.drawable.label);
				break;
			case 4:
				holder.mIcon.setImageResource(R.drawable.remark);
				break;
			case 5:
				holder.mIcon.setImageResource(R.drawable.time);
				break;
			}
		}
		else
		{
			holder.mIcon.setVisibility(View.GONE);
		}
		holder.mTitleView.setText(info.mTitle);
		holder.mTextView.setText(info.mInfo);
		return convertView;
	}

	/**
	 * Caches the row's three views for recycled rows.
	 */
	private static class ViewHolder {
		ImageView mIcon;
		TextView mTitleView;
		TextView mTextView;
	}
}
