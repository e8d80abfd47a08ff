/*
 * Collects the settings for one card read and transaction and serialises them into a MessageSend
 * in the fixed order setMessageSend writes. Fields start from defaults, such as timeouts of 60,
 * card mode 1|2|4 (7) and a forced-online sale, and are changed through setters before sending.
 * Some getters work out a fallback when read: the transaction name from the locale and type, the
 * authorised amount from the amount, and the tag list from Controler for the transaction type.
 */
package com.mf.mpos.pub.param;

import com.mf.mpos.message.MessageSend;
import com.mf.mpos.pub.CommEnum;
import com.mf.mpos.pub.Controler;
import com.mf.mpos.pub.UpayPub;
import com.mf.mpos.util.Misc;

import java.util.List;
import java.util.Locale;

public class ReadCardParam {

	private byte cardTimeout = (byte) 60;
	private String transName = null;
	private byte cardmode = (byte) (1|2|4);
	private long amount = 0;
	/**
	 * -1 stands for no value set, and getAuthAmount then falls back to amount.
	 */
	private long authAmount = -1;
	private long otherAmount = 0;
	private List<byte[]> tags = null;
	private CommEnum.TRANSTYPE transType = CommEnum.TRANSTYPE.FUNC_SALE;
	private CommEnum.EMVEXECTYPE emvexectype = CommEnum.EMVEXECTYPE.FULL;
	private CommEnum.ECASHPERMIT ecashpermit = CommEnum.ECASHPERMIT.FORBIT;
	boolean forceonline = true;

	private byte pinInput = (byte) 1;
	private byte pinMaxLen = (byte) 12;
	private byte pinTimeout = (byte) 60;
	
	private String lsh = "";
	private byte requiretype = 0;
	private String orderid = "";
	
	private int amountTimeout = 60;
	private long pinPassAmt = 0L;

	public byte getEmvTransactionType() {
		return emvTransactionType;
	}

	public void setEmvTransactionType(byte emvTransactionType) {
		this.emvTransactionType = emvTransactionType;
	}
	/**
	 * -1 stands for no value set; setMessageSend then derives the byte from transType through
	 * UpayPub.get_emv_trans_type.
	 */
	private byte emvTransactionType = -1;
	private boolean allowfallback = true;
	public byte getRequiretype() {
		return requiretype;
	}

	public void setRequiretype(byte requiretype) {
		this.requiretype = requiretype;
	}

	public int getAmountTimeout() {
		return amountTimeout;
	}

	public void setAmountTimeout(int amountTimeout) {
		this.amountTimeout = amountTimeout;
	}
	
	public long getPinPassAmt() {
		return pinPassAmt;
	}

	public void setPinPassAmt(long pinPassAmt) {
		this.pinPassAmt = pinPassAmt;
	}
	
	public interface onStepListener {
        void onStep(byte index);
    }
	
	private onStepListener onSteplistener;

	public ReadCardParam() {
		
	}
	
	public onStepListener getOnSteplistener() {
		return onSteplistener;
	}

	public void setOnSteplistener(onStepListener onSteplistener) {
		this.onSteplistener = onSteplistener;
	}

	public String getLsh() {
		return lsh;
	}

