/*
 * Reads fields out of one raw reply package stored as a byte array. Byte 1 holds the command code,
 * whose high nibble is 0x8 on a valid reply. Byte 2 packs the total group count in its high nibble
 * and the current group id in its low nibble. Bytes 3 and 4 give the payload length, and the
 * payload starts at byte 5. isQualified checks the whole array with NativeAudioDataParser.check
 * and clears it on failure; the getters index the array without null or bounds checks.
 */
package com.renveZa.posAudioDevice;

import com.renveZa.logs.O;
import com.renveZa.nativeInterface.NativeAudioDataParser;

import java.nio.ByteBuffer;

public class PosPackageHelper {
	public static final byte ERROR = (byte) 0xFF;
	byte[] rawPackageData = null;

	public PosPackageHelper() {
	}

	public PosPackageHelper(byte[] data) {
		rawPackageData = data;
	}

	public PosPackageHelper setRawPackageData(byte[] data) {
		rawPackageData = data;
		return this;
	}

	/**
	 * 返回包数据里的有效数据长度<br/>
	 * @return 返回包数据里的有效数据长度. 如果返回小于 0 或者 大于 64，代表此包已被损坏.
	 */
	public int getCoreDataLength() {
		// rawPackageData[4] 为长度的低8位
		int len8bitHigh = rawPackageData[3] & 0xFFFF;

		// Both bytes keep their sign, e.g. 0x00,0x20 gives 32 while 0x00,0x90 gives -112, which
		// the getCoreData methods reject as out of range.
		int len = (len8bitHigh << 8) + rawPackageData[4];
		return len;
	}

	/**
	 * 1. 将包数据里的有效数据填充到 buffer <br>
	 * 2. 如果返回的数据大小大于buffer范围，系统会抛异常<br>
	 * 3. 如果返回代表此包数据不可用的数值(如 -1)，buffer的值无法被赋值，且未知<br>
	 * @return <br/>代表此包数据不可用的数值. 
	 *         <br/>返回大于 0 的数值，代表buffer里被填充了的数据长度.
	 * 
	 * @param[out]OUT buffer，自动填充
	 */
	public int getCoreData(ByteBuffer buffer) {
		int coreDataLength = getCoreDataLength();
		O.d2("有效数据长度为:" + coreDataLength);
		// A length outside 0..64 becomes -1 and nothing is copied; an in-range length larger than
		// the buffer's remaining space makes put throw.
		if (coreDataLength > 64 || coreDataLength < 0) {
			coreDataLength = -1;
		} else {
			byte[] coreData = new byte[coreDataLength];
			System.arraycopy(rawPackageData, 5, coreData, 0, coreDataLength);
			buffer.put(coreData);
		}
		return coreDataLength;
	}

	/**
	 * 1. 将包数据里的有效数据填充到 buffer <br>
	 * 2. 如果返回的数据大小大于buffer范围，系统会抛异常<br>
	 * 3. 如果返回代表此包数据不可用的数值(如 -1)，buffer的值无法被赋值，且未知<br>
	 * @return <br/>返回大于 0 的数值，代表buffer里被填充了的数据长度.
	 *         <br/>返回代表此包数据不可用的数值. 
	 * 
	 * @param[out]OUT buffer，自动填充
	 * @param offset	buffer的数据偏移位置
	 */
	public int getCoreData(byte[] buffer, int offset) {
		int coreDataLength = getCoreDataLength();
		if (coreDataLength > 64 || coreDataLength < 0) {
			coreDataLength = -1;
		} else {
			// The buffer must hold offset plus the length, and the package at least 5 plus the
			// length, or arraycopy throws.
			System.arraycopy(rawPackageData, 5, buffer, offset, coreDataLength);
		}
		return coreDataLength;
	}

	/**
	 * 
	 * @return <br/>ERROR=0xff, 如果返回该值则代表此返回包不可用. <br/>其他值为返回码的低4位
	 */
	public byte getCommandCode() {
		byte commandCode = rawPackageData[1];
		// Example: 0x83 masks to 0x80 and returns 0x03, while 0x43 returns ERROR; 0x8F returns
		// 0x0F, which still differs from ERROR.
		if (((byte) (commandCode & 0xf0)) != (byte) 0x80) {// 返回码的高4位应为8
			commandCode = ERROR;
		} else {
			commandCode &= 0x0f;
		}
		return commandCode;
	}

	/**
	 * 
	 * @return <br/>0 <= i < 16
	 */
	public byte getEntireGroupNumber() {
		byte entireGroupId = rawPackageData[2];
		// The mask is applied as an int before shifting, so there is no sign extension: 0xA5 gives
		// 0xA0 and then 10.
		entireGroupId = (byte) ((entireGroupId & 0xf0) >> 4);
		return entireGroupId;
	}

	/**
	 * 
	 * @return <br/>0 <= i < 16
	 */
	public byte getCurrentGroupId() {
		byte groupId = rawPackageData[2];
		groupId &= 0x0f;
		return groupId;
	}

	/**
	 * @return 该包数据是否合格，不合格时包数据会被置空.
	 */
	public boolean isQualified() {
		if (null != rawPackageData) {
			if (0 == NativeAudioDataParser.check(rawPackageData, rawPackageData.length)) {
				return true;
			}
		}
		// After clearing, getters on this helper throw until setRawPackageData supplies new data.
		rawPackageData = null;
		return false;
	}

	/**
	 * @return 该包数据的命令码低4位是否为 0x02.
	 */
	public boolean isRequireResend() {
		// Unlike getCommandCode, the high nibble is not checked here, so both 0x82 and 0x02 count
		// as a resend request.
		byte commandCode = rawPackageData[1];
		commandCode = (byte) (commandCode & 0x0f);
		if (commandCode == 0x02) {
			return true;
		}
		return false;
	}
}
