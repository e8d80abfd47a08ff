/*
 * Gives the AEPS transaction screen a BaseViewModel that owns its own
 * AepsTransactionActivityDomain, created once per model.
 */
package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.AepsTransactionActivityDomain

class AepsTransactionActivityModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: AepsTransactionActivityDomain = AepsTransactionActivityDomain()

}
