/*
 * Tests CAFSwipeController against an AfReader simulated through the ReaderAir shadow. It covers
 * scan and connect, device info and the exchange log, key import and MAC, magnetic, chip and
 * contactless reads, PIN blocks, error codes for bad card data or trade parameters, the online
 * answer, QR display and firmware update. Callbacks may arrive on other threads, so a dynamic
 * proxy records each listener call as its name and first argument in a synchronized list. await
 * polls that list until a matching call appears and then removes it. setUp enables the Bluetooth
 * adapter and places a fresh reader before each test, and tearDown clears the controller.
 */
package com.zenrebex.pos.library.inter;

import static com.CyteTia.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import app.pos.charutil.CharUtils;
import app.pos.charutil.TripleDesCipher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import afreader.AfReader;
import afreader.ReaderAir;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderAir.class)
public class CAFSwipeControllerTest {
    static final String MAC = "00:11:22:33:44:55";
    static final String TMK = "0123456789ABCDEFFEDCBA9876543210";
    static final String PIN_KEY = "11111111111111112222222222222222";
    static final String MAC_KEY = "33333333333333334444444444444444";
    /**
     * This chip card is shared by several tests; its expiry 281231 becomes 2812 in track 2.
     */
    static final AfReader.Card CARD = new AfReader.Card("4111111111111111", "281231", "00112233445566778899AABBCCDDEEFF");

