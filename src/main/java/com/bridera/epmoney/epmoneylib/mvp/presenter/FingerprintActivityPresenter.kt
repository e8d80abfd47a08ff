/*
 * Declares the contract between a fingerprint scanning screen and its presenter. The presenter
 * opens a scanner app by package name and service code, checks the returned data, and sends
 * balance check or withdrawal requests carrying the finger data. The view supplies its model and
 * receives success or API error callbacks.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import com.bridera.epmoney.epmoneylib.baseframework.base.BasePresenter
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseView
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.mvp.model.FingerprintScanActivityModel
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckDetailInfo
import com.bridera.epmoney.epmoneylib.request_model.AepsWithdrawCheckDetailInfo
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse

interface FingerprintActivityPresenter : BasePresenter {

    fun openFingerScanner(devicePackageName: String, serviceCode: String)
    fun isValidResponse(data: String): Boolean
    /**
     * config and apiRequest may be null; each request method pairs its detail info type with
     * either a balance check or a withdrawal, and the Ybl variants take the same arguments as
     * their counterparts.
     */
    fun getAepsBalanceInfo(aepsBalanceCheckDetailInfo: AepsBalanceCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String)
    fun getAepsWithdrawal(aepsWithdrawCheckDetailInfo: AepsWithdrawCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String)
    fun getAepsBalanceInfoYbl(aepsBalanceCheckDetailInfo: AepsBalanceCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String)
    fun getAepsWithdrawalYbl(aepsWithdrawCheckDetailInfo: AepsWithdrawCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String)
    fun onBackPressed()

    interface FingerprintActivityView : BaseView {
        fun doRetriveModel(): FingerprintScanActivityModel
        fun cashWithdrawalSuccess()
        fun onApiErrorOccured(apiErrorResponse: PaisaNikalApiResponse)
        fun balnceCheckSuccess()
    }

}
