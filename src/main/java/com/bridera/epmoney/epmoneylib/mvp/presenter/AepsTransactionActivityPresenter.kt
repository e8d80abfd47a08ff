/*
 * Contract pair for the AEPS transaction screen: the presenter adds camera-permission and
 * tab-disabling actions to the shared lifecycle, and the view hands over its model and receives
 * failed API responses.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import com.bridera.epmoney.epmoneylib.baseframework.base.BasePresenter
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseView
import com.bridera.epmoney.epmoneylib.mvp.model.AepsTransactionActivityModel
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse
import com.google.android.material.tabs.TabLayout

interface AepsTransactionActivityPresenter : BasePresenter {
    fun askForCameraPermission()
    fun disableTab(tab: Int, tabAeps: TabLayout)

    interface AepsTransactionActivityView : BaseView {
        fun doRetriveModel(): AepsTransactionActivityModel
        fun onApiErrorOccured(apiErrorResponse: PaisaNikalApiResponse)
    }
}
