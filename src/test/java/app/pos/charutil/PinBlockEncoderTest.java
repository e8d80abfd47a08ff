/*
 * Robolectric tests of PinBlockEncoder and CharUtils. The first checks that a built PIN block
 * decrypts under a fixed triple-DES key to the length-plus-padded-PIN layout and that, with debug
 * logging on, the block never appears in the log. The others check the framing of a PIN message
 * and the TLV parsing and amount formatting helpers.
 */
package app.pos.charutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.zenrebex.pos.library.util.AFDebug;

@RunWith(RobolectricTestRunner.class)
public class PinBlockEncoderTest {

    @Test
    public void pinBlockIsTheLengthAndPaddedPinUnderTheDefaultKey() throws Exception {
        // The key is 24 bytes of 0xAA; ECB without padding fits because the block is exactly 8
        // bytes.
        byte[] key = new byte[24];
        java.util.Arrays.fill(key, (byte) 0xAA);
        Cipher des = Cipher.getInstance("DESede/ECB/NoPadding");
        des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DESede"));

        byte[] plain = des.doFinal(CharUtils.hexToBytes(PinBlockEncoder.buildPinBlock("1234")));
        // Two length digits, the PIN, then F up to 16 hex digits.
        assertEquals("041234FFFFFFFFFF", CharUtils.bytesToHex(plain).toUpperCase());

        // Debug logging is switched on before a second build, every captured log message is
        // checked for the block, and the static flag is reset in finally so later tests do not
        // inherit it.
        AFDebug.isDebug = true;
        try {
            String pinBlock = PinBlockEncoder.buildPinBlock("1234");
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.msg, item.msg.contains(pinBlock));
        } finally {
            AFDebug.isDebug = false;
        }
    }

    @Test
    public void pinMessageIsFramedWithAfEtxAndAnLrcThatVerifies() {
        byte[] payload = CharUtils.hexToBytes("9F0206000000010000");
        byte[] frame = PinBlockEncoder.buildPinMessage('1', 'A', 'B', 'C', 'D', 'E', payload, (char) 0);

        assertEquals('A', frame[0]);
        assertEquals('F', frame[1]);
        assertEquals(0x00, frame[2]);
        assertEquals(0x13, frame[3]);
        // ETX is the second-to-last byte; the XOR check covers everything after the two marker
        // bytes, ETX and the final byte included.
        assertEquals(0x03, frame[frame.length - 2]);
        assertTrue(CharUtils.verifyXorChecksum(new String(CharUtils.bytesToChars(java.util.Arrays.copyOfRange(frame, 2, frame.length)))));
    }

    @Test
    public void tlvAndAmountHelpers() {
        Map<String, String> tags = CharUtils.tlvToMap(CharUtils.parseTlv(CharUtils.hexToBytes("9F02060000000100005A0841111111111111119F1A020356")), 2);
        assertEquals("000000010000", tags.get("9F02"));
        assertEquals("4111111111111111", tags.get("5A"));
        assertEquals("0356", tags.get("9F1A"));
        // A value shorter than its stated length makes parseTlv return null rather than a partial
        // list.
        assertEquals(null, CharUtils.parseTlv(CharUtils.hexToBytes("9F0206000000")));

        // Amounts become twelve digits in hundredths: "12.5" becomes 1250 and "500" becomes 50000,
        // zero-padded on the left.
        assertEquals("000000001250", CharUtils.formatAmount("12.5"));
        assertEquals("000000050000", CharUtils.formatAmount("500"));
    }
}
