/*
 * Holds the withdrawal form data in one AepsWithdrawCheckDetailInfo created with the model, so
 * every reader of aepsWithdrawDetailInfo through this model shares the same instance.
 */
package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.AepsWithdrawFragmentDomain
import com.bridera.epmoney.epmoneylib.request_model.AepsWithdrawCheckDetailInfo

class AepsWithdrawFragmentModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: AepsWithdrawFragmentDomain = AepsWithdrawFragmentDomain()
    val aepsWithdrawDetailInfo = AepsWithdrawCheckDetailInfo()

}
