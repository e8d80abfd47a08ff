/*
 * Reads the fields of one received frame: the command at offsets 5 and 6, a two-digit status at
 * offsets 8 and 9, and a body from 10 up to the terminator and check byte. A negative len carries
 * a transport error code instead. All read methods share one cursor starting at 10, so fields must
 * be read in the order they were written.
 */
package com.mf.mpos.message;

import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.util.Misc;

public class MessageRecv {
	public byte[] src = null;
	public int len;

	int index = 10;

	public MessageRecv(byte[] buffer, int l) {
		src = buffer;
		len = l;
	}

	public MessageRecv(String resbyte) {
		src = Misc.asc2hex(resbyte,resbyte.length(), 0);
		// Two text characters make one byte.
		len = resbyte.length()/2;
	}
	
	public int getCmd() {
		if (len > 7)
			return (src[5] & 0xff) * 256 + (src[6]&0xff);
		return 0;
	}

	public byte[] getBody() {
		// Drops the 10 header bytes and the trailing terminator and check byte, so a 20-byte frame
		// gives 8.
		byte[] body = new byte[len - 12];
		Misc.memcpy(body, 0, src, 10, body.length);
		return body;
	}

	/**
	 * A status of "03" selects the fourth COMMRET constant. Non-digit text or an out-of-range
	 * number falls back to OTHERERR.
	 */
	public CommEnum.COMMRET getCommRet() {
		// negative lengths are transport error codes
		if (len < 0)
		{
			return MessageComm.convertBluetoothCommErr(len);
		}
		try {
			String s = new String(src, 8, 2);
			int status = Integer.parseInt(s);
			return CommEnum.COMMRET.values()[status];
		} catch (Exception e) {

		}

		return CommEnum.COMMRET.OTHERERR;
	}

	String bytetoString(byte[] body, int offset, int length) {
		
		return Misc.BytesToStr(body, offset, length);
	}

	public byte[] readBytes(int lenth) {
		byte[] body = new byte[lenth];
		Misc.memcpy(body, 0, src, index, body.length);
		index += body.length;
		return body;
	}

	public boolean isIndexEnd() {
		// len-2 stops before the terminator and check byte.
		return index >= len-2;
	}
	public String readString(int lenth) { 
		String res = bytetoString(src, index, lenth);
		index += lenth;
		return res;
	}

	public byte readByte() {
		byte res = src[index];
		index += 1;
		return res;
	}

	public byte[] readLLByte() {
		byte[] res = Misc.LLxx2Byte(src, index);
		index += 2;
		index += res.length;
		return res;
	}
	
	/**
	 * Reads two bytes as four BCD digits, so 0x12 0x34 gives 1234. A nibble above 9 gives -1, and
	 * the cursor moves 2 either way.
	 */
	public short readshort()
	{
		String hex=String.format("%02x%02x", src[index],src[index + 1]);
		short mshort=-1;
		try {
			mshort = (short) Integer.parseInt(hex);
		} catch (NumberFormatException e) {
		}
		index+=2;
		return mshort;
	}
	public String readLLString(boolean ishex) {
		
		byte[] bt = readLLByte();
		
		if(ishex)
		{
			byte[] hex=new byte[bt.length*2];
			Misc.hex2asc(bt, 0, hex.length, 0, hex, 0);
		 return	 bytetoString(hex,0,hex.length);
		}
		else
		 return	 bytetoString(bt,0,bt.length);
	}
	
	public String readhex2asc(int len)
	{
		return Misc.hex2asc(readBytes(len), len*2, 0);
	}

	/**
	 * Little-endian, as MessageSend.Add(int) writes it: 01 00 00 00 gives 1.
	 */
	public int readInt() {
		byte[] tmp = readBytes(4);

		int res = ((tmp[3] & 0xff) << 24)
				| ((tmp[2] & 0xff) << 16) | ((tmp[1] & 0xff) << 8)
				| (tmp[0] & 0xff);
		return res;
	}
}
