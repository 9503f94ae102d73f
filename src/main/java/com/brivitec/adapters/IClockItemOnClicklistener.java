package com.brivitec.adapters;

import com.brivitec.data.model.ClockInfoModel;

/**
 * 闹钟列表的点击：type 为 ClockListAdapter.deltype 或 edittype
 */
public interface IClockItemOnClicklistener {
	void onClick(int type, int position, ClockInfoModel info);
}
