/*
 * Runs four request types through the view it is given: micro-ATM and FINOAEPS balance checks and
 * withdrawals. Each do-method checks connectivity, fills the request held in the view's model with
 * fixed header values, the agent id, mobile number and order id (plus the amount for withdrawals),
 * shows progress and passes the request to the repository. On success the response is stored in
 * the view's domain model before transactionSuccess is called, and on failure the error text is
 * shown. APIError bus events reach this object only between registerBus and unRegisterBus, and
 * onBackPressed ends the activity with a cancellation result.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.apihelper.ApiRepository
import com.bridera.epmoney.epmoneylib.apihelper.RestApiImpl
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalTransactionResponse
import com.bridera.epmoney.epmoneylib.utils.ConnectivityReviever
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The view is used both to build each request and to report results from the repository callbacks.
 */
class MicroTransactionActivityPresenterImpl(var view: MicroTransactionActivityPresenter.MicroTransactionActivityView) : MicroTransactionActivityPresenter {

    /**
     * The bus comes from the application object; this presenter posts nothing to it and only
     * subscribes.
     */
    private var mEventBus: EventBus = PaisaNikalApp.getEventBus()
    private var repository: ApiRepository = RestApiImpl()

    /**
     * Must be called before API errors can reach onItemsResponse; because that subscriber is
     * sticky, an APIError posted earlier is delivered at registration.
     */
    override fun registerBus() {
        mEventBus.register(this)
    }

    /**
     * Pairs with registerBus; after this call, APIError events are no longer delivered here.
     */
    override fun unRegisterBus() {
        mEventBus.unregister(this)
    }

