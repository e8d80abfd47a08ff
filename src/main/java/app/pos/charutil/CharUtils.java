/*
 * Static helpers for a byte-oriented terminal protocol. They convert between hex strings, byte
 * arrays and chars, parse BER-style TLV data into TlvEntry lists and then into maps keyed by hex
 * tag, build a tag-length-value string from numbered fields, and compute XOR, sum-based and
 * weighted check characters. They also format amounts, log only when AFDebug.isDebug is set, read
 * and write files in the external cache directory, and check for Bluetooth LE support. Most
 * conversions go through bytesToHex and hexToBytes. The class holds no state besides three static
 * settings, so any method can be called in any order.
 */
package app.pos.charutil;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.zenrebex.pos.library.inter.AFDevice;
import com.zenrebex.pos.library.util.AFDebug;

import app.bluetooth.TlvEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Only static members are declared, so callers use the class name and never need an instance.
 */
public final class CharUtils {
    /**
     * Log tag shared by every log call in this class.
     */
    private static String TAG="AFCharUtils";
    /**
     * Padding unit in characters for padTo466 and packBitmap.
     */
    private static int MESSAGE_BLOCK_SIZE =466;
    /**
     * Padding unit in characters (eight bytes once read as hex) for padAndXorBlocks and padTo16.
     */
    private static int DATA_BLOCK_SIZE =16;

    /**
     * Right-pads the text with '0' to a multiple of 16 characters and reads it as hex. It then
     * XORs each 8-byte block into an accumulator that starts at zero. For example, "11" pads to
     * "1100000000000000", giving bytes 11 00 00 00 00 00 00 00. Empty input skips the loop and
     * returns null.
     */
    private static byte[] padAndXorBlocks(String data) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(data);
        int dataLength = buffer.length();
        if(dataLength% DATA_BLOCK_SIZE !=0){

            while (dataLength% DATA_BLOCK_SIZE !=0){
                buffer.append("0");
                dataLength++;
            }
        }
        String newBitString = buffer.toString();
        // Written with Log.e directly, so it appears even when AFDebug.isDebug is off.
        Log.e(TAG, "checkDataLength return: " + newBitString);
        // The round trip through bytes gives upper-case hex of the same length; a non-hex
        // character throws NumberFormatException here.
        newBitString = bytesToHex(CharUtils.hexToBytes(newBitString));

