/*
 * Checked exception whose only payload is an int code, read back through getCode.
 */
package com.zenrebex.pos.library.exception;

public class ErrorCodeException extends Exception {
    private int code;

    public ErrorCodeException(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
