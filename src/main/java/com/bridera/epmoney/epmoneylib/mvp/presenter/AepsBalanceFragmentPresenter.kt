/*
 * Defines the balance-check contract. The view supplies its model through doRetriveModel, and the
 * presenter validates it and calls proceedForBalanceCheck back only when the input passes.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import com.bridera.epmoney.epmoneylib.baseframework.base.BasePresenter
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseView
import com.bridera.epmoney.epmoneylib.mvp.model.AepsBalanceFragmentModel

interface AepsBalanceFragmentPresenter : BasePresenter {
    interface AepsBalanceFragmentPresenterView : BaseView {
        fun doRetriveModel(): AepsBalanceFragmentModel
        fun proceedForBalanceCheck()
    }

    fun askForCameraPermission()
    fun proceedForAepsBalanceCheck()
}
