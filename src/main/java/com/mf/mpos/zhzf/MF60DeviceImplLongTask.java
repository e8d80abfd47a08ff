/*
 * Runs the blocking Controler calls behind MF60DeviceImpl and turns each vendor result into plain
 * values or CardData objects, which the wrapper maps to callbacks. State is kept between calls:
 * PIN and MAC working keys are cached until a track key arrives, and then all three are loaded
 * together. The last WaitingCardParam is also kept so the EMV step can reuse its amount. Calls
 * must therefore come in order: key types 1 and 2 before type 3, and startWaitingCard before
 * startPBOCReadICData.
 */
package com.mf.mpos.zhzf;

import android.content.Context;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;
import com.morefun.device.OnLineICProcessParam;
import com.morefun.device.CardData;
import com.morefun.device.DisplayLinesParam;
import com.morefun.device.DisplayLinesListener;
import com.morefun.device.InputPinParam;
import com.morefun.device.OnLineICProcessResult;
import com.morefun.device.WaitingCardParam;
import com.morefun.device.WorkingKey;

public class MF60DeviceImplLongTask {
	private static final String TAG = "MF60DeviceImpl";
	/**
	 * Each buffer holds the latest key of its type; whatever they contain when a type-3 key
	 * arrives is what gets loaded, so a PIN or MAC key sent earlier stays in use until replaced.
	 */
	private byte[] pinkey = new byte[20];
	private byte[] macKey = new byte[20];
	private byte[] trackKey = new byte[20];

	public MF60DeviceImplLongTask(Context cxt) {
		super();
	}

	public ConnectPosResult connectDevice(String deviceName,
			String deviceMacAddress) {
		// Only the MAC address is used to connect; the device name is not passed on.
		return Controler.connectPos(deviceMacAddress);

	}

	public ReadPosInfoResult getDeviceInfo() {

		return Controler.ReadPosInfo2();
	}

	// 类型 1、2 只缓存密钥，类型 3 时把三段密钥拼接后一起下发
	public LoadWorkKeyResult updateWorkingKey(WorkingKey workingKey) {
		// Each branch copies keyData into a fresh array of exactly its length.
		if (workingKey.keyType == 1) {
			pinkey = new byte[workingKey.keyData.length];
			Misc.memcpy(pinkey, workingKey.keyData, workingKey.keyData.length);
			return null;
		} else if (workingKey.keyType == 2) {
			macKey = new byte[workingKey.keyData.length];
			Misc.memcpy(macKey, workingKey.keyData, workingKey.keyData.length);
			return null;
		} else if (workingKey.keyType == 3) {
			trackKey = new byte[workingKey.keyData.length];
			Misc.memcpy(trackKey, workingKey.keyData, workingKey.keyData.length);
			int pos = 0;
			// The load block is the PIN, MAC and track keys back to back: with three 16-byte keys
			// it is 48 bytes, the MAC key starts at offset 16 and the track key at 32, all loaded
			// to index 0 as DOUBLEMAG.
			byte[] loadKeyData = new byte[pinkey.length + macKey.length + trackKey.length];

			System.arraycopy(pinkey, 0, loadKeyData, pos, pinkey.length);
			pos += pinkey.length;
			System.arraycopy(macKey, 0, loadKeyData, pos, macKey.length);
			pos += macKey.length;
			System.arraycopy(trackKey, 0, loadKeyData, pos, trackKey.length);
			pos += trackKey.length;

			return Controler.LoadWorkKey(CommEnum.KEYINDEX.INDEX0,
					CommEnum.WORKKEYTYPE.DOUBLEMAG, loadKeyData,
					loadKeyData.length);
		}
		// Any other key type is neither cached nor loaded and returns null, which the wrapper
		// reports as success.
		return null;
	}