    /**
     * Handles an APIError from the bus by showing its message and hiding progress. It then removes
     * the sticky event so that a later registerBus does not show the same error again.
     */
    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        view.showError(event.message)
        view.hideProgress()
        mEventBus.removeStickyEvent(event)
    }

    override fun onError(message: String) {
    }

    /**
     * Cancels every call on the dispatcher of the client from PaisaNikalApp, not only calls
     * started here, so any other request made through the same client is cancelled as well.
     */
    override fun cancelAllRequest() {
        val client = PaisaNikalApp.getClient()
        client.dispatcher().cancelAll()
    }

    /**
     * Micro-ATM balance check: every amount field is a zero string and ST is BALANCEINFO. Unlike
     * the other three methods, config is nullable here, yet the !! below throws
     * NullPointerException when it is null, so callers must pass one.
     */
    override fun doAtmBalanceCheck(config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest) {
        // When offline, nothing is sent and progress is never shown; only the no-internet message
        // reaches the view.
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity()))
        {
            // The request object comes from the view's model and is overwritten field by field
            // rather than built here, so every field that can differ between request types is set
            // again on each call.
            val atmTransactionRequest = view.doRetriveModel().atmTransactionRequest
            atmTransactionRequest.hEADER.AID = config!!.agentId
            atmTransactionRequest.hEADER.CUSTOMERCHARGE = "0"
            atmTransactionRequest.hEADER.OP = "MICROATM"
            atmTransactionRequest.hEADER.PAYABLEAMOUNT = "0"
            atmTransactionRequest.hEADER.pAYMENT.ID = ""
            atmTransactionRequest.hEADER.pAYMENT.MODE = "CASH"
            atmTransactionRequest.hEADER.REQUESTID = ""
            atmTransactionRequest.hEADER.ST = "BALANCEINFO"
            atmTransactionRequest.hEADER.TXNAMOUNT = "0"
            // The device identifier is read from Settings.Secure.ANDROID_ID on every call and sent
            // as UDID.
            atmTransactionRequest.hEADER.UDID =  Settings.Secure.getString(view.getViewActivity().contentResolver,Settings.Secure.ANDROID_ID)
            atmTransactionRequest.hEADER.totalPrice = "0"
            atmTransactionRequest.dATA.userId = ""
            // screenName repeats the agent id already placed in AID, and CN below repeats the
            // mobile number.
            atmTransactionRequest.dATA.screenName = config.agentId
            atmTransactionRequest.dATA.mobileNumber = apiRequest.mobileNumber
            atmTransactionRequest.dATA.IIN = ""
            atmTransactionRequest.dATA.agree = true
            atmTransactionRequest.dATA.biometricData = ""
            atmTransactionRequest.dATA.CN = apiRequest.mobileNumber
            atmTransactionRequest.dATA.ORDERID = apiRequest.orderId
            // Progress is shown only after the request is fully built, and both callbacks hide it
            // again.
            view.showProgress()
            repository.apiCheckAtmBalance(
                    atmTransactionRequest,
                    {
                        view.hideProgress()
                        val microTransactionActivityDomain = view.doRetriveModel().microTransactionActivityDomain
                        // The response is stored in the view's domain model before
                        // transactionSuccess runs, which is how the view gets it; a null response
                        // throws here at !!.
                        microTransactionActivityDomain.microTransactionResponse = it!!
                        view.transactionSuccess()
                    },
                    { throwable ->
                        view.hideProgress()
                        (throwable.message ?: throwable.toString()).let {
                            // Shows the throwable's message, or its toString when the message is
                            // null, so the text passed to the view is never null.
                            view.showError(it)
                        }
                    }
            )
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * Follows the same flow as doAtmBalanceCheck, but ST is WITHDRAWAL and config is non-null.
     * apiRequest.amount fills PAYABLEAMOUNT, TXNAMOUNT and totalPrice alike, so an amount of "500"
     * is sent as "500" in all three, while CUSTOMERCHARGE stays fixed at "0.0".
     */
    override fun doAtmWithdrawal(config: PaisaNikalConfiguration, apiRequest: PaisaNikalRequest) {

        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity()))
        {
            val atmTransactionRequest = view.doRetriveModel().atmTransactionRequest
            atmTransactionRequest.hEADER.AID = config.agentId
            atmTransactionRequest.hEADER.CUSTOMERCHARGE = "0.0"
            atmTransactionRequest.hEADER.OP = "MICROATM"
            atmTransactionRequest.hEADER.PAYABLEAMOUNT = apiRequest.amount
            atmTransactionRequest.hEADER.pAYMENT.ID = ""
            atmTransactionRequest.hEADER.pAYMENT.MODE = "CASH"
            atmTransactionRequest.hEADER.REQUESTID = ""
            atmTransactionRequest.hEADER.ST = "WITHDRAWAL"
            atmTransactionRequest.hEADER.TXNAMOUNT = apiRequest.amount
            atmTransactionRequest.hEADER.UDID =  Settings.Secure.getString(view.getViewActivity().contentResolver,Settings.Secure.ANDROID_ID)
            atmTransactionRequest.hEADER.totalPrice = apiRequest.amount
            atmTransactionRequest.dATA.userId = ""
            atmTransactionRequest.dATA.screenName = config.agentId
            atmTransactionRequest.dATA.mobileNumber = apiRequest.mobileNumber
            atmTransactionRequest.dATA.IIN = ""
            atmTransactionRequest.dATA.agree = true
            atmTransactionRequest.dATA.biometricData = ""
            atmTransactionRequest.dATA.CN = apiRequest.mobileNumber
            atmTransactionRequest.dATA.ORDERID = apiRequest.orderId
            view.showProgress()
            // Success and failure are handled exactly as in the balance check: either the response
            // goes into the domain model followed by transactionSuccess, or the error text is
            // shown.
            repository.apiCashWithdrawalAtm(
                    atmTransactionRequest,
                    {
                        view.hideProgress()
                        val microTransactionActivityDomain = view.doRetriveModel().microTransactionActivityDomain
                        microTransactionActivityDomain.microTransactionResponse  = it!!
                        view.transactionSuccess()},
                    {throwable->
                        view.hideProgress()
                        (throwable.message ?: throwable.toString()).let {
                            view.showError(it)
                        }
                    })
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * FINOAEPS balance check, identical to doAtmBalanceCheck except that OP is FINOAEPS, TXNAMOUNT
     * is "0.0" rather than "0", the repository method differs, and config is non-null so no !! is
     * needed.
     */
    override fun doFinoAepsBalanceCheck(config: PaisaNikalConfiguration, apiRequest: PaisaNikalRequest) {
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity()))
        {
            val atmTransactionRequest = view.doRetriveModel().atmTransactionRequest
            atmTransactionRequest.hEADER.AID = config.agentId
            atmTransactionRequest.hEADER.CUSTOMERCHARGE = "0"
            atmTransactionRequest.hEADER.OP = "FINOAEPS"
            atmTransactionRequest.hEADER.PAYABLEAMOUNT = "0"
            atmTransactionRequest.hEADER.pAYMENT.ID = ""
            atmTransactionRequest.hEADER.pAYMENT.MODE = "CASH"
            atmTransactionRequest.hEADER.REQUESTID = ""
            atmTransactionRequest.hEADER.ST = "BALANCEINFO"
            atmTransactionRequest.hEADER.TXNAMOUNT = "0.0"
            atmTransactionRequest.hEADER.UDID =  Settings.Secure.getString(view.getViewActivity().contentResolver,Settings.Secure.ANDROID_ID)
            atmTransactionRequest.hEADER.totalPrice = "0"
            atmTransactionRequest.dATA.userId = ""
            atmTransactionRequest.dATA.screenName = config.agentId
            atmTransactionRequest.dATA.mobileNumber = apiRequest.mobileNumber
            atmTransactionRequest.dATA.IIN = ""
            atmTransactionRequest.dATA.agree = true
            atmTransactionRequest.dATA.biometricData = ""
            atmTransactionRequest.dATA.CN = apiRequest.mobileNumber
            atmTransactionRequest.dATA.ORDERID = apiRequest.orderId
            view.showProgress()
            repository.apiCheckFinoAepsBalance(
                    atmTransactionRequest,
                    {
                        view.hideProgress()
                        val microTransactionActivityDomain = view.doRetriveModel().microTransactionActivityDomain
                        microTransactionActivityDomain.microTransactionResponse  = it!!
                        view.transactionSuccess()},
                    {throwable->
                        view.hideProgress()
                        (throwable.message ?: throwable.toString()).let {
                            view.showError(it)
                        }
                    })
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * FINOAEPS withdrawal, mirroring doAtmWithdrawal with OP set to FINOAEPS and
     * apiCashWithdrawalFinoAeps as the repository call; the amount again fills all three amount
     * fields.
     */
    override fun doFinoAepsWithdrawal(config: PaisaNikalConfiguration, apiRequest: PaisaNikalRequest) {
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity()))
        {
            val atmTransactionRequest = view.doRetriveModel().atmTransactionRequest
            atmTransactionRequest.hEADER.AID = config.agentId
            atmTransactionRequest.hEADER.CUSTOMERCHARGE = "0.0"
            atmTransactionRequest.hEADER.OP = "FINOAEPS"
            atmTransactionRequest.hEADER.PAYABLEAMOUNT = apiRequest.amount
            atmTransactionRequest.hEADER.pAYMENT.ID = ""
            atmTransactionRequest.hEADER.pAYMENT.MODE = "CASH"
            atmTransactionRequest.hEADER.REQUESTID = ""
            atmTransactionRequest.hEADER.ST = "WITHDRAWAL"
            atmTransactionRequest.hEADER.TXNAMOUNT = apiRequest.amount
            atmTransactionRequest.hEADER.UDID =  Settings.Secure.getString(view.getViewActivity().contentResolver,Settings.Secure.ANDROID_ID)
            atmTransactionRequest.hEADER.totalPrice = apiRequest.amount
            atmTransactionRequest.dATA.userId = ""
            atmTransactionRequest.dATA.screenName = config.agentId
            atmTransactionRequest.dATA.mobileNumber = apiRequest.mobileNumber
            atmTransactionRequest.dATA.IIN = ""
            atmTransactionRequest.dATA.agree = true
            atmTransactionRequest.dATA.biometricData = ""
            atmTransactionRequest.dATA.CN = apiRequest.mobileNumber
            atmTransactionRequest.dATA.ORDERID = apiRequest.orderId
            view.showProgress()
            repository.apiCashWithdrawalFinoAeps(
                    atmTransactionRequest,
                    {
                        view.hideProgress()
                        val microTransactionActivityDomain = view.doRetriveModel().microTransactionActivityDomain
                        microTransactionActivityDomain.microTransactionResponse  = it!!
                        view.transactionSuccess()},
                    {throwable->
                        view.hideProgress()
                        (throwable.message ?: throwable.toString()).let {
                            view.showError(it)
                        }
                    })
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * A back press makes no API call. It finishes the activity with RESULT_OK and a
     * PaisaNikalTransactionResponse describing a user cancellation, so the caller receives a
     * response object rather than RESULT_CANCELED.
     */
    override fun onBackPressed() {
        val response = PaisaNikalTransactionResponse()
        // RESPCODE 601 is set together with the transaction_has_canceled_by_user message.
        response.RESPCODE = 601
        response.RESPMSG = view.getViewActivity().getString(R.string.transaction_has_canceled_by_user)
        val resultIntent = Intent()
        val bundle = Bundle()
        with(bundle)
        {
            // The caller must read the parcelable under the key FINO_TRANSACTION_RESPONSE.
            putParcelable("FINO_TRANSACTION_RESPONSE",response)
        }
        resultIntent.putExtras(bundle)
        // setResult comes before finish so that the result is delivered when the activity closes.
        view.getViewActivity().setResult( Activity.RESULT_OK, resultIntent)
        view.getViewActivity().finish()
    }

}
