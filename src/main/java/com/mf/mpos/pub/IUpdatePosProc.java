package com.mf.mpos.pub;

import java.io.IOException;

/** The firmware file Controler.UpdatePos sends, with progress. */
public interface IUpdatePosProc {
    int totalsize();

    void UpdateProcess(int filesize, int offset);

    int read(byte[] buf, int off, int len) throws IOException;
}
