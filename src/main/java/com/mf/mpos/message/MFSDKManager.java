/*
 * Defines the 16-bit command codes for request frames. A code given to MessageSend's constructor
 * is written high byte first at offsets 5 and 6 of the frame, and MessageRecv.getCmd reads it back
 * from the same place. The codes fall into groups by their high byte, for example 0x1D and 0x1C.
 */
package com.mf.mpos.message;

public class MFSDKManager {
	public static final int BEEP = 0x1D01;
	public static final int SET_DATETIME = 0x1D04;
	public static final int GET_DATETIME = 0x1D05;
	public static final int RESET = 0x1D08;
	public static final int UPDATE = 0x1D09;
	public static final int COMMTEST = 0x1D0A;
	public static final int SHUTDOWN = 0x1D0B;

	public static final int SELECT_KEY = 0x3A24; 
	public static final int CALC_MAC = 0x1A22;  
	public static final int INPUT_PASSWORD = 0x1A21; 
	public static final int CALC_PIN = 0x1A23;
	
	public static final int MAGNETIC_OPEN = 0xD121;
	public static final int MAGNETIC_READ = 0xD122;
	
	// IC
	public static final int GET_ICCARD_TRADE_DATA = 0x1C04;
	public static final int EXEC_ICCARD_STD = 0x1C05;
	public static final int SET_AID_PARAMS = 0x1C02;
	public static final int SET_ICCARD_PUBKEY = 0x1C01;
	public static final int SET_ICCARD_TRADE_ATTR = 0x1C03;
	public static final int END_ICCARD_STD = 0x1C07;
	public static final int EXEC_ICCARD_SECOND_AUTHORIZATION = 0x1C06;
	
	
	
	public static final int DOWNLOAD_MKEY = 0x3A22;
	public static final int DOWNLOAD_WKEY = 0x3A23;
	public static final int DOWNLOAD_KEK = 0x3A21;
	
	public static final int GET_DEVINFO = 0xF101;
	public static final int SET_MTCODE = 0xF201;
	public static final int GET_MTCODE = 0xF202;
	public static final int GET_RANDOM = 0xF102;
}
