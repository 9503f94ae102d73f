/*
 * Plain record for one stored blood-pressure reading, one field per oxyinfo column.
 */
package com.brivitec.data.model;

/**
 * 一条血压记录。mHighSpO2 收缩压，mMinSpO2 舒张压；mMonth 从0开始；MTestType 为0表示测量成功。
 */
public class OxyInfoModel {
	public int mId;
	public int mHighSpO2;
	public int mMinSpO2;
	public int mPulse;
	public int mYear;
	public int mMonth;
	public int mDay;
	/**
	 * Packs year, 0-based month and day, so 2 December 2026 is stored as 20261102. mTime packs
	 * hour, minute and second, so 20:05:00 is 200500.
	 */
	public int mDate;
	public int mUserID;
	public int mHour;
	public int mMinite;
	public int mSecond;
	public int mTime;
	public int mWk;
	public int mType;
	public int MTiWei;
	public int MTestType;
	public int mState;
	public String mTiWeiName;
	public String mTestName;
	public String mDes;
}
