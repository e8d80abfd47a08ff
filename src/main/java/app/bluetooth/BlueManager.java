package app.bluetooth;

import app.pos.charutil.CharUtils;
import app.pos.charutil.PinBlockEncoder;
import app.pos.connect.DeviceConnector;
import app.pos.session.SessionListener;
import app.util.StrUtil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.zenrebex.pos.library.inter.AFDevice;
import com.zenrebex.pos.library.inter.BlueStateListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BlueManager {
    private boolean receiverRegistered;
    private static String TAG = "BlueManager";
    private static BlueManager instance;
    private static WeakReference<Context> contextRef;
    private Context receiverContext;
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HHmmss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd");
    public DeviceConnector connector;
    private BlueStateListener stateListener;
    private AFDevice connectedDevice;
    private SessionListener sessionListener;
    private List<String> initCommands = null;
    public List<String> commandList = null;
    private boolean isBle = false;
    public List<AFDevice> devices;
    public BluetoothAdapter bluetoothAdapter;
    public boolean discovering;
    public List<String> deviceTypes;
    private char sequence = 1;
    private byte[] lastFrame;
    private int blockSize = 256;
    private int packetIndex = 1;
    private int totalLength = 0;
    private int offset = 0;
    private int currentLength = 0;
    private int chunkLength = 0;
    private Map<String, String> responseMap = new HashMap<String, String>();
    private BroadcastReceiver receiver = new BlueReceiver(this);

    public static WeakReference getContextRef() {
        return contextRef;
    }

    public static DeviceConnector getConnector(BlueManager blueManager) {
        return blueManager.connector;
    }

    public static AFDevice getConnectedDevice(BlueManager blueManager) {
        return blueManager.connectedDevice;
    }

    public static BlueStateListener getStateListener(BlueManager blueManager) {
        return blueManager.stateListener;
    }

    public static SessionListener getSessionListener(BlueManager blueManager) {
        return blueManager.sessionListener;
    }

    public static List getDeviceList(BlueManager blueManager) {
        return blueManager.devices;
    }

    public static List getInitCommands(BlueManager blueManager) {
        return blueManager.initCommands;
    }

    public static List getCommandList(BlueManager blueManager) {
        return blueManager.commandList;
    }

    private boolean hasConnection() {
        return connector.checkConnection();
    }

    private void registerReceiver2() {
        CharUtils.logDebugMessage(TAG, "regisitBluetoothReceiver...");
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        receiverContext = contextRef.get();
        receiverContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver2() {
        CharUtils.logDebugMessage(TAG, StrUtil.newStringBuilder("unRegistReceive...isRegist::").append(receiverRegistered).toString());
        if (receiverRegistered) {
            receiverContext.unregisterReceiver(receiver);
        }
        receiverRegistered = false;
    }

    // Frame sequence numbers stay odd and wrap from 255 back to 1
    private void advanceSequence() {
        int seq = this.sequence;
        if (seq == 255) {
            this.sequence = (char) 1;
        } else {
            this.sequence = (char) (seq + 2);
        }
    }

    private Map<String, String> resetPacketState() {
        this.packetIndex = 1;
        this.totalLength = 0;
        this.offset = 0;
        this.chunkLength = this.blockSize;
        this.currentLength = this.chunkLength;
        this.responseMap = new HashMap();
        return readUserInfo(this.offset, this.chunkLength);
    }

    private Map<String, String> readIcCardNum() {
        Map map = StrUtil.logAndCreateMap(TAG, "getICCardNum...");
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, 'Z', this.sequence, null, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            List<TlvEntry> parseTlv = CharUtils.parseTlv(data);
            if (parseTlv == null) {
                map.put("0000", "0001");
            } else {
                String str = ((TlvEntry) parseTlv.get(0)).value;
                if (str == null || "".equals(str)) {
                    map.put("0000", "0001");
                } else {
                    map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(CharUtils.hexToBytes(str)), 2));
                }
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 50) {
            map.put("0000", "0003");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    private Map<String, String> getDeviceTime() {
        Map map = StrUtil.logAndCreateMap(TAG, "getTime...");
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes("");
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 11, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(data), 2));
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    private Map<String, String> getPinInputState() {
        Map map = StrUtil.logAndCreateMap(TAG, "getPINInputState...");
        String format = dateFormat.format(new Date());
        String format2 = timeFormat.format(new Date());
        String concat = StrUtil.concat("", (format == null || "".equals(format)) ? "" : buildTlv("9A", format));
        concat = concat + ((format2 == null || "".equals(format2)) ? "" : buildTlv("9F21", format2));
        concat = (concat + buildTlv("9F02", "000000000000")) + buildTlv("9F03", "000000000000");
        concat = (((((concat + buildTlv("9C", "31")) + buildTlv("DF7C", "01")) + buildTlv("DF70", "00")) + buildTlv("DF71", "06")) + buildTlv("DF72", "01")) + buildTlv("DF73", "00");
        concat = concat + buildTlv("DF35", "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F24995F34");
        CharUtils.logDebugMessage(TAG, "tlvStr::" + concat);
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", concat));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 0, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            List<TlvEntry> parseTlv = CharUtils.parseTlv(data);
            if (parseTlv == null) {
                map.put("0000", "0001");
            } else {
                String str = ((TlvEntry) parseTlv.get(0)).value;
                if (str == null || "".equals(str)) {
                    map.put("0000", "0001");
                } else {
                    map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(CharUtils.hexToBytes(str)), 1));
                }
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 54) {
            map.put("0000", "0003");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final void startDiscovery() {
        List list = this.devices;
        if (list != null) {
            list.clear();
        }
        this.discovering = true;
        CharUtils.logDebugMessage(TAG, "正在搜索>>>蓝牙版本:3.0");
        this.bluetoothAdapter.startDiscovery();
    }

    public final void stopDiscovery() {
        CharUtils.logDebugMessage(TAG, "stopDiscovery...");
        if (this.discovering) {
            this.discovering = false;
            this.bluetoothAdapter.cancelDiscovery();
            this.stateListener.scanDeviceState(0, null);
        }
    }

    public final Map<String, String> getDeviceLog() {
        Map map = StrUtil.logAndCreateMap(TAG, "getDeviceLog...");
        advanceSequence();
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 209, (char) 2, this.sequence, null, (char) 3);
        CharUtils.logError(TAG, StrUtil.newStringBuilder("sendMsg::").append(CharUtils.bytesToHex(this.lastFrame)).toString());
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        CharUtils.logError(TAG, StrUtil.newStringBuilder("receiveRes::").append(CharUtils.bytesToHex(receiveRes)).toString());
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            if (receiveRes.length > 6) {
                byte[] data = new byte[receiveRes.length - 6];
                System.arraycopy(receiveRes, 6, data, 0, data.length);
                map.put("LOG_DATA", CharUtils.bytesToHex(data));
            } else {
                map.put("LOG_DATA", "");
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    @Override
    public final void finalize() {
        try {
            super.finalize();
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    public final Map<String, String> get59Field() {
        Map map = StrUtil.logAndCreateMap(TAG, "get59Field...");
        advanceSequence();
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 7, this.sequence, null, (char) 3);
        StringBuilder newStringBuilder = StrUtil.newStringBuilder("sendMsg::");
        StrUtil.logBytes(this.lastFrame, newStringBuilder, TAG);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            Map tlvToMap = CharUtils.tlvToMap(CharUtils.parseTlv(data), 2);
            if (tlvToMap == null) {
                HashMap hashMap = new HashMap();
                hashMap.put("59", null);
                map.putAll(hashMap);
            } else {
                String str = tlvToMap.get("01") == null ? "" : (String) tlvToMap.get("01");
                String str2 = tlvToMap.get("02") == null ? "" : (String) tlvToMap.get("02");
                String str3 = tlvToMap.get("03") == null ? "" : (String) tlvToMap.get("03");
                String str4 = tlvToMap.get("04") == null ? "" : (String) tlvToMap.get("04");
                String str5 = tlvToMap.get("05") == null ? "" : (String) tlvToMap.get("05");
                String str6 = tlvToMap.get("06") == null ? "" : (String) tlvToMap.get("06");
                if (str2.compareTo("3033") == 0) {
                    tlvToMap.put("59", (((((StrUtil.concat("", appendTlv("01", str)) + appendTlv("02", str2)) + appendTlv("03", str3)) + appendTlv("04", str4)) + appendTlv("05", str5)) + appendTlv("06", str6)));
                } else {
                    tlvToMap.put("59", null);
                }
                map.putAll(tlvToMap);
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            HashMap field59 = new HashMap();
            field59.put("59", null);
            map.putAll(field59);
        }
        return map;
    }

    public final void onDestroy() {
        CharUtils.logDebugMessage(TAG, "blueManager is onDestroy...");
        unregisterReceiver2();
        if (this.discovering) {
            stopDiscovery();
        }
        instance = null;
    }

    public static AFDevice setConnectedDevice(BlueManager blueManager, AFDevice AFDevice) {
        blueManager.connectedDevice = AFDevice;
        return AFDevice;
    }

    private boolean writeDeviceInfo(String[] strArr) {
        CharUtils.logDebugMessage(TAG, "writeDeviceInfo...");
        if (strArr.length != 11) {
            return false;
        }
        advanceSequence();
        String str = strArr[0];
        String str2 = strArr[1];
        String str3 = strArr[2];
        String str4 = strArr[3];
        String str5 = strArr[4];
        String str6 = strArr[5];
        String str7 = strArr[6];
        String str8 = strArr[7];
        String str9 = strArr[8];
        String str10 = strArr[9];
        String str11 = strArr[10];

        str = (str == null || "".equals(str)) ? "" : buildTlv("01", str);
        str2 = (str2 == null || "".equals(str2)) ? "" : buildTlv("02", str2);
        str3 = (str3 == null || "".equals(str3)) ? "" : buildTlv("03", str3);
        str4 = (str4 == null || "".equals(str4)) ? "" : buildTlv("04", str4);
        str5 = (str5 == null || "".equals(str5)) ? "" : buildTlv("05", str5);
        if (str6 != null && !"".equals(str6)) {
            int length = str6.length();
            while (length < 32) {
                str6 = StrUtil.concat(str6, "F");
                length++;
            }
            str6 = buildTlv("06", str6);
        } else {
            str6 = "";
        }
        str7 = (str7 == null || "".equals(str7)) ? "" : buildTlv("07", str7);
        str8 = (str8 == null || "".equals(str8)) ? "" : buildTlv("08", str8);
        str9 = (str9 == null || "".equals(str9)) ? "" : buildTlv("09", str9);
        str10 = (str10 == null || "".equals(str10)) ? "" : buildTlv("0A", str10);
        byte[] hexToBytes = CharUtils.hexToBytes(StrUtil.concat("", str) + str2 + str3 + str4 + str5 + str6 + str7 + str8 + str9 + str10 + ((str11 == null || "".equals(str11)) ? "" : buildTlv("0B", str11)));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 241, (char) 3, this.sequence, hexToBytes, (char) 3);
        CharUtils.logDebugMessage(TAG, StrUtil.newStringBuilder("sendMsg::").append(this.lastFrame).toString());
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        return checkResponse(receiveRes, (char) 241, '\u0003');
    }

    private String connectNoneNameDevice(String address, long timeout) {
        CharUtils.logDebugMessage(TAG, "connectNoneNameDevice>>>addStr::" + address);
        String deviceName = null;
        try {
            this.connector.connect(address, contextRef.get(), timeout);
            if (this.connector.isConnected()) {
                CharUtils.logDebugMessage(TAG, "connectNoneNameDevice>>>success:" + address);
                this.connectedDevice = this.connector.getDevice();
                deviceName = this.connectedDevice.getDeviceName();
            } else {
                CharUtils.logDebugMessage(TAG, "connectNoneNameDevice>>>failed:" + address);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.connector.checkConnection();
        return deviceName;
    }

    private boolean deleteInitData() {
        CharUtils.logDebugMessage(TAG, "deleteInitData...");
        advanceSequence();
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 26, this.sequence, null, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        CharUtils.logDebugMessage(TAG, "receiveRes::" + receiveRes);
        return checkResponse(receiveRes, (char) 28, (char) 26);
    }

    public final Map<String, String> updateFirmwareStart(int size) {
        CharUtils.logDebugMessage(TAG, "updateFirmwareStart...size = " + size);
        Map<String, String> map = new HashMap<>();
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", "00") + buildTlv("02", String.format("%08x", Integer.valueOf(size))));
        advanceSequence();
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 225, (char) 235, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length > 5) {
            if (receiveRes[4] == 48 && receiveRes[5] == 48) {
                map.put("0000", "0000");
            } else {
                map.put("0000", "0001");
            }
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    /**
     * 获取设备信息
     */
    public final Map<String, String> getDeviceInfo() {
        Map map = StrUtil.logAndCreateMap(TAG, "getDeviceInfo...");
        advanceSequence();
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 241, (char) 1, this.sequence, null, (char) 3);
        StringBuilder newStringBuilder = StrUtil.newStringBuilder("sendMsg::");
        StrUtil.logBytes(this.lastFrame, newStringBuilder, TAG);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            Map tlvToMap = CharUtils.tlvToMap(CharUtils.parseTlv(data), 2);
            if (tlvToMap == null || !tlvToMap.containsKey("01") || !tlvToMap.containsKey("06")) {
                return null;
            }
            String terminalSn = (String) tlvToMap.get("01");
            String replace = terminalSn.replace("FF", "");
            tlvToMap.put("01", new String(CharUtils.bytesToChars(CharUtils.hexToBytes(replace))));
            String ksn = (String) tlvToMap.get("06");
            ksn = ksn.replace("FF", "");
            tlvToMap.put("06", new String(CharUtils.bytesToChars(CharUtils.hexToBytes(ksn))));
            map.putAll(tlvToMap);
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    /**
     * @return 获取卡号
     */
    public final Map<String, String> getCardNumber() {
        Map map = StrUtil.logAndCreateMap(TAG, "getCardNumber...");
        byte[] hexToBytes = CharUtils.hexToBytes(StrUtil.concat("", buildTlv("01", "06")) + buildTlv("02", "00000000ffffff000000"));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 209, (char) 34, this.sequence, hexToBytes, (char) 3);

        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(data), 2));
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 54) {
            map.put("0000", "0003");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 57) {
            map.put("0000", "0005");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public static BlueManager getInstance(Context context, BlueStateListener blueStateListener) {

        contextRef = new WeakReference<>(context);
        if (instance == null) {
            CharUtils.logDebugMessage(TAG, "blueManager is null and new instance");
            instance = new BlueManager();
            instance.isBle = false;
            CharUtils.logDebugMessage(TAG, StrUtil.newStringBuilder("isBLE::").append(false).toString());
            instance.connector = new DeviceConnector();
            if (instance.receiverRegistered) {
                instance.unregisterReceiver2();
            }
            CharUtils.logDebugMessage(TAG, "regisitBluetoothReceiver...");
            instance.receiverRegistered = true;
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
            intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            instance.receiverContext = contextRef.get();
            instance.receiverContext.registerReceiver(instance.receiver, intentFilter);
        }
        instance.stateListener = blueStateListener;
        return instance;
    }

    public final List<AFDevice> getDevices() {
        return this.devices;
    }

    public final Map<String, String> getESignatureLength(int timeout, String attributeCode) {
        Map map = StrUtil.logAndCreateMap(TAG, "getESignatureLength...");
        advanceSequence();
        String bleSend = StrUtil.concat("", buildTlv("01", CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) timeout).toString()))));
        if (attributeCode != null && attributeCode.length() == 8) {
            bleSend = StrUtil.concat(bleSend, buildTlv("02", CharUtils.bytesToHex(CharUtils.toByteArray(attributeCode))));
        }
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 149, (char) 1, this.sequence, CharUtils.hexToBytes(bleSend), (char) 3);
        StringBuilder newStringBuilder = StrUtil.newStringBuilder("sendMsg::");
        StrUtil.logBytes(this.lastFrame, newStringBuilder, TAG);
        byte[] receiveRes = sendBytes(this.lastFrame, timeout);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[1] == 29 && receiveRes[2] == 8) {
            if (receiveRes[4] == 48 && receiveRes[5] == 48) {
                map.put("0000", "0007");
            } else {
                map.put("0000", "0001");
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            List<TlvEntry> parseTlv = CharUtils.parseTlv(data);
            if (parseTlv != null) {
                Map tlvToMap = CharUtils.tlvToMap(parseTlv, 2);
                if (tlvToMap != null) {
                    map.putAll(tlvToMap);
                }
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 56) {
            map.put("0000", "0006");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final void prepareConnect() {
        stopDiscovery();
    }

    public final void disConnectDevice() {
        AFDevice device = this.connectedDevice;
        if (this.connector.isConnected()) {
            this.connector.close();
            this.connectedDevice = null;
            this.stateListener.conDeviceState(2, device);
        }
    }

    public final void startConnect(String address, long timeout) {
        stopDiscovery();
        CharUtils.logDebugMessage(TAG, "startConnect>>>addStr::" + address);
        new Thread(new ConnectTask(this, address, timeout)).start();
    }

    private boolean writeUserInfo(String str) {
        CharUtils.logDebugMessage(TAG, "writeUserInfo...");
        if (str == null) {
            return false;
        }
        int length = str.length();
        CharUtils.logDebugMessage(TAG, "il::" + length);
        if (length == 0) {
            return false;
        }
        try {
            int blockSize = this.blockSize;
            // Two length bytes (the text's length in UTF-8) precede the data
            str = new String(str.getBytes("UTF-8"), "ISO-8859-1");
            length = str.length();
            char lengthHigh = (char) (length >> 8);
            String concat = "" + lengthHigh + ((char) (length - (lengthHigh << 8))) + str;
            byte[] bytes = concat.getBytes("ISO-8859-1");
            CharUtils.logDebugMessage(TAG, "inStr::" + concat);
            length = bytes.length;
            int blockCount = length % blockSize == 0 ? length / blockSize : (length / blockSize) + 1;
            int blockOffset = 0;
            int blockIndex = 1;
            while (blockIndex < blockCount) {
                byte[] chunk = new byte[blockSize];
                System.arraycopy(bytes, blockOffset, chunk, 0, blockSize);
                char offsetHigh = (char) (blockOffset >> 8);
                char sizeHigh = (char) (blockSize >> 8);
                advanceSequence();
                byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(CharUtils.toByteArray("" + offsetHigh + ((char) (blockOffset - (offsetHigh << 8))) + sizeHigh + ((char) (blockSize - (sizeHigh << 8))))) + CharUtils.bytesToHex(chunk)));
                CharUtils.logDebugMessage(TAG, "apduStr::" + hexToBytes);
                this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 6, this.sequence, hexToBytes, (char) 3);
                byte[] receiveRes = sendBytes(this.lastFrame, 0);
                CharUtils.logDebugMessage(TAG, "receiveRes::" + CharUtils.bytesToHex(receiveRes));
                if (!checkResponse(receiveRes, (char) 30, (char) 6)) {
                    return false;
                }
                blockIndex++;
                blockOffset = (blockIndex - 1) * blockSize;
            }
            if (blockIndex == blockCount) {
                int lastLength = length - blockOffset;
                byte[] lastChunk = new byte[lastLength];
                System.arraycopy(bytes, blockOffset, lastChunk, 0, lastLength);
                char offsetHigh = (char) (blockOffset >> 8);
                char sizeHigh = (char) (lastLength >> 8);
                advanceSequence();
                byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(CharUtils.toByteArray("" + offsetHigh + ((char) (blockOffset - (offsetHigh << 8))) + sizeHigh + ((char) (lastLength - (sizeHigh << 8))))) + CharUtils.bytesToHex(lastChunk)));
                CharUtils.logDebugMessage(TAG, "apduStr::" + hexToBytes);
                this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 6, this.sequence, hexToBytes, (char) 3);
                byte[] receiveRes = sendBytes(this.lastFrame, 0);
                CharUtils.logDebugMessage(TAG, "receiveRes::" + CharUtils.bytesToHex(receiveRes));
                return checkResponse(receiveRes, (char) 30, (char) 6);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean setTradeInfo(String[] strArr) {
        CharUtils.logDebugMessage(TAG, "setTradeInfo...");
        if (strArr.length != 3) {
            return false;
        }
        String countryCode = strArr[0];
        String currencyCode = strArr[1];
        String ifdSerial = strArr[2];
        String concat = StrUtil.concat("", (countryCode == null || "".equals(countryCode)) ? "" : buildTlv("9F1A", countryCode));
        concat = concat + ((currencyCode == null || "".equals(currencyCode)) ? "" : buildTlv("5F2A", currencyCode));
        concat += (ifdSerial == null || "".equals(ifdSerial)) ? "" : buildTlv("9F1E", ifdSerial);
        CharUtils.logDebugMessage(TAG, "tlvStr::" + concat);
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", concat));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 18, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        return checkResponse(receiveRes, (char) 28, '\u0012');
    }

    private void setInitCommands(String... commands) {
        this.initCommands = new ArrayList();
        for (String command : commands) {
            this.initCommands.add(command);
        }
    }

    private boolean initDevice(String[] strArr) {
        CharUtils.logDebugMessage(TAG, "initDevice...");
        try {
            CharUtils.logDebugMessage(TAG, "writeDeviceInfo...");
            if (strArr.length != 11) {
                return false;
            }
            advanceSequence();
            String str = strArr[0];
            String str2 = strArr[1];
            String str3 = strArr[2];
            String str4 = strArr[3];
            String str5 = strArr[4];
            String str6 = strArr[5];
            String str7 = strArr[6];
            String str8 = strArr[7];
            String str9 = strArr[8];
            String str10 = strArr[9];
            String str11 = strArr[10];
            str = (str == null || "".equals(str)) ? "" : buildTlv("01", str);
            str2 = (str2 == null || "".equals(str2)) ? "" : buildTlv("02", str2);
            str3 = (str3 == null || "".equals(str3)) ? "" : buildTlv("03", str3);
            str4 = (str4 == null || "".equals(str4)) ? "" : buildTlv("04", str4);
            str5 = (str5 == null || "".equals(str5)) ? "" : buildTlv("05", str5);
            if (str6 != null && !"".equals(str6)) {
                int length = str6.length();
                while (length < 32) {
                    str6 = StrUtil.concat(str6, "F");
                    length++;
                }
                str6 = buildTlv("06", str6);
            } else {
                str6 = "";
            }
            str7 = (str7 == null || "".equals(str7)) ? "" : buildTlv("07", str7);
            str8 = (str8 == null || "".equals(str8)) ? "" : buildTlv("08", str8);
            str9 = (str9 == null || "".equals(str9)) ? "" : buildTlv("09", str9);
            str10 = (str10 == null || "".equals(str10)) ? "" : buildTlv("0A", str10);
            byte[] hexToBytes = CharUtils.hexToBytes(StrUtil.concat("", str) + str2 + str3 + str4 + str5 + str6 + str7 + str8 + str9 + str10 + ((str11 == null || "".equals(str11)) ? "" : buildTlv("0B", str11)));
            this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 241, (char) 3, this.sequence, hexToBytes, (char) 3);
            CharUtils.logDebugMessage(TAG, StrUtil.newStringBuilder("sendMsg::").append(this.lastFrame).toString());
            byte[] receiveRes = sendBytes(this.lastFrame, 0);
            StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
            return checkResponse(receiveRes, (char) 241, '\u0003');
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private boolean personalizeStep(String[] commands, int step) {
        int length;
        do {
            if (commands == null) {
                return false;
            }
            length = commands.length;
            CharUtils.logWarn(TAG, "================================================");
            CharUtils.logWarn(TAG, "个人化第" + step + "步开始");
            String command = commands[step - 1];
            if (command.length() < 6) {
                return false;
            }
            advanceSequence();
            String substring = command.substring(0, 4);
            byte[] hexToBytes = CharUtils.hexToBytes(command.substring(4));
            byte[] hexToBytes2 = CharUtils.hexToBytes(substring);
            this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) (hexToBytes2[0] & 255), (char) (hexToBytes2[1] & 255), this.sequence, hexToBytes, (char) 3);
            byte[] bleReceive = sendBytes(this.lastFrame, 0);
            StrUtil.logBytes(bleReceive, new StringBuilder("个人化第").append(step).append("步>>>revBytes::"), TAG);
            if (!checkResponse(bleReceive, (char) (hexToBytes2[0] & 255), (char) (hexToBytes2[1] & 255))) {
                CharUtils.logError(TAG, "个人化第" + step + "步接收数据错误！！！");
                return false;
            }
            CharUtils.logInfo(TAG, "个人化第" + step + "步接收数据成功...");
            step++;
        } while (step != length + 1);
        return true;
    }

    public final boolean isConnected() {
        return this.connector.checkConnection();
    }

    public final boolean sendApdu(byte[] apdu) {
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(apdu)));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 3, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        return checkResponse(receiveRes, (char) 30, (char) 3);
    }

    private Map<String, String> pbocTransEnd(int i) {
        Map map = StrUtil.logAndCreateMap(TAG, "pbocTransEnd...");
        String hexString = Integer.toHexString(i);
        i = hexString.length();
        if (i == 1) {
            hexString = StrUtil.concat("0", hexString);
        }
        byte[] hexToBytes = CharUtils.hexToBytes(StrUtil.concat("", buildTlv("01", hexString)));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 7, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(data), 1));
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    private AFDevice getDevice() {
        return this.connectedDevice;
    }

    public final Map<String, String> calcMac(byte[] bArr, boolean z) {
        Map map = StrUtil.logAndCreateMap(TAG, "calcMac...");
        String bytesToHex = CharUtils.bytesToHex(bArr);
        advanceSequence();
        String buildTlv = buildTlv("01", bytesToHex);
        buildTlv = StrUtil.concat("", buildTlv + buildTlv("02", CharUtils.bytesToHex(CharUtils.toByteArray("Z"))));
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv);

        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 5, this.sequence, hexToBytes, (char) 3);

        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(data), 2));
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    // Reads user info packet by packet; the first two characters carry the total length
    private Map<String, String> readUserInfo(int address, int size) {
        CharUtils.logDebugMessage(TAG, "readUserInfo");
        char addressHigh = (char) (address >> 8);
        int addressLow = address - (addressHigh << 8);
        try {
            char sizeHigh = (char) (size >> 8);
            advanceSequence();
            byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(CharUtils.toByteArray("" + addressHigh + ((char) addressLow) + sizeHigh + ((char) (size - (sizeHigh << 8)))))));
            this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 8, this.sequence, hexToBytes, (char) 3);
            byte[] receiveRes = sendBytes(this.lastFrame, 0);
            CharUtils.logDebugMessage(TAG, "receiveRes::" + CharUtils.bytesToHex(receiveRes));
            if (receiveRes == null) {
                this.responseMap.clear();
                this.responseMap.put("0000", "0001");
                return this.responseMap;
            }
            if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
                this.responseMap.clear();
                this.responseMap.put("0000", "0002");
                return this.responseMap;
            }
            if (receiveRes.length > 5) {
                if (receiveRes[4] == 48 && receiveRes[5] == 48) {
                    this.responseMap.put("0000", "0000");
                    byte[] data = new byte[(receiveRes.length - 6)];
                    System.arraycopy(receiveRes, 6, data, 0, data.length);
                    String revStr = CharUtils.tlvToMap(CharUtils.parseTlv(data), 0).get("01");
                    if (revStr == null) {
                        this.responseMap.clear();
                        this.responseMap.put("0000", "0001");
                        return this.responseMap;
                    }
                    CharUtils.logDebugMessage(TAG, "revStr::" + revStr);
                    String previous = this.responseMap.get("01");
                    if (previous != null && !"".equals(previous)) {
                        revStr = previous + revStr;
                    }
                    CharUtils.logDebugMessage(TAG, "curPack::" + this.packetIndex);
                    if (this.packetIndex == 1) {
                        char lengthHigh = revStr.charAt(0);
                        char lengthLow = revStr.charAt(1);
                        if (lengthHigh > '\b') {
                            this.responseMap.put("01", "");
                            return this.responseMap;
                        }
                        this.totalLength = (lengthHigh << 8) + lengthLow + 2;
                    }
                    CharUtils.logDebugMessage(TAG, "curLen::" + this.currentLength);
                    CharUtils.logDebugMessage(TAG, "countLen::" + this.totalLength);
                    CharUtils.logDebugMessage(TAG, "ts.length::" + revStr.length());
                    if (this.totalLength <= this.currentLength) {
                        this.responseMap.put("01", revStr.substring(2, this.totalLength));
                        return this.responseMap;
                    }
                    this.responseMap.put("01", revStr);
                    this.packetIndex++;
                    this.chunkLength = this.totalLength - this.currentLength;
                    this.offset = this.currentLength;
                    if (this.chunkLength >= this.blockSize) {
                        this.currentLength += this.blockSize;
                        this.chunkLength = this.blockSize;
                    } else {
                        this.currentLength += this.chunkLength;
                    }
                    CharUtils.logDebugMessage(TAG, "curLen::" + this.currentLength);
                    CharUtils.logDebugMessage(TAG, "pyAddress::" + this.offset);
                    return readUserInfo(this.offset, this.chunkLength);
                }
                if (receiveRes[4] == 48 && receiveRes[5] == 55) {
                    this.responseMap.clear();
                    this.responseMap.put("0000", "0002");
                    return this.responseMap;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.responseMap.clear();
        this.responseMap.put("0000", "0001");
        return this.responseMap;
    }

    private boolean setTacInfo(String[] arrInfo) {
        CharUtils.logDebugMessage(TAG, "setTACInfo...");
        if (arrInfo.length != 5) {
            return false;
        } else {
            String aid = arrInfo[0];
            String appVersion = arrInfo[1];
            String tacDefault = arrInfo[2];
            String tacOnline = arrInfo[3];
            String tacDenial = arrInfo[4];
            String tlvStr = "";
            if (aid != null && !"".equals(aid)) {
                tlvStr = buildTlv("9F06", aid);
            }
            if (appVersion != null && !"".equals(appVersion)) {
                tlvStr = tlvStr + buildTlv("9F09", appVersion);
            }
            if (tacDefault != null && !"".equals(tacDefault)) {
                tlvStr = tlvStr + buildTlv("DF11", tacDefault);
            }
            if (tacOnline != null && !"".equals(tacOnline)) {
                tlvStr = tlvStr + buildTlv("DF12", tacOnline);
            }
            if (tacDenial != null && !"".equals(tacDenial)) {
                tlvStr = tlvStr + buildTlv("DF13", tacDenial);
            }
            CharUtils.logDebugMessage(TAG, "tlvStr::" + tlvStr);
            byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", tlvStr));
            this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 16, this.sequence, hexToBytes, (char) 3);
            byte[] receiveRes = sendBytes(this.lastFrame, 0);
            StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
            return checkResponse(receiveRes, (char) 28, (char) 16);
        }
    }

    public final Map<String, String> startCSwiper(int i, String amount, int timeout, int transType) {
        Map map = StrUtil.logAndCreateMap(TAG, "startCSwiper...");
        advanceSequence();
        String concat = "";
        String buildTlv = buildTlv("01", String.format("%02d", new Object[]{Integer.valueOf(3)}));
        String hexString = Integer.toHexString(timeout);
        int length = hexString.length();
        if (length == 1) {
            hexString = StrUtil.concat("0", hexString);
            buildTlv += buildTlv("02", hexString);
        } else {
            if (length > 2) {
                hexString = hexString.substring(length - 2);
            }
            buildTlv += buildTlv("02", hexString);
        }
        if (amount == null || amount.length() == 0) {
            amount = "000000000000";
        } else {
            amount = CharUtils.formatAmount(amount);
        }
        buildTlv = ((buildTlv + buildTlv("03", amount)) + buildTlv("04", dateFormat.format(new Date()))) + buildTlv("05", transType == 4 ? "31" : "00");
        byte[] hexToBytes = CharUtils.hexToBytes(concat + buildTlv);
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 209, (char) 33, this.sequence, hexToBytes, (char) 3);

        byte[] receiveRes = sendBytes(this.lastFrame, timeout + 10);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[1] == 29 && receiveRes[2] == 8) {
            if (receiveRes[4] == 48 && receiveRes[5] == 48) {
                map.put("0000", "0007");
            } else {
                map.put("0000", "0001");
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[receiveRes.length - 6];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            List parseTlv = CharUtils.parseTlv(data);
            if (parseTlv == null) {
                return map;
            }
            Map tlvToMap = CharUtils.tlvToMap(parseTlv, 1);
            if (tlvToMap == null) {
                return map;
            }
            map.putAll(tlvToMap);
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 56) {
            map.put("0000", "0006");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    private int sendOrderOnly(byte[] frame, int i) {
        if (frame != null) {
            StrUtil.logBytes(frame, StrUtil.newStringBuilder("sendOrder_onlySend::endBytes::"), TAG);
        } else {
            CharUtils.logError(TAG, "sendBytes is null...");
        }
        this.connector.ready = this.connector.transport.ready;
        if (this.connector.ready && frame != null) {
            StrUtil.logBytes(frame, StrUtil.newStringBuilder("orderStr::"), "ConnectDevice");
            int sent = this.connector.transport.send(frame, 30);
            CharUtils.logDebugMessage("ConnectDevice", "l::" + sent);
            if (sent == frame.length) {
                return sent;
            }
        }
        return 0;
    }

    // Bytes 2 and 3 hold the data length (BCD, as buildPinMessage writes it); the checksum covers the length bytes onwards
    private static byte[] verifyResponse(byte[] response) {
        if (response == null || response.length < 4) {
            return null;
        }
        byte lenHighByte = response[2];
        byte lenLowByte = response[3];
        char lenHigh = (char) (lenHighByte & 255);
        char lenLow = (char) (lenLowByte & 255);
        CharUtils.logDebugMessage(TAG, "lenH::" + ((int) lenHigh) + ">>>lenL::" + ((int) lenLow));
        int dataLen = Integer.parseInt(String.format("%02x%02x", (int) lenHigh, (int) lenLow));
        CharUtils.logDebugMessage(TAG, "dataLen::" + dataLen);
        if (dataLen + 6 > response.length) {
            return null;
        }
        byte[] checked = new byte[dataLen + 4];
        System.arraycopy(response, 2, checked, 0, checked.length);
        boolean verifyXorChecksum = CharUtils.verifyXorChecksum(new String(CharUtils.bytesToChars(checked)));
        if (!verifyXorChecksum) {
            CharUtils.logDebugMessage(TAG, "LRC 校验失败...");
            return null;
        }
        byte[] data = new byte[dataLen];
        System.arraycopy(response, 4, data, 0, dataLen);
        return data;
    }

    private int sendFileOrder(String[] strArr) {
        CharUtils.logDebugMessage(TAG, "sendFileOrder...");
        return sendOrders(strArr, 1);
    }

    private int sendOrders(String[] commands, int index) {
        int count;
        while (true) {
            CharUtils.logWarn(TAG, "================================================");
            CharUtils.logWarn(TAG, "开始发送第 " + index + " 条指令");
            count = commands.length;
            String command = commands[index - 1];
            if (command.length() < 4) {
                break;
            }
            String substring = command.substring(0, 4);
            String substring2 = command.substring(4);
            advanceSequence();
            byte[] hexToBytes = CharUtils.hexToBytes(substring);
            byte[] hexToBytes2 = CharUtils.hexToBytes(substring2);
            this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) (hexToBytes[0] & 255), (char) (hexToBytes[1] & 255), this.sequence, hexToBytes2, (char) 3);
            byte[] receiveRes = sendBytes(this.lastFrame, 0);
            StrUtil.logBytes(receiveRes, new StringBuilder("发送第 ").append(index).append(" 条指令结果>>>revBytes::"), TAG);
            if (!checkResponse(receiveRes, (char) (hexToBytes[0] & 255), (char) (hexToBytes[1] & 255))) {
                CharUtils.logError(TAG, "发送第" + index + "条指令接收数据错误...");
                return index;
            }
            CharUtils.logInfo(TAG, "发送第 " + index + " 条指令成功...");
            index++;
            if (index == count + 1) {
                return 0;
            }
        }
        return index;
    }

    public final boolean sendData(byte[] data) {
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(data)));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 4, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        return checkResponse(receiveRes, (char) 30, (char) 4);
    }

    private boolean sendMacCheck(byte[] bArr, boolean z) {
        CharUtils.logDebugMessage(TAG, "calcMac...");
        String bytesToHex = CharUtils.bytesToHex(bArr);
        if (bytesToHex.length() < 20) {
            return false;
        }
        int parseInt = (Integer.parseInt(bytesToHex.substring(19, 20), 16) & 14) + 1;
        bytesToHex = bytesToHex.substring(0, 19) + Integer.toHexString(parseInt) + bytesToHex.substring(20);
        advanceSequence();
        String tlv = buildTlv("01", bytesToHex);
        tlv += z ? buildTlv("02", CharUtils.bytesToHex(CharUtils.toByteArray("Z"))) : buildTlv("02", CharUtils.bytesToHex(CharUtils.toByteArray("\\")));
        byte[] hexToBytes = CharUtils.hexToBytes(tlv);
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 5, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        return checkResponse(receiveRes, (char) 30, (char) 5);
    }

    public final Map<String, String> getPinBlock(byte[] bArr, int i) {
        Map map = StrUtil.logAndCreateMap(TAG, "getPinBlock...");
        advanceSequence();
        if (i == 1) {
            i = (char) 1;
        } else {
            i = 0;
        }
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(bArr)) + buildTlv("02", CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) i).toString()))));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 26, (char) 33, this.sequence, hexToBytes, (char) 3);
        bArr = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(bArr, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (bArr == null) {
            map.put("0000", "0001");
        } else if (bArr.length == 2 && bArr[0] == 48 && bArr[1] == 55) {
            map.put("0000", "0002");
        } else if (bArr.length <= 5) {
            map.put("0000", "0001");
        } else if (bArr[4] == 48 && bArr[5] == 48) {
            map.put("0000", "0000");
            byte[] bArr2 = new byte[(bArr.length - 6)];
            System.arraycopy(bArr, 6, bArr2, 0, bArr2.length);
            map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(bArr2), 2));
        } else if (bArr[4] == 48 && bArr[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final Map<String, String> getPinBlockIndex(int index) {
        Map map = StrUtil.logAndCreateMap(TAG, "getPinBlock...");
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) index).toString()))));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 11, this.sequence, hexToBytes, (char) 3);
        StringBuilder newStringBuilder = StrUtil.newStringBuilder("sendMsg::");
        StrUtil.logBytes(this.lastFrame, newStringBuilder, TAG);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[(receiveRes.length - 6)];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(data), 2));
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 56) {
            map.put("0000", "0006");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final Map<String, String> getPinBlockEx(int index, int flagIn, int mode, String amount) {
        Map map = StrUtil.logAndCreateMap(TAG, "getPinBlock...");
        advanceSequence();
        int flag = flagIn == 1 ? 1 : 0;
        int modeFlag;
        if (mode == 2) {
            modeFlag = 0;
        } else {
            modeFlag = 1;
        }
        String tlv = modeFlag == 1 ? "000000000000" : CharUtils.formatAmount(amount);

        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) index).toString())))
                + buildTlv("02", CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) flag).toString())))
                + buildTlv("03", CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) modeFlag).toString())))
                + buildTlv("04", tlv));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 30, (char) 33, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[1] == 29 && receiveRes[2] == 8) {
            if (receiveRes[4] == 48 && receiveRes[5] == 48) {
                map.put("0000", "0007");
            } else {
                map.put("0000", "0001");
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[(receiveRes.length - 6)];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            List parseTlv = CharUtils.parseTlv(data);
            if (parseTlv == null) {
                map.put("0000", "0001");
            } else {
                Map tlvToMap = CharUtils.tlvToMap(parseTlv, 2);
                if (tlvToMap == null) {
                    map.put("0000", "0001");
                } else {
                    map.putAll(tlvToMap);
                }
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 56) {
            map.put("0000", "0006");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final Map<String, String> updateFirmwareHash(byte[] hash) {
        Map map = StrUtil.logAndCreateMap(TAG, "updateFirmwareHash...");
        byte[] data = CharUtils.hexToBytes((buildTlv("01", "02")) + buildTlv("02", CharUtils.bytesToHex(hash)));
        advanceSequence();
        lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', '/', '\u00e1', '\u00eb', this.sequence, data, '\u0003');
        byte[] receiveRes = sendBytes(lastFrame, 0);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == '0' && receiveRes[1] == '7') {
            map.put("0000", "0002");
        } else if (receiveRes.length == 2 && receiveRes[0] == '0' && receiveRes[1] == '@') {
            map.put("0000", "0002");
        } else if (receiveRes.length > 5) {
            if (receiveRes[4] == '0' && receiveRes[5] == '0') {
                map.put("0000", "0000");
            } else {
                map.put("0000", "0001");
            }
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final Map<String, String> generateQRCode(int timeout, String content) {
        CharUtils.logError(TAG, "generateQRCode...");
        Map<String, String> map = new HashMap<>();
        advanceSequence();
        int length = content.length();
        String padded = content;
        if (length < 137) {
            for (int i = 0; i < 137 - length; i++) {
                padded = new StringBuffer().append(padded).append(" ").toString();
            }
        }
        String tlv = buildTlv("01", CharUtils.bytesToHex(CharUtils.toByteArray(padded)));
        String hexString = Integer.toHexString(timeout);
        int hexLength = hexString.length();
        if (hexLength == 1) {
            hexString = StrUtil.concat("0", hexString);
        } else if (hexLength > 2) {
            hexString = hexString.substring(hexLength - 2);
        }
        byte[] hexToBytes = CharUtils.hexToBytes(tlv + buildTlv("02", hexString));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 241, (char) 2, this.sequence, hexToBytes, (char) 3);
        CharUtils.logError(TAG, StrUtil.newStringBuilder("sendMsg::").append(CharUtils.bytesToHex(this.lastFrame)).toString());
        byte[] receiveRes = sendBytes(this.lastFrame, timeout + 10);
        CharUtils.logError(TAG, StrUtil.newStringBuilder("receiveRes::").append(CharUtils.bytesToHex(receiveRes)).toString());
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[1] == 29 && receiveRes[2] == 8) {
            if (receiveRes[4] == 48 && receiveRes[5] == 48) {
                map.put("0000", "0007");
            } else {
                map.put("0000", "0001");
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            byte[] data = new byte[(receiveRes.length - 6)];
            System.arraycopy(receiveRes, 6, data, 0, data.length);
            List<TlvEntry> parseTlv = CharUtils.parseTlv(data);
            if (parseTlv == null) {
                return map;
            }
            Map<String, String> tlvToMap = CharUtils.tlvToMap(parseTlv, 1);
            if (tlvToMap == null) {
                return map;
            }
            map.putAll(tlvToMap);
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 56) {
            map.put("0000", "0006");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    private Map<String, String> setTime(byte[] bArr) {
        Map map = StrUtil.logAndCreateMap(TAG, "setTime...");
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(bArr)));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 26, (char) 33, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final Map<String, String> updateFirmwareDown(boolean needResponse, int offset, byte[] block) {
        CharUtils.logDebugMessage(TAG, "updateFirmwareDown...needResponse = true, offset = " + offset);
        Map<String, String> map = new HashMap<>();
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", "01") + buildTlv("02", String.format("%08x", Integer.valueOf(offset)))
                + buildTlv("03", CharUtils.bytesToHex(block)));
        advanceSequence();
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 225, (char) 235, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 64) {
            map.put("0000", "0002");
        } else if (receiveRes.length > 5) {
            if (receiveRes[4] == 48 && receiveRes[5] == 48) {
                map.put("0000", "0000");
            } else {
                map.put("0000", "0001");
            }
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final Map<String, String> dealPbocStandTransRf(int tradeType, String money, int transTypeCase) {
        CharUtils.logDebugMessage(TAG, "dealPBOCStandTrans_RFCard...tradeType::" + tradeType + "::money::" + money + "\tTransTypeCase:" + transTypeCase);
        Map<String, String> hashMap = new HashMap<>();
        String format = dateFormat.format(new Date());      //交易日期
        String format2 = timeFormat.format(new Date());     //交易时间
        String amount;
        String transType;
        String datalist = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";
        if (transTypeCase == 1) {
            if (tradeType == 4) {
                amount = "000000000000";
                transType = "31";
            } else if (tradeType == 2) {
                amount = CharUtils.formatAmount(money);
                CharUtils.logDebugMessage(TAG, "dealPBOCStandTrans...v2::" + amount);
                transType = "01";
            } else if (tradeType == 3) {
                amount = CharUtils.formatAmount(money);
                transType = "20";
            } else {
                amount = "";
                transType = "";
                datalist = "";
            }
        } else {
            transType = String.format("%02d", Integer.valueOf(tradeType));
            CharUtils.logDebugMessage(TAG, "transType 02 TAG 9C:" + transType);
            switch (tradeType) {
                case 0:
                case 1:
                case 9:
                case 20:
                    tradeType = 2;
                    amount = CharUtils.formatAmount(money);
                    break;
                case 30:
                    tradeType = 4;
                    amount = "000000000000";
                    break;
                default:
                    amount = "";
                    break;
            }
        }
        String tlv = ((format == null || "".equals(format)) ? "" : buildTlv("9A", format))
                + ((format2 == null || "".equals(format2)) ? "" : buildTlv("9F21", format2))
                + ((amount == null || "".equals(amount)) ? "" : buildTlv("9F02", amount)) + buildTlv("9F03", "000000000000")
                + ((transType == null || "".equals(transType)) ? "" : buildTlv("9C", transType)) + buildTlv("DF7C", "01") + buildTlv("DF70", "00")
                + buildTlv("DF71", "06") + buildTlv("DF72", "01") + buildTlv("DF73", "00") + ("".equals(datalist) ? "" : buildTlv("DF35", datalist));
        CharUtils.logDebugMessage(TAG, "tlvStr::" + tlv);
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", tlv));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 8, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes2 = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes2, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes2 == null) {
            hashMap.put("0000", "0001");
        } else if (receiveRes2.length == 2 && receiveRes2[0] == 48 && receiveRes2[1] == 55) {
            hashMap.put("0000", "0002");
        } else if (receiveRes2.length <= 5) {
            hashMap.put("0000", "0001");
        } else if (receiveRes2[4] == 48 && receiveRes2[5] == 48) {
            hashMap.put("0000", "0000");
            byte[] bArr = new byte[(receiveRes2.length - 6)];
            System.arraycopy(receiveRes2, 6, bArr, 0, bArr.length);
            List<TlvEntry> parseTlv = CharUtils.parseTlv(bArr);
            if (parseTlv == null) {
                hashMap.put("0000", "0001");
                return hashMap;
            }
            String str3 = parseTlv.get(0).value;
            if (str3 == null || "".equals(str3)) {
                hashMap.put("0000", "0001");
                return hashMap;
            }
            Map<String, String> tlvToMap = CharUtils.tlvToMap(CharUtils.parseTlv(CharUtils.hexToBytes(str3)), 2);
            if (tlvToMap == null || tlvToMap.get("5A") == null) {
                hashMap.put("0000", "0001");
                return hashMap;
            }
            String cardPrefix = tlvToMap.get("5A").substring(0, 6);
            String field55;
            String expiry;
            if (tradeType == 4) {
                String tag82 = tlvToMap.get("82") == null ? "" : tlvToMap.get("82");
                String tag84 = tlvToMap.get("84") == null ? "" : tlvToMap.get("84");
                String tag95 = tlvToMap.get("95") == null ? "" : tlvToMap.get("95");
                String tag9A = tlvToMap.get("9A") == null ? "" : tlvToMap.get("9A");
                String tag9C = tlvToMap.get("9C") == null ? "" : tlvToMap.get("9C");
                String tag5F2A = tlvToMap.get("5F2A") == null ? "" : tlvToMap.get("5F2A");
                String tag9F02 = tlvToMap.get("9F02") == null ? "" : tlvToMap.get("9F02");
                String tag9F03 = tlvToMap.get("9F03") == null ? "" : tlvToMap.get("9F03");
                String tag9F10 = tlvToMap.get("9F10") == null ? "" : tlvToMap.get("9F10");
                String tag9F1A = tlvToMap.get("9F1A") == null ? "" : tlvToMap.get("9F1A");
                String tag9F26 = tlvToMap.get("9F26") == null ? "" : tlvToMap.get("9F26");
                String tag9F27 = tlvToMap.get("9F27") == null ? "" : tlvToMap.get("9F27");
                String tag9F33 = tlvToMap.get("9F33") == null ? "" : tlvToMap.get("9F33");
                String tag9F34 = tlvToMap.get("9F34") == null ? "" : tlvToMap.get("9F34");
                String tag9F36 = tlvToMap.get("9F36") == null ? "" : tlvToMap.get("9F36");
                String tag9F37 = tlvToMap.get("9F37") == null ? "" : tlvToMap.get("9F37");
                String tag9F35 = tlvToMap.get("9F35") == null ? "" : tlvToMap.get("9F35");
                String tag9F41 = tlvToMap.get("9F41") == null ? "" : tlvToMap.get("9F41");
                String tag9F06 = tlvToMap.get("9F06") == null ? "" : tlvToMap.get("9F06");
                String tag9F07 = tlvToMap.get("9F07") == null ? "" : tlvToMap.get("9F07");
                if (tlvToMap.get("42") != null && !"".equals(tlvToMap.get("42"))) {
                    cardPrefix = tlvToMap.get("42");
                }
                String tag9F08 = tlvToMap.get("9F08") == null ? "" : tlvToMap.get("9F08");
                String tag9F09 = tlvToMap.get("9F09") == null ? "" : tlvToMap.get("9F09");
                if (tlvToMap.get("5F24") == null) {
                    expiry = "";
                } else {
                    expiry = tlvToMap.get("5F24").substring(0, 4);
                }
                field55 = appendTlv("9F33", tag9F33) + appendTlv("95", tag95) + appendTlv("9F1A", tag9F1A) + appendTlv("9A", tag9A) + appendTlv("9F37", tag9F37)
                        + appendTlv("82", tag82) + appendTlv("9F36", tag9F36) + appendTlv("9F26", tag9F26) + appendTlv("9F10", tag9F10) + appendTlv("9C", tag9C)
                        + appendTlv("9F02", tag9F02) + appendTlv("5F2A", tag5F2A) + appendTlv("9F03", tag9F03) + appendTlv("9F34", tag9F34) + appendTlv("9F27", tag9F27)
                        + appendTlv("84", tag84) + appendTlv("9F35", tag9F35) + appendTlv("9F41", tag9F41) + appendTlv("9F06", tag9F06) + appendTlv("9F07", tag9F07)
                        + appendTlv("42", cardPrefix) + appendTlv("9F08", tag9F08) + appendTlv("9F09", tag9F09) + "9F1E083132333435363738";
            } else if (tradeType == 2) {
                String tag82 = tlvToMap.get("82") == null ? "" : tlvToMap.get("82");
                String tag84 = tlvToMap.get("84") == null ? "" : tlvToMap.get("84");
                String tag95 = tlvToMap.get("95") == null ? "" : tlvToMap.get("95");
                String tag9A = tlvToMap.get("9A") == null ? "" : tlvToMap.get("9A");
                String tag9C = tlvToMap.get("9C") == null ? "" : tlvToMap.get("9C");
                String tag5F2A = tlvToMap.get("5F2A") == null ? "" : tlvToMap.get("5F2A");
                String tag9F02 = tlvToMap.get("9F02") == null ? "" : tlvToMap.get("9F02");
                String tag9F03 = tlvToMap.get("9F03") == null ? "" : tlvToMap.get("9F03");
                String tag9F10 = tlvToMap.get("9F10") == null ? "" : tlvToMap.get("9F10");
                String tag9F1A = tlvToMap.get("9F1A") == null ? "" : tlvToMap.get("9F1A");
                String tag9F26 = tlvToMap.get("9F26") == null ? "" : tlvToMap.get("9F26");
                String tag9F27 = tlvToMap.get("9F27") == null ? "" : tlvToMap.get("9F27");
                String tag9F33 = tlvToMap.get("9F33") == null ? "" : tlvToMap.get("9F33");
                String tag9F34 = tlvToMap.get("9F34") == null ? "" : tlvToMap.get("9F34");
                String tag9F36 = tlvToMap.get("9F36") == null ? "" : tlvToMap.get("9F36");
                String tag9F37 = tlvToMap.get("9F37") == null ? "" : tlvToMap.get("9F37");
                String tag9F35 = tlvToMap.get("9F35") == null ? "" : tlvToMap.get("9F35");
                String tag9F41 = tlvToMap.get("9F41") == null ? "" : tlvToMap.get("9F41");
                if (tlvToMap.get("5F24") == null) {
                    expiry = "";
                } else {
                    expiry = tlvToMap.get("5F24").substring(0, 4);
                }
                String tag9F06 = tlvToMap.get("9F06") == null ? "" : tlvToMap.get("9F06");
                String tag9F07 = tlvToMap.get("9F07") == null ? "" : tlvToMap.get("9F07");
                String tag42 = tlvToMap.get("42") != null && !"".equals(tlvToMap.get("42")) ? tlvToMap.get("42") : cardPrefix;
                String tag9F08 = tlvToMap.get("9F08") == null ? "" : tlvToMap.get("9F08");
                String tag9F09 = tlvToMap.get("9F09") == null ? "" : tlvToMap.get("9F09");
                field55 = appendTlv("9F33", tag9F33) + appendTlv("95", tag95) + appendTlv("9F1A", tag9F1A) + appendTlv("9A", tag9A) + appendTlv("9F37", tag9F37)
                        + appendTlv("82", tag82) + appendTlv("9F36", tag9F36) + appendTlv("9F26", tag9F26) + appendTlv("9F10", tag9F10) + appendTlv("9C", tag9C)
                        + appendTlv("9F02", tag9F02) + appendTlv("5F2A", tag5F2A) + appendTlv("9F03", tag9F03) + appendTlv("9F34", tag9F34) + appendTlv("9F27", tag9F27)
                        + appendTlv("84", tag84) + appendTlv("9F35", tag9F35) + appendTlv("9F41", tag9F41) + appendTlv("9F06", tag9F06) + appendTlv("9F07", tag9F07)
                        + appendTlv("42", tag42) + appendTlv("9F08", tag9F08) + appendTlv("9F09", tag9F09) + "9F1E083132333435363738";
            } else if (tradeType == 3) {
                String tag82 = tlvToMap.get("82") == null ? "" : tlvToMap.get("82");
                String tag84 = tlvToMap.get("84") == null ? "" : tlvToMap.get("84");
                String tag95 = tlvToMap.get("95") == null ? "" : tlvToMap.get("95");
                String tag9A = tlvToMap.get("9A") == null ? "" : tlvToMap.get("9A");
                String tag9C = tlvToMap.get("9C") == null ? "" : tlvToMap.get("9C");
                String tag5F2A = tlvToMap.get("5F2A") == null ? "" : tlvToMap.get("5F2A");
                String tag9F02 = tlvToMap.get("9F02") == null ? "" : tlvToMap.get("9F02");
                String tag9F03 = tlvToMap.get("9F03") == null ? "" : tlvToMap.get("9F03");
                String tag9F10 = tlvToMap.get("9F10") == null ? "" : tlvToMap.get("9F10");
                String tag9F1A = tlvToMap.get("9F1A") == null ? "" : tlvToMap.get("9F1A");
                String tag9F26 = tlvToMap.get("9F26") == null ? "" : tlvToMap.get("9F26");
                String tag9F27 = tlvToMap.get("9F27") == null ? "" : tlvToMap.get("9F27");
                String tag9F33 = tlvToMap.get("9F33") == null ? "" : tlvToMap.get("9F33");
                String tag9F34 = tlvToMap.get("9F34") == null ? "" : tlvToMap.get("9F34");
                String tag9F36 = tlvToMap.get("9F36") == null ? "" : tlvToMap.get("9F36");
                String tag9F37 = tlvToMap.get("9F37") == null ? "" : tlvToMap.get("9F37");
                String tag9F35 = tlvToMap.get("9F35") == null ? "" : tlvToMap.get("9F35");
                String tag9F41 = tlvToMap.get("9F41") == null ? "" : tlvToMap.get("9F41");
                if (tlvToMap.get("5F24") == null) {
                    expiry = "";
                } else {
                    expiry = tlvToMap.get("5F24").substring(0, 4);
                }
                String tag9F06 = tlvToMap.get("9F06") == null ? "" : tlvToMap.get("9F06");
                String tag9F07 = tlvToMap.get("9F07") == null ? "" : tlvToMap.get("9F07");
                String tag42 = tlvToMap.get("42") != null && !"".equals(tlvToMap.get("42")) ? tlvToMap.get("42") : cardPrefix;
                String tag9F08 = tlvToMap.get("9F08") == null ? "" : tlvToMap.get("9F08");
                String tag9F09 = tlvToMap.get("9F09") == null ? "" : tlvToMap.get("9F09");
                field55 = appendTlv("9F33", tag9F33) + appendTlv("95", tag95) + appendTlv("9F1A", tag9F1A) + appendTlv("9A", tag9A) + appendTlv("9F37", tag9F37)
                        + appendTlv("82", tag82) + appendTlv("9F36", tag9F36) + appendTlv("9F26", tag9F26) + appendTlv("9F10", tag9F10) + appendTlv("9C", tag9C)
                        + appendTlv("9F02", tag9F02) + appendTlv("5F2A", tag5F2A) + appendTlv("9F03", tag9F03) + appendTlv("9F34", tag9F34) + appendTlv("9F27", tag9F27)
                        + appendTlv("84", tag84) + appendTlv("9F35", tag9F35) + appendTlv("9F41", tag9F41) + appendTlv("9F06", tag9F06) + appendTlv("9F07", tag9F07)
                        + appendTlv("42", tag42) + appendTlv("9F08", tag9F08) + appendTlv("9F09", tag9F09) + "9F1E083132333435363738";
            } else {
                expiry = "";
                field55 = "";
            }
            tlvToMap.put("55", field55);
            tlvToMap.put("5F24", expiry);
            hashMap.putAll(tlvToMap);
        } else if (receiveRes2[4] == 48 && receiveRes2[5] == 55) {
            hashMap.put("0000", "0002");
        } else if ((receiveRes2[4] == 48 && receiveRes2[5] == 50) || (receiveRes2[4] == 48 && receiveRes2[5] == 54)) {
            hashMap.put("0000", "0003");
        } else {
            hashMap.put("0000", "0001");
        }
        return hashMap;
    }

    public final Map<String, String> getESignatureData(int offset, int length) {
        Map map = StrUtil.logAndCreateMap(TAG, "getESignatureData...");
        advanceSequence();
        byte[] offsetBytes = new byte[2];
        byte[] lengthBytes = new byte[2];
        offsetBytes[0] = (byte) (offset >> 8);
        offsetBytes[1] = (byte) offset;
        lengthBytes[0] = (byte) (length >> 8);
        lengthBytes[1] = (byte) length;
        String bytesToHex = CharUtils.bytesToHex(offsetBytes);
        String bytesToHex2 = CharUtils.bytesToHex(lengthBytes);
        String buildTlv = buildTlv("01", bytesToHex);
        buildTlv += buildTlv("02", bytesToHex2);
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv);
        lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', '/', '\u0095', '\u0002', sequence, hexToBytes, '\u0003');
        StringBuilder newStringBuilder = StrUtil.newStringBuilder("sendMsg::");
        StrUtil.logBytes(lastFrame, newStringBuilder, TAG);
        byte[] receiveRes = sendBytes(lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
            return map;
        } else if (receiveRes.length == 2 && receiveRes[0] == '0' && receiveRes[1] == '7') {
            map.put("0000", "0002");
            return map;
        } else if (receiveRes.length > 5) {
            if (receiveRes[4] == '0' && receiveRes[5] == '0') {
                map.put("0000", "0000");
                byte[] data = new byte[(receiveRes.length - 6)];
                System.arraycopy(receiveRes, 6, data, 0, data.length);
                List<TlvEntry> parseTlv = CharUtils.parseTlv(data);
                if (parseTlv == null) {
                    return map;
                }
                Map tlvToMap = CharUtils.tlvToMap(parseTlv, 2);
                if (tlvToMap == null) {
                    return map;
                } else {
                    map.putAll(tlvToMap);
                }
            } else if (receiveRes[4] == '0' && receiveRes[5] == '7') {
                map.put("0000", "0002");
                return map;
            } else if (receiveRes[4] == '0' && receiveRes[5] == '8') {
                map.put("0000", "0006");
            } else {
                map.put("0000", "0001");
            }
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    /**
     * 发送显示信息
     */
    private boolean sendDisplayInfo(Boolean printState, int mode, String money, String cardNum) {
        CharUtils.logDebugMessage(TAG, "sendDisplayInfo...");
        advanceSequence();
        String buildTlv = "";
        if (mode == 2) {
            buildTlv = buildTlv("01", "00");
        } else if (mode == 4) {
            buildTlv = buildTlv("01", "01");
        }
        if (!printState.booleanValue()) {
            buildTlv += buildTlv("02", "00");
        } else {
            buildTlv += buildTlv("02", "01");
        }
        if (money == null || money.length() <= 0) {
            buildTlv += buildTlv("03", "");
        } else {
            buildTlv += buildTlv("03", CharUtils.formatAmount(money));
        }
        if (cardNum == null || cardNum.length() <= 0) {
            buildTlv += buildTlv("04", "");
        } else {
            buildTlv += buildTlv("04", CharUtils.bytesToHex(CharUtils.toByteArray(cardNum)));
        }
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv);
        lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', '/', '\u001e', '\t', this.sequence, hexToBytes, '\u0003');
        byte[] receiveRes = sendBytes(lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        return true;
    }

    public final Map<String, String> dealPbocStandTrans(int tradeType, String money, int transTypeCase) {
        CharUtils.logDebugMessage(TAG, "dealPBOCStandTrans...tradeType::" + tradeType + "::money::" + money + "\tTransTypeCase:" + transTypeCase);
        Map<String, String> hashMap = new HashMap<>();
        String format = dateFormat.format(new Date());      //交易日期
        String format2 = timeFormat.format(new Date());     //交易时间
        String amount;
        String transType;
        String datalist = "9F33959F1A9A9F37829F369F269F109C9F025F2A9F039F349F27849F74DF75DF785A575F245F349F359F419F069F07429F089F09";
        if (transTypeCase == 1) {
            if (tradeType == 4) {
                amount = "000000000000";
                transType = "31";
            } else if (tradeType == 2) {
                amount = CharUtils.formatAmount(money);
                CharUtils.logDebugMessage(TAG, "dealPBOCStandTrans...v2::" + amount);
                transType = "01";
            } else if (tradeType == 3) {
                amount = CharUtils.formatAmount(money);
                transType = "20";
            } else {
                amount = "";
                transType = "";
                datalist = "";
            }
        } else {
            transType = String.format("%02d", Integer.valueOf(tradeType));
            CharUtils.logDebugMessage(TAG, "transType 02 TAG 9C:" + transType);
            switch (tradeType) {
                case 0:
                case 1:
                case 9:
                case 20:
                    tradeType = 2;
                    amount = CharUtils.formatAmount(money);
                    break;
                case 30:
                    tradeType = 4;
                    amount = "000000000000";
                    break;
                default:
                    amount = "";
                    break;
            }
        }
        String tlv = ((format == null || "".equals(format)) ? "" : buildTlv("9A", format))
                + ((format2 == null || "".equals(format2)) ? "" : buildTlv("9F21", format2))
                + ((amount == null || "".equals(amount)) ? "" : buildTlv("9F02", amount)) + buildTlv("9F03", "000000000000")
                + ((transType == null || "".equals(transType)) ? "" : buildTlv("9C", transType)) + buildTlv("DF7C", "01") + buildTlv("DF70", "00")
                + buildTlv("DF71", "06") + buildTlv("DF72", "01") + buildTlv("DF73", "00") + ("".equals(datalist) ? "" : buildTlv("DF35", datalist));
        CharUtils.logDebugMessage(TAG, "tlvStr::" + tlv);
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", tlv));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 5, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes2 = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes2, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes2 == null) {
            hashMap.put("0000", "0001");
        } else if (receiveRes2.length == 2 && receiveRes2[0] == 48 && receiveRes2[1] == 55) {
            hashMap.put("0000", "0002");
        } else if (receiveRes2.length <= 5) {
            hashMap.put("0000", "0001");
        } else if (receiveRes2[4] == 48 && receiveRes2[5] == 48) {
            hashMap.put("0000", "0000");
            byte[] bArr = new byte[(receiveRes2.length - 6)];
            System.arraycopy(receiveRes2, 6, bArr, 0, bArr.length);
            List<TlvEntry> parseTlv = CharUtils.parseTlv(bArr);
            if (parseTlv == null) {
                hashMap.put("0000", "0001");
                return hashMap;
            }
            String str3 = parseTlv.get(0).value;
            if (str3 == null || "".equals(str3)) {
                hashMap.put("0000", "0001");
                return hashMap;
            }
            Map<String, String> tlvToMap = CharUtils.tlvToMap(CharUtils.parseTlv(CharUtils.hexToBytes(str3)), 2);
            if (tlvToMap == null || tlvToMap.get("5A") == null) {
                hashMap.put("0000", "0001");
                return hashMap;
            }
            String cardPrefix = tlvToMap.get("5A").substring(0, 6);
            String field55;
            String expiry;
            if (tradeType == 4) {
                String tag82 = tlvToMap.get("82") == null ? "" : tlvToMap.get("82");
                String tag84 = tlvToMap.get("84") == null ? "" : tlvToMap.get("84");
                String tag95 = tlvToMap.get("95") == null ? "" : tlvToMap.get("95");
                String tag9A = tlvToMap.get("9A") == null ? "" : tlvToMap.get("9A");
                String tag9C = tlvToMap.get("9C") == null ? "" : tlvToMap.get("9C");
                String tag5F2A = tlvToMap.get("5F2A") == null ? "" : tlvToMap.get("5F2A");
                String tag9F02 = tlvToMap.get("9F02") == null ? "" : tlvToMap.get("9F02");
                String tag9F03 = tlvToMap.get("9F03") == null ? "" : tlvToMap.get("9F03");
                String tag9F10 = tlvToMap.get("9F10") == null ? "" : tlvToMap.get("9F10");
                String tag9F1A = tlvToMap.get("9F1A") == null ? "" : tlvToMap.get("9F1A");
                String tag9F26 = tlvToMap.get("9F26") == null ? "" : tlvToMap.get("9F26");
                String tag9F27 = tlvToMap.get("9F27") == null ? "" : tlvToMap.get("9F27");
                String tag9F33 = tlvToMap.get("9F33") == null ? "" : tlvToMap.get("9F33");
                String tag9F34 = tlvToMap.get("9F34") == null ? "" : tlvToMap.get("9F34");
                String tag9F36 = tlvToMap.get("9F36") == null ? "" : tlvToMap.get("9F36");
                String tag9F37 = tlvToMap.get("9F37") == null ? "" : tlvToMap.get("9F37");
                String tag9F35 = tlvToMap.get("9F35") == null ? "" : tlvToMap.get("9F35");
                String tag9F41 = tlvToMap.get("9F41") == null ? "" : tlvToMap.get("9F41");
                String tag9F06 = tlvToMap.get("9F06") == null ? "" : tlvToMap.get("9F06");
                String tag9F07 = tlvToMap.get("9F07") == null ? "" : tlvToMap.get("9F07");
                if (tlvToMap.get("42") != null && !"".equals(tlvToMap.get("42"))) {
                    cardPrefix = tlvToMap.get("42");
                }
                String tag9F08 = tlvToMap.get("9F08") == null ? "" : tlvToMap.get("9F08");
                String tag9F09 = tlvToMap.get("9F09") == null ? "" : tlvToMap.get("9F09");
                if (tlvToMap.get("5F24") == null) {
                    expiry = "";
                } else {
                    expiry = tlvToMap.get("5F24").substring(0, 4);
                }
                field55 = appendTlv("9F33", tag9F33) + appendTlv("95", tag95) + appendTlv("9F1A", tag9F1A) + appendTlv("9A", tag9A) + appendTlv("9F37", tag9F37)
                        + appendTlv("82", tag82) + appendTlv("9F36", tag9F36) + appendTlv("9F26", tag9F26) + appendTlv("9F10", tag9F10) + appendTlv("9C", tag9C)
                        + appendTlv("9F02", tag9F02) + appendTlv("5F2A", tag5F2A) + appendTlv("9F03", tag9F03) + appendTlv("9F34", tag9F34) + appendTlv("9F27", tag9F27)
                        + appendTlv("84", tag84) + appendTlv("9F35", tag9F35) + appendTlv("9F41", tag9F41) + appendTlv("9F06", tag9F06) + appendTlv("9F07", tag9F07)
                        + appendTlv("42", cardPrefix) + appendTlv("9F08", tag9F08) + appendTlv("9F09", tag9F09) + "9F1E083132333435363738";
            } else if (tradeType == 2) {
                String tag82 = tlvToMap.get("82") == null ? "" : tlvToMap.get("82");
                String tag84 = tlvToMap.get("84") == null ? "" : tlvToMap.get("84");
                String tag95 = tlvToMap.get("95") == null ? "" : tlvToMap.get("95");
                String tag9A = tlvToMap.get("9A") == null ? "" : tlvToMap.get("9A");
                String tag9C = tlvToMap.get("9C") == null ? "" : tlvToMap.get("9C");
                String tag5F2A = tlvToMap.get("5F2A") == null ? "" : tlvToMap.get("5F2A");
                String tag9F02 = tlvToMap.get("9F02") == null ? "" : tlvToMap.get("9F02");
                String tag9F03 = tlvToMap.get("9F03") == null ? "" : tlvToMap.get("9F03");
                String tag9F10 = tlvToMap.get("9F10") == null ? "" : tlvToMap.get("9F10");
                String tag9F1A = tlvToMap.get("9F1A") == null ? "" : tlvToMap.get("9F1A");
                String tag9F26 = tlvToMap.get("9F26") == null ? "" : tlvToMap.get("9F26");
                String tag9F27 = tlvToMap.get("9F27") == null ? "" : tlvToMap.get("9F27");
                String tag9F33 = tlvToMap.get("9F33") == null ? "" : tlvToMap.get("9F33");
                String tag9F34 = tlvToMap.get("9F34") == null ? "" : tlvToMap.get("9F34");
                String tag9F36 = tlvToMap.get("9F36") == null ? "" : tlvToMap.get("9F36");
                String tag9F37 = tlvToMap.get("9F37") == null ? "" : tlvToMap.get("9F37");
                String tag9F35 = tlvToMap.get("9F35") == null ? "" : tlvToMap.get("9F35");
                String tag9F41 = tlvToMap.get("9F41") == null ? "" : tlvToMap.get("9F41");
                if (tlvToMap.get("5F24") == null) {
                    expiry = "";
                } else {
                    expiry = tlvToMap.get("5F24").substring(0, 4);
                }
                String tag9F06 = tlvToMap.get("9F06") == null ? "" : tlvToMap.get("9F06");
                String tag9F07 = tlvToMap.get("9F07") == null ? "" : tlvToMap.get("9F07");
                String tag42 = tlvToMap.get("42") != null && !"".equals(tlvToMap.get("42")) ? tlvToMap.get("42") : cardPrefix;
                String tag9F08 = tlvToMap.get("9F08") == null ? "" : tlvToMap.get("9F08");
                String tag9F09 = tlvToMap.get("9F09") == null ? "" : tlvToMap.get("9F09");
                field55 = appendTlv("9F33", tag9F33) + appendTlv("95", tag95) + appendTlv("9F1A", tag9F1A) + appendTlv("9A", tag9A) + appendTlv("9F37", tag9F37)
                        + appendTlv("82", tag82) + appendTlv("9F36", tag9F36) + appendTlv("9F26", tag9F26) + appendTlv("9F10", tag9F10) + appendTlv("9C", tag9C)
                        + appendTlv("9F02", tag9F02) + appendTlv("5F2A", tag5F2A) + appendTlv("9F03", tag9F03) + appendTlv("9F34", tag9F34) + appendTlv("9F27", tag9F27)
                        + appendTlv("84", tag84) + appendTlv("9F35", tag9F35) + appendTlv("9F41", tag9F41) + appendTlv("9F06", tag9F06) + appendTlv("9F07", tag9F07)
                        + appendTlv("42", tag42) + appendTlv("9F08", tag9F08) + appendTlv("9F09", tag9F09) + "9F1E083132333435363738";
            } else if (tradeType == 3) {
                String tag82 = tlvToMap.get("82") == null ? "" : tlvToMap.get("82");
                String tag84 = tlvToMap.get("84") == null ? "" : tlvToMap.get("84");
                String tag95 = tlvToMap.get("95") == null ? "" : tlvToMap.get("95");
                String tag9A = tlvToMap.get("9A") == null ? "" : tlvToMap.get("9A");
                String tag9C = tlvToMap.get("9C") == null ? "" : tlvToMap.get("9C");
                String tag5F2A = tlvToMap.get("5F2A") == null ? "" : tlvToMap.get("5F2A");
                String tag9F02 = tlvToMap.get("9F02") == null ? "" : tlvToMap.get("9F02");
                String tag9F03 = tlvToMap.get("9F03") == null ? "" : tlvToMap.get("9F03");
                String tag9F10 = tlvToMap.get("9F10") == null ? "" : tlvToMap.get("9F10");
                String tag9F1A = tlvToMap.get("9F1A") == null ? "" : tlvToMap.get("9F1A");
                String tag9F26 = tlvToMap.get("9F26") == null ? "" : tlvToMap.get("9F26");
                String tag9F27 = tlvToMap.get("9F27") == null ? "" : tlvToMap.get("9F27");
                String tag9F33 = tlvToMap.get("9F33") == null ? "" : tlvToMap.get("9F33");
                String tag9F34 = tlvToMap.get("9F34") == null ? "" : tlvToMap.get("9F34");
                String tag9F36 = tlvToMap.get("9F36") == null ? "" : tlvToMap.get("9F36");
                String tag9F37 = tlvToMap.get("9F37") == null ? "" : tlvToMap.get("9F37");
                String tag9F35 = tlvToMap.get("9F35") == null ? "" : tlvToMap.get("9F35");
                String tag9F41 = tlvToMap.get("9F41") == null ? "" : tlvToMap.get("9F41");
                if (tlvToMap.get("5F24") == null) {
                    expiry = "";
                } else {
                    expiry = tlvToMap.get("5F24").substring(0, 4);
                }
                String tag9F06 = tlvToMap.get("9F06") == null ? "" : tlvToMap.get("9F06");
                String tag9F07 = tlvToMap.get("9F07") == null ? "" : tlvToMap.get("9F07");
                String tag42 = tlvToMap.get("42") != null && !"".equals(tlvToMap.get("42")) ? tlvToMap.get("42") : cardPrefix;
                String tag9F08 = tlvToMap.get("9F08") == null ? "" : tlvToMap.get("9F08");
                String tag9F09 = tlvToMap.get("9F09") == null ? "" : tlvToMap.get("9F09");
                field55 = appendTlv("9F33", tag9F33) + appendTlv("95", tag95) + appendTlv("9F1A", tag9F1A) + appendTlv("9A", tag9A) + appendTlv("9F37", tag9F37)
                        + appendTlv("82", tag82) + appendTlv("9F36", tag9F36) + appendTlv("9F26", tag9F26) + appendTlv("9F10", tag9F10) + appendTlv("9C", tag9C)
                        + appendTlv("9F02", tag9F02) + appendTlv("5F2A", tag5F2A) + appendTlv("9F03", tag9F03) + appendTlv("9F34", tag9F34) + appendTlv("9F27", tag9F27)
                        + appendTlv("84", tag84) + appendTlv("9F35", tag9F35) + appendTlv("9F41", tag9F41) + appendTlv("9F06", tag9F06) + appendTlv("9F07", tag9F07)
                        + appendTlv("42", tag42) + appendTlv("9F08", tag9F08) + appendTlv("9F09", tag9F09) + "9F1E083132333435363738";
            } else {
                expiry = "";
                field55 = "";
            }
            tlvToMap.put("55", field55);
            tlvToMap.put("5F24", expiry);
            hashMap.putAll(tlvToMap);
        } else if (receiveRes2[4] == 48 && receiveRes2[5] == 55) {
            hashMap.put("0000", "0002");
        } else if ((receiveRes2[4] == 48 && receiveRes2[5] == 50) || (receiveRes2[4] == 48 && receiveRes2[5] == 54)) {
            hashMap.put("0000", "0003");
        } else {
            hashMap.put("0000", "0001");
        }
        return hashMap;
    }

    public final boolean cancelTransOnlySend() {
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes("00");
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 29, (char) 8, this.sequence, hexToBytes, (char) 3);
        byte[] frame = this.lastFrame;
        if (frame != null) {
            StrUtil.logBytes(frame, StrUtil.newStringBuilder("sendOrder_onlySend::endBytes::"), TAG);
        } else {
            CharUtils.logError(TAG, "sendBytes is null...");
        }
        this.connector.ready = this.connector.transport.ready;
        int sendCount;
        if (this.connector.ready && frame != null) {
            StrUtil.logBytes(frame, StrUtil.newStringBuilder("orderStr::"), "ConnectDevice");
            sendCount = this.connector.transport.send(frame, 30);
            CharUtils.logDebugMessage("ConnectDevice", "l::" + sendCount);
            if (sendCount != frame.length) {
                sendCount = 0;
            }
        } else {
            sendCount = 0;
        }
        CharUtils.logDebugMessage(TAG, "cancleTrans_onlySend::sendCount::" + sendCount);
        return sendCount > 0;
    }

    private byte[] sendBytes(byte[] frame, int timeout) {
        if (timeout <= 0) {
            timeout = 30;
        }
        if (frame != null) {
            StrUtil.logBytes(frame, StrUtil.newStringBuilder("sendBytes::"), TAG);
        } else {
            CharUtils.logError(TAG, "sendBytes is null...");
        }
        byte[] revBytes = this.connector.sendAndReceive(frame, timeout);
        if (revBytes == null) {
            return null;
        }
        if (revBytes.length == 2 && revBytes[0] == 48 && revBytes[1] == 55) {
            return revBytes;
        }
        StrUtil.logBytes(revBytes, StrUtil.newStringBuilder("revBytes::"), TAG);
        byte[] verified = verifyResponse(revBytes);
        StrUtil.logBytes(verified, StrUtil.newStringBuilder("verifyReVXXX return::"), TAG);
        return verified;
    }

    // Length is one byte, or prefixed with 81 / 82 for longer values
    private static String buildTlv(String tag, String value) {
        int valueLength = value.length();
        int lengthBytesLength;
        if (valueLength <= 254) {
            return StrUtil.newStringBuilder(tag).append(CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) (valueLength / 2)).toString()))).append(value).toString();
        } else if (256 <= valueLength && valueLength <= 510) {
            return tag + "81" + CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) (valueLength / 2)).toString())) + value;
        } else {
            lengthBytesLength = valueLength / 2;
            return tag + "82" + CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) (lengthBytesLength >> 8)).toString())) + CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) (lengthBytesLength & 255)).toString())) + value;
        }
    }

    private static String appendTlv(String tag, String value) {
        return StrUtil.newStringBuilder(tag).append(CharUtils.bytesToHex(CharUtils.toByteArray(StrUtil.newStringBuilder("").append((char) (value.length() / 2)).toString()))).append(value).toString();
    }

    public final Map<String, String> dealPbocTwo(int onlineResult, String onlineData) {
        String tlvStr = onlineData;
        Map logAndCreateMap = StrUtil.logAndCreateMap(TAG, "dealPBOCStandTrans_Two...");
        if (onlineData == null || onlineData.equals("")) {
            tlvStr = "";
        }
        if (onlineResult != 1 && tlvStr.compareTo("") != 0) {
            CharUtils.logDebugMessage(TAG, "tlvStr::" + tlvStr);
            byte[] hexToBytes = CharUtils.hexToBytes(tlvStr);
            String tag8A;
            String tag89;
            String tag71;
            String tag72;
            String tag91;
            if (hexToBytes != null) {
                List<TlvEntry> parseTlv = CharUtils.parseTlv(hexToBytes);
                if (parseTlv == null) {
                    logAndCreateMap.put("0000", "0001");
                    return logAndCreateMap;
                }
                Map<String, String> tlvToMap = CharUtils.tlvToMap(parseTlv, 2);
                tag8A = tlvToMap.get("8A");
                if (tag8A == null || "".equals(tag8A)) {
                    tag8A = "";
                }
                tag89 = tlvToMap.get("89");
                if (tag89 == null || "".equals(tag89)) {
                    tag89 = "";
                }
                tag71 = tlvToMap.get("71");
                if (tag71 == null || "".equals(tag71)) {
                    tag71 = "";
                }
                tag72 = tlvToMap.get("72");
                if (tag72 == null || "".equals(tag72)) {
                    tag72 = "";
                }
                tag91 = tlvToMap.get("91");
                if (tag91 == null || "".equals(tag91)) {
                    tag91 = "";
                }
            } else {
                tag72 = "";
                tag91 = "";
                tag8A = "";
                tag89 = "";
                tag71 = "";
            }
            if (!"".equals(tag8A)) {
                buildTlv("8A", tag8A);
            }
            if (!"".equals(tag89)) {
                buildTlv("89", tag89);
            }
            if (!"".equals(tag71)) {
                buildTlv("71", tag71);
            }
            if (!"".equals(tag72)) {
                buildTlv("72", tag72);
            }
            if (!"".equals(tag91)) {
                buildTlv("91", tag91);
            }
            byte[] hexToBytes2 = CharUtils.hexToBytes(buildTlv("01", tlvStr));
            this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 6, this.sequence, hexToBytes2, (char) 3);
        } else {
            this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 6, this.sequence, null, (char) 3);
        }
        byte[] receiveRes2 = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes2, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes2 == null) {
            logAndCreateMap.put("0000", "0001");
        } else if (receiveRes2.length == 2 && receiveRes2[0] == 48 && receiveRes2[1] == 55) {
            logAndCreateMap.put("0000", "0002");
        } else if (receiveRes2.length <= 5) {
            logAndCreateMap.put("0000", "0001");
        } else if (receiveRes2[4] == 48 && receiveRes2[5] == 48) {
            logAndCreateMap.put("0000", "0000");
            byte[] data = new byte[(receiveRes2.length - 6)];
            System.arraycopy(receiveRes2, 6, data, 0, data.length);
            List parseTlv2 = CharUtils.parseTlv(data);
            if (parseTlv2 == null) {
                logAndCreateMap.put("0000", "0001");
            } else {
                CharUtils.tlvToMap(parseTlv2, 2);
                String tlvValue = ((TlvEntry) parseTlv2.get(0)).value;
                if (tlvValue == null || "".equals(tlvValue)) {
                    logAndCreateMap.put("0000", "0001");
                } else {
                    logAndCreateMap.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(CharUtils.hexToBytes(tlvValue)), 2));
                }
            }
        } else if (receiveRes2[4] == 48 && receiveRes2[5] == 55) {
            logAndCreateMap.put("0000", "0002");
        } else {
            logAndCreateMap.put("0000", "0001");
        }
        return logAndCreateMap;

    }

    private Map<String, String> reversalTrans(int i) {
        Map map = StrUtil.logAndCreateMap(TAG, "reversalTrans...");
        String hexString = Integer.toHexString(i);
        if (hexString.length() == 1) {
            hexString = StrUtil.concat("0", hexString);
        }
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", hexString));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 28, (char) 9, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 0);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        if (receiveRes == null) {
            map.put("0000", "0001");
        } else if (receiveRes.length == 2 && receiveRes[0] == 48 && receiveRes[1] == 55) {
            map.put("0000", "0002");
        } else if (receiveRes.length <= 5) {
            map.put("0000", "0001");
        } else if (receiveRes[4] == 48 && receiveRes[5] == 48) {
            map.put("0000", "0000");
            if (i != 0) {
                byte[] data = new byte[receiveRes.length - 6];
                System.arraycopy(receiveRes, 6, data, 0, data.length);
                List parseTlv = CharUtils.parseTlv(data);
                if (parseTlv == null) {
                    map.put("0000", "0001");
                } else {
                    hexString = ((TlvEntry) parseTlv.get(0)).value;
                    if (hexString == null || "".equals(hexString)) {
                        map.put("0000", "0001");
                    } else {
                        hexToBytes = CharUtils.hexToBytes(hexString);
                        map.putAll(CharUtils.tlvToMap(CharUtils.parseTlv(hexToBytes), 1));
                    }
                }
            }
        } else if (receiveRes[4] == 48 && receiveRes[5] == 55) {
            map.put("0000", "0002");
        } else {
            map.put("0000", "0001");
        }
        return map;
    }

    public final boolean cancelTrans() {
        CharUtils.logDebugMessage(TAG, "cancleTrans()");
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes("00");
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 29, (char) 8, this.sequence, hexToBytes, (char) 3);
        byte[] receiveRes = sendBytes(this.lastFrame, 10);
        StrUtil.logBytes(receiveRes, StrUtil.newStringBuilder("receiveRes::"), TAG);
        return checkResponse(receiveRes, (char) 29, (char) 8);
    }

    private boolean sendTextData(String text) {
        if (text == null) {
            return false;
        }
        advanceSequence();
        byte[] hexToBytes = CharUtils.hexToBytes(buildTlv("01", CharUtils.bytesToHex(text.getBytes())));
        this.lastFrame = PinBlockEncoder.buildPinMessage('A', 'F', (char) 47, (char) 241, (char) 2, this.sequence, hexToBytes, (char) 3);
        sendBytes(this.lastFrame, 0);
        return true;
    }

    public final void setCommandList(List<String> list) {
        this.commandList = list;
    }

    private static boolean checkResponse(byte[] response, char command, char subCommand) {
        if (response == null || response.length < 6) {
            return false;
        }
        CharUtils.logDebugMessage(TAG, "id::" + CharUtils.bytesToHex(new byte[]{response[1], response[2]}));
        if (((char) (response[1] & 255)) != command) {
            return false;
        }
        if (((char) (response[2] & 255)) != subCommand) {
            return false;
        }
        CharUtils.logDebugMessage(TAG, "id::" + CharUtils.bytesToHex(new byte[]{response[4], response[5]}));
        if (((char) (response[4] & 255)) != '0' || ((char) (response[5] & 255)) != '0') {
            return false;
        }
        return true;
    }

    public static boolean isSupported(BlueManager blueManager) {
        return false;
    }

    private static void noop() {
    }

    private static byte[] emptyBytes() {
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }

    {
        devices = new ArrayList<AFDevice>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        discovering = false;
        sequence = '\u0000';
        lastFrame = (byte[]) null;
    }
}
