package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.MicroTransactionActivityDomain
import com.bridera.epmoney.epmoneylib.request_model.AtmTransactionRequest

class MicroTransactionActivityModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: MicroTransactionActivityDomain = MicroTransactionActivityDomain()
    private val request: AtmTransactionRequest = AtmTransactionRequest()

    fun getMicroTransactionActivityDomain(): MicroTransactionActivityDomain { return domain
    }

    fun getAtmTransactionRequest(): AtmTransactionRequest { return request
    }
}
