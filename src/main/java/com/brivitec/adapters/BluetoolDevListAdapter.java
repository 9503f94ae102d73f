/*
 * Binds a list of BluetoothDeviceModel entries to rows that show a check icon, the device name,
 * its MAC text and its pairing state. getView reuses a recycled row when it carries a ViewHolder
 * tag. Otherwise it inflates dev_item and caches its four views in a new holder.
 */
package com.brivitec.adapters;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.data.model.BluetoothDeviceModel;

import java.util.ArrayList;

public class BluetoolDevListAdapter extends BaseAdapter {

	public static View currClickView=null;
	
	private Context mContext;
	ArrayList<BluetoothDeviceModel> mItems;
	public BluetoolDevListAdapter(Context c, ArrayList<BluetoothDeviceModel> itemData) {
		mContext = c;
		mItems=itemData;
	
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * The row id is the position itself, so ids shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder)convertView.getTag();
		}else{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.dev_item, null);
			holder = new ViewHolder();
			holder.mbtn_status = (ImageView)convertView.findViewById(R.id.img_view);
			holder.mTitleView = (TextView)convertView.findViewById(R.id.lst_title);
			holder.mInfoView = (TextView)convertView.findViewById(R.id.lst_desp);
			holder.mStateView = (TextView)convertView.findViewById(R.id.lst_state);
			convertView.setTag(holder);
		}
		
		BluetoothDeviceModel info=(BluetoothDeviceModel)getItem(position);
		// An MStatus above 0 shows the checked icon; 0 or below shows the unchecked one.
		if(info.MStatus>0)
		{
			holder.mbtn_status.setImageResource(R.drawable.schecked);
		}else
		{
			holder.mbtn_status.setImageResource(R.drawable.scheckno);
		}
		
		holder.mTitleView.setText(info.mName);
		holder.mInfoView.setText(info.mMac);
		//配对状态
		if(info.mDev.getBondState() ==BluetoothDevice.BOND_NONE) {
			// Reached only for BOND_NONE; any other state, BOND_BONDING included, takes the else
			// branch and shows the paired text.
			holder.mStateView.setText("未配对");
		}else{
			holder.mStateView.setText("已经配对");
		}
		
		return convertView;
	}

	/**
	 * Caches the row's views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageView mbtn_status;
		TextView mTitleView;
		TextView mInfoView;
		TextView mStateView;
	}
}
