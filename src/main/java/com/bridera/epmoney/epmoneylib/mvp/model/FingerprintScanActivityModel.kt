/*
 * Holds one AepsBalanceCheckRequest and one FingerprintScanActivityDomain per model. Each is
 * exposed through a property and through a get function, and both return the same object.
 */
package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.FingerprintScanActivityDomain
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckRequest

class FingerprintScanActivityModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: FingerprintScanActivityDomain = FingerprintScanActivityDomain()
    /**
     * JvmName renames this getter so it does not clash with getAepsBalanceCheckRequest() below,
     * which has the same JVM signature.
     */
    @get:JvmName("aepsBalanceCheckRequest") val aepsBalanceCheckRequest = AepsBalanceCheckRequest()
    val fingerprintScanActivityDomain @JvmName("fingerprintScanActivityDomain") get() = domain
    fun getFingerprintScanActivityDomain(): FingerprintScanActivityDomain { return domain
    }
    fun getAepsBalanceCheckRequest(): AepsBalanceCheckRequest { return aepsBalanceCheckRequest
    }
}
