/*
 * Contract pair for the bank selection screen: the presenter adds doGetBank to the shared
 * lifecycle, and the view supplies its model and offers setBankList, which takes no argument.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import com.bridera.epmoney.epmoneylib.baseframework.base.BasePresenter
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseView
import com.bridera.epmoney.epmoneylib.mvp.model.SelectBankActivityModel

interface SelectBankActivityPresenter : BasePresenter {
    fun doGetBank()

    interface SelectBankActivityView : BaseView {
        fun doRetriveModel(): SelectBankActivityModel
        fun setBankList()
    }
}