    /**
     * The reader's name, address, terminal serial and KSN; getDeviceInfo must report the last two.
     */
    final AfReader reader = new AfReader("AF-M1", MAC, "AF10000123", "FFFF9876543210E00001");
    /**
     * The proxy writes to this list from callback threads and await reads it; iterating over it
     * also needs a lock on the list itself.
     */
    final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());
    CAFSwipeController controller;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderAir.place(reader);
        AFSwipeControllerListener listener = (AFSwipeControllerListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AFSwipeControllerListener.class}, (proxy, method, args) -> {
                    // Object methods are not recorded: equals compares by identity and the others
                    // answer 0.
                    if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
                    // Only the method name and first argument are kept; a call without arguments
                    // records null.
                    calls.add(new Object[] {method.getName(), args == null ? null : args[0]});
                    return null;
                });
        controller = new CAFSwipeController(RuntimeEnvironment.getApplication(), listener);
    }

    @After
    public void tearDown() {
        controller.clearController();
    }

    /** Waits for the callback and takes it off the list; gives its first argument. */
    Object await(String callback) throws InterruptedException {
        // A one-element array lets the lambda hand the matched call out.
        Object[][] found = new Object[1][];
        waitUntil(() -> {
            synchronized (calls) {
                // The first match in arrival order is taken and removed, so a second await for the
                // same name waits for a new call; removing inside the loop works only because the
                // loop returns at once.
                for (Object[] c : calls) if (c[0].equals(callback)) { found[0] = c; calls.remove(c); return true; }
            }
            return false;
        });
        // Returns the recorded first argument, or null for a call that had none.
        return found[0][1];
    }

    void connect() throws InterruptedException {
        // Connects with a timeout of 20 and blocks until the connected callback arrives.
        controller.connectDevice(MAC, 20);
        await("onDeviceConnected");
    }

    static String underTmk(String keyHex) {
        // Triple-DES ECB without padding of the key under TMK, as hex; unlike the other tests, no
        // check value is appended.
        return CharUtils.bytesToHex(TripleDesCipher.encrypt3DesEcbNoPad(CharUtils.hexToBytes(TMK), CharUtils.hexToBytes(keyHex)));
    }

    @Test
    public void scansConnectsAndDisconnects() throws Exception {
        controller.startScanDevice(new String[] {"AF-"});
        // The simulated inquiry is what makes the reader visible to the scan started with the AF-
        // name list.
        ReaderAir.inquiry();
        List<AFDevice> devices = (List<AFDevice>) await("onDeviceListRefresh");
        assertEquals(MAC, devices.get(0).getAddress());
        assertEquals("AF-M1", devices.get(0).getDeviceName());
        controller.stopScanDevice();
        await("onDeviceScanStopped");
        // Stopping the scan also ends discovery on the adapter.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        connect();
        assertTrue(controller.isConnected());
        controller.disconnectDevice();
        await("onDeviceDisconnected");

        // No reader sits at this address, so the connection fails and the controller stays
        // disconnected.
        controller.connectDevice("00:11:22:33:44:99", 20);
        await("onDeviceConnectedFailed");
        assertFalse(controller.isConnected());
    }

    @Test
    public void returnsDeviceInfoAndLog() throws Exception {
        connect();
        controller.getDeviceInfo();
        Map<String, String> info = (Map<String, String>) await("onReturnDeviceInfo");
        assertEquals("FFFF9876543210E00001", info.get("KSN"));
        assertEquals("AF10000123", info.get("TERMINALSN"));

        controller.getDeviceLog();
        List<String> log = (List<String>) await("onReturnDeviceLog");
        // The getDeviceInfo exchange is logged as one sent line prefixed S: and its reply prefixed
        // R:, and both carry 2FF101.
        assertEquals(2, log.size());
        assertTrue(log.get(0).startsWith("S:41460004" + "2FF101"));
        assertTrue(log.get(1).startsWith("R:4146") && log.get(1).contains("2FF101"));
    }

    @Test
    public void readsACardAndItsPin() throws Exception {
        connect();
        // The main key goes in first, then the PIN and MAC keys under it; the third key argument
        // is null.
        assertTrue(controller.importMainKey(TMK) && controller.importWorkingKey(underTmk(PIN_KEY), underTmk(MAC_KEY), null));
        controller.setTradeParam(2, 1);
        // The amount "500" shows up in the IC data below as 9F02 with 000000050000.
        controller.startPos("500", 30);
        await("onWaitingForCardSwipe");
        // A cancel key press on the reader ends the wait with onPressCancelKey.
        reader.pressCancel();
        await("onPressCancelKey");

        controller.startPos("500", 30);
        reader.insertCard(CARD);
        assertEquals(AFCardType.IC_CARD, await("onDetectedCard"));
        Map<String, String> card = (Map<String, String>) await("onReturnCardInfo");
        assertEquals("4111111111111111", card.get("CARDNUMBER"));
        // Track 2 is the PAN, the separator D, the expiry 2812 taken from 281231, then 201 and
        // eight zeros.
        assertEquals("4111111111111111D2812201" + "00000000", card.get("TRACK2"));
        assertTrue(card.get("ICDATA").contains("9F0206000000050000"));
        assertEquals("01", card.get("NEEDPIN"));

        // The PIN is keyed on the reader before the block is asked for.
        reader.keyIn("1234");
        controller.getPinBlock(30);
        Map<String, String> pin = (Map<String, String>) await("onReturnPinBlock");
        // ISO format 0: 04 1234 FF.. XOR 0000 + the PAN's 12 digits before the check digit
        byte[] expected = TripleDesCipher.encrypt3DesEcbNoPad(CharUtils.hexToBytes(PIN_KEY), CharUtils.hexToBytes("041225EEEEEEEEEE"));
        // For example, 041234FFFFFFFFFF XOR 0000111111111111 gives 041225EEEEEEEEEE, which the
        // expected value encrypts under the PIN key.
        assertEquals(CharUtils.bytesToHex(expected), pin.get("PINBLOCK"));
    }

    @Test
    public void readsSwipedAndTappedCardsAndThePhoneCancelsTheWait() throws Exception {
        connect();
        controller.setTradeParam(2, 1);
        controller.startPos("500", 30);
        // Waiting for isStartCSwipe makes sure cancelSwipe hits a read that is already running,
        // not one still being set up.
        waitUntil(() -> controller.isStartCSwipe);
        controller.cancelSwipe();
        await("onCancelSwiper");

        controller.startPos("500", 30);
        // The swiped card's expiry 261130 appears in track 2 as 2611.
        reader.insertCard(AfReader.Card.swiped("5123450000000008", "261130"));
        assertEquals(AFCardType.MAGNETIC_CARD, await("onDetectedCard"));
        assertEquals("5123450000000008D2611201" + "00000000", ((Map<String, String>) await("onReturnCardInfo")).get("TRACK2"));

        reader.insertCard(AfReader.Card.tapped("4111111111111111", "281231", "00112233445566778899AABBCCDDEEFF")); // before the reader is opened: the last card is still in it
        controller.startPos("500", 30);
        assertEquals(AFCardType.RF_CARD, await("onDetectedCard"));
        // A tapped card also yields IC data with the tag for the 500 amount.
        assertTrue(((Map<String, String>) await("onReturnCardInfo")).get("ICDATA").contains("9F0206000000050000"));
    }

    @Test
    public void readsCardsWithoutTag42AndRefusesOneWithoutItsNumber() throws Exception {
        connect();
        controller.setTradeParam(2, 1);
        controller.startPos("500", 30);
        reader.insertCard(new AfReader.Card("4111111111111111", "281231", "00112233445566778899AABBCCDDEEFF").lacking("42"));
        assertEquals(AFCardType.IC_CARD, await("onDetectedCard"));
        // the issuer's number falls back on the PAN's first six digits
        assertTrue(((Map<String, String>) await("onReturnCardInfo")).get("ICDATA").contains("4203411111"));

        reader.insertCard(AfReader.Card.tapped("4111111111111111", "281231", "00112233445566778899AABBCCDDEEFF").lacking("42"));
        controller.startPos("500", 30);
        assertEquals(AFCardType.RF_CARD, await("onDetectedCard"));
        assertTrue(((Map<String, String>) await("onReturnCardInfo")).get("ICDATA").contains("4203411111"));

        // Without tag 5A the card number is missing, so after the card is detected the read ends
        // in error 1001.
        reader.insertCard(new AfReader.Card("4111111111111111", "281231", "00112233445566778899AABBCCDDEEFF").lacking("5A"));
        controller.startPos("500", 30);
        assertEquals(AFCardType.IC_CARD, await("onDetectedCard"));
        assertEquals(1001, await("onError"));
    }

    @Test
    public void refusesABusinessTypeThatIsNoTransactionCode() throws Exception {
        controller.setTradeParam(2, 10); // 0x0A: 9C holds two decimal digits
        // The error comes even though no reader is connected in this test.
        assertEquals(1001, await("onError"));
    }

    @Test
    public void importsKeysAndComputesMac() throws Exception {
        connect();
        assertFalse(controller.importWorkingKey(underTmk(PIN_KEY), underTmk(MAC_KEY), null)); // no main key yet
        assertTrue(controller.importMainKey(TMK));
        assertTrue(controller.importWorkingKey(underTmk(PIN_KEY), underTmk(MAC_KEY), null));
        // the controller folds the text in 8-character blocks by XOR before the reader MACs it
        byte[] expected = TripleDesCipher.encrypt3DesEcbNoPad(CharUtils.hexToBytes(MAC_KEY), CharUtils.hexToBytes("000400040004000C"));
        // Worked: "01020304" XOR "05060708" as ASCII bytes gives 30^30=00, 31^35=04 and so on up
        // to 34^38=0C, so 000400040004000C, which is then encrypted under the MAC key.
        assertEquals(CharUtils.bytesToHex(expected), controller.getMac("0102030405060708"));
    }

    @Test
    public void sendsOnlineResultShowsQrAndUpdatesFirmware() throws Exception {
        connect();
        reader.insertCard(CARD);
        // With the card in the reader, an 8A answer of ASCII "00" gives onPBOCTwo with 1.
        controller.sendOnlineTransResult(0, "8A023030");
        assertEquals(1, await("onPBOCTwo"));

        controller.generateQRCode(10, "upi://pay?pa=shop@bank");
        await("onGenerateQRCodeSuccess");
        // The reader's screen holds the QR text itself.
        assertEquals("upi://pay?pa=shop@bank", reader.screen());

        // The image is 1000 bytes longer than 45056; the last assertion checks that only the bytes
        // after the first 45056 reach the reader's firmware.
        byte[] image = new byte[45056 + 1000];
        new Random(7).nextBytes(image);
        File file = File.createTempFile("firmware", ".bin");
        Files.write(file.toPath(), image);
        controller.updateFirmware(file.getPath());
        // A progress callback comes before the success callback.
        await("onUpdataFirmwareProcess");
        await("onUpdataFirmwareSuccess");
        assertArrayEquals(java.util.Arrays.copyOfRange(image, 45056, image.length), reader.firmware());
    }
}
