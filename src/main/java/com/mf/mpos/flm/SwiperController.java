/*
 * Singleton front end for a Bluetooth card reader that is driven through the static Controler API.
 * The constructor enables Bluetooth, registers a receiver whose ACTION_FOUND events build the devs
 * list, and initialises Controler. setSwiperControllerListener must be called before scanning or
 * using a device, because the callbacks call listener without a null check. Connecting, card
 * reading and card-number reading are handed to apiExecutor, which is built with a LongTask.
 * LongTask's methods make blocking Controler calls and post each outcome to the listener on the
 * main thread. A successful connect stores the KSN and POS info that getDeviceInfo reads later.
 */
package com.mf.mpos.flm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.util.Misc;
import com.mf.mpos.yj.ApiExecutorService;

import java.util.ArrayList;
import java.util.List;

public class SwiperController {

    /**
     * Shared instance from getControllerInstance; releaseDevice sets it back to null so the next
     * call builds a new one.
     */
    private static SwiperController api;

    private BluetoothReceiver bluetoothReceiver;
    private final ApiExecutorService apiExecutor;
    private  Handler mainhandler=null;
    /**
     * Both stay null until LongTask.conectDevice connects successfully, and getDeviceInfo
     * dereferences them, so call it only after onDeviceConnected.
     */
    protected GetCSwiperKsnResult ksnret=null;
    protected ReadPosInfoResult posinforet=null;

    private Context cxt;

    /**
     * Devices found by discovery, one entry per address. The list is not cleared between scans,
     * and this same list object is what onFindDevices receives.
     */
    List<BluetoothDevice> devs = new ArrayList<BluetoothDevice>();

    private SwiperControllerListener listener;

    private final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

    private static final String TAG = "SwiperController";

    public SwiperController(Context cxt) {
        // enable() only requests that the adapter turn on and returns before it is on.
        if (!btAdapter.isEnabled()) {
            btAdapter.enable();
        }
        this.cxt = cxt;
        // The scan timeout, found-device lists and all LongTask results reach the listener through
        // this main-looper handler.
        mainhandler=new Handler(this.cxt.getMainLooper());
        registerReceiver();
        // 异步线程
        apiExecutor = new ApiExecutorService(new LongTask(), cxt);
        Controler.Init(cxt, CommEnum.CONNECTMODE.BLUETOOTH,18); //初始化参数为 蓝牙
    }

    public static SwiperController getControllerInstance(Context context) {
        if (api == null) {
            Controler.openlog(true);
            // Keeps the application context, so the singleton does not hold an Activity. Controler
            // logging is switched on only when an instance is created.
            api = new SwiperController(context.getApplicationContext());
        }
        return api;
    }

    private void showmsg(String msg)
    {
        Log.v(TAG,msg);
    }


    private void registerReceiver() {
        try {
            bluetoothReceiver = new BluetoothReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            cxt.getApplicationContext().registerReceiver(bluetoothReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            cxt.getApplicationContext().unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setSwiperControllerListener(SwiperControllerListener listener) {
        this.listener = listener;
        // This also replaces the global Controler.listener. A plug-out that Controler reports
        // becomes onDeviceDisConnected, called directly rather than through mainhandler.
        Controler.listener=new Controler.IControlerListener() {
            @Override
            public void device_Plugout(String devname) {
                Log.i(TAG,"listener device_Plugout "+devname);
                SwiperController.this.listener.onDeviceDisConnected();
            }

            @Override
            public void device_Plugin(String devname) {
            }
        };
    }



    /**
     * 开始扫描蓝牙设备
     */
    public void startScanDevice(final int time) {
        // Drops any open reader connection and restarts discovery. Neither stopSearch nor a
        // connect removes the timeout runnable, so onDeviceScanTimeout still fires time seconds
        // later.
        Controler.disconnectPos();
        showmsg("Searching for devices.");
        btAdapter.cancelDiscovery();
        btAdapter.startDiscovery();
        mainhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onDeviceScanTimeout();
            }
        },time*1000);

    }

