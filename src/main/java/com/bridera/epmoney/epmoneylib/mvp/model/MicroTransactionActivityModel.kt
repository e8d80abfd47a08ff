/*
 * Keeps a private AtmTransactionRequest and a private MicroTransactionActivityDomain, each created
 * once per model. Each is exposed by a property and by a get function that return the same
 * instance.
 */
package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.MicroTransactionActivityDomain
import com.bridera.epmoney.epmoneylib.request_model.AtmTransactionRequest

class MicroTransactionActivityModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: MicroTransactionActivityDomain = MicroTransactionActivityDomain()
    private val request: AtmTransactionRequest = AtmTransactionRequest()
    /**
     * JvmName keeps these property getters apart from the get functions below, which would
     * otherwise have the same JVM signatures.
     */
    val microTransactionActivityDomain @JvmName("microTransactionActivityDomain") get() = domain
    val atmTransactionRequest @JvmName("atmTransactionRequest") get() = request

    fun getMicroTransactionActivityDomain(): MicroTransactionActivityDomain { return domain
    }

    fun getAtmTransactionRequest(): AtmTransactionRequest { return request
    }
}
