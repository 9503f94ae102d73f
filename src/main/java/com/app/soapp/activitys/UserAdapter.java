/*
 * Binds a list of user records to rows, each showing a check image and the user name.
 */
package com.app.soapp.activitys;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.data.model.UserInfoModel;

import java.util.ArrayList;

/**
 * 用户列表：每行一个用户名，当前用户(mStatus 1)打勾
 */
public class UserAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The caller's list itself is kept, not a copy, so after changing it the caller must call
	 * notifyDataSetChanged or set a new adapter.
	 */
	ArrayList<UserInfoModel> mItems;

	public UserAdapter(Context c, ArrayList<UserInfoModel> itemData) {
		mContext = c;
		mItems = itemData;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		// The position serves as the row id, so ids change when earlier rows are removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and both the image and the text are reset for each position,
		// so no stale values from another user remain.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(R.layout.user_item, null);
		UserInfoModel info = mItems.get(position);
		((ImageView) convertView.findViewById(R.id.img_view))
				.setImageResource(info.mStatus == 1 ? R.drawable.schecked : R.drawable.scheckno);
		((TextView) convertView.findViewById(R.id.lst_title)).setText(info.mUserName);
		return convertView;
	}
}
