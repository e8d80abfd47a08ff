/*
 * Presents the intermediate screen, which checks agent availability and then hands off to a
 * transaction screen. doCheckAgentAvailability checks connectivity and the request fields, calls
 * the repository, and stores the response in the view's domain model before notifying the view.
 * openServiceTransactionScreenFromType routes a service type to one of two activities, and
 * doChangeBaseUrl picks a base URL from the environment and partner code. Sticky APIError events
 * from the shared bus become error responses for the view, but only between registerBus and
 * unRegisterBus.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.apihelper.ApiRepository
import com.bridera.epmoney.epmoneylib.apihelper.RestApiImpl
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse
import com.bridera.epmoney.epmoneylib.ui.activity.AepsTransactionActivity
import com.bridera.epmoney.epmoneylib.ui.activity.MicroTransactionActivity
import com.bridera.epmoney.epmoneylib.utils.ConnectivityReviever

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class IntermidiateActivityPresenterImpl(var view: IntermidiateActivityPresenter.IntermidiateActivityView) : IntermidiateActivityPresenter {

    /**
     * Shared application bus; onItemsResponse receives events only after registerBus has
     * subscribed this presenter.
     */
    private var mEventBus: EventBus = PaisaNikalApp.getEventBus()
    /**
     * Created per presenter; doResetRestApi calls updateRepo on this same instance.
     */
    private var repository: ApiRepository = RestApiImpl()


    override fun registerBus() {
        mEventBus.register(this)
    }

    override fun unRegisterBus() {
        mEventBus.unregister(this)
    }

    override fun doResetRestApi() {
        repository.updateRepo()
    }

    override fun onError(message: String) {

    }


    /**
     * Because the subscription is sticky, an APIError posted before registerBus is still delivered
     * once registration happens. The numeric HTTP code is turned into a string, so 404 becomes
     * RESPCODE "404".
     */
    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        view.hideProgress()
        val error = PaisaNikalApiResponse()
        error.RESPCODE = event.httpErrorCode.toString()
        error.RESPMSG = event.message
        view.onApiErrorOccured(error)
        // Removing the event stops the bus from delivering it again the next time a subscriber
        // registers.
        mEventBus.removeStickyEvent(event)
    }

    override fun cancelAllRequest() {
        // Cancels every queued and running call on the shared client's dispatcher, not only the
        // calls this presenter started.
        PaisaNikalApp.getClient().dispatcher().cancelAll();
    }

    override fun doCheckAgentAvailability() {
        // Connectivity is checked first; when offline no request is read, and the view gets both
        // the no-connection callback and a message.
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            val agentAvailabilityCheckRequest = view.doRetriveModel().getAgentAvailabilityCheckRequest()
            // All seven fields must be non-empty. A single blank one, such as tokenNo, skips the
            // network call and reports RESPCODE "501" with the required-parameter message instead.
            if (agentAvailabilityCheckRequest.agentCode.isNotEmpty() && agentAvailabilityCheckRequest.cs.isNotEmpty() &&
                    agentAvailabilityCheckRequest.mobileNumber.isNotEmpty() && agentAvailabilityCheckRequest.orderId.isNotEmpty() &&
                    agentAvailabilityCheckRequest.st.isNotEmpty() && agentAvailabilityCheckRequest.sscode.isNotEmpty() &&
                    agentAvailabilityCheckRequest.tokenNo.isNotEmpty()) {
                view.showProgress()
                // The success lambda writes the response into the view's domain model before
                // agentCheckSuccess, so the view can read it there. The it!! throws if the
                // repository passes a null response.
                repository.apiCheckAgentAvailability(agentAvailabilityCheckRequest,
                        {
                            view.hideProgress()
                            val intermediateActivityDomain = view.doRetriveModel().getIntermediateActivityDomain()
                            intermediateActivityDomain.checkAgentAvailabilityResponse = it!!
                            view.agentCheckSuccess()
                        }, {
                    view.hideProgress()
                    // A null throwable only hides the progress indicator; no error response
                    // reaches the view.
                    if (it != null) {
                        var response = PaisaNikalApiResponse()
                        response.RESPCODE = "555"
                        // The throwable's toString is used when it carries no message.
                        response.RESPMSG = "Something wants wrong. " + (it.message ?: it.toString())
                        view.onApiErrorOccured(response)
                    }
                })
            } else {
                var response = PaisaNikalApiResponse()
                response.RESPCODE = 501.toString()
                response.RESPMSG = view.getViewActivity().getString(R.string.required_param_not_found_pas_all_param_properly)
                view.onApiErrorOccured(response)
            }
        } else {
            view.noInternetConnectionAvailable()
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    // Types 1-4 open the micro ATM screen (request code 106), types 10, 11, 15 and 16 the AEPS screen (request code 105)
    override fun openServiceTransactionScreenFromType(type: Int, bundle: Bundle) {
        // Types outside the listed values match no branch, so no screen opens.
        when (type) {
            1 -> {
                var intent = Intent(view.getViewActivity() as Context, MicroTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 106)
            }
            2 -> {
                var intent = Intent(view.getViewActivity() as Context, MicroTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 106)
            }
            3 -> {
                var intent = Intent(view.getViewActivity() as Context, MicroTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 106)
            }
            4 -> {
                var intent = Intent(view.getViewActivity() as Context, MicroTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 106)
            }
            10 -> {
                var intent = Intent(view.getViewActivity() as Context, AepsTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 105)
            }
            11 -> {
                var intent = Intent(view.getViewActivity() as Context, AepsTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 105)
            }
            15 -> {
                var intent = Intent(view.getViewActivity() as Context, AepsTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 105)
            }
            16 -> {
                var intent = Intent(view.getViewActivity() as Context, AepsTransactionActivity::class.java)
                intent.putExtras(bundle)
                view.getViewActivity().startActivityForResult(intent, 105)
            }
        }
    }

    override fun doChangeBaseUrl(environment: String, partnerCode: String) {
        // The environment comparison is case-sensitive; any other value, including an empty one,
        // selects the non-production URLs below.
        if (environment.equals("network_production")) {
            // equals with ignoreCase true means "EPDIST" and "epdist" both select the first path
            // of each pair.
            if (partnerCode.toLowerCase().equals("epdist", true)) {
                PaisaNikalApp.changeBaseUrl("https://prod-api.example/paisanikal-aldavia/")
            } else {
                PaisaNikalApp.changeBaseUrl("https://prod-api.example/aepsappctx/")
            }
        } else {
            if (partnerCode.toLowerCase().equals("epdist", true)) {
                PaisaNikalApp.changeBaseUrl("https://uat-api.example:5043/paisanikal-aldavia/")
            } else {
                PaisaNikalApp.changeBaseUrl("https://uat-api.example:5043/aepsappctx/")
            }
        }
    }
}
