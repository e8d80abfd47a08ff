/*
 * Holds one replaceable SelectBankResponse; data-class equality follows it, and omitting it builds
 * a new one.
 */
package com.bridera.epmoney.epmoneylib.mvp.domain

import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse

data class SelectBankActivityDomain(var selectBankResponse: SelectBankResponse) {

    constructor() : this(SelectBankResponse())
}
