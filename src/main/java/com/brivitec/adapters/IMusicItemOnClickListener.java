/*
 * Callback through which the ringtone list reports play, select and stop taps.
 */
package com.brivitec.adapters;

import com.brivitec.data.model.MusicInfoModel;

/**
 * 铃声列表的点击：type 0播放，1选中，2停止
 */
public interface IMusicItemOnClickListener {
	void onClick(int type, int position, MusicInfoModel info);
}
