/*
 * Plain pair of title and info text for one alarm setting row.
 */
package com.brivitec.data.model;

/**
 * 闹钟设置的一行：标题和内容。
 */
public class ClockSetModel {
	public String mTitle;
	public String mInfo;
}
