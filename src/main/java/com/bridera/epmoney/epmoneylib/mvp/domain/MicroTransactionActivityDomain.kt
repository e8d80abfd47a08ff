/*
 * Wraps one mutable MicroTransactionResponse; equality and hashCode follow that field, which
 * defaults to a new instance.
 */
package com.bridera.epmoney.epmoneylib.mvp.domain

import com.bridera.epmoney.epmoneylib.response_model.MicroTransactionResponse

data class MicroTransactionActivityDomain(var microTransactionResponse: MicroTransactionResponse){
    constructor(): this(MicroTransactionResponse())
}
