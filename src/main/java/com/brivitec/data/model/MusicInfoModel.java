/*
 * Plain record for one ringtone row: title, singer, selection and playing flags.
 */
package com.brivitec.data.model;

/**
 * 铃声。mStatus 为1表示选中，mIsPlaying 表示正在播放。
 */
public class MusicInfoModel {
	public String mTitle;
	public String mSinger;
	public int mStatus;
	public boolean mIsPlaying;
}