    /**
     * 停止扫描蓝牙设备
     */
    public void stopSearch() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
    }

    /**
     * 连接蓝牙设备
     **/
    public void conectDevice(BluetoothDevice dev) {
        // Discovery is stopped before connecting. The result arrives as onDeviceConnected or
        // onDeviceConnectTimeout.
        stopSearch();
        apiExecutor.run(dev);
    }

    /**
     * 获取设备信息
     *
     * @return
     */
    public Device getDeviceInfo() {
        Device dinfo = new Device();
        // btype is scaled by 25, so a btype of 3 is reported as "75".
        dinfo.batteryPercentage = Integer.toString(posinforet.btype * 25); // 设备的电量
        dinfo.terminalId = ksnret.sn; // 设备终端号
        dinfo.psamNo = ksnret.padid; // 模块ID
        dinfo.softVersion = posinforet.posVer; // 读卡器软件版本号

        return dinfo;
    }

    /**
     * startPOS方法是异步，通过监听器接收状态消息
     */
    public int startPOS(String orderid, String lsh, long amt, CommEnum.TRANSTYPE transtype, int timeout) {
        // Returns 0 at once; the card outcome arrives later through the callbacks that
        // LongTask.startPOS posts.
        apiExecutor.run(orderid, lsh, amt, transtype, timeout);
        return 0;
    }

    public void cancelWaitForCard() {
        Controler.CancelComm();
    }

    public String getApiVersion() {
        return Controler.SDKVer(); //获取版本号
    }

    public void releaseDevice() {
        // Disconnects and tears down Controler before unregistering the receiver. A later
        // getControllerInstance builds a fresh instance, which calls Controler.Init again.
        Controler.disconnectPos();
        Controler.Destory();
        unregisterReceiver();
        api = null;
    }

    public void startGetCardNo() {
        apiExecutor.run();
    }

    public void LcdString(int line, int lcdcmd, String sinfo) {

    }

    public int finishInitDevice(String ksn, String TMK, String areaCode) {
        return 0;
    }

    /**
     * 主密钥更新
     *
     */
    public int reSetMasterkey(String newKey) {
        return 0;
    }

    public void sendPayResult(boolean payResult, String msg, byte[] data) {
    }

    private class BluetoothReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // Devices are matched by address, so one found twice replaces its entry instead of
                // being added again. The whole list is posted on each event.
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    // Bluetooth device was found
                    BluetoothDevice pairedDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (pairedDevice != null) {
                        showmsg("Find Bluetooth device " + pairedDevice.getName()
                                + " " + pairedDevice.getAddress());
                        int idev;
                        for (idev = 0; idev < devs.size(); idev++) {
                            if (devs.get(idev).getAddress()
                                    .equals(pairedDevice.getAddress())) {
                                devs.set(idev, pairedDevice);
                                break;
                            }
                        }
                        // idev equals devs.size() only when the loop found no matching address.
                        if (idev >= devs.size()) {
                            devs.add(pairedDevice);
                        }
                        mainhandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFindDevices(devs);
                            }
                        });
                    }
                } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED
                        .equals(intent.getAction())) {

                }
            } catch (Exception e) {
            }
        }
    }

    private class LongTask {

        public void conectDevice(final BluetoothDevice dev) {
            // KSN and POS info are read right after connecting and before onDeviceConnected is
            // posted, so they are ready when the listener reacts.
            if (Controler.connectPos(dev.getAddress()).bConnected) {
                ksnret =Controler.GetCSwiperKsn();  // 获取ksn
                posinforet =Controler.ReadPosInfo2(); // 获取电量等信息
                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceConnected();
                    }
                });
            } else {
                mainhandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDeviceConnectTimeout();
                    }
                });
            }
        }

        // 拼接55 域信息
        public String ResulttoString(final com.mf.mpos.pub.result.ReadCardResult ret,String oid)
        {
            StringBuilder retstr=new StringBuilder();
            // A failed read returns an empty string.
            if (ret.isSucc()) {
                String pin = ret.pinblock;
                // Without a PIN block in the result, this fixed hex string is appended in its
                // place and also goes into the MAC input.
                if (pin == null) {
                    pin = "A41A9E21909EA04C82C8D8FEFF000015";
                }
                // cardType 1 builds the FB00 block from track data; every other type builds an
                // FA00 or DA00 block from icData.
                if (ret.cardType == 1) {
                    String track2 = ret.track2;
                    if (ret.track3 != null) {
                        track2 += ret.track3;
                    }
                    // The key index is 0x18 when track2Len is positive, otherwise 0.
                    int keytype = 0;
                    if (ret.track2Len > 0) {
                        keytype = 0x10+0x08;
                    }
                    // 48 characters are subtracted before halving, so a 96-character track string
                    // gives (96 - 48) / 2 = 24, written as "18".
                    int tracklen = (track2.length() - 48) / 2;
                    retstr.append(String.format("%02X", 0)); //商户识别号

                    retstr.append(String.format("%02X", keytype)); //KEY_INDEX
                    retstr.append(String.format("%02X", tracklen)); //长度

                    retstr.append(String.format("%02X", 4)); //类型 表示密文 不能改
                    // The KSN length is in bytes (hex characters / 2). The PAN length that follows
                    // is its character count, because the PAN is appended as the hex of its ASCII
                    // bytes.
                    retstr.append(String.format("%02X", ret.ksn.length() / 2)); // ksn
                    // len
                    retstr.append(String.format("%02X", ret.pan.length()));
                    retstr.append(track2);
                    retstr.append(ret.randomdata);
                    retstr.append(ret.ksn);
                    retstr.append(Misc.hex2asc(ret.pan.getBytes()));
                    retstr.append("0C");
                    retstr.append(pin);
                    retstr.append(ret.randomdata);
                    retstr.append(Misc.hex2asc(ret.expData.getBytes()));
                    // mac 动态编码的值
                    String macdata = track2 + ret.randomdata + pin + ret.randomdata
                            + ret.ksn + Misc.hex2asc(oid.getBytes());
                    Log.w(TAG, "ResulttoString: macdata length:" + macdata.length());
                    // The MAC input is the hex concatenation of track data, random data, the PIN
                    // block, random data again, the KSN and the hex of the order id. asc2hex turns
                    // it into bytes for Controler.CalMac.
                    byte[] bmacdata = Misc.asc2hex(macdata, macdata.length(), 0);
                    CalMacResult mac = Controler.CalMac(
                            CommEnum.MACALG.ENCRYPTION_MAC_X99, bmacdata, bmacdata.length);
                    // mac and macrandom are stored back into ret as well as appended.
                    ret.mac = Misc.hex2asc(mac.macvalue);
                    ret.macrandom = Misc.hex2asc(mac.macrandom);
                    retstr.append(ret.mac);
                    // The inserted 4-digit length counts body bytes only and is measured before
                    // the prefix goes in. A 200-character body gives "FB000064".
                    retstr.append(ret.macrandom);
                    // 特定取值为0XFB 0X00

                    retstr.insert(0,
                            String.format("FB00%04X", retstr.toString().length() / 2));
                } else {// ic 卡数据
                    // In this block the first field is the icData byte length in four hex digits,
                    // unlike the two-digit fields of the track block.
                    retstr.append(String.format("%04X", ret.icData.length() / 2));
                    retstr.append(String.format("%02X", 0x04)); //表示密文 不能改
                    retstr.append(String.format("%02X", 4));
                    retstr.append(String.format("%02X", ret.ksn.length() / 2));
                    retstr.append(String.format("%02X", ret.encPAN.length() / 2));
                    retstr.append(ret.icData);
                    retstr.append(ret.randomdata);
                    retstr.append(ret.ksn);
                    retstr.append(ret.encPAN);
                    retstr.append(ret.randomdata);
                    // The PAN sequence number is appended as the hex of its ASCII bytes, after a
                    // literal "30".
                    retstr.append("30" + Misc.hex2asc(ret.pansn.getBytes()));
                    retstr.append("0C");
                    retstr.append(pin);
                    retstr.append(ret.randomdata);
                    retstr.append(Misc.hex2asc(ret.expData.getBytes()));
                    // mac
                    String macdata = ret.icData + ret.randomdata + pin
                            + ret.randomdata + ret.ksn + Misc.hex2asc(oid.getBytes());
                    Log.w(TAG,"ResulttoString: macdata length:"+macdata.length());
                    byte[] bmacdata = Misc.asc2hex(macdata, macdata.length(), 0);
                    CalMacResult mac = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_X99,
                            bmacdata, bmacdata.length);
                    ret.mac = Misc.hex2asc(mac.macvalue);
                    ret.macrandom = Misc.hex2asc(mac.macrandom);
                    retstr.append(ret.mac);
                    retstr.append(ret.macrandom);
                    // cardType 2 gets the FA00 prefix, and any other type that is not 1 gets DA00;
                    // the length rule is the same as for FB00.
                    if (ret.cardType == 2) {// ic 卡 //特定取值为0XFA 0X00
                        retstr.insert(0, String.format("FA00%04X",
                                retstr.toString().length() / 2));
                    } else { // 非接-qpboc(emv) //特定取值为0XDA 0X00
                        retstr.insert(0, String.format("DA00%04X",
                                retstr.toString().length() / 2));
                    }
                }
            }
            return retstr.toString();
        }

        public int startPOS(String orderid, String lsh, long amt,
                              CommEnum.TRANSTYPE transtype, int timeout) {
            ReadCardParam param = new ReadCardParam();
            param.setAmount(amt);
            param.setTransType(transtype);
            // timeout is narrowed to a byte, so values above 127 do not keep their meaning.
            param.setCardTimeout((byte) timeout);
            param.setOrderid(orderid);
            param.setLsh(lsh);
            param.setPinMaxLen((byte) 12);
            final ReadCardResult ret =Controler.ReadCard(param);
            final String data=ResulttoString(ret,orderid);
            // The reader is asked for encSN only after a successful read. On failure it stays null
            // and data is empty.
            final String encSN=ret.isSucc()?Controler.Get59dataPI(ret.pan):null;
            mainhandler.post(new Runnable() {
                @Override
                public void run() {
                    // Failures are reported in this order: a dropped connection first, then
                    // cardType 0 as a cancelled swipe, then any other error with code -1 and the
                    // card type name.
                    if (ret.isSucc()) { // success
                        Log.w(TAG, "startPOS: data length:"+data.length());
                        listener.onGetTrackData(ret.pan, encSN, data);
                    } else {
                        if (ret.commResult == CommEnum.COMMRET.CONNDISCONNECT) { // 蓝牙断开
                            listener.onDeviceDisConnected();
                        } else {
                            if (ret.cardType == 0) // 刷卡取消
                                listener.onSwipeCardCancel();
                            else { // 其它业务错误提示
                                listener.onYJEMVError(-1,ret.getCartTypeName());
                            }
                        }
                    }
                }
            });

            return 0;
        }


        public void startGetCardNo() {
            // Reads only the PAN: FUNC_SALE with amount 0, no PIN entry, a 60-second card timeout
            // and a fixed lsh.
            ReadCardParam param = new ReadCardParam();
            param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE); // 交易类型
            param.setCardTimeout((byte) 60);
            param.setAmount(0L); // 交易金额
            param.setPinInput((byte)0);
            param.setLsh("111111");
            final ReadCardResult ret = Controler.ReadCard(param);
            mainhandler.post(new Runnable() {
                @Override
                public void run() {
                    if (ret.isSucc()) { // success
                        // Only the PAN reaches the listener; no field-55 string or MAC is built on
                        // this path.
                        listener.onBackCardNo(ret.pan);
                    } else {
                        if (ret.cardType == 0) { // 刷卡取消
                            listener.onSwipeCardCancel();
                        } else {
                            listener.onYJEMVError(-1,ret.getCartTypeName());
                        }
                    }
                }
            });
        }
    }

}
