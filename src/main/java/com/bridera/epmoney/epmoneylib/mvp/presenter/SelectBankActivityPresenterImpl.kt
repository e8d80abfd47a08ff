package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.content.Context

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.apihelper.ApiRepository
import com.bridera.epmoney.epmoneylib.apihelper.RestApiImpl
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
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

    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        view.showError(event.getMessage())
        view.hideProgress()
        mEventBus.removeStickyEvent(event)
    }


    override fun doGetBank() {
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            val request = view.doRetriveModel().getBankListRequest()
            request.getDATA().setScreenName("demouser0001")!!;
            request.getDATA().setUserId("10001")!!;
            request.getHEADER().setAID("DEMOUSER0001")!!;
            request.getHEADER().setCUSTOMERCHARGE(0.0)!!;
            request.getHEADER().setOP("AEPS")!!;
            request.getHEADER().setST("AEPS")!!;
            request.getHEADER().setREQUESTID(1568786788698)!!;
            request.getHEADER().setPAYABLEAMOUNT(0.0)!!;
            request.getHEADER().setTXNAMOUNT(0.0)!!;
            request.getHEADER().setUDID("0123456789abcdef")!!;
            request.getHEADER().setTotalPrice(0.0)!!;

            view.showProgress()
            repository.apiGetListOfBank(request,
                { response: SelectBankResponse? ->
                    view.hideProgress()
                    val selectBankActivityDomain = view.doRetriveModel().getAepsSelectBankActivityDomain()
                    selectBankActivityDomain.setSelectBankResponse(response!!)
                    view.setBankList()
                },
                { throwable: Throwable? ->
                    view.hideProgress()
                    if (throwable?.message != null) {
                        view.showError(throwable.message!!)
                    }
                })
        } else {
            val errorMsg = view.getViewActivity().getString(R.string.no_internet_connection)
            view.showError(errorMsg)
        }


    }


    override fun cancelAllRequest() {
        PaisaNikalApp.getClient().dispatcher().cancelAll()
    }

    override fun onError(message: String) {}
}
