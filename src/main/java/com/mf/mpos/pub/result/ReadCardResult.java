/*
 * Decodes a card-read reply into public fields for the card type, account number, track, IC, PIN,
 * KSN and MAC data. loadFromMessageRecv always records the communication result. Only for command
 * 0x8009 does it parse the TLV block and copy each Tag entry into its field as an int, a flag, a
 * plain string or the Misc.hex2asc form. After loading, isSucc, the card-type name and code
 * mappings, the track length getters and toString read those fields.
 */
package com.mf.mpos.pub.result;

import android.util.Log;

import com.mf.mpos.message.MessageRecv;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.EmvTagDef;
import com.mf.mpos.pub.EmvTlvData;
import com.mf.mpos.util.Misc;

import java.util.Locale;

public class ReadCardResult extends CommTLVResult {
	private static final String TAG = "ReadCardResult";
	

	public int cardType;                 //刷卡类型
	
	public String pan;                      //主账号
	
	public String serviceCode;              //服务码
	public String randomdata;              //随机数
	public String pansn;                    //主账号序列号
	public boolean fallback;                //是否容错
	public boolean trackisplain;            //磁道数据是否为明文
	
	public String cardname;	                //卡组织名字
	public String encPAN;	                //加密主账号
	public int fallback_error;	            //容错原因
	public int plaintlen;
	public String expData;                  //卡有效期
	
	
	public int track2Len;                   //二磁道加密字节长度
	public String track2;                   //二磁道密文
	
	public int track3Len;                   //三磁道加密字节长度
	public String track3;                   //三磁道密文
	
	public String icData;                   //IC卡数据
	
	public int pinLen;                      //pinBlock长度
	public String pinblock;                 //pinBlock密文
	
	
	public String ksn; 					//ksn
	
	public String ic_ksn; 
	public String pin_ksn;     
	public String mac_ksn;     
	public String mag_ksn;     
	
	
	
	
	public String mac; 					//mac
	public String macrandom;			//macrandom
	
	private long	amount;

	
	
	/**
	 * 方法描述：返回刷卡是否成功，刷卡类型属于刷卡、插卡、挥卡，且刷卡结果成功即为成功
	 */
	public boolean isSucc(){
		// Only types 1, 2 and 3 count; cancel, forced IC, timeout and error (0, 4, 5, 6) return
		// false even with NOERROR.
		if(commResult == CommEnum.COMMRET.NOERROR && (cardType == 1||cardType==2||cardType == 3))
			return true;
		else
			return false;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}
	
	
	
	
	/**
	 * cardType:刷卡类型 
	 * 0-取消 1-刷卡 2-插卡 3-挥卡 4-强制IC卡 5-超时 6-读卡错误
	 */
	public String getCartTypeName(){
		// Locale.equals needs an exact match, so an English locale with a country, such as en_US,
		// falls through to the Chinese names.
		if(Controler.locale.equals(Locale.ENGLISH)){
			switch (cardType) {
				case 0: return "Canceled";
				case 1: return "Swipe card";
				case 2: return "Insert card";
				case 3: return "Swing card";
				case 4: return "Force IC";
				case 5: return "Timeout";
				case 6: return "Error";
				default: return String.format("Card Type:%d", cardType);
			}
			
		}
		switch (cardType) {
		case 0: return "取消";
		case 1: return "刷卡";
		case 2: return "插卡";
		case 3: return "挥卡";
		case 4: return "强制IC卡";
		case 5: return "超时";
		case 6: return "读卡错误";
		default: return String.format("用卡类型:%d", cardType);
		}
	}
	
	public int getCcardTypeCode(){
		// Swaps codes 6 and 8 both ways: 6 gives 8 and 8 gives 6. Any other type is returned
		// unchanged.
		if(cardType==6)
		{
			return 8;
		}
		else if(cardType==8)
		{
			return 6;
		}
		else {
			return cardType;
		}
		
	}
	
	
	public int getFallback_error() {
		return fallback_error;
	}
	
