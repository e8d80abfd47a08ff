package com.mf.mpos.lefu;

/** Receives an error code and its text. */
public interface IOnError {
    void onError(int code, String msg);
}
