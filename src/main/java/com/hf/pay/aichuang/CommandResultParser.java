/*
 * Converts a Bluetooth reader's CommandReturn into a BluetoothCardReaderData. parseResult is the
 * public entry. A null reply is logged and yields null. A Return_Result of 0 is copied field by
 * field by buildCardReaderData. Any other result is logged with a text picked from a fixed code
 * table, and the method returns null. Callers get data only on success and must handle null for
 * both failure paths, since neither throws.
 */
package com.hf.pay.aichuang;

import android.util.Log;

import com.hf.pay.data.BluetoothCardReaderData;
import com.itron.android.ftf.Util;
import com.itron.protol.android.CommandReturn;

/**
 * 解析蓝牙刷卡结果
 *
 */
public class CommandResultParser {

	/**
	 * The class holds no fields, so each call is independent and returns a fresh object or null.
	 */
	public static BluetoothCardReaderData parseResult(CommandReturn cr) {
		if (cr != null) {
			// Only an exact 0 counts as success. A reply of 0x86, for example, goes to
			// logReturnError, which logs the IC card failure text, and the caller receives null.
			if (cr.Return_Result == 0) {
				return buildCardReaderData(cr);
			} else {
				logReturnError(cr);
			}
		}else{
			// A null reply is only logged under tag hf_pay, and the caller sees null just as for a
			// failed command.
			Log.e("hf_pay","刷卡器返回数据为null");
		}
		return null;
	}

	private static void logReturnError(CommandReturn cr) {
		// Return_Result is cast to int before matching. Labels 00 to 04 are octal literals equal
		// to their decimal values. Labels 10 to 15 and 32 to 33 are decimal while the rest are
		// hex, so a result of 0x20 matches case 32. Codes not in the table, such as 5, log
		// nothing. Case 0 cannot be reached from parseResult, which calls this only for nonzero
		// results.
		switch ((int) cr.Return_Result) {
		case (int) 00:
			Log.e("hf_pay", "成功执行命令");
			break;
		case (int) 01:
			Log.e("hf_pay", "命令执行超时");
			break;
		case (int) 02:
			Log.e("hf_pay", "PSAM卡认证失败");
			break;
		case (int) 03:
			Log.e("hf_pay", "Psam卡上电失败或者不存在");
			break;
		case (int) 04:
			Log.e("hf_pay", "Psam卡操作失败");
			break;
		case (int) 10:
			Log.e("hf_pay", "用户退出");
			break;
		case (int) 11:
			Log.e("hf_pay", "MAC校验失败");
			break;
		case (int) 12:
			Log.e("hf_pay", "终端加密失败");
			break;
		case (int) 14:
			Log.e("hf_pay", "用户按了取消健");
			break;
		case (int) 15:
			Log.e("hf_pay", "Psam卡状态异常");
			break;
		case (int) 32:
			Log.e("hf_pay", "不匹配的主命令码");
			break;
		case (int) 33:
			Log.e("hf_pay", "不匹配的子命令码");
			break;
		case (int) 0x50:
			Log.e("hf_pay", "获取电池电量失败");
			break;
		case (int) 0x80:
			Log.e("hf_pay", "数据接收正确");
			break;
		case (int) 0x86:
			Log.e("hf_pay", "IC卡操作失败");
			break;
		case (int) 0x87:
			Log.e("hf_pay", "IC卡读卡失败");
			break;
		case (int) 0xE0:
			Log.e("hf_pay", "重传数据无效");
			break;
		case (int) 0xE1:
			Log.e("hf_pay", "终端设置待机信息失败");
			break;
		case (int) 0xF0:
			Log.e("hf_pay", "不识别的包头");
			break;
		case (int) 0xF1:
			Log.e("hf_pay", "不识别的主命令码");
			break;
		case (int) 0xF2:
			Log.e("hf_pay", "不识别的子命令码");
			break;
		case (int) 0xF3:
			Log.e("hf_pay", "该版本不支持此指令");
			break;
		case (int) 0xF4:
			Log.e("hf_pay", "随机数长度错误");
			break;
		case (int) 0xF5:
			Log.e("hf_pay", "不支持的部件");
			break;
		case (int) 0xF6:
			Log.e("hf_pay", "不支持的模式");
			break;
		case (int) 0xF7:
			Log.e("hf_pay", "数据域长度错误");
			break;
		case (int) 0xFC:
			Log.e("hf_pay", "数据域内容有误");
			break;
		case (int) 0xFD:
			Log.e("hf_pay", "终端ID错误");
			break;
		case (int) 0xFE:
			Log.e("hf_pay", "MAC_TK校验失败");
			break;
		case (int) 0xFF:
			Log.e("hf_pay", "校验和错误");
			break;

		}
	}

