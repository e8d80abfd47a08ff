/*
 * Holds static values for the PIN and message code in this package, in a class with no methods, so
 * each field is a plain stored value. Only four members are public: defaultAppKey, enabled,
 * defaultPinKey and defaultKeyHex. Of these, PinBlockEncoder.buildPinBlock reads defaultKeyHex as
 * its 3DES key. The private fields hold control characters, tag bytes, four-digit strings and a
 * long run of integer codes.
 */
package app.pos.charutil;

public final class PinKeyConstants {

	// --- Control characters and delimiters ---
	private static char chrBackspace = 8;  // Backspace character
	private static char chrTab = 9;  // Tab character
	private static char chrLineFeedAlt = 11;  // Vertical tab
	private static char chrDLE = 16;  // Data link escape (DLE)
	private static char chrDC2 = 18;  // Device control 2 (DC2)
	private static char chrSUB = 26;
	private static char chrExclamation = 33;
	private static char chrDoubleQuote = 34;
	private static char chrUpperZ = 90;
	private static char chrLatinEDiaeresis = 235; // ë
	private static char chrETX = 3;

	/**
	 * Together with the fields below, these four-digit strings count from 0000 up to 0007, with
	 * 0000 held twice under two names.
	 */
	private static String hexKeyZeros1 = "0000";
	private static String hexKeyZeros2 = "0000";
	private static String hexKeyA = "0001";
	private static String hexKeyB = "0002";
	private static String hexKeyC = "0003";
	private static String hexKeyD = "0004";
	private static String hexKeyE = "0005";
	private static String hexKeyF = "0006";
	private static String hexKeyG = "0007";

	private static String tlvLogDataTag = "LOG_DATA";
	/**
	 * 128 here and 64 in chrAtSign equal the flags encodeField adds to a tag code (128, 64, or
	 * their sum 192). codeToTag masks with 0x3F to drop both bits again, e.g. 0x01 + 192 = 0xC1,
	 * and 0xC1 & 0x3F = 0x01.
	 */
	private static char byte80 = 128;  // 0x80
	private static char chrAtSign = 64;  // 0x40 at sign

	private static boolean debugEnabled = false;
	/**
	 * Has no initializer, so like debugEnabled it starts false. Being public and non-final, any
	 * class can flip it.
	 */
	public static boolean enabled;
	private static char stateFlag1;
	private static char stateFlag2;
	private static char stateFlag3;
	private static int threadLocalOffset;

	/**
	 * errorCodeA1 to errorCodeA26 take 1025 to 1050, right after the named errors 1001 to 1024
	 * below. resultInt1 to resultInt25 continue with 1051 to 1075, so the three groups cover 1001
	 * to 1075 with no gap or repeat.
	 */
	private static int errorCodeA1 = 1025;  // 1025
	private static int errorCodeA2 = 1026;  // 1026
	private static int errorCodeA3 = 1027;  // 1027
	private static int errorCodeA4 = 1028;  // 1028
	private static int errorCodeA5 = 1029;  // 1029
	private static int errorCodeA6 = 1030;  // 1030
	private static int errorCodeA7 = 1031;  // 1031
	private static int errorCodeA8 = 1032;  // 1032
	private static int errorCodeA9 = 1033;  // 1033
	private static int errorCodeA10 = 1034;  // 1034
	private static int errorCodeA11 = 1035;  // 1035
	private static int errorCodeA12 = 1036;  // 1036
	private static int errorCodeA13 = 1037;  // 1037
	private static int errorCodeA14 = 1038;  // 1038
	private static int errorCodeA15 = 1039;  // 1039
	private static int errorCodeA16 = 1040;  // 1040
	private static int errorCodeA17 = 1041;  // 1041
	private static int errorCodeA18 = 1042;  // 1042
	private static int errorCodeA19 = 1043;  // 1043
	private static int errorCodeA20 = 1044;  // 1044
	private static int errorCodeA21 = 1045;  // 1045
	private static int errorCodeA22 = 1046;  // 1046
	private static int errorCodeA23 = 1047;  // 1047
	private static int errorCodeA24 = 1048;  // 1048
	private static int errorCodeA25 = 1049;  // 1049
	private static int errorCodeA26 = 1050;  // 1050

	private static int errorNetMax = 1001;
	private static int errorSslCert = 1002;
	private static int errorConnectTimeout = 1003;
	private static int errorServerBusy = 1004;
	private static int errorCertExpired = 1005;
	private static int errorCertMismatch = 1006;
	private static int errorPinRequired = 1007;
	private static int errorTermMismatch = 1008;
	private static int errorServerError = 1009;
	private static int errorCertInvalid = 1010;
	private static int errorTransmit = 1011;
	private static int errorNoData = 1012;
	private static int errorResponse = 1013;
	private static int errorDisconnect = 1014;
	private static int errorSequence = 1015;
	private static int errorHeader = 1016;
	private static int errorLength = 1017;
	private static int errorCommand = 1018;
	private static int errorTimeout = 1019;
	private static int errorServerComm = 1020;
	private static int errorMissingField = 1021;
	private static int errorInvalidField = 1022;
	private static int errorDisabled = 1023;
	private static int errorServerUnstable = 1024;