	public String getPsamID(){
		// Takes the last 16 characters, e.g. a 20-character ksn yields its characters 4 to 19. A
		// ksn of 16 characters or fewer, or a null one, gives an empty string.
		if(this.ksn!=null&&ksn.length()>16){
			return ksn.substring(ksn.length()-16);
		}
		return "";
	}
	
	public String getTrack2_byLen(){
		
		// track2 holds the converted text, so track2Len is compared with its character count; a
		// shorter or null track is returned as is.
		if(track2!=null&&track2.length()>track2Len)
		{
			return track2.substring(0, track2Len);
		}
		return track2;
	}
	
	public String getTrack3_byLen(){
		if(track3!=null&&track3.length()>track3Len)
		{
			return track3.substring(0, track3Len);
		}
		return track3;
	}
	
	
	
	public void loadFromMessageRecv(MessageRecv msg){
		this.commResult = msg.getCommRet();	
		
		// For any other command only commResult is updated, and every other field keeps its
		// earlier value.
		if(msg.getCmd() != 0x8009)
			return;
		//获取tlv
		this.loadFromRecv(msg);
		
		cardType = GetInt(Tag.cardType);
		
		pan=GetString(Tag.pan);
		
		expData=GetString(Tag.expData);		
		
		serviceCode=GetString(Tag.serviceCode);
		
		track2Len = GetInt(Tag.track2Len);
		track3Len = GetInt(Tag.track3Len);
		
		track2 = GetStringHex2Asc(Tag.track2);
		track3 = GetStringHex2Asc(Tag.track3);
		
		randomdata = GetString(Tag.randomdata);
		plaintlen=GetInt(Tag.plaintlen);
		
		icData = GetStringHex2Asc(Tag.icData);
		
		/*
		 * 挥卡时修改控制字
		 */
		if(cardType == (2|1) && (Controler.s_nManufacturerID == 12 || Controler.s_nManufacturerID == 23))
		{		
			// Runs only when cardType is 3 (2|1) and the manufacturer ID is 12 or 23. It walks the
			// raw icData entries tag by tag, advancing pos by the lengths that Misc.tlvParseTag
			// and Misc.tlvParseData return. It stops at the first parse failure or at tag 95. bf
			// is the array held in the map, so any write to it also changes later reads of that
			// tag.
			byte[] bf = GetBytes(Tag.icData.toByte());
			int nLen = bf.length;
			int pos = 0;
			while(nLen > 0){
				EmvTlvData emvTlvData = new EmvTlvData();			
				
				int onelen = Misc.tlvParseTag(emvTlvData, bf, pos);
				if (onelen < 0){
					break;
				}
				pos = pos+onelen;
				//解析Value   
				onelen = Misc.tlvParseData(emvTlvData, bf, pos);            
				if (onelen<0) break;
				pos = pos+onelen;
				if(emvTlvData.isTag(EmvTagDef.EMV_TAG_95_TM_TVR))
				{
					//必要时需要修改TVR
					byte[] myTVR = new byte[emvTlvData.dataLen];
					// myTVR is a zero-filled array of the TVR's length. When the TVR is not all
					// zero, Misc.memcpy is called at the value's offset and icData is rebuilt from
					// bf. Either way the walk ends at this tag.
					int result = Misc.memcmp(emvTlvData.data, myTVR, myTVR.length);					
					if(result != 0){				
						Misc.memcpy(bf, pos, myTVR, 0, myTVR.length);
						Log.v(TAG, "change 95:");
						icData = Misc.hex2asc(bf,bf.length*2,0);
					}
					break;
				}
				// Skips the value of a non-TVR entry to reach the next tag.
				pos = pos+emvTlvData.dataLen;
			}
		}
	
		pansn = GetStringHex2Asc(Tag.pansn);
		
		fallback = GetBoolean(Tag.fallback);
		
		pinLen = GetInt(Tag.pinLen);
		pinblock = GetStringHex2Asc(Tag.pinblock);
		
		ksn = GetString(Tag.ksn);
		
		mac = GetString(Tag.mac);
		macrandom = GetString(Tag.macrandom);
		
		trackisplain = GetBoolean(Tag.trackisplain);
		
		cardname = GetString(Tag.cardname);
		
		
		
		encPAN	=  GetStringHex2Asc(Tag.encPAN);
		fallback_error = GetInt(Tag.fallback_error);
		
		
		ic_ksn = GetStringHex2Asc(Tag.ic_ksn);
		pin_ksn = GetStringHex2Asc(Tag.pin_ksn);
		mac_ksn = GetStringHex2Asc(Tag.mac_ksn);
		mag_ksn = GetStringHex2Asc(Tag.mag_ksn);
		
		
		// Truncation is applied only to plain tracks and needs trackisplain, track2Len and
		// track3Len to be loaded first, as they are above.
		if(trackisplain)  
		{
			if(track2!=null&&track2.length()>track2Len)
			{
				track2=track2.substring(0, track2Len);
			}
			if(track3!=null&&track3.length()>track3Len)
			{
				track3=track3.substring(0, track3Len);
			}
		}
		
		
	}
	
	
	
