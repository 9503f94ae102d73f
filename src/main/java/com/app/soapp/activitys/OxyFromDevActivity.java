/*
 * Drives one Bluetooth measuring device from an activity screen. It picks or reuses a device
 * address and opens a CheckHelper that reports connection events to mHandler; on the connect event
 * it starts this activity as a background Runnable. That reader thread runs a fixed handshake
 * (connect and battery, device info, clock, user name, record sync). It then loops over framed
 * replies, storing each record through getRecord and posting view updates and alerts to mHandler,
 * mCmdHandler and mssHandler. The button handlers dstart and dstop send commands, then block the
 * UI thread polling static flags (startSuccess, m_isStart) that the reader sets. Many fields are
 * static and shared between the UI thread, the reader thread and other screens, and m_isclose and
 * is_pause are how the screen tells the reader's loops to stop.
 */
package com.app.soapp.activitys;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.soruibaoapp.R;
import com.brivitec.bluetooth.BluetoothHelper;
import com.brivitec.bluetooth.BluetoothThread;
import com.brivitec.check.CheckHelper;
import com.brivitec.common.HaloToast;
import com.brivitec.common.StringUtil;
import com.brivitec.common.SysExitUtil;
import com.brivitec.config.AppSite;
import com.brivitec.config.ShareInfoManager;
import com.brivitec.data.bll.OxyManager;
import com.brivitec.data.model.OxyInfoModel;
import com.brivitec.data.sql.DBOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;

public class OxyFromDevActivity extends BaseActivity implements Runnable {
	/**
	 * 选择设备界面的请求码
	 */
	private static final int REQUEST_ENABLE_BT = 7;
	/**
	 * Broadcast action sent by mCmdHandler message 13 after the initial sync, after a user-change
	 * resync and after each live record.
	 */
	public static final String addnewrecord = "com.app.soapp.activitys.newRecords";
	public static final String biancheng = "com.app.soapp.activitys.biancheng";
	/**
	 * Broadcast action for the end of device programming; its int extra "1" is 0 from mHandler
	 * message 50 and 1 from message 52.
	 */
	public static final String bianchengend = "com.app.soapp.activitys.bianchengend";

	/**
	 * Polled and cleared by the reader thread's main loop; when true, the loop re-sends the user
	 * name and repeats the record sync before handling further frames.
	 */
	public static boolean bUserChange = false;// 如果true已经切换用户了
	/**
	 * True while no measurement runs, so the start button is shown. dstart and the first 0x50
	 * frame set it false; a 0x30 record or mHandler -6 set it true, and dstop waits for that
	 * change.
	 */
	public static boolean m_isStart = true;// 是否停止

	public static boolean is_sendBianCheng = false;

	/**
	 * Set in onDestroy so the reader's main loop breaks; onCreate resets it because the flag is
	 * static and would otherwise stop the next screen's reader at once.
	 */
	public static boolean is_pause = false;// 是否暂停数据监听线程
	/**
	 * Checked by every wait loop in run and in the programming helpers. closeDev, onDestroy and
	 * mHandler message 3 set it; mHandler message 2 clears it before starting a reader.
	 */
	public static boolean m_isclose = false;// 是否关闭数据监听线程

	/**
	 * Set by the reader thread when a 0x40 frame has byte 3 equal to 1; dstart clears it before
	 * sending the start command and polls it afterwards.
	 */
	private static boolean startSuccess = false;// 开始测量是否成功

	/**
	 * Static, so it outlives a single screen instance; sendMsg dereferences it without a check, so
	 * every caller relies on it being non-null.
	 */
	public static CheckHelper mCheckHelper = null;// helper对象
	// 编程功能可以
	public static boolean ProgrammFunction = false;
	static boolean isNewSend = false;// 新发送命令
	/**
	 * Records stored by getRecord, newest at index 0; mCmdHandler message 2 clears it after
	 * switching tabs, so it only holds records from the latest sync.
	 */
	public static ArrayList<OxyInfoModel> mItems = new ArrayList<OxyInfoModel>();

	/**
	 * Set to 1 when the device asks for programming data with a 0x20 frame.
	 */
	public static int cmd_bianchengType_access = 0;// 编程下发数据的类型
	public static byte[] senddata = null;// 发送数据data
	/**
	 * Set when a 0x1a frame arrives; cleared each time the handshake resends the connect command.
	 */
	public static boolean closeCmdReceived = false;
	/**
	 * True from mHandler message 2 until message 51; btnClicked uses it to choose between the
	 * low-battery and still-connecting dialogs.
	 */
	private static boolean connectedSuccess = false;// 是否已连接成功
	TextView mDes = null;// 描述
	TextView txt_shousuoya = null;// 收缩压
	TextView txt_shuzhangya = null;// 舒张压
	TextView txt_xiudaiya = null;// 袖带压
	TextView txt_xinlv = null;// 心率
	TextView txt_state = null;// 状态
	DianLiangView dianliang = null;
	/**
	 * Last frame accepted by GetDevCmd. run reads payload bytes from it right after GetDevCmd
	 * returns a command, so no other GetDevCmd call may come in between.
	 */
	byte[] ReceiveCmdData;// 保存当前收到的数据

	// 主要用来进行发送和读取客户端蓝牙的数据
	BluetoothHelper mBluetoothHelper = null;
	// 启动按钮
	Button btn_openDev = null;
	// 心跳图片
	ImageView img_xintiao = null;
	/**
	 * Taken from byte 5 of each accepted 0x50 frame; mHandler -7 picks the filled or empty icon
	 * from it.
	 */
	boolean isHaveXinTiao = true;// 是否有心跳

	/**
	 * Non-null while a reader runs; run sets it back to null on every exit path, so mHandler
	 * message 2 can start a fresh thread on the next connection.
	 */
	Thread m_readThread = null;// 读取线程

	Calendar calendar = null;// 时间信息

	/**
	 * When false, 0x50 pressure frames are ignored. dstop clears it so readings after a stop
	 * request are dropped; a 0x30 record or dstop's timeout sets it back.
	 */
	boolean m_endToStart = true;// 停止否接受原数据

	TextView txt_process = null;// 电量百分比
	// 袖带压和血压布局,当前和电量布局
	LinearLayout layout_XiuDaiYa = null, layout_XueYa = null,
			dianLiangLayout = null;
	ImageView link = null;

	FrameLayout frame_cht = null;
	TextView txt_level = null;

	Paint mPaint = new Paint();
	RectF arcRect = new RectF();

	/**
	 * Guards registerAppDownReceiver against registering twice and unregisterAppReceiver against
	 * unregistering a receiver that is not registered.
	 */
	private boolean isRegister = false;// 是否注册了应用广播
	boolean isChengUser = false;

