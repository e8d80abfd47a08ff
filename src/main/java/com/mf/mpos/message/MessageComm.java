/*
 * Carries request and reply frames between the app and the terminal over the transport chosen by
 * init. A background reader thread rebuilds 'M' 'F' frames from the transport and sorts them. A
 * frame whose id byte answers the last request is queued, and any other frame is handled at once
 * as an event. blue_comm_prc frames a MessageSend and passes it to the synchronized sendandrecv.
 * sendandrecv sends it, waits on the queue for the matching reply, and returns its length or a
 * negative TRANSERROR code. destory stops the reader and the transport, and init calls it before
 * switching either.
 */
package com.mf.mpos.message;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.message.comm.CommAudio;
import com.mf.mpos.message.comm.CommBlE;
import com.mf.mpos.message.comm.CommBluetooth;
import com.mf.mpos.message.comm.CommUsbHid;
import com.mf.mpos.message.comm.IComm;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.util.Misc;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageComm {
	static IComm commbluetooth=new CommBluetooth();
	static IComm commAudio=new CommAudio();
	static IComm commble=new CommBlE();
	static IComm commUsbHid=new CommUsbHid();
	/**
	 * Every send, receive and connection check goes through this transport. It starts as the
	 * Bluetooth one, so getmode reports BLUETOOTH before any init.
	 */
	static IComm comm = commbluetooth;
	static String TAG = "MessageComm";
	/**
	 * Set once comm.init has run and cleared by destory, so init initializes each transport only
	 * once per lifetime.
	 */
	static boolean isInit = false;
	static Context s_context = null;
	public static Context s_appcontext = null;
	private static Thread thr = null;
	/**
	 * Volatile so the reader thread sees destory's request; the loop checks it once per pass, and
	 * destory then joins the thread.
	 */
	private static volatile boolean stop = false;
	private static Runnable recvrunnable = new Runnable() {
		
		// Handles frames that are not replies. The MessageRecv cursor starts at offset 10, so the
		// reads take the event body in order. 0x1DAB carries length-prefixed GBK text and is not
		// hex-traced. 0x800A carries a one-byte progress value for Controler.onstep. 0x9015
		// carries a card type and a key code, passed unsigned to Controler.waitEvnet.
		public  void handlerecv(byte[] buffer,int length) {
			MessageRecv recv=new MessageRecv(buffer,length);
			int cmd=recv.getCmd();
			if(cmd!=0x1DAB)
				Misc.traceHex(TAG, "handlerecv:", buffer, length);
			switch (cmd) {
			case 0x1DAB: {
				byte[] body=recv.readLLByte();
				Log.v("Terminal", new String(body, Charset.forName("GBK")));
				break;
			}
			case 0x800A:	{
				byte progress=recv.readByte();
				if(Controler.onstep!=null)
				{
					Controler.onstep.onStep(progress);
				}
				break;
			}
			case 0x9015:
	        {
	          byte CardType=recv.readByte();
	          byte keycode=recv.readByte();
	          if(Controler.waitEvnet!=null){
	            Controler.waitEvnet.onEvent(CardType&0xff, keycode&0xff);
	          }
	          break;
	        }
			default:
				break;
			}
	
		}
		
		@Override
		public void run() {
				byte[] recvbuf = new byte[4096];
				Log.w(TAG, "recv runnable ");
				// recvindex and packlenth are declared outside the loop, so a frame arriving over
				// several passes continues where the last pass stopped.
				int recvindex = 0;
				int packlenth = 0;
				while (!stop) {

					if (comm.isConnected()) {

						try {
							if (comm.available() > 0) {
								Log.w(TAG, "ReceiveData: available=" + comm.available());
								// frame starts with 'M' 'F'
								if (recvindex == 0) {
									// Matches the header one byte at a time; any other byte is
									// dropped and the search restarts, so stray bytes before a
									// frame are skipped.
									if (comm.recv(recvbuf, 0, 1) == 1 && recvbuf[0] == 'M') {
										recvindex += 1;
										if (comm.recv(recvbuf, recvindex, 1) == 1 && recvbuf[1] == 'F') {
											recvindex += 1;
											packlenth = 0;
										} else
											recvindex = 0;
									} else
										recvindex = 0;
								}
								// two BCD length bytes follow the header
								if (recvindex >= 2 && recvindex < 4) {
									recvindex += comm.recv(recvbuf, recvindex, 4 - recvindex);
									if (recvindex == 4) {
										String h = String.format("%02X", recvbuf[2] & 0xff);
										String l = String.format("%02X", recvbuf[3] & 0xff);

										// The length is BCD: each byte's hex digits are read as
										// decimal, so 0x01 0x23 gives 123. Adding 6 for the
										// header, length, terminator and check bytes gives a
										// 129-byte frame. A digit above 9 makes parseInt throw,
										// and the catch below resets the frame.
										int len = Integer.parseInt(h);
										len *= 100;
										packlenth = len + Integer.parseInt(l) + 2 + 2 + 1 + 1;
										// A frame larger than the 4096-byte buffer is dropped. Its
										// remaining bytes are then skipped by the header search.
										if (packlenth > recvbuf.length) {
											Log.e(TAG, "ReceiveData: frame length " + packlenth + " exceeds buffer");
											recvindex = 0;
											packlenth = 0;
										}
									}
								}

								if (recvindex >= 4) {
									// Asks only for the missing bytes, so the bytes of a following
									// frame stay in the transport.
									recvindex += comm.recv(recvbuf, recvindex, packlenth - recvindex);
									if (recvindex == packlenth) {
										// a reply to the last sent message is queued, anything else is handled as an event
										boolean res=MessageSend.ID+1 == recvbuf[7];
										if(MessageSend.ID==127)
										{{
											if(recvbuf[7]==0)
												res=true;
										}}
										if (res) {
											// Copied because recvbuf is reused for the next frame.
											MsgBuff buff = new MsgBuff();
											buff.buffer = new byte[recvindex];
											buff.len = recvindex;

											Misc.memcpy(buff.buffer, recvbuf, recvindex);
											Log.w(TAG, "queueMessage data:" + buff.len);
											
											queueMessage.add(buff);
										} else {
											handlerecv(recvbuf, recvindex);
										}
										recvindex = 0;
										packlenth = 0;
									}

								}
							} else {
								Thread.sleep(10);
							}

						} catch (Exception e) {
							// A read error discards the partly read frame and backs off for 300
							// ms.
							Log.e(TAG, "socket read fail." + e.getMessage());
							recvindex = 0;
							packlenth = 0;
							try {
								Thread.sleep(300);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
						}
					}

					Misc.Sleep(10);
				}

		};
	};
	/**
	 * Filled by the reader thread and drained by ReceiveData_wait; the concurrent queue lets both
	 * threads share it without locking.
	 */
	private static ConcurrentLinkedQueue<MsgBuff> queueMessage = new ConcurrentLinkedQueue<MsgBuff>();

	static class MsgBuff {
		public int len;
		public byte[] buffer;
	}
	public static boolean iscancel = false;

	public static MessageRecv blue_comm_prc(MessageSend oMsgSend) {
		return blue_comm_prc(oMsgSend, 5000);
	}
	/**
	 * len in the result is the reply length or a negative TRANSERROR code that getCommRet maps to
	 * a COMMRET. When not connected it returns -2 without sending, reported as CONNDISCONNECT. A
	 * lost connection triggers Controler.disconnectPos, and a cancelled wait triggers
	 * Controler.ResetPos.
	 */
	public static MessageRecv blue_comm_prc(MessageSend oMsgSend, int timeoutms) {
		int result = 0;
		MessageRecv oMsgRecv = null;
		if (!isConnected()) {
			oMsgRecv = new MessageRecv(null, -2);
			return oMsgRecv;
		}
		byte[] dataSend = new byte[4096];
		byte[] dataRecv = new byte[4096];
		int len = 0;
		if (oMsgSend != null)
			len = oMsgSend.createPacket(dataSend);
		Log.d(TAG, "blue_comm_prc sendandrecv start");
		result = sendandrecv(dataSend, len, dataRecv, timeoutms);
		if (result == MessageComm.TRANSERROR.DISCONNECTERROR.toInt()) {
			Log.w(TAG, "TRANSERROR.DISCONNECTERROR disconnectPos");
			Controler.disconnectPos();
		}
		Log.d(TAG, "blue_comm_prc sendandrecv end");
		oMsgRecv = new MessageRecv(dataRecv, result);
		Log.d(TAG, "blue_comm_prc MessageRecv end");
		if (oMsgRecv.getCommRet() == CommEnum.COMMRET.CANCEL) {
			Controler.ResetPos();
			}
		return oMsgRecv;
	}

	/**
	 * Retries only on TIMEOUT. Each try rebuilds the packet with a new id, so a late reply to an
	 * earlier try does not match. A trycount of 0 or less returns null.
	 */
	public static MessageRecv blue_comm_prc(MessageSend oMsgSend, int timeoutms, int trycount) {
		MessageRecv oMsgRecv = null;
		while (trycount > 0) {
			oMsgRecv = blue_comm_prc(oMsgSend, timeoutms);
			if (oMsgRecv.getCommRet() != CommEnum.COMMRET.TIMEOUT)
				break;
			Log.w(TAG, "blue_comm_prc TIMEOUT trycount " + (--trycount));
		}
		return oMsgRecv;
	}

	/**
	 * A new context or mode first calls destory, which stops the reader and clears isInit, so the
	 * transport is initialized and a reader started afresh below. Repeated calls with the same
	 * context and mode only refresh s_appcontext. Any mode other than BLUETOOTH, AUDIO or HID
	 * selects BLE.
	 */
	public static void init(Context context, CommEnum.CONNECTMODE mode)  {
		Log.w(TAG, "init " + context.toString() + " " + mode.name());
		if (MessageComm.s_context != context) {
			destory();
			MessageComm.s_context = context;
		}
		if (MessageComm.s_context != null)
			MessageComm.s_appcontext = MessageComm.s_context.getApplicationContext();

		if (getmode() != mode) {
			destory();
			if(mode==CommEnum.CONNECTMODE.BLUETOOTH)
				comm=commbluetooth;
			else if(mode==CommEnum.CONNECTMODE.AUDIO)
					comm=commAudio;
			else if(mode==CommEnum.CONNECTMODE.HID)
			comm=commUsbHid;
			else
					comm=commble;
		}
		if (!isInit) {
			Log.w(TAG, "comm.init " + context.toString() + " " + mode.name());
			comm.init(context);
			isInit = true;
		}

		if (thr == null) {
			thr = new Thread(recvrunnable);
			// stop must be cleared before start, since an earlier destory left it true and the new
			// thread would exit at once.
			stop = false;
			thr.start();
		}
	}

	public static CommEnum.CONNECTMODE getmode() {

		if (comm instanceof CommBlE)
			return CommEnum.CONNECTMODE.BLE;
		if (comm instanceof CommAudio)
			return CommEnum.CONNECTMODE.AUDIO;
		if (comm instanceof CommUsbHid)
			return CommEnum.CONNECTMODE.HID;
		return CommEnum.CONNECTMODE.BLUETOOTH;
	}

	/**
	 * Joins the reader before destroying the transport, so the reader is no longer using it.
	 * isInit is cleared even if this throws.
	 */
	public static void destory() {

		Log.w(TAG, "destory " + getmode().name());
		try {
			stop = true;
			if (thr != null) {
				thr.join();
				thr = null;
			}
			comm.destory();
		} catch (Exception e) {
			e.printStackTrace();
		}

		isInit = false;
	}

	public static boolean isConnected() {
		return comm.isConnected();
	}

	public static boolean connect(String devicename) {
		iscancel = false;
		long b = System.currentTimeMillis();
		boolean ret = comm.connect(devicename);
		Log.d(TAG, "comm.connect(address) = ret:" + ret);
		Log.d(TAG, "comm.connect(address) = " + (System.currentTimeMillis() - b));
		return (ret);
	}

	public static void disconnect()  {
		 comm.disconnect();
	}

	/**
	 * Returns true only once exactly length bytes have arrived at offset. Timeout or cancel
	 * returns false, leaving the partial bytes in recvbuf.
	 */
	static boolean recv(byte[] recvbuf, int offset, int length, int timeoutms) throws InterruptedException {
		int receivedCount = 0;
		long blue_time = System.currentTimeMillis();
		while (((System.currentTimeMillis() - blue_time) < timeoutms) && (!iscancel)) {
			int aviable = comm.available();
			if (aviable > 0) {
				receivedCount += comm.recv(recvbuf, offset + receivedCount, length - receivedCount);
				if (receivedCount == length)
					return true;
			} else {
				Thread.sleep(10);
			}
		}
		return false;
	}

	/**
	 * Frames with the wrong id are discarded, though each is copied into outDT first. When no
	 * match comes, cancel is reported before disconnection and disconnection before timeout, as
	 * -4, -5 or -3.
	 */
	private static int ReceiveData_wait(int timeoutms, byte[] outDT) {
		long startTime = System.currentTimeMillis();
		while (((System.currentTimeMillis() - startTime) < timeoutms) && (!iscancel) && comm.isConnected()) {
			if (!queueMessage.isEmpty()) {
				MsgBuff buff = queueMessage.poll();
				boolean recvID = false;
				recvID=MessageSend.ID+1 == buff.buffer[7];
				Misc.memcpy(outDT, buff.buffer, buff.len);
				if (MessageSend.ID == 127) {
					if (buff.buffer[7] == 0)
						recvID = true;
				}
					
				
				if (recvID)
						return buff.len;
			}
			Misc.Sleep(10);
		}
		if (iscancel)
			return TRANSERROR.USERCANCELERROR.toInt();
		else if (!comm.isConnected()) {
			return TRANSERROR.DISCONNECTERROR.toInt();
		}
		return TRANSERROR.RECVTIMEOUTERROR.toInt();
	}

	public static  void setcancel(boolean iscancel) {
		MessageComm.iscancel = iscancel;
	}
	/**
	 * SENDERROR and DISCONNECTERROR both become CONNDISCONNECT, and any unlisted code becomes
	 * OTHERERR.
	 */
	public static CommEnum.COMMRET convertBluetoothCommErr(int commerr) {
		if (commerr == TRANSERROR.CONNECTERROR.toInt())
			return CommEnum.COMMRET.CONNFAIL;
		else if (commerr == TRANSERROR.SENDERROR.toInt())
			return CommEnum.COMMRET.CONNDISCONNECT;	
		else if (commerr == TRANSERROR.RECVTIMEOUTERROR.toInt())
			return CommEnum.COMMRET.TIMEOUT;
		else if (commerr == TRANSERROR.USERCANCELERROR.toInt())
			return CommEnum.COMMRET.CANCEL;	
		else if (commerr == TRANSERROR.DISCONNECTERROR.toInt()) {
			return CommEnum.COMMRET.CONNDISCONNECT;	
		}
		else
			return CommEnum.COMMRET.OTHERERR;
	}
	/**
	 * Clears cancel and the transport, then sends in 512-byte blocks, so 1200 bytes go as 512, 512
	 * and 176. Each full block is followed by a 300 ms pause and the last by 100 ms. After 10 s of
	 * sending it returns -2, and an exception returns -7.
	 */
	public static synchronized int sendandrecv(byte[] sendb, int sendlen, byte[] recvb, int timeoutms)  {
		int sendindex = 0;
		int sendret = 0;
		int sendblocksize = 512;
		
		setcancel(false);
		try {
			comm.clear(); 

			long starttime = System.currentTimeMillis();
			long sstart = System.currentTimeMillis();
			while ((sendindex < sendlen) && ((System.currentTimeMillis() - sstart) < 10 * 1000)) {
				
				if (sendlen - sendindex > sendblocksize) {
					sendret = comm.send(sendb,sendindex, sendblocksize);
					Misc.Sleep(300);
				} else {
					sendret = comm.send(sendb,sendindex, sendlen - sendindex);
					Misc.Sleep(100);
				}

				sendindex += sendret;
			}

			if (sendindex == sendlen) {
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
				if(Controler.openlog)
				Misc.traceHex(TAG, "MFM60SEND(" + formatter.format(new Date()) + "):", sendb, sendlen);
				int recvlen = ReceiveData_wait(timeoutms, recvb);
				if(recvlen>0 && Controler.openlog)
				Misc.traceHex(TAG, "MFM60RECV(" + formatter.format(new Date()) + "):", recvb, recvlen);

				long elsapedtime = System.currentTimeMillis() - starttime;
				// d is bytes per second over the whole exchange.
				String strtt = String.format("t=%d sendlen=%d recvlen=%d  d= %d ", elsapedtime, sendlen, recvlen,
						((sendlen + recvlen) * 1000 / elsapedtime)) + " mRecvHeaderData="+MfAudioRecord.mRecvHeaderData;
				
				Log.w(TAG, strtt);
				return recvlen;
			}
			return TRANSERROR.SENDERROR.toInt();
		} catch (Exception e) {
			e.printStackTrace();
			return TRANSERROR.OTHERERROR.toInt();
		}
	}
	/**
	 * Reply lengths are at least 6, so any negative result of sendandrecv is one of these codes.
	 */
	enum TRANSERROR{
		CONNECTERROR(-1),
		SENDERROR(-2),
		RECVTIMEOUTERROR(-3),
		USERCANCELERROR(-4),
		DISCONNECTERROR(-5),
		OTHERERROR(-7),
		;
		private int merr=-7;
		private TRANSERROR(int value)
		{
			merr=value;
		}
		public int toInt()
		{
			return merr;
		}
	};
}