	public boolean updateAid(String[] aids) {
		// The list is cleared first, so a failure partway leaves only the entries added before it;
		// an empty array leaves the list empty and returns true.
		if (!Controler.ICAidManage(CommEnum.ICAIDACTION.CLEAR, null).commResult
				.equals(CommEnum.COMMRET.NOERROR)) {
			return false;
		}

		int i = 0;
		for (; i < aids.length; i++) {
			String aid = aids[i];
			// Each entry goes through Misc.asc2hex over its full length before ADD, and the first
			// failing ADD ends the update with false.
			if (!Controler.ICAidManage(CommEnum.ICAIDACTION.ADD,
					Misc.asc2hex(aid, aid.length(), 0)).commResult
					.equals(CommEnum.COMMRET.NOERROR)) {
				return false;
			}
		}
		if (i != aids.length)
			return false;
		return true;
	}

	public boolean updateRid(String[] rids) {
		// Same clear-then-add sequence as updateAid, applied to the IC public key store.
		if (!Controler.ICPublicKeyManage(CommEnum.ICPUBLICKEYACTION.CLEAR, null).commResult
				.equals(CommEnum.COMMRET.NOERROR)) {
			return false;
		}

		int i = 0;
		for (; i < rids.length; i++) {
			String rid = rids[i];
			if (!Controler.ICPublicKeyManage(
					CommEnum.ICPUBLICKEYACTION.ADD,
					Misc.asc2hex(rid, rid.length(), 0)).commResult
					.equals(CommEnum.COMMRET.NOERROR)) {
				return false;
			}
		}
		if (i != rids.length)
			return false;
		return true;
	}

	/**
	 * Written by startWaitingCard and read by startPBOCReadICData for the amount; it is null
	 * before the first wait.
	 */
	WaitingCardParam last = null;

