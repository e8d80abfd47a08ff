/*
 * Groups the enums that carry values between the app, the SDK and the reader. They use three
 * encodings: the constant's ordinal (COMMRET, SWIPECARDTYPE, STARTEMVRESULT, POSSTATUS, and the
 * toByte or toInt of KEKTYPE, POWERACTION, UPDATESTATUS and POS_SAVE_BITMAP_TYPE), an explicit
 * code narrowed to a byte, or a string (UPDATERESCODE). Where the ordinal is the code, the order
 * of the constants is part of the protocol.
 */
package com.mf.mpos.pub;

/** The SDK's enums; the codes of those with toByte() are the reader's protocol values. */
public class CommEnum {

    public enum CONNECTMODE { BLUETOOTH, AUDIO, HID, BLE }

    /** Result of a command; the ordinal is the reply's two-digit status ("00" = NOERROR). */
    public enum COMMRET {
        /**
         * Ordinals run from NOERROR 0 to OTHERERR 6, so status "04" maps to CONNFAIL; adding or
         * moving a constant shifts every code after it.
         */
        NOERROR("No error"), PARAMSERR("Parameter error"), TIMEOUT("Timed out"), CANCEL("Cancelled"),
        CONNFAIL("Connection failed"), CONNDISCONNECT("Disconnected"), OTHERERR("Other error");

        /**
         * The text toDisplayName returns, which messages such as UpdatePosResult.getErrorMsg show.
         */
        private final String displayName;

        COMMRET(String displayName) {
            this.displayName = displayName;
        }

        public String toDisplayName() {
            return displayName;
        }
    }

    /** Card type byte the reader reports; the ordinal is the code (as ReadCardResult's cardType). */
    public enum SWIPECARDTYPE {
        /**
         * Ordinals give the codes: USERCACEL 0, MAGCARD 1, ICCARD 2, RFID 3, FORCEIC 4, TIMEOVER
         * 5, CHECKERR 6.
         */
        USERCACEL("Cancelled"), MAGCARD("Magnetic card"), ICCARD("IC card"), RFID("Contactless card"),
        FORCEIC("Use the IC card"), TIMEOVER("Timed out"), CHECKERR("Card error");

        private final String displayName;

        SWIPECARDTYPE(String displayName) {
            this.displayName = displayName;
        }

        public String toDisplayName() {
            return displayName;
        }
    }

    /** Card readers to open, a mask: 1 magnetic, 2 IC, 4 contactless. */
    public enum OPENCARDTYPE {
        /**
         * COMBINED 3 is 1|2, magnetic and IC; MAG_IC_RFID 7 is 1|2|4 and adds contactless; RFID
         * alone is 4.
         */
        COMBINED(3), RFID(4), MAG_IC_RFID(7);

        private final byte code;

