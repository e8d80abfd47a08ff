/*
 * Result type that adds only the card type to the common result.
 */
package com.mf.mpos.pub.result;

import com.mf.mpos.pub.CommEnum;

public class OpenCardReaderResult extends CommResult {

	public CommEnum.SWIPECARDTYPE cardType;

}
