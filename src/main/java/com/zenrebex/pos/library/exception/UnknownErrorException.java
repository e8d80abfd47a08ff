/*
 * Error-code exception whose code is always -1, built with no arguments.
 */
package com.zenrebex.pos.library.exception;

public class UnknownErrorException extends ErrorCodeException {
    public UnknownErrorException() {
        super(-1);
    }
}
