/*
 * Records every call made on listener proxies as a name of the form Interface.method plus its
 * arguments, in arrival order, so a test can wait for them. as builds the proxy and routes each
 * call to invoke, which appends to the shared calls list. next then polls that list while running
 * Robolectric's main looper, so callbacks posted to the main thread get delivered. The static des3
 * and clearPin helpers let tests check PIN blocks against a known key.
 */
package com.mf.mpos;

import android.os.Looper;

import org.robolectric.Shadows;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Records the calls a wrapper makes on its caller's listeners, and waits for them while running the main looper. */
public class ReaderCalls implements InvocationHandler {
    public static final String MAC = "04:23:00:00:46:01";
    public static final String NAME = "MP-46001";
    public static final String PAN = "4761739001010119";
    public static final String IPEK = "6AC292FAA1315B4D858AB3A3D7D5933A";
    public static final String KSN = "FFFF9876543210E00000";
    public static final String AID = "9F0607A0000000031010";

    /**
     * A copy-on-write list lets next and names iterate while invoke appends from another thread,
     * without a ConcurrentModificationException.
     */
    private final List<Object[]> calls = new CopyOnWriteArrayList<Object[]>();
    /**
     * Counts how many times next was asked for each name, so repeated asks for one name return its
     * successive calls in turn.
     */
    private final Map<String, Integer> taken = new HashMap<String, Integer>();

    /**
     * Every method of type on the returned proxy lands in invoke with this handler.
     */
    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) {
        // Object methods are not recorded; equals compares by identity.
        if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? proxy == args[0] : 0;
        // A call with no arguments arrives with null args, which is stored as an empty array so
        // callers can index or take the length safely.
        calls.add(new Object[]{m.getDeclaringClass().getSimpleName() + "." + m.getName(), args == null ? new Object[0] : args});
        return null;
    }

    /** The arguments of the next call of Listener.method not taken yet, once it has come. */
    public Object[] next(String name) {
        // Counts this ask. The first next("X.y") gets n = 1 and waits for the first X.y call; the
        // second gets n = 2 and waits for the second.
        int n = taken.merge(name, 1, Integer::sum);
        // Gives up 30 seconds from now with an AssertionError that lists every call seen so far.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            List<Object[]> found = new ArrayList<Object[]>();
            for (Object[] c : calls) if (c[0].equals(name)) found.add((Object[]) c[1]);
            if (found.size() >= n) return found.get(n - 1);
            if (System.currentTimeMillis() > end) throw new AssertionError("no call of " + name + "; calls: " + names());
            // Advances the main looper's clock by 100 ms and runs what is due, so callbacks posted
            // there are delivered.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public List<String> names() {
        List<String> n = new ArrayList<String>();
        for (Object[] c : calls) n.add((String) c[0]);
        return n;
    }

    /** 3DES (16-byte key) of data; ECB, or CBC from a zero IV. */
    public static byte[] des3(int mode, byte[] key16, byte[] data, boolean cbc) throws Exception {
        // Builds a 24-byte key K1 K2 K1 from the 16-byte K1 K2, giving two-key 3DES.
        byte[] k = java.util.Arrays.copyOf(key16, 24);
        System.arraycopy(key16, 0, k, 16, 8);
        Cipher c = Cipher.getInstance(cbc ? "DESede/CBC/NoPadding" : "DESede/ECB/NoPadding");
        if (cbc) c.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
        else c.init(mode, new SecretKeySpec(k, "DESede"));
        // With NoPadding, data must be a whole number of 8-byte blocks, or doFinal throws.
        return c.doFinal(data);
    }

    /** The clear ISO format 0 PIN block inside pinBlock. */
    public static String clearPin(byte[] key, byte[] pinBlock, String pan) throws Exception {
        byte[] clear = des3(Cipher.DECRYPT_MODE, key, pinBlock, false);
        // The PAN field is 0000 followed by PAN digits 4 to 15. For a 16-digit PAN these are the
        // rightmost twelve without the check digit. An all-zero pan gives an all-zero field, so
        // the XOR leaves the block unchanged. pan needs at least 15 characters.
        byte[] panField = com.mf.mpos.util.Misc.asc2hex("0000" + pan.substring(3, 15));
        for (int i = 0; i < 8; i++) clear[i] ^= panField[i];
        return com.mf.mpos.util.Misc.hex2asc(clear);
    }
}
