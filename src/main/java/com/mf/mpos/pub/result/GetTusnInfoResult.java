/*
 * Fills the three public strings from a received TLV reply, mapping tags 1, 2 and 3 through the
 * Tag enum; a tag missing from the reply leaves its field null.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.message.MessageRecv;

public class GetTusnInfoResult extends CommTLVResult{

	
	public String tusn;//无极镜id
	public String random;//随机数
	public String sndata;//加密的sn
	
	
	public void loadFromMessageRecv(MessageRecv msg){
		this.commResult = msg.getCommRet();
		
		this.loadFromRecv(msg);
		
		tusn=GetString(Tag.tusn.toByte());
		random=GetString(Tag.random.toByte());
		sndata=GetString(Tag.sndata.toByte());
	}
	
	
	
	public enum Tag{
		tusn(0x01),
		random(0x02),
		sndata(0x03),
		
		Max(255);
		byte tag;
		Tag(int v){
			this.tag = (byte)v;
		}
		byte toByte(){
			return tag;
		}
	}
	
	
	
	
}
