/*
 * Shows alarm entries as rows with an on/off icon, a title with the hour and minute, a description
 * and a delete icon, and routes taps to an IClockItemOnClicklistener. Toggling the icon changes
 * the model and writes it through ClockInfoManager at once. Delete and edit taps are only reported
 * to the listener, with deltype or edittype, the row position and the model. getView reattaches
 * every listener on each bind, so a recycled row always acts on its current position.
 */
package com.brivitec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.soapp.activitys.AlermReceiver;
import com.app.soruibaoapp.R;
import com.brivitec.data.bll.ClockInfoManager;
import com.brivitec.data.model.ClockInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import java.util.ArrayList;

public class ClockListAdapter extends BaseAdapter {

	
	/**
	 * Action codes passed as the first argument of the listener's onClick.
	 */
	public static final int edittype=2;
	public static final int chtype=1;
	public static final int deltype=3;
	
	public static View currClickView=null;
	
	private Context mContext;
	ArrayList<ClockInfoModel> mItems;
	IClockItemOnClicklistener mitmListener;
	
	public ClockListAdapter(Context c, ArrayList<ClockInfoModel> itemData,IClockItemOnClicklistener itmListener) {
		mContext = c;
		mItems=itemData;
		mitmListener=itmListener;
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
		final int pt=position;
		ViewHolder holder;
		if(convertView != null && convertView.getTag() != null) {
			holder = (ViewHolder)convertView.getTag();
		}else{
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.clockitem, null);
			holder = new ViewHolder();
			holder.mbtn_status = (ImageView)convertView.findViewById(R.id.img_view);
			holder.mTitleView = (TextView)convertView.findViewById(R.id.lst_title);
			holder.mTextView = (TextView)convertView.findViewById(R.id.lst_desp);
			holder.mbtn_del=(ImageView)convertView.findViewById(R.id.img_del);
			convertView.setTag(holder);
		}
		
		ClockInfoModel info=(ClockInfoModel)getItem(position);
		if(info.MStatus>0)
		{
			holder.mbtn_status.setImageResource(R.drawable.schecked);
		}else
		{
			holder.mbtn_status.setImageResource(R.drawable.scheckno);
		}
		
		// The title joins MTitle with the hour and minute, each passed through
		// AlermReceiver.getTime, in the form Title(hour:minute).
		holder.mTitleView.setText(info.MTitle+"("+AlermReceiver.getTime(info.MHour) +":"+AlermReceiver.getTime(info.MMinite)+")");
		holder.mTextView.setText(info.MDes);
		holder.mbtn_status.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			       //修改 响铃状态

				ClockInfoModel tinfo=(ClockInfoModel)getItem(pt);
				if(tinfo!=null)
				{
					   // After the toggle MStatus is 1 or -1; a stored 0 counts as off and turns
					   // on.
					   if(tinfo.MStatus>0)
				       {
				    	   tinfo.MStatus=-1;
				    	   holder.mbtn_status.setImageResource(R.drawable.scheckno);
				       }
				       else
				       {
				    	   tinfo.MStatus=1;
				    	   holder.mbtn_status.setImageResource(R.drawable.schecked);
				       }
				    // The row is saved first, then ClockInfoManager.backCurren runs on the same
				    // database, then the list redraws from the changed model.
				    ClockInfoManager.update(tinfo, DBOpenHelper.getSQLiteDatabase(mContext));
				    ClockInfoManager.backCurren(DBOpenHelper.getSQLiteDatabase(mContext));
				    notifyDataSetChanged();
				}
			}
		});	
		
		holder.mbtn_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//删除
				holder.mbtn_del.setImageResource(R.drawable.delete1);
				// The pressed delete icon is kept in the static currClickView, where code outside
				// this adapter can reach it.
				currClickView=holder.mbtn_del;
				
				ClockInfoModel tinfo=(ClockInfoModel)getItem(pt);
				if(tinfo!=null)
				{
					Toast.makeText(mContext, "del tinfo id=:"+tinfo.MId, Toast.LENGTH_LONG).show();
					// The adapter removes nothing itself; the listener gets the position and the
					// model and decides what happens.
					if(mitmListener!=null)
					{
						mitmListener.onClick(deltype, pt, tinfo);
					}
				 
				}
			}
		});	
		// Title and description share one listener, which reports edittype.
		View.OnClickListener clickListener=new View.OnClickListener(){

			public void onClick(View v) {
				//编辑
				ClockInfoModel tinfo=(ClockInfoModel)getItem(pt);
				if(tinfo!=null)
				{
					Toast.makeText(mContext, "edit tinfo id=:"+tinfo.MId, Toast.LENGTH_LONG).show();
					if(mitmListener!=null)
					{
						mitmListener.onClick(edittype, pt, tinfo);
					}
				}
				
				
			}
		};
		
		holder.mTitleView.setOnClickListener(clickListener);
		holder.mTextView.setOnClickListener(clickListener);
		return convertView;
	}

	private static class ViewHolder {
		ImageView mbtn_status;
		TextView mTitleView;
		TextView mTextView;
		ImageView mbtn_del;
	}
}
