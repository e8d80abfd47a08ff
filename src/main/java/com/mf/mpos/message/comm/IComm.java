/*
 * Byte-stream transport contract: init, connect by address string, send, then poll received data
 * by count.
 */
package com.mf.mpos.message.comm;

import android.content.Context;

public interface IComm {
void init(Context activity);
boolean connect(String address);
void disconnect();
int send(byte[] b, int off, int len);
int available();
int recv(byte[] b, int off, int len);
boolean isConnected();
void destory();
void clear();
}
