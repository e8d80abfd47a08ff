/*
 * Parses a length-prefixed block from a received message into a map from tags to bytes, and offers
 * typed reads of those entries. loadFromRecv must run first. Each getter then looks its tag up in
 * the shared map and converts the raw bytes to an int, boolean or string. A missing tag gives 0,
 * false or null.
 */
package com.mf.mpos.pub.result;

import android.util.Log;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.util.Misc;

import java.util.HashMap;

public class CommTLVResult extends CommResult{
	
	
	

	/**
	 * Keyed by one-byte tag. A repeated tag keeps only its last value, and entries from earlier
	 * loads stay because the map is never cleared.
	 */
	HashMap<Byte, byte[]> data = new HashMap<Byte, byte[]>();
	
	
	
	
	public void loadFromRecv(MessageRecv msg){
		byte [] ret = msg.readLLByte();
		int index = 0;
		int tagLen = 0;
		// each entry: 1-byte tag, 2-byte big-endian length, value
		while (index < ret.length) {
			byte tag = ret[index];
			index ++;
			// A trailing tag without a full two-byte length, or a length running past the end,
			// stops parsing; entries already read are kept.
			if (ret.length - index < 2) {
				break;
			}
			tagLen = Bytes2Int(ret, index, 2);
			index+=2;
			Log.d("CommTLVResult", "loadFromRecv len:" + tagLen);
			if (tagLen > ret.length - index) {
				break;
			}
			byte[] buff = new byte[tagLen];
			System.arraycopy(ret, index, buff, 0, tagLen);
			data.put(tag, buff);
			index +=tagLen;

		}
	}
	public byte[] GetBytes(byte tag){
		
		if(data.containsKey(tag))
		{
			return data.get(tag);
		}
		return null;
	}
	static int Bytes2Int(byte[] b){
		if(b!=null)
		{
			return Bytes2Int(b, 0, b.length);
		}
		return 0;
	}
	
	/**
	 * Reads l bytes as a big-endian number, e.g. {0x01, 0x2C} gives 1*256+44 = 300.
	 */
	static int Bytes2Int(byte[] b, int start, int l){
		int r = 0;
		if(b!=null)
		{
			for (int i = 0; i < l; i++) {
				
				r *= 256;	
				r +=( b[start+i]&0xFF);
			}
		}
		return r;
	}
	
	
	public int  GetInt(byte tag){
		int r = 0;
		byte[] b = GetBytes(tag);
		if(b!=null){
			r =Bytes2Int(b); 
		}
		return r;
	}
	
	
	public int  GetInt(ReadCardResult.Tag tag){
		return GetInt(tag.toByte());
	}
	
	
	public boolean GetBoolean(ReadCardResult.Tag tag){
		return GetBoolean(tag.toByte());
	}
	
	
	public boolean  GetBoolean(byte tag){
		return GetInt(tag)==1;
	}
	
	public String GetString(byte tag){
		if(GetBytes(tag)!=null)
			return new String(GetBytes(tag));
		return null;
	}
	

	public String GetString(ReadCardResult.Tag tag){
		return GetString(tag.toByte());
	}	
	

	public String GetStringHex2Asc(byte tag){
		byte[] b = GetBytes(tag);
		if(b!=null)
			return Misc.hex2asc(b, b.length*2, 0);
		return null;
		
	}

	public String GetStringHex2Asc(ReadCardResult.Tag tag){
		return GetStringHex2Asc(tag.toByte());
	}	
	
	
	
	
	
	
}
