/*
 * Lists music entries with a play/stop icon, a title, a singer and a radio button. Taps are
 * reported to an IMusicItemOnClickListener as code 0 to start playing, 2 to stop and 1 for a
 * selection. The models' mIsPlaying flags and the lastImgView field together track which row is
 * playing, so tapping another row resets the previous row's icon. Every getView call inflates a
 * new row instead of reusing convertView, so listeners and holder state always belong to the row
 * being bound.
 */
package com.brivitec.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.soruibaoapp.R;
import com.brivitec.data.model.MusicInfoModel;

import java.util.ArrayList;

public class MusicSelectAdapter extends BaseAdapter {

	private Context mContext;
	ArrayList<MusicInfoModel> mItems;
	IMusicItemOnClickListener mlistener=null;  
	/**
	 * Icon of the row last bound or tapped as playing; it is set while binding a playing row and
	 * on each play tap.
	 */
	ImageView lastImgView=null;
	public MusicSelectAdapter(Context c, ArrayList<MusicInfoModel> itemData,IMusicItemOnClickListener listener) {
		mContext = c;
		mItems=itemData;
		mlistener=listener;
		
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
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is overwritten with a fresh inflation, so no ViewHolder tag is stored or
		// read.
		convertView = inflater.inflate(R.layout.music_select_item, null);
		ViewHolder holder = new ViewHolder();
		holder.mTitleView = (TextView)convertView.findViewById(R.id.lst_title);
		holder.mTextView = (TextView)convertView.findViewById(R.id.lst_desp);
		holder.mStatus=(RadioButton)convertView.findViewById(R.id.ch_status);
		holder.micon=(ImageView)convertView.findViewById(R.id.img_view);
		
		MusicInfoModel info=(MusicInfoModel)getItem(position);
		if(info!=null)
		{
			holder.info=info;
			holder.isPlaying=info.mIsPlaying;
			if(holder.isPlaying)
			{
				lastImgView=holder.micon;
				holder.micon.setImageResource(R.drawable.stop);
			}
			else
			{
				holder.micon.setImageResource(R.drawable.play);
			}
			
			holder.mTitleView.setText(info.mTitle); 
			holder.mTextView.setText(info.mSinger);
			
			if(info.mStatus==1)
				holder.mStatus.setChecked(true);
			else
				holder.mStatus.setChecked(false);
			
			View.OnClickListener lbclickListener=new View.OnClickListener(){
				public void onClick(View v) {
					//播放音乐
					MusicInfoModel tinfo=(MusicInfoModel)getItem(pt);
					if(tinfo!=null)
					{
						// With no listener set, a tap changes nothing, not even the icon.
						if(mlistener!=null)
						{
						   // The play state flips from the model, and only this row's model is left
						   // playing, so a redraw and the next tap on another row agree with it.
						   holder.isPlaying=!holder.info.mIsPlaying;
						   if(lastImgView!=null)
						   {
							   lastImgView.setImageResource(R.drawable.play);
						   }
						   lastImgView=holder.micon;
						   // Example: row A plays and row B is tapped. B's flag was false, so it
						   // becomes true; A's icon goes back to play, all flags are cleared, B's
						   // flag is set, code 0 is sent and B shows stop. Tapping B again gives
						   // false and sends code 2.
						   for(MusicInfoModel m:mItems) m.mIsPlaying=false;
						   holder.info.mIsPlaying=holder.isPlaying;
						   if(holder.isPlaying)
						   {
					          
					           mlistener.onClick(0,pt, tinfo);
					           holder.micon.setImageResource(R.drawable.stop);
						   }
						   else
						   {
							  
						       mlistener.onClick(2,pt, tinfo);
						       holder.micon.setImageResource(R.drawable.play); 
						   }
						
						
					  }
					}
					
				}
				
			};
			holder.mTextView.setOnClickListener(lbclickListener);
			holder.mTitleView.setOnClickListener(lbclickListener);
			holder.micon.setOnClickListener(lbclickListener);
			
			
			// The change listener is attached after setChecked, so setting the initial state does
			// not fire it. Once attached, any change, checked or unchecked, sets mStatus to 1 and
			// sends code 1.
			holder.mStatus.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					//选中
					MusicInfoModel tinfo=(MusicInfoModel)getItem(pt);
					if(tinfo!=null)
					{
						tinfo.mStatus=1;
						
						if(mlistener!=null)
					        mlistener.onClick(1,pt, tinfo);
					}
					
					
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		RadioButton mStatus;
		ImageView micon;
		TextView mTitleView;
		TextView mTextView;
		boolean isPlaying=false;
		MusicInfoModel info=null;
	}
}
