/*
 * Holds the balance-check form data in one AepsBalanceCheckDetailInfo created with the model, so
 * the view and the presenter read and write the same instance.
 */
package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.AepsBalanceFragmentDomain
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckDetailInfo

class AepsBalanceFragmentModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: AepsBalanceFragmentDomain = AepsBalanceFragmentDomain()
    val aepsBalanceCheckDetailInfo = AepsBalanceCheckDetailInfo()
}
