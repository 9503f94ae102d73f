/*
 * Builds the command frames sent to the blood pressure meter. Each public method picks a command
 * byte and an optional payload and hands them to frame. frame fills in the header, length, command
 * and payload, then appends two check bytes taken from getAnthorCrt. The returned array is ready
 * to write to the Bluetooth link as it is.
 */
package com.app.soapp.activitys;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * 发给血压计的命令帧：5A 长度 命令 数据… K1 K2。长度是整帧的字节数，K1 K2 是 getAnthorCrt 的第2、3字节。
 */
public class DevSendHelper {

	private static byte[] frame(int cmd, byte... payload) {
		// The five fixed bytes are 5A, the length, the command and the two check bytes.
		// frame(0x10) is 5 bytes long, and setRTCTimeInfo, with its 5 data bytes, is 10 bytes
		// long.
		byte[] data = new byte[payload.length + 5];
		data[0] = 0x5A;
		// The length is cast to one byte, so only its low 8 bits are stored.
		data[1] = (byte) data.length;
		data[2] = (byte) cmd;
		System.arraycopy(payload, 0, data, 3, payload.length);
		// The check bytes are computed last because the CRC covers every byte placed before them.
		byte[] crc = getAnthorCrt(data);
		data[data.length - 2] = crc[2];
		data[data.length - 1] = crc[3];
		return data;
	}

	/**
	 * 除最后两个字节外整帧的CRC-32，4个字节，高位在前
	 */
	public static byte[] getAnthorCrt(byte[] data) {
		CRC32 crc = new CRC32();
		// The last two bytes are excluded because those are the slots that will hold the check
		// value.
		crc.update(data, 0, data.length - 2);
		long v = crc.getValue();
		// The shifts take bytes from most to least significant, so bytes 2 and 3 together are the
		// low 16 bits of the CRC.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	// 连接
	public static byte[] getConnectInfo() {
		return frame(0x10);
	}

	// 设备信息
	public static byte[] getDevIDInfo() {
		return frame(0x11);
	}

	// 同步时间：年-2000，月1–12
	public static byte[] setRTCTimeInfo(int year, int month, int day, int hour, int minute) {
		return frame(0x12, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute);
	}

	// 用户名
	public static byte[] setDevNameInfo(String name) {
		// The name is encoded as UTF-8, so a non-ASCII character takes more than one payload byte.
		return frame(0x13, name.getBytes(StandardCharsets.UTF_8));
	}

	// 请求全部记录
	public static byte[] getRecord() {
		return frame(0x14);
	}

	// 请求此时间之后的记录：年-2000，月1–12
	public static byte[] getRecord(int year, int month, int day, int hour, int minute) {
		return frame(0x14, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute);
	}

	// 记录应答
	public static byte[] getRecordInfo() {
		return frame(0x30);
	}

	// 记录传输结束应答
	public static byte[] getGetLonginFinishInfo() {
		return frame(0x3A);
	}

	// 电量应答
	public static byte[] getDianLiangInfo() {
		return frame(0x31);
	}

	// 开始测量
	public static byte[] getStartInfo() {
		return frame(0x40);
	}

	// 停止测量
	public static byte[] getStopInfo() {
		return frame(0x41);
	}

	// 袖带压应答
	public static byte[] getXiuDaiYaInfo() {
		return frame(0x50);
	}

	// 关机
	public static byte[] getCloseInfo() {
		return frame(0x1A);
	}

	// 开始编程
	public static byte[] getBianChengInfo() {
		return frame(0x20);
	}

	// 白天模式开关
	public static byte[] setOpenBaiTianInfo(boolean open) {
		return frame(0x21, (byte) (open ? 1 : 0));
	}

	// 白天开始小时、结束小时、间隔分钟
	public static byte[] setOpenBaiTianTimeInfo(int start, int end, int interval) {
		return frame(0x22, (byte) start, (byte) end, (byte) interval);
	}

	// 晚上模式开关
	public static byte[] setOpenWanShangInfo(boolean open) {
		return frame(0x23, (byte) (open ? 1 : 0));
	}

	// 晚上开始小时、结束小时、间隔分钟
	public static byte[] setWanShangTianTimeInfo(int start, int end, int interval) {
		return frame(0x24, (byte) start, (byte) end, (byte) interval);
	}

	// 编程结束
	public static byte[] getSetFinishInfo() {
		return frame(0x2A);
	}
}
