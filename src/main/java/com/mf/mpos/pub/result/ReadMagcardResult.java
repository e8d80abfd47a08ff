/*
 * Holds a magnetic-stripe read: PAN, expiry, tracks 2 and 3 with their lengths, service code and
 * random data, on top of commResult.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

/** Reply of the Controler command that fills it. */
public class ReadMagcardResult extends CommResult {
    public boolean readResult;
    public CommEnum.PANMASK panMask;
    public String sPan;
    public String sExpData;
    public String sTrack2;
    public String sTrack3;
    public byte[] serviceCode;
    /**
     * A byte, so a length above 127 reads as negative; mask it with 0xFF to get the count.
     */
    public byte track2Len;
    public byte track3Len;
    public byte[] randomdata;
}
