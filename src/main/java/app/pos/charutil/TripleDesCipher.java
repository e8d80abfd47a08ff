/*
 * Wraps the JCE Cipher for DESede (3DES) and adds hex and string conversions around it. Only
 * encrypt3DesEcbNoPad is public, and it is the call PinBlockEncoder.buildPinBlock makes. The
 * private hex and string helpers route through it or through decrypt3DesEcbNoPad after widening
 * the key: hex keys of 32 digits gain their first 16 digits, string keys of 16 characters gain
 * their first 8. Each of the five cipher methods catches its own exceptions, prints the stack
 * trace and returns null instead of throwing, so callers must check for null.
 */
package app.pos.charutil;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.util.StrUtil;

// Low-level 3DES primitives.
public final class TripleDesCipher {
	
	 /**
	  * Base JCE algorithm name; the methods append a mode and padding to it to form the
	  * transformation string.
	  */
	 private static String DESede_algorithem = "DESede";
	 private static String hexcharset = "ABCDEF0123456789"; // hex 변환용 문자 집합
	 private static String AES_256_Hex_Key = "112233445566778899AABBCCDDFF11BB";
	 private static String AES_256_Hex_Test_Data = "38FF18C865BB95F8CCFAB157975AFAC3";

	
	// 1. 3DES + CBC mode + PKCS5Padding
    private static byte[] encrypt3DesCbc(byte[] DESkey, byte[] message) {   
      try {
          final SecretKeySpec secretKey = new SecretKeySpec(DESkey, DESede_algorithem);
          // PKCS5 padding accepts any message length and rounds the output up to the next multiple
          // of 8, so 13 bytes give 16 and 16 bytes give 24.
          final Cipher cipher = Cipher.getInstance(DESede_algorithem + "/CBC/PKCS5Padding");
          cipher.init(Cipher.ENCRYPT_MODE, secretKey);
          return cipher.doFinal(message);
      } catch (java.security.NoSuchAlgorithmException e) {
          e.printStackTrace();
      } catch (javax.crypto.NoSuchPaddingException e) {
          e.printStackTrace();
      } catch (Exception e) {
          e.printStackTrace();
      }   
      // Reached only after one of the catches, so any failure (bad key size, unavailable
      // algorithm) comes back as null.
      return null;
  }