        OPENCARDTYPE(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum READCARDTRACK {
        COMBINED_N(3);

        private final byte code;

        READCARDTRACK(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum PANMASK {
        NOMASK(0);

        private final byte code;

        PANMASK(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum POSKEYTYPE { OK, TIMEOUT, CANCEL }

    public enum MACALG {
        /**
         * Explicit codes 1 and 2, so reordering the constants does not change what is sent.
         */
        ENCRYPTION_MAC_UPAY(1), ENCRYPTION_MAC_X99(2);

        private final byte code;

        MACALG(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    /** How LoadKek's key comes: DOUBLE = 16 bytes in the clear (two halves), then its check value. */
    public enum KEKTYPE {
        /**
         * toByte gives the ordinal, so DOUBLE is 0, and a constant added before it would change
         * that code.
         */
        DOUBLE;

        public byte toByte() {
            return (byte) ordinal();
        }
    }

    /** How a main key comes: encrypted under the KEK. */
    public enum MAINKEYENCRYPT {
        KEK(1);

        private final byte code;

        MAINKEYENCRYPT(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum KEYINDEX {
        INDEX0(0);

        private final byte code;

        KEYINDEX(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    /** Main key length: DOUBLE = 16 bytes (two 8-byte halves). */
    public enum MAINKEYTYPE {
        /**
         * Code 2, unlike KEKTYPE.DOUBLE, whose toByte gives 0 despite the same name.
         */
        DOUBLE(2);

        private final byte code;

        MAINKEYTYPE(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum WORKKEYTYPE {
        /**
         * Codes 1 to 4 are explicit and do not follow the ordinals, which start at 0.
         */
        SIGNALE(1), SIGNALEMAG(2), DOUBLE(3), DOUBLEMAG(4);

        private final byte code;

        WORKKEYTYPE(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum ICPUBLICKEYACTION {
        /**
         * ADD 1 and CLEAR 2, the same codes as ICAIDACTION.
         */
        ADD(1), CLEAR(2);

        private final byte code;

        ICPUBLICKEYACTION(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum ICAIDACTION {
        ADD(1), CLEAR(2);

        private final byte code;

        ICAIDACTION(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    /**
     * No byte codes; UpayPub.get_emv_trans_type maps each type to its 9C value, and unlisted types
     * such as FUNC_SALE give 0x00.
     */
    public enum TRANSTYPE {
        FUNC_SALE, FUNC_BALANCE, FUNC_PREAUTH, FUNC_EC_PURCHASE, FUNC_EC_LOAD_CASH, FUNC_EC_NOT_BIND_IN,
        FUNC_EC_VOID_LOAD_CASH, FUNC_BONUS_ALLIANCE, FUNC_BONUS_IIS_SALE, FUNC_INSTALMENT, FUNC_EC_LOAD, FUNC_QPBOC,
        FUNC_REVERSAL, FUNC_EMV_SCRIPE, FUNC_TC, FUNC_VOID_SALE, FUNC_REFUND
    }

    public enum ECASHPERMIT {
        FORBIT(0);

        private final byte code;

        ECASHPERMIT(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum EMVEXECTYPE {
        FULL(1);

        private final byte code;

        EMVEXECTYPE(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    public enum FORCEONLINE {
        YES(1);

        private final byte code;

        FORCEONLINE(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    /** StartEmv outcome; the ordinal is the reader's result byte. */
    public enum STARTEMVRESULT { SUCC, ONLINE, ACCEPT, REJECT, FAIL, FALLBACK }

    /** Second authorisation outcome; the code is the reader's result byte. */
    public enum EMVDEALONLINERSP {
        /**
         * GOTOSTRIPE's 0xEF narrows to the byte -17, so compare reader bytes with toByte() and not
         * with the int literal 0xEF; FAIL is 0 although it comes last.
         */
        SUCC(1), GAC2_AAC(2), GOTOONLINE(3), REJECT(4), GOTOSTRIPE(0xEF), FAIL(0);

        private final byte code;

        EMVDEALONLINERSP(int code) {
            this.code = (byte) code;
        }

        public byte toByte() {
            return code;
        }
    }

    /** Key state of the reader; the ordinal is the status byte of ReadPosInfo. */
    public enum POSSTATUS { DEFAULT, MAINKEYLOAD, WORKKEYLOAD }

    public enum POWERACTION {
        POWEROFF;

        /**
         * POWEROFF's code is its ordinal, 0.
         */
        public byte toByte() {
            return (byte) ordinal();
        }
    }

    public enum UPDATESTATUS {
        BEGIN, UPDATEING, END;

        public byte toByte() {
            return (byte) ordinal();
        }

        /**
         * Inverse of toByte: 0 gives BEGIN, 1 UPDATEING, 2 END; anything else gives null, negative
         * bytes included, for example (byte) 0xFF, which is -1.
         */
        public static UPDATESTATUS frombyte(byte b) {
            return b >= 0 && b < values().length ? values()[b] : null;
        }
    }

    public enum UPDATERESCODE {
        SUCC("00");

        private final String code;

        UPDATERESCODE(String code) {
            this.code = code;
        }

        /**
         * Exact, case-sensitive match: "00" gives SUCC, and any other string, or null, gives null,
         * which UpdatePosResult.getErrorMsg reports as "update refused".
         */
        public static UPDATERESCODE fromString(String s) {
            for (UPDATERESCODE c : values()) {
                if (c.code.equals(s)) return c;
            }
            return null;
        }
    }

    /** What setDisplayWithBitmap does with the bitmap: SHOW it at once. */
    public enum POS_SAVE_BITMAP_TYPE {
        SHOW;

        /**
         * The ordinal, 0 for SHOW.
         */
        public int toInt() {
            return ordinal();
        }
    }
}
