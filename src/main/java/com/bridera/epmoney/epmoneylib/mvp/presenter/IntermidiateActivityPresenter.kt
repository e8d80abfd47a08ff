/*
 * Defines what an intermediate screen's presenter offers: checking agent availability, opening a
 * transaction screen chosen by an integer type plus a Bundle, and changing or resetting the REST
 * base URL by environment and partner code, with the view answering through success, API error or
 * no-internet callbacks.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.os.Bundle

import com.bridera.epmoney.epmoneylib.baseframework.base.BasePresenter
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseView
import com.bridera.epmoney.epmoneylib.mvp.model.IntermidiateActivityModel
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse

interface IntermidiateActivityPresenter : BasePresenter {
    fun doCheckAgentAvailability()
    fun openServiceTransactionScreenFromType(type: Int, bundle: Bundle)
    fun doChangeBaseUrl(environment: String, partnerCode: String)
    fun doResetRestApi()

    interface IntermidiateActivityView : BaseView {
        fun agentCheckSuccess()
        fun doRetriveModel(): IntermidiateActivityModel
        fun onApiErrorOccured(apiErrorResponse: PaisaNikalApiResponse)
        fun noInternetConnectionAvailable()
    }
}