	/**
	 * 创建
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oxyfromdevactivity);
		// The database opened here is also used by the reader thread for record inserts and
		// lookups.
		UserDatabase = DBOpenHelper.getSQLiteDatabase(this);
		frame_cht = (FrameLayout) findViewById(R.id.frame_cht);
		layout_XiuDaiYa = (LinearLayout) findViewById(R.id.layout_xiudaiya);
		layout_XueYa = (LinearLayout) findViewById(R.id.layout_xueya);
		dianLiangLayout = (LinearLayout) findViewById(R.id.dianLiangLayout);
		dianLiangLayout.setBackgroundResource(R.drawable.br_bg_gray);
		txt_state = (TextView) findViewById(R.id.txt_state);
		txt_state.setText(getResources().getString(R.string.str_connectoff));
		txt_state.setTextColor(getResources().getColor(R.color.p_text_color));
		txt_level = (TextView) findViewById(R.id.txt_level);
		link = (ImageView) findViewById(R.id.link);
		link.setImageResource(R.drawable.link_off);
		txt_xiudaiya = (TextView) findViewById(R.id.txt_xiudaiya);
		txt_xiudaiya.setText("0");
		img_xintiao = (ImageView) findViewById(R.id.img_xintiao);
		btn_openDev = (Button) findViewById(R.id.btn_start);
		btn_openDev.setText(getResources()
				.getString(R.string.str_dev_check_start));
		btn_openDev.setEnabled(true);
		// m_isStart is static, so it is reset here in case an earlier screen left a measurement
		// marked as running.
		m_isStart = true;
		is_pause = false;// onDestroy 置位，新界面重新监听
		txt_shousuoya = (TextView) findViewById(R.id.txt_shousuoya);
		txt_shuzhangya = (TextView) findViewById(R.id.txt_shuzhangya);
		txt_xinlv = (TextView) findViewById(R.id.txt_xinlv);
		txt_process = (TextView) findViewById(R.id.txt_process);
		txt_process.setText("0%");
		txt_process.setTextColor(getResources().getColor(R.color.p_text_color));
		mDes = (TextView) findViewById(R.id.txt_des);
		calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		dianliang = (DianLiangView) findViewById(R.id.dianLiangView1);
		dianliang.m_process = 0;
		dianliang.m_isChongDian = 0;

		mBluetoothHelper = BluetoothHelper.getInstance(OxyFromDevActivity.this);
		mDes.setText(getResources().getString(R.string.str_dev_noread));
		// Without an adapter no helper is opened and no reader starts; the screen stays in its
		// disconnected look.
		if (!mBluetoothHelper.isExistsBlueAdapter()) {
			Toast.makeText(this,
					getResources().getString(R.string.str_dev_nonable),
					Toast.LENGTH_LONG).show();
		} else {
			// A user id of 0 means no user is ready. Message 11 on mCmdHandler repeats this check
			// every 1000 ms until a user exists, then calls openDev.
			if (AppSite.getInstance(OxyFromDevActivity.this).getUserID() != 0) {
				openDev();
			} else {
				// 用户未就绪，稍后再打开设备
				mCmdHandler.sendEmptyMessageDelayed(11, 1000);
			}
		}
		img_xintiao.setImageResource(R.drawable.xsxxno);
		txt_process.setText("0%");
		registerAppDownReceiver();
		// Message 0 sets the start/stop button from m_isStart and dismisses the wait dialog.
		mCmdHandler.sendEmptyMessage(0);
		BluetoothThread.log("OxyFromDevActivity加载完成");
		layout_XueYa.setVisibility(View.GONE);
		layout_XiuDaiYa.setVisibility(View.VISIBLE);
		// Level 0 is shown until a record is measured.
		Drawable dp = getImg(0,
				ShareInfoManager.getColor(OxyFromDevActivity.this, 5),
				ShareInfoManager.getColor(OxyFromDevActivity.this, 6),
				ShareInfoManager.getColor(OxyFromDevActivity.this, 7),
				ShareInfoManager.getColor(OxyFromDevActivity.this, 8),
				ShareInfoManager.getColor(OxyFromDevActivity.this, 9),
				ShareInfoManager.getColor(OxyFromDevActivity.this, 10),
				ShareInfoManager.getColor(OxyFromDevActivity.this, 11));
		frame_cht.setBackgroundDrawable(dp);
		SysExitUtil.activityList.add(OxyFromDevActivity.this);
	}

	/**
	 * Maps a level index from 0 to 6 to the matching lunpan drawable and level text, setting
	 * txt_level as a side effect. Any other index falls back to level 0, so mHandler -5 can pass
	 * OxyCheckHelper's result straight through.
	 */
	private Drawable getImg(int type, int color1, int color2, int color3,
			int color4, int color5, int color6, int color7) {
		Drawable drawable;
		switch (type) {
		case 0:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level0));
			drawable = getResources().getDrawable(
					R.drawable.lunpan0);
			break;
		case 1:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level1));
			drawable = getResources().getDrawable(
					R.drawable.lunpan1);
			break;
		case 2:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level2));
			drawable = getResources().getDrawable(
					R.drawable.lunpan2);
			break;
		case 3:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level3));
			drawable = getResources().getDrawable(
					R.drawable.lunpan3);
			break;
		case 4:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level4));
			drawable = getResources().getDrawable(
					R.drawable.lunpan4);
			break;
		case 5:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level5));
			drawable = getResources().getDrawable(
					R.drawable.lunpan5);
			break;
		case 6:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level6));
			drawable = getResources().getDrawable(
					R.drawable.lunpan6);
			break;
		default:
			txt_level.setText(getResources().getString(
					R.string.str_colorname_level0));
			drawable = getResources().getDrawable(
					R.drawable.lunpan0);
			break;
		}
		return drawable;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Whenever the screen comes back, the live reading panel is shown in place of the last
		// result.
		layout_XueYa.setVisibility(View.GONE);
		layout_XiuDaiYa.setVisibility(View.VISIBLE);
	}

	// 注册BroadcastReceiver，用于本地连接成功接受到的广播。
	private void registerAppDownReceiver() {
		// One receiver is registered under several filters; a single unregisterReceiver call later
		// removes all of those registrations together.
		if (isRegister == false) {

			isRegister = true;// 如果当前方法已经调用过了就不进行注册。避免注册多个
			// 用户切换变化的过滤器
			IntentFilter ItServer = new IntentFilter();
			ItServer.addAction(UserManagerActivity.userChange);
			registerReceiver(userBroadcastReceiver, ItServer);

			// 蓝牙变化的过滤器
			ItServer = new IntentFilter();
			ItServer.addAction(UserManagerActivity.bluetooth_change);
			registerReceiver(userBroadcastReceiver, ItServer);

			// Bluetooth connection and adapter-state broadcasts reach the same receiver. Its
			// onReceive reacts to any of them in the same way while connected.
			IntentFilter filter = new IntentFilter(
					BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
			IntentFilter filter_1 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECTED);
			IntentFilter filter_2 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_CONNECTED);
			IntentFilter filter_3 = new IntentFilter(
					BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
			IntentFilter filter_4 = new IntentFilter(
					"android.bluetooth.BluetoothAdapter.STATE_OFF");
			IntentFilter filter_5 = new IntentFilter(
					"android.bluetooth.BluetoothAdapter.STATE_ON");
			registerReceiver(userBroadcastReceiver, filter);
			registerReceiver(userBroadcastReceiver, filter_1);
			registerReceiver(userBroadcastReceiver, filter_2);
			registerReceiver(userBroadcastReceiver, filter_3);
			registerReceiver(userBroadcastReceiver, filter_4);
			registerReceiver(userBroadcastReceiver, filter_5);
		}

	}

	/**
	 * Unregisters only when registered, so a repeated call does nothing.
	 */
	private void unregisterAppReceiver() {
		if (isRegister == true) {
			isRegister = false;
			unregisterReceiver(userBroadcastReceiver);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful picker result that carries data and this request code is used.
		if (data != null && resultCode == Activity.RESULT_OK
				&& requestCode == REQUEST_ENABLE_BT) {
			// 得到选择的设备地址
			String addr = data.getStringExtra("addr");
			// The address is stored even when empty; in that case the next openDev goes back to
			// the picker.
			AppSite.getInstance(OxyFromDevActivity.this).setXueYaAddr(addr);
			// 如果有数据
			if (addr != null && !addr.equals("")) {
				ReOpenBlueTooth();
			}
		}
	}

	/**
	 * Resets the status widgets to disconnected, closes a connected helper, drops the old
	 * reference and opens a new helper for the stored address.
	 */
	private void ReOpenBlueTooth() {
		link.setImageResource(R.drawable.link_off);
		txt_state.setText(getResources().getString(R.string.str_connectoff));
		txt_state.setTextColor(getResources().getColor(R.color.p_text_color));
		dianliang.m_process = 0;
		dianliang.m_isChongDian = 0;
		txt_process.setText(new StringBuilder("" + dianliang.m_process)
				.append("%").toString());
		txt_process.setTextColor(getResources()
				.getColor(R.color.p_text_color));
		dianliang.postInvalidate();
		dianLiangLayout.setBackgroundResource(R.drawable.br_bg_gray);
		// closeDev also sets m_isclose, so a running reader's loops exit before the new helper
		// starts.
		if (mCheckHelper != null && mCheckHelper.isConnect())
			closeDev();
		mCheckHelper = null;
		openDev();
		// Cleared after openDev because closeDev left it true; a reader started later by mHandler
		// message 2 clears it again.
		m_isclose = false;
	}

	/**
	 * 转向选择设备界面
	 */
	private void setDev() {
		Intent it = new Intent(OxyFromDevActivity.this,
				BluetoothDevListAcitivity.class);
		startActivityForResult(it, REQUEST_ENABLE_BT);
	}

	/**
	 * 关闭设备
	 */
	public static void closeDev() {
		// Static so other screens can end the connection. Setting m_isclose, then sleeping 100 ms,
		// gives the reader's loops time to see the flag before onStop runs and the reference is
		// cleared.
		if (mCheckHelper != null) {
			if (mCheckHelper.isConnect())
				mCheckHelper.close();
			m_isclose = true;
			sleep(100);
			mCheckHelper.onStop();
			mCheckHelper = null;
		}
		// Also set when no helper exists, so a reader left over from a failed open still stops.
		m_isclose = true;
	}

	/**
	 * 返回处理：关闭设备
	 */
	private void back() {
		closeDev();
	}

	/**
	 * 启动设备 思路： 1.没有设备地址时转向选择设备界面 2.否则创建并启动helper，未连接的旧helper先停止
	 */
	private void openDev() {
		// A null or empty address sends the user to the picker; once an address is chosen,
		// onActivityResult comes back here through ReOpenBlueTooth.
		String addr = AppSite.getInstance(OxyFromDevActivity.this)
				.getXueYaAddr();
		if (addr != null && !addr.equals("")) {
			// CheckHelper receives mHandler, so its connection events arrive in mHandler, where
			// message 2 starts the reader thread.
			if (mCheckHelper == null) {
				try {
					mCheckHelper = new CheckHelper(OxyFromDevActivity.this,
							mHandler, 1);
					mCheckHelper.onStart();
				} catch (Exception e) {
					// A failed construction or start leaves mCheckHelper null, so the next attempt
					// builds a fresh helper.
					mCheckHelper = null;
					e.printStackTrace();
				}
			} else {
				// A connected helper is kept as it is; only a disconnected one is stopped and
				// replaced.
				if (mCheckHelper.isConnect() == false) {
					mCheckHelper.onStop();
					mCheckHelper = null;
					try {
						mCheckHelper = new CheckHelper(
								OxyFromDevActivity.this, mHandler, 1);
						mCheckHelper.onStart();
						BluetoothThread.log("mcheckhelper成功！");
					} catch (Exception e) {
						mCheckHelper = null;
						e.printStackTrace();
					}
				}
			}
		} else {
			setDev();
			Toast.makeText(OxyFromDevActivity.this,
					getResources().getString(R.string.str_setdev),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 注销处理
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Raised first so the reader's loops begin to exit while the receiver is removed and the
		// device is closed.
		m_isclose = true;
		// 注销接收应用的广播
		unregisterAppReceiver();
		closeDev();

		if (m_readThread != null) {
			try {
				// is_pause breaks the reader's main loop. join then blocks the UI thread until run
				// returns, so a handshake wait still in progress delays destruction by its
				// remaining timeout.
				is_pause = true;
				sleep(200);
				m_readThread.join();
			} catch (Exception e) {
			}
			// Thread.stop is wrapped in a catch because it can throw; any exception is ignored,
			// since after join the thread has normally finished.
			try {
				m_readThread.stop();
			} catch (Exception e) {

			}
		}

	}

	/**
	 * 打开编程设置界面
	 */
	private void setWorkTimeSet() {

		// Guest users (getGest() returning 1) are refused. Otherwise programming opens only while
		// connected and while no measurement runs (m_isStart true).
		if (AppSite.getInstance(OxyFromDevActivity.this).getGest() == 1) {
			HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
					.getString(R.string.app_name), getResources().getString(
					R.string.str_guest_nocan_using), null);
		} else if (mCheckHelper != null && mCheckHelper.isConnect()) {
			if (m_isStart == false) {
				HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
						.getString(R.string.app_name), getResources()
						.getString(R.string.str_biancheng_cannot), null);
			} else {
				Intent it_workTimeSet = new Intent(OxyFromDevActivity.this,
						DevWorkTimeSetExActivity.class);
				startActivity(it_workTimeSet);
			}

		} else {
			HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
					.getString(R.string.app_name), getResources().getString(
					R.string.str_dev_nonable), null);
		}

	}

	/**
	 * 关闭处理 思路： 1.如果设备没打开，提示不可用 2.设备打开，发送关闭命令
	 * 3.发送成功则显示断开状态，否则提示关闭失败
	 */
	private void close() {

		// 只有设备开启，单击才有效
		if (mCheckHelper != null && mCheckHelper.isConnect()) {
			// The screen switches to the disconnected look only when sendMsg reports that the
			// close command was sent.
			byte[] data = DevSendHelper.getCloseInfo();
			if (!sendMsg(data)) {
				HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
						.getString(R.string.app_name), getResources()
						.getString(R.string.str_dev_close_fail), null);
			} else {
				link.setImageResource(R.drawable.link_off);
				txt_state.setText(getResources().getString(
						R.string.str_connectoff));
				txt_state.setTextColor(getResources().getColor(
						R.color.p_text_color));
				dianliang.m_process = 0;
				dianliang.m_isChongDian = 0;
				txt_process.setText(new StringBuilder("" + dianliang.m_process)
						.append("%").toString());
				txt_process.setTextColor(getResources().getColor(
						R.color.p_text_color));
				dianliang.postInvalidate();
				dianLiangLayout.setBackgroundResource(R.drawable.br_bg_gray);
				HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
						.getString(R.string.app_name), getResources()
						.getString(R.string.str_dev_close_ok), null);
			}
		} else {
			HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
					.getString(R.string.app_name),
					getResources().getString(R.string.str_dev_nonable), null);
		}
	}

	/**
	 * 停止测量 思路：
	 * 1、只有设备开启才有效
	 * 2、发送停止命令，等待数据接受线程响应，超时则直接恢复标志位
	 */
	private void dstop() {
		// Runs on the UI thread and blocks it for up to 1000 × 3 ms = 3 s, waiting for the reader
		// thread to set m_isStart after the device answers.
		if (mCheckHelper != null && mCheckHelper.isConnect()) {
			BluetoothThread.log(" 开始发送停止命令");
			sendMsg(DevSendHelper.getStopInfo());// 发送停止命令
			BluetoothThread.log(" 发送停止命令完成");
			// Clearing m_endToStart makes the reader ignore further 0x50 pressure frames until a
			// record arrives or the timeout below restores it.
			m_endToStart = false;
			btn_openDev.setText(getResources().getString(
					R.string.str_dev_check_start));
			btn_openDev.setBackgroundResource(R.drawable.btn_start);
			txt_xiudaiya.setText("0");

			// 等待是否确认发送成功
			int count = 1000;
			while (count > 0) {
				OxyFromDevActivity.sleep(3);
				if (m_isStart == true)// 接受线程运算成功
					break;
				count--;
			}
			// If no 0x30 record arrived in time, both flags are restored here so the start button
			// works again.
			if (m_isStart == false)// 数据接受线程响应失败
			{
				// 设置标志位
				m_isStart = true;
				m_endToStart = true;
			}
		} else {
			HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
					.getString(R.string.app_name), getResources().getString(
					R.string.str_dev_nonable), null);
		}
	}

	/**
	 * Sends the start command and blocks the UI thread for up to 100 × 20 ms = 2 s. It waits for
	 * the reader thread to see a 0x40 frame with byte 3 equal to 1 and set startSuccess.
	 */
	private void dstart() {
		if (mCheckHelper != null && mCheckHelper.isConnect()) {
			startSuccess = false;
			BluetoothThread.log(" 开始发送启动命令");
			sendMsg(DevSendHelper.getStartInfo());
			BluetoothThread.log(" 发送启动命令完成");
			int waitcount = 100;
			while (waitcount > 0) {
				OxyFromDevActivity.sleep(20);
				if (startSuccess == true) {
					btn_openDev.setText(getResources().getString(
							R.string.str_dev_check_stop));
					btn_openDev.setBackgroundResource(R.drawable.btn_stop);
					txt_xiudaiya.setText("0");
					layout_XiuDaiYa.setVisibility(View.VISIBLE);
					layout_XueYa.setVisibility(View.GONE);
					// m_isStart false marks a running measurement, so the next button press calls
					// dstop.
					m_isStart = false;
					break;
				}
				waitcount--;
			}
			if (startSuccess == false) {
				HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
						.getString(R.string.app_name), getResources().getString(
						R.string.str_dev_start_fail), null);
			}
			// Cleared on every path. It is also cleared before sending, so only an answer that
			// arrives during the wait counts as a start.
			startSuccess = false;
		} else {
			HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
					.getString(R.string.app_name), getResources().getString(
					R.string.str_dev_nonable), null);
		}
	}

	// 单击事件
	public void btnClicked(View v) {
		switch (v.getId()) {
		// 关闭按钮
		case R.id.btn_cancel:
			back();
			break;
		// 开始按钮
		case R.id.btn_start:
			// Start and stop are only offered when m_isChongDian is 0; any other value shows the
			// wait-for-charging dialog.
			if (dianliang.m_isChongDian == 0)// 正常电量状态
			{
				if (m_isStart == true) {
					// The battery value must be above 5. At 5 or below, the dialog shown depends
					// on connectedSuccess, because an unconnected screen also shows 0 here.
					if (dianliang.m_process > 5) {
						dstart();
						// A further 500 ms pause on the UI thread follows dstart's own wait.
						OxyFromDevActivity.sleep(500);
					} else {
						if (connectedSuccess == true) {
							HaloToast
									.showInfoDialog(OxyFromDevActivity.this,
											getResources().getString(
													R.string.app_name),
											getResources().getString(
													R.string.str_low_dianliang),
											null);
						} else {
							HaloToast.showInfoDialog(OxyFromDevActivity.this,
									getResources()
											.getString(R.string.app_name),
									getResources().getString(
											R.string.str_Is_Connecting), null);
						}
					}
				} else {// 停止
					dstop();
				}
			} else {
				HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
						.getString(R.string.app_name), getResources()
						.getString(R.string.str_wait_chongdian), null);
			}
			break;

		case R.id.btn_bianchang:
			// Checks run in this order: connection, non-visitor login, then ProgrammFunction from
			// the device-info reply. setWorkTimeSet then checks guest mode and measurement state
			// again.
			if (connectedSuccess == true) {
				if (UserLoginActivity.bVisiter == false) {
					if (ProgrammFunction == true)
						setWorkTimeSet();
					else
						HaloToast
								.showInfoDialog(OxyFromDevActivity.this,
										getResources().getString(
												R.string.app_name),
										getResources()
												.getString(
														R.string.str_biancheng_nofunction),
										null);
				} else {
					HaloToast.showInfoDialog(OxyFromDevActivity.this,
							getResources().getString(R.string.app_name),
							getResources().getString(
									R.string.str_guest_nocan_using), null);
				}
			} else {
				HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
						.getString(R.string.app_name), getResources()
						.getString(R.string.str_Is_Connecting), null);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 发送数据
	 */
	public static boolean sendMsg(byte[] data) {
		// Records the payload in senddata and isNewSend, then returns CheckHelper's result.
		// mCheckHelper must be non-null or this throws NullPointerException; it is called from
		// both the UI and the reader thread.
		senddata = data;
		isNewSend = true;
		return mCheckHelper.sendMsg(data);
	}

	/**
	 * Posts the text to mHandler code -3, which writes it into mDes on the UI thread, so the
	 * reader thread can use it.
	 */
	private void showInfoDialog(String strmsg) {
		Message msg = new Message();
		msg.obj = strmsg;
		msg.what = -3;
		mHandler.sendMessage(msg);
	}

	/**
	 * 获取一条记录
	 */
	public static OxyInfoModel getRecord(byte[] data, int index,
			Context mContext, SQLiteDatabase database) {
		// Decodes one record frame starting at index, stores it and raises notifications. Values
		// are two big-endian bytes: bytes 3 and 4 holding 0x01 and 0x2C give 1 × 256 + 44 = 300
		// for mHighSpO2.
		OxyInfoModel model = new OxyInfoModel();
		model.mId = OxyManager.GetMaxID(database);// 取到最大ID
		int value = data[index + 3] & 0xff;
		int value1 = data[index + 4] & 0xff;
		model.mHighSpO2 = value * 256 + value1;

		value = data[index + 5] & 0xff;
		value1 = data[index + 6] & 0xff;
		model.mMinSpO2 = value * 256 + value1;

		value = data[index + 7] & 0xff;
		value1 = data[index + 8] & 0xff;
		model.mPulse = value * 256 + value1;
		// Year arrives as an offset from 2000 and month as 1 to 12, and the month is stored
		// zero-based as Calendar expects. Year byte 10, month byte 3 and day byte 7 give mYear
		// 2010, mMonth 2 and mDate 2010 × 10000 + 2 × 100 + 7 = 20100207.
		model.mYear = (data[index + 9] & 0xff) + 2000;
		model.mMonth = (data[index + 10] & 0xff) -1;
		model.mDay = data[index + 11] & 0xff;
		model.mDate = model.mYear * 10000 + model.mMonth * 100 + model.mDay;
		model.mUserID = AppSite.getInstance(mContext).getUserID();
		model.mHour = data[index + 12] & 0xff;
		model.mMinite = data[index + 13] & 0xff;
		// No seconds are taken from the frame, so mTime always ends in 00: hour 9 and minute 30
		// give 93000.
		model.mTime = model.mHour * 10000 + model.mMinite * 100;

		Calendar mcalendar = Calendar.getInstance();
		mcalendar.setTimeInMillis(System.currentTimeMillis());
		// set keeps the current time of day but takes the record's date, so WEEK_OF_YEAR is the
		// week the record belongs to.
		mcalendar.set(model.mYear, model.mMonth, model.mDay);
		model.mWk = mcalendar.get(Calendar.WEEK_OF_YEAR);
		model.mType = 10;
		// Byte 15 packs two fields. The high nibble selects mTiWeiName (0 to 3) and the low nibble
		// selects mTestName (0 to 2); values outside those lists leave the name unset.
		model.MTiWei = (data[index + 15] & 0xf0) >> 4;
		if (model.MTiWei == 0) // 躺
		{
			model.mTiWeiName = mContext.getResources().getString(
					R.string.str_tiwei_lying);
		} else if (model.MTiWei == 1) // 站
		{
			model.mTiWeiName = mContext.getResources().getString(
					R.string.str_tiwei_stand);
		} else if (model.MTiWei == 2) // 轻微运动
		{
			model.mTiWeiName = mContext.getResources().getString(
					R.string.str_tiwei_slightmoving);
		} else if (model.MTiWei == 3) // 剧烈运动
		{
			model.mTiWeiName = mContext.getResources().getString(
					R.string.str_tiwei_heavymoving);
		}
		model.MTestType = data[index + 15] & 0x0f;
		if (model.MTestType == 0) // 自动
		{
			model.mTestName = mContext.getResources().getString(
					R.string.str_mtestname_automatic);
		} else if (model.MTestType == 1) // 手动
		{
			model.mTestName = mContext.getResources().getString(
					R.string.str_mtestname_manual);
		} else if (model.MTestType == 2) {
			model.mTestName = mContext.getResources().getString(
					R.string.str_mtestname_manual);
		}
		model.mState = 1;
		// MTestType is then replaced by the whole of byte 14, so the failure checks below and in
		// run use byte 14, while mTestName came from byte 15.
		model.MTestType = data[index + 14] & 0xff;
		// mDes holds the string form of the whole buffer passed in, not only the bytes from index
		// on.
		model.mDes = StringUtil.getString(data);
		BluetoothThread.log("记录为 :" + model.mHighSpO2 + " " + model.mMinSpO2 + " "
				+ model.mPulse + " index: " + index + " data:" + model.mDes);
		// 添加到数据库
		OxyManager.insert(model, database);
		// Inserted at the front so mItems stays newest first.
		mItems.add(0, model);

		// Uses strict greater-than, so a value equal to the stored limit raises no notification
		// here; both values above their limits give one combined notification.
		if (ShareInfoManager.isOpenBaoJing(mContext)) {
			int max = ShareInfoManager.getShouShuYaMaxValue(mContext);
			int mmax = ShareInfoManager.getShuZhangYaMaxValue(mContext);
			if (model.mHighSpO2 > max && model.mMinSpO2 > mmax)
				AlermReceiver.notify(mContext, "血压偏高", 1);
			else if (model.mHighSpO2 > max)
				AlermReceiver.notify(mContext, "收缩压偏高", 1);
			else if (model.mMinSpO2 > mmax)
				AlermReceiver.notify(mContext, "舒张压偏高", 1);
		}
		if (ShareInfoManager.isOpenShiBaiBaoJing(mContext)) {
			// Any zero reading, or a nonzero MTestType, counts as a failed measurement.
			if (model.mHighSpO2 == 0 || model.mPulse == 0
					|| model.mMinSpO2 == 0 || model.MTestType != 0)// 测量失败
			{
				AlermReceiver.notify(mContext, "测量失败", 2);
			}
		}
		return model;
	}

	/**
	 * 解析得到数据
	 */
	public static ArrayList<byte[]> GetDataList(byte[] data) {
		// Splits a raw read into frames. The byte value 90 starts a frame and the next byte gives
		// the frame's whole length, header included. For 90, 5, 49, 60, 0, 90, 4, … the first
		// frame is bytes 0 to 4, and the scan resumes at index 5.
		ArrayList<byte[]> datas = new ArrayList<byte[]>();
		int length = data.length;
		for (int i = 0; i < length; i++) {
			if (data[i] == 90) {
				// A start byte in the last position has no length byte after it, so scanning ends
				// there.
				if (i == length - 1)
					break;
				int frameLength = data[i + 1] & 0xff;
				// A frame running past the end of the buffer is skipped and the scan continues
				// from the next byte, so a 90 inside that unfinished frame can still start a
				// shorter frame.
				if (length < frameLength + i) {
					continue;
				} else {
					// A length byte of 0 yields an empty array, which the callers' length checks
					// discard.
					byte[] bt = new byte[frameLength];
					for (int j = 0; j < frameLength; j++) {
						bt[j] = data[i + j];
					}
					// Moves the cursor to the copied frame's last byte, so none of its bytes can be
					// taken as the start of another frame and the loop's i++ lands on the next one.
					i = i + Math.max(frameLength - 1, 0);// 后退
					datas.add(bt);
				}
			}
		}
		return datas;
	}

	/**
	 * 得到当前命令
	 * 
	 * @return
	 */
	private byte GetDevCmd() {
		// Does one readMsg(false) call. It returns the command byte (index 2) of the first frame
		// that passes the checks and keeps that frame in ReceiveCmdData; later frames from the
		// same read are not kept. It returns 0 when nothing qualifies, and no branch in run
		// handles 0.
		byte[] bts = mCheckHelper.readMsg(false);
		if (bts != null) {
			ArrayList<byte[]> datas = GetDataList(bts);
			for (int m = 0; m < datas.size(); m++) {
				ReceiveCmdData = datas.get(m);
				// Frames shorter than three bytes carry no command byte, and frames shorter than
				// their own length byte were cut short.
				if (ReceiveCmdData.length < 3
						|| ReceiveCmdData.length < ReceiveCmdData[1])
					continue;
				byte frameCmd = ReceiveCmdData[2];
				// getMinFrameLength ensures that the payload indexes run reads for this command
				// exist.
				if (ReceiveCmdData.length < getMinFrameLength(frameCmd))
					continue;
				return frameCmd;
			}
		}
		return 0;
	}

	/**
	 * 命令对应数据帧中读取到的最小长度
	 */
	private static int getMinFrameLength(byte cmd) {
		// Each minimum is one past the highest index read for that command. getRecord reads up to
		// byte 15 of 0x30 (16), run reads byte 5 of 0x50 (6), byte 4 of 0x31 and 0x11 (5) and byte
		// 3 of 0x40 (4); other commands only need the command byte (3).
		switch (cmd) {
		case 0x30:
			return 16;
		case 0x50:
			return 6;
		case 0x31:
		case 0x11:
			return 5;
		case 0x40:
			return 4;
		default:
			return 3;
		}
	}

	/**
	 * 设备异步读取线程：先完成连接、同步时间和记录，再持续监听设备命令
	 */
	@Override
	public void run() {
		// connectCount is the number of send attempts per handshake step and connectOutTimeCount
		// the number of polls per attempt; with 5 ms sleeps, one attempt waits about 50 × 5 = 250
		// ms plus read time.
		int connectCount = 5, connectOutTimeCount = 50, i = 0;
		Time t;
		int year, month, date, hour, minute;
		byte DevCmd;
		// 1.发送连接命令，得到响应值
		boolean iscommandSuccess = false;// 是否命令通信成功
		// Step 1 has no attempt limit: it resends the connect command until a 0x31 battery frame
		// arrives or m_isclose is set, and a disconnect only starts another round.
		while (true) {
			if (m_isclose)
				break;
			connectOutTimeCount = 50;
			sendMsg(DevSendHelper.getConnectInfo());
			closeCmdReceived = false;// 清除关闭命令标志
			while (true) {
				// Each wait ends early when the screen closes or the helper is gone or
				// disconnected, which leaves iscommandSuccess false.
				if (m_isclose == true
						|| mCheckHelper == null
						|| mCheckHelper.isConnect() == false
						|| connectOutTimeCount <= 0)
					break;
				connectOutTimeCount--;
				sleep(5);
				DevCmd = GetDevCmd();
				if (DevCmd == 0x31)// 电量
				{
					// 发送电量
					sendMsg(DevSendHelper.getDianLiangInfo());
					// Byte 3 is stored as the battery value and byte 4 as the charging state, both
					// in BluetoothThread statics; mHandler -4 reads them from there rather than
					// from msg.obj.
					BluetoothThread.m_dianliang = ReceiveCmdData[3] & 0xff;
					BluetoothThread.m_isChongDianType = ReceiveCmdData[4] & 0xff;
					Message msg = new Message();
					msg.obj = BluetoothThread.m_dianliang + "";
					msg.what = -4;
					mHandler.sendMessage(msg);
					iscommandSuccess = true;
					break;
				}
			}
			if (iscommandSuccess == true)
				break;
		}
		if (iscommandSuccess == true) {
			// 2.获取设备信息
			iscommandSuccess = false;
			// After 5 failed device-info attempts the handshake continues anyway, and steps 3 and
			// 4 behave the same way.
			for (i = 0; i < connectCount; i++) {
				connectOutTimeCount = 50;
				sendMsg(DevSendHelper.getDevIDInfo());
				while (true) {
					if (m_isclose == true
							|| mCheckHelper == null
							|| mCheckHelper.isConnect() == false
							|| connectOutTimeCount <= 0)
						break;
					connectOutTimeCount--;
					sleep(5);
					DevCmd = GetDevCmd();
					if (DevCmd == 0x11)// 设备信息
					{
						// Byte 4 above 0 sets ProgrammFunction, which btnClicked needs before it
						// opens the programming screen.
						if (ReceiveCmdData[4] > 0)
							ProgrammFunction = true;
						else
							ProgrammFunction = false;
						iscommandSuccess = true;
						break;
					}
				}
				if (iscommandSuccess == true)
					break;
			}
			// 3.同步系统时间
			iscommandSuccess = false;
			for (i = 0; i < connectCount; i++) {
				connectOutTimeCount = 50;
				t = new Time();
				t.setToNow();
				// The clock is sent with the year as an offset from 2000.
				year = t.year - 2000;
				// Time.month is zero-based (0–11); the device counts months 1–12.
				month = t.month + 1;
				date = t.monthDay;
				hour = t.hour;
				minute = t.minute;
				sendMsg(DevSendHelper.setRTCTimeInfo(year, month, date, hour,
						minute));
				while (true) {
					if (m_isclose == true
							|| mCheckHelper == null
							|| mCheckHelper.isConnect() == false
							|| connectOutTimeCount <= 0)
						break;
					connectOutTimeCount--;
					sleep(5);
					DevCmd = GetDevCmd();
					if (DevCmd == 0x12)// 同步RTC时间成功
					{
						iscommandSuccess = true;
						break;
					}
				}
				if (iscommandSuccess == true)
					break;
			}
			// 4.设置设备用户名
			iscommandSuccess = false;
			// list starts empty, so if the user-name step never succeeds, step 5 requests all
			// records.
			ArrayList<OxyInfoModel> list = new ArrayList<OxyInfoModel>();
			for (i = 0; i < connectCount; i++) {
				connectOutTimeCount = 50;
				sendMsg(DevSendHelper.setDevNameInfo(AppSite
						.getInstance(OxyFromDevActivity.this).getUserName()));
				while (true) {
					if (m_isclose == true
							|| mCheckHelper == null
							|| mCheckHelper.isConnect() == false
							|| connectOutTimeCount <= 0)
						break;
					connectOutTimeCount--;
					sleep(5);
					DevCmd = GetDevCmd();
					if (DevCmd == 0x13)// 设置用户成功
					{
						// getTopByUser runs only after the device acknowledges the user name;
						// element 0 of its result is used as the starting point for the sync
						// below.
						list = OxyManager.getTopByUser(AppSite.getInstance(
								OxyFromDevActivity.this).getUserID(),
								UserDatabase);
						iscommandSuccess = true;
						break;
					}
				}
				if (iscommandSuccess == true)
					break;
			}
			// 5.请求同步数据
			iscommandSuccess = false;
			// With no stored record, the parameterless request is sent; otherwise the latest
			// record's date and time are sent in the device's format.
			if (list == null || list.size() == 0) {
				sendMsg(DevSendHelper.getRecord());
			} else {
				// mDate and mTime are unpacked with the inverse of getRecord's encoding: 20100207
				// gives year 2010, month 2 + 1 = 3 and day 7, and 93000 gives hour 9 and minute
				// 30.
				int vsyear = list.get(0).mDate / 10000;
				int month2 = list.get(0).mDate % 10000 / 100 + 1;
				int day = (list.get(0).mDate % 10000) % 100;
				int hour2 = list.get(0).mTime / 10000;
				int minite = (list.get(0).mTime % 10000) / 100;
				sendMsg(DevSendHelper.getRecord(vsyear - 2000, month2, day,
						hour2, minite));
			}
			// Step 5 waits up to 5 rounds for the 0x14 acknowledgement without resending the
			// request between rounds.
			for (i = 0; i < connectCount; i++) {
				connectOutTimeCount = 50;
				while (true) {
					if (m_isclose == true
							|| mCheckHelper == null
							|| mCheckHelper.isConnect() == false
							|| connectOutTimeCount <= 0)
						break;
					connectOutTimeCount--;
					sleep(5);
					DevCmd = GetDevCmd();
					if (DevCmd == 0x14)// 设备响应
					{
						iscommandSuccess = true;
						break;
					}
				}
				if (iscommandSuccess == true)
					break;
			}
			// 6.正式请求所有数据
			iscommandSuccess = false;
			int timeout = 0;
			// Step 6 allows 10 rounds of 50 polls. Each 0x30 record is acknowledged, stored, and
			// resets the poll counter, so a long transfer goes on while records keep coming; only
			// a gap of about 250 ms ends a round.
			while (timeout < 10) {
				timeout++;
				connectOutTimeCount = 50;
				while (true) {
					if (m_isclose == true
							|| mCheckHelper == null
							|| mCheckHelper.isConnect() == false
							|| connectOutTimeCount <= 0)
						break;
					connectOutTimeCount--;
					sleep(5);
					DevCmd = GetDevCmd();
					if (DevCmd == 0x3a)// 数据传输结束
					{
						sendMsg(DevSendHelper.getGetLonginFinishInfo());
						// mCmdHandler message 2 switches to the records tab if this sync stored
						// anything.
						mCmdHandler.sendEmptyMessage(2);
						iscommandSuccess = true;
						break;
					} else if (DevCmd == 0x30)// 记录数据
					{
						connectOutTimeCount = 50;
						sendMsg(DevSendHelper.getRecordInfo());
						getRecord(ReceiveCmdData, 0, OxyFromDevActivity.this,
								UserDatabase);
					}
				}
				if (iscommandSuccess == true)
					break;
			}
			// 7.最后等到数据通信。
			if (iscommandSuccess == false) {
				// Without the 0x3a end frame the reader quits: it clears m_readThread and shows
				// the disconnected look through message 10, while the helper itself is left open.
				m_readThread = null;
				mCmdHandler.sendEmptyMessage(10);
				return;
			} else {
				// A new Message is created each time because a Message that is already queued
				// cannot be sent again.
				msg10 = new Message();
				msg10.obj = "";
				msg10.what = 13;
				mCmdHandler.sendMessage(msg10);
			}
			// 8.接受命令或者电量或者读取新记录的命令
			while (true) {
				// Step 8 runs until closing, helper loss, disconnection, a pause or a 0x42 frame;
				// an exception inside one iteration is logged and the loop continues.
				if (m_isclose == true || mCheckHelper == null
						|| mCheckHelper.isConnect() == false)
					break;
				try {
					if (bUserChange == true) {// 用户发生改变
						bUserChange = false;
						iscommandSuccess = false;
						// The user-change resync repeats steps 4 to 6 with 3 attempts and 2 ms
						// polls; its inner loops stop only on their counters, not on m_isclose or
						// disconnection.
						for (i = 0; i < 3; i++) {
							connectOutTimeCount = 50;
							sendMsg(DevSendHelper.setDevNameInfo(AppSite
									.getInstance(OxyFromDevActivity.this)
									.getUserName()));
							while (true) {
								if (connectOutTimeCount <= 0)
									break;
								connectOutTimeCount--;
								sleep(2);
								DevCmd = GetDevCmd();
								if (DevCmd == 0x13)// 设置用户成功
								{
									list = OxyManager
											.getTopByUser(
													AppSite.getInstance(OxyFromDevActivity.this)
															.getUserID(),
													UserDatabase);
									iscommandSuccess = true;
									break;
								}
							}
							if (iscommandSuccess == true)
								break;
						}
						// 5.请求同步数据
						iscommandSuccess = false;
						if (list == null || list.size() == 0) {
							sendMsg(DevSendHelper.getRecord());
						} else {
							int vsyear = list.get(0).mDate / 10000;
							int month1 = list.get(0).mDate % 10000 / 100 + 1;
							int day1 = (list.get(0).mDate % 10000) % 100;
							int hour1 = list.get(0).mTime / 10000;
							int minite = (list.get(0).mTime % 10000) / 100;
							sendMsg(DevSendHelper.getRecord(vsyear - 2000,
									month1, day1, hour1, minite));
						}
						for (i = 0; i < 3; i++) {
							connectOutTimeCount = 50;
							while (true) {
								if (connectOutTimeCount <= 0)
									break;
								connectOutTimeCount--;
								sleep(2);
								DevCmd = GetDevCmd();
								if (DevCmd == 0x14)// 设备响应
								{
									iscommandSuccess = true;
									break;
								}
							}
							if (iscommandSuccess == true)
								break;
						}
						// 6.正式请求所有数据
						iscommandSuccess = false;
						timeout = 0;
						while (timeout < 10) {
							timeout++;
							connectOutTimeCount = 50;
							while (true) {
								if (connectOutTimeCount <= 0)
									break;
								connectOutTimeCount--;
								sleep(5);
								DevCmd = GetDevCmd();
								if (DevCmd == 0x3a)// 数据传输结束
								{
									sendMsg(DevSendHelper
											.getGetLonginFinishInfo());
									mCmdHandler.sendEmptyMessage(2);
									iscommandSuccess = true;
									break;
								} else if (DevCmd == 0x30)// 记录数据
								{
									connectOutTimeCount = 50;
									sendMsg(DevSendHelper.getRecordInfo());
									getRecord(ReceiveCmdData, 0,
											OxyFromDevActivity.this,
											UserDatabase);
								}
							}
							if (iscommandSuccess == true)
								break;
						}
						// 7.最后等到数据通信。
						msg10 = new Message();
						msg10.obj = "";
						msg10.what = 13;
						mCmdHandler.sendMessage(msg10);
					}
					// 暂停时结束监听
					if (is_pause == true) {
						// A pause ends listening like a close; run then posts message 10 and
						// clears m_readThread.
						break;
					}
					sleep(1);
					DevCmd = GetDevCmd();
					if (DevCmd == 0x31)// 电量
					{
						// 发送电量
						sendMsg(DevSendHelper.getDianLiangInfo());
						BluetoothThread.m_dianliang = ReceiveCmdData[3] & 0xff;
						BluetoothThread.m_isChongDianType = ReceiveCmdData[4] & 0xff;
						Message msg = new Message();
						msg.obj = BluetoothThread.m_dianliang + "";
						msg.what = -4;
						mHandler.sendMessage(msg);
					} else if (DevCmd == 0x1a)// 关闭命令
					{
						closeCmdReceived = true;// 收到关闭命令
					} else if (DevCmd == 0x40)// 单次测量开始响应
					{
						// Both 0x40 and 0x41 frames dismiss the wait dialog through mssHandler.
						mssHandler.sendEmptyMessage(-2);
						// Only a byte-3 value of 1 counts as a started measurement for dstart's
						// wait.
						if (ReceiveCmdData[3] == 1) {
							startSuccess = true;// 启动成功
						}
					} else if (DevCmd == 0x41)// 单次测量结束响应
					{
						mssHandler.sendEmptyMessage(-2);
					} else if (DevCmd == 0x42) {
						// 显示断开状态并结束监听
						mHandler.sendEmptyMessage(51);
						break;
					} else if (DevCmd == 0x2A)// 编程结束
					{
						mHandler.sendEmptyMessage(50);
					} else if (DevCmd == 0x20)// 开始接受编程数据
					{
						// The programming exchange runs in order: day on/off, day times only when
						// day mode is enabled, night on/off, night times only when night mode is
						// enabled, then the finish command. The first step without an
						// acknowledgement stops the chain and posts 52; a full run posts 50.
						cmd_bianchengType_access = 1;// 白班有效
						boolean isCurSuccess = sendBaiBan();// 发送白班数据
						if (isCurSuccess == true) {
							if (ShareInfoManager
									.isOpenBaiTian(OxyFromDevActivity.this)) {
								isCurSuccess = setBaiBanTime();
								if (isCurSuccess == true) {
									isCurSuccess = sendWanShang();// 发送晚上数据
									if (isCurSuccess == true) {
										if (ShareInfoManager
												.isOpenWanShang(OxyFromDevActivity.this)) {
											isCurSuccess = setWanShangTime();// 发送晚上时间数据
											if (isCurSuccess == true) {
												isCurSuccess = setBianChengFinish();// 发送编程结束数据
												if (isCurSuccess == true) {

													Message msg = new Message();
													msg.obj = "";
													msg.what = 50;
													mHandler.sendMessage(msg);
												} else {// 失败，编程失败
													Message msg = new Message();
													msg.obj = "";
													msg.what = 52;
													mHandler.sendMessage(msg);
												}
											} else {// 失败，编程失败
												Message msg = new Message();
												msg.obj = "";
												msg.what = 52;
												mHandler.sendMessage(msg);
											}
										} else {
											isCurSuccess = setBianChengFinish();// 发送编程结束数据
											if (isCurSuccess == true) {

												Message msg = new Message();
												msg.obj = "";
												msg.what = 50;
												mHandler.sendMessage(msg);
											} else {// 失败，编程失败
												Message msg = new Message();
												msg.obj = "";
												msg.what = 52;
												mHandler.sendMessage(msg);
											}
										}
									} else {// 失败，编程失败
										Message msg = new Message();
										msg.obj = "";
										msg.what = 52;
										mHandler.sendMessage(msg);
									}
								} else {// 失败，编程失败
									Message msg = new Message();
									msg.obj = "";
									msg.what = 52;
									mHandler.sendMessage(msg);
								}
							} else {
								isCurSuccess = sendWanShang();// 发送晚上数据
								if (isCurSuccess == true) {
									if (ShareInfoManager
											.isOpenWanShang(OxyFromDevActivity.this)) {
										isCurSuccess = setWanShangTime();// 发送晚上时间数据
										if (isCurSuccess == true) {
											isCurSuccess = setBianChengFinish();// 发送编程结束数据
											if (isCurSuccess == true) {

												Message msg = new Message();
												msg.obj = "";
												msg.what = 50;
												mHandler.sendMessage(msg);
											} else {// 失败，编程失败
												Message msg = new Message();
												msg.obj = "";
												msg.what = 52;
												mHandler.sendMessage(msg);
											}
										} else {// 失败，编程失败
											Message msg = new Message();
											msg.obj = "";
											msg.what = 52;
											mHandler.sendMessage(msg);
										}
									} else {
										isCurSuccess = setBianChengFinish();// 发送编程结束数据
										if (isCurSuccess == true) {

											Message msg = new Message();
											msg.obj = "";
											msg.what = 50;
											mHandler.sendMessage(msg);
										} else {// 失败，编程失败
											Message msg = new Message();
											msg.obj = "";
											msg.what = 52;
											mHandler.sendMessage(msg);
										}
									}
								} else {// 失败，编程失败
									Message msg = new Message();
									msg.obj = "";
									msg.what = 52;
									mHandler.sendMessage(msg);
								}
							}
						} else {// 失败，编程失败
							Message msg = new Message();
							msg.obj = "";
							msg.what = 52;
							mHandler.sendMessage(msg);
						}
					} else if (DevCmd == 0x50)// 下发设备的数据
					{
						// Pressure frames are acknowledged and shown only while m_endToStart is
						// true, that is, not after a stop request.
						if (m_endToStart == true)
						// 停止下不到数据
						{
							sendMsg(DevSendHelper.getXiuDaiYaInfo());// 发送袖带压响应命令
							if (ReceiveCmdData[5] == 1)
								isHaveXinTiao = true;
							else
								isHaveXinTiao = false;
							// The first pressure frame while idle marks a measurement as running
							// and refreshes the button through mCmdHandler message 0.
							if (m_isStart == true)
							// 表示第一次进入
							{
								m_isStart = false;// 表示开始工作了
								mCmdHandler.sendEmptyMessage(0);
							}
							Message msg = new Message();
							// Bytes 3 and 4 form the pressure as a big-endian value: 0 and 120
							// give 120, and 1 and 4 give 260. The result is passed as text to
							// mHandler -7.
							int value = ReceiveCmdData[3] & 0xff;
							int value1 = ReceiveCmdData[4] & 0xff;
							msg.obj = Integer.toString(value * 256 + value1);
							msg.what = -7;
							mHandler.sendMessage(msg);
							showInfoDialog("读取到秀戴压数据:" + StringUtil.getString(ReceiveCmdData));
						}
					} else if (DevCmd == 0x30) {
						// A record ends the measurement. It is acknowledged, stored through
						// getRecord (which raises its own notifications), and m_isStart and
						// m_endToStart are restored, which is the change dstop waits for.
						sendMsg(DevSendHelper.getRecordInfo());

						OxyInfoModel model = getRecord(ReceiveCmdData, 0,
								OxyFromDevActivity.this, UserDatabase);
						m_isStart = true;
						m_endToStart = true;
						mCmdHandler.sendEmptyMessage(0);
						boolean isShowAlarm = false;
						if (ShareInfoManager
								.isOpenShiBaiBaoJing(OxyFromDevActivity.this)) {
							// A nonzero MTestType posts the failure notification (message 5). The
							// threshold checks below apply only when MTestType is 0 and use
							// greater-or-equal; both limits are checked first, so one combined
							// alert replaces the two single ones.
							if (model.MTestType != 0)// 测量失败
							{
								isShowAlarm = true;
								Message msg1 = new Message();
								msg1.obj = model;
								msg1.what = 5;
								mCmdHandler.sendMessage(msg1);
							}
						}
						if (ShareInfoManager
								.isOpenBaoJing(OxyFromDevActivity.this)) {
							if (model.MTestType == 0) {
								if ((model.mHighSpO2 >= ShareInfoManager
										.getShouShuYaMaxValue(OxyFromDevActivity.this))
										&& (model.mMinSpO2 >= ShareInfoManager
												.getShuZhangYaMaxValue(OxyFromDevActivity.this))) {
									isShowAlarm = true;
									Message msg1 = new Message();
									msg1.obj = model;
									msg1.what = 6;
									mCmdHandler.sendMessage(msg1);
								} else if (model.mMinSpO2 >= ShareInfoManager
										.getShuZhangYaMaxValue(OxyFromDevActivity.this)) {
									isShowAlarm = true;
									Message msg1 = new Message();
									msg1.obj = model;
									msg1.what = 8;
									mCmdHandler.sendMessage(msg1);
								} else if (model.mHighSpO2 >= ShareInfoManager
										.getShouShuYaMaxValue(OxyFromDevActivity.this)) {
									isShowAlarm = true;
									Message msg1 = new Message();
									msg1.obj = model;
									msg1.what = 7;
									mCmdHandler.sendMessage(msg1);
								}
							}
						}
						msg10 = new Message();
						msg10.obj = "";
						msg10.what = 13;
						mCmdHandler.sendMessage(msg10);
						// The alarm dialog (message 12) is shown once if any of the alerts above
						// was posted.
						if (isShowAlarm == true) {
							Message msg1 = new Message();
							msg1.obj = model;
							msg1.what = 12;
							mCmdHandler.sendMessage(msg1);
						}
						Message msg = new Message();
						msg.obj = model;
						msg.what = -5;
						mHandler.sendMessage(msg);

						// 读掉之后残留的数据
						int ixiudaiya=100;
						while (ixiudaiya > 0) {
							OxyFromDevActivity.sleep(10);
							mCheckHelper.readMsg(false);
							ixiudaiya--;
						}
					}
				} catch (Exception e) {
					BluetoothThread.log(e.getMessage());
				}
			}
			// Reached whenever the main loop ends. Message 10 shows the disconnected look, and
			// clearing m_readThread lets the next connect event start a new reader.
			mCmdHandler.sendEmptyMessage(10);
			BluetoothThread.log(" 数据监听线程停止");
			// 设置标志位
			m_readThread = null;
		} else {
			// Step 1 only fails when m_isclose was set, so the thread ends without running the
			// handshake.
			m_readThread = null;
			mCmdHandler.sendEmptyMessage(10);
		}
	}

	/**
	 * 设置白天时间
	 * 
	 * @return
	 */
	private boolean setBaiBanTime() {
		// Converts the stored day start, end and interval with DevWorkTimeSetExActivity helpers
		// (mode 0), sends them, and waits for a 0x22 acknowledgement. It makes up to 5 sends, each
		// followed by 50 polls of 2 ms plus read time.
		int s = ShareInfoManager.getSBaiTianValue(OxyFromDevActivity.this);
		int s1 = ShareInfoManager.getEBaiTianValue(OxyFromDevActivity.this);
		int c = ShareInfoManager.getIBaiTianValue(OxyFromDevActivity.this);
		s = DevWorkTimeSetExActivity.getTime(s, 0);
		s1 = DevWorkTimeSetExActivity.getTime(s1, 0);
		c = DevWorkTimeSetExActivity.getValue(c);
		byte[] data1 = DevSendHelper.setOpenBaiTianTimeInfo(s, s1, c);

		int connectCount = 5, connectOutTimeCount = 50, i = 0, m = 0, index = 0;
		boolean iscommandSuccess = false;// 是否命令通信成功
		for (i = 0; i < connectCount; i++) {
			connectOutTimeCount = 50;
			sendMsg(data1);
			while (true) {
				if (m_isclose == true || mCheckHelper == null
						|| mCheckHelper.isConnect() == false
						|| connectOutTimeCount <= 0)
					break;
				connectOutTimeCount--;
				sleep(2);
				byte[] bts = mCheckHelper.readMsg(false);
				if (bts == null)
					continue;
				// This loop examines every frame of each read and compares the frame's last two
				// bytes with elements 2 and 3 of getAnthorCrt's result before acting on it.
				ArrayList<byte[]> datas = GetDataList(bts);
				for (m = 0; m < datas.size(); m++) {
					byte[] data = datas.get(m);
					// Frames under 5 bytes cannot hold a command byte plus the two check bytes, so
					// they are skipped.
					if (data == null || data.length < 5
							|| index >= data.length - 2)
						continue;
					BluetoothThread.log(" 数据监听线程读取到数据", data);
					byte[] crcResults = DevSendHelper.getAnthorCrt(data);
					if (crcResults[3] == data[data.length - 1]
							&& crcResults[2] == data[data.length - 2]) {
						// 接受处理结束
						if (data[2] == 0x31)// 电量
						{
							BluetoothThread.log("读取到电量数据", data);
							// 发送电量
							sendMsg(DevSendHelper.getDianLiangInfo());
							// Battery frames that arrive during programming are still acknowledged
							// and shown, so the display stays current.
							BluetoothThread.m_dianliang = data[3] & 0xff;
							BluetoothThread.m_isChongDianType = data[4] & 0xff;
							Message msg = new Message();
							msg.obj = BluetoothThread.m_dianliang + "";
							msg.what = -4;
							mHandler.sendMessage(msg);
						} else if (data[2] == 0x22) {
							BluetoothThread.log("接收到设置白天时间完毕", data);
							iscommandSuccess = true;
						}
					}

				}
				if (iscommandSuccess == true)
					break;
			}
			if (iscommandSuccess == true)
				break;
		}
		return iscommandSuccess;
	}

	/**
	 * Sends whether day mode is enabled and waits for 0x21, with the same retry, polling and
	 * check-byte rules as setBaiBanTime.
	 */
	private boolean sendBaiBan() {
		// 开启白天
		byte[] data1 = DevSendHelper
				.setOpenBaiTianInfo(ShareInfoManager.isOpenBaiTian(this));

		int connectCount = 5, connectOutTimeCount = 50, i = 0, m = 0, index = 0;
		boolean iscommandSuccess = false;// 是否命令通信成功
		for (i = 0; i < connectCount; i++) {
			connectOutTimeCount = 50;
			sendMsg(data1);
			while (true) {
				if (m_isclose == true || mCheckHelper == null
						|| mCheckHelper.isConnect() == false
						|| connectOutTimeCount <= 0)
					break;
				connectOutTimeCount--;
				sleep(2);
				byte[] bts = mCheckHelper.readMsg(false);
				if (bts == null)
					continue;
				ArrayList<byte[]> datas = GetDataList(bts);
				for (m = 0; m < datas.size(); m++) {
					byte[] data = datas.get(m);
					if (data == null || data.length < 5
							|| index >= data.length - 2)
						continue;
					BluetoothThread.log(" 数据监听线程读取到数据", data);
					byte[] crcResults = DevSendHelper.getAnthorCrt(data);
					if (crcResults[3] == data[data.length - 1]
							&& crcResults[2] == data[data.length - 2]) {
						// 接受处理结束
						if (data[2] == 0x31)// 电量
						{
							BluetoothThread.log("读取到电量数据", data);
							// 发送电量
							sendMsg(DevSendHelper.getDianLiangInfo());
							BluetoothThread.m_dianliang = data[3] & 0xff;
							BluetoothThread.m_isChongDianType = data[4] & 0xff;
							Message msg = new Message();
							msg.obj = BluetoothThread.m_dianliang + "";
							msg.what = -4;
							mHandler.sendMessage(msg);
						} else if (data[2] == 0x21) {
							BluetoothThread.log("接收到设置白天模式完毕", data);
							iscommandSuccess = true;
						}
					}

				}
				if (iscommandSuccess == true)
					break;
			}
			if (iscommandSuccess == true)
				break;
		}
		return iscommandSuccess;
	}

	/**
	 * 发送编程结束命令
	 * 
	 * @return
	 */
	private boolean setBianChengFinish() {
		// Sends the programming-finish command and waits for 0x2A under the same rules; its result
		// decides between mHandler messages 50 and 52.
		byte[] data1 = DevSendHelper.getSetFinishInfo();

		int connectCount = 5, connectOutTimeCount = 50, i = 0, m = 0, index = 0;
		boolean iscommandSuccess = false;// 是否命令通信成功
		for (i = 0; i < connectCount; i++) {
			connectOutTimeCount = 50;
			sendMsg(data1);
			while (true) {
				if (m_isclose == true || mCheckHelper == null
						|| mCheckHelper.isConnect() == false
						|| connectOutTimeCount <= 0)
					break;
				connectOutTimeCount--;
				sleep(2);
				byte[] bts = mCheckHelper.readMsg(false);
				if (bts == null)
					continue;
				ArrayList<byte[]> datas = GetDataList(bts);
				for (m = 0; m < datas.size(); m++) {
					byte[] data = datas.get(m);
					if (data == null || data.length < 5
							|| index >= data.length - 2)
						continue;
					BluetoothThread.log(" 数据监听线程读取到数据", data);
					byte[] crcResults = DevSendHelper.getAnthorCrt(data);
					if (crcResults[3] == data[data.length - 1]
							&& crcResults[2] == data[data.length - 2]) {
						// 接受处理结束
						if (data[2] == 0x31)// 电量
						{
							BluetoothThread.log("读取到电量数据", data);
							// 发送电量
							sendMsg(DevSendHelper.getDianLiangInfo());
							BluetoothThread.m_dianliang = data[3] & 0xff;
							BluetoothThread.m_isChongDianType = data[4] & 0xff;
							Message msg = new Message();
							msg.obj = BluetoothThread.m_dianliang + "";
							msg.what = -4;
							mHandler.sendMessage(msg);
						} else if (data[2] == 0x2A) {
							BluetoothThread.log("接收到设置结束完毕", data);
							iscommandSuccess = true;
						}
					}

				}
				if (iscommandSuccess == true)
					break;
			}
			if (iscommandSuccess == true)
				break;
		}
		return iscommandSuccess;
	}

	/**
	 * 设置晚上时间
	 * 
	 * @return
	 */
	private boolean setWanShangTime() {
		// Night counterpart of setBaiBanTime: it converts with mode 1 and waits for 0x24.
		int ys = ShareInfoManager.getSWanShangValue(this);
		int ys1 = ShareInfoManager.getEWanShangValue(this);
		int yc = ShareInfoManager.getIWanShangValue(this);
		ys = DevWorkTimeSetExActivity.getTime(ys, 1);
		ys1 = DevWorkTimeSetExActivity.getTime(ys1, 1);
		yc = DevWorkTimeSetExActivity.getValue(yc);
		byte[] data1 = DevSendHelper.setWanShangTianTimeInfo(ys, ys1, yc);

		int connectCount = 5, connectOutTimeCount = 50, i = 0, m = 0, index = 0;
		boolean iscommandSuccess = false;// 是否命令通信成功
		for (i = 0; i < connectCount; i++) {
			connectOutTimeCount = 50;
			sendMsg(data1);
			while (true) {
				if (m_isclose == true || mCheckHelper == null
						|| mCheckHelper.isConnect() == false
						|| connectOutTimeCount <= 0)
					break;
				connectOutTimeCount--;
				sleep(2);
				byte[] bts = mCheckHelper.readMsg(false);
				if (bts == null)
					continue;
				ArrayList<byte[]> datas = GetDataList(bts);
				for (m = 0; m < datas.size(); m++) {
					byte[] data = datas.get(m);
					if (data == null || data.length < 5
							|| index >= data.length - 2)
						continue;
					BluetoothThread.log(" 数据监听线程读取到数据", data);
					byte[] crcResults = DevSendHelper.getAnthorCrt(data);
					if (crcResults[3] == data[data.length - 1]
							&& crcResults[2] == data[data.length - 2]) {
						// 接受处理结束
						if (data[2] == 0x31)// 电量
						{
							BluetoothThread.log("读取到电量数据", data);
							// 发送电量
							sendMsg(DevSendHelper.getDianLiangInfo());
							BluetoothThread.m_dianliang = data[3] & 0xff;
							BluetoothThread.m_isChongDianType = data[4] & 0xff;
							Message msg = new Message();
							msg.obj = BluetoothThread.m_dianliang + "";
							msg.what = -4;
							mHandler.sendMessage(msg);
						} else if (data[2] == 0x24) {
							BluetoothThread.log("接收到设置晚上时间完毕", data);
							iscommandSuccess = true;
						}
					}

				}
				if (iscommandSuccess == true)
					break;
			}
			if (iscommandSuccess == true)
				break;
		}
		return iscommandSuccess;
	}

	/**
	 * Sends whether night mode is enabled and waits for 0x23; run calls it whether or not day mode
	 * is enabled, so the device always receives the night setting.
	 */
	private boolean sendWanShang() {
		byte[] data1 = DevSendHelper
				.setOpenWanShangInfo(ShareInfoManager.isOpenWanShang(this));

		int connectCount = 5, connectOutTimeCount = 50, i = 0, m = 0, index = 0;
		boolean iscommandSuccess = false;// 是否命令通信成功

		for (i = 0; i < connectCount; i++) {
			connectOutTimeCount = 50;
			sendMsg(data1);
			while (true) {
				if (m_isclose == true || mCheckHelper == null
						|| mCheckHelper.isConnect() == false
						|| connectOutTimeCount <= 0)
					break;
				connectOutTimeCount--;
				sleep(2);
				byte[] bts = mCheckHelper.readMsg(false);
				if (bts == null)
					continue;
				ArrayList<byte[]> datas = GetDataList(bts);
				for (m = 0; m < datas.size(); m++) {
					byte[] data = datas.get(m);
					if (data == null || data.length < 5
							|| index >= data.length - 2)
						continue;
					BluetoothThread.log(" 数据监听线程读取到数据", data);
					byte[] crcResults = DevSendHelper.getAnthorCrt(data);
					if (crcResults[3] == data[data.length - 1]
							&& crcResults[2] == data[data.length - 2]) {
						// 接受处理结束
						if (data[2] == 0x31)// 电量
						{
							BluetoothThread.log("读取到电量数据", data);
							// 发送电量
							sendMsg(DevSendHelper.getDianLiangInfo());
							BluetoothThread.m_dianliang = data[3] & 0xff;
							BluetoothThread.m_isChongDianType = data[4] & 0xff;
							Message msg = new Message();
							msg.obj = BluetoothThread.m_dianliang + "";
							msg.what = -4;
							mHandler.sendMessage(msg);
						} else if (data[2] == 0x23) {
							BluetoothThread.log("接收到设置晚上模式完毕", data);
							iscommandSuccess = true;
						}
					}

				}
				if (iscommandSuccess == true)
					break;
			}
			if (iscommandSuccess == true)
				break;
		}
		return iscommandSuccess;
	}

	// 用于更新数值
	private Handler mCmdHandler = new Handler() {

		// Created with the activity on the UI thread, so the reader thread posts here for button
		// state, tab switching, alerts and broadcasts.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Retries every 1000 ms until a user id is available, then opens the device.
			case 11:// 打开设备
				if (AppSite.getInstance(OxyFromDevActivity.this).getUserID() != 0)
					openDev();
				else {
					mCmdHandler.sendEmptyMessageDelayed(11, 1000);
				}
				break;
			case 0:// 刷新开始按钮状态
				dismissWaitDialog();
				if (m_isStart == true) {
					btn_openDev.setText(getResources().getString(
							R.string.str_dev_check_start));
					btn_openDev.setBackgroundResource(R.drawable.btn_start);
					txt_xiudaiya.setText("0");

				} else {
					btn_openDev.setText(getResources().getString(
							R.string.str_dev_check_stop));
					btn_openDev.setBackgroundResource(R.drawable.btn_stop);
					layout_XiuDaiYa.setVisibility(View.VISIBLE);
					layout_XueYa.setVisibility(View.GONE);
				}
				break;
			case 1:
				dismissWaitDialog();
				break;
			case 2:// 切换到记录页
				// Switches tabs only when the sync stored records. The tab index travels as an int
				// extra with the tabChange action, and mItems is cleared afterwards.
				if (mItems.size() > 0) {
					Intent it_tabChange = new Intent();
					it_tabChange.putExtra("com.app.soapp.activitys.TabActivity.tabIndex", 3);
					it_tabChange.setAction("com.app.soapp.activitys.TabActivity.tabChange");
					sendBroadcast(it_tabChange);
					mItems.clear();
				}
				break;
			case 3:
				showWaitDialog();
				break;
			case 4:
				dismissWaitDialog();
				break;
			case 5:
				// Codes 5 to 8 turn record checks from run into notifications, each passing its
				// own message code as the third argument.
				AlermReceiver.notify(OxyFromDevActivity.this,
						getResources()
								.getString(R.string.str_checkfail_alert_info),
						5);
				break;
			case 6:
				AlermReceiver.notify(
						OxyFromDevActivity.this,
						getResources().getString(
								R.string.str_checkpiangao_all_alert_info),
						6);
				break;
			case 7:
				AlermReceiver.notify(
						OxyFromDevActivity.this,
						getResources().getString(
								R.string.str_checkpiangao_ss_alert_info),
						7);
				break;
			case 8:
				AlermReceiver.notify(
						OxyFromDevActivity.this,
						getResources().getString(
								R.string.str_checkpiangao_sz_alert_info),
						8);
				break;
			case 10:// 显示断开状态
				link.setImageResource(R.drawable.link_off);
				txt_state.setText(getResources().getString(
						R.string.str_connectoff));
				txt_state.setTextColor(getResources().getColor(
						R.color.p_text_color));
				dianliang.m_process = 0;
				dianliang.m_isChongDian = 0;
				txt_process.setText(new StringBuilder("" + dianliang.m_process)
						.append("%").toString());
				txt_process.setTextColor(getResources().getColor(
						R.color.p_text_color));
				dianliang.postInvalidate();
				dianLiangLayout.setBackgroundResource(R.drawable.br_bg_gray);
				break;
			// Shows the alarm dialog with the record's MTestType appended to the text.
			case 12: {// 报警提示对话框
				OxyInfoModel oModel = (OxyInfoModel) msg.obj;
				HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
						.getString(R.string.app_name), getResources().getString(
						R.string.str_dev_xueya_alarm)
						+ String.valueOf(oModel.MTestType), null);
				break;
			}
			case 13: {// 通知有新记录
				Intent intent = new Intent();
				intent.setAction(addnewrecord);
				sendBroadcast(intent);
				break;
			}
			default:
				break;
			}

		};
	};
	// 处理消息
	DialogInterface.OnClickListener closeclick = new DialogInterface.OnClickListener() {
		// Dialog button listener that sends the close command through close().
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			close();
		}
	};
	/**
	 * 等待对话框的显示控制
	 */
	private Handler mssHandler = new Handler() {

		// -1 shows and -2 hides the wait dialog; the reader posts -2 on 0x40 and 0x41 frames.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				showWaitDialog();
				break;
			case -2:
				dismissWaitDialog();
				break;
			}
		};
	};

	// 处理消息
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Shows the pressure text, and the pulse icon chosen by isHaveXinTiao, on the live
			// panel.
			case -7:// 袖带压
				if (isHaveXinTiao == true)
					img_xintiao.setImageResource(R.drawable.xsxx);
				else
					img_xintiao.setImageResource(R.drawable.xsxxno);
				if (msg.obj != null) {
					Log.i(TAG, (String) msg.obj);
					txt_xiudaiya.setText((String) msg.obj);
				}
				layout_XiuDaiYa.setVisibility(View.VISIBLE);
				layout_XueYa.setVisibility(View.GONE);
				break;
			case -6:
				txt_xiudaiya.setText("0");
				// Restores the idle state, which also ends dstop's wait loop.
				m_isStart = true;
				break;
			// Switches to the result panel, picks the level drawable from OxyCheckHelper.check and
			// writes the record time; the month is shown as mMonth + 1 because it is stored
			// zero-based.
			case -5:// 显示测量结果
				if (msg.obj != null) {
					img_xintiao.setImageResource(R.drawable.xsxxno);
					layout_XiuDaiYa.setVisibility(View.GONE);
					txt_xiudaiya.setText("0");
					layout_XueYa.setVisibility(View.VISIBLE);
					OxyInfoModel model = (OxyInfoModel) msg.obj;

					txt_shousuoya.setText(model.mHighSpO2 + "");
					txt_shuzhangya.setText(model.mMinSpO2 + "");
					txt_xinlv.setText(model.mPulse + "");

					int itype = OxyCheckHelper.check(model);
					Drawable dp = getImg(
							itype,
							ShareInfoManager.getColor(OxyFromDevActivity.this,
									5),
							ShareInfoManager.getColor(OxyFromDevActivity.this,
									6),
							ShareInfoManager.getColor(OxyFromDevActivity.this,
									7),
							ShareInfoManager.getColor(OxyFromDevActivity.this,
									8),
							ShareInfoManager.getColor(OxyFromDevActivity.this,
									9),
							ShareInfoManager.getColor(OxyFromDevActivity.this,
									10),
							ShareInfoManager.getColor(OxyFromDevActivity.this,
									11));
					frame_cht.setBackgroundDrawable(dp);
					mDes.setText("获取到记录：时间"
							+ StringUtil.getTime(model.mYear)
							+ "-"
							+ StringUtil.getTime(model.mMonth + 1)
							+ "-"
							+ StringUtil.getTime(model.mDay)
							+ " am "
							+ StringUtil.getTime(model.mHour)
							+ ":"
							+ StringUtil.getTime(model.mMinite)
							+ ":"
							+ StringUtil.getTime(model.mSecond)
							+ " data:"
							+ model.mDes);
				}
				break;
			case -4:// 电量信息
				if (msg.obj != null) {
					// msg.obj only needs to be non-null; the values come from BluetoothThread's
					// statics set by the reader.
					dianliang.m_process = BluetoothThread.m_dianliang;
					dianliang.m_isChongDian = BluetoothThread.m_isChongDianType;
					txt_process.setText(new StringBuilder("" + dianliang.m_process)
							.append("%").toString());
					dianliang.postInvalidate();
				}
				break;
			case -3:// 改变信息提示
				if (msg.obj != null) {
					Log.i(TAG, (String) msg.obj);
					mDes.setText((String) msg.obj);
				}
				break;
			case -2:// 弹出对话框
				if (msg.obj != null) {
					Log.i(TAG, (String) msg.obj);
					HaloToast.showInfoDialog(OxyFromDevActivity.this, getResources()
							.getString(R.string.app_name), (String) msg.obj,
							null);
				}
				break;
			case -1:
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(System.currentTimeMillis());
				break;
			case 1:
				if (msg.obj != null) {
					Log.i(TAG, (String) msg.obj);
					mDes.setText((String) msg.obj);

				}
				break;
			case 2:// 连接成功，启动读取线程
				if (msg.obj != null) {
					Log.i(TAG, (String) msg.obj);
					mDes.setText((String) msg.obj);
				}
				// m_isclose is cleared before the reader starts so its loops do not exit at once;
				// a reader that is already running is kept, not duplicated.
				m_isclose = false;
				connectedSuccess = false;
				if (m_readThread == null) {
					m_readThread = new Thread(OxyFromDevActivity.this);
					m_readThread.start();
				}
				connectedSuccess = true;

				link.setImageResource(R.drawable.link_on);
				txt_state.setText(getResources()
						.getString(R.string.str_connecton));
				txt_state.setTextColor(getResources().getColor(
						R.color.lv_text_color));
				dianliang.m_process = BluetoothThread.m_dianliang;
				dianliang.m_isChongDian = BluetoothThread.m_isChongDianType;
				dianliang.postInvalidate();
				txt_process.setText(new StringBuilder(""
						+ dianliang.m_process).append("%").toString());
				txt_process.setTextColor(getResources().getColor(
						R.color.lv_text_color));
				dianLiangLayout.setBackgroundResource(R.drawable.br_bg);
				break;
			case 3:// 连接关闭
				dismissWaitDialog();
				if (msg.obj != null) {
					Toast.makeText(OxyFromDevActivity.this, (String) msg.obj,
							Toast.LENGTH_LONG).show();
					Log.i(TAG, (String) msg.obj);
					mDes.setText((String) msg.obj);
				}
				// Setting m_isclose makes all reader loops wind down.
				m_isclose = true;
				break;
			case 50: {// 编程完成
				Intent it_bianchengEnd = new Intent();
				it_bianchengEnd.setAction(bianchengend);
				// Extra "1" is 0 here for success and 1 in message 52 for failure.
				it_bianchengEnd.putExtra("1", 0);
				sendBroadcast(it_bianchengEnd);
				break;
			}
			case 51:// 显示断开状态
				connectedSuccess = false;
				link.setImageResource(R.drawable.link_off);
				txt_state.setText(getResources()
						.getString(R.string.str_connectoff));
				txt_state.setTextColor(getResources().getColor(
						R.color.p_text_color));
				dianliang.m_process = 0;
				dianliang.m_isChongDian = 0;
				txt_process.setText(new StringBuilder("" + dianliang.m_process)
						.append("%").toString());
				txt_process.setTextColor(getResources().getColor(
						R.color.p_text_color));
				dianliang.postInvalidate();
				dianLiangLayout.setBackgroundResource(R.drawable.br_bg_gray);
				break;
			case 52: {// 编程失败
				Intent it_bianchengEnd = new Intent();
				it_bianchengEnd.setAction(bianchengend);
				it_bianchengEnd.putExtra("1", 1);
				sendBroadcast(it_bianchengEnd);
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * 强制等待方法
	 */
	public static void sleep(int time) {
		// Used for polling by both threads; an interruption is only printed, and the sleep returns
		// early.
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	Message msg10 = new Message();

	byte[] crcResults = new byte[4];

	SQLiteDatabase UserDatabase;// onCreate 中打开，构造时还没有上下文
	/**
	 * 切换用户和蓝牙变化处理
	 */
	private BroadcastReceiver userBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// While connected, any registered broadcast re-requests device info unless its
			// key_isfirst extra is 1, which returns before the bluetooth_change check.
			final String action = intent.getAction();
			Log.i(TAG, "广播");
			if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
					|| BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED
							.equals(action)) {
				Log.i(TAG, "断开连接");
			}
			if (intent != null) {
				if (mCheckHelper != null && mCheckHelper.isConnect()) {
					if (intent.getIntExtra(UserManagerActivity.key_isfirst, 0) == 1) {
						return;
					} else {
						sendMsg(DevSendHelper.getDevIDInfo());
					}
				}
			}
			// A bluetooth_change extra of 1 closes and reopens the helper through ReOpenBlueTooth.
			if (intent.getIntExtra(UserManagerActivity.bluetooth_change, 0) == 1) {
				// 关闭客户端，重新启动
				ReOpenBlueTooth();
			}
		}

	};
}
