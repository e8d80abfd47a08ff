/*
 * Computes a SHA-256 digest of a byte array after registering the Bouncy Castle provider;
 * HttpRequest Base64-encodes the result into its hash header. Returns null if the digest cannot be
 * produced.
 */
package com.eldevex.microatmsdk.utils;

import java.security.MessageDigest;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class HashGenerator {

    public byte[] generateSha256Hash(byte[] data) {

        Security.addProvider(new BouncyCastleProvider());

        byte[] digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            digest = md.digest(data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return digest;
    }
}