	public void setLsh(String lsh) {
		this.lsh = lsh;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public boolean isForceonline() {
		return forceonline;
	}

	public void setForceonline(boolean force) {
		this.forceonline = force;
	}

	public byte getCardTimeout() {
		return cardTimeout;
	}

	public void setCardTimeout(byte cardTimeout) {
		this.cardTimeout = cardTimeout;
	}

	public String getTransName() {
		// A name set explicitly wins. Otherwise a locale whose string contains zh_CN gets Chinese
		// names for sale, balance, void and refund, other locales get English names for sale and
		// balance, and every remaining type falls back to its enum constant name.
		if (null == transName) {		
			String retname = "";
			if (!Controler.locale.toString().contains(Locale.CHINA.toString())) {
				switch (transType) {
				case FUNC_SALE: retname = "Sale"; break;
				case FUNC_BALANCE: retname = "Balance"; break;
				default: retname = transType.name(); break;
				}
			} else {
				switch (transType) {
				case FUNC_SALE: retname = "消费"; break;
				case FUNC_BALANCE: retname = "余额查询"; break;
				case FUNC_VOID_SALE: retname = "消费撤销"; break;
				case FUNC_REFUND: retname = "退货"; break;
				default: retname = transType.name();break;
				}
			}
			return retname;
		} else {
			return transName;
		}
	}

	public void setTransName(String transName) {
		this.transName = transName;
	}


	public byte getCardmode() {
		return cardmode;
	}

	public void setCardmode(byte cardmode) {
		this.cardmode = cardmode;
	}

	public long getAmount() {
		return amount;
	}

	public void setAmount(long amount) {
		this.amount = amount;
	}

	public long getAuthAmount() {
		// With the default -1 and an amount of 1000, this returns 1000; any other stored value,
		// including 0, is returned as set.
		if (authAmount==-1)
			return amount;
		return authAmount;
	}

	public void setAuthAmount(long authAmount) {
		this.authAmount = authAmount;
	}

	public long getOtherAmount() {
		return otherAmount;
	}

	public void setOtherAmount(long otherAmount) {
		this.otherAmount = otherAmount;
	}

	public List<byte[]> getTags() {
		// Without setTags, each call asks Controler.GetTags for the current transType.
		return tags==null?Controler.GetTags(transType):tags;
	}

	public void setTags(List<byte[]> tags) {
		this.tags = tags;
	}

	public CommEnum.TRANSTYPE getTransType() {
		return transType;
	}

	public void setTransType(CommEnum.TRANSTYPE transtype) {
		this.transType = transtype;
	}

	public CommEnum.EMVEXECTYPE getEmvexectype() {
		return emvexectype;
	}

	public void setEmvexectype(CommEnum.EMVEXECTYPE emvexectype) {
		this.emvexectype = emvexectype;
	}

	public CommEnum.ECASHPERMIT getEcashpermit() {
		return ecashpermit;
	}

	public void setEcashpermit(CommEnum.ECASHPERMIT ecashpermit) {
		this.ecashpermit = ecashpermit;
	}

	public byte isPinInput() {
		return pinInput;
	}

	public void setPinInput(byte pinInput) {
		this.pinInput = pinInput;
	}

	public byte getPinMaxLen() {
		return pinMaxLen;
	}

	public void setPinMaxLen(byte pinMaxLen) {
		this.pinMaxLen = pinMaxLen;
	}

	public byte getPinTimeout() {
		return pinTimeout;
	}

	public void setPinTimeout(byte pinTimeout) {
		this.pinTimeout = pinTimeout;
	}
	public boolean isAllowfallback() {
		return allowfallback;
	}

	public void setAllowfallback(boolean allowfallback) {
		this.allowfallback = allowfallback;
	}

	/**
	 * Writes the fields in a fixed order, so moving or adding a line changes what the receiver
	 * reads. A zero amount goes as an empty string; the authorised and other amounts are padded to
	 * 12 characters with '0' by Misc.fillstr, converted by Misc.asc2hex and added with a length of
	 * 6. forceonline goes as the character '1' or '0', but allowfallback goes as byte 1 or 0. lsh
	 * is left-justified to at least six characters, so "12" gains four spaces; longer values are
	 * not cut.
	 */
	public void setMessageSend(MessageSend ms) {
		//读卡模式
		ms.Add(cardmode);
		//读卡超时
		ms.Add(cardTimeout);
		//函数调用标记
		ms.Add((byte) 1);
		//交易名称
		ms.AddLL(getTransName());
		//金额
		ms.AddLL(amount==0? "" : String.valueOf(amount));
		//厂商标识
		ms.Add(Controler.s_nManufacturerID);
		// 授权金额
		ms.Add(Misc.asc2hex(Misc.fillstr(String.valueOf(getAuthAmount()), "0", 12, 0), 0, 12,0),6);
		//其他金额
		ms.Add(Misc.asc2hex(Misc.fillstr(String.valueOf(otherAmount), "0", 12, 0), 0, 12,0),6);
		//交易类型
		ms.Add(getEmvTransactionType()!=-1?getEmvTransactionType():UpayPub.get_emv_trans_type(transType));
		//emv参数
		int taglen = 0;
		// The first pass sizes tmp and the second copies the tags end to end; with tags null,
		// getTags queries Controler on each pass, so both calls must return the same total length
		// for the copy to fit.
		for (byte[] tag : this.getTags()) {
			taglen += tag.length;
		}
		byte[] tmp = new byte[taglen];
		int index = 0;
		for (byte[] tag : this.getTags()) {
			System.arraycopy(tag, 0, tmp, index, tag.length);
			index += tag.length;
		}
		ms.AddLL(tmp);
		//emv流程
		ms.Add(emvexectype.toByte());
		//电子现金许可
		ms.Add(ecashpermit.toByte());
		//联机标记
		ms.Add(forceonline?(byte) '1':(byte) '0');
		
		
		//是否PIN输入
		ms.Add(pinInput);
		//PIN最大长度
		ms.Add(pinMaxLen);
		//PIN输入超时
		ms.Add(pinTimeout);
		//允许刷磁
		ms.Add(allowfallback?(byte) 1:(byte) 0);
		//第二、第四行信息
		ms.Add(String.format("%-6s",lsh));
		ms.AddLL(orderid);
		//刷卡返回标记
		ms.Add(requiretype);
	}
	
	/**
	 * Same effect as setOrderid; the order id is the field written right after lsh.
	 */
	public void setMposFourthLineContent(String orderid) {
		this.orderid = orderid;
	}
	
	/**
	 * Same effect as setRequiretype; the value is the last byte setMessageSend writes.
	 */
	public void setRequireReturnCardNo(byte requiretype) {
		this.requiretype = requiretype;
	}
}
