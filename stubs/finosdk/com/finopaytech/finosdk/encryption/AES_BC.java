/*
 * Stand-in for Fino Payments' FinoSDK (com.finopaytech.finosdk, a vendor AAR that cannot be had here), kept to what
 * the AEPS SDK's code needs to compile; the Fino AEPS and micro-ATM jobs themselves are issue 7's.
 */
package com.finopaytech.finosdk.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AES_BC {
    private static final AES_BC INSTANCE = new AES_BC();

    public static AES_BC getInstance() {
        return INSTANCE;
    }

    /** AES (ECB, PKCS#5 padding) decryption of base64 text with the client key. */
    public String decryptDecode(String data, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