	/**
	 * @return 将刷卡器返回信息封装到BluetoothCardReaderData
	 */
	private static BluetoothCardReaderData buildCardReaderData(CommandReturn cr) {
		// Each byte-array field is converted to an uppercase-free-form hex string by BinToHex over
		// its whole length and set only when non-null. A null array leaves the matching property
		// at its default instead of an empty string.
		BluetoothCardReaderData mAudioCardReaderData = new BluetoothCardReaderData();

		// Version and result are copied as they are with no null check. On this path the result is
		// always 0, because parseResult only calls here on success.
		mAudioCardReaderData.setVersion(cr.Return_Version);
		mAudioCardReaderData.setResult(cr.Return_Result);
		if (cr.Return_RecvData != null) {
			mAudioCardReaderData.setRecvData(Util.BinToHex(cr.Return_RecvData, 0, cr.Return_RecvData.length));
		}
		if (cr.Return_CheckValue != null) {
			mAudioCardReaderData.setCheckValue(Util.BinToHex(cr.Return_CheckValue, 0, cr.Return_CheckValue.length));
		}
		if (cr.Return_PSAMNo != null) {
			mAudioCardReaderData.setPSAMNo(Util.BinToHex(cr.Return_PSAMNo, 0, cr.Return_PSAMNo.length));
		}
		if (cr.Return_PSAMRandom != null) {
			mAudioCardReaderData.setPSAMRandom(Util.BinToHex(cr.Return_PSAMRandom, 0, cr.Return_PSAMRandom.length));
		}
		if (cr.Return_PSAMPIN != null) {
			mAudioCardReaderData.setPSAMPIN(Util.BinToHex(cr.Return_PSAMPIN, 0, cr.Return_PSAMPIN.length));
		}
		if (cr.Return_PSAMMAC != null) {
			mAudioCardReaderData.setPSAMMAC(Util.BinToHex(cr.Return_PSAMMAC, 0, cr.Return_PSAMMAC.length));
		}
		if (cr.Return_PSAMTrack != null) {
			mAudioCardReaderData.setPSAMTrack(Util.BinToHex(cr.Return_PSAMTrack, 0, cr.Return_PSAMTrack.length));
		}
		if (cr.Return_ENCCardNo != null) {
			mAudioCardReaderData.setENCCardNo(Util.BinToHex(cr.Return_ENCCardNo, 0, cr.Return_ENCCardNo.length));
		}
		if (cr.Return_Vendor != null) {
			mAudioCardReaderData.setVendor(Util.BinToHex(cr.Return_Vendor, 0, cr.Return_Vendor.length));
		}
		if (cr.Return_TerID != null) {
			mAudioCardReaderData.setTerID(Util.BinToHex(cr.Return_TerID, 0, cr.Return_TerID.length));
		}
		if (cr.Return_CardNo != null) {
			mAudioCardReaderData.setCardNo(Util.BinToHex(cr.Return_CardNo ,0, cr.Return_CardNo.length));
		}
		if (cr.Return_Track2 != null) {
			mAudioCardReaderData.setTrack2(Util.BinToHex(cr.Return_Track2, 0, cr.Return_Track2.length));
		}
		if (cr.Return_Track3 != null) {
			mAudioCardReaderData.setTrack3(Util.BinToHex(cr.Return_Track3, 0, cr.Return_Track3.length));
		}
		if (cr.Return_TerSerialNo != null) {
			mAudioCardReaderData.setTerSerialNo(Util.BinToHex(cr.Return_TerSerialNo, 0, cr.Return_TerSerialNo.length));
		}
		if (cr.Return_PAN != null) {
			mAudioCardReaderData.setPan(Util.BinToHex(cr.Return_PAN, 0, cr.Return_PAN.length));
		}
		if (cr.Return_Cmd != null) {
			mAudioCardReaderData.setCmd(Util.BinToHex(cr.Return_Cmd, 0, cr.Return_Cmd.length));
		}
		if (cr.Return_TerVersion != null) {
			mAudioCardReaderData.setTerVersion(Util.BinToHex(cr.Return_TerVersion, 0, cr.Return_TerVersion.length));
		}
		if (cr.Return_Userinput != null) {
			mAudioCardReaderData.setUserinput(Util.BinToHex(cr.Return_Userinput, 0, cr.Return_Userinput.length));
		}
		if (cr.Return_Cash != null) {
			mAudioCardReaderData.setCash(Util.BinToHex(cr.Return_Cash, 0, cr.Return_Cash.length));
		}
		if (cr.emvDataInfo != null) {
			mAudioCardReaderData.setEmvDataInfo(Util.BinToHex(cr.emvDataInfo, 0, cr.emvDataInfo.length));
		}
		// CardType is stored as its decimal string without a null check, so a type of 1 becomes
		// "1".
		mAudioCardReaderData.setCardType(String.valueOf(cr.CardType));
		
		if (cr.CardSerial != null) {
			mAudioCardReaderData.setCardSerial(Util.BinToHex(cr.CardSerial, 0, cr.CardSerial.length));
		}
		if (cr.cardexpiryDate != null) {
			mAudioCardReaderData.setCardexpiryDate(Util.BinToHex(cr.cardexpiryDate, 0, cr.cardexpiryDate.length));
		}
		if (cr.CVM != null) {
			mAudioCardReaderData.setCVM(Util.BinToHex(cr.CVM, 0, cr.CVM.length));
		}
		// resultIC is copied directly, while the script result beside it is hex-encoded only when
		// present.
		mAudioCardReaderData.setResultIC(cr.resultIC);
		if (cr.resuiltScriptIC != null) {
			mAudioCardReaderData.setResuiltScriptIC(Util.BinToHex(cr.resuiltScriptIC, 0, cr.resuiltScriptIC.length));
		}

		return mAudioCardReaderData;
	}
}
