/*
 * Holds one replaceable AepsTransactionResponse; as a data class, its equality and hashCode depend
 * only on that field.
 */
package com.bridera.epmoney.epmoneylib.mvp.domain

import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse

data class FingerprintScanActivityDomain(var aepsTransactionResponse: AepsTransactionResponse) {
    constructor() : this(AepsTransactionResponse())
}
