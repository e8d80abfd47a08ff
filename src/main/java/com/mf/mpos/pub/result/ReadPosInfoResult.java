package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/** Reply of the Controler command that fills it. */
public class ReadPosInfoResult extends CommResult {
    public String sn;
    public CommEnum.POSSTATUS initStatus;
    public byte btype;
    public String posVer;
    public String dataVer;
    public String customInfo;
    public boolean isSupportQPS;
}