	// 返回 1 磁条卡，0 IC卡，-2 非接卡，-998 卡类型错误，-999 读卡器错误
	public int startWaitingCard(WaitingCardParam startWaitingCardParam) {

		last = startWaitingCardParam;
		// Any cardMode other than 1, 2 or 3 falls back to COMBINED.
		CommEnum.OPENCARDTYPE iCardtype = CommEnum.OPENCARDTYPE.COMBINED;
		if (startWaitingCardParam.cardMode == 1) {
			iCardtype = CommEnum.OPENCARDTYPE.COMBINED;
		} else if (startWaitingCardParam.cardMode == 2) {
			iCardtype = CommEnum.OPENCARDTYPE.RFID;
		} else if (startWaitingCardParam.cardMode == 3) {
			iCardtype = CommEnum.OPENCARDTYPE.MAG_IC_RFID;
		}
		// The amount must be a decimal string that Long.parseLong accepts, otherwise
		// NumberFormatException is thrown; the timeout is narrowed to int.
		OpenCardReaderResult result = Controler.OpenCardReader(" ",
				Long.parseLong(startWaitingCardParam.amount),
				(int) startWaitingCardParam.timeout,
				iCardtype, "");
		if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			// A NOERROR read that reports any other card type gives -998, while a comm error gives
			// -999.
			if (result.cardType == CommEnum.SWIPECARDTYPE.MAGCARD
					|| result.cardType == CommEnum.SWIPECARDTYPE.ICCARD
					|| result.cardType == CommEnum.SWIPECARDTYPE.RFID) {
				int posCard;
				if (result.cardType == CommEnum.SWIPECARDTYPE.MAGCARD) {
					posCard = 1;
				} else if (result.cardType == CommEnum.SWIPECARDTYPE.ICCARD) {
					posCard = 0;
				} else {
					posCard = -2;
				}
				return posCard;
			} else {
				return -998;
			}
		}
		return -999;
	}

	public CardData startPBOCReadICData() {

		// 1 开始EMV流程
		StartEmvResult result = Controler.StartEmv(
				Long.parseLong(last.amount),
				0L,
				CommEnum.TRANSTYPE.FUNC_SALE,
				CommEnum.ECASHPERMIT.FORBIT,
				CommEnum.EMVEXECTYPE.FULL,
				CommEnum.FORCEONLINE.YES);
		// StartEmv gets the saved amount, a zero second amount, e-cash forbidden, the full flow
		// and forced online; only SUCC, ONLINE and ACCEPT go on to read data, and every other
		// outcome returns null.
		if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			if (result.execResult.equals(CommEnum.STARTEMVRESULT.SUCC)
					|| result.execResult.equals(CommEnum.STARTEMVRESULT.ONLINE)
					|| result.execResult.equals(CommEnum.STARTEMVRESULT.ACCEPT)) {
				// 2 获取EMV流程相关数据
				GetEmvDataResult getEmvDataResult = Controler.GetEmvData(
						CommEnum.TRANSTYPE.FUNC_SALE, false);
				GetEmvICDataResult getEmvICDataResult = Controler.GetEmvICData();
				// PAN, sequence number and track-2 equivalent come from the IC data call, the TLV
				// block comes from GetEmvData, and each is converted with Misc.hex2asc.
				CardData icResult = new CardData();

				// 3 解析需要的数据
				icResult.setPan(Misc.hex2asc(getEmvICDataResult.PAN_5A));
				icResult.setPanSeqNo(Misc.hex2asc(getEmvICDataResult.PANSN_5F34));

				icResult.setTrack2(Misc
						.hex2asc(getEmvICDataResult.TRACK2EQUDATA_57));
				icResult.setIcData(Misc.hex2asc(getEmvDataResult.tlvData));
				return icResult;
			}
		}
		return null;
	}

	public CardData startPBOCReadCipherData() {
		ReadMagcardResult result = Controler.ReadMagcard(
				CommEnum.READCARDTRACK.COMBINED_N,
				CommEnum.PANMASK.NOMASK);

		// The PAN is requested unmasked, and the encrypted track is always set to an empty string.
		if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			CardData resultData = new CardData();
			resultData.setPan(result.sPan);
			resultData.setTrack2(result.sTrack2);
			resultData.setTrack3(result.sTrack3);
			resultData.setEncryptedTrack("");
			return resultData;
		}
		return null;
	}

	public CardData inputPin(InputPinParam inputPinRequest) {
		// The timeout is cast to byte, so values above 127 wrap to negative numbers.
		InputPinResult result = Controler.InputPin((byte) 6,
				(byte) inputPinRequest.timeout, inputPinRequest.pan);
		if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			CardData resultData = new CardData();

			if (result.keyType == CommEnum.POSKEYTYPE.OK) {
				// A confirmed entry with zero digits yields a PIN block of sixteen F characters
				// instead of the converted device block.
				if (result.pwdLen == 0) {
					resultData.setPinBlock("FFFFFFFFFFFFFFFF");
				} else {
					resultData.setPinBlock(Misc.hex2asc(result.pinBlock));
				}
				return resultData;
			}
		}
		// Comm errors and keypad results other than OK both return null.
		return null;

	}

	public byte[] calculateMac(String macdata) {
		// The input string is converted with Misc.asc2hex and passed to CalMac with the
		// ENCRYPTION_MAC_UPAY algorithm; any comm error returns null.
		byte[] in = Misc.asc2hex(macdata, macdata.length(), 0);

		CalMacResult macResult = Controler.CalMac(
				CommEnum.MACALG.ENCRYPTION_MAC_UPAY, in, in.length);
		if (macResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
			return macResult.macvalue;
		}
		return null;
	}

	public OnLineICProcessResult onLineICProcess(OnLineICProcessParam onLineICProcessParam) {
		// Approval is passed only when the response code equals "00", and any other code,
		// including null, counts as declined; the response data must be non-null because its
		// length is read.
		if (Controler.EmvDealOnlineRsp(
				"00".equals(onLineICProcessParam.getResponseCode()),
				onLineICProcessParam.getResponseData(),
				onLineICProcessParam.getResponseData().length).commResult
				.equals(CommEnum.COMMRET.NOERROR)) {
			return new OnLineICProcessResult();
		} else {
			return null;
		}
	}

	public void displayLines(DisplayLinesParam displayLinesParam,
			DisplayLinesListener displayLinesListener) {
		// 不做显示，直接回调成功
		displayLinesListener.onSuccess();
	}

	public void pbocStop() {
		// Ends the EMV flow with EndEmv; nothing is returned, and the wrapper always reports
		// success.
		Controler.EndEmv();
	}

	// 取消通讯并复位设备
	public void interruptCMD() {
		Controler.CancelComm();
		Controler.ResetPos();
	}
}
