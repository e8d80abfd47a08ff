/*
 * Describes one M1 card operation as a byte opcode plus packed arguments and writes it into a
 * MessageSend. Static factories fix the opcode, 1 to 12, and lay out their integer arguments with
 * int2bytes. setSend then adds the opcode, the argument bytes and, when one is set, an extra
 * payload through AddLL; among the factories only Write sets that payload.
 */
package com.mf.mpos.pub.param;

import com.mf.mpos.message.MessageSend;

public class M1CardCtrlParam {
	
	public static M1CardCtrlParam Open() {
		return new M1CardCtrlParam(1, null);
	}
	
	public static M1CardCtrlParam Close() {
		return new M1CardCtrlParam(2, null);
	}
	
	public static M1CardCtrlParam ReadID() {
		return new M1CardCtrlParam(3, null);
	}
	
	public static M1CardCtrlParam CardReq() {
		return new M1CardCtrlParam(4, null);
	}
	
	public static M1CardCtrlParam SetKey(byte[] key) {
		return new M1CardCtrlParam(5, key);
	}

	/**
	 * Stores v little-endian in four bytes from off and returns 4 so callers can advance their
	 * offset; 0x01020304 becomes 04 03 02 01. bs needs room for off + 4 bytes.
	 */
	static int int2bytes(int v, byte[] bs, int off) {
		bs[off+0] = (byte)(v & 0xff);
		bs[off+1] = (byte)((v >> 8) & 0xff);
		bs[off+2] = (byte)((v >> 16) & 0xff);
		bs[off+3] = (byte)((v >> 24) & 0xff);
		return 4;
	}
	
	/**
	 * Packs protype, then block, for 8 bytes in all.
	 */
	public static M1CardCtrlParam Auth(int protype, int block) {
		byte[] bs=new byte[8];
		int off=0;
		off+=int2bytes(protype, bs, off);
		off+=int2bytes(block, bs, off);
		return new M1CardCtrlParam(6, bs);
	}
	
	public static M1CardCtrlParam Read(int block) {
		byte[] bs=new byte[4];
		int off=0;
		off+=int2bytes(block, bs, off);
		return new M1CardCtrlParam(7, bs);
	}
	
	/**
	 * Only the block number goes in data; the bytes to write travel in param2, which setSend
	 * appends.
	 */
	public static M1CardCtrlParam Write(int block, byte[] data) {
		byte[] bs=new byte[4];
		int off=0;
		off+=int2bytes(block, bs, off);
		return new M1CardCtrlParam(8, bs, data);
	}
	/**
	 * Block first, then value, four little-endian bytes each; Decrement uses the same layout under
	 * opcode 10.
	 */
	public static M1CardCtrlParam Increment(int block, int value) {
		byte[] bs=new byte[8];
		int off=0;
		off+=int2bytes(block, bs, off);
		off+=int2bytes(value, bs, off);
		return new M1CardCtrlParam(9, bs);
	}
	public static M1CardCtrlParam Decrement(int block, int value) {
		byte[] bs=new byte[8];
		int off=0;
		off+=int2bytes(block, bs, off);
		off+=int2bytes(value, bs, off);
		return new M1CardCtrlParam(10, bs);
	}
	public static M1CardCtrlParam Transfer(int block) {
		byte[] bs=new byte[4];
		int off=0;
		off+=int2bytes(block, bs, off);
		return new M1CardCtrlParam(11, bs);
	}
	public static M1CardCtrlParam Restore(int block) {
		byte[] bs=new byte[4];
		int off=0;
		off+=int2bytes(block, bs, off);
		return new M1CardCtrlParam(12, bs);
	}

	public byte[] getParam2() {
		return param2;
	}
	public void setParam2(byte[] param2) {
		this.param2 = param2;
	}

	byte code;
	byte[] data;
	byte[] param2=null;

	/**
	 * The opcode is narrowed to a byte; Open, Close, ReadID and CardReq pass null data.
	 */
	public M1CardCtrlParam(int i, byte[] _data) {
		this.setCode((byte) i);
		this.setData(_data);
	}
	
	public M1CardCtrlParam(int i, byte[] _data, byte[] param2) {
		this.setCode((byte) i);
		this.setData(_data);
		this.setParam2(param2);
	}

	public byte getCode() {
		return code;
	}

	public void setCode(byte code) {
		this.code = code;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/**
	 * Order matters to the receiver: opcode, then data, then param2 only when it is non-null.
	 */
	public void setSend(MessageSend ms) {
		ms.Add(getCode());
		ms.Add(getData());
		if (getParam2()!=null)
			ms.AddLL(getParam2());
	}
}
