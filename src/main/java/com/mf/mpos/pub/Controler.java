/*
 * Static facade over a card-reader device: most public methods build a MessageSend with a command
 * code, append fields in a fixed order, and pass it to MessageComm.blue_comm_prc. They then read
 * the reply into a result object only when the communication status is NOERROR; on any other
 * status the result carries just that status. Shared static state changes behaviour across calls:
 * s_nManufacturerID selects reply layouts, posinfo caches device info for ReadCardHKRT, and onstep
 * holds the step listener during ReadCard. Init must run before connectPos, which opens the
 * transport and then uses a date/time write as its handshake.
 */
package com.mf.mpos.pub;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.audio.MfAudioTrack;
import com.mf.mpos.message.MFSDKManager;
import com.mf.mpos.message.MessageComm;
import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum.*;
import com.mf.mpos.pub.param.HKShowParam;
import com.mf.mpos.pub.param.M1CardCtrlParam;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.BeepResult;
import com.mf.mpos.pub.result.CalDataResult;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.CalPinResult;
import com.mf.mpos.pub.result.CommResult;
import com.mf.mpos.pub.result.CommTestResult;
import com.mf.mpos.pub.result.ConnectPosResult;
import com.mf.mpos.pub.result.EmvDealOnlineRspResult;
import com.mf.mpos.pub.result.EndEmvResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.GetDateTimeResult;
import com.mf.mpos.pub.result.GetDeviceParamsResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.GetMTCodeResult;
import com.mf.mpos.pub.result.GetRandomResult;
import com.mf.mpos.pub.result.GetTusnInfoResult;
import com.mf.mpos.pub.result.ICAidResult;
import com.mf.mpos.pub.result.ICPublicKeyResult;
import com.mf.mpos.pub.result.InputAmountResult;
import com.mf.mpos.pub.result.InputNumberResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.LoadDukptResult;
import com.mf.mpos.pub.result.LoadKekResult;
import com.mf.mpos.pub.result.LoadMainKeyResult;
import com.mf.mpos.pub.result.LoadWorkKeyResult;
import com.mf.mpos.pub.result.M1CardCtrlResult;
import com.mf.mpos.pub.result.NfcSearchCardResult;
import com.mf.mpos.pub.result.NfcTransDataResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.OtaSwitchResult;
import com.mf.mpos.pub.result.PoweroffResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadMagcardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.ResetPosResult;
import com.mf.mpos.pub.result.ScreenShowResult;
import com.mf.mpos.pub.result.SetDateTimeResult;
import com.mf.mpos.pub.result.SetDeviceParamsResult;
import com.mf.mpos.pub.result.SetKeyIndexResult;
import com.mf.mpos.pub.result.SetMTCodeResult;
import com.mf.mpos.pub.result.ShowBitMapResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.pub.result.UpdatePosResult;
import com.mf.mpos.pub.swiper.BaseSwiper;
import com.mf.mpos.pub.swiper.ISwiper;
import com.mf.mpos.pub.swiper.ISwiperMsg;
import com.mf.mpos.util.MakeTlv;
import com.mf.mpos.util.Misc;
import com.mf.mpos.utils.BmpUtil;
import com.mf.mpos.yeepay.DeviceParamterHelper;
import com.mf.yeepay.mpos.support.DeviceParamter;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class Controler {
    static private String TAG = "Controler";
    /**
     * Defaults to Locale.CHINA and is replaced in Init by the first locale of the context's
     * configuration.
     */
    public static Locale locale = Locale.CHINA;
    /**
     * Stored as a byte and read by parse, InputPin, CalMac and GetEmvData to choose between reply
     * layouts; it is also appended to every SetDatetime packet.
     */
    public static byte s_nManufacturerID = 0;
    public static boolean openlog = true;
    /**
     * Delegates with the current s_nManufacturerID, so a value set earlier through
     * SetManufacturerID is kept rather than reset.
     */
    public static void Init(Context context, CONNECTMODE mode){
        Init(context,mode, s_nManufacturerID);
    }
    public static void openlog(boolean openlog){
        Controler.openlog=openlog;
    }
    /**
     * SetManufacturerID runs before MessageComm.init, so the ID is already in place for the first
     * exchange. connectPos in audio mode reports "Controler.Init() Not called" when the headset
     * receiver is missing, which ties connecting to a prior Init call.
     */
    public static void Init(Context context, CONNECTMODE mode,int nManufacturerID){
        Log.w(TAG, SDKVer());
        Log.w(TAG, "MODEL:" + Build.MODEL);
        Log.w(TAG, "ModelConnectInfo:" + ModelConnectInfo.showinfo());
        Log.w(TAG, "ManufacturerID:" + nManufacturerID);
        
        SetManufacturerID(nManufacturerID);
        MessageComm.init(context, mode);
        Configuration config = context.getResources().getConfiguration();
        // getLocales() exists only from API level 24; older levels fall back to the single
        // Configuration.locale field.
        if (Build.VERSION.SDK_INT >= 24) {
            locale = config.getLocales().get(0);
        }else{
            locale = config.locale;
        }
        Log.d(TAG, "Controller locale:"+locale);
        Log.d(TAG, "Controller >>>:"+Locale.CHINA);
    }
    public static void SetManufacturerID(int nManufacturerID){
        // The narrowing cast keeps only the low 8 bits, e.g. 300 becomes 44 (300 - 256), and 200
        // is read back as -56 because Java bytes are signed.
        s_nManufacturerID = (byte)nManufacturerID;
        Log.w(TAG, "SetManufacturerID:"+nManufacturerID);
        
    }
    /**
     * Releases the communication layer set up by Init; later calls need a fresh Init.
     */
    public static void Destory(){
        MessageComm.destory();
    }
    public static CONNECTMODE GetMode(){
        return MessageComm.getmode();
    }
    /**
     * Packet order is card type, timeout byte, a constant 1, the amount as an LL field, then the
     * SDK timeout as an LL string. The reply's first byte indexes SWIPECARDTYPE. The timeout is
     * cast to a byte, so values above 255 wrap (300 is sent as 44). The call waits up to 100000
     * ms.
     */
    public static OpenCardReaderResult OpenCardReader(String amount, long sdktimeout, int timeout, OPENCARDTYPE type, String icdata){
        MessageSend ms = new MessageSend(MFSDKManager.MAGNETIC_OPEN);
        ms.Add(type.toByte());
        // Zero is replaced by 60 so the device never receives a zero timeout.
        if(timeout == 0){
            timeout = 60;
        }
        ms.Add((byte) timeout);
        ms.Add((byte)1);
        ms.AddLL(amount);
        // A zero SDK timeout is sent as an empty LL field instead of the text "0".
        ms.AddLL(sdktimeout==0?"":String.valueOf(sdktimeout));
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 100000);
        OpenCardReaderResult pur = new OpenCardReaderResult();
        pur.commResult = mr.getCommRet();
        if(pur.commResult == COMMRET.NOERROR){
            byte n = mr.readByte();
            // Preset so that a reply byte outside the enum range leaves TIMEOVER; a negative byte
            // or one past the last ordinal throws inside the try and the preset value stays.
            pur.cardType = SWIPECARDTYPE.TIMEOVER;
            try{
                pur.cardType = SWIPECARDTYPE.values()[n];
            }catch (Exception e){e.printStackTrace();}
        }
        return pur;
    }
    /**
     * Same packet as the five-argument form followed by an LL field of two zero bytes and then
     * supportfeatures with no length prefix, so the device must find supportfeatures' end from the
     * packet length.
     */
    public static OpenCardReaderResult OpenCardReader(String amount, long sdktimeout, int timeout, OPENCARDTYPE type, String icdata,String supportfeatures){
        MessageSend ms = new MessageSend(MFSDKManager.MAGNETIC_OPEN);
        ms.Add(type.toByte());
        if(timeout == 0){
            timeout = 60;
        }
        ms.Add((byte) timeout);
        ms.Add((byte)1);
        ms.AddLL(amount);
        ms.AddLL(sdktimeout==0?"":String.valueOf(sdktimeout));
        // The device reads fields by position, so this placeholder must stay between the SDK
        // timeout and supportfeatures.
        ms.AddLL(new byte[]{0x00,0x00});
        ms.Add(supportfeatures);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 100000);
        OpenCardReaderResult pur = new OpenCardReaderResult();
        pur.commResult = mr.getCommRet();
        if(pur.commResult == COMMRET.NOERROR){
            byte n = mr.readByte();
            pur.cardType = SWIPECARDTYPE.TIMEOVER;
            try{
                pur.cardType = SWIPECARDTYPE.values()[n];
            }catch (Exception e){e.printStackTrace();}
        }
        return pur;
    }
    /**
     * Reads a magnetic-card reply in a fixed order: status byte (0 means read succeeded), PAN as
     * an LL string, two expiry bytes, three service-code bytes, the two track lengths, both tracks
     * as LL strings, then eight random bytes. Any change to the order breaks every later field.
     * ReadMagcard calls this; it is public so a reply received elsewhere can be decoded the same
     * way.
     */
    public static  ReadMagcardResult parse(MessageRecv mr, PANMASK isMask){
        ReadMagcardResult rmagr = new ReadMagcardResult();
        rmagr.commResult = mr.getCommRet();
        if(rmagr.commResult == COMMRET.NOERROR){
            rmagr.readResult = mr.readByte()==0;
            if(rmagr.readResult == true){
                rmagr.panMask = isMask;
                rmagr.sPan = mr.readLLString(false);
                rmagr.sExpData = mr.readhex2asc(2);
                rmagr.serviceCode = mr.readBytes(3);
                rmagr.track2Len = mr.readByte();
                rmagr.track3Len = mr.readByte();
                rmagr.sTrack2 = mr.readLLString(true);
                // For manufacturer 0 each track string is cut to its declared length, e.g. a
                // track2Len of 37 keeps the first 37 characters; other manufacturers keep the
                // whole LL string.
                if(s_nManufacturerID == 0)
                    rmagr.sTrack2 = rmagr.sTrack2.substring(0, rmagr.track2Len);
                rmagr.sTrack3 = mr.readLLString(true);
                if(s_nManufacturerID == 0)
                    rmagr.sTrack3 = rmagr.sTrack3.substring(0, rmagr.track3Len);
                rmagr.randomdata = mr.readBytes(8);
            }
        }
        return rmagr;
    }

    /**
     * The track selector and mask flag are the only request fields; the reply is decoded by parse
     * with the same mask value recorded in the result. Waits 5000 ms and passes 3 as the third
     * argument.
     */
    public static ReadMagcardResult ReadMagcard(READCARDTRACK track, PANMASK isMask){
        MessageSend ms = new MessageSend(MFSDKManager.MAGNETIC_READ);
        ms.Add(track.toByte());
        ms.Add(isMask.toByte());
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 5000, 3);
        return parse(mr, isMask);
    }
    /**
     * Sends amount and password as two LL fields using the default timeout; on NOERROR the reply
     * holds an 8-byte PIN block.
     */
    public static CalPinResult CalPin(byte[] amount, String pwd){
        MessageSend ms = new MessageSend(MFSDKManager.CALC_PIN);
        ms.AddLL(amount);
        ms.AddLL(pwd);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        CalPinResult pur = new CalPinResult();
        pur.commResult = mr.getCommRet();
        if(pur.commResult == COMMRET.NOERROR){
            pur.pinBlock = mr.readBytes(8);
        }
        return pur;
    }

    /**
     * Packet order is algorithm byte, key index byte, then amount, card number and password as LL
     * fields; the reply is an 8-byte PIN block.
     */
    public static CalPinResult CalPin(byte[] amount,int index, byte[] cardno, String pwd,int alg){
        MessageSend ms = new MessageSend(0x1A24);
        ms.Add((byte) alg);
        ms.Add((byte)index);
        // The loop writes its output back into the caller's amount array, not a copy, so the
        // caller's bytes change when alg is 1.
        if(alg==1) {
            // mask the amount data before sending
            char[] keyBytes = {
                    0, 0, 0, 0,
                    0, 0, 0, 0
            };
            for (int i = 0; i < amount.length; i++) {
                amount[i] = (byte) (amount[i] ^ keyBytes[i % keyBytes.length]);
            }
        }
        ms.AddLL(amount);
        ms.AddLL(cardno);
        ms.AddLL(pwd);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        CalPinResult pur = new CalPinResult();
        pur.commResult = mr.getCommRet();
        if(pur.commResult == COMMRET.NOERROR){
            pur.pinBlock = mr.readBytes(8);
        }
        return pur;
    }
    /**
     * Converts both strings with the platform default charset and fixes the algorithm to 3.
     */
    public static CalPinResult CalPin_GTXY(String amount,int index, String pwd, String cardno){
        return CalPin(amount.getBytes(),index, cardno.getBytes(), pwd,3);
    }

    /**
     * The PAN bytes go in with no length prefix, so the device must know their size; the data goes
     * in as an LL field and the reply is an LL byte block.
     */
    public static CalDataResult CalData(byte[] pan,byte[] data){
        MessageSend ms = new MessageSend(0x8001);
        ms.Add(pan);
        ms.AddLL(data);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        CalDataResult pur = new CalDataResult();
        pur.commResult = mr.getCommRet();
        if(pur.commResult == COMMRET.NOERROR){
            pur.dataBlock = mr.readLLByte();
        }
        return pur;
    }
    /**
     * The reply is read as exactly data.length bytes, so the output block is always the same size
     * as the input.
     */
    public static CalDataResult CalData2(byte used,byte[] data){
        MessageSend ms = new MessageSend(0x1A26);
        ms.Add(used);
        ms.AddLL(data);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        CalDataResult pur = new CalDataResult();
        pur.commResult = mr.getCommRet();
        if(pur.commResult == COMMRET.NOERROR){
            pur.dataBlock = mr.readBytes(data.length);
        }
        return pur;
    }

    /**
     * Waits 100 s. Reply status 0 maps to OK, 2 to TIMEOUT and 6 to CANCEL. Any other status
     * returns at once with keyType left at its default. Only OK goes on to read the PIN length and
     * block. Manufacturer 13 returns a 16-byte block; all others return an 8-byte block followed
     * by a 10-byte KSN.
     */
    public static InputPinResult InputPin(byte keyIndex, byte pwdType, String sAmount){
        final int TIMEOUT = 100;
        MessageSend ms = new MessageSend(MFSDKManager.INPUT_PASSWORD);
        ms.Add(keyIndex);
        ms.Add(pwdType);
        ms.AddLL(sAmount);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, TIMEOUT*1000);
        InputPinResult pur = new InputPinResult();
        pur.commResult = mr.getCommRet();
        if(pur.commResult == COMMRET.NOERROR){
            byte n = mr.readByte();
            if(n == 0) {
                pur.keyType = POSKEYTYPE.OK;
            } else  if(n == 0x02) {
                pur.keyType = POSKEYTYPE.TIMEOUT;
            } else if(n == 06) {
                pur.keyType = POSKEYTYPE.CANCEL;
            } else {
                return pur;
            }
            if(pur.keyType.equals(POSKEYTYPE.OK)){
                pur.pwdLen = mr.readByte();
                if(s_nManufacturerID == 13){
                    pur.pinBlock = mr.readBytes(16);
                }else{
                    pur.pinBlock = mr.readBytes(8);
                    pur.pinKsn = mr.readBytes(10);
                }
            }
        }
        return pur;
    }

    /**
     * Only the first len bytes of data are sent. The reply starts with an 8-byte MAC. Manufacturer
     * 4 then sends a 10-byte KSN; every other ID sends 8 random bytes instead.
     */
    public static CalMacResult CalMac(MACALG alg, byte[] data,int len){
        MessageSend ms = new MessageSend(MFSDKManager.CALC_MAC);
        ms.Add(alg.toByte());
        ms.AddLL(data,len);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        CalMacResult cmr= new CalMacResult();
        cmr.commResult = mr.getCommRet();
        if(cmr.commResult == COMMRET.NOERROR){
            cmr.macvalue = mr.readBytes(8);
            if(s_nManufacturerID == 4){
                cmr.ksn = mr.readBytes(10);
            }else{
                cmr.macrandom = mr.readBytes(8);
            }
        }
        return cmr;
    }

    /**
     * Key, check value and the third array go in raw with no length prefixes, so each array must
     * have the exact length the device expects; loadResult is true only when the status byte is 0.
     */
    public static LoadKekResult LoadKek(KEKTYPE kekType, byte[] sKeyValue, byte[] sCheckValue, byte[] sRoc){
        MessageSend ms = new MessageSend(MFSDKManager.DOWNLOAD_KEK);
        ms.Add(kekType.toByte());
        ms.Add(sKeyValue);
        ms.Add(sCheckValue);
        ms.Add(sRoc);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        LoadKekResult sr = new LoadKekResult();
        sr.commResult = mr.getCommRet();
        if(sr.commResult == COMMRET.NOERROR ){
            sr.loadResult = ( mr.readByte()==0 );
        }
        return sr;
    }

    /**
     * Same raw, unprefixed layout as LoadKek, preceded by the encryption mode, key slot and key
     * type bytes.
     */
    public static LoadMainKeyResult LoadMainKey(MAINKEYENCRYPT encrypt, KEYINDEX index, MAINKEYTYPE keyType, byte[] sKeyValue, byte[] sCheckValue, byte[] sRoc){
        MessageSend ms = new MessageSend(MFSDKManager.DOWNLOAD_MKEY);
        ms.Add(encrypt.toByte());
        ms.Add(index.toByte());
        ms.Add(keyType.toByte());
        ms.Add(sKeyValue);
        ms.Add(sCheckValue);
        ms.Add(sRoc);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        LoadMainKeyResult sr = new LoadMainKeyResult();
        sr.commResult = mr.getCommRet();
        if(sr.commResult == COMMRET.NOERROR){
            sr.loadResult = (mr.readByte()==0);
        }
        return sr;
    }

    /**
     * Splits one flat key buffer into communication, PIN and MAC triples of key (8 bytes), check
     * value (8 bytes) and a 4-byte block. The required length depends on the type: 24 = 2 x (8+4),
     * 36 = 3 x (8+4), 40 = 2 x (8+8+4) and 60 = 3 x (8+8+4). Any other len returns PARAMSERR
     * without sending anything. The packet is always 62 bytes: index, key length and nine
     * fixed-size arrays.
     */
    public static LoadWorkKeyResult LoadWorkKey(KEYINDEX index, WORKKEYTYPE keyType, byte[] sKeyData, int len){
        MessageSend ms = new MessageSend(MFSDKManager.DOWNLOAD_WKEY);
        LoadWorkKeyResult sr = new LoadWorkKeyResult();
        byte[] sCommkey=new byte[8];
        byte[] sCommcheckvalue=new byte[8];
        byte[] sCommroc= new byte[4];
        byte[] sPinkey=new byte[8];
        byte[] sPincheckvalue=new byte[8];
        byte[] sPinroc= new byte[4];
        byte[] sMackey=new byte[8];
        byte[] sMackeycheckvalue=new byte[8];
        byte[] sMackeyroc= new byte[4];

        int keyLength = 1;
        switch (keyType) {
            // Single-length layout: bytes 0-7 communication key, 8-11 its 4-byte block, 12-19 PIN
            // key, 20-23 its block; check values and the whole MAC triple are zero-filled.
            case SIGNALE:
                keyLength = 1;
                if(len!=24){
                    sr.commResult = COMMRET.PARAMSERR;
                    return sr;
                }
                Misc.memcpy(sCommkey,         0, sKeyData, 0, 8);
                Misc.memset(sCommcheckvalue,  0, 0, sCommcheckvalue.length);
                Misc.memcpy(sCommroc,         0, sKeyData, 8, 4);
                Misc.memcpy(sPinkey,          0, sKeyData, 12, 8);
                Misc.memset(sPincheckvalue,   0, 0, sPincheckvalue.length);
                Misc.memcpy(sPinroc,          0, sKeyData, 20, 4);
                Misc.memset(sMackey,          0, 0, sMackey.length);
                Misc.memset(sMackeycheckvalue,0, 0, sMackeycheckvalue.length);
                Misc.memset(sMackeyroc,       0, 0, sMackeyroc.length);

                break;
            // Adds the MAC key at bytes 24-31 and its block at 32-35 to the single-length layout.
            case SIGNALEMAG:
                keyLength = 1;
                if(len!=36){
                    sr.commResult = COMMRET.PARAMSERR;
                    return sr;
                }
                Misc.memcpy(sCommkey,         0, sKeyData, 0, 8);
                Misc.memset(sCommcheckvalue,  0, 0, sCommcheckvalue.length);
                Misc.memcpy(sCommroc,         0, sKeyData, 8, 4);

                Misc.memcpy(sPinkey,          0, sKeyData, 12, 8);
                Misc.memset(sPincheckvalue,   0, 0, sPincheckvalue.length);
                Misc.memcpy(sPinroc,          0, sKeyData, 20, 4);

                Misc.memcpy(sMackey,          0, sKeyData, 24, 8);
                Misc.memset(sMackeycheckvalue,0, 0, sMackeycheckvalue.length);
                Misc.memcpy(sMackeyroc,       0, sKeyData, 32, 4);
                break;
            // Double-length layout uses 20 bytes per triple: communication at 0-19 and PIN at
            // 20-39, each as key, check value, block; the MAC triple is zero-filled.
            case DOUBLE:
                keyLength = 2;
                if(len!=40){
                    sr.commResult = COMMRET.PARAMSERR;
                    return sr;
                }
                Misc.memcpy(sCommkey,         0, sKeyData, 0, 8);
                Misc.memcpy(sCommcheckvalue,  0, sKeyData, 8, 8);
                Misc.memcpy(sCommroc,         0, sKeyData, 16, 4);

                Misc.memcpy(sPinkey,          0, sKeyData, 20, 8);
                Misc.memcpy(sPincheckvalue,   0, sKeyData, 28, 8);
                Misc.memcpy(sPinroc,          0, sKeyData, 36, 4);

                Misc.memset(sMackey,          0, 0, sMackey.length);
                Misc.memset(sMackeycheckvalue,0, 0, sMackeycheckvalue.length);
                Misc.memset(sMackeyroc,       0, 0, sMackeyroc.length);
                break;
            // Adds a third 20-byte triple for MAC at bytes 40-59.
            case DOUBLEMAG:
                keyLength = 2;
                if(len!=60){
                    sr.commResult = COMMRET.PARAMSERR;
                    return sr;
                }
                Misc.memcpy(sCommkey,         0, sKeyData, 0, 8);
                Misc.memcpy(sCommcheckvalue,  0, sKeyData, 8, 8);
                Misc.memcpy(sCommroc,         0, sKeyData, 16, 4);

                Misc.memcpy(sPinkey,          0, sKeyData, 20, 8);
                Misc.memcpy(sPincheckvalue,   0, sKeyData, 28, 8);
                Misc.memcpy(sPinroc,          0, sKeyData, 36, 4);

                Misc.memcpy(sMackey,          0, sKeyData, 40, 8);
                Misc.memcpy(sMackeycheckvalue,0, sKeyData, 48, 8);
                Misc.memcpy(sMackeyroc,       0, sKeyData, 56, 4);
                break;
        }
        // Field order is fixed: slot, key length (1 or 2), then the communication, PIN and MAC
        // triples, each as key, check value, block.
        ms.Add(index.toByte());
        ms.Add((byte) keyLength);
        ms.Add(sCommkey);
        ms.Add(sCommcheckvalue);
        ms.Add(sCommroc);
        ms.Add(sPinkey);
        ms.Add(sPincheckvalue);
        ms.Add(sPinroc);
        ms.Add(sMackey);
        ms.Add(sMackeycheckvalue);
        ms.Add(sMackeyroc);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        sr.commResult = mr.getCommRet();
        if(sr.commResult == COMMRET.NOERROR){
            sr.loadResult = (mr.readByte() == 0);
        }
        return sr;
    }

    /**
     * Unlike LoadMainKey no third array is sent; the reply adds a 4-byte check value after the
     * status byte.
     */
    public static LoadMainKeyResult LoadMainKey2(MAINKEYENCRYPT encrypt, KEYINDEX index, MAINKEYTYPE keyType, byte[] sKeyValue, byte[] sCheckValue, byte[] sRoc){
        MessageSend ms = new MessageSend(0x3A25);
        ms.Add(encrypt.toByte());
        ms.Add(index.toByte());
        ms.Add(keyType.toByte());
        ms.Add(sKeyValue);
        ms.Add(sCheckValue);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        LoadMainKeyResult sr = new LoadMainKeyResult();
        sr.commResult = mr.getCommRet();
        if(sr.commResult == COMMRET.NOERROR){
            sr.loadResult = (mr.readByte()==0);
            sr.checkvalue = mr.readBytes(4);
        }
        return sr;
    }

    /**
     * The three key blocks go in raw after the slot, type and check index bytes; waits 10 s.
     */
    public static LoadWorkKeyResult LoadWorkKey2(KEYINDEX index, WORKKEYTYPE keyType, byte maincheckindex, byte[] sPindata, byte[] sMacdata, byte[] sDesdata){
        MessageSend ms = new MessageSend(0x3A26);
        LoadWorkKeyResult sr = new LoadWorkKeyResult();
        ms.Add(index.toByte());
        ms.Add(keyType.toByte());
        ms.Add(maincheckindex);
        ms.Add(sPindata);
        ms.Add(sMacdata);
        ms.Add(sDesdata);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 10000);
        sr.commResult = mr.getCommRet();
        if(sr.commResult == COMMRET.NOERROR){
            sr.loadResult = (mr.readByte() == 0);
        }
        return sr;
    }
    /**
     * loadResult-style status: setResult is true only when the reply byte is 0.
     */
    public static SetKeyIndexResult SetKeyIndex(KEYINDEX index){
        MessageSend ms = new MessageSend(MFSDKManager.SELECT_KEY);
        ms.Add(index.toByte());
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        SetKeyIndexResult sr = new SetKeyIndexResult();
        sr.commResult = mr.getCommRet();
        if(sr.commResult == COMMRET.NOERROR){
            sr.setResult = (mr.readByte() == 0);
        }
        return sr;
    }
    /**
     * The action byte selects what the device does with the LL data. A reply LL block of null
     * gives publicKeyLen 0 rather than throwing.
     */
    public static ICPublicKeyResult ICPublicKeyManage(ICPUBLICKEYACTION action,byte[] data){
        MessageSend ms = new MessageSend(MFSDKManager.SET_ICCARD_PUBKEY);
        ms.Add(action.toByte());
        ms.AddLL(data);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        ICPublicKeyResult ictr = new ICPublicKeyResult();
        ictr.commResult = mr.getCommRet();
        if(ictr.commResult == COMMRET.NOERROR) {
            ictr.publicKey = mr.readLLByte();
            if(ictr.publicKey!=null) {
                ictr.publicKeyLen = ictr.publicKey.length;
            }else{
                ictr.publicKeyLen =0;
            }
        }
        return  ictr;
    }
    /**
     * Same pattern as ICPublicKeyManage: a null AID block gives aidLen 0.
     */
    public static ICAidResult ICAidManage(ICAIDACTION action, byte[] data){
        MessageSend ms = new MessageSend(MFSDKManager.SET_AID_PARAMS);
        ms.Add(action.toByte());
        ms.AddLL(data);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        ICAidResult icAidResult = new ICAidResult();
        icAidResult.commResult = mr.getCommRet();
        if(icAidResult.commResult == COMMRET.NOERROR) {
            icAidResult.aid = mr.readLLByte();
            if(icAidResult.aid!=null) {
                icAidResult.aidLen = icAidResult.aid.length;
            }else{
                icAidResult.aidLen =0;
            }
        }
        return  icAidResult;
    }
    /**
     * For FULL, packs amount (9F02), other amount (9F03) and transaction type (9C) as TLVs into
     * one LL field; other modes send an empty LL field. The e-cash, mode and force-online bytes
     * follow. The reply has a result byte converted by UpayPub and a byte that is 1 when online
     * PIN entry is needed. Waits 100 s with 1 as the third argument.
     */
    public static StartEmvResult StartEmv(long authamount, long otheramount, TRANSTYPE type,ECASHPERMIT ecashpermit,EMVEXECTYPE emvExectype,FORCEONLINE forceOnline){
        MessageSend ms = new MessageSend(MFSDKManager.EXEC_ICCARD_STD);
        if(emvExectype.equals(EMVEXECTYPE.FULL)){
            int nDataLen=0;
            int nMax=256;
            byte[] sData = new byte[nMax];
            // Tag 9F02 carries a 12-digit amount, so the value is first padded to 12 characters
            // with "0", e.g. 1234 becomes "000000001234", before Misc.asc2hex converts it.
            byte[] sValue = Misc.asc2hex(Misc.fillstr(String.valueOf(authamount), "0", 12, 0), 0,12,0);
            nDataLen+=Misc.packTlv(sData, nDataLen, EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN, EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN.length, sValue, sValue.length);
            sValue = Misc.asc2hex(Misc.fillstr(String.valueOf(otheramount), "0", 12, 0), 0,12,0);
            nDataLen+=Misc.packTlv(sData, nDataLen, EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN, EmvTagDef.EMV_TAG_9F03_TM_OTHERAMNTN.length, sValue, sValue.length);
            sValue = new byte[]{UpayPub.get_emv_trans_type(type)};
            nDataLen+=Misc.packTlv(sData, nDataLen, EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE, EmvTagDef.EMV_TAG_9C_TM_TRANSTYPE.length, sValue, sValue.length);
            ms.AddLL(sData, nDataLen);
        }else{
            // The device still expects the LL field in this position, so an empty one keeps the
            // later bytes aligned.
            ms.AddLL("");
        }
        ms.Add(ecashpermit.toByte());
        ms.Add(emvExectype.toByte());
        ms.Add(forceOnline.toByte());
        Misc.Sleep(300);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 100000,1);
        StartEmvResult ster = new StartEmvResult();
        ster.commResult = mr.getCommRet();
        if(ster.commResult == COMMRET.NOERROR){
            byte r = mr.readByte();
            ster.execResult = UpayPub.convertStartEmvResult(r);
            byte p= mr.readByte();
            ster.onlinePinInput=(p==1);
        }
        return  ster;
    }
    public static GetEmvDataResult GetEmvData(List<byte[]> list) {
        return GetEmvData(list,false);
    }
    /**
     * Only fills expdate when it is null or empty and track 2 has text. The separator is "D",
     * falling back to "=", and the four characters after it are taken. For
     * "1234567890123456D2512101" the result is "2512". The substring needs at least four
     * characters after the separator.
     */
    public static String Track2Expiredate(String expdate,String track2){
        if((expdate==null || expdate.length()==0) && track2!=null && track2.length()>0){
            int index = track2.indexOf("D");
            if (index == -1){
                index = track2.indexOf("=");
            }
            if(index!=-1){
                expdate=track2.substring(index+1, index+1+4);
            }
        }
        return expdate;
    }
    /**
     * Concatenates the tag list into one buffer, e.g. tags of 2, 2 and 1 bytes make a 5-byte
     * request, and reads back a TLV block, its length and 8 random bytes. With needparseic,
     * manufacturers 0, 3 and 19 make a second tag request and unpack it; all others call
     * GetEmvICData. commResult is overwritten by that second call, so its failure marks the whole
     * result failed even though tlvData is already filled.
     */
    public static GetEmvDataResult GetEmvData(List<byte[]> list,boolean needparseic) {
        int len = 0;
        for (byte[] buf : list)
            len += buf.length;

        byte[] data = new byte[len];
        len = 0;
        for (byte[] buf : list) {
            System.arraycopy(buf, 0, data, len, buf.length);
            len += buf.length;
        }

        MessageSend ms = new MessageSend(MFSDKManager.GET_ICCARD_TRADE_DATA);
        ms.AddLL(data);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 5000, 3);
        GetEmvDataResult gedr = new GetEmvDataResult();
        gedr.commResult = mr.getCommRet();
        if(gedr.commResult == COMMRET.NOERROR) {
            gedr.tlvData = mr.readLLByte();
            gedr.nDatalen = mr.readshort();
            gedr.randomdata = mr.readBytes(8);
            if(!needparseic){
                return gedr;
            }
            if(s_nManufacturerID==0 || s_nManufacturerID==3 || s_nManufacturerID==19) {

                List<byte[]> elist = new ArrayList<byte[]>();
                elist.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
                elist.add(EmvTagDef.EMV_TAG_5A_IC_PAN);
                elist.add(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA);
                elist.add(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE);
                // Calls the one-argument overload, which passes needparseic false, so this nested
                // request cannot recurse again.
                GetEmvDataResult gedrv = GetEmvData(elist);
                gedr.commResult = gedrv.commResult;
                if(gedr.commResult == COMMRET.NOERROR) {
                    try{
                        // A parse failure is only logged; fields matched before the failure stay
                        // set.
                        Vector<EmvTlvData> v = new Vector<EmvTlvData>();
                        Misc.unPackTlv(v, gedrv.tlvData, gedrv.nDatalen);
                        for(EmvTlvData etd:v) {
                            if(etd.isTag(EmvTagDef.EMV_TAG_5F34_IC_PANSN))
                                gedr.pansn = etd.datahex2asc();
                            else if(etd.isTag(EmvTagDef.EMV_TAG_5A_IC_PAN))
                                gedr.pan = etd.datahex2asc();
                            else if(etd.isTag(EmvTagDef.EMV_TAG_5F24_IC_APPEXPIREDATE))
                                gedr.expiredate = etd.datahex2asc();
                            else if(etd.isTag(EmvTagDef.EMV_TAG_57_IC_TRACK2EQUDATA))
                                gedr.track2 = etd.datahex2asc();
                        }
                    }catch (Exception e){Log.v(TAG,"parse  icinfo.tlvData error   s_nManufacturerID = "+s_nManufacturerID);}
                    // Cards that supply no 5F24 get the expiry taken from the track 2 equivalent
                    // data.
                    gedr.expiredate=Track2Expiredate(gedr.expiredate,gedr.track2);
                }

            }else {

                GetEmvICDataResult icinfo = GetEmvICData();
                gedr.commResult = icinfo.commResult;
                if(gedr.commResult == COMMRET.NOERROR) {
                    // Each byte becomes two hex characters, so the length argument is byte count
                    // times two, e.g. an 8-byte PAN gives 16 characters.
                    gedr.pansn = Misc.hex2asc(icinfo.PANSN_5F34, icinfo.PANSN_5F34.length*2, 0, true);
                    gedr.pan = Misc.hex2asc(icinfo.PAN_5A, icinfo.PAN_5A.length*2, 0, true);
                    gedr.track2 = Misc.hex2asc(icinfo.TRACK2EQUDATA_57, icinfo.TRACK2EQUDATA_57.length*2, 0);
                    gedr.expiredate = Misc.hex2asc(icinfo.APPEXPIREDATE_5F24, icinfo.APPEXPIREDATE_5F24.length*2, 0, true);
                }
            }
        }
        return gedr;
    }
    public static  GetEmvDataResult GetEmvData(TRANSTYPE transType) {
        return GetEmvData(transType,false);
    }
    /**
     * Builds a new list on every call, so callers such as ReadCardHKRT may add tags to it. The
     * sale-like group asks for 21 tags. FUNC_TC asks for the same set except 9F41, which makes 20.
     * Reversal asks for 5 tags and script results for 11. Any transaction type not listed gives an
     * empty list.
     */
    public static  List<byte[]> GetTags(TRANSTYPE transType) {
        List<byte[]> list = new ArrayList<byte[]>();
        switch (transType) {
            case FUNC_BALANCE:
            case FUNC_SALE:
            case FUNC_PREAUTH:
            case FUNC_EC_PURCHASE:
            case FUNC_EC_LOAD_CASH:
            case FUNC_EC_NOT_BIND_IN:
            case FUNC_EC_VOID_LOAD_CASH:
            case FUNC_BONUS_ALLIANCE:
            case FUNC_BONUS_IIS_SALE:
            case  FUNC_INSTALMENT:
            case  FUNC_EC_LOAD:
            case  FUNC_QPBOC: {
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
                list.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
                list.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
                list.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
                list.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                list.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
            }break ;
            case FUNC_REVERSAL: {
                list.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                list.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                list.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                list.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                list.add(EmvTagDef.EMV_TAG_DF31_IC_IISSCRIRES);
            }break ;
            case FUNC_EMV_SCRIPE: {
                list.add(EmvTagDef.EMV_TAG_9F33_TM_CAP);
                list.add(EmvTagDef.EMV_TAG_95_TM_TVR);
                list.add(EmvTagDef.EMV_TAG_9F37_TM_UNPNUM);
                list.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                list.add(EmvTagDef.EMV_TAG_9F10_IC_ISSAPPDATA);
                list.add(EmvTagDef.EMV_TAG_9F26_IC_AC);
                list.add(EmvTagDef.EMV_TAG_9F36_IC_ATC);
                list.add(EmvTagDef.EMV_TAG_82_IC_AIP);
                list.add(EmvTagDef.EMV_TAG_DF31_IC_IISSCRIRES);
                list.add(EmvTagDef.EMV_TAG_9F1A_TM_CNTRYCODE);
                list.add(EmvTagDef.EMV_TAG_9A_TM_TRANSDATE);
            } break;
            case FUNC_TC: {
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
                list.add(EmvTagDef.EMV_TAG_84_IC_DFNAME);
                list.add(EmvTagDef.EMV_TAG_9F09_TM_APPVERNO);
                list.add(EmvTagDef.EMV_TAG_9F1E_TM_IFDSN);
                list.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
            }break ;
        }
        return list;
    }
    public static  GetEmvDataResult GetEmvData(TRANSTYPE transType,boolean needparseic) {
        List<byte[]> list = GetTags(transType);
        return GetEmvData(list,needparseic);
    }
    /**
     * Reads PAN sequence number, PAN, track 2 equivalent data and expiry as LL fields, then 8
     * random bytes; waits 3000 ms with 3 as the third argument.
     */
    public static GetEmvICDataResult GetEmvICData(){
        MessageSend ms = new MessageSend(0x8004);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 3000, 3);
        GetEmvICDataResult gei = new GetEmvICDataResult();
        gei.commResult = mr.getCommRet();
        if(gei.commResult == COMMRET.NOERROR) {
            gei.PANSN_5F34 = mr.readLLByte();
            gei.PAN_5A = mr.readLLByte();
            gei.TRACK2EQUDATA_57 = mr.readLLByte();
            gei.APPEXPIREDATE_5F24 = mr.readLLByte();
            gei.random = mr.readBytes(8);
        }
        return gei;
    }
    /**
     * Same request as GetEmvICData() but reads only the four LL fields, so random stays unset.
     */
    public static GetEmvICDataResult GetEmvICData(String nothing){
        MessageSend ms = new MessageSend(0x8004);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 3000, 3);
        GetEmvICDataResult gei = new GetEmvICDataResult();
        gei.commResult = mr.getCommRet();
        if(gei.commResult == COMMRET.NOERROR) {
            gei.PANSN_5F34 = mr.readLLByte();
            gei.PAN_5A = mr.readLLByte();
            gei.TRACK2EQUDATA_57 = mr.readLLByte();
            gei.APPEXPIREDATE_5F24 = mr.readLLByte();
        }
        return gei;
    }

    /**
     * Sends 0 for approved and 1 otherwise, followed by the first onlineDatalen bytes of the host
     * data. Reply codes 1 to 4 map to SUCC, GAC2_AAC, GOTOONLINE and REJECT; 0xEF maps to
     * GOTOSTRIPE. Any other code, and any communication failure, gives FAIL, so authResult is
     * never left unset. Waits 20 s.
     */
    public static EmvDealOnlineRspResult EmvDealOnlineRsp(boolean approved, byte[] onlinedata, int onlineDatalen){
        MessageSend ms = new MessageSend(MFSDKManager.EXEC_ICCARD_SECOND_AUTHORIZATION);
        ms.Add((byte)(approved?0:1));
        ms.AddLL(onlinedata, onlineDatalen);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 20000);
        EmvDealOnlineRspResult rsultcode = new EmvDealOnlineRspResult();
        rsultcode.commResult = mr.getCommRet();
        if(rsultcode.commResult == COMMRET.NOERROR){
            byte v = mr.readByte();
            if(v == 1) {
                rsultcode.authResult = EMVDEALONLINERSP.SUCC;
            } else if(v == 2) {
                rsultcode.authResult = EMVDEALONLINERSP.GAC2_AAC;
            } else if(v == 3) {
                rsultcode.authResult = EMVDEALONLINERSP.GOTOONLINE;
            } else if(v == 4) {
                rsultcode.authResult = EMVDEALONLINERSP.REJECT;
            } else if(v == (byte) 0xEF){
                rsultcode.authResult = EMVDEALONLINERSP.GOTOSTRIPE;
            } else {
                rsultcode.authResult = EMVDEALONLINERSP.FAIL;
            }
        }else{
            rsultcode.authResult = EMVDEALONLINERSP.FAIL;
        }
        return rsultcode;
    }

    /**
     * Waits only 500 ms and reads no payload; the result carries just the communication status.
     */
    public static EndEmvResult EndEmv(){
        MessageSend ms = new MessageSend(MFSDKManager.END_ICCARD_STD);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 500);
        EndEmvResult eer = new EndEmvResult();
        eer.commResult = mr.getCommRet();
        return eer;
    }
	
    /**
     * The serial number is a fixed 15-character field, trimmed to drop padding. The version
     * strings are LL fields, and the QPS flag is derived from posVer by isSupportQps.
     */
    public static ReadPosInfoResult ReadPosInfo(){
        MessageSend ms = new MessageSend(MFSDKManager.GET_DEVINFO);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        ReadPosInfoResult rpir = new ReadPosInfoResult();
        rpir.commResult = mr.getCommRet();
        if(rpir.commResult == COMMRET.NOERROR){
            rpir.sn = mr.readString(15);
            rpir.sn = rpir.sn.trim();
            rpir.initStatus = UpayPub.convertPosStatus(mr.readByte());
            rpir.btype = mr.readByte();
            rpir.posVer = mr.readLLString(false);
            rpir.dataVer = mr.readLLString(false);
            rpir.customInfo = mr.readLLString(false);
            rpir.isSupportQPS = isSupportQps(rpir.posVer);
        }
        return rpir;
    }

    /**
     * Cache written by ReadPosInfo2 and ReadPosInfo_ktc, cleared by connectPos after a successful
     * handshake, and filled on demand by ReadCardHKRT when it is null.
     */
    static ReadPosInfoResult posinfo = null;
    /**
     * Accepts the reply only when it echoes command 0x8008; a NOERROR reply with any other command
     * becomes PARAMSERR and the cache is left as it was. Here the serial number is an LL string,
     * not the fixed 15 characters used by ReadPosInfo.
     */
    public static ReadPosInfoResult ReadPosInfo2(){
        MessageSend ms = new MessageSend(0x8008);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        ReadPosInfoResult rpir = new ReadPosInfoResult();
        rpir.commResult = mr.getCommRet();
        Log.d(TAG, "readPosInfo getCmd:" + mr.getCmd());
        Log.d(TAG, "readPosInfo commResult:" + rpir.commResult);
        if(rpir.commResult == COMMRET.NOERROR && mr.getCmd() == 0x8008){
            rpir.sn = mr.readLLString(false);
            rpir.sn = rpir.sn.trim();
            rpir.initStatus = UpayPub.convertPosStatus(mr.readByte());
            rpir.btype = mr.readByte();
            rpir.posVer = mr.readLLString(false);
            rpir.dataVer = mr.readLLString(false);
            rpir.customInfo = mr.readLLString(false);
            rpir.isSupportQPS = isSupportQps(rpir.posVer);

            posinfo=rpir;
        }else if(rpir.commResult == COMMRET.NOERROR){
            rpir.commResult = COMMRET.PARAMSERR;
        }
        return rpir;
    }

    /**
     * Reads the same layout as ReadPosInfo2 without checking the echoed command. posVer is
     * replaced with the fixed "1.0.00" after reading. isSupportQps is not called, so isSupportQPS
     * keeps its default. The result is cached in posinfo.
     */
    public static ReadPosInfoResult ReadPosInfo_ktc(){
        MessageSend ms = new MessageSend(0x8008);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);

        ReadPosInfoResult rpir = new ReadPosInfoResult();
        rpir.commResult = mr.getCommRet();
        if(rpir.commResult == COMMRET.NOERROR){
            rpir.sn = mr.readLLString(false);
            rpir.sn = rpir.sn.trim();
            rpir.initStatus = UpayPub.convertPosStatus(mr.readByte());
            rpir.btype = mr.readByte();
            rpir.posVer = mr.readLLString(false);
            rpir.posVer = "1.0.00";
            rpir.dataVer = mr.readLLString(false);
            rpir.customInfo = mr.readLLString(false);
            posinfo=rpir;
        }
        return rpir;
    }

    public static GetRandomResult GetRandomNum(){
        MessageSend ms = new MessageSend(MFSDKManager.GET_RANDOM);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        GetRandomResult grr = new GetRandomResult();
        grr.commResult = mr.getCommRet();
        if(grr.commResult == COMMRET.NOERROR){
            grr.randomNum = mr.readBytes(8);
        }
        return grr;
    }

    /**
     * Both codes go in with no length prefix; GetMTCode reads them back as 15 and 8 characters.
     */
    public static SetMTCodeResult SetMTCode(String mcode, String tcode){
        MessageSend ms = new MessageSend(MFSDKManager.SET_MTCODE);
        ms.Add(mcode);
        ms.Add(tcode);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        SetMTCodeResult st = new SetMTCodeResult();
        st.commResult = mr.getCommRet();
        return st;
    }

    public static GetMTCodeResult GetMTCode(){
        MessageSend ms = new MessageSend(MFSDKManager.GET_MTCODE);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        GetMTCodeResult gt = new GetMTCodeResult();
        gt.commResult = mr.getCommRet();
        if(gt.commResult == COMMRET.NOERROR){
            gt.mcode = mr.readString(15);
            gt.tcode = mr.readString(8);
        }
        return gt;
    }

    /**
     * Each argument is sent as a 2-byte integer in the order on time, off time, block time, count.
     */
    public static BeepResult Beep(int onTime, int offTime, int blockTime, int count){
        MessageSend ms = new MessageSend(MFSDKManager.BEEP);
        ms.AddInt2(onTime);
        ms.AddInt2(offTime);
        ms.AddInt2(blockTime);
        ms.AddInt2(count);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        BeepResult br = new BeepResult();
        br.commResult = mr.getCommRet();
        return br;
    }
    /**
     * The date string goes in raw, followed by the manufacturer ID byte. A reply with no payload
     * counts as success (bResult 0); otherwise its first byte is the status. connectPos relies on
     * bResult 0 to decide the handshake worked.
     */
    public static SetDateTimeResult SetDatetime(String dateTime,int timeout){
        MessageSend ms = new MessageSend(MFSDKManager.SET_DATETIME);
        ms.Add(dateTime);

        ms.Add(s_nManufacturerID);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, timeout);
        SetDateTimeResult sdtr = new SetDateTimeResult();
        sdtr.commResult = mr.getCommRet();
        if(sdtr.commResult == COMMRET.NOERROR){
            if(mr.isIndexEnd()){
                sdtr.bResult=0;
            }else {
                sdtr.bResult = mr.readByte();
            }
        }
        return sdtr;
    }
    /**
     * Uses a 100000 ms timeout.
     */
    public static SetDateTimeResult SetDatetime(String dateTime){
        return SetDatetime(dateTime,100000);
    }

    /**
     * Reads a fixed 14-character value, the same width as the yyyyMMddHHmmss text sent by
     * connectPos.
     */
    public static GetDateTimeResult GetDatetime(){
        MessageSend ms = new MessageSend(MFSDKManager.GET_DATETIME);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        GetDateTimeResult gtr = new GetDateTimeResult();
        gtr.commResult = mr.getCommRet();
        if(gtr.commResult == COMMRET.NOERROR){
            gtr.datetime = mr.readString(14);
        }
        return gtr;
    }

    /**
     * Passes a caller-built packet straight through with the default timeout; the caller parses
     * the reply.
     */
    public static MessageRecv Trans(final MessageSend ms){
        return MessageComm.blue_comm_prc(ms);
    }

    /**
     * Waits only 1500 ms; resetStatus is true when the reply byte is 0.
     */
    public static ResetPosResult ResetPos(){
        MessageSend ms = new MessageSend(MFSDKManager.RESET);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 1500);
        ResetPosResult rpr = new ResetPosResult();
        rpr.commResult = mr.getCommRet();
        if(rpr.commResult == COMMRET.NOERROR){
            rpr.resetStatus = (mr.readByte() == 0);
        }
        return rpr;
    }

    /**
     * Sends the first len bytes as an LL field and returns whatever LL block the device sends
     * back.
     */
    public static CommTestResult CommTest(byte[] data,int len,int ntimeout){
        MessageSend ms = new MessageSend(MFSDKManager.COMMTEST);
        ms.AddLL(data,len);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, ntimeout);
        CommTestResult ctr = new CommTestResult();
        ctr.commResult = mr.getCommRet();
        if(ctr.commResult == COMMRET.NOERROR){
            ctr.testdata = mr.readLLByte();
        }
        return ctr;
    }
    /**
     * Only the communication status is reported; no payload is read.
     */
    public static  PoweroffResult PoweroffPos(POWERACTION pa){
        MessageSend ms = new MessageSend(MFSDKManager.SHUTDOWN);
        ms.Add(pa.toByte());
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        PoweroffResult por = new PoweroffResult();
        por.commResult = mr.getCommRet();
        return por;
    }


    /**
     * One firmware-update step: status byte, size or offset, then the data as an LL field. The
     * reply is a status byte, a 2-character result code and 20 info bytes. For an UPDATEING step
     * with data, bUpdateSucc is true only when the SHA-1 digest of the sent bytes matches the
     * first 20 info bytes. For BEGIN, END or an empty chunk it is set true without a check.
     */
    public static UpdatePosResult UpdatePos(UPDATESTATUS us, int filesize, byte[] data, int datalen){
        MessageSend ms = new MessageSend(MFSDKManager.UPDATE);
        ms.Add(us.toByte());
        ms.Add(filesize);
        ms.AddLL(data, datalen);
        MessageRecv mr = MessageComm.blue_comm_prc(ms, 10000);

        UpdatePosResult upr  = new UpdatePosResult();
        upr.commResult = mr.getCommRet();
        if(upr.commResult == COMMRET.NOERROR){
            upr.resstatus = UPDATESTATUS.frombyte(mr.readByte());
            upr.rescode =UPDATERESCODE.fromString(mr.readString(2));
            upr.info = mr.readBytes(20);
            if(us == UPDATESTATUS.UPDATEING && datalen>0) {
                try{
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(data, 0, datalen);
                    byte[] b = md.digest();
                    if(Misc.memcmp(b, upr.info, b.length)==0){
                        upr.bUpdateSucc = true;
                    }
                }catch (NoSuchAlgorithmException e){e.printStackTrace();upr.bUpdateSucc = false;}
            }else{
                upr.bUpdateSucc = true;
            }
        }
        return upr;
    }


    /**
     * Sends BEGIN with the total size, then chunks of up to 512 bytes, passing the byte offset in
     * the size slot. A running SHA-1 covers the whole image, and END carries that 20-byte digest.
     * A 1300-byte image goes out at offsets 0, 512 and 1024 with lengths 512, 512 and 276. The
     * loop stops at the first communication error, non-SUCC code or chunk-digest mismatch.
     */
    public static UpdatePosResult UpdatePos(IUpdatePosProc uppos){
        final int BUFMAX = 512;
        UpdatePosResult upr = new UpdatePosResult();
        try {
            byte[] buf = new byte[BUFMAX];
            MessageDigest md = MessageDigest.getInstance("SHA");
            int filesize = uppos.totalsize(), idx=0, sendlen = 0;
            upr = UpdatePos(UPDATESTATUS.BEGIN,filesize, null, 0);
            while(idx < filesize &&  (upr.commResult==COMMRET.NOERROR) && upr.rescode==UPDATERESCODE.SUCC && upr.bUpdateSucc){
                // The progress callback runs before each read, so it reports the offset already
                // sent.
                uppos.UpdateProcess(filesize,idx);
                sendlen = uppos.read(buf, 0, BUFMAX);
                md.update(buf, 0, sendlen);
                upr = UpdatePos(UPDATESTATUS.UPDATEING,idx, buf, sendlen);
                idx+=sendlen;
            }
            if(upr.commResult==COMMRET.NOERROR && upr.rescode==UPDATERESCODE.SUCC && upr.bUpdateSucc){
                byte[] b = md.digest();
                upr = UpdatePos(UPDATESTATUS.END,0, b, b.length);
                if(upr.commResult==COMMRET.NOERROR && upr.rescode==UPDATERESCODE.SUCC) {

                }
            }else{
                Log.v(TAG,"UpdatePos "+upr.getErrorMsg());
            }
        } catch (IOException e) {e.printStackTrace();
            upr = new UpdatePosResult();
            upr.commResult = COMMRET.OTHERERR;
        } catch (NoSuchAlgorithmException e) {e.printStackTrace();}
        return upr;
    }

    /**
     * Parses the connect string into key/value pairs and sends four fields: leadingnumber and
     * npacklen as shorts, nfudu and termtype as bytes. Missing keys fall back to
     * ModelConnectInfo.defaultv[3] for the first field and 0 for the rest. A non-numeric value
     * throws NumberFormatException. The raw reply is returned unparsed.
     */
    public static MessageRecv SetDevParams(String devices,int timeout){
        Map<String,String> mp = ModelConnectInfo.connectparse(devices);
        MessageSend ms = new MessageSend(0x1DAA);
        if(mp.containsKey("leadingnumber"))
            ms.Add((short) Integer.parseInt(mp.get("leadingnumber")));
        else
            ms.Add((short) ModelConnectInfo.defaultv[3]);
        if(mp.containsKey("npacklen"))
            ms.Add((short) Integer.parseInt(mp.get("npacklen")));
        else
            ms.Add((short) 0);
        if(mp.containsKey("nfudu"))
            ms.Add((byte) Integer.parseInt(mp.get("nfudu")));
        else
            ms.Add((byte) 0);
        if(mp.containsKey("termtype"))
            ms.Add((byte) Integer.parseInt(mp.get("termtype")));
        else
            ms.Add((byte) 0);

        MessageRecv mr = MessageComm.blue_comm_prc(ms, timeout);
        return mr;
    }
    /**
     * Opens the transport with the address taken from the connect string. In audio mode it sends
     * device parameters with a 1 s timeout. It then writes the current time with a 5 s timeout as
     * the handshake: the device must answer with status 0. The do/while(false) lets each failed
     * step break out and skip the rest.
     */
    public static ConnectPosResult connectPos(String devices){
        long lastTicks = System.currentTimeMillis();
        Log.i(TAG,"connectPos  start ticks="+lastTicks);
        String otherparam = ModelConnectInfo.getConnectAddress(devices);
        boolean bCon = MessageComm.connect(otherparam);
        ConnectPosResult result=new ConnectPosResult();
        result.errmsg="Connection failed";
        result.bConnected=bCon;
        do{
            if(!result.bConnected)
                break;
            if(GetMode()==CONNECTMODE.AUDIO){
                // Only CANCEL counts as failure here; any other error from this step lets the
                // handshake continue.
                if(SetDevParams(otherparam,1000).getCommRet() == COMMRET.CANCEL)
                    result.bConnected=false;
                if(!result.bConnected)
                    break;
            }
            // yyyyMMddHHmmss always yields 14 digits, the width GetDatetime reads back.
            Date dt = new Date();
            SimpleDateFormat simple = new SimpleDateFormat("yyyyMMddHHmmss");
            String sValDt = simple.format(dt);
            SetDateTimeResult sr = Controler.SetDatetime(sValDt, 5000);
            if(sr.commResult==COMMRET.NOERROR){
                result.bConnected = (sr.bResult==0);
                // A successful handshake clears the cached device info, so ReadCardHKRT queries
                // the newly connected device again.
                posinfo=null;
            }else{
                result.bConnected=false;
            }
        }while(false);
        // The transport opened but the handshake failed, so it is closed again to avoid leaving a
        // half-open link.
        if(bCon && !result.bConnected)
            Controler.disconnectPos();
        // The error text defaults to the volume/recording hint; the later checks replace it when
        // Init was never run or no headset is plugged in.
        if(GetMode()==CONNECTMODE.AUDIO){
            result.audioBpsBase =MfAudioRecord.getBpsBase();
            if(!result.bConnected) {
                result.errmsg = "Make sure the sound is turned off, the volume is the highest, and recording is allowed";
                if(MfAudioTrack.headsetPlugReceiver==null){
                    result.errmsg = "Controler.Init() Not called";
                }else if(!MfAudioTrack.headsetPlugReceiver.isHeadSetConnect){
                    result.errmsg = "Audio device is not plugged in";
                }
            }
        }

        Log.i(TAG,"connectPos  "+result.bConnected+" ticks="+(System.currentTimeMillis()-lastTicks));
        return result;
    }



    /**
     * Sends a constant 1 byte and a 0 short ahead of the LL parameter string; bsucc is true when
     * the reply byte is 0.
     */
    public static SetDeviceParamsResult SetDeviceParams(String params){
        MessageSend ms = new MessageSend(0x8002);
        ms.Add((byte)1);
        ms.Add((short)0);
        ms.AddLL(params);

        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        SetDeviceParamsResult result = new SetDeviceParamsResult();
        result.commResult = mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR)
            result.bsucc = (mr.readByte()==0);
        return result;
    }

    /**
     * Sends two shorts, 0 and 1024, and reads a status byte followed by an LL string.
     */
    public static GetDeviceParamsResult GetDeviceParams(){
        MessageSend ms = new MessageSend(0x8003);
        ms.Add((short)0);
        ms.Add((short)1024);

        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        GetDeviceParamsResult result = new GetDeviceParamsResult();
        result.commResult = mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            result.bsucc = (mr.readByte()==0);
            result.params = mr.readLLString(false);
        }
        return result;
    }

    /**
     * Uses the same command and layout as SetDeviceParams with type in place of the 0 short, so it
     * writes data to the device. It returns true only when communication succeeds and the status
     * byte is 0.
     */
    public static boolean GetDeviceData(short type,byte[] data){
        boolean bsucc=false;
        MessageSend ms = new MessageSend(0x8002);
        ms.Add((byte)1);
        ms.Add(type);
        ms.AddLL(data);

        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        SetDeviceParamsResult result = new SetDeviceParamsResult();
        result.commResult = mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            bsucc = (mr.readByte()==0);
        }
        return bsucc;
    }
    /**
     * Returns the LL payload only when communication succeeds and the status byte is 0; otherwise
     * it returns null.
     */
    public static byte[] GetDeviceData(){
        MessageSend ms = new MessageSend(0x8003);
        ms.Add((short)0);
        ms.Add((short)1024);

        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        GetDeviceParamsResult result = new GetDeviceParamsResult();
        result.commResult = mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            result.bsucc = (mr.readByte()==0);
            if(result.bsucc)
                return mr.readLLByte();
        }
        return null;
    }


    public static void disconnectPos(){
        MessageComm.disconnect();
        Log.i(TAG, "disconnectPos  ");
    }

    public static boolean posConnected(){
        return MessageComm.isConnected();
    }
    /**
     * Raises MessageComm's cancel flag; a pending exchange then reports CANCEL, which connectPos
     * checks for.
     */
    public static void CancelComm(){
        MessageComm.setcancel(true);
    }

    /**
     * Reads a fixed 20-character serial and a 16-character identifier.
     */
    public static GetCSwiperKsnResult GetCSwiperKsn(){
        MessageSend ms = new MessageSend(0x8007);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        GetCSwiperKsnResult result = new GetCSwiperKsnResult();
        result.commResult = mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            result.sn=mr.readString(20);
            result.padid=mr.readString(16);
        }
        return result;
    }
    public static void test(Context context,String chanel){
        CommTestHelper.test(context, chanel);
    }

    /**
     * Each call creates a new BaseSwiper; the message listener may be null.
     */
    public static  ISwiper getISwiper(){
        return getISwiper(null);
    }
    public static  ISwiper getISwiper(ISwiperMsg iswiperMsg){
        ISwiper iswiper = new BaseSwiper(iswiperMsg);
        return iswiper;
    }




    /**
     * Publishes the param's step listener in onstep for the duration of the read. A sale with
     * amount 0 first asks the device for an amount (step 4). A communication error there returns
     * that error. A non-zero input status returns cardType 0 with NOERROR. The card command waits
     * card timeout + PIN timeout + 10 seconds, e.g. 60 + 30 + 10 gives 100000 ms.
     */
    public static ReadCardResult ReadCard(ReadCardParam param) {
        ReadCardResult readCardResult = new ReadCardResult();

        onstep = param.getOnSteplistener();

        if(param.getAmount()==0 && param.getTransType()==TRANSTYPE.FUNC_SALE){
            // step 4: amount input on the device
            if(onstep!=null)onstep.onStep((byte) 4);
            InputAmountResult iar = InputAmount(param.getAmountTimeout(), param.getTransName());
            readCardResult.commResult = iar.commResult;
            if(iar.commResult != COMMRET.NOERROR)
                return readCardResult;
            if(iar.binput != 0){
                readCardResult.cardType=0;
                return readCardResult;
            }
            // The device sends the amount as 12 ASCII digits, which parseLong turns into the
            // minor-unit amount the packet is built from.
            param.setAmount(Long.parseLong(iar.amount));
        }

        MessageSend messageSend = new MessageSend(0x8009);
        // The param writes its own fields into the packet, so it must run after the amount is
        // final.
        param.setMessageSend(messageSend);
        MessageRecv mr = MessageComm.blue_comm_prc(messageSend,(param.getCardTimeout()+param.getPinTimeout()+10)*1000);
        readCardResult.commResult = mr.getCommRet();
        if(readCardResult.commResult == COMMRET.NOERROR) {
            readCardResult.loadFromMessageRecv(mr);
            readCardResult.setAmount(param.getAmount());
        }
        // Cleared only on this path; the early returns above leave onstep set.
        onstep=null;
        return readCardResult;
    }



    /**
     * Callback type stored in searchDev; startSearchDev registers it and stopSearchDev clears it.
     */
    public interface IonSearchDev{
        void onSearchDev(BluetoothDevice device);
    }
    static public IonSearchDev searchDev =null;

    /**
     * Drops any device connection first, then enables the adapter if it is off. Cancelling before
     * starting makes each call begin a fresh discovery rather than joining one in progress.
     */
    public static void startSearchDev( IonSearchDev iSearchDev){
        Controler.disconnectPos();
        searchDev=iSearchDev;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(!bluetoothAdapter.isEnabled())
            bluetoothAdapter.enable();
        bluetoothAdapter.cancelDiscovery();
        bluetoothAdapter.startDiscovery();
    }
    public static void stopSearchDev(){
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.cancelDiscovery();
        searchDev=null;
    }

    /**
     * The command code is sent as an LL string; waits 3000 ms and lets the result decode the
     * reply.
     */
    public static GetTusnInfoResult GetTusnInfo(String sComandCode){
        MessageSend ms = new MessageSend(0x800B);
        ms.AddLL(sComandCode);

        MessageRecv mr = MessageComm.blue_comm_prc(ms,3000);
        GetTusnInfoResult result = new GetTusnInfoResult();
        result.commResult = mr.getCommRet();
        if(result.commResult == COMMRET.NOERROR) {
            result.loadFromMessageRecv(mr);
        }
        return result;
    }

    /**
     * Builds a result string from six EMV tags. The prefix is "71" when CID is "00" (type 1) or
     * when CID is "40" and bit 0x40 of TVR byte 4 is set (type 2); otherwise it is "61". Next
     * comes "00" or "01" from an AID prefix comparison, then a result code, the amount in hex, the
     * currency without its first digit and, for types 1 and 2, two type digits. Returns "" on
     * communication failure.
     */
    public static String GetResultDetail(){
        List<byte[]> list = new ArrayList<byte[]>();
        list.add(EmvTagDef.EMV_TAG_8A_TM_ARC);
        list.add(EmvTagDef.EMV_TAG_9F06_TM_AID);
        list.add(EmvTagDef.EMV_TAG_95_TM_TVR);
        list.add(EmvTagDef.EMV_TAG_9F27_IC_CID);
        list.add(EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN);
        list.add(EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
        GetEmvDataResult gedr = GetEmvData(list);
        String sresult="";
        if( gedr.commResult == COMMRET.NOERROR ) {
            HashMap<String,byte[]> map  = Misc.tlv2Map(gedr.tlvData, gedr.tlvData.length);
            byte[] aid = Misc.getMapbytes(map, EmvTagDef.EMV_TAG_9F06_TM_AID);
            byte[] faid = new byte[]{(byte) 0xa0,0x00,0x00,0x03,0x33};
            boolean isEqubank = Misc.memcmp(aid, faid,faid.length)==0;
            String scid=Misc.hex2asc(Misc.getMapbytes(map, EmvTagDef.EMV_TAG_9F27_IC_CID));
            String cardtype = "0";

            if( scid.equals("00") ) {
                cardtype = "1" ;
            } else {
                byte[] tvr = Misc.getMapbytes(map, EmvTagDef.EMV_TAG_95_TM_TVR);
                if(  scid.equals( "40")  && (tvr[4]&0x40)!=0 )
                    cardtype = "2" ;
            }
            if(  cardtype.equals("1") || cardtype.equals("2") )
            {
                // For type 1 the authorisation response code Z1 adds "11", Z3 adds "13" and
                // anything else "00"; type 2 always adds "05".
                sresult = "71"+(isEqubank?"00":"01") ;
                String arc = new String(Misc.getMapbytes(map, EmvTagDef.EMV_TAG_8A_TM_ARC));
                if( cardtype.equals("1") ) {
                    if(arc.equals("Z1")) {
                        sresult+=("11");
                    } else if(arc.equals("Z3")) {
                        sresult+=("13");
                    } else {
                        sresult+=("00");
                    }
                }
                else if( cardtype.equals("2") )
                    sresult+=("05");
                else
                    sresult+=("00");
                sresult+=(Misc.hex2asc(Misc.getMapbytes(map, EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN)));
                byte[] bs = Misc.getMapbytes(map, EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
                // The two currency bytes give four hex characters and the first is dropped, e.g.
                // bytes 01 23 give "0123" and then "123".
                sresult+=(Misc.hex2asc(bs).substring(1));
                sresult+=(cardtype);
                sresult+=(cardtype.equals("2")?"2":"0") ;
            }else{
                sresult = "61"+(isEqubank?"00":"01") ;
                sresult+=("00");
                sresult+=(Misc.hex2asc(Misc.getMapbytes(map, EmvTagDef.EMV_TAG_9F02_TM_AUTHAMNTN)));
                byte[] bs = Misc.getMapbytes(map, EmvTagDef.EMV_TAG_5F2A_TM_CURCODE);
                sresult+=(Misc.hex2asc(bs).substring(1));
            }
        }
        return sresult;
    }

    /**
     * Appends a 3-digit decimal length and the value to content, e.g. ("02", "ABCDE") returns
     * "02005ABCDE". For null or empty value content comes back unchanged.
     */
    private static String  comm_msg_pub_add_tlv(String content,String value){
        if (value!=null && value.length()>0) {
            content+=Misc.fillstr(value.length(), "0", 3, 0);
            content+=value;
        }
        return content;
    }

    /**
     * Nests five fields inside an "A2" field using the 3-digit-length format. The first field
     * becomes "0100203" because "03" has length 2. The outer string is length-prefixed by
     * byte2LLxx and returned as hex text. The TUSN reply's status is not checked; null fields are
     * skipped by the helper.
     */
    public static String  Get59data(String sComandCode){
        GetTusnInfoResult g = Controler.GetTusnInfo(sComandCode );
        String sTmp = "" ;
        sTmp += comm_msg_pub_add_tlv( "01", "03" );
        sTmp += comm_msg_pub_add_tlv( "02", g.tusn );
        sTmp += comm_msg_pub_add_tlv( "03", g.random );
        sTmp += comm_msg_pub_add_tlv( "04", g.sndata );
        sTmp += comm_msg_pub_add_tlv( "05", "V1.53   "  );
        sTmp = comm_msg_pub_add_tlv( "A2", sTmp );
        byte[] sbuf = Misc.byte2LLxx(sTmp.getBytes());
        return  Misc.hex2asc(sbuf);
    }



    /**
     * Writes a one-byte tag, a one-byte length and the string's characters at idx, returning the
     * index after them. Tag 0x04 with "03" writes 04 02 '0' '3' and advances idx by 4. Null or
     * empty data writes nothing and returns idx unchanged. The length byte wraps past 255.
     */
    private static int ecsn_tlv2_data(byte[] buf,int idx,byte tl,String sData){
        if(sData!=null && sData.length() >0) {
            int l= sData.length();
            buf[idx+0]=tl;
            buf[idx+1]=(byte)sData.length();
            Misc.memcpy(buf,idx+2,sData,l);
            idx+=l+2;
        }
        return idx;
    }

    /**
     * Lays out "PI", a 3-digit decimal length and the binary TLVs, then returns the whole buffer
     * as hex text; e.g. 30 TLV bytes give a 35-byte buffer starting "PI030". Returns null when the
     * TUSN request fails.
     */
    public static String  Get59dataPI(String sComandCode){
        String ostr=null;
        GetTusnInfoResult g = Controler.GetTusnInfo(sComandCode );
        if(g.commResult == COMMRET.NOERROR) {
            byte[] drbuf = new byte[512];
            int idx = 0;
            idx = ecsn_tlv2_data(drbuf, idx, (byte) 0x04, "03");
            idx = ecsn_tlv2_data(drbuf, idx, (byte) 0x05, g.tusn);
            idx = ecsn_tlv2_data(drbuf, idx, (byte) 0x06, g.random);
            idx = ecsn_tlv2_data(drbuf, idx, (byte) 0x07, g.sndata);
            idx = ecsn_tlv2_data(drbuf, idx, (byte) 0x08, "V1.53   ");
            byte[] data = new byte[idx + 5];
            Misc.memcpy(data, 0, "PI", 2);
            Misc.memcpy(data, 2, Misc.fillstr(idx, "0", 3, 0), 3);
            Misc.memcpy(data, 5, drbuf, 0, idx);
            ostr = Misc.hex2asc(data);
        }
        return ostr;
    }


    /**
     * Builds the same five fields as Get59data with MakeTlv and 3-digit lengths, with the version
     * padded to 8 characters with spaces. Returns null when the TUSN request fails.
     */
    public static String getField59DataDxy(String field59data){
        String ostr=null;
        GetTusnInfoResult g = Controler.GetTusnInfo(field59data );
        if(g.commResult == COMMRET.NOERROR) {
            String sTmp = "" ;
            sTmp+= MakeTlv.addTlv("04","03",3);
            sTmp+= MakeTlv.addTlv("05",g.tusn,3);
            sTmp+= MakeTlv.addTlv("06",g.random,3);
            sTmp+= MakeTlv.addTlv("07",g.sndata,3);
            sTmp+= MakeTlv.addTlv("08",MakeTlv.fillstr("V1.53"," ", 8,1),3);
            sTmp = MakeTlv.addTlv("A2",sTmp,3);
            ostr= sTmp;
        }
        return ostr;
    }


    /**
     * Returns the device status byte on success and -1 on a communication error; waits 10 s.
     */
    public static int updateWorkKey(byte[] keydata){
        MessageSend ms = new MessageSend(0x800C);
        Log.w(TAG, "updateWorkKey data.length" + keydata.length);
        ms.AddLL(keydata,keydata.length);
        MessageRecv mr = MessageComm.blue_comm_prc(ms,10000);
        CommEnum.COMMRET commRet =mr.getCommRet();
        if(commRet == COMMRET.NOERROR) {
            return mr.readByte();
        }else{
            Log.w(TAG, "updateWorkKey " + commRet.toDisplayName());
            return -1;
        }
    }


    /**
     * Disables PIN entry when a positive PIN-free limit exceeds the amount and forces a 6-digit
     * maximum. 5F34 is added to the tags for the transaction type. The limit is compared with the
     * amount as passed in, before ReadCard may prompt for one. After a successful read, missing
     * PIN block or IC data become 24 'F' characters, and a MAC is computed over order ID, track 2,
     * PIN block, PSAM ID and device serial.
     */
    public static  ReadCardResult ReadCardHKRT(ReadCardParam param){
        if(param.getPinPassAmt()>0 && param.getPinPassAmt()>param.getAmount())
            param.setPinInput((byte)0);
        else
            param.setPinInput((byte)1);
        param.setPinMaxLen((byte) 6);

        List<byte[]> hklist = GetTags(param.getTransType());
        hklist.add(EmvTagDef.EMV_TAG_5F34_IC_PANSN);
        param.setTags(hklist);
        ReadCardResult result=ReadCard(param);
        if(result.isSucc()){
            String trackdata2 = result.track2;
            if(result.pinblock == null || result.pinblock.length()==0){
                result.pinblock = "FFFFFFFFFFFFFFFFFFFFFFFF";
            }
            if(result.icData == null || result.icData.length()==0){
                result.icData = "FFFFFFFFFFFFFFFFFFFFFFFF";
            }

            String pinblock = result.pinblock;
            String psamID = result.getPsamID();
            // The device serial is needed for the MAC, so the info is fetched once and reused from
            // the cache on later reads.
            if(posinfo==null)
                posinfo = ReadPosInfo2();
            String posSN = posinfo.sn;

            // The order ID's bytes are hex-encoded first so every part is hex text, e.g. "AB"
            // becomes "4142". The concatenation is then converted back to bytes for CalMac.
            String macdata = Misc.hex2asc(param.getOrderid().getBytes())+trackdata2+pinblock+psamID+posSN;
            byte[] maclist = Misc.asc2hex(macdata, macdata.length(),0);
            result.mac = Misc.hex2asc(CalMac(MACALG.ENCRYPTION_MAC_UPAY,maclist,maclist.length).macvalue);
        }
        return result;
    }



    /**
     * Sends a command byte and channel; returns the LL payload as hex text only when the status
     * byte is 0, and null on any failure.
     */
    public static String ic_ctrl(byte cmd, byte channel){
        MessageSend ms = new MessageSend(0x1C08);
        ms.Add(cmd);
        ms.Add(channel);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        CommResult cmresult = new CommResult();
        cmresult.commResult = mr.getCommRet();
        if(cmresult.commResult == COMMRET.NOERROR) {
            if(mr.readByte()==0) {
                return Misc.hex2asc(mr.readLLByte());
            }
        }
        return null;
    }


    /**
     * Unlike ic_ctrl no status byte is read; the LL payload is returned as is, or null on a
     * communication error.
     */
    public static byte[] ic_cmd(byte ic_cmd,byte[] ibuf){
        MessageSend ms = new MessageSend(0x1C09);
        ms.Add(ic_cmd);
        ms.AddLL(ibuf);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        CommResult cmresult = new CommResult();
        cmresult.commResult = mr.getCommRet();
        if(cmresult.commResult == COMMRET.NOERROR) {
            return mr.readLLByte();
        }
        return null;
    }

    /**
     * Puts every buffer into one packet as consecutive LL fields and reads LL fields back until
     * the reply is exhausted. A communication error gives an empty list, not null.
     */
    public static List<byte[]> ic_cmdbatch(byte ic_cmd,List<byte[]> ibuf){
        List<byte[]>  ret = new ArrayList<byte[]>();
        MessageSend ms = new MessageSend(0x1C09);
        ms.Add(ic_cmd);
        for(byte[] sb : ibuf){
            ms.AddLL(sb);
        }
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        CommResult cmresult = new CommResult();
        cmresult.commResult = mr.getCommRet();
        if(cmresult.commResult == COMMRET.NOERROR) {
            while(!mr.isIndexEnd())
            ret.add(mr.readLLByte());
        }
        return ret;
    }



    /**
     * The timeout is sent as one byte of seconds, and the wait is that many seconds plus 10 ms.
     * The text is UTF-8 in an LL field.
     */
    public static ScreenShowResult screen_show(String msg, int timeout)  {
        ScreenShowResult ssr = new ScreenShowResult();
        MessageSend ms  = new MessageSend(0x800F);
        ms.Add((byte)timeout);
        try {
            ms.AddLL(msg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MessageRecv mr = MessageComm.blue_comm_prc(ms,timeout*1000+10);
        ssr.commResult = mr.getCommRet();
        if(ssr.commResult==COMMRET.NOERROR){
            ssr.ret =mr.readByte();
        }
        return ssr;
    }
    /**
     * On success the reply is one LL string stored as addr.
     */
    public static OtaSwitchResult ota_switch(){
        OtaSwitchResult osr = new OtaSwitchResult();
        MessageSend ms  = new MessageSend(0x9001);
        MessageRecv mr = MessageComm.blue_comm_prc(ms,5000);
        osr.commResult = mr.getCommRet();
        if(osr.commResult==COMMRET.NOERROR){
            osr.addr=mr.readLLString(false);
        }
        return osr;
    }

    /**
     * The hex text is converted to bytes and sent as an LL field; success means only that the
     * exchange completed, since no status byte is read.
     */
    public static boolean SetEmvParamTlv(String params){
        Log.d(TAG, "SetEmvParam:"+params);
        MessageSend ms  = new MessageSend(MFSDKManager.SET_ICCARD_TRADE_ATTR);
        ms.AddLL(Misc.asc2hex(params));
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        return (mr.getCommRet()==COMMRET.NOERROR);
    }

    /**
     * Unlike SetEmvParamTlv the converted bytes go in with no length prefix.
     */
    public static boolean SetEmvParam(String params){
        MessageSend ms  = new MessageSend(0x9012);
        ms.Add(Misc.asc2hex(params, params.length(),1));
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        return (mr.getCommRet()==COMMRET.NOERROR);
    }

    /**
     * Key serial, slot and both key arrays go in raw; the reply is a status byte (0 means loaded)
     * and a 4-byte check value.
     */
    public static LoadDukptResult LoadDukpt(byte keysn ,KEYINDEX index,byte[] key0,byte[] key1){
        MessageSend ms = new MessageSend(0x9040);
        ms.Add(keysn);
        ms.Add(index.toByte());
        ms.Add(key0);
        ms.Add(key1);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        LoadDukptResult result= new LoadDukptResult();
        result.commResult = mr.getCommRet();
        if(mr.getCommRet()==COMMRET.NOERROR) {
            result.loadResult = (mr.readByte() == 0);
            result.checkvalue = mr.readBytes(4);
        }
        return result;
    }


    /**
     * getEnclosingRectangle returns left, top, width, height. The +1 makes the copy one column and
     * one row larger, e.g. [4, 4, 21, 21] gives a 22x22 matrix copied from x and y 4 to 25.
     */
    private static BitMatrix deleteWhite(BitMatrix matrix) {
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2] + 1;
        int resHeight = rec[3] + 1;
        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                if (matrix.get(i + rec[0], j + rec[1])) resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }
    /**
     * Returns null for null or empty text and for encoder failures. It encodes at error-correction
     * level L with no margin, crops to the dark area, and packs that area one bit per pixel, most
     * significant bit first. Each row is (width+7)/8 bytes, so a 100-pixel-wide area uses 13 bytes
     * per row.
     */
    public static byte[] createQRcodeImage(int wh, String text) {
        try {
            if(text==null || "".equals(text) || text.length() < 1) {
                return null;
            }
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);
            hints.put(EncodeHintType.MARGIN, 0);
            QRCodeWriter writer = new QRCodeWriter();
            BitMatrix matrix = writer.encode(text, BarcodeFormat.QR_CODE, wh, wh, hints);
            int[] rec = matrix.getEnclosingRectangle();
            int resWidth = rec[2];
            int resHeight = rec[3];
            int emx = resWidth+rec[0];
            int emh = resHeight+rec[1];
            int size = (resWidth+7)/8*resHeight;
            byte[] pixels = new byte[size];
            // Every bit starts at 1, so light pixels stay 1 and only dark pixels need changing.
            Misc.memset(pixels,255,size);
            int idx=0;
            // one bit per module, rows padded to whole bytes, dark modules cleared
            for(int j = rec[1]; j < emh; j++) {
                // nbits counts bit positions 1 to 8 within the current byte; position 1 maps to
                // 0x80 and position 8 to 0x01.
                int nbits=1;
                for (int i = rec[0]; i < emx; i++) {

                    // After eight pixels the next byte is used, so a 21-pixel row moves on at
                    // pixels 9 and 17.
                    if(nbits>8){
                        idx++;
                        nbits=1;
                    }
                    if(matrix.get(i,j))
                        pixels[idx]^=1<<(8-nbits);
                    nbits++;
                }
                // Finishes the row's last byte, padded or not. A 16-pixel row advances idx once
                // inside the loop and once here, 2 in total, which matches (16+7)/8.
                idx++;
            }
            return pixels;
        }catch (WriterException e){
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Sends timeout and display type as bytes, then the bitmap as an LL field; the wait is the
     * device timeout plus 10 s.
     */
    public static ShowBitMapResult ShowBitMap(int showtype,int timeout, byte[] data){
        MessageSend ms = new MessageSend(0x8010);
        ms.Add((byte)timeout);
        ms.Add((byte)showtype);
        ms.AddLL(data);
        ShowBitMapResult ssr = new ShowBitMapResult();
        MessageRecv mr = MessageComm.blue_comm_prc(ms,(timeout+10)*1000);
        ssr.commResult = mr.getCommRet();
        if(ssr.commResult==COMMRET.NOERROR){
            ssr.showret =mr.readByte();
        }
        return ssr;
    }

    /**
     * binput starts at -1, so a communication error reads as -1; status 0 means the entered text
     * follows as an LL string.
     */
    public static InputNumberResult InputNumber(int timeout, String content, byte minpwdlen){
        InputNumberResult ssr = new InputNumberResult();
        MessageSend ms = new MessageSend(0x800E);
        ms.Add((byte)timeout);
        ms.AddLL(content);
        ms.Add(minpwdlen);
        ssr.binput=-1;
        MessageRecv mr = MessageComm.blue_comm_prc(ms,(timeout+10)*1000);
        ssr.commResult = mr.getCommRet();
        if(ssr.commResult==COMMRET.NOERROR){
            ssr.binput = mr.readByte();
            if(ssr.binput==0) {
                ssr.content = mr.readLLString(false);
            }
        }
        return ssr;
    }


    /**
     * On status 0 the reply holds 12 raw bytes, turned into a string with the default charset;
     * ReadCard parses that as a long.
     */
    public static InputAmountResult InputAmount(int timeout, String content){
        InputAmountResult iar = new InputAmountResult();
        MessageSend ms = new MessageSend(0x800D);
        ms.Add((byte)timeout);
        ms.AddLL(content);
        iar.binput=-1;

        MessageRecv mr = MessageComm.blue_comm_prc(ms,(timeout+10)*1000);
        iar.commResult = mr.getCommRet();
        if(iar.commResult==COMMRET.NOERROR){
            iar.binput = mr.readByte();
            if(iar.binput==0) {
                byte[] ibuf = mr.readBytes(12);
                iar.amount = new String(ibuf);
            }
        }
        return iar;
    }


    /**
     * Only stores the callback in waitEvnet; no device request is made here.
     */
    public interface IEventCallback{
        void onEvent(int eventtype, int eventdata);
    }
    public static IEventCallback waitEvnet =null;
    public static void WaitEvent(IEventCallback event){
        waitEvnet=event;
    }
    static DeviceParamterHelper dph = new DeviceParamterHelper();

    /**
     * key is an ordinal into DeviceParamter.values(), so a value outside its range throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean addParameter(int key,String valude){
        DeviceParamter dp = DeviceParamter.values()[key];
        return dph.addParameter(dp,valude);
    }

    public static String getParameter(int key){
        DeviceParamter dp = DeviceParamter.values()[key];
        return dph.getParameter(dp);
    }

    /**
     * Success means only that the exchange completed; no status byte is read.
     */
    public static boolean set_order(int order){
        MessageSend ms  = new MessageSend(0x900A);
        ms.Add(order);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        return (mr.getCommRet() == COMMRET.NOERROR);
    }



    /**
     * Reads four bytes but uses only the first two, low byte first: 0x34, 0x12 gives 52 + 18 x 256
     * = 4660. Returns -1 on a communication error.
     */
    public static  int get_order(){
        int res =-1;
        MessageSend ms = new MessageSend(0x900B);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        if (mr.getCommRet() == COMMRET.NOERROR) {
            byte[] ibuf = mr.readBytes(4);
            res =((ibuf[0]&0xff)+(ibuf[1]&0xff)*256);
        }
        return res;
    }
    /**
     * Sends the ID as two bytes, low byte first: 4660 becomes 0x34, 0x12. Bits above 16 are
     * dropped.
     */
    public static boolean order_ring(int orderid){
        MessageSend ms  = new MessageSend(0x900C);
        byte[] data = new byte[2];
        data[1]=(byte)(orderid>>8&0xff);
        data[0]=(byte)(orderid&0xff);
        ms.Add(data);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        return (mr.getCommRet() == COMMRET.NOERROR);
    }

    /**
     * The result keeps the param's operation code, and the param writes its own fields into the
     * packet before sending; the reply is handed to the result only on NOERROR.
     */
    public static M1CardCtrlResult M1CardCtrl(M1CardCtrlParam param){
        M1CardCtrlResult result =new M1CardCtrlResult();
        result.setCode(param.getCode());
        MessageSend ms = new MessageSend(0x2001);
        param.setSend(ms);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        result.commResult =mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            result.setMessageRecv(mr);
        }
        return result;
    }


    /**
     * Action 1 sent after the channel selects power-on; HKCardPowerOff uses the same command with
     * action 2. Returns true only when the status byte is 0.
     */
    public static boolean HKCardPowerOn(byte cardchannel){
        MessageSend ms  = new MessageSend(0x4001);
        ms.Add(cardchannel);
        ms.Add(1);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        CommResult result = new CommResult();
        result.commResult =mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            return mr.readByte()==0;
        }
        return false;
    }
    public static boolean HKCardPowerOff(byte cardchannel){
        MessageSend ms  = new MessageSend(0x4001);
        ms.Add(cardchannel);
        ms.Add(2);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        CommResult result = new CommResult();
        result.commResult =mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            return mr.readByte()==0;
        }
        return false;
    }
    /**
     * Sends card type, timeout, the order bytes raw and the description as an LL string. The wait
     * uses the default timeout, not timeout. The reply gives the detected type and an LL data
     * block.
     */
    public static NfcSearchCardResult HKCardSearch(byte cardtype,int timeout,byte[] order,String des){
        MessageSend ms  = new MessageSend(0x4002);
        ms.Add(cardtype);
        ms.Add(timeout);
        ms.Add(order);
        ms.AddLL(des);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        NfcSearchCardResult result = new NfcSearchCardResult();
        result.commResult =mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            result.cardType = mr.readByte();
            result.data = mr.readLLByte();
        }
        return result;
    }
    /**
     * transDataResult is true when the status byte is 0; the LL response data is read either way
     * once communication succeeds.
     */
    public static NfcTransDataResult HKCardExchange(int cardtype,byte[] data){
        MessageSend ms  = new MessageSend(0x4003);
        ms.Add(cardtype);
        ms.AddLL(data);
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        NfcTransDataResult result = new NfcTransDataResult();
        result.commResult =mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR){
            result.transDataResult=mr.readByte()==0;
            result.data = mr.readLLByte();
        }
        return result;
    }
    /**
     * Each item becomes type, zoom, x, y, alignment, a 3-digit UTF-8 byte count and the text.
     * define and alignment go as 4-digit zero-padded strings, and the joined content is sent as
     * UTF-8. A null list, item or content is caught and returns false.
     */
    public static boolean HKCardShow(int define,int alignment,String title,java.util.List<HKShowParam> contentList){
        StringBuilder content = new StringBuilder();
        try{
        for(int i=0;i<contentList.size();i++){

            // The count is in bytes, not characters: "é" counts as 2 in UTF-8, giving "002".
            String len = String.format("%03d", contentList.get(i).getContent().getBytes("UTF-8").length);
            content.append(contentList.get(i).getType()+contentList.get(i).getZoom()+contentList.get(i).getLocationX()+
                    contentList.get(i).getLocationY()+contentList.get(i).getAlign()+len+contentList.get(i).getContent());
        }
        Log.d(TAG, "HKCardShow content:" +content.toString());
        MessageSend ms  = new MessageSend(0x4004);
        ms.Add(String.format("%04d", define));
        ms.Add(String.format("%04d", alignment));
        ms.Add(title);
        ms.AddLL(content.toString(),"UTF-8");
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        CommResult result = new CommResult();
        result.commResult =mr.getCommRet();
        if(result.commResult==COMMRET.NOERROR) {
            return mr.readByte() == 0;
        }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Takes the four characters at the prefix's length, so the prefix must start the string, and
     * strips dots. "M60M-READER-V2.52" gives "2.52", then 252, which is above 251 and returns
     * true; "V2.51" returns false. Only NumberFormatException is caught, so fewer than four
     * characters after the prefix throws.
     */
    private static boolean isSupportQps(String posVer){
        try {
            Log.d(TAG, "Controller version:"+posVer);
            if(posVer!=null) {
                final String model = "M60M-READER-V";
                if (posVer.contains(model)) {
                    final int start = model.length();
                    posVer = posVer.substring(start, start + 4);
                    Log.d(TAG, "Controller versionCode:" + Integer.parseInt(posVer.replace(".", "")));
                    if(Integer.parseInt(posVer.replace(".", "")) > 251) {
                        return true;
                    }
                }
            }
        }catch (NumberFormatException e){}
        return false;
    }

    /**
     * Sends type, place, x, y, alignment and timeout as ints, then the bitmap converted by BmpUtil
     * as an LL field. The wait uses the default timeout, not timeout. Only this method is
     * synchronized.
     */
    public static synchronized ShowBitMapResult setDisplayWithBitmap(CommEnum.POS_SAVE_BITMAP_TYPE type, int place, int xAxis, int yAxis, int align, int timeout, Bitmap bitmap) {
        MessageSend ms = new MessageSend(0x8011);
        ms.Add(type.toInt());
        ms.Add(place);
        ms.Add(xAxis);
        ms.Add(yAxis);
        ms.Add(align);
        ms.Add(timeout);
        ms.AddLL(BmpUtil.changeSingleBytes(bitmap));
        ShowBitMapResult ssr = new ShowBitMapResult();
        MessageRecv mr = MessageComm.blue_comm_prc(ms);
        ssr.commResult = mr.getCommRet();
        if (ssr.commResult == COMMRET.NOERROR) {
            ssr.showret = mr.readByte();
        }
        return ssr;
    }

    /**
     * Logged first by Init so the log shows which build is running.
     */
    public static String SDKVer() {
        return "morefun_mpos_sdk_v"+"2.0.200227";
    }
    public static String emvl2chechsum() {
        return "A841A0EB4D";
    }



    /**
     * Notified when a device is plugged in or removed; the static listener below can be replaced.
     */
    public interface IControlerListener{
        void device_Plugin(String devices);
        void device_Plugout( String devices);
    }

    /**
     * Default implementation only logs both events.
     */
    public static IControlerListener listener=new IControlerListener(){
        @Override
        public void device_Plugin(String devices) {
            Log.i(TAG,"listener device_Plugin "+devices);
        }

        @Override
        public void device_Plugout(String devices) {
            Log.i(TAG,"listener device_Plugout "+devices);
        }
    };
    /**
     * Set by ReadCard from its param and cleared when the read finishes normally.
     */
    public static ReadCardParam.onStepListener onstep=null;
}
