/*
 * Drives a card-reader device through static Controler calls and reports each outcome twice: in a
 * returned CommandReturn and through CommunicationListener callbacks. isDevicePresent has to
 * succeed before most other calls, because it caches the KSN result and the device info that the
 * KSN helpers, the PSAM number fields and the device-type check read. statEmvSwiper and GetCardNo
 * branch on the device version prefix. One branch opens the reader for contactless cards and runs
 * the EMV flow step by step; the other makes a single ReadCard call. A successful card read leaves
 * the PAN and the device random in fields that later PIN-block assembly and getDeviceIdentifyInfo
 * reuse.
 */
package com.mf.mpos.ryx;

import android.content.Context;
import android.util.Log;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.param.ReadCardParam;
import com.mf.mpos.pub.result.CalMacResult;
import com.mf.mpos.pub.result.GetCSwiperKsnResult;
import com.mf.mpos.pub.result.GetEmvDataResult;
import com.mf.mpos.pub.result.GetEmvICDataResult;
import com.mf.mpos.pub.result.GetTusnInfoResult;
import com.mf.mpos.pub.result.InputPinResult;
import com.mf.mpos.pub.result.OpenCardReaderResult;
import com.mf.mpos.pub.result.ReadCardResult;
import com.mf.mpos.pub.result.ReadPosInfoResult;
import com.mf.mpos.pub.result.StartEmvResult;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandController {
    private static final String TAG = "CommandController";
    /**
     * Set only by isDevicePresent. get_Ksn and the PSAM number fields dereference it without a
     * check, so a successful presence check must come first.
     */
    protected GetCSwiperKsnResult ksnret = null;
    /**
     * Device info from the last successful presence check. While it is null, isMP60NDevice returns
     * false and getDeviceKSNInfo returns an empty map.
     */
    protected ReadPosInfoResult posinforet = null;
    protected CommunicationListener listener;
    protected Context ctx;
    /**
     * PAN from the latest completed card read on either path. getDeviceIdentifyInfo asks for the
     * TUSN factor and cipher only once this is set.
     */
    private String lastpan;
    /**
     * Random bytes from the latest ReadCard result. Their first four bytes fill the tail of the
     * PIN block; if a read returns no random, the value from an earlier read stays in place.
     */
    private byte[] lastrandom;
    /**
     * Expiry text from the latest successful ReadCard read.
     */
    private String lastexpData;

    /**
     * Only stores the context and listener; no device call happens until a command method runs.
     */
    public CommandController(Context ctx, CommunicationListener tlistener) {
        this.ctx = ctx;
        this.listener = tlistener;
    }

    public void setCommunicationListener(CommunicationListener tlistener) {
        this.listener = tlistener;
    }

    /**
     * When the device is connected, both caches are refreshed before OnDevicePresent fires, so
     * listeners can already call KSN methods from that callback.
     */
    public boolean isDevicePresent() {
        if (Controler.posConnected()) {
            ksnret = Controler.GetCSwiperKsn();
            posinforet = Controler.ReadPosInfo2();
            listener.OnDevicePresent();
            return true;
        } else {
            listener.onDeviceUnPresent();
            return false;
        }
    }

    public void ReleaseDevice() {
        Controler.Destory();
    }

    /**
     * Concatenates the cached serial number and padid without a separator; for example, sn "A1"
     * and padid "B2" give "A1B2".
     */
    private String get_Ksn() {
        return ksnret.sn + ksnret.padid;
    }

    /**
     * Same value as get_Ksn, but also passed to OnGetKsn before it is returned.
     */
    public String Get_Ksn() {
        String ksn = get_Ksn();
        listener.OnGetKsn(ksn);
        return ksn;
    }

    public CommandReturn UpdateTerminalParameters(int type, int mode, String param) {
        return null;
    }

    /**
     * Computes an X99 MAC over the whole of dataToMac on the device. The MAC and the device random
     * are both returned through CommandReturn.
     */
    public CommandReturn Get_MAC(int Mode, int Keyindex, byte[] Random, byte[] dataToMac) {
        Log.d(TAG, "macMode:" + Mode);
        Log.d(TAG, "keyindex:" + Keyindex);
        Log.d(TAG, "Random:" + Misc.hex2asc(Random));
        Log.d(TAG, "data length:" + dataToMac.length);
        CalMacResult calresult;
        CommandReturn commandReturn = new CommandReturn();
        calresult = Controler.CalMac(CommEnum.MACALG.ENCRYPTION_MAC_X99, dataToMac, dataToMac.length);
        // Buffer layout: bytes 0–7 hold the MAC value and bytes 8–15 the MAC random, so both
        // halves must be at least 8 bytes long.
        byte[] temp = new byte[16];
        Misc.memcpy(temp, calresult.macvalue, 8);
        Misc.memcpy(temp, 8, calresult.macrandom, 0, 8);
        // Hex text doubles the length, so the 16 bytes become 32 characters; Return_PSAMMAC
        // carries the bytes of that text, not the raw MAC.
        String hexmac = Misc.hex2asc(temp);
        // The random is returned raw here, while the MAC field holds hex text.
        commandReturn.Return_PSAMRandom = calresult.macrandom;
        commandReturn.Return_PSAMMAC = hexmac.getBytes();
        return commandReturn;
    }

    /**
     * Passes the host reply to the card. Approval is true only when AuthRespCode is exactly "00".
     * Field55 is hex text that Misc.asc2hex turns into bytes, and bReturn gets the device's
     * authorisation result as a byte.
     */
    public CommandReturn secondIssuance(String AuthRespCode, String Field55) {
        CommandReturn commandReturn = new CommandReturn();
        byte[] respData = Misc.asc2hex(Field55, Field55.length(), 0);
        commandReturn.bReturn = Controler.EmvDealOnlineRsp(AuthRespCode.equals("00"), respData, respData.length).authResult.toByte();
        return commandReturn;
    }

    public CommandReturn statEmvSwiper(int Mode, int PINKeyindex, int DesKeyindex, int MacKeyindexint, int Ctrlmode, byte[] Random, String Money, byte[] Appenddata, int Time, Transactioninfo fnParam) {
        Log.d(TAG, "Mode:" + Mode);
        Log.d(TAG, "Pinkeyindex:" + PINKeyindex);
        Log.d(TAG, "DesKeyindex:" + DesKeyindex);
        Log.d(TAG, "MacKeyindexint:" + MacKeyindexint);
        Log.d(TAG, "Ctrlmode:" + Ctrlmode);
        Log.d(TAG, "Tandom:" + Misc.hex2asc(Random));
        Log.d(TAG, "Money:" + Money);
        Log.d(TAG, "Appenddata:" + Misc.hex2asc(Appenddata));
        Log.d(TAG, "Time:" + Time);
        Log.d(TAG, "Transactioninfo" + fnParam);

        // A version starting with "M60F" takes the open-reader contactless flow and returns its
        // result; none of the ReadCard setup below runs.
        if (isMP60NDevice()) {
            return readCardMP60N(Mode, PINKeyindex, DesKeyindex, MacKeyindexint, Ctrlmode, Random, Money, Appenddata, Time, fnParam);

        }
        CommandReturn commandReturn = new CommandReturn();
        ReadCardParam param = new ReadCardParam();

        // Maps device progress steps to callbacks: step 1 fires OnWaitingcard and step 2 fires
        // OnIcinsert. Any other step value is ignored.
        param.setOnSteplistener(new ReadCardParam.onStepListener() {
            @Override
            public void onStep(byte i) {
                switch (i) {
                    case 2:
                        listener.OnIcinsert();
                        break;
                    case 1:
                        listener.OnWaitingcard();
                        break;
                }
            }

        });
        // Money must be a decimal integer string. Otherwise Long.parseLong throws here, before any
        // device call is made.
        long amount = Long.parseLong(Money);
        // Falls back to a sale when no transaction info is given or its type is null.
        if (fnParam != null) {
            if (fnParam.getTransType() != null) {
                Log.d(TAG, "GetTransType:" + fnParam.getTransType());
                param.setTransType(fnParam.getTransType());
            } else {
                param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
            }
        } else {
            param.setTransType(CommEnum.TRANSTYPE.FUNC_SALE);
        }
        // Converts milliseconds to seconds in a byte, so 60000 gives 60. Values above 127000 wrap
        // negative; for example, 130000 becomes 130, which is stored as -126.
        param.setCardTimeout((byte) (Time / 1000));
        param.setAmount(amount);
        // The caller's random goes to the device as hex text in the lsh field.
        param.setLsh(Misc.hex2asc(Random));

        Log.w(TAG, "statEmvSwiper: PINkeyindex=" + PINKeyindex);
        // No PIN entry during the read itself; the PIN is requested afterwards through InputPin,
        // once the PAN is known.
        param.setPinInput((byte) 0);
        // EMV tags the device returns in the IC data. readCardMP60N requests the same list through
        // GetEmvData.
        List list = new ArrayList<>();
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
        list.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
        list.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
        param.setTags(list);
        ReadCardResult readCardResult = Controler.ReadCard(param);
        Log.d(TAG, "ReadCardResult:" + readCardResult.commResult);
        // On a communication failure the listener gets the negated ordinal, so ordinal 3 is
        // reported as -3. The returned CommandReturn keeps its defaults.
        if (readCardResult.commResult != CommEnum.COMMRET.NOERROR) {

            listener.onError(-1 * readCardResult.commResult.ordinal(), readCardResult.commResult.toDisplayName());
        } else {
            // Device card types 1, 2 and 3 map to CardType 0, 1 and 3. Type 0 reports a cancel, 5
            // a timeout and 6 an error, leaving CardType at its default. Any other type sets -1
            // and reports an error.
            switch (readCardResult.cardType) {
                case 0:
                    listener.onCancleStatEmvSwiper();
                    break;
                case 1:
                    commandReturn.CardType = 0;
                    break;
                case 2:
                    commandReturn.CardType = 1;
                    break;
                case 3:
                    commandReturn.CardType = 3;
                    break;
                case 5:
                    listener.OnTimeout();
                    break;
                case 6:
                    listener.onError(0, "Card reading error");
                    break;
                default:
                    commandReturn.CardType = -1;
                    listener.onError(1, "Card reading error 2");
                    break;
            }
            // The data block depends only on isSucc, not on the switch above, so field filling and
            // the PIN step follow the device's success flag.
            if (readCardResult.isSucc()) {
                commandReturn.EmvDataInfo = readCardResult.GetBytes(ReadCardResult.Tag.icData.toByte());
                commandReturn.cardexpiryDate = readCardResult.GetBytes(ReadCardResult.Tag.expData.toByte());
                commandReturn.CardSerial = readCardResult.GetBytes(ReadCardResult.Tag.pansn.toByte());
                commandReturn.Return_CardNo = readCardResult.GetBytes(ReadCardResult.Tag.pan.toByte());
                commandReturn.Return_Track2 = readCardResult.GetBytes(ReadCardResult.Tag.track2.toByte());
                commandReturn.Return_Track3 = readCardResult.GetBytes(ReadCardResult.Tag.track3.toByte());
                // The random arrives as hex text and is stored as bytes so the PIN block can reuse
                // it below.
                if (readCardResult.randomdata != null) {
                    commandReturn.Return_PSAMRandom = Misc.asc2hex(readCardResult.randomdata, readCardResult.randomdata.length(), 0);
                    lastrandom = commandReturn.Return_PSAMRandom;
                }
                commandReturn.Return_PSAMMAC = readCardResult.GetBytes(ReadCardResult.Tag.mac.toByte());
                // The PSAM number comes from the cached padid, not from the card read.
                commandReturn.Return_PSAMNo = ksnret.padid.getBytes();

                // Card type 3 with PINKeyindex 1 skips the PIN prompt and returns no PIN block.
                if (readCardResult.cardType == 3 && PINKeyindex == 1) {
                    commandReturn.Return_PSAMPIN = null;
                } else {
                    // 24 hex characters of F give a 12-byte 0xFF placeholder. Entering a PIN
                    // overwrites it as 8 bytes of PIN block plus 4 bytes of random.
                    commandReturn.Return_PSAMPIN = Misc.asc2hex("FFFFFFFFFFFFFFFFFFFFFFFF", 24, 0);
                    // Maximum PIN length is 12 unless the transaction info gives a non-zero value.
                    byte pinlen = 12;

                    if (fnParam != null) {
                        if (fnParam.getPinMaxLen() != 0) {
                            Log.d(TAG, "getPinMaxLen:" + fnParam.getPinMaxLen());
                            pinlen = fnParam.getPinMaxLen();
                        }
                    }


                    InputPinResult pwdResult = Controler.InputPin(pinlen, (byte) 60, readCardResult.pan);
                    // A cancelled PIN entry fires onCancleStatEmvSwiper and returns the card
                    // fields already filled. OnReadCard does not fire, and lastpan and lastexpData
                    // keep their old values.
                    if (pwdResult.keyType == CommEnum.POSKEYTYPE.CANCEL) {
                        listener.onCancleStatEmvSwiper();
                        return commandReturn;
                    }
                    // A PIN length of zero means no PIN was entered, so no PIN block is returned.
                    if (pwdResult.pwdLen > 0) {
                        // 8-byte PIN block followed by the first 4 bytes of the random data
                        Misc.memcpy(commandReturn.Return_PSAMPIN, 0, pwdResult.pinBlock, 0, 8);
                        Misc.memcpy(commandReturn.Return_PSAMPIN, 8, lastrandom, 0, 4);
                    } else {
                        commandReturn.Return_PSAMPIN = null;
                        Log.w(TAG, "Return_PSAMPIN  = null");
                    }
                }

                // The KSN and last-read state are recorded only when the read and PIN step both
                // complete, just before OnReadCard.
                commandReturn.Return_Ksn = get_Ksn();
                lastpan = readCardResult.pan;
                lastexpData = readCardResult.expData;
                listener.OnReadCard(commandReturn);

            }
        }
        return commandReturn;
    }

    /**
     * Returns "ksn" every time. "factor" and "cipher" are added only after a card read has set
     * lastpan, using TUSN data the device derives from that PAN.
     */
    public HashMap<String, String> getDeviceIdentifyInfo() {
        Log.d(TAG, "getDeviceIdentifyInfo");
        StringBuilder sb = new StringBuilder();
        HashMap<String, String> getData = new HashMap<>();
        getData.put("ksn", get_Ksn());
        if (lastpan != null) {
            GetTusnInfoResult result = Controler.GetTusnInfo(lastpan);
            getData.put("factor", result.random);
            getData.put("cipher", result.sndata);
        }
        // Missing keys are logged as "null" because HashMap.get returns null for them.
        Log.d(TAG, "getDeviceIdentifyInfo:" + sb.append("ksn:" + getData.get("ksn")).append("factor:" + getData.get("factor")).append("cipher:" + getData.get("cipher")).toString());
        return getData;
    }

    /**
     * Fills the map only after a presence check has stored device info; otherwise the map is
     * empty. posVer must be at least four characters long, or substring throws.
     */
    public HashMap<String, String> getDeviceKSNInfo() {
        HashMap<String, String> getData = new HashMap<>();
        StringBuilder sb = new StringBuilder();
        if (posinforet != null) {
            getData.put("ksn", get_Ksn());
            // Type and model both take the first four characters of the version; for example,
            // "M60F12" gives "M60F".
            getData.put("deviceType", posinforet.posVer.substring(0, 4));
            getData.put("deviceModel", posinforet.posVer.substring(0, 4));
            getData.put("company", "Morefun");
            getData.put("softversion", posinforet.posVer);
        }
        Log.d(TAG, "getDeviceKSNInfo:" + sb.append("ksn:" + getData.get("ksn")).append("deviceType:" + getData.get("deviceType")).append("deviceModel:" + getData.get("deviceModel")).append("company:" + getData.get("company")).append("softversion:" + getData.get("softversion")).toString());
        return getData;
    }

    /**
     * Reads only the PAN and expiry on the M60F path. It resets the device, opens the contactless
     * reader with amount 1, runs EMV and takes the number and expiry from the IC data.
     */
    public CommandReturn MF60NGetCardNo() {
        Log.d(TAG, "MF60NGetCardNo");
        CommandReturn commandReturn = new CommandReturn();
        OpenCardReaderResult result;
        Controler.ResetPos();
        // Retries while the reader answers without error but reports CHECKERR; each retry fires
        // OnWaitingcard again.
        do {

            listener.OnWaitingcard();
            result = Controler.OpenCardReader("", 1L, 30, CommEnum.OPENCARDTYPE.RFID, "", "000000");
        } while (result.commResult.equals(CommEnum.COMMRET.NOERROR) &&
                result.cardType.equals(CommEnum.SWIPECARDTYPE.CHECKERR));
        Log.d(TAG, "MF60NGetCardNo result:" + result.commResult);
        Log.d(TAG, "MF60NGetCardNo cardType:" + result.cardType);
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {

            // Only an RFID result is handled. Any other card type returns an empty CommandReturn
            // with no callback.
            switch (result.cardType) {
                case RFID:
                    Log.d(TAG, "MF60NGetCardNo StartEmv");
                    StartEmvResult startEmvResult = Controler.StartEmv(1L, 0L, CommEnum.TRANSTYPE.FUNC_SALE, CommEnum.ECASHPERMIT.FORBIT, CommEnum.EMVEXECTYPE.FULL, CommEnum.FORCEONLINE.YES);
                    Log.d(TAG, "MF60NGetCardNo StartEmv commResult:" + startEmvResult.commResult);
                    Log.d(TAG, "MF60NGetCardNo StartEmv execResult:" + startEmvResult.execResult);
                    if (startEmvResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                        // SUCC, ONLINE and ACCEPT all count as a readable card. REJECT and FAIL
                        // report a failure, FALLBACK reports a downgrade, and any other result
                        // ends silently.
                        if (startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.SUCC) ||
                                startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.ONLINE) ||
                                startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.ACCEPT)) {
                            GetEmvICDataResult getEmvICDataResult = Controler.GetEmvICData();
                            if (getEmvICDataResult.commResult == CommEnum.COMMRET.NOERROR) {
                                commandReturn.CardType = 3;
                                commandReturn.cardexpiryDate = Misc.hex2asc(getEmvICDataResult.APPEXPIREDATE_5F24).getBytes();
                                // Removes every 'F' from the hex PAN to drop padding; for example,
                                // "6212345678901234567F" becomes "6212345678901234567".
                                commandReturn.Return_CardNo = Misc.hex2asc(getEmvICDataResult.PAN_5A).replace("F", "").getBytes();

                                listener.OnGetCardNoExpiryDate(new String(commandReturn.Return_CardNo), new String(commandReturn.cardexpiryDate));
                            }
                        } else if (startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.REJECT) || startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.FAIL)) {
                            Log.d(TAG, "CommEnum.STARTEMVRESULT.REJECT");
                            listener.onError(-1, "Card reading failed");
                        } else if (startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.FALLBACK)) {
                            Log.d(TAG, "CommEnum.STARTEMVRESULT.FALLBACK");
                            listener.onError(-1, "IC card downgrade operation");
                        }
                    } else {
                        // Communication failures are sorted into timeout, disconnect and a generic
                        // error that carries the display name.
                        if (startEmvResult.commResult.equals(CommEnum.COMMRET.TIMEOUT)) {
                            Log.d(TAG, "CommEnum.COMMRET.TIMEOUT");
                            listener.OnTimeout();
                        } else if (startEmvResult.commResult.equals(CommEnum.COMMRET.CONNDISCONNECT)) {
                            Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                            listener.onDeviceUnPresent();
                        } else {
                            Log.d(TAG, "onError" + startEmvResult.commResult.toDisplayName());
                            listener.onError(-1, startEmvResult.commResult.toDisplayName());
                        }
                    }
                    break;

            }
        } else {
            // Same sorting as for StartEmv, applied here to the reader-open result.
            if (result.commResult.equals(CommEnum.COMMRET.TIMEOUT)) {
                listener.OnTimeout();
            } else if (result.commResult.equals(CommEnum.COMMRET.CONNDISCONNECT)) {
                Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                listener.onDeviceUnPresent();
            } else {
                Log.d(TAG, "onError" + result.commResult.toDisplayName());
                listener.onError(-1, result.commResult.toDisplayName());
            }
        }
        return commandReturn;
    }

    /**
     * Reads the card number without a PIN. The M60F path uses MF60NGetCardNo; otherwise this runs
     * a balance-type ReadCard with a 60-second timeout, zero amount and hex text of three zero
     * bytes as lsh.
     */
    public CommandReturn GetCardNo() {
        if (isMP60NDevice()) {
            return MF60NGetCardNo();

        }
        CommandReturn commandReturn = new CommandReturn();
        ReadCardParam param = new ReadCardParam();
        param.setTransType(CommEnum.TRANSTYPE.FUNC_BALANCE);
        param.setTransName("Get card number");
        param.setCardTimeout((byte) 60);
        param.setAmount(0L);
        param.setPinInput((byte) 0);
        param.setLsh(Misc.hex2asc(new byte[3]));
        ReadCardResult readCardResult = Controler.ReadCard(param);
        if (readCardResult.commResult != CommEnum.COMMRET.NOERROR) {
            listener.onError(-1 * readCardResult.commResult.ordinal(), readCardResult.commResult.toDisplayName());
        } else {
            // There is no cancel case here, so device type 0 falls to default: CardType -1 and no
            // callback.
            switch (readCardResult.cardType) {
                case 1:
                    commandReturn.CardType = 0;
                    break;
                case 2:
                    commandReturn.CardType = 1;
                    break;
                case 3:
                    commandReturn.CardType = 3;
                    break;
                case 5:
                    listener.OnTimeout();
                    break;
                case 6:
                    listener.onError(0, "Card reading error");
                    break;
                default:
                    commandReturn.CardType = -1;
                    break;
            }

            // These fields and OnGetCardNoExpiryDate are filled whenever communication succeeded,
            // including after the timeout and error cases above.
            commandReturn.cardexpiryDate = readCardResult.GetBytes(ReadCardResult.Tag.expData.toByte());
            commandReturn.Return_CardNo = readCardResult.GetBytes(ReadCardResult.Tag.pan.toByte());
            listener.OnGetCardNoExpiryDate(readCardResult.pan, readCardResult.expData);
        }
        return commandReturn;
    }

    /**
     * Full contactless read for M60F devices. It opens the reader with the real amount and random,
     * runs EMV, fetches the tag list and IC data, and fills the same CommandReturn fields as the
     * ReadCard path, without a PIN step.
     */
    private CommandReturn readCardMP60N(int Mode, int PINKeyindex, int DesKeyindex, int MacKeyindexint, int Ctrlmode, byte[] Random, String Money, byte[] Appenddata, int Time, Transactioninfo fnParam) {
        Log.d(TAG, "readCardMP60N");
        CommandReturn commandReturn = new CommandReturn();
        long amount = Long.parseLong(Money);
        OpenCardReaderResult result;
        Controler.ResetPos();
        do {

            listener.OnWaitingcard();
            // Time is passed to the reader as given, unlike the ReadCard path, which divides it by
            // 1000.
            result = Controler.OpenCardReader("", amount, Time, CommEnum.OPENCARDTYPE.RFID, "", Misc.hex2asc(Random));
        } while (result.commResult.equals(CommEnum.COMMRET.NOERROR) &&
                result.cardType.equals(CommEnum.SWIPECARDTYPE.CHECKERR));
        Log.d(TAG, "OpenCardReader result:" + result.commResult);
        Log.d(TAG, "OpenCardReader cardType:" + result.cardType);
        if (result.commResult.equals(CommEnum.COMMRET.NOERROR)) {

            switch (result.cardType) {
                case RFID:
                    // Set before EMV runs, so a failed EMV step still returns CardType 3.
                    commandReturn.CardType = 3;
                    Log.d(TAG, "OpenCardReader StartEmv");
                    StartEmvResult startEmvResult = Controler.StartEmv(amount, 0L, CommEnum.TRANSTYPE.FUNC_SALE, CommEnum.ECASHPERMIT.FORBIT, CommEnum.EMVEXECTYPE.FULL, CommEnum.FORCEONLINE.YES);
                    Log.d(TAG, "OpenCardReader StartEmv commResult:" + startEmvResult.commResult);
                    Log.d(TAG, "OpenCardReader StartEmv execResult:" + startEmvResult.execResult);
                    if (startEmvResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                        if (startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.SUCC) ||
                                startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.ONLINE) ||
                                startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.ACCEPT)) {
                            List list = new ArrayList<>();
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
                            list.add(EmvTagDef.EMV_TAG_9F63_TM_BIN);
                            list.add(EmvTagDef.EMV_TAG_9F41_TM_TRSEQCNTR);
                            Log.d(TAG, "OpenCardReader GetEmvData");
                            GetEmvDataResult emvDataResult = Controler.GetEmvData(list, false);
                            Log.d(TAG, "OpenCardReader getdata result:" + emvDataResult.commResult);
                            if (emvDataResult.commResult.equals(CommEnum.COMMRET.NOERROR)) {
                                GetEmvICDataResult getEmvICDataResult = Controler.GetEmvICData();
                                if (getEmvICDataResult.commResult == CommEnum.COMMRET.NOERROR) {
                                    // Card data is returned only when both GetEmvData and
                                    // GetEmvICData succeed. If the second call fails, nothing is
                                    // filled and no callback fires.
                                    commandReturn.EmvDataInfo = emvDataResult.tlvData;
                                    commandReturn.cardexpiryDate = Misc.hex2asc(getEmvICDataResult.APPEXPIREDATE_5F24).getBytes();
                                    commandReturn.CardSerial = getEmvICDataResult.PANSN_5F34;
                                    commandReturn.Return_CardNo = Misc.hex2asc(getEmvICDataResult.PAN_5A).replace("F", "").getBytes();
                                    commandReturn.Return_Track2 = getEmvICDataResult.TRACK2EQUDATA_57;
                                    // The IC data random is turned from text into bytes, as the
                                    // ReadCard path does with its random.
                                    commandReturn.Return_PSAMRandom = Misc.asc2hex(new String(getEmvICDataResult.random));
                                    commandReturn.Return_PSAMNo = ksnret.padid.getBytes();
                                    commandReturn.Return_Ksn = get_Ksn();

                                    Log.d(TAG, "OnReadCard commandReturn.Return_PSAMRandom:" + Misc.hex2asc(commandReturn.Return_PSAMRandom));
                                    Log.d(TAG, "OnReadCard commandReturn.Return_PSAMNo:" + Misc.hex2asc(commandReturn.Return_PSAMNo));
                                    Log.d(TAG, "OnReadCard commandReturn.Return_Ksn:" + commandReturn.Return_Ksn);
                                    // Only lastpan is updated here; lastrandom and lastexpData
                                    // keep their values from earlier ReadCard reads.
                                    lastpan = new String(commandReturn.Return_CardNo);
                                    listener.OnReadCard(commandReturn);
                                }
                            } else {
                                Log.d(TAG, "onError" + emvDataResult.commResult.toDisplayName());
                                listener.onError(-1, emvDataResult.commResult.toDisplayName());
                            }
                        }
                        // This check is separate from the success branch, but the exec results
                        // differ, so at most one outcome is reported.
                        if (startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.REJECT) || startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.FAIL)) {
                            Log.d(TAG, "CommEnum.STARTEMVRESULT.REJECT");
                            listener.onError(-1, "Card reading failed");
                        } else if (startEmvResult.execResult.equals(CommEnum.STARTEMVRESULT.FALLBACK)) {
                            Log.d(TAG, "CommEnum.STARTEMVRESULT.FALLBACK");
                            listener.onError(-1, "IC card downgrade operation");
                        }
                    } else {
                        if (startEmvResult.commResult.equals(CommEnum.COMMRET.TIMEOUT)) {
                            Log.d(TAG, "CommEnum.COMMRET.TIMEOUT");
                            listener.OnTimeout();
                        } else if (startEmvResult.commResult.equals(CommEnum.COMMRET.CONNDISCONNECT)) {
                            Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                            listener.onDeviceUnPresent();
                        } else {
                            Log.d(TAG, "onError" + startEmvResult.commResult.toDisplayName());
                            listener.onError(-1, startEmvResult.commResult.toDisplayName());
                        }
                    }
                    break;

            }
        } else {
            if (result.commResult.equals(CommEnum.COMMRET.TIMEOUT)) {
                listener.OnTimeout();
            } else if (result.commResult.equals(CommEnum.COMMRET.CONNDISCONNECT)) {
                Log.d(TAG, "CommEnum.COMMRET.CONNDISCONNECT");
                listener.onDeviceUnPresent();
            } else {
                Log.d(TAG, "onError" + result.commResult.toDisplayName());
                listener.onError(-1, result.commResult.toDisplayName());
            }
        }
        return commandReturn;
    }

    /**
     * Only the version prefix "M60F" selects the contactless path, and a missing device info
     * counts as false.
     */
    private boolean isMP60NDevice() {
        if (posinforet != null) {
            if (posinforet.posVer.startsWith("M60F")) {
                Log.d(TAG, "isMP60NDevice:true");
                return true;
            }
        }
        Log.d(TAG, "isMP60NDevice:false");
        return false;
    }

    public CommandReturn Get_PsamRandom(int desindex) {
        return null;
    }
}
