/*
 * Stand-in for MoreFun's device interface library (com.morefun.device), which can't be had here: only the members
 * com.mf.mpos.zhzf.MF60DeviceImpl and MF60DeviceImplLongTask implement and call, and what a caller needs to use them.
 */
package com.morefun.device;

public class CardData {
    private String pan, panSeqNo, track2, track3, icData, encryptedTrack, pinBlock;

    public void setPan(String pan) { this.pan = pan; }
    public String getPan() { return pan; }
    public void setPanSeqNo(String panSeqNo) { this.panSeqNo = panSeqNo; }
    public void setTrack2(String track2) { this.track2 = track2; }
    public String getTrack2() { return track2; }
    public void setTrack3(String track3) { this.track3 = track3; }
    public void setIcData(String icData) { this.icData = icData; }
    public String getIcData() { return icData; }
    public void setEncryptedTrack(String encryptedTrack) { this.encryptedTrack = encryptedTrack; }
    public void setPinBlock(String pinBlock) { this.pinBlock = pinBlock; }
    public String getPinBlock() { return pinBlock; }
}
