/*
 * The three static methods run in order: generateSessionKey, then encryptUsingSessionKey for the
 * body, then encryptUsingPublicKey on the same key bytes; the two Base64 strings travel together,
 * because the server needs the wrapped key to open the body.
 */
package com.eldevex.microatmsdk.utils;

import android.content.Context;

import org.bouncycastle.util.encoders.Base64;

import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request encryption: a fresh AES-256 session key per request, the body encrypted under it (AES/GCM, the 12-byte IV
 * ahead of the ciphertext, Base64), and the session key wrapped with the server's RSA public key, which ships with
 * the SDK (assets/eldevex_public_key.der).
 */
public class EncrptionMethodV2 {
    private static final String PUBLIC_KEY_ASSET = "eldevex_public_key.der";

    public static byte[] generateSessionKey() throws Exception {
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        return generator.generateKey().getEncoded();
    }

    public static String encryptUsingSessionKey(byte[] key, byte[] plain) throws Exception {
        // A fresh random IV per call keeps GCM encryptions under one key distinct.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        // doFinal appends the 16-byte tag, so a 100-byte body gives 12 + 100 + 16 = 128 bytes,
        // which Base64 turns into 172 characters.
        byte[] sealed = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + sealed.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(sealed, 0, out, iv.length, sealed.length);
        return new String(Base64.encode(out));
    }

    public static String encryptUsingPublicKey(byte[] key, Context context) throws Exception {
        byte[] der;
        // The key file is read from assets on every call, and the stream closes even when reading
        // fails.
        try (InputStream in = context.getAssets().open(PUBLIC_KEY_ASSET)) {
            der = Utils.readAll(in);
        }
        PublicKey serverKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        // OAEP output is as long as the RSA modulus, for example 256 bytes for a 2048-bit key,
        // regardless of the 32-byte session key it wraps.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, serverKey);
        return new String(Base64.encode(cipher.doFinal(key)));
    }
}
