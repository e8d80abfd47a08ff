/*
 * Defines the withdrawal contract. The view exposes its model through doRetriveModel and receives
 * proceedForWthdrawal, while the presenter offers proceedForAepsWithdraw and camera-permission
 * requests.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import com.bridera.epmoney.epmoneylib.baseframework.base.BasePresenter
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseView
import com.bridera.epmoney.epmoneylib.mvp.model.AepsWithdrawFragmentModel

interface AepsWithdrawFragmentPresenter : BasePresenter {
    interface AepsWithdrawFragmentPresenterView : BaseView {
        fun doRetriveModel(): AepsWithdrawFragmentModel
        fun proceedForWthdrawal()
    }

    fun askForCameraPermission()
    fun proceedForAepsWithdraw()

}