	@Override
	public String toString() {
	
		return ReadCardResult.toString(this);
	}
	/**
	 * Static, so a summary can be built for any instance. It lists only the card, track, IC and
	 * PIN fields, not the KSN or MAC ones.
	 */
	public static String toString(ReadCardResult self) {
		StringBuilder builder = new StringBuilder();
		builder.append("Communication results:" + self.commResult.toDisplayName() + "\n");
		builder.append("Card type:" + self.cardType + "\n");
		builder.append("Explanation by card type:" + self.getCartTypeName() + "\n");
		builder.append("Whether FallBack:" + ((self.fallback )? "Yes": "No") + "\n");
		builder.append("Main account:" + self.pan + "\n");
		builder.append("Card validity:" + self.expData + "\n");
		builder.append("Service code:" + self.serviceCode + "\n");
		builder.append("Track 2 length:" + self.track2Len + "\n");
		builder.append("Track 2 message:" + self.track2 + "\n");
		builder.append("Track 3 length:" + self.track3Len + "\n");
		builder.append("Track 3 message:" + self.track3 + "\n");
		builder.append("Random data:" + self.randomdata + "\n");
		builder.append("Card serial No.:" + self.pansn + "\n");
		builder.append("IC card data:" + self.icData + "\n");
		builder.append("PIN length:" + self.pinLen + "\n");
		builder.append("PIN Ciphertext:" + self.pinblock + "\n");
		return builder.toString();
	}
		
	
	public enum Tag{
		cardType(1),
		
		pan(2),
		
		expData(3),
		
		serviceCode(4),
		
		track2Len(5),
		track3Len(6),
		
		track2(7),
		track3(8),
		
		randomdata(9),
		
		plaintlen(10),
		
		
		icData(11),
		
		fallback(12),
		
		pinLen(13),
		pinblock(14),
		pansn(15),
		ksn(16),
		mac(17),
		
		macrandom(18),
		
		encPAN(19),//加密主账号
		
		trackisplain(20),//磁道数据是否为明文
		
		cardname(21),	//卡组织名字
		
		fallback_error(22),	//容错原因

		pin_ksn(23),
		
		ic_ksn(24),
		
		mag_ksn(25),
		
		mac_ksn(26),
		
		
		Max(255);
		
		
		
		byte tag;
		/**
		 * Values are narrowed to a byte, so Max(255) is stored as -1.
		 */
		Tag(int v){
			this.tag = (byte)v;
		}
		public byte toByte(){
			return tag;
		}
		
		
	}
	
}
