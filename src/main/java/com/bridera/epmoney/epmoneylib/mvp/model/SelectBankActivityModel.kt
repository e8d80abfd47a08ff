/*
 * Holds one BankListRequest and one SelectBankActivityDomain per model, exposed only through get
 * functions.
 */
package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.SelectBankActivityDomain
import com.bridera.epmoney.epmoneylib.request_model.BankListRequest

class SelectBankActivityModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: SelectBankActivityDomain = SelectBankActivityDomain()
    private val bankListReq: BankListRequest = BankListRequest()

    fun getAepsSelectBankActivityDomain(): SelectBankActivityDomain { return domain
    }

    /**
     * Every call returns the same request object, so fields one caller sets are seen by the next.
     */
    fun getBankListRequest(): BankListRequest {  return bankListReq  }
}
