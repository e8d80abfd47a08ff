package com.mf.mpos.lefu;

/**
 * Result holder for an IC card read; keeps the array reference as given.
 */
public class StartPBOCResult {

	byte[] icdata = null;

	/**
	 * Sets the IC card data.
	 *
	 * @param icdata
	 */
	public void setICCardData(byte[] icdata) {
		this.icdata = icdata;
	}

	public byte[] getICCardData() {
		return this.icdata;
	}
	
	/**
	 * Always returns null.
	 */
	public byte[] getPwdData() {
		return null;
	}
}
