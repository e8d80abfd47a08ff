/*
 * USB HID transport for IComm. connect opens the device returned by UsbHidDevice.factory and
 * blocks on a latch until the open callback reports success or failure, starting a UsbHidThread on
 * success. send splits data into zero-padded 64-byte frames, while available, recv and clear work
 * only on the thread's queueData. The device sits in a static field shared by all instances and
 * exposed through getHidDevice.
 */
package com.mf.mpos.message.comm;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.message.comm.usbhid.OnUsbHidDeviceListener;
import com.mf.mpos.message.comm.usbhid.UsbHidDevice;
import com.mf.mpos.message.comm.usbhid.UsbHidThread;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

public class CommUsbHid implements IComm {
	/**
	 * Frame size in bytes; every write passes exactly this many bytes.
	 */
	private final int hidOneFrameLength = 64;
    private static UsbHidDevice hidDevice;
    private UsbHidThread usbHidThread;
    private final String TAG = "CommUsbHid";
    private Context context;
    private boolean bHidDeviceConnect=false;

	@Override
	public void init(Context mContext) {
		context=mContext;
	}

	/**
	 * Returns true at once if already connected. Otherwise await blocks the calling thread with no
	 * timeout and returns only after a callback counts down the latch or the thread is
	 * interrupted. If factory returns null, nothing is opened and the current flag is returned.
	 */
	@Override
	public boolean connect(String address) {
		if (isConnected()) return true;
		hidDevice=null;
		hidDevice = UsbHidDevice.factory(context, 0x15b0, 0xa500);
		if (hidDevice != null) {
            final CountDownLatch startSignal = new CountDownLatch(1);
			hidDevice.open(context, new OnUsbHidDeviceListener() {
				@Override
				public void onUsbHidDeviceConnected(UsbHidDevice device) {
					Log.d(TAG, "onUsbHidDeviceConnected");
					// A reader left from an earlier connection is stopped before the new one
					// starts.
					if(usbHidThread!=null){
                        usbHidThread.stop();
                        usbHidThread=null;
                    }
                    usbHidThread = new UsbHidThread();
                    usbHidThread.start();
                    // Set before countDown, so the thread waiting in connect sees true when it
                    // resumes.
                    bHidDeviceConnect=true;
                    startSignal.countDown();
				}

				@Override
				public void onUsbHidDeviceConnectFailed(UsbHidDevice device) {
					Log.d(TAG, "onUsbHidDeviceConnectFailed");
                    bHidDeviceConnect=false;
                    startSignal.countDown();
				}
			});
            try {
                startSignal.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return bHidDeviceConnect;
	}

	/**
	 * The device is closed only when a reader thread exists; the connected flag is cleared either
	 * way.
	 */
	@Override
	public void disconnect() {
		try{
			if(usbHidThread!=null){
				usbHidThread.stop();
				usbHidThread=null;
                hidDevice.close();
                hidDevice =null;
			}
            bHidDeviceConnect=false;
		}catch (NullPointerException e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean isConnected() {
		return hidDevice!=null&&bHidDeviceConnect;
	}
	

	
	/**
	 * Rounds len up to whole 64-byte frames and zero-pads the last one. For example, len 100 gives
	 * 100/64 = 1, plus 1 for the remainder of 36, so 2 frames in a 128-byte buffer ending in 28
	 * zeros. Returns len when a device is open, ignoring what write reports, and 0 otherwise.
	 */
	@Override
	public int send(byte[] b, int off, int len) {
		int size=0;
		if (hidDevice!=null) {
			int packetSize=len/hidOneFrameLength;
			if(len%hidOneFrameLength!=0){
				packetSize++;
			}
			byte[] sendData=new byte[packetSize*hidOneFrameLength];
			Arrays.fill(sendData, (byte)0);
			System.arraycopy(b, off, sendData, 0, len);//多余位置默认补0
			Log.d(TAG, "CommUsbHid packetSize:"+packetSize);
			Log.d(TAG, "CommUsbHid index:"+off);
			Log.d(TAG, "CommUsbHid len:"+len);
			//发送hidOneFrameLength字节，不足的用0补齐。
			size=len;
			for(int i=0;i<packetSize;i++){
				byte[] subB=Arrays.copyOfRange(sendData, i*hidOneFrameLength, (i+1)*hidOneFrameLength);
				hidDevice.write(subB, hidOneFrameLength);
			}
        }
		
		return size;
	}

	@Override
	public int available() {
		if(usbHidThread!=null&&usbHidThread.queueData!=null)
			return usbHidThread.queueData.size();
		return 0;
	}

	@Override
	public void clear() {
		if(usbHidThread!=null&&usbHidThread.queueData!=null)
		usbHidThread.queueData.clear();
	}

	/**
	 *
	 * @param b	返回有用的数据。存放读取到的数据
	 * @param off b中从offset位置开始存放数据
	 * @param len 读取指定数量的数据。如果数据不够，会立刻返回。
	 * @return 实际读取到的数据个数
	 */
	@Override
	public int recv(byte[] b, int off, int len) {
		int i=0;
		if(hidDevice!=null&&usbHidThread!=null) {
			for(i=0;i<len;){
				if(usbHidThread.queueData.isEmpty()){
					break;
				}
				synchronized (usbHidThread.queueData) {
					b[i+off]= usbHidThread.queueData.poll();
					i++;
				}
			}
		}
		return i;
	}

	@Override
	public void destory() {
	}

	/**
	 * Gives the device opened by the most recent connect, or null after disconnect or a failed
	 * lookup.
	 */
	public static UsbHidDevice getHidDevice() {
		return hidDevice;
	}
	

}
