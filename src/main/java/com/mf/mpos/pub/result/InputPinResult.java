package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/** Reply of the Controler command that fills it. */
public class InputPinResult extends CommResult {
    public CommEnum.POSKEYTYPE keyType;
    public byte pwdLen;
    public byte[] pinBlock;
    public byte[] pinKsn;
}
