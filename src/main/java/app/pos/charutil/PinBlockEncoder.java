package app.pos.charutil;

import java.security.SecureRandom;

import app.util.StrUtil;

public final class PinBlockEncoder {
	
	private static String Tag_AFPACKAGE_ORDER = "AFPackageOrder";


    // PIN block: hex of the PIN length char + PIN + F-padding -> 3DES(defaultKeyHex)
    public static String buildPinBlock(String plainPin) {
    	
        int pinLen = plainPin.length();
        int padCount = 14 - pinLen;
        
        for (int i = 0; i < padCount; i++) {
        	
            plainPin = StrUtil.concat(plainPin, "F");
            
        }

        // Prefix: PIN length as a single char, converted to hex
        String hexLenPrefix = CharUtils.bytesToHex(
                CharUtils.toByteArray(StrUtil.builder("").append((char) pinLen).toString()));
        byte[] pinBlockBytes = CharUtils.hexToBytes(hexLenPrefix + plainPin);
        byte[] encrypted = TripleDesCipher.encrypt3DesEcbNoPad(
                CharUtils.toByteArray(PinKeyConstants.defaultKeyHex),
                pinBlockBytes
        );

        
        CharUtils.logDebugMessage(Tag_AFPACKAGE_ORDER,  "PinBlock_Enc::" + encrypted.length);

        return CharUtils.bytesToHex(encrypted);
    }

    // Message frame: 'A' 'F' + length/header + payload + ETX + LRC
    public static byte[] buildPinMessage(char head1,
                                         char head2, char separator, char command, char subCommand, char sequence,
                                         byte[] payload, char end) {

        char sep = '/';

        String lenHex = "" + (payload != null ? payload.length + 4 : 4);
        int lenHexLen = lenHex.length();
        for (int i = lenHexLen; i < 4; i++) {
            lenHex = StrUtil.concat("0", lenHex);
        }
        char[] lenBytes = CharUtils.bytesToChars(CharUtils.hexToBytes(lenHex));

        byte[] hdrBytes =
                CharUtils.toByteArray("" + lenBytes[0] + lenBytes[1] + sep + command + subCommand + sequence);
        byte[] lrcData =
                new byte[hdrBytes.length + (payload != null ? payload.length : 0)];
        System.arraycopy(hdrBytes, 0, lrcData, 0, hdrBytes.length);
        if (payload != null) {
            System.arraycopy(payload, 0, lrcData, hdrBytes.length, payload.length);
        }

        char cLrc = CharUtils.xorBytes(lrcData);
        CharUtils.logDebug(Tag_AFPACKAGE_ORDER, "cLrc::" + cLrc + ">>>(int) cLrc::" + (int) cLrc);

        byte[] prefix = CharUtils.toByteArray(new StringBuilder().append('A').append('F').toString());
        int prefixLen = prefix.length;
        int headerLen = hdrBytes.length;
        int payloadLen = payload != null ? payload.length : 0;
        byte[] trailer = CharUtils.toByteArray("\u0003" + cLrc);
        int trailerLen = trailer.length;

        byte[] message = new byte[prefixLen + headerLen + payloadLen + trailerLen];
        System.arraycopy(prefix, 0, message, 0, prefixLen);
        System.arraycopy(hdrBytes, 0, message, prefixLen, headerLen);
        if (payload != null) {
            System.arraycopy(payload, 0, message, prefixLen + headerLen, payloadLen);
        }
        System.arraycopy(trailer, 0, message, prefixLen + headerLen + payloadLen, trailerLen);

        return message;
    }
    
    // 태그별 값을 인코딩하여 문자열로 반환 (tag + length + value)
    public static String encodeField(int tag, String value) {
        int encodedTag = tagToCode(tag);
        if (encodedTag == 65280) return ""; // 존재하지 않는 태그
        switch (tag) {
            case 4: case 10: case 19: case 20: case 24: case 28: case 39:
            case 251: case 252:
                encodedTag += 128; // 0x80 플래그
                break;
            case 5: case 8: case 9: case 11: case 12: case 13: case 14: case 15: case 16:
            case 25: case 26: case 33: case 34:
                encodedTag += 192; // 0xC0 플래그
                break;
            // 0x40 플래그를 사용하는 태그
            case 17:
                encodedTag += 64;
                break;
            default:
                break;
        }
        return "" + (char) encodedTag + (char) value.length() + value;
    }

