/*
 * Edits the meter's day and night measurement schedules. Hour and interval choices come from three
 * fixed tables. The spinners show those tables, and what gets stored through ShareInfoManager is
 * the list position, not the hour itself. Sending first saves, then asks the measuring screen's
 * helper to start programming. The outcome arrives later as a broadcast that endReceiver turns
 * into a success or failure dialog.
 */
package com.app.soapp.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.app.soruibaoapp.R;
import com.brivitec.common.HaloToast;
import com.brivitec.common.StringUtil;
import com.brivitec.config.ShareInfoManager;

/**
 * 编程设置：白天和晚上的开关、开始小时、结束小时和测量间隔，保存或下发到血压计
 */
public class DevWorkTimeSetExActivity extends BaseActivity {

	/**
	 * Position 0 is 6:00 and position 16 is 22:00, and a stored position indexes this table.
	 */
	private static final int[] DAY_HOURS = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22 };
	/**
	 * This table crosses midnight: position 5 is 23:00, position 6 is 0:00 and position 14 is
	 * 8:00.
	 */
	private static final int[] NIGHT_HOURS = { 18, 19, 20, 21, 22, 23, 0, 1, 2, 3, 4, 5, 6, 7, 8 };
	private static final int[] INTERVALS = { 15, 30, 45, 60, 90, 120 };

	CheckBox chk_baitian, chk_wanshang;
	Spinner sp_bs, sp_be, sp_bi, sp_ws, sp_we, sp_wi;

	/**
	 * 列表位置对应的小时，type 0白天，1晚上
	 */
	public static int getTime(int value, int type) {
		// Any type other than 0 uses the night table, and a position outside the chosen table
		// throws ArrayIndexOutOfBoundsException. For example, getTime(2, 0) is 8 and getTime(4, 1)
		// is 22.
		return type == 0 ? DAY_HOURS[value] : NIGHT_HOURS[value];
	}

	/**
	 * 列表位置对应的间隔分钟
	 */
	public static int getValue(int value) {
		// Valid positions are 0 to 5, and position 3 gives 60.
		return INTERVALS[value];
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_work_time_set);
		chk_baitian = (CheckBox) findViewById(R.id.chk_baitian);
		chk_wanshang = (CheckBox) findViewById(R.id.chk_wanshang);
		sp_bs = spinner(R.id.sp_bs, hours(DAY_HOURS), ShareInfoManager.getSBaiTianValue(this));
		sp_be = spinner(R.id.sp_be, hours(DAY_HOURS), ShareInfoManager.getEBaiTianValue(this));
		sp_bi = spinner(R.id.sp_bi, minutes(), ShareInfoManager.getIBaiTianValue(this));
		sp_ws = spinner(R.id.sp_ws, hours(NIGHT_HOURS), ShareInfoManager.getSWanShangValue(this));
		sp_we = spinner(R.id.sp_we, hours(NIGHT_HOURS), ShareInfoManager.getEWanShangValue(this));
		sp_wi = spinner(R.id.sp_wi, minutes(), ShareInfoManager.getIWanShangValue(this));
		chk_baitian.setChecked(ShareInfoManager.isOpenBaiTian(this));
		chk_wanshang.setChecked(ShareInfoManager.isOpenWanShang(this));
		// The receiver is registered here and unregistered in onDestroy, so results are shown only
		// while this screen exists.
		registerReceiver(endReceiver, new IntentFilter(OxyFromDevActivity.bianchengend));
	}

	private String[] hours(int[] values) {
		String[] s = new String[values.length];
		for (int i = 0; i < values.length; i++)
			s[i] = StringUtil.getTime(values[i]) + ":00";
		return s;
	}

	private String[] minutes() {
		String[] s = new String[INTERVALS.length];
		for (int i = 0; i < INTERVALS.length; i++)
			s[i] = INTERVALS[i] + getString(R.string.str_minute);
		return s;
	}

	private Spinner spinner(int id, String[] items, int position) {
		Spinner sp = (Spinner) findViewById(id);
		sp.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items));
		// The stored position must fall inside the spinner's list. All six defaults in
		// ShareInfoManager do.
		sp.setSelection(position);
		return sp;
	}

	private void save() {
		ShareInfoManager.setBaiTian(this, chk_baitian.isChecked(), sp_bs.getSelectedItemPosition(),
				sp_be.getSelectedItemPosition(), sp_bi.getSelectedItemPosition());
		ShareInfoManager.setWanShang(this, chk_wanshang.isChecked(), sp_ws.getSelectedItemPosition(),
				sp_we.getSelectedItemPosition(), sp_wi.getSelectedItemPosition());
	}

	public void btnClicked(View v) {
		switch (v.getId()) {
		case R.id.btn_save:
			save();
			break;
		case R.id.btn_send:
			// The choices are saved even when the send below fails.
			save();
			// 测量界面的读取线程收到 20 后下发设置，结果通过 bianchengend 广播返回
			if (OxyFromDevActivity.mCheckHelper == null
					|| !OxyFromDevActivity.sendMsg(DevSendHelper.getBianChengInfo()))
				showResult(1);
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void showResult(int result) {
		HaloToast.showInfoDialog(this, getString(R.string.app_name),
				getString(result == 0 ? R.string.str_biancheng_ok : R.string.str_biancheng_fail), null);
	}

	private final BroadcastReceiver endReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra counts as 1, which shows the failure message. Only 0 shows success.
			showResult(intent.getIntExtra("1", 1));
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(endReceiver);
	}
}
