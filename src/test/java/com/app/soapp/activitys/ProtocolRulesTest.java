/*
 * Unit-checks three pure rules without any screen: splitting a byte stream into frames, the CRC
 * bytes that end each frame, and the blood-pressure level that OxyCheckHelper.check gives at each
 * band edge.
 */
package com.app.soapp.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.brivitec.data.model.OxyInfoModel;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ProtocolRulesTest {

	@Test
	public void framesAreSplitBackToBackAndACutOffFrameIsLeft() {
		byte[] a = DevSendHelper.getConnectInfo(), b = DevSendHelper.setOpenBaiTianTimeInfo(9, 18, 45);
		byte[] data = new byte[a.length + b.length + 3];
		System.arraycopy(a, 0, data, 0, a.length);
		System.arraycopy(b, 0, data, a.length, b.length);
		// The tail 0x5A, 9, 0x30 starts a frame whose second byte claims 9 bytes while only 3
		// follow, so GetDataList drops it and keeps the two whole frames.
		data[data.length - 3] = 0x5A;
		data[data.length - 2] = 9;
		data[data.length - 1] = 0x30;
		ArrayList<byte[]> frames = OxyFromDevActivity.GetDataList(data);
		assertEquals(2, frames.size());
		assertArrayEquals(a, frames.get(0));
		assertArrayEquals(b, frames.get(1));
		// Empty input gives an empty list.
		assertEquals(0, OxyFromDevActivity.GetDataList(new byte[0]).size());
	}

	@Test
	public void checkBytesAreTheCrc32OfTheFrameButItsLastTwoBytes() {
		// The CRC covers all but the last two bytes. With the two trailing dots left out, the
		// result is the CRC-32 check value of the ASCII digits 1 to 9, CBF43926, most significant
		// byte first.
		byte[] data = "123456789..".getBytes(StandardCharsets.US_ASCII);
		assertArrayEquals(new byte[] { (byte) 0xCB, (byte) 0xF4, 0x39, 0x26 }, DevSendHelper.getAnthorCrt(data));
		byte[] f = DevSendHelper.setRTCTimeInfo(26, 12, 16, 9, 5);
		// Frame layout: 0x5A, the total length 10, the command 0x12, the five values, then the low
		// two bytes of the CRC over the frame.
		assertArrayEquals(new byte[] { 0x5A, 10, 0x12, 26, 12, 16, 9, 5 }, java.util.Arrays.copyOf(f, 8));
		byte[] crc = DevSendHelper.getAnthorCrt(f);
		assertArrayEquals(new byte[] { crc[2], crc[3] }, java.util.Arrays.copyOfRange(f, 8, 10));
	}

	private static int level(int sys, int dia) {
		OxyInfoModel m = new OxyInfoModel();
		m.mHighSpO2 = sys;
		m.mMinSpO2 = dia;
		return OxyCheckHelper.check(m);
	}

	@Test
	public void levelsFollowTheEshTableAtTheirEdges() {
		// Each case is systolic, diastolic and the expected level, and the higher band of the two
		// readings wins, as 119/80 giving 1 shows. Level 6 needs systolic 140 or more with
		// diastolic under 90, as 140/89 and 185/70 show, while 180/100 stays at 5.
		int[][] cases = { { 119, 79, 0 }, { 120, 79, 1 }, { 119, 80, 1 }, { 129, 84, 1 }, { 130, 70, 2 },
				{ 110, 85, 2 }, { 139, 89, 2 }, { 140, 90, 3 }, { 120, 90, 3 }, { 159, 99, 3 }, { 160, 95, 4 },
				{ 130, 100, 4 }, { 179, 109, 4 }, { 180, 100, 5 }, { 120, 110, 5 }, { 140, 89, 6 }, { 185, 70, 6 } };
		for (int[] c : cases)
			assertEquals(c[0] + "/" + c[1], c[2], level(c[0], c[1]));
	}
}
