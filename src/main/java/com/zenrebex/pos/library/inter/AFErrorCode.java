/*
 * Groups int result codes into numbered ranges: 0, the 1000s, 2000s, 3000s, 4000s and 9000s. No
 * two constants share a value, and none equals the -1 used by UnknownErrorException. Callbacks
 * such as onError and onTimeout take a bare int, so any value can arrive, not only these.
 */
package com.zenrebex.pos.library.inter;

public class AFErrorCode {
    /**
     * Zero is the one code outside the thousand-based ranges, by name the success result.
     */
    public static final int AF_ERROR_CODE_OK = 0;
    /**
     * The 1000 range runs from 1001 to 1008 with no gaps. Its names cover general failure,
     * card-number reading, Bluetooth service state, transaction outcomes and the swiper.
     */
    public static final int AF_ERROR_CODE_FAILED = 1001;
    public static final int AF_ERROR_CODE_READ_CARD_NUMBER = 1002;
    public static final int AF_ERROR_CODE_BLT_SERVICE_NOTOPEN = 1003;
    public static final int AF_ERROR_CODE_TRANS_REFUSE = 1004;
    public static final int AF_ERROR_CODE_TRANS_SERVICE_NOTALLOW = 1005;
    public static final int AF_ERROR_CODE_TRANS_EXCEPTION = 1006;
    public static final int AF_ERROR_CODE_SWIPER_IC = 1007;
    public static final int AF_ERROR_CODE_TRANSMITING = 1008;
    /**
     * The 2000 range runs from 2001 to 2008. The first three name track 1, 2 and 3 reads in order,
     * so the track number is the last digit.
     */
    public static final int AF_ERROR_CODE_READ_TRACK1 = 2001;
    public static final int AF_ERROR_CODE_READ_TRACK2 = 2002;
    public static final int AF_ERROR_CODE_READ_TRACK3 = 2003;
    public static final int AF_ERROR_CODE_PARAM = 2004;
    public static final int AF_ERROR_CODE_OPERATE_MS_CARD = 2005;
    public static final int AF_ERROR_CODE_OPERATE_IC_CARD = 2006;
    public static final int AF_ERROR_CODE_NEED_SWIPER = 2007;
    public static final int AF_ERROR_CODE_NO_RECEIVE_DATA = 2008;
    /**
     * The 3000 range names firmware file reading, QR code generation and device-info retrieval.
     * Its names parallel the onUpdataFirmware, onGenerateQRCodeSuccess and onReturnDeviceInfo
     * callbacks.
     */
    public static final int AF_ERROR_CODE_NO_READ_FIRMWARE_FILE = 3001;
    public static final int AF_ERROR_CODE_GENERATE_QR_CODE = 3002;
    public static final int AF_ERROR_CODE_GET_DEVICEINFO = 3003;
    public static final int AF_ERROR_CODE_RETURN_DATA = 4001;
    /**
     * Codes from 9001 to 9012 carry TIMEOUT in their names. They sit in their own range, so a
     * value of 9001 or more is told apart from the error codes above.
     */
    public static final int AF_TIMEOUT_CODE_GETDEVICE_INFO = 9001;
    public static final int AF_TIMEOUT_CODE_GET59FIELD = 9002;
    public static final int AF_TIMEOUT_CODE_SEARCHCARD = 9003;
    public static final int AF_TIMEOUT_CODE_GETTRACK = 9004;
    public static final int AF_TIMEOUT_CODE_GETMAC = 9005;
    public static final int AF_TIMEOUT_CODE_ENC_PINBLOCK = 9006;
    public static final int AF_TIMEOUT_CODE_GET_PINBLOCK = 9007;
    public static final int AF_TIMEOUT_CODE_GET_MONEY = 9008;
    public static final int AF_TIMEOUT_CODE_SET_DATETIME = 9009;
    public static final int AF_TIMEOUT_CODE_PBOC_TWO = 9010;
    public static final int AF_TIMEOUT_CODE_ICCARD = 9011;
    public static final int AF_TIMEOUT_CODE_GET_DEVICE_LOG = 9012;

    /**
     * Instances hold no state; the class only gathers the constants.
     */
    public AFErrorCode() {
    }
}
