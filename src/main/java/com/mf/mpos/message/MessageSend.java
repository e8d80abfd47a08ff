/*
 * Collects a request's body fields in the order added, and createPacket frames them. Each
 * createPacket call takes a new id from the static counter. MessageComm expects that id plus one
 * in the reply, so the reply awaited is always the one to the last packet built.
 */
package com.mf.mpos.message;

import com.mf.mpos.util.MFUtils;
import com.mf.mpos.util.Misc;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MessageSend {
	private final String TAG = "MessageSend";
	public int cmd;
	List<byte[]> srcArrays = new ArrayList<byte[]>();
	/**
	 * Shared by all requests; -1 means no id has been issued yet.
	 */
	public static int ID = -1;
	public MessageSend(int cmd) {
		this.cmd = cmd;
	}

	public void Add(String value) {
		byte[] b = MFUtils.getBytes(value);
		Add(b);
	}

	/**
	 * Low byte first, matching MessageRecv.readInt.
	 */
	public void Add(int value) {

		byte[] val = new byte[4];

		val[3] = (byte) (value >> 24);
		val[2] = (byte) ((value >> 16) & 0xff);
		val[1] = (byte) ((value >> 8) & 0xff);
		val[0] = (byte) ((value) & 0xff);

		Add(val);
	}
	/**
	 * High byte first, unlike Add(int).
	 */
	public void Add(short value) {

		byte[] val = new byte[2];

		val[0] = (byte) ((value >> 8) & 0xff);
		val[1] = (byte) ((value) & 0xff);

		Add(val);
	}
	public void AddLL(String value) {
		byte[] val = Misc.Str2LLxx(value);

		Add(val);
	}

	public void AddLL(String value, String fmt) {
		byte[] val = Misc.Str2LLxx(value, fmt);

		Add(val);
	}

	public void AddLL(byte[] val) {
		AddLL(val, val == null ? 0 : val.length);
	}

	public void AddLL(byte[] val, int l) {
		val = Misc.byte2LLxx(val, l);

		Add(val);
	}

	public void Add(byte value) {
		byte[] val = new byte[1];
		val[0] = value;
		Add(val);
	}

	/**
	 * A null value is skipped, leaving the field out.
	 */
	public void Add(byte[] value) {
		if (value != null)
			srcArrays.add(value);
	}

	/**
	 * Stores a new len-byte array filled from value, without the null check of Add(byte[]).
	 */
	public void Add(byte[] value, int len) {
		byte[] val = new byte[len];
		Misc.memcpy(val, value, len);
		srcArrays.add(val);
	}
	// two-byte length value
	public void AddInt2(int value) {

		byte[] val = new byte[2];
		Misc.Int2ToByte(value, val, 0, val.length);
		Add(val);
	}
	// next message id, wraps from 127 to 0
	public static void newid() {
		// The first id is random in 0 to 127, and then the increment below is applied.
		if (ID == -1) {
			ID = (new Random().nextInt()) & 0x7F;
		}
		if (ID == 127)
			ID = 0;
		else
			ID++;

	}

	/*
	 * createPacket
	 * 
	 * @param destBuffer : receives the framed message
	 * 
	 * @return packet length
	 */
	public int createPacket(byte[] destBuffer) {
		byte[] body = MFUtils.streamCopy(srcArrays);
		byte[] temp;
		int length = body.length;

		int index = 0;
		int i = 0;
		int j = 0;

		destBuffer[index++] = 'M';
		destBuffer[index++] = 'F';
		// The length covers 0x2F, the command, the id and the body, written as two BCD bytes. BEEP
		// (0x1D01) with an empty body gives length 4, bytes 0x00 0x04, and a 10-byte frame: 'M'
		// 'F' 00 04 2F 1D 01 id 02 check.
		int messageLenth=4+length;
	  destBuffer[index++] = MessageFactory.Hex2BCD((messageLenth/100)&0xFF);
		destBuffer[index++] = MessageFactory.Hex2BCD((messageLenth%100)&0xFF);
		destBuffer[index++] = 0x2F;
		destBuffer[index++] = (byte) ((cmd / 256) & 0xff);
		destBuffer[index++] = (byte) ((cmd % 256) & 0xff);
		newid();
        // newid runs right before this, so each packet built carries a fresh id.
        destBuffer[index++] = (byte) ID;
		
		if (body != null) {
			for (i = 0; i < length; i++)
				destBuffer[index++] = body[i];
		}

		destBuffer[index++] = 0x02;

		// lrc over everything after the 'M' 'F' header
		length = index - 2;
		temp = new byte[length];
		for (i = 2, j = 0; i < index; i++, j++)
			temp[j] = destBuffer[i];
		destBuffer[index++] = MessageFactory.checkLRC(temp, length);

		// The result is always the body length plus 10.
		return index;
	}

}