    // 2. 3DES + CBC mode + PKCS5Padding (복호화)
    private static byte[] decrypt3DesCbc(byte[] DESkey, byte[] message) {
        try {
            final SecretKeySpec secretKey = new SecretKeySpec(DESkey, DESede_algorithem);
            final Cipher cipher = Cipher.getInstance(DESede_algorithem + "CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(message);
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 1. 3DES + ECB mode + PKCS5Padding
    private static byte[] encrypt3DesEcb(byte[] DESkey, byte[] message) {
      try {
          final SecretKeySpec secretKey = new SecretKeySpec(DESkey, DESede_algorithem);
          // Same padding rule as the CBC variant, but ECB encrypts each 8-byte block on its own,
          // so equal input blocks give equal output blocks.
          final Cipher cipher = Cipher.getInstance(DESede_algorithem + "/ECB/PKCS5Padding");
          cipher.init(Cipher.ENCRYPT_MODE, secretKey);
          return cipher.doFinal(message);
      } catch (java.security.NoSuchAlgorithmException e) {
          e.printStackTrace();
      } catch (javax.crypto.NoSuchPaddingException e) {
          e.printStackTrace();
      } catch (Exception e) {
          e.printStackTrace();
      }
      return null;
  }

    // -------------------------------------------------------------------------------------
    // 1. 3DES + ECB mode + 16/24byte key + no padding
    public static byte[] encrypt3DesEcbNoPad(byte[] DESkey, byte[] message) {
        try {
            byte[] mDes = new byte[24];
            
            // A 16-byte key K1K2 becomes K1K2K1: its first 8 bytes are copied again into positions
            // 16 to 23, the two-key layout that DESede takes as 24 bytes.
            if (DESkey.length == 16) { // 16 (byte) -> 24 (byte)로 변경 
                System.arraycopy(DESkey, 0, mDes, 0, 16);
                System.arraycopy(DESkey, 0, mDes, 16, 8);
            } else if (DESkey.length == 24) {
                System.arraycopy(DESkey, 0, mDes, 0, 24);
            } else {
                // Any other key length, such as 8 bytes, returns null before a cipher is built.
                return null;
            }
            SecretKeySpec key = new SecretKeySpec(mDes, DESede_algorithem);
            // With no padding, the message must be a multiple of 8 bytes. Otherwise doFinal throws
            // IllegalBlockSizeException, which the catch below turns into null. The output has the
            // same length as the input.
            Cipher cipher = Cipher.getInstance(DESede_algorithem + "/ECB/NOPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(message);
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Mirrors encrypt3DesEcbNoPad with the same key widening and the same null on a bad key length
     * or cipher error; decryptHexPinChecked and decryptHexBlockChecked call it.
     */
    private static byte[] decrypt3DesEcbNoPad(byte[] DESkey, byte[] message) {
        try {
            byte[] mDes = new byte[24];
            if (DESkey.length == 16) { // 키가 16바이트인 경우 DESede용 24바이트로 확장
                System.arraycopy(DESkey, 0, mDes, 0, 16);
                System.arraycopy(DESkey, 0, mDes, 16, 8);
            } else if (DESkey.length == 24) {
                System.arraycopy(DESkey, 0, mDes, 0, 24);
            } else {
                return null;
            }
            SecretKeySpec key = new SecretKeySpec(mDes, DESede_algorithem);
            Cipher cipher = Cipher.getInstance(DESede_algorithem + "/ECB/NOPadding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(message);
        } catch (java.security.NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (javax.crypto.NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 3DES 암호화 (HEX 문자열 → HEX 문자열)
    private static String encryptHexPin(String DESkey, String msg) {
        // A 32-digit hex key (16 bytes) gets its first 16 digits appended, giving 48 digits, or 24
        // bytes.
        if (DESkey.length() == 32) {
            DESkey = StrUtil.builder(DESkey).append(DESkey.substring(0, 16)).toString();  // 16byte → 24byte로 확장
        }
        // Keys of 48 digits or more are cut to 48. A key shorter than 48 digits that is not 32
        // digits long makes substring throw StringIndexOutOfBoundsException, which this method
        // does not catch.
        DESkey = DESkey.substring(0, 48);
        // msg must decode to a multiple of 8 bytes, or encrypt3DesEcbNoPad returns null.
        byte[] encMsg = encrypt3DesEcbNoPad(CharUtils.hexToBytes(DESkey),
                CharUtils.hexToBytes(msg));
        DESkey = new String(CharUtils.bytesToHex(encMsg));
        return DESkey;
    }

    // Hex alphabet 디코딩 (nibble 단위 역변환)
    private static String decodeHexAlphabet(String s) {
        // Uses a shifted nibble alphabet, not standard hex: 'A' to 'F' mean 0 to 5 and '0' to '9'
        // mean 6 to 15. For example, "DB" gives (3 << 4) | 1 = 0x31, and "A0" gives 0x06.
        ByteArrayOutputStream bs = new ByteArrayOutputStream(s.length() / 2);
        int[] charValues = new int[2];
        // Reads two characters per step, so an odd-length input makes charAt(i + 1) throw
        // StringIndexOutOfBoundsException.
        for (int i = 0; i < s.length(); i += 2) {
            charValues[0] = "ABCDEF0123456789".indexOf(s.charAt(i)) << 4;
            charValues[1] = "ABCDEF0123456789".indexOf(s.charAt(i + 1));
            bs.write(charValues[0] | charValues[1]);
        }
        // Builds the result with the platform default charset.
        s = new String(bs.toByteArray());
        return s;
    }

    // 3DES 암호화 (문자열 키/메시지)
    private static String encryptHexBlock(String DESkey, String msg) {
        // A 16-character key gets its first 8 characters appended, making 24, as in encryptHexPin
        // but counted in characters.
        if (DESkey.length() == 16) {
            DESkey = StrUtil.builder(DESkey).append(DESkey.substring(0, 8)).toString();  // 16byte → 24byte(3DES)
        }
        // A key shorter than 24 characters that is not 16 long makes substring throw.
        DESkey = DESkey.substring(0, 24);
        byte[] encMsg = encrypt3DesEcbNoPad(CharUtils.toByteArray(DESkey),
                CharUtils.toByteArray(msg));
        DESkey = new String(CharUtils.bytesToChars(encMsg));
        return DESkey;
    }

    // 바이트열을 ':'로 구분된 hex 문자열로 변환
    private static String bytesToHexAlphabet(byte[] b) {
        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps negative bytes to 0 to 255, so -1 becomes "ff" rather than a
            // sign-extended value.
            String tmp = Integer.toHexString(b[i] & 0xFF);
            if (tmp.length() == 1) {
                result = result + "0" + tmp;
            } else {
                result = StrUtil.concat(result, tmp);
            }
            // Puts a colon between bytes but not after the last one: {0x0A, 0xFF} gives "0A:FF",
            // and an empty array gives "".
            if (i < b.length - 1) {
                result = StrUtil.concat(result, ":");
            }
        }
        return result.toUpperCase();
    }

    // hex 문자열 → byte[] 변환 (상위 nibble + 하위 nibble 결합)
    private static byte[] parseHexBytes(String hexString) {
        // An empty string gives null, not an empty array.
        if (hexString.length() <= 0) return null;
        // Integer division drops a trailing odd character, so "ABC" gives {0xAB}. A non-hex
        // character makes parseInt throw NumberFormatException.
        byte[] result = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length() / 2; i++) {
            result[i] = (byte) ((Integer.parseInt(hexString.substring(i * 2, i * 2 + 1), 16) << 4) +
                    Integer.parseInt(hexString.substring(i * 2 + 1, i * 2 + 2), 16));
        }
        return result;
    }

    // 문자열 바이트를 hex alphabet 문자열로 변환
    private static String stringToHexAlphabet(String str) {
        // getBytes() uses the platform default charset, so non-ASCII text can encode differently
        // across systems.
        final byte[] utf8Bytes = str.getBytes();
        final StringBuilder result = new StringBuilder(utf8Bytes.length << 1);
        for (int i = 0; i < utf8Bytes.length; i++) {
            // Inverse of decodeHexAlphabet: byte 0x31 maps to index 3 'D' and index 1 'B', giving
            // "DB".
            result.append("ABCDEF0123456789".charAt((utf8Bytes[i] & 0xF0) >> 4));
            result.append("ABCDEF0123456789".charAt((utf8Bytes[i] & 0x0F)));
        }
        return result.toString();
    }

    // 3DES 복호화 (HEX 문자열 → HEX 문자열), 실패 시 null
    private static String decryptHexPinChecked(String DESkey, String msg) {
        if (DESkey.length() == 32) {
            DESkey = StrUtil.builder(DESkey).append(DESkey.substring(0, 16)).toString();
        }
        DESkey = DESkey.substring(0, 48);
        byte[] decMsg =
                decrypt3DesEcbNoPad(CharUtils.hexToBytes(DESkey),
                        CharUtils.hexToBytes(msg));
        // A bad key length or a cipher error gives null here rather than passing null on to the
        // hex conversion.
        if (decMsg == null) return null;
        DESkey = new String(CharUtils.bytesToHex(decMsg));
        return DESkey;
    }

    // 3DES 복호화 (문자열 키/메시지), 실패 시 null
    private static String decryptHexBlockChecked(String DESkey, String msg) {
        if (DESkey.length() == 16) {
            DESkey = StrUtil.builder(DESkey).append(DESkey.substring(0, 8)).toString();  // 16byte → 24byte로 확장
        }
        DESkey = DESkey.substring(0, 24);
        byte[] decMsg =
                decrypt3DesEcbNoPad(CharUtils.toByteArray(DESkey),
                        CharUtils.toByteArray(msg));
        // Same null guard as in decryptHexPinChecked.
        if (decMsg == null) return null;
        DESkey = new String(CharUtils.bytesToChars(decMsg));
        return DESkey;
    }

    // byte[] → Hex 문자열 변환
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer();
        int digital;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            // Bytes are signed, so adding 256 maps -1 to 255, which prints as "ff" and then "FF".
            if (digital < 0) {
                digital += 256;
            }
            // Pads single-digit values, so 10 gives "0A" and each byte always takes two
            // characters.
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return md5str.toString().toUpperCase();
    }

}
