/*
 * Carries bytes over the phone's audio channel. Outgoing bytes are played through MfAudioTrack,
 * and incoming bytes are taken from MfAudioRecord.queueData. connect parses the address string
 * into key/value options with ModelConnectInfo and copies them into static fields of MfAudioTrack
 * and MfAudioRecord. It then starts recording, powers on playback and reports
 * MfAudioTrack.isconnect() after a short wait. All link state lives in those static classes, so
 * every instance shares it, and init passes the context to MfAudioTrack.
 */
package com.mf.mpos.message.comm;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;

import com.mf.mpos.audio.MfAudioRecord;
import com.mf.mpos.audio.MfAudioTrack;
import com.mf.mpos.pub.ModelConnectInfo;

import java.util.Map;

public class CommAudio implements IComm {
    private String TAG = "CommAudio";

    public CommAudio()
    {

    }
    /**
     * Fills only slots 0 and 1, with defaults 1 and 0. One specific device model string sets slot
     * 1 to 1. Slot 2 keeps the 0 it was created with, and connect may still override slots 0 and 1
     * through the dflag0 and dflag1 keys.
     */
    private void getDecodeFlag(int[] decodeFlag)
    {
        String model = android.os.Build.MODEL;
        decodeFlag[0]  = 1;
        decodeFlag[1]  = 0;
        if("HUAWEI G750-T01".equals(model))
        {
            decodeFlag[0] = 1;
            decodeFlag[1] = 1;
        }
    }
    static public Map<String,String> connectparse(String addr)
    {
        return ModelConnectInfo.connectparse(addr);
    }

    @Override
    public boolean connect(String addr) {
        // If playback already reports connected, this returns at once, so none of the options in
        // addr are applied again.
        if(MfAudioTrack.isconnect())
        {
            Log.w(TAG,"connect    MfAudioTrack.isconnect()");
            return true;
        }
        boolean save_raw = false;
        int bps_base = 0;

        Map<String,String> conDataMap = connectparse(addr);

        // Only the exact value "1" turns on raw saving, which is passed to startRecord.
        if(conDataMap.containsKey("audiosave"))
        {
            if(conDataMap.get("audiosave").equals("1"))
            {
                save_raw = true;
                int[] iArray = ModelConnectInfo.AddressToValue(addr);
                String s = "";

                for(int i = 0; i < iArray.length; i++)
                {
                    if(i != 0)
                        s += "-";
                    s += iArray[i];
                }
            }
        }
        if(conDataMap.containsKey("setBpsBase"))
        {
            bps_base = Integer.parseInt(conDataMap.get("setBpsBase"));
            // Values outside 0..1 fall back to 0; for example, setBpsBase=2 becomes 0. A value
            // that isn't numeric makes parseInt throw NumberFormatException out of connect.
            if(bps_base < 0  || bps_base > 1)
            {
                bps_base = 0;
            }
        }
        if(conDataMap.containsKey("sendleading"))
        {
            MfAudioTrack.sendleading = Integer.parseInt(conDataMap.get("sendleading"));
        }
        if(conDataMap.containsKey("sendleading2"))
        {
            MfAudioTrack.sendleading2 = Integer.parseInt(conDataMap.get("sendleading2"));
        }
        if(conDataMap.containsKey("nMaxVolume"))
        {
            MfAudioTrack.nMaxVolume = Integer.parseInt(conDataMap.get("nMaxVolume"));
        }
        // sendpacklen, audioSource and sendmode go back to defaults when their key is absent.
        // sendleading, sendleading2 and nMaxVolume instead keep whatever a previous connect
        // stored.
        if(conDataMap.containsKey("nsendpacksize"))
            MfAudioTrack.sendpacklen = Integer.parseInt(conDataMap.get("nsendpacksize"));
        else
            MfAudioTrack.sendpacklen = 0;

        int[] decodeFlag = {0,0,0};
        getDecodeFlag(decodeFlag);
        if(conDataMap.containsKey("dflag0"))
        {
            decodeFlag[0] = Integer.parseInt(conDataMap.get("dflag0"));
        }
        if(conDataMap.containsKey("dflag1"))
        {
            decodeFlag[1] = Integer.parseInt(conDataMap.get("dflag1"));
        }

        if(conDataMap.containsKey("audioSource"))
        {
            MfAudioRecord.audioSource = Integer.parseInt(conDataMap.get("audioSource"));
        }
        else {
            MfAudioRecord.audioSource = MediaRecorder.AudioSource.MIC;
        }

        if(conDataMap.containsKey("sendmode"))
        {
            MfAudioTrack.sendmode = Integer.parseInt(conDataMap.get("sendmode"));
        }
        else
        {
            MfAudioTrack.sendmode = 0;
        }

        // The decode flags and bps base are set before startRecord, so recording begins with this
        // call's options.
        MfAudioRecord.setDecodeFlag(decodeFlag);
        MfAudioRecord.setBpsBase(bps_base);
        MfAudioRecord.startRecord(save_raw, false);

        // Waits 100 ms after powering on playback before checking isconnect. An interrupt during
        // the wait is only printed, and catching it clears the thread's interrupt flag.
        MfAudioTrack.powerOnPlay();
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return MfAudioTrack.isconnect();
    }

    @Override
    public void disconnect(){
        MfAudioRecord.stopRecord();
        // Stops recording and clears the power-on flag only; destory also calls
        // MfAudioTrack.destory.
        MfAudioTrack.isplaypoweron = false;
    }

    @Override
    public int send(byte[] bytes, int ofs, int len) {

        // Clears the header flag before each transmission.
        MfAudioRecord.mRecvHeaderData = false;

        // Copies bytes[ofs..ofs+len) so startPlay gets exactly len bytes. A range past the array
        // end throws ArrayIndexOutOfBoundsException. The method returns len whatever playback
        // does.
        byte[] mByte = new byte[len];

        for(int i=0;i<len;i++)
        {
            mByte[i] = bytes[ofs+i];

        }
        MfAudioTrack.startPlay(mByte);

        return len;
    }

    @Override
    public int available() {
        return MfAudioRecord.queueData.size();
    }

    @Override
    public void clear() {
       // Drains in 1024-byte reads until available() reaches 0, so it keeps looping while data
       // keeps arriving.
       while(true)
       {
           if(available()>0)
           {
               byte[] tmpbuf = new byte[1024];
               this.recv(tmpbuf,0,tmpbuf.length);
           }
           else
           {
               break;
           }
       }
    }

    @Override
    public int recv(byte[] bytes, int ofs, int len) {
        int i = 0;
        // Never blocks: it copies whatever is queued, up to len bytes. For example, with 5 bytes
        // queued and len 1024, it returns 5; with nothing queued, it returns 0.
        while(i<len&&!MfAudioRecord.queueData.isEmpty())
        {
            bytes[i+ofs] = MfAudioRecord.queueData.poll();
            i++;
        }

        return i;
    }

    @Override
    public void init(Context context) {
        MfAudioTrack.Init(context);
    }

    @Override
    public void destory() {
        disconnect();
        MfAudioTrack.destory();
    }

    @Override
    public boolean isConnected()
    {
        return MfAudioTrack.isconnect();
    }
}
