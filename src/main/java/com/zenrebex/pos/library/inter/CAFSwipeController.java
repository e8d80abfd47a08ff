package com.zenrebex.pos.library.inter;

import app.lang.text.util.StrUtil;
import app.bluetooth.BlueManager;
import app.pos.charutil.CharUtils;
import app.pos.charutil.PinKeyConstants;
import app.pos.charutil.TripleDesCipher;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CAFSwipeController {
    public static final String TAG = "CAFSwipeController";
    public static long updatefirmware_noresponse_time;
    public static long updatefirmware_response_time;
    public static long updatefirmware_sleep_time;

    public AFCardType mCardType;

    public Context mContext = null;
    public AFSwipeControllerListener mSwipeControllerListener = null;
    public BlueManager mBlueManager = null;
    public BluetoothAdapter mBluetoothAdapter = null;
    public List<AFDevice> mDeviceList = new ArrayList<>();

    public Map<String, String> mResMap = null;
    public Map<String, String> mCardInfos = null;

    public int mTransType = 0x00;// 具体交易类型
    public String mAmount = "";// 输入金额
    public String mCardNumber = "";// 输入卡号
    public boolean isTransfering = false;//是否交互状态,防止交易中再起交易
    public boolean isCancelTrade = false;
    public boolean isStartCSwipe = false;
    public boolean isNewDevice = false;

    public boolean isConnected = false;//是否处于连接状态
    public float currentProgress;

    public boolean isConnected() {
        return isConnected;
    }

    public BlueStateListener listener = new ControllerStateListener(this);

    public Handler mHandler = new ControllerHandler(this);

    public CAFSwipeController(Context context, AFSwipeControllerListener swipeControllerListener) {
        mContext = context;
        mSwipeControllerListener = swipeControllerListener;
        mBlueManager = BlueManager.getInstance(mContext, listener);
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public void setTradeParam(int transCase, Object value) {
        CharUtils.logDebugMessage(TAG, "enter setSwiperParameters ......");
        TransTypeCase = transCase;
        switch (TransTypeCase) {
            case 1:
                mTransType = Integer.parseInt(String.valueOf(value));
                break;
            case 2:
                int businessType = Integer.parseInt(String.valueOf(value));
                try {
                    mTransType = Integer.parseInt(Integer.toHexString(businessType));
                } catch (NumberFormatException e) {
                    // a hex digit above 9 has no place in the two decimal digits of tag 9C
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
                }
                break;
            default:
                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
                break;
        }
    }

    public int TransTypeCase = 0;

    /**
     * 方法说明 : 蓝牙连接管理
     */
    public void connectDevice(final String deviceAddress, final long timeout) {
        CharUtils.logDebugMessage(TAG, "enter connectDevice ......");



        if (isTransfering) {
            CharUtils.logDebugMessage(TAG, "return because isTransfering...");
            return;
        }
        isTransfering = true;

        if (!mBluetoothAdapter.isEnabled()) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_BLT_SERVICE_NOTOPEN);
            isTransfering = false;
            return;
        }
        new Thread(new ConnectDeviceTask(this, deviceAddress, timeout)).start();
    }

    /**
     * 方法说明 : 关闭设备，释放资源
     */
    public void disconnectDevice() {
        CharUtils.logDebugMessage(TAG, "enter disconnectDevice ......");
        CharUtils.logDebugMessage(TAG, "enter disconnectDevice mBlueManager is " + mBlueManager);
        if(mBlueManager!=null){
            CharUtils.logDebugMessage(TAG, "mBlueManager != null");
            mBlueManager.disConnectDevice();
            mBlueManager.connector.close();
        }
    }


    /**
     * 方法说明 : 清除缓存
     */
    public void clearController() {
        isTransfering = false;

        mDeviceList.clear();
        mResMap = null;
        mCardInfos = null;
        mTransType = 0x00;
        mAmount = null;
        mCardNumber = null;

        mBlueManager.onDestroy();
        mBlueManager = null;
        mBluetoothAdapter = null;
        mContext = null;
    }

    // 方法作用: 生成二维码
    public void generateQRCode(int timeout, String terminalID) {
        if (TextUtils.isEmpty(terminalID) || "".equals(terminalID)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_GENERATE_QR_CODE);
        } else {
            if (checkDevicesState(AFErrorCode.AF_ERROR_CODE_GENERATE_QR_CODE)) {
                new Thread(new GenerateQRCodeTask(this, timeout, terminalID)).start();
            }
        }
    }


    // 方法作用: 启动刷卡器刷卡
    public void startPos(String amount, final long timeout) {
        CharUtils.logDebugMessage(TAG, "enter startPos ......");

        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return;
        }

        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return;
        }

        if (amount == null || "".equals(amount)) {
            mAmount = "0.00";
        } else {
            mAmount = amount;
        }
        isTransfering = true;
        mSwipeControllerListener.onWaitingForCardSwipe();
        new Thread(new StartSwiperTask(this, timeout)).start();
    }

    public void cancelSwipe() {
        if (isStartCSwipe) {
            cancelTrade_onlySend();
        } else {
            // 交易尚未开始，待交易开始后再取消
            isCancelTrade = true;
        }
    }

    public String getMac(String mibHexStr) {
        CharUtils.logDebugMessage(TAG, "enter getMac ......");
        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return null;
        }
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return null;
        }

        if (mibHexStr == null || mibHexStr.length() == 0 || (mibHexStr.length() % 2 != 0)) {
            //需要传入16进制字符串外，还需要判断字符串的长度是否能被2整除
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return null;
        }

        isTransfering = true;

        // 补足8字节整数倍
        int fillLen = 8 - mibHexStr.length() % 8;
        if (fillLen == 8) {
            fillLen = 0;
        }
        String macData = mibHexStr;
        for (int i = 0; i < fillLen; i++) {
            macData = macData + '\0';
        }
        CharUtils.logDebugMessage("AFCharUtils",
                "\u8865\u8db38\u5b57\u8282\u6574\u6570\u500d\u540e\u7684\u5b57\u7b26\u4e32::" + macData);
        int dataLen = macData.length();
        List<String> blocks = new ArrayList<>();
        int end;
        for (int start = 0; start < dataLen; start = end) {
            end = start + 8;
            blocks.add(macData.substring(start, end));
        }
        // 各8字节分组依次异或
        int blockCount = blocks.size();
        byte[] xorResult = new byte[8];
        for (int i = 0; i < blockCount; i++) {
            for (int j = 0; j < 8; j++) {
                xorResult[j] ^= (byte) blocks.get(i).charAt(j);
            }
            CharUtils.logDebugMessage("AFCharUtils",
                    "\u7b2c" + i + "\u5206\u7ec4\u5f02\u6216\u7ed3\u679c::" + CharUtils.bytesToHex(xorResult));
        }
        String xorHex = CharUtils.bytesToHex(xorResult);
        CharUtils.logDebugMessage("AFCharUtils", "\u5206\u7ec4\u5f02\u6216\u7ed3\u679c::" + xorHex);

        Map<String, String> resMap = mBlueManager.calcMac(CharUtils.hexToBytes(xorHex), true);
        isTransfering = false;
        return dealMacTLV(resMap);
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInfo() {
        CharUtils.logDebugMessage(TAG, "enter getDeviceInfo ...202007272047");

        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return;
        }
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return;
        }
        isTransfering = true;
        Map<String, String> resMap = mBlueManager.getDeviceInfo();
        isTransfering = false;

        if (resMap == null) {
            CharUtils.logDebugMessage(TAG, "getDeviceInfo...resMap is null");
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_GET_DEVICEINFO);
            return;
        }
        String responseCode = resMap.get("0000");
        if ("0001".equals(responseCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        } else if ("0002".equals(responseCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GETDEVICE_INFO);
            return;
        }

        Map<String, String> deviceInfoMap = new HashMap<String, String>();
        deviceInfoMap.put("TERMINALSN", resMap.get("01"));
        deviceInfoMap.put("INIT", resMap.get("02"));
        deviceInfoMap.put("KSN", resMap.get("06"));
        deviceInfoMap.put("MPOS", resMap.get("08"));
        deviceInfoMap.put("MPOS", resMap.get("08"));

        String tmpDeviceId = resMap.get("0C"); // 设备ID
        if (tmpDeviceId != null && tmpDeviceId.length() != 0) {
            if (tmpDeviceId.substring(0, 4).equals("4146")) {
                // 表示新设备
                isNewDevice = true;
            } else {
                // 表示旧设备
                isNewDevice = false;
            }
        } else {
            isNewDevice = false;
        }

        mSwipeControllerListener.onReturnDeviceInfo(deviceInfoMap);
    }

    private ArrayList<String> devFormatLog(String logStr) {
        String separator1 = "533A";
        String separator2 = "523A";
        String receiveTraceStr = "R:";
        String sendTraceStr = "S:";

        String[] oldLogStr;
        ArrayList<String> tmpLog = new ArrayList<String>();
        tmpLog.clear();
        String stringTrace = logStr;
        oldLogStr = stringTrace.split(separator1); // 以 533A 为分隔符拆分
        // 解析log
        for (int i = 1; i < oldLogStr.length; i++) {
            if (oldLogStr[i].length() > 0) {
                String[] traceStrTemp = oldLogStr[i].split(separator2); // 以 523A 分割数据包的发送与接收,0--->S, 1--->R
                for (int k = 0; k < traceStrTemp.length; k++) {
                    if (k == 0) {
                        tmpLog.add(sendTraceStr + traceStrTemp[k]);
                    } else if (k == 1) {
                        tmpLog.add(receiveTraceStr + traceStrTemp[k]);
                    }
                }
            }
        }
        return tmpLog;
    }

    /**
     * 获取设备log
     */
    public void getDeviceLog() {
        CharUtils.logError(TAG, "enter getDeviceLog ......");
        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return;
        }
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return;
        }
        Map<String, String> deviceLogMap = null;
        isTransfering = true;

        deviceLogMap = mBlueManager.getDeviceLog();

        isTransfering = false;
        if (deviceLogMap == null) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        }
        // 判断设备是否有上传数据超时
        String responseCode = deviceLogMap.get("0000");
        if ("0001".equals(responseCode)) {
            // 数据传输出错
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            CharUtils.logError(TAG, "AFErrorCode.AF_ERROR_CODE_FAILED");
            return;
        } else if ("0002".equals(responseCode)) {
            // 处理超时无返回
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GET_DEVICE_LOG);
            return;
        }
        String deviceLogStr = deviceLogMap.get("LOG_DATA");
        CharUtils.logError(TAG, "deviceLogMap:" + "\n" + deviceLogStr);
        ArrayList<String> tmpLog = devFormatLog(deviceLogStr);
        mSwipeControllerListener.onReturnDeviceLog(tmpLog);
    }

    /**
     * 升级固件
     */
    public void updateFirmware(final String path) {
        CharUtils.logDebugMessage(TAG, "enter updateFirmware_toDevice ......" + "filePath = " + path);
        updatefirmware_response_time = 0;
        updatefirmware_noresponse_time = 0;
        updatefirmware_sleep_time = 0;
        currentProgress = 0f;

        if (TextUtils.isEmpty(path) || "".equals(path)) {
            mHandler.sendEmptyMessage(1070);
        } else {
            if (!isConnected) {
                if (mSwipeControllerListener != null) {
                    mSwipeControllerListener.onWaitingForDevice();
                }
                return;
            }
            if (isTransfering) {
                if (mSwipeControllerListener != null) {
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
                }
                return;
            }
            new Thread(new UpdateFirmwareTask(this, path)).start();
        }
    }

    /**
     * 发送联机交易结果
     */
    public void sendOnlineTransResult(int resultCode, final String hexData) {
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return;
        }
        if (hexData != null && hexData.length() != 0) {
            if ((!hexData.matches("^[A-Fa-f0-9]+$"))) {
                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
                return;
            }
        }

        new Thread(new OnlineResultTask(this, resultCode, hexData)).start();
    }


    public void startScanDevice(String mDeviceType2Scan[]) {
        CharUtils.logDebugMessage(TAG, "enter startScanDevice ......");

        if (mBluetoothAdapter == null) return;



        if (!mBluetoothAdapter.isEnabled()) {
            CharUtils.logDebugMessage(TAG, "please Open blueTooth...");
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_BLT_SERVICE_NOTOPEN);
            return;
        }
        List<String> deviceType2Scan = null;
        if (mDeviceType2Scan != null && mDeviceType2Scan.length != 0) {
            deviceType2Scan = new ArrayList<String>();
            for (int i = 0; i < mDeviceType2Scan.length; i++) {
                // 取得指定刷卡器的类型
                deviceType2Scan.add(mDeviceType2Scan[i]);
            }
        }

        mSwipeControllerListener.onDeviceScanning();
        mBlueManager.deviceTypes = deviceType2Scan;
        List<AFDevice> devices = mBlueManager.devices;
        if (devices != null) {
            devices.clear();
        }
        mBlueManager.discovering = true;
        CharUtils.logDebugMessage("BlueManager", "\u6b63\u5728\u641c\u7d22>>>\u84dd\u7259\u7248\u672c:3.0");
        mBlueManager.bluetoothAdapter.startDiscovery();
    }

    public void stopScanDevice() {
        CharUtils.logDebugMessage(TAG, "enter stopScanDevice ......");
        if (mBlueManager != null) mBlueManager.stopDiscovery();
    }

    public void getPinBlock(int timeOut) {
        CharUtils.logDebugMessage(TAG, "enter getPinBlock ......");

        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return;
        }

        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return;
        }

        CharUtils.logDebugMessage(TAG, "mTransType:" + "\t" + mTransType);
        if (mTransType == 0x03) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_NEED_SWIPER);
            return;
        }
        if (!(TextUtils.isEmpty(mAmount) || mAmount.length() == 0)) {
            isTransfering = true;
            new Thread(new PinBlockTask(this, timeOut)).start();
        } else {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_NEED_SWIPER);
            return;
        }
    }

    /**
     * 获取金额
     */
    private void getMoney(final int timeout) {
        CharUtils.logDebugMessage(TAG, "enter getMoney ......");
        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return;
        }
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return;
        }
        isTransfering = true;
        new Thread(new GetMoneyTask(this, timeout)).start();
    }

    /**
     * 导入主密钥
     */
    public boolean importMainKey(String keyhex) {
        CharUtils.logDebugMessage(TAG, "enter importMainKey ......");

        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return false;
        }

        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return false;
        }

        if (keyhex == null || keyhex.length() == 0) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
            return false;
        }

        byte[] apduSendBuffer = new byte[keyhex.length() / 2];
        byte[] sendDataAPDU = CharUtils.hexToBytes(keyhex);
        if (sendDataAPDU == null) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
            return false;
        }

        System.arraycopy(sendDataAPDU, 0, apduSendBuffer, 0, apduSendBuffer.length);
        isTransfering = true;
        boolean result = mBlueManager.sendApdu(apduSendBuffer);
        isTransfering = false;

        return result;
    }

    /**
     * 导入工作密钥
     */
    public boolean importWorkingKey(String pin, String mac, String trackhex) {
        CharUtils.logDebugMessage(TAG, "enter importWorkingKey ......");

        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return false;
        }

        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return false;
        }

        byte[] pinKey = null;
        byte[] macKey = null;
        byte[] trackKey = null;
        int pinLen = 0;
        int macLen = 0;
        int trackLen = 0;
        if (pin != null) {
            pinLen = pin.length() / 2;
            pinKey = CharUtils.hexToBytes(pin);
            if (pinKey == null) {
                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
                return false;
            }
        }
        if (mac != null) {
            macLen = mac.length() / 2;
            macKey = CharUtils.hexToBytes(mac);
            if (macKey == null) {
                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
                return false;
            }
        }
        if (trackhex != null) {
            trackLen = trackhex.length() / 2;
            trackKey = CharUtils.hexToBytes(trackhex);
            if (trackKey == null) {
                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
                return false;
            }
        }

        if (pinLen == 0 && macLen == 0 && trackLen == 0) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
            return false;
        }
        byte[] workingKey = new byte[pinLen + macLen + trackLen];
        if (pinLen != 0) {
            System.arraycopy(pinKey, 0, workingKey, 0, pinLen);
        }
        if (macLen != 0) {
            System.arraycopy(macKey, 0, workingKey, pinLen, macLen);
        }
        if (trackLen != 0) {
            System.arraycopy(trackKey, 0, workingKey, pinLen + macLen, trackLen);
        }
        isTransfering = true;
        boolean result = mBlueManager.sendData(workingKey);
        isTransfering = false;

        return result;
    }

    /**
     * 获取59域数据
     */
    private String getField59() {
        CharUtils.logDebugMessage(TAG, "enter get59Field ......");
        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return null;
        }
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return null;
        }
        isTransfering = true;
        Map<String, String> resMap = mBlueManager.get59Field();
        isTransfering = false;
        return dealField59TLV(resMap);
    }

    private String dealField59TLV(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "deal59FieldTLV...");
        String responseCode = resMap.get("0000");
        if ("0001".equals(responseCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return null;
        } else if ("0002".equals(responseCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GET59FIELD);
            return null;
        }
        return resMap.get("59");
    }

    final void dealPBOCTransTwoTLV(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealPBOCTransTwoTLV...");
        String responseCode = resMap.get("0000");
        if ("0001".equals(responseCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        } else if ("0002".equals(responseCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_PBOC_TWO);
            return;
        } else if ("0003".equals(responseCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_OPERATE_IC_CARD);
            return;
        }
        String arpc = resMap.get("02");

        if (resMap.containsKey("DF75")) {
            String code = resMap.get("DF75");
            if (code != null) {
                if (code.equals("01"))//同意
                {
                    mSwipeControllerListener.onPBOCTwo(1, null, arpc);
                } else if (code.equals("02"))//拒绝
                {
                    mSwipeControllerListener.onPBOCTwo(2, null, arpc);
                } else if (code.equals("04"))//全部拒绝
                {
                    mSwipeControllerListener.onPBOCTwo(2, null, arpc);
                } else if (code.equals("05")) {
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANS_SERVICE_NOTALLOW);
                } else {
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANS_EXCEPTION);
                }
            }
        } else {
            // 没有判断结果码
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_NO_RECEIVE_DATA);
        }
    }

    /**
     * 方法说明 : 密码输入（联机）
     */
    private String getPinBlock(String amount) {
        CharUtils.logDebugMessage(TAG, "enter getPinBlock ......");
        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return null;
        }
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return null;
        }
        if (mCardType != AFCardType.MAGNETIC_CARD && mCardType != AFCardType.IC_CARD && mCardType != AFCardType.RF_CARD) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_NEED_SWIPER);
            return null;
        }
        Map<String, String> resMap;
        int pinLen = amount.length();
        String keyPinBlock = amount;
        // 补F至14位
        for (int i = 0; i < 14 - pinLen; i++) {
            keyPinBlock = StrUtil.concat(keyPinBlock, "F");
        }
        byte[] lenByte = CharUtils.toByteArray("" + (char) pinLen);
        String pinBlockHex = CharUtils.bytesToHex(lenByte);
        pinBlockHex += keyPinBlock;
        byte[] pinBlock = CharUtils.hexToBytes(pinBlockHex);//组合明文pinblock
        byte[] mainKey = CharUtils.toByteArray(PinKeyConstants.defaultKeyHex);//主密钥值
        byte[] encPinBlock = TripleDesCipher.encrypt3DesEcbNoPad(mainKey, pinBlock);

        CharUtils.logDebugMessage("AFPackageOrder", "PinBlock_Enc::" + encPinBlock.length);

        String pinbloData = CharUtils.bytesToHex(encPinBlock);

        isTransfering = true;
        resMap = mBlueManager.getPinBlock(CharUtils.hexToBytes(pinbloData), mCardType.ordinal());
        isTransfering = false;
        return dealPinBlock(resMap);
    }

    /**
     * 处理返回的电子签名长度，并分包获取签名数据
     */
    final void dealGetESignatureLength(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealGetESignatureLength...");
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GET_MONEY);
            return;
        } else if ("0006".equals(resCode)) {
            mSwipeControllerListener.onPressCancelKey();
            return;
        } else if ("0007".equals(resCode)) {
            mSwipeControllerListener.onCancelSwiper();
            return;
        }

        String lengthHex = resMap.get("01");
        if (lengthHex == null || lengthHex.length() == 0 || lengthHex.length() > 4) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_RETURN_DATA);
            return;
        }
        int length = Integer.parseInt(lengthHex, 16);
        CharUtils.logDebugMessage(TAG, "dealGetESignatureLength...iDataLen = " + length);

        int iDataMaxLen = 200; // 一个包能传送最大的数据长度
        int dateTimes = length / iDataMaxLen;
        int residual = length % iDataMaxLen;
        String signatureData = ""; // 签名结果

        for (int i = 0; i < dateTimes; i++) {
            // 获取从i*200开始后200个字节的数据
            if (mBlueManager == null) {
                CharUtils.logError(TAG, "dealGetESignatureLength... mBlueManager is null");
                return;
            }
            mResMap = mBlueManager.getESignatureData(i * iDataMaxLen, iDataMaxLen);

            if (!"0000".equals(mResMap.get("0000"))) {
                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
                return;
            }

            signatureData += mResMap.get("01");
        }
        if (residual > 0) {
            // 获取剩余residual个字节的数据
            if (mBlueManager == null) {
                CharUtils.logError(TAG, "dealGetESignatureLength... mBlueManager is null");
                return;
            }
            mResMap = mBlueManager.getESignatureData(dateTimes * iDataMaxLen, residual);

            if (!"0000".equals(mResMap.get("0000"))) {
                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
                return;
            }

            signatureData += mResMap.get("01");
        }

        if (signatureData.length() > 0) {
            mSwipeControllerListener.onGetESignatureData(signatureData);
            return;
        }
        CharUtils.logError(TAG, "dealGetESignatureLength... error,signatureData::" + signatureData);
        mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
    }

    private boolean checkDevicesState(final int errorCode) {
        if (!mBluetoothAdapter.isEnabled()) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_BLT_SERVICE_NOTOPEN);
            return false;
        }

        if (!(isConnected)) {
            mSwipeControllerListener.onWaitingForDevice();
            return false;
        }

        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return false;
        }
        return true;
    }

    /**
     * 方法说明: 取消交易
     */

    private void cancelTrade() {
        mHandler.sendEmptyMessage(1065);
    }

    private void cancelTrade_onlySend() {
        mHandler.sendEmptyMessage(1066);
    }

    /**
     * 刷新设备列表
     */
    final void changeList() {
        mDeviceList.clear();
        for (AFDevice dv : mBlueManager.devices) {

            CharUtils.logError(TAG, "address::" + dv.getAddress());
            mDeviceList.add(dv);
        }
    }

    /**
     * 处理返回的交易结果
     */
    final Map<String, String> dealPBOCTransTLV(Map<String, String> resMap) {
        Map<String, String> deviceInfoMap = StrUtil.createLogMap(TAG, "dealPBOCTransTLV...");
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return null;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_ICCARD);
            return null;
        } else if ("0003".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_OPERATE_IC_CARD);
            return null;
        }

        String region57_Str = resMap.get("57");
        if (region57_Str != null) {
            deviceInfoMap.put("TRACK2LENGTH", String.valueOf(region57_Str.length()));
            deviceInfoMap.put("TRACK2", region57_Str);
            //卡号
            String region5A_Str = resMap.get("5A");
            if (region5A_Str != null) {
                mCardNumber = region5A_Str.replaceAll("F", "");
                if ("".equals(mCardNumber)) {
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_READ_CARD_NUMBER);
                    return null;
                } else {
                    deviceInfoMap.put("CARDNUMBER", mCardNumber);
                }
            }

            String region5F34_Str = resMap.get("5F34");
            if (region5F34_Str != null && !"".equals(region5F34_Str)) {
                deviceInfoMap.put("CRDSQN", region5F34_Str);
            } else {
                deviceInfoMap.put("CRDSQN", "00");
            }

            //获取有效期
            String region5F24_Str = resMap.get("5F24");
            if (region5F24_Str != null && !"".equals(region5F24_Str)) {
                deviceInfoMap.put("EXPIRED", region5F24_Str);
            } else {
                deviceInfoMap.put("EXPIRED", "00");
            }

            String region_DF75_Str = resMap.get("DF75");
            if (region_DF75_Str != null) {
                if ("09".equals(region_DF75_Str)) {
                    String region_55_Str = resMap.get("55");
                    CharUtils.logDebugMessage(TAG, "region_55_Str::" + region_55_Str);
                    deviceInfoMap.put("ICDATA", region_55_Str);
                    deviceInfoMap.put("NEEDPIN", "01");
                }
                else if ("03".equals(region_DF75_Str)) {
                    String region_55_Str = resMap.get("55");
                    CharUtils.logDebugMessage(TAG, "region_55_Str::" + region_55_Str);
                    deviceInfoMap.put("ICDATA", new String(CharUtils.bytesToChars(CharUtils.hexToBytes(region_55_Str))));
                    deviceInfoMap.put("NEEDPIN", "00");
                } else if ("02".equals(region_DF75_Str)) {
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANS_REFUSE);
                    return null;
                } else if ("05".equals(region_DF75_Str)) {
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANS_SERVICE_NOTALLOW);
                    return null;
                } else {
                    mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANS_EXCEPTION);//DF75 域解析错误
                    return null;
                }

            }

        } else {
            // 没有第二磁道信息--TAG57
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_READ_TRACK2);
            return null;
        }
        return deviceInfoMap;
    }


    /**
     * 返回交易中的金额数据
     */
    final void dealMoneyForListener(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealMoneyBlock...");
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            // 返回错误
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GET_MONEY);
            return;
        } else if ("0006".equals(resCode)) {
            // 点击取消按键
            mSwipeControllerListener.onPressCancelKey();
            return;
        }

        String moneyBlockStr = resMap.get("01");
        if (moneyBlockStr == null) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        }
        mSwipeControllerListener.onReturnMoney(moneyBlockStr);
    }

    /**
     * 获取密码框密文
     */
    final void dealPinBlockForListener(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealPinBlock...");
        if (resMap == null) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        }
        Map<String, String> deviceInfoMap = new HashMap<>();
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            // 返回错误
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GET_PINBLOCK);
            return;
        } else if ("0006".equals(resCode)) {
            // 点击取消按键
            mSwipeControllerListener.onPressCancelKey();
            return;
        } else if ("0007".equals(resCode)) {
            // 停止打开刷卡，通知上层停止刷卡
            mSwipeControllerListener.onCancelSwiper();
            return;
        }

        String pinBlockStr = resMap.get("01");
        if (pinBlockStr == null) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        }

        deviceInfoMap.put("PINBLOCK", pinBlockStr);
        mSwipeControllerListener.onReturnPinBlock(deviceInfoMap);
    }

    /**
     * 处理返回PINBlock的值
     */
    private String dealPinBlock(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealPinBlock...");
        String resCode = resMap.get("0000");
        String pinBlockStr = "";
        if ("0001".equals(resCode)) {
            // 返回错误
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return null;
        } else if ("0002".equals(resCode)) {
            // 超时返回
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_ENC_PINBLOCK);
            return null;
        }
        // 没有错误，直接返回pinBlock的值
        pinBlockStr = resMap.get("01");
        return pinBlockStr;
    }

    /**
     * 处理返回的MAC值
     */
    private String dealMacTLV(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealMacTLV...");
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return null;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GETMAC);
            return null;
        }
        return resMap.get("01");
    }

    /**
     * 处理返回的设备时间
     */
    private String dealGetTime(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealGetTime...");
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return null;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GET_MONEY);
            return null;
        }
        return resMap.get("01");
    }

    /**
     * 处理设置设备时间的结果
     */
    private boolean dealSetTime(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealMoneyBlock...");
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return false;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_SET_DATETIME);
            return false;
        }
        return true;
    }

    final void dealOpenDevice(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "dealOpenDevice...");
        if (resMap == null) {
            CharUtils.logDebugMessage(TAG, "dealOpenDevice...tMap is null");
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        }
        String resCode = resMap.get("0000");

        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_SEARCHCARD);
            return;
        } else if ("0006".equals(resCode)) {
            // 取消密码输入
            mSwipeControllerListener.onPressCancelKey();
            return;
        } else if ("0007".equals(resCode)) {
            mSwipeControllerListener.onCancelSwiper();
            return;
        }

        String cardType = resMap.get("01");
        String hexKey = resMap.get("02");

        if (cardType != null) {
            if (cardType.charAt(0) == '\u0002') {
                mCardType = AFCardType.IC_CARD;

                if (!isTransfering) {
                    mHandler.sendEmptyMessage(1025);
                }
            } else if (cardType.charAt(0) == '\u0001') {
                mCardType = AFCardType.MAGNETIC_CARD;
                if (!isTransfering) {
                    mHandler.sendEmptyMessage(1021);
                }
            } else if (cardType.charAt(0) == '\u0003') {
                mCardType = AFCardType.RF_CARD;
                if (!isTransfering) {
                    mHandler.sendEmptyMessage(1069);
                }
            } else {

                mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
                return;
            }

            mSwipeControllerListener.onDetectedCard(mCardType);
        }

        if (hexKey != null) {
            PinKeyConstants.defaultPinKey = hexKey;
        }
    }

    /**
     * 获取磁道信息
     */
    final Map<String, String> getTrackInfoTLV(Map<String, String> resMap) {
        Map<String, String> trackInfoMap = new HashMap<>();
        CharUtils.logDebugMessage(TAG, "getTrackInfoTLV...");
        String resCode = resMap.get("0000");
        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return null;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GETTRACK);
            return null;
        } else if ("0003".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_OPERATE_MS_CARD);
            return null;
        } else if ("0005".equals(resCode)) {
            mSwipeControllerListener.onNeedInsertICCard();
            return null;
        }

        String result = resMap.get("01");
        if (result == null || !"00".equals(result)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_READ_CARD_NUMBER);
            return null;
        }
        String cardNum = resMap.get("05");
        if (cardNum == null) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_READ_CARD_NUMBER);
            return null;
        }
        mCardNumber = cardNum.replaceAll("F", "");
        trackInfoMap.put("CARDNUMBER", mCardNumber);

        String expired = resMap.get("06");
        if (expired == null) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_READ_CARD_NUMBER);
            return null;
        }
        trackInfoMap.put("EXPIRED", expired);

        String trackState = resMap.get("08");
        if (trackState == null || trackState.length() == 0 || "00".equals(trackState) || "FF".equals(trackState)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_READ_TRACK2);
            return null;
        }
        resMap.get("09");
        String track2 = resMap.get("0A");
        if (track2 != null && track2.length() > 0) {
            trackInfoMap.put("TRACK2", track2);
            trackInfoMap.put("TRACK2LENGTH", String.valueOf(track2.length()));
        }
        String track3 = resMap.get("0B");
        if (track3 != null) {
            trackInfoMap.put("TRACK3", track3);
            trackInfoMap.put("TRACK3LENGTH", String.valueOf(track3.length()));
        }
        trackInfoMap.put("NEEDPIN", "01");
        return trackInfoMap;
    }

    /**
     * 处理生成二维码的结果
     */
    final void responseController(Map<String, String> resMap) {
        CharUtils.logDebugMessage(TAG, "responseDataMap...");
        String resCode = mResMap.get("0000");
        if ("0001".equals(resCode)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_FAILED);
            return;
        } else if ("0002".equals(resCode)) {
            mSwipeControllerListener.onTimeout(AFErrorCode.AF_TIMEOUT_CODE_GET_MONEY);
            return;
        } else if ("0006".equals(resCode)) {
            mSwipeControllerListener.onPressCancelKey();
            return;
        }
        mSwipeControllerListener.onGenerateQRCodeSuccess();
    }

    /**
     * 获取电子签名数据
     */
    private void getESignatureData(final int offset, String md5) {
        CharUtils.logDebugMessage(TAG, "enter getESignatureData ......");
        if (!isConnected) {
            mSwipeControllerListener.onWaitingForDevice();
            return;
        }
        if (isTransfering) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_TRANSMITING);
            return;
        }
        if (!(md5 == null || md5.length() == 8 || md5.length() == 0)) {
            mSwipeControllerListener.onError(AFErrorCode.AF_ERROR_CODE_PARAM);
            return;
        }

        isTransfering = true;
        new Thread(new ESignatureLengthTask(this, offset, md5)).start();
    }

    /**
     * 更新固件升级进度
     */
    final void dealUpdateFirmwareProgress(float progress) {
        CharUtils.logDebugMessage(TAG, "enter dealUpdateFirmwareProgress ......");
        if (progress != currentProgress) {
            currentProgress = progress;
            mHandler.post(new FirmwareProgressTask(this));
        }
    }
}