        String sourceHexString = newBitString;
        int sourceHexLength = sourceHexString.length();
        int xorTimes =1;
        byte[] dataBlock =null;
        // Each pass consumes 16 hex characters, one 8-byte block; the padding above ensures every
        // substring is complete.
        while(sourceHexLength> (xorTimes -1)*8*2){
            String data8Block =  sourceHexString.substring((xorTimes -1)*8*2,xorTimes*8*2);
            // The accumulator is created only on the first pass, so xorBlocks always receives two
            // 8-byte arrays.
            if(xorTimes == 1){
                dataBlock = CharUtils.hexToBytes("0000000000000000");
            }
            dataBlock = xorBlocks(dataBlock,CharUtils.hexToBytes(data8Block));
            xorTimes++;
        }
        return dataBlock;
    }

    public static char byteToChar(byte b) {
        int temp;
        temp = 0xff & b;
        return (char) temp;
    }




    /**
     * Accepts exactly four dot-separated parts of one to three decimal digits each. Only the digit
     * count is checked, so a part such as "999" passes. A trailing dot drops the empty last part
     * during split, leaving three parts and returning false.
     */
    private static boolean isIpAddress(String ip) {
        if (ip == null || "".equals(ip)) {
            return false;
        }

        String[] parts = ip.split("\\.");
        if (parts.length != 4) {
            return false;
        }

        for (String part : parts) {
            // isDigits returns true on an empty string, so the length check is what rejects
            // "1..2.3".
            if (!isDigits(part) || part.length() > 3 || part.length() <= 0) {
                return false;
            }
        }
        return true;
    }


    /**
     * Right-pads with '0' until the length is a multiple of 466; for example, 470 characters grow
     * to 932, and a string that already fits is returned unchanged.
     */
    private static String padTo466(String string) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(string);
        int length466 = buffer.length();
        if (length466 % MESSAGE_BLOCK_SIZE != 0) {
            while (length466 % MESSAGE_BLOCK_SIZE != 0) {
                buffer.append("0");
                length466++;
            }
        }
        string = buffer.toString();
        return string;
    }

    /**
     * Keeps only the low 8 bits of each char, so chars above 0xFF lose their high byte; null input
     * throws NullPointerException.
     */
    public static byte[] toByteArray(String string) {
        byte writeBytes[] = null;
        writeBytes = new byte[string.length()];
        for (int i = 0; i < writeBytes.length; i++) {
            writeBytes[i] = (byte) string.charAt(i);
        }
        return writeBytes;
    }

    /**
     * Walks the buffer as a sequence of tag, length and value items. It returns a list of entries
     * with the value as upper-case hex, or null when an item runs past the end or any exception
     * occurs. For example, 9F 02 03 00 12 34 gives one entry with tag 0x9F, subTag 0x02, length 3
     * and value "001234".
     */
    public static ArrayList<TlvEntry> parseTlv(byte[] data) {
        try {
            ArrayList<TlvEntry> entryList = new ArrayList<TlvEntry>();
            int tLength = 0;
            // the sub tag keeps its last value for following one-byte tags
            char tLow = 0;
            char tHigh = 0;
            int lCurIndex = 0;
            String vContent = "";
            int strLen = data.length;
            int curIndex = 0;
            // Each pass consumes one whole item, so curIndex always lands on the next tag byte or
            // at the end.
            while (curIndex < strLen) {
                lCurIndex = 0;
                // tHigh is reset on each pass, but tLow is not.
                tHigh = 0;
                tHigh = byteToChar(data[curIndex]);
                curIndex++;
                // These three first bytes start a two-byte tag; any other byte is a one-byte tag.
                // A two-byte tag starting at the last byte makes data[curIndex] throw, which the
                // catch turns into null.
                if (tHigh == 0x9f || tHigh == 0x5f || tHigh == 0xdf) {
                    tLength = 2;
                    tLow = byteToChar(data[curIndex]);
                    curIndex++;
                } else {
                    tLength = 1;
                }
                // A tag with no room left for its length byte ends parsing with null rather than a
                // partial list.
                if (curIndex >= strLen) {
                    logError(TAG, "strLen::" + strLen + ">>>curIndex::" + curIndex);
                    return null;
                }
                // 0x81 means one length byte follows; 0x82 means two bytes follow, big-endian, so
                // 82 01 00 gives 256. Any other byte is the length itself.
                lCurIndex = byteToChar(data[curIndex++]);
                if (lCurIndex == 0x81) {
                    lCurIndex = byteToChar(data[curIndex++]);
                } else if (lCurIndex == 0x82) {
                    lCurIndex = (int) byteToChar(data[curIndex++]);
                    lCurIndex = (lCurIndex << 8) + (int) byteToChar(data[curIndex++]);
                }
                logDebugMessage(TAG, "" + Integer.toHexString(tHigh) + "" + lCurIndex);
                // Jumps past the value first and checks the bound afterwards, so a value longer
                // than the remaining data returns null before the copy.
                curIndex += lCurIndex;
                if(curIndex >strLen){
                    logError(TAG, "strLen::" + strLen + ">>>curIndex::" + (curIndex - lCurIndex)+">>>len::"+lCurIndex);
                    return null;
                }
                byte[] content = new byte[lCurIndex];
                // The value starts at curIndex - lCurIndex because curIndex already points past
                // it.
                System.arraycopy(data, curIndex - lCurIndex, content, 0, lCurIndex);
                vContent = CharUtils.bytesToHex(content);
                logDebugMessage(TAG, "" + vContent);
                TlvEntry entry = new TlvEntry();
                entry.tagLength = tLength;
                entry.tag = tHigh;
                entry.subTag = tLow;
                entry.length = lCurIndex;
                entry.value = vContent;
                entryList.add(entry);
            }
            return entryList;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Turns parsed entries into a map from upper-case hex tag to value; a null list returns null.
     * For duplicate tags, the later entry replaces the earlier one. Entries whose tagLength is
     * neither 1 nor 2 are dropped.
     */
    public static Map<String, String> tlvToMap(List<TlvEntry> entryList, int mode) {
        if (entryList == null) {
            return null;
        }
        Map<String, String> tlvMap = new HashMap<>();
        int size = entryList.size();
        for (int i = 0; i < size; i++) {
            TlvEntry entry = entryList.get(i);
            int tagLength = entry.tagLength;
            char tag = entry.tag;
            char subTag = entry.subTag;
            int length = entry.length;
            String value;
            // 0: hex decoded to bytes, 1: hex decoded to chars, otherwise raw hex
            if (mode == 0) {
                // new String(byte[]) decodes with the platform default charset, so bytes above
                // 0x7F can change. Mode 1 maps each byte to the char of the same number instead.
                value = new String(hexToBytes(entry.value));
            } else if (mode == 1) {
                value = new String(bytesToChars(hexToBytes(entry.value)));
            } else {
                value = entry.value;
            }
            logDebugMessage(TAG, "tLen::" + tagLength + "" + Integer.toHexString(tag) + ""
                    + Integer.toHexString(subTag) + "" + length + "" + value);
            if (tagLength == 1) {
                // toByteArray turns the tag char back into its byte, so tag 0x57 gives key "57"
                // and tag 0x9F with subTag 0x02 gives "9F02".
                tlvMap.put(bytesToHex(toByteArray("" + tag)), value);
            } else if (tagLength == 2) {
                tlvMap.put(bytesToHex(toByteArray("" + tag + subTag)), value);
            }
        }
        return tlvMap;
    }


    /**
     * Builds one string from numbered fields in ascending key order. Each kept field becomes a tag
     * char, a length char and the value. For example, key 4 with value "ABC" gives (char) 0x81,
     * (char) 3 and "ABC", and key 17 gives tag 12 + 0x40 = 0x4C. A null map returns "", and keys
     * not listed in the first switch add nothing.
     */
    private static String buildTlvString(Map<Integer, String> tlvMap) {
        String TLV = "";
        if (tlvMap == null) return TLV;
        Set<Integer> keys = tlvMap.keySet();
        Object[] kes = new Object[keys.size()];
        keys.toArray(kes);
        int len = kes.length;
        int temp;
        // Exchange sort on the boxed keys, so the output order does not depend on the HashMap
        // iteration order.
        for (int i = 0; i < len - 1; i++) {
            for (int j = i + 1; j < len; j++) {
                if ((Integer) kes[i] > (Integer) kes[j]) {
                    temp = (int) kes[i];
                    kes[i] = kes[j];
                    kes[j] = temp;
                }
            }
        }

        int key;
        String value;
        for (int i = 0; i < kes.length; i++) {
            key = (int) kes[i];
            // A null value for a listed key throws NullPointerException at value.length() below.
            value = tlvMap.get(kes[i]);
            int outbit = 0;
            // field number to tag index; unknown fields are skipped
            switch (key) {
                case 4:
                    outbit = 1;
                    break;
                case 5:
                    outbit = 2;
                    break;
                case 8:
                    outbit = 3;
                    break;
                case 9:
                    outbit = 4;
                    break;
                case 10:
                    outbit = 5;
                    break;
                case 11:
                    outbit = 6;
                    break;
                case 12:
                    outbit = 7;
                    break;
                case 13:
                    outbit = 8;
                    break;
                case 14:
                    outbit = 9;
                    break;
                case 15:
                    outbit = 10;
                    break;
                case 16:
                    outbit = 11;
                    break;
                case 17:
                    outbit = 12;
                    break;
                case 19:
                    outbit = 13;
                    break;
                case 20:
                    outbit = 14;
                    break;
                case 24:
                    outbit = 15;
                    break;
                case 25:
                    outbit = 16;
                    break;
                case 26:
                    outbit = 17;
                    break;
                case 28:
                    outbit = 18;
                    break;
                case 33:
                    outbit = 19;
                    break;
                case 34:
                    outbit = 20;
                    break;
                case 39:
                    outbit = 22;
                    break;
                case 251:
                    outbit = 23;
                    break;
                case 252:
                    outbit = 24;
                    break;
                case 255:
                    outbit = 25;
                    break;
                default:
                    outbit = 0xff00;
                    break;
            }
            if (outbit == 0xff00) {
                continue;
            }
            // the two high bits of the tag carry the field class
            switch (key) {
                case 4:
                case 10:
                case 19:
                case 20:
                case 24:
                case 28:
                case 39:
                case 251:
                case 252:
                    outbit += 0x80;
                    break;
                case 5:
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 25:
                case 26:
                case 33:
                case 34:
                    outbit += 0xc0;
                    break;
                case 17:
                    outbit += 0x40;
                    break;
                default:
                    break;
            }
            // The length char holds value.length() in characters, so a value longer than 255 gives
            // a char above 0xFF.
            TLV = TLV + ((char) outbit);
            TLV += ((char) value.length());
            TLV += value;
        }
        return TLV;
    }

    /**
     * Writes 8 '0' or '1' characters per char, most significant bit first, from the low byte only;
     * for example, "A" (0x41) gives "01000001".
     */
    private static String toBinaryString(String i) {
        StringBuffer binary = new StringBuffer();
        int size = i.length();
        char[] chars = i.toCharArray();
        char h = 0;
        int temp = 0;
        int temp1 = 0;
        for (int j = 0; j < size; j++) {
            h = chars[j];
            for (int k = 7; k >= 0; k--) {
                temp = 1 << k;
                // The mask is 1 << k for k up to 7, so the & 0xff never changes it, and bits above
                // bit 7 of the char are never tested.
                temp1 = (char) (temp & 0xff);
                temp1 = h & temp1;
                if (temp1 != 0) {
                    binary.append("1");
                } else {
                    binary.append("0");
                }
            }
        }
        return binary.toString();
    }

    /**
     * The log helpers below write only when AFDebug.isDebug is true, so release builds stay
     * silent.
     */
    private static void logVerbose(String TAG, String msg) {
        if (AFDebug.isDebug) {
            Log.v(TAG, msg);
        }
    }

    public static void logInfo(String TAG, String msg) {
        if (AFDebug.isDebug) {
            Log.i(TAG, msg);
        }
    }

    public static void logDebug(String TAG, String msg) {
        if (AFDebug.isDebug) {
            Log.d(TAG, msg);
        }
    }

    public static void logWarn(String TAG, String msg) {
        if (AFDebug.isDebug) {
            Log.w(TAG, msg);
        }
    }

    public static void logError(String TAG, String msg) {
        if (AFDebug.isDebug) {
            Log.e(TAG, msg);
        }
    }

    /**
     * XORs the unsigned value of every byte, giving a result from 0 to 255; for example, 02 31 03
     * gives 0x02 ^ 0x31 = 0x33, then 0x33 ^ 0x03 = 0x30. An empty array gives 0.
     */
    public static char xorBytes(byte[] bytes) {
        char tempLrc = 0;
        for (byte tempByte : bytes) {
            tempLrc = (char) (tempLrc ^ ((char) (tempByte & 0xff)));
        }
        return tempLrc;
    }

    /**
     * Builds a fixed-point amount string: up to ten integer digits left-padded with zeros,
     * followed by exactly two fraction digits. For example, "123" gives "000000012300", "12.5"
     * gives "000000001250", and "12.345" truncates to "000000001234". Input with more than one dot
     * returns "".
     */
    public static String formatAmount(String amountStr) {
        String[] array = amountStr.split("\\.");
        int arrayLength = array.length;
        StringBuffer buffer = new StringBuffer();
        String lastAmount = "";
        if (arrayLength == 1) {
            // An integer part longer than ten characters gets no padding, since the loop count is
            // negative.
            int dataLength = 10 - amountStr.length();
            for (int i = 0; i < dataLength; i++) {
                buffer.append("0");
            }
            buffer.append(array[0]);
            String amountData = buffer.toString();
            if (amountData.length() < 12) {
                buffer.append("00");
            }
            lastAmount = buffer.toString();
        } else if (arrayLength == 2) {
            int dataLength = 10 - array[0].length();
            for (int i = 0; i < dataLength; i++) {
                buffer.append("0");
            }
            buffer.append(array[0]);
            int bigDecimalLength = array[1].length();
            // Extra fraction digits are cut off, not rounded.
            if (bigDecimalLength > 2) {
                lastAmount = array[1].substring(0, 2);
            } else if (bigDecimalLength == 1) {
                lastAmount = array[1] + "0";
            } else if (bigDecimalLength == 2) {
                lastAmount = array[1];
            }
            buffer.append(lastAmount);
            lastAmount = buffer.toString();
        }
        return lastAmount;
    }

    /**
     * Pads the string with NUL characters to a multiple of 8 and XORs the low byte of each char
     * across all 8-char blocks. It returns the 8-byte result as 16 upper-case hex characters. For
     * example, "AB" XORs 41 42 00 00 00 00 00 00 with nothing else. Empty input gives sixteen
     * zeros.
     */
    public static String xorBlocksToHex(String sourceString) {

        int len = sourceString.length();
        // len % 8 == 0 gives 8 here, which the branch below turns into no padding.
        int mod = 8 - len % 8;
        if (mod == 8) {
            mod = 0;
        } else {
            for (int i = 0; i < mod; i++) {
                sourceString += '\0';
            }
        }

        logDebugMessage(TAG, "补足8字节整数倍后的字符串::" + sourceString);
        byte[] sourceByte = null;
        String sourceHexString = sourceString;
        int sourceHexLength = sourceHexString.length();
        List<String> dataList = new ArrayList<>();

        for (int i = 0; i < sourceHexLength; i = i + 8) {
            String dataBlock = sourceString.substring(i, i + 8);
            dataList.add(dataBlock);
        }
        int xorTimes = 0;
        int eightByteLength = dataList.size();
        // The accumulator starts at all zero bytes, so the first block is copied in unchanged.
        sourceByte = new byte[8];

        while (eightByteLength > xorTimes) {
            for (int i = 0; i < 8; i++) {
                sourceByte[i] = (byte) (sourceByte[i] ^ (byte) dataList.get(xorTimes).charAt(i));
            }
            logDebugMessage(TAG, "" + (xorTimes) + "" + bytesToHex(sourceByte));
            xorTimes++;
        }
        String result = bytesToHex(sourceByte);
        logDebugMessage(TAG, "" + result);
        return result;
    }

    /**
     * Goes through Double.toString so BigDecimal divides the short decimal form, not the exact
     * binary double. Rounding is half-up at scale places, so divideToFloat(10, 3, 2) gives 3.33f;
     * b equal to 0 throws ArithmeticException.
     */
    public static float divideToFloat(double a, double b, int scale) {
        BigDecimal bigDecimalA = new BigDecimal(Double.toString(a));
        BigDecimal bigDecimalB = new BigDecimal(Double.toString(b));
        float result = bigDecimalA.divide(bigDecimalB, scale, BigDecimal.ROUND_HALF_UP).floatValue();
        return result;
    }

    /**
     * Returns a new array in reverse order and leaves the input unchanged.
     */
    private static byte[] reverseBytes(final byte[] b) {
        byte[] temp = new byte[b.length];
        for (int i = 0; i < b.length; i++) {
            temp[b.length - 1 - i] = b[i];
        }
        return temp;
    }

    /**
     * XORs the first 8 bytes of two arrays into a new array; either array shorter than 8 throws
     * ArrayIndexOutOfBoundsException.
     */
    private static byte[] xorBlocks(byte[] source, byte[] dest) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            bytes[i] = (byte) (source[i] ^ dest[i]);
        }
        return bytes;
    }

    private static boolean isBlankDigits(String str) {
        boolean flag = true;
        Pattern pattern = Pattern.compile("");
        char[] cs = str.toCharArray();
        for (char c : cs) {
            if (pattern.matcher(new StringBuilder().append(c).toString()).find()) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    private static boolean matchesNoChar(String str) {
        boolean flag = true;
        Pattern pattern = Pattern.compile("");
        char[] cs = str.toCharArray();
        for (char c : cs) {
            if (pattern.matcher(new StringBuilder().append(c).toString()).find()) {
                flag = false;
                break;
            }
        }
        return flag;
    }


    /**
     * Compares the address against each device ignoring case, so "aa:bb" matches "AA:BB"; an empty
     * list gives false.
     */
    public static boolean containsDeviceAddress(final String mac, final List<AFDevice> afdevices) {
        for (final AFDevice device : afdevices) {
            if (mac.equalsIgnoreCase(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes the low bytes of the number big-endian into the end of a 4-byte array. The byte count
     * includes room for a sign bit. For example, 300 has 23 leading zeros, so n = 17 and l = 2,
     * giving 00 00 01 2C. Bytes not written stay zero.
     */
    public static byte[] intToBytes(int number) {
        int temp = number;
        if (number < 0) temp = -temp - 1;
        int n = 40 - Integer.numberOfLeadingZeros(temp);
        byte[] b = new byte[4];
        int l = n / 8;
        for (int i = 0; i < l; i++) b[3 - i] = (byte) (number >>> (i << 3));
        return b;
    }

    /**
     * Reads the whole named file from the external cache directory as text. It returns "" when
     * external storage is not mounted. I/O errors propagate unchecked through sneakyThrow instead
     * of being declared.
     */
    private static String readCacheFile(Context context, String fileName) {
        String result = "";
        try {
            StringBuilder builder = new StringBuilder("");

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filePath = context.getExternalCacheDir().getAbsolutePath() + File.separator + fileName;
                try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
                    byte[] data = new byte[1024];
                    int size = 0;
                    while ((size = fileInputStream.read(data)) > 0) {
                        // Each chunk of up to 1024 bytes is decoded on its own with the default
                        // charset.
                        builder.append(new String(data, 0, size));
                    }
                }
            }
            result = builder.toString();
            return result;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Overwrites the named file in the external cache directory with the text in the default
     * charset. Nothing is written when storage is not mounted, and I/O errors propagate unchecked.
     */
    private static void writeCacheFile(Context context, String fileName, String result) {
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String filePath = context.getExternalCacheDir().getAbsolutePath() + File.separator + fileName;
                try (FileOutputStream fileOutputStream = new FileOutputStream(filePath)) {
                    fileOutputStream.write(result.getBytes());
                }
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }



    /**
     * True when every char is a digit or '.', so "1.2.3" and the empty string both pass; this
     * checks characters only, not number syntax.
     */
    private static boolean isNumeric(String str) {
        boolean flag = true;
        Pattern pattern = Pattern.compile("[^0-9.]");
        char[] cs = str.toCharArray();
        for (char c : cs) {
            if (pattern.matcher(new StringBuilder().append(c).toString()).find()) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Converts bytes to upper-case hex, two characters per byte, and returns "" for null.
     * Integer.toHexString of a negative byte gives eight characters, for example "ffffffab" for
     * 0xAB, so only the last two are kept. A single digit such as "5" gets a leading zero.
     */
    public static String bytesToHex(byte[] byteArray) {
        byte[] bytes = byteArray;
        if (bytes == null) {
            return "";
        }
        String bytesString = "";
        int ch = 0;
        String strHex = "";
        for (byte b : bytes) {
            ch = (int) b;
            strHex = Integer.toHexString(ch);
            int length = strHex.length();
            if (length > 2) {
                strHex = strHex.substring(length - 2);
                strHex = strHex.toUpperCase();

            } else if (length == 1) {
                strHex = "0" + strHex.toUpperCase();
            } else {
                strHex = strHex.toUpperCase();
            }
            bytesString = bytesString + strHex;
        }
        return bytesString;
    }

    public static String bytesToHexRange(byte[] bytes, int start, int length) {
        StringBuilder stringBuilder = new StringBuilder(bytes.length << 1);
        for (int i = start; i < start + length; i++) {
            String bitString = String.format("", bytes[i]);
            stringBuilder.append(bitString);
        }
        return stringBuilder.toString().toUpperCase();
    }

    private static String bytesToSpacedHex(byte[] byteArray) {
        byte[] bytes = byteArray;
        String bytesString = "";
        int ch = 0;
        String strHex = "";
        for (byte b : bytes) {
            ch = (int) b;
            strHex = Integer.toHexString(ch);
            int length = strHex.length();
            if (length > 2) {
                strHex = strHex.substring(length - 2);
                strHex = strHex;

            } else if (length == 1) {
                strHex = "" + strHex;
            } else {
                strHex = strHex;
            }
            bytesString = bytesString + strHex + " ";
        }
        return bytesString;
    }

    /**
     * True when the string has no character outside 0 to 9; an empty string returns true.
     */
    private static boolean isDigits(String str) {
        boolean flag = true;
        Pattern pattern = Pattern.compile("[^0-9]");
        char[] cs = str.toCharArray();
        for (char c : cs) {
            if (pattern.matcher(new StringBuilder().append(c).toString()).find()) {
                flag = false;
                break;
            }
        }
        return flag;
    }

    /**
     * Reads the string as pairs of characters where only "01" counts as a set bit. Each 16
     * characters fill one output byte, most significant bit first. For example, "0100000000000001"
     * gives 0x81, because the pair at index 0 sets bit 7 and the pair at index 14 sets bit 0.
     */
    private static byte[] hexStringToBitmap(String hexString) {
        byte[] bitBytes = new byte[hexString.length() / 16];
        String currentHexString = "";
        for (int i = 0; i < hexString.length(); i = i + 2) {
            currentHexString = hexString.substring(i, i + 2);
            if (currentHexString.equals("01")) {
                bitBytes[i / 16] = (byte) (bitBytes[i / 16] | (0x01 << (7 - (i / 2) % 8)));
            }
        }
        return bitBytes;
    }

    /**
     * Returns false for a null or empty string and true for a null search list. Otherwise it
     * returns true as soon as any search string occurs in s; an empty search string matches any
     * non-empty s.
     */
    public static boolean containsAny(String s, List<String> search) {
        boolean b = false;

        if (s == null || s.length() == 0) {
            return b;
        }


        if (search == null) {
            b = true;
            return b;
        }

        for (int i = 0; i < search.size(); i++) {
            if (s.indexOf(search.get(i)) != -1) {
                b = true;
                return b;
            }
        }
        return b;

    }

    /**
     * Needs both the system Bluetooth LE feature and a non-null adapter; whether Bluetooth is
     * switched on is not checked.
     */
    private static boolean hasBluetoothLe(Context context) {
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            return false;
        }
        final BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager
                .getAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        return true;
    }

    /**
     * Right-pads with '0' to a multiple of 16 characters, so "ABC" becomes "ABC0000000000000". The
     * result is logged with Log.e directly, regardless of the debug flag.
     */
    private static String padTo16(String data) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(data);
        int dataLength = buffer.length();

        if (dataLength % DATA_BLOCK_SIZE != 0) {

            while (dataLength % DATA_BLOCK_SIZE != 0) {
                buffer.append("0");
                dataLength++;
            }
        }
        String newBitString = buffer.toString();
        Log.e(TAG, "checkDataLength return: " + newBitString);
        return newBitString;
    }

    /**
     * Maps each byte to a char from 0 to 255 through byteToChar, so each char keeps the byte's
     * unsigned value.
     */
    public static char[] bytesToChars(byte[] bytes){
        char[] chars = new char[bytes.length];
        for(int i=0;i<bytes.length;i++){
            chars[i] = byteToChar(bytes[i]);
        }
        return chars;
    }

    /**
     * Null gives an empty array instead of throwing.
     */
    private static char[] toCharArraySafe(String string){
        if(string==null) return new char[0];
        return string.toCharArray();
    }


    /**
     * Reads two hex digits per byte in either case, so "0aFF" gives 0A FF. Odd length returns
     * null, and a non-hex pair throws NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString) {
        int len = hexString.length();
        if (len % 2 != 0) {
            return null;
        }

        byte[] bytes = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
        }
        return bytes;
    }

    /**
     * Treats the last char as the checksum and compares it with the XOR of the chars before it.
     * The loop stops at strLength - 2, so the char just before the checksum is left out. For
     * example, chars 01 02 03 03 XOR 01 and 02 to 03, which matches. Fewer than three chars
     * returns false.
     */
    public static boolean verifyXorChecksum(String data) {
        int strLength = data.length();
        if (strLength < 3) {
            return false;
        }
        int len = strLength - 1;
        String dataString = data.substring(0, len);
        String checksumString = data.substring(len, strLength);
        char[] chars = dataString.toCharArray();
        char checksum = 0;
        for (int i = 0; i < strLength - 2; i++) {
            checksum = (char) (checksum ^ chars[i]);
        }
        if (checksumString.charAt(0) == checksum) {
            return true;
        }
        return false;
    }

    /**
     * Adds up the char values, keeps the last two hex digits of the sum, then applies ~x + 1
     * masked to 8 bits. This gives a two's-complement style check char from 0 to 255.
     */
    private static char computeLrcChar(String content) {
        char lrcChar = 0;
        int strLen = content.length();
        char[] strChars = content.toCharArray();
        int tempChar = 0;
        for (int i = 0; i < strLen; i++) {
            tempChar = tempChar + strChars[i];
        }
        String hexStr = Integer.toHexString(tempChar);
        int hexStrLen = hexStr.length();
        if (hexStrLen > 2) {
            hexStr = hexStr.substring(hexStrLen - 2);
        }
        char lrc = (char) ~((char) Integer.decode("" + hexStr).intValue());
        lrc++;
        lrc = (char) ((char) lrc & 0xff);
        lrcChar = lrc;
        return lrcChar;
    }

    /**
     * Recomputes the computeLrcChar value over all chars except the last and compares it with the
     * last char. Fewer than three chars returns false; exceptions from the computation are not
     * caught here.
     */
    private static boolean verifyLrcChar(String content) {
        boolean isSuccess = false;
        char lrcChar = 0;
        int strLen = content.length();
        if (strLen < 3) {
            return isSuccess;
        }
        int len = strLen - 1;
        String tempContent = content.substring(0, len);
        String checkSumString = content.substring(len, strLen);
        char[] strChars = tempContent.toCharArray();
        int tempChar = 0;
        for (int i = 0; i < len; i++) {
            tempChar = tempChar + strChars[i];
        }
        String hexStr = Integer.toHexString(tempChar);
        int hexStrLen = hexStr.length();
        if (hexStrLen > 2) {
            hexStr = hexStr.substring(hexStrLen - 2);
        }
        char lrc = (char) ~((char) Integer.decode("" + hexStr).intValue());
        lrc++;
        lrc = (char) ((char) lrc & 0xff);
        lrcChar = lrc;
        if (checkSumString.charAt(0) == lrcChar) {
            isSuccess = true;
        }
        return isSuccess;
    }


    /**
     * Checks the last character as a check digit and returns the rest of the string when it
     * matches, otherwise "ERROR". The check uses the same rule as appendLuhnDigit, so "122"
     * returns "12". A non-digit last char or an empty string throws inside the try and yields
     * "ERROR".
     */
    private static String stripLuhnDigit(String string) {
        try {
            int len = string.length();
            char c = (char) Integer.parseInt(string.substring(len - 1, len));
            char[] chars = string.substring(0, len - 1).toCharArray();
            int i, n, m;
            int sumUp = 0;
            for (i = 0; i < len - 1; i++) {
                // n is the char code, not the digit value, so '1' contributes 49 times its weight.
                n = chars[i];
                m = (i % 2 == 0) ? 2 : 1;
                sumUp += n * m;
            }
            if (c == ((10 - (sumUp % 10)) % 10)) {
                return string.substring(0, len - 1);
            } else {
                return "ERROR";
            }
        } catch (Exception ex) {
            return "ERROR";
        }
    }

    /**
     * Appends a check char taken from the sum of all char values, using the last two hex digits of
     * the sum when it has two or more. Any exception during the computation returns "ERROR"
     * instead of the content.
     */
    private static String appendLrcChar(String content) {
        char lrcChar = 0;
        try {
            int strLen = content.length();
            char[] strChars = content.toCharArray();
            int tempChar = 0;
            for (int i = 0; i < strLen; i++) {
                tempChar = tempChar + strChars[i];
            }
            String hexStr = Integer.toHexString(tempChar);
            int hexStrLen = hexStr.length();
            if (hexStrLen < 2) {
                lrcChar = (char) tempChar;
            } else {
                lrcChar = (char) Integer.decode("" + hexStr.substring(hexStrLen - 2)).intValue();
            }
        } catch (Exception ex) {
            return "ERROR";
        }
        return  content+ lrcChar;
    }

    /**
     * Compares the last char with the appendLrcChar value computed over the rest of the string. It
     * returns the rest on a match and "ERROR" on a mismatch, on fewer than three chars or on any
     * exception.
     */
    private static String stripLrcChar(String content) {
        try {
            char lrcChar = 0;
            int strLen = content.length();
            if (strLen < 3) {
                return "ERROR";
            }
            int len = strLen - 1;
            String tempContent = content.substring(0, len);
            String checkSumString = content.substring(len, strLen);
            char[] strChars = tempContent.toCharArray();
            int tempChar = 0;
            for (int i = 0; i < len; i++) {
                tempChar = tempChar + strChars[i];
            }
            String hexStr = Integer.toHexString(tempChar);
            int hexStrLen = hexStr.length();
            if (hexStrLen < 2) {
                if (checkSumString.charAt(0) == tempChar) {
                    return tempContent;
                }
            } else {
                String substr = hexStr.substring(hexStrLen - 2);
                lrcChar = (char) Integer.decode("" + substr).intValue();
                if (checkSumString.charAt(0) == lrcChar) {
                    return tempContent;
                }
            }
        } catch (Exception ex) {
        }
        return "ERROR";
    }

    /**
     * Weights char codes 2, 1, 2 and so on from the left and appends (10 - sum % 10) % 10 as one
     * digit. For example, "12" gives 49 * 2 + 50 * 1 = 148, so the digit is 2 and the result is
     * "122". An empty string gives "0".
     */
    private static String appendLuhnDigit(String string) {
        try {

            int i, n, m;
            int sumUp = 0;
            int len = string.length();
            char[] chars = string.toCharArray();
            for (i = 0; i < len; i++) {
                n = chars[i];
                m = (i % 2 == 0) ? 2 : 1;
                sumUp += n * m;
            }
            return string + ((10 - (sumUp % 10)) % 10);

        } catch (Exception ex) {
            return "ERROR";
        }
    }

    /**
     * Encodes the bytes as hex, pads with '0' to a multiple of 466 characters and passes the
     * result to hexStringToBitmap. Only input bytes equal to 0x01 set a bit, with eight input
     * bytes per output byte. A 466-character string yields 466 / 16 = 29 bytes.
     */
    private static byte[] packBitmap(byte[] bitmap) {
        String bitmapString = bytesToHex(bitmap);
        StringBuffer buffer = new StringBuffer();
        buffer.append(bitmapString);
        int length466 = buffer.length();
        if (length466 % MESSAGE_BLOCK_SIZE != 0) {
            while (length466 % MESSAGE_BLOCK_SIZE != 0) {
                buffer.append("0");
                length466++;
            }
        }
        bitmapString = buffer.toString();
        byte[] byteBitmap = hexStringToBitmap(bitmapString);
        return byteBitmap;
    }


    /**
     * Same behaviour as logDebug: writes at debug level only when AFDebug.isDebug is set.
     */
    public static void logDebugMessage(String TAG, String msg) {
        if (AFDebug.isDebug) {
            Log.d(TAG, msg);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at runtime, so the original throwable is thrown
        // unchanged. The declared RuntimeException return lets callers write "throw
        // sneakyThrow(t)", although the method never returns.
        throw (T) thrown;
    }
}
