/*
 * A plain holder of public fields that a command fills in; nothing is validated or copied here.
 */
package com.mf.mpos.ryx;

/** What a CommandController command returns. */
public class CommandReturn {
    public byte bReturn;
    public int CardType;
    public String Return_Ksn;
    public byte[] Return_PSAMRandom;
    public byte[] Return_PSAMMAC;
    public byte[] EmvDataInfo;
    public byte[] cardexpiryDate;
    public byte[] CardSerial;
    public byte[] Return_CardNo;
    public byte[] Return_Track2;
    public byte[] Return_Track3;
    public byte[] Return_PSAMNo;
    public byte[] Return_PSAMPIN;
}