    // PIN 앞 6자리(0x06 + 0xFF 패딩)와 카드 번호 12자리를 XOR하여 PIN 블록 생성 (mode 1: XOR 없이 반환)
    private static String decodeHexStringSpecialCipher(String encoded, String cardNumber, int mode) {
        int len = cardNumber.length();
        
        if (len < 16) return "CardNumber Length Error";
        String sub = cardNumber.substring(len - 13, len - 1);

        char[] cipher = new char[8];
        for (int i = 0; i < 6; i++) {
            cipher[i + 2] = (char) Integer.valueOf(sub.substring(i * 2, (i + 1) * 2), 16).intValue();
        }
        char[] data = new char[]{6, 255, 255, 255, 255, 255, 255, 255};
        for (int i = 0; i < 3; i++) {
            data[i + 1] = (char) Integer.valueOf(encoded.substring(i * 2, (i + 1) * 2), 16).intValue();
        }
        if (mode == 1) {
            return new String(data);
        }
        byte[] temp = new byte[8];
        for (int i = 0; i < 8; i++) {
            temp[i] = (byte) (data[i] ^ cipher[i]); // XOR 연산
        }
        return new String(CharUtils.bytesToChars(temp));
    }

    // 무작위 32자리 hex(16바이트) 키 생성
    private static String generateRandomKey() {
        StringBuffer sb = new StringBuffer();
        String[] hexDigits = { "0", "1", "2", "3", "4", "5", "6", "7", "8",
                "9", "A", "B", "C", "D", "E", "F" };
        SecureRandom rand = new SecureRandom();
        for (int i = 0; i < 32; i++) {
            sb.append(hexDigits[rand.nextInt(16)]);
        }
        return new String(CharUtils.bytesToChars(CharUtils.hexToBytes(sb.toString())));
    }

    // 태그(int) -> 태그 코드(char) 매핑
    private static char tagToCode(int tag) {
        switch (tag) {
            case 4:
                return 0x01;
            case 5:
                return 0x02;
            case 8:
                return 0x03;
            case 9:
                return 0x04;
            case 10:
                return 0x05;
            case 11:
                return 0x06;
            case 12:
                return 0x07;
            case 13:
                return 0x08;
            case 14:
                return 0x09;
            case 15:
                return 0x0A;
            case 16:
                return 0x0B;
            case 17:
                return 0x0C;
            case 19:
                return 0x0D;
            case 20:
                return 0x0E;
            case 24:
                return 0x0F;
            case 25:
                return 0x10;
            case 26:
                return 0x11;
            case 28:
                return 0x12;
            case 33:
                return 0x13;
            case 34:
                return 0x14;
            case 39:
                return 0x16;
            case 251:
                return 0x17;
            case 252:
                return 0x18;
            case 255:
                return 0x19;
            default:
                break;
        }
        return (char) 0xFF00;
    }

    // tagToCode 역변환: 태그 코드를 태그 int로 변환
    private static int codeToTag(char code) {
        code = (char) (code & 0x3F);
        switch (code) {
            case 0x01:
                return 4;
            case 0x02:
                return 5;
            case 0x03:
                return 8;
            case 0x04:
                return 9;
            case 0x05:
                return 10;
            case 0x06:
                return 11;
            case 0x07:
                return 12;
            case 0x08:
                return 13;
            case 0x09:
                return 14;
            case 0x0A:
                return 15;
            case 0x0B:
                return 16;
            case 0x0C:
                return 17;
            case 0x0D:
                return 19;
            case 0x0E:
                return 20;
            case 0x0F:
                return 24;
            case 0x10:
                return 25;
            case 0x11:
                return 26;
            case 0x12:
                return 28;
            case 0x13:
                return 33;
            case 0x14:
                return 34;
            case 0x15:
                return 36;
            case 0x16:
                return 39;
            case 0x17:
                return 251;
            case 0x18:
                return 252;
            case 0x19:
                return 255;
            default:
                break;
        }
        return 0;
    }

    // PIN 블록 데이터 생성: 첫 바이트는 6, 다음 3바이트는 앞 6자리 hex, 나머지는 0xFF
    private static String generateKeyString32Bit(String keyHex) {
        int i;
        char[] len = new char[8];     // 자리수 0으로 초기화
        len[0] = 6;                      // len[0] 자리는 6으로 설정
        for (i = 1; i < 8; i++) {
            len[i] = 0xFF;                 // 나머지 자리수 255로 설정
        }

        // 앞 6자리 hex를 3바이트로 변환
        for (i = 0; i < 6; i += 2) {
            int value = Integer.valueOf(keyHex.substring(i, i + 2), 16);
            len[(i / 2) + 1] = (char) value;
        }

        byte[] temp = new byte[8];
        for (i = 0; i < 8; i++) {
            temp[i] = (byte) len[i];
        }
        return new String(CharUtils.bytesToChars(temp));
    }

}
