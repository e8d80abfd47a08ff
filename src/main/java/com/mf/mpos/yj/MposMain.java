/*
 * Wraps the Controler card-reader SDK in a single shared object that scans for Bluetooth readers,
 * connects, reads a swiped or inserted card and returns the IC online response, reporting
 * everything through MposListener. Public methods return at once and hand blocking work to
 * ApiExecutorService, which runs it on MposMainLongTask; results come back through IApiReturn
 * callbacks, mainLooperPost or WaitRet. Two pieces of state are shared: current, set on a
 * successful connect and updated by finishInitDevice, and last, set by a successful card read and
 * read by startGetCardNo. The expected order is getMposMain, scan or pick a bonded device,
 * conectionDevice, startPOS, sendPayResult for IC cards, then releaseDevice.
 */
package com.mf.mpos.yj;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mf.mpos.lefu.IOnError;
import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.MFUtils;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yeepay.DeviceParamterHelper;
import com.mf.yeepay.mpos.support.DeviceParamter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MposMain  {
	/**
	 * Null until a connect succeeds, and left unchanged by a failed connect.
	 */
	Device current = null;
	static final String TAG = "MposMain";  
	private Context context = null;
	private MposListener listener = null;
	private ApiExecutorService executor = null;
    private BluetoothReceiver receiver;
	 
	/**
	 * Shared instance, cleared by releaseDevice so the next getMposMain builds a fresh one.
	 */
	static MposMain instance = null;
	/**
	 * Only the first call runs the constructor and initialises Controler; later calls just swap in
	 * the new context and listener for the existing instance.
	 */
	public static MposMain getMposMain(Context context, MposListener listener) {
		if(instance==null)
			instance = new MposMain(context, listener);
		else {
			instance.context = context;
			instance.listener = listener;
		}
		return instance;
	}

	MposMain(Context context, MposListener listener) {
		this.context=context;
		this.listener = listener;
		// Drops any earlier link before Init, so re-creating the instance after releaseDevice
		// starts from a disconnected reader.
		Controler.disconnectPos();
		Controler.Init(context, CommEnum.CONNECTMODE.BLUETOOTH, (byte) 0x01);
		executor=new ApiExecutorService(new MposMainLongTask(),context);
		registerReceiver();
	}
	void showmsg(String msg) {
		log(msg);
	}

	/**
	 * Joins the arguments with spaces into one warning-level entry; a null prints as "null" and a
	 * byte array prints as hex, capped at its first 100 bytes.
	 */
	static void log(Object...objects) {
		
		int len = objects.length;
		StringBuffer sb = new StringBuffer();
		for(int i = 0 ; i< len;i++) {
			if(objects[i]==null) {
				sb.append("null");
			}else  {
				if(objects[i].getClass().getCanonicalName().equals("byte[]")) {
					byte[] bb = (byte[]) objects[i];
					sb.append(MFUtils.printHex(bb, bb.length>100?100:bb.length));
				}else {
					sb.append(objects[i].toString());
				}
			}
			sb.append(" ");
		}
		Log.w(TAG, sb.toString());
	}
	/**
	 * Reports msg with the ordinal of COMMRET.OTHERERR as the error code.
	 */
	void errorother(IOnError t, String msg) {
		t.onError(CommEnum.COMMRET.OTHERERR.ordinal(),msg);
	}
	void registerReceiver() {
		try {
            // 注册Receiver来获取蓝牙设备相关的结果
            receiver = new BluetoothReceiver();
            IntentFilter intent = new IntentFilter();
            intent.addAction(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
            intent.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            // Registered on the application context so it is not tied to the lifetime of the
            // passed context; unregisterReceiver must use the same context.
            context.getApplicationContext().registerReceiver(receiver, intent);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Exceptions are caught and printed, so calling this when no receiver is registered does not
	 * throw.
	 */
	void unregisterReceiver() {
		try {
		    context.getApplicationContext().unregisterReceiver(receiver);
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	class BluetoothReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        try {
	            // Each ACTION_FOUND broadcast with a device is passed to listener.onFindDevice;
	            // ACL disconnects are received but nothing is done with them.
	            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
	                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	                if (device != null) {
	                    Log.v(TAG, "Name : " + device.getName() + " Address: " + device.getAddress());
	                    showmsg("Find Bluetooth device " + device.getName()+" " + device.getAddress());
	                    listener.onFindDevice(device);
	                }

	            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
	                // Device Disconnected...
	            }
	        } catch (Exception e) {
	        }
	    }

	}

	/**
	 * Returns 1 if discovery started and 0 otherwise; found devices arrive later through
	 * BluetoothReceiver.
	 */
	public int startScanDevice() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!btAdapter.isEnabled()) btAdapter.enable();

		Controler.disconnectPos();
		showmsg("Searching for devices. .");
		// Cancelling first means a discovery already in progress is restarted rather than left
		// running.
		btAdapter.cancelDiscovery();
		if (btAdapter.startDiscovery()) return 1;
		else return 0;
	}
	
	public Set<BluetoothDevice> getBondedDevices() {
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		return btAdapter.getBondedDevices();
	}

	public void conectionDevice(BluetoothDevice dev, boolean supportAudio) {
		// Discovery is stopped before connecting because an active scan slows Bluetooth
		// connections.
		BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
		executor.run( dev.getAddress(),new IApiReturn() {
			@Override
			public void OnReturn(Object ret) {
				// The result is the conectionDeviceret returned by
				// MposMainLongTask.conectionDevice, so bConnected picks between the connected and
				// timeout callbacks.
				if(MposMainLongTask.conectionDeviceret.class.cast(ret).bConnected) listener.onDeviceConnected();
				else listener.onDeviceConnectTimeout();
			}});
	}

	public  Device getDeviceInfo() {
		return current;
	}

	/**
	 * Always returns 1 at once; the terminal number is stored on the worker later.
	 */
	public int finishInitDevice(String tn, String ufkpin, String ufkmac) {
		executor.run( tn,ufkpin,ufkmac);
		return 1;
	}

	/**
	 * Returns 1 at once and the empty callback ignores the result; the card outcome reaches the
	 * listener from MposMainLongTask.startPOS.
	 */
	public int startPOS(String cardtype,String appdata,
			double money, CommEnum.TRANSTYPE	transtype,
			int timeout) {
		executor.run(cardtype,appdata,money,transtype,timeout,new IApiReturn() {
			@Override
			public void OnReturn(Object ret) {
			}
		});
		return 1;
	}

	/**
	 * MposMainLongTask.startPOS treats a CANCEL comm result from OpenCardReader as a cancelled
	 * trade and calls onFlotCardCancer.
	 */
	public int cancelWaitForCard() {
		Controler.CancelComm();
		return 1;
	}

	/**
	 * Always returns 0; approval or failure is reported later through the listener.
	 */
	public int sendPayResult(boolean success,String macarpc,byte[] codeapprv) {
		executor.run( success, macarpc, codeapprv,new IApiReturn() {
			@Override
			public void OnReturn(Object ret) {
				
			}});
		return 0;
	}

	public String getApiVersion() {
		return Controler.SDKVer();
	}

	/**
	 * Disconnects before Destory and unregisters the receiver before the singleton is dropped, so
	 * a later getMposMain can initialise again.
	 */
	public void releaseDevice() {
		Controler.disconnectPos();
		Controler.Destory();
		unregisterReceiver();
		instance = null;
	}

	/**
	 * The worker returns last.maskedPAN, so this needs an earlier successful startPOS; until then
	 * last is null.
	 */
	public int startGetCardNo() {
		executor.run(new IApiReturn() {
			@Override
			public void OnReturn(Object ret) {
				listener.onBackCardNo((String) ret);
			}});
		return 1;
	}

	public void LcdString(int linenumber, int align, String str) {
		 
	}

	public int reSetMasterkey(String randomTK) {
		
		return -1;
	}

	public void setScreenLight(int ilightoff) {
		
	}

	/**
	 * Holds the blocking work that runs under ApiExecutorService and posts results to the
	 * listener; the onError codes are 1 for communication errors, 2 for a failed magnetic read, 3
	 * for an EMV reject or failure, 4 for an unexpected card-reader result and 5 for an unapproved
	 * online response.
	 */
	public class MposMainLongTask {
		
		MposMain mposMain;
		class conectionDeviceret{
			boolean bConnected;
			Device dev;
		}
		/**
		 * On success reads device info and KSN and publishes a new Device as current; on failure
		 * dev stays null and current is not touched.
		 */
		public conectionDeviceret  conectionDevice( String address) {
			conectionDeviceret ret = new conectionDeviceret();
			ConnectPosResult connectResult = Controler.connectPos(address);
			ret.bConnected = connectResult.bConnected;
			if (connectResult.bConnected) {
				/* after connecting, read the device info and the KSN */
				ReadPosInfoResult posInfo = Controler.ReadPosInfo2();
				GetCSwiperKsnResult ksnInfo = Controler.GetCSwiperKsn();
				
				DeviceParamterHelper dph = new DeviceParamterHelper();
				ret.dev = new Device();
	            // Scales btype to a percentage out of 5: a btype of 3 gives 300/5 = 60.
	            ret.dev.batteryPercentage = (posInfo.btype*100)/5;
	            // Reads the terminal number that finishInitDevice stored, so it stays unset until
	            // that has run.
	            ret.dev.terminalId = dph.getParameter(DeviceParamter.DeviceParamTrmnlNo);
	            ret.dev.uid = posInfo.sn ;
	            ret.dev.softVersion = posInfo.posVer;
	            ret.dev.psamNo = ksnInfo.padid;
				MposMain.this.current = ret.dev;
			}
			return ret;
		}
		
		public startPosInfo  startPOS(String cardtype,String appdata,
				double money, CommEnum.TRANSTYPE	transtype,
				int timeout) {
			startPosInfo ret=new startPosInfo ();
			// The cast truncates toward zero, so 1250.9 becomes 1250.
			long money_fen = (long)money;
			// Status 0 is posted before the reader opens and status 4 after a successful read.
			onTransStatusChange(0);
			OpenCardReaderResult openResult = Controler.OpenCardReader(" ", money_fen, timeout,
					CommEnum.OPENCARDTYPE.COMBINED, "");
			// Any non-NOERROR result ends the trade here: CANCEL becomes a cancel callback and the
			// rest become error 1.
			if (!openResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				if(openResult.commResult.equals(CommEnum.COMMRET.CANCEL))
					onTradeCancel();
				else
					onError(1, openResult.commResult.toDisplayName());
				return ret;
			}
			if (openResult.cardType.equals(CommEnum.SWIPECARDTYPE.MAGCARD)) {
				MessageSend send = new MessageSend(32773);
				send.Add(cardtype);
				send.AddLL(appdata);
				// Reply fields must be read in exactly the order below, because each read advances
				// through the received message.
				MessageRecv recv = MessageComm.blue_comm_prc(send); // 执行刷卡校验操作
				CommEnum.COMMRET magCommRet = recv.getCommRet();
				if (magCommRet == CommEnum.COMMRET.NOERROR) {
					if (recv.readByte() == 0x00) {
						ret.formatID = "0";
						ret.ksn = recv.readString(18 * 2);
						ret.encTracks = Misc.hex2asc(recv.readLLByte());
						ret.track1Length = recv.readByte();
						ret.track2Length = recv.readByte();
						// Any non-zero track 2 length is replaced by a fixed 24, and zero stays 0.
						ret.track2Length = (ret.track2Length > 0 ? 24 : 0);
						ret.track3Length = recv.readByte();
						// A non-zero track 3 length becomes the encrypted data beyond the first 48
						// hex characters, in bytes: 112 characters give (112-48)/2 = 32.
						if (ret.track3Length>0)ret.track3Length = (ret.encTracks.length()-48)/2;
						ret.randomNumber = Misc.hex2asc(recv.readBytes(4));
						ret.maskedPAN = Misc.removef(recv.readLLString(true));
						ret.expiryDate = Misc.hex2asc(recv.readBytes(2));
						ret.cardHolderName = "";
						ret.cardType = "0";
						ret.servicecode = recv.readString(3);
						ret.macandrandom = Misc.hex2asc(recv.readBytes(8));
						ret.iccData = null;
						ret.isIC = false;
						ret.pinblock = null;
						ret.serialNum = null;
						
						onTransStatusChange(4);
						// Stored only on success, so startGetCardNo keeps the previous card after
						// a failed read.
						this.last = ret;
						StringBuilder sb = new StringBuilder();
						// Header of one hex byte each: three track lengths, a fixed 4, KSN bytes
						// (36 hex characters give 0x12) and PAN length in characters, followed by
						// the fields in the order they are appended.
						sb.append(String.format("%02X",ret.track1Length));
						sb.append(String.format("%02X",ret.track2Length));
						sb.append(String.format("%02X",ret.track3Length));
						sb.append(String.format("%02X",4)); //RAND4
						sb.append(String.format("%02X",ret.ksn.length()/2));
						sb.append(String.format("%02X",ret.maskedPAN.length()));
						sb.append(ret.encTracks);
						sb.append(ret.randomNumber);
						sb.append(ret.ksn);
						sb.append(Misc.hex2asc(ret.maskedPAN.getBytes()));//还是要转16进制
						sb.append(Misc.hex2asc(ret.expiryDate.getBytes()));//还是要转16进制	
						sb.append(ret.macandrandom);
						// Prefixes the body length in bytes as four hex digits: a 200-character
						// body gives "FF000064".
						sb.insert(0, String.format("FF00%04X",sb.toString().length()/2));
						
						onGetTrackData(ret.maskedPAN, sb.toString());
					} else {
						onError(2, "Card reading failed");
					}
				} else {
					onError(1, magCommRet.toDisplayName());
				}
			} else if (openResult.cardType.equals(CommEnum.SWIPECARDTYPE.ICCARD)) {
				onDetectIcc();
				
				onDecodingStart();
				// Only REJECT and FAIL stop the flow; any other execResult goes on to request the
				// tag data.
				StartEmvResult emvResult = Controler.StartEmv(money_fen, 0L, transtype, CommEnum.ECASHPERMIT.FORBIT, CommEnum.EMVEXECTYPE.FULL, CommEnum.FORCEONLINE.YES);
				if (!emvResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
					onError(1,emvResult.commResult.toDisplayName());
				} else if (!emvResult.execResult.equals(CommEnum.STARTEMVRESULT.REJECT)
						&& !emvResult.execResult.equals(CommEnum.STARTEMVRESULT.FAIL)) {
					// Twenty tag identifiers whose values are requested from the reader in one
					// message.
					List<byte[]> list = new ArrayList<byte[]>();
					list.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
					list.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
					list.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
					list.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
					list.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
					list.add(EmvTagDef.EMV_TAG_95_TM_TVR);
					list.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
					list.add(EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE);
					list.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
					list.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
					list.add(EmvTagDef.EMV_TAG_82_IC_AIP);
					list.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
					list.add(EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN);
					list.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
					list.add(EmvTagDef.EMV_TAG_9F34_TM_CVMRESULT);
					list.add(EmvTagDef.EMV_TAG_9F35_TM_TERMTYPE);
					list.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
					list.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
					list.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
					list.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);

					// Two passes: the first sums the tag lengths to size the array and the second
					// copies each tag in list order.
					int requestHeadLen = 0;
					for (byte[] be : list) {
						requestHeadLen += be.length;
					}
					byte[] requestHead = new byte[requestHeadLen];
					int startPoint = 0;

					for (byte[] be : list) {
						System.arraycopy(be, 0, requestHead, startPoint, be.length);
						startPoint += be.length;
					}

					MessageSend send = new MessageSend(32774);
					send.Add(cardtype);
					send.AddLL(appdata);
					send.AddLL(requestHead);
					
					MessageRecv recv = MessageComm.blue_comm_prc(send);
					CommEnum.COMMRET icCommRet = recv.getCommRet();
					if (icCommRet == CommEnum.COMMRET.NOERROR) {
						ret.formatID = "0";
						// The IC reply holds the same leading fields as the magnetic one, then a
						// serial number, the ICC data and a separate PAN string.
						ret.ksn = recv.readString(18 * 2);
						ret.encTracks = Misc.hex2asc(recv.readLLByte());
						ret.track1Length = recv.readByte();
						ret.track2Length = recv.readByte();
						ret.track2Length = (ret.track2Length > 0 ? 24 : 0);
						ret.track3Length = recv.readByte();
						if (ret.track3Length>0)ret.track3Length = (ret.encTracks.length()-48)/2;
						ret.randomNumber = Misc.hex2asc(recv.readBytes(4));
						ret.maskedPAN = Misc.hex2asc(recv.readLLByte());
						ret.expiryDate = Misc.hex2asc(recv.readBytes(2));
						ret.cardHolderName = "";
						ret.cardType = "1";
						ret.servicecode = recv.readString(3);
						ret.macandrandom = Misc.hex2asc(recv.readBytes(8));
						ret.serialNum = Misc.hex2asc(recv.readLLByte());
						ret.iccData = Misc.hex2asc(recv.readLLByte());
						ret.isIC = true;
						ret.pinblock = null;
						
						// This cleaned PAN goes to the listener, while ret.maskedPAN keeps the hex
						// form used inside the track string.
						String maskedPAN = Misc.removef(recv.readLLString(true));
						
						onTransStatusChange(4);
						this.last = ret;
						
						StringBuilder sb = new StringBuilder();
						
						// ICC data length in bytes less 4, as four hex digits: 200 hex characters
						// give 100-4 = 96, written "0060".
						sb.append(String.format("%04X",ret.iccData.length()/2 - 4));
						sb.append(String.format("%02X",4));
						sb.append(String.format("%02X",4));
						sb.append(String.format("%02X",ret.ksn.length()/2));
						sb.append(String.format("%02X",ret.maskedPAN.length()/2 - 4));
						sb.append(ret.iccData);
						sb.append(ret.ksn);
						
						sb.append((ret.maskedPAN));
						// The serial number's characters are written as hex after a fixed "30".
						sb.append("30" + Misc.hex2asc( ret.serialNum.getBytes()));
						sb.append(Misc.hex2asc(ret.expiryDate.getBytes()));//还是要转16进制
						
						sb.append(ret.macandrandom);
						// Same length prefix as the magnetic form but beginning "FC00".
						sb.insert(0, String.format("FC00%04X",sb.toString().length()/2));
						onGetTrackData(maskedPAN, sb.toString());
					} else {
						onError(1, icCommRet.toDisplayName());
					}
				} else {
					// The enum name of the EMV result is passed as the error text.
					onError(3, emvResult.execResult.name());
				}
				/*
				 * after finishing the emv process, EndEmv() closes it.
				 */
				Controler.EndEmv();
			} else if (openResult.cardType.equals(CommEnum.SWIPECARDTYPE.USERCACEL)) {
				// A user cancel and a timeout from the reader are both reported as a cancelled
				// trade.
				onTradeCancel();
			} else if (openResult.cardType.equals(CommEnum.SWIPECARDTYPE.TIMEOVER)) {
				onTradeCancel();
			} else {
				// any other card reader result is reported as an error
				onError(4, openResult.cardType.toDisplayName());
			}
			return ret;
		}
		startPosInfo last = null;
		/**
		 * Throws NullPointerException if no card has been read yet.
		 */
		public String startGetCardNo() {
			return last.maskedPAN;
		}
		/**
		 * Unlike onError, this runnable also calls SetRet(1) after notifying the listener.
		 */
		private void onTradeCancel() {
			executor.WaitRet(new Runnable() {public void run() {
				listener.onFlotCardCancer();
				executor.SetRet(1);
			}});
		}
		private void onError(int code,String codeinfo) {
			executor.WaitRet(new Runnable() {public void run() {listener.onYJEMVError(code, codeinfo);}});
		}
		private void onTimeout() {
			
		}
		private void onDecodingStart() {
			
		}
		private void onDetectIcc() {
			
		}
		/**
		 * Stores the terminal number as a device parameter and, if a device is connected, updates
		 * it in place; ufkpin and ufkmac are not used.
		 */
		public int finishInitDevice(String tn, String ufkpin, String ufkmac) {
			DeviceParamterHelper dph = new DeviceParamterHelper();
			dph.addParameter(DeviceParamter.DeviceParamTrmnlNo, tn);
			if(current!=null) current.terminalId = tn;
			return 0;
		}
		/**
		 * Posted to the main looper, so listeners run on the UI thread rather than on the worker.
		 */
		private void onTransStatusChange(int status) {
			executor.mainLooperPost(new Runnable() {public void run() {listener.onTransStatusChange(status);}});
		}
		/**
		 * Only the length is logged; both values are delivered to the listener on the main looper.
		 */
		void onGetTrackData(String txtPan, String EMVRET) {
			// only the size is logged, the track data itself holds card data
			Log.w(TAG, "track data length " + EMVRET.length());
			executor.mainLooperPost(new Runnable() {public void run() {listener.onGetTrackData(txtPan, EMVRET);}});
		}

		/**
		 * codeapprv must not be null, since its length is read for the call; only an authResult of
		 * SUCC counts as approved, anything else also raises error 5.
		 */
		public int sendPayResult(boolean success,String macarpc,byte[] codeapprv) {
			EmvDealOnlineRspResult ret = Controler.EmvDealOnlineRsp(success, codeapprv, codeapprv.length);
			if (ret.commResult.equals(CommEnum.COMMRET.NOERROR)) {
				if (ret.authResult.equals(CommEnum.EMVDEALONLINERSP.SUCC)) {
					onICResponse(0, null, null);

				} else {
					onICResponse(1, null, null);
					onError(5, ret.authResult.name());
				}
			} else {
				onError(1, ret.commResult.toDisplayName());
			}
			return 0;
		}
		private void onICResponse(int code, Object result_code, Object result_data) {
			executor.mainLooperPost(new Runnable() {public void run() {}});
		}

		/**
		 * Holds the fields of one card read; the same object is returned and kept as last.
		 */
		class startPosInfo {
			public boolean isIC;
			public String cardHolderName;
			public String cardType;
			public String pinblock;
			public String servicecode;
			public String ksn;
			public String formatID = "0";
			public String randomNumber;
			public String encTracks;
			public int track1Length;
			public int track2Length;
			public int track3Length;
			public String maskedPAN;
			public String expiryDate;
			public String macandrandom;
			public String iccData;
			public String serialNum;
		}
	}

}
