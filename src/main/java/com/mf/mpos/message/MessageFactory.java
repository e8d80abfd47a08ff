/*
 * Provides the frame format's byte arithmetic: an XOR check byte and conversion between a value
 * from 0 to 99 and one BCD byte.
 */
package com.mf.mpos.message;

import com.mf.mpos.util.MFUtils;

import java.util.Map;

public class MessageFactory {
	private static final String TAG = "MessageFactory";
	private static Map<String, Object> resultMap;

	public MessageFactory() {

	}

	/**
	 * XORs the first length bytes. createPacket covers everything after 'M' 'F' up to the
	 * terminator, so XORing that span with the check byte gives 0.
	 */
	public static byte checkLRC(byte[] data, int length) {
		byte lrc=0;
		int i = 0;
		
		while(i<length){
			lrc ^= data[i++];
		}
		return lrc;
	}
	/**
	 * Packs tens and units into nibbles, so 14 gives 0x14; values above 99 do not fit.
	 */
	public static byte Hex2BCD(int i) {  

        int x = i / 10;  

        int y = i - x * 10;  

        return (byte) ((x << 4) + y & 0xff);  

    } 
	private static byte[] getBytes(byte[] data, int start, int len) {
		byte[] res = null;

		if ((len == 2) && (data[start] == 0) && (data[start + 1] == 0)) {
			res = (new byte[] { 0, 0 });
			return res;
		}

		res = new byte[len];

		int k = 0;
		int i = start;
		while (i < start + len) {
			res[k] = data[i];
			k++;

			i++;
		}
		return res;
	}


	private static int getLen(byte[] data, int start) {
		int Len = 0;
		if ((data[start] == 0) && (data[start + 1] == 0))
			return 2;
		String len = "";
		byte[] bb = new byte[2];
		bb[0] = data[start];
		bb[1] = data[start + 1];
		try {
			len = MFUtils.bytes2Hex(bb, 2);
			Len = Integer.parseInt(len) + 2;
		} catch (Exception e) {

			e.printStackTrace();
		}
		return Len;
	}


	/**
	 * Inverse of Hex2BCD: 0x14 gives 14.
	 */
	public static byte BCD2Hex(int i) {  

        byte l = (byte) (((i&0xF0)>>4) * 10 + (i&0x0F));  

        return l;  

    }  

	
}
