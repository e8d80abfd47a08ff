/*
 * Exception that carries its own copy of a byte array together with an int code.
 */
package com.zenrebex.pos.library.exception;

public class ByteDataException extends Exception {
    private byte[] data;
    private int code;

    public ByteDataException(byte[] data, int code) {
        // An empty array skips the copy, so getData then returns null rather than an empty array.
        if (data.length > 0) {
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
        }
        this.code = code;
    }

    public byte[] getData() {
        return this.data;
    }
}