	/**
	 * Public and non-final, so any code can replace it at runtime, and every later read sees the
	 * new value.
	 */
	public static String defaultAppKey = "12345678";
	// working key the reader hands over when it opens for a card
	public static String defaultPinKey;
	private static char tagChar1 = 109;  // 'm'
	private static char tagChar2 = 110;  // 'n'
	private static char tagChar3 = 106;  // 'j'
	private static char tagChar4 = 105;  // 'i'
	private static char tagChar5 = 101;  // 'e'
	private static char tagChar6 = 103;  // 'g'
	private static char tagChar7 = 98;  // 'b'
	private static char tagChar8 = 99;  // 'c'
	private static char tagChar9 = 111;  // 'o'
	private static char ctrl1 = 147;
	private static char ctrl2 = 148;
	private static char ctrl3;
	private static char chromeCmd1 = 134;
	private static char chromeCmd2 = 133;
	private static char chromeCmd3 = 129;
	private static char chromeCmd4 = 131;
	private static char chromeCmd5 = 130;
	private static char chromeCmd6 = 135;
	private static char chrETX2 = 3;  // ETX
	private static int resultInt1 = 1051;  // 1051
	private static int resultInt2 = 1052;  // 1052
	private static int resultInt3 = 1053;  // 1053
	private static int resultInt4 = 1054;  // 1054
	private static int resultInt5 = 1055;  // 1055
	private static int resultInt6 = 1056;  // 1056
	private static int resultInt7 = 1057;  // 1057
	private static int resultInt8 = 1058;  // 1058
	private static int resultInt9 = 1059;  // 1059
	private static int resultInt10 = 1060;  // 1060
	private static int resultInt11 = 1061;  // 1061
	private static int resultInt12 = 1062;  // 1062
	private static int resultInt13 = 1063;  // 1063
	private static int resultInt14 = 1064;  // 1064
	private static int resultInt15 = 1065;  // 1065
	private static int resultInt16 = 1066;  // 1066
	private static int resultInt17 = 1067;  // 1067
	private static int resultInt18 = 1068;  // 1068
	private static int resultInt19 = 1069;  // 1069
	private static int resultInt20 = 1070;  // 1070
	private static int resultInt21 = 1071;  // 1071
	private static int resultInt22 = 1072;  // 1072
	private static int resultInt23 = 1073;  // 1073
	private static int resultInt24 = 1074;  // 1074
	private static int resultInt25 = 1075;  // 1075
	private static char opChar1 = 144;  // 0x90
	/**
	 * Starts as null.
	 */
	private static String cachedEncryptedKey = null;
	private static int maxKeyLength = 30;

	
	/**
	 * 65, 70 and 47 are 'A', 'F' and '/'. buildPinMessage writes these same characters literally
	 * as its frame prefix and header separator.
	 */
	private static char chrA = 65;
	private static char chrF = 70;
	private static char chrSlash = 47;
	private static char chrQuestion = 63;
	private static char chrO = 79;
	private static char chrSubstitute = 26;
	private static char char12 = 28;
	private static char char13 = 29;
	private static char char14 = 30;
	private static char byte15 = 241;
	private static char byte16 = 209;
	private static char byte17 = 225;
	private static char byte18 = 149;
	private static char stateFlag5;
	/**
	 * The values 1 to 7 are the same codes tagToCode returns for tags 4, 5, 8, 9, 10, 11 and 12.
	 */
	private static char tlvTagBase1 = 1; // 0x01
	private static char tlvTagBase2 = 2; // 0x02
	private static char tlvTagBase3 = 3; // 0x03
	private static char tlvTagBase4 = 4; // 0x04
	private static char tlvTagBase5 = 5; // 0x05
	private static char tlvTagBase6 = 6; // 0x06
	private static char tlvTagBase7 = 7; // 0x07

	static {
		new String(CharUtils.bytesToChars(CharUtils.hexToBytes("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));
	}

	/**
	 * Despite the name, the stored value is not hex text: the 32 hex digits are decoded to 16
	 * bytes and then turned into a 16-character string. buildPinBlock turns it back into bytes
	 * with CharUtils.toByteArray to use as the key for encrypt3DesEcbNoPad, whose 16-byte branch
	 * widens it to 24. Since the field is public and non-final, reassigning it changes the key for
	 * every later PIN block.
	 */
	public static String defaultKeyHex =
			new String(CharUtils.bytesToChars(CharUtils.hexToBytes("AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA")));

}
