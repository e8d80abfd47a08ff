/*
 * Presenter for a bank-selection screen. It checks connectivity, builds a bank-list request from
 * the view's model and the "config" intent extra, and sends it through RestApiImpl. It stores the
 * response in the view's domain model before asking the view to render it. API errors also arrive
 * as sticky APIError events on the shared EventBus, so registerBus must run before they can be
 * delivered, and unRegisterBus must run when the view goes away.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.content.Context
import android.provider.Settings

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.apihelper.ApiRepository
import com.bridera.epmoney.epmoneylib.apihelper.RestApiImpl
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse
import com.bridera.epmoney.epmoneylib.utils.ConnectivityReviever

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class SelectBankActivityPresenterImpl(var view: SelectBankActivityPresenter.SelectBankActivityView)
    :
    SelectBankActivityPresenter {
    private val mEventBus: EventBus

    private val repository: ApiRepository

    init {
        this.mEventBus = PaisaNikalApp.getEventBus()
        this.repository = RestApiImpl()
    }

    override fun registerBus() {
        mEventBus.register(this)
    }

    override fun unRegisterBus() {
        mEventBus.unregister(this)
    }

    /**
     * Because the subscription is sticky, an APIError posted before registration is still
     * delivered on register. Removing it afterwards stops the same error from showing again on the
     * next registration.
     */
    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        view.showError(event.message)
        view.hideProgress()
        mEventBus.removeStickyEvent(event)
    }


    override fun doGetBank() {
        // Without a network, no request is built or sent and no progress is shown. The view only
        // gets the no_internet_connection message.
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            val request = view.doRetriveModel().getBankListRequest()
            val config = view.getViewActivity().intent.getParcelableExtra<PaisaNikalConfiguration>("config")
            // agentId fills both screenName and AID, so a missing config extra leaves both empty.
            request.dATA.screenName = config?.agentId ?: ""
            request.dATA.userId = ""
            request.hEADER.AID = config?.agentId ?: ""
            request.hEADER.CUSTOMERCHARGE = 0.0
            request.hEADER.OP = "AEPS"
            request.hEADER.ST = "AEPS"
            request.hEADER.REQUESTID = System.currentTimeMillis()
            request.hEADER.PAYABLEAMOUNT = 0.0
            request.hEADER.TXNAMOUNT = 0.0
            request.hEADER.UDID = Settings.Secure.getString(view.getViewActivity().contentResolver, Settings.Secure.ANDROID_ID)
            request.hEADER.totalPrice = 0.0

            view.showProgress()
            repository.apiGetListOfBank(request,
                { response: SelectBankResponse? ->
                    view.hideProgress()
                    val selectBankActivityDomain = view.doRetriveModel().getAepsSelectBankActivityDomain()
                    // The response is stored before setBankList is called, so the domain model
                    // already holds the new list when the view is told to show it.
                    selectBankActivityDomain.selectBankResponse = response!!
                    view.setBankList()
                },
                { throwable: Throwable? ->
                    view.hideProgress()
                    // A null throwable only hides the progress. A throwable without a message is
                    // shown by its toString.
                    if (throwable != null) {
                        view.showError(throwable.message ?: throwable.toString())
                    }
                })
        } else {
            val errorMsg = view.getViewActivity().getString(R.string.no_internet_connection)
            view.showError(errorMsg)
        }


    }


    override fun cancelAllRequest() {
        // Cancels every queued and running call on the shared client's dispatcher, not only this
        // screen's request.
        PaisaNikalApp.getClient().dispatcher().cancelAll()
    }

    override fun onError(message: String) {}
}
