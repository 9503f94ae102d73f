/*
 * Plain record for one user, with fields that match the userinfo columns of DBOpenHelper.
 */
package com.brivitec.data.model;

/**
 * 用户信息。mStatus 为1表示当前用户，只在内存中。
 */
public class UserInfoModel {
	public int mId;
	public int mUserSex;
	public int mUserKg;
	public int mUserHigh;
	public int mUserAge;
	public int mGroupID;
	public int mStatus;
	public String mUserName;
	public String mUserCode;
}
