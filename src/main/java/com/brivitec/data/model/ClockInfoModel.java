/*
 * Plain record for one alarm: id, on/off status, hour, minute, title and description.
 */
package com.brivitec.data.model;

/**
 * 闹钟。MStatus 大于0为开启，-1为关闭。
 */
public class ClockInfoModel {
	public int MId;
	public int MStatus;
	public int MHour;
	public int MMinite;
	public String MTitle;
	public String MDes;
}
