/*
 * Validates the AEPS balance-check form and requests camera permission for the balance-check view.
 * proceedForAepsBalanceCheck reads the view's model, checks connectivity and then each field in
 * turn, and shows only the first failing message. If every check passes, it fills a missing imei
 * and hands control back through proceedForBalanceCheck. API errors arrive as sticky APIError
 * events on the shared EventBus, so registerBus must be called before they can be handled.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.provider.Settings
import android.view.View

import androidx.core.app.ActivityCompat

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.apihelper.ApiRepository
import com.bridera.epmoney.epmoneylib.apihelper.RestApiImpl
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckDetailInfo
import com.bridera.epmoney.epmoneylib.utils.ConnectivityReviever
import com.bridera.epmoney.epmoneylib.utils.Utility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AepsBalanceFragmentPresenterImpl(view: AepsBalanceFragmentPresenter.AepsBalanceFragmentPresenterView) : AepsBalanceFragmentPresenter {

    var view: AepsBalanceFragmentPresenter.AepsBalanceFragmentPresenterView
    private val mEventBus: EventBus = PaisaNikalApp.getEventBus()
    private val repository: ApiRepository = RestApiImpl()

    init {
        this.view = view
    }

    override fun registerBus() {
        mEventBus?.register(this)
    }

    override fun unRegisterBus() {
        mEventBus?.unregister(this)
    }

    /**
     * Sticky, so an APIError posted before registration is still delivered when the presenter
     * registers. Removing it afterwards stops the same error from being shown again on the next
     * register.
     */
    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        view.showError(event.message)
        view.hideProgress()
        mEventBus.removeStickyEvent(event)
    }

    override fun onError(message: String) {
    }

    override fun cancelAllRequest() {
        // Cancels every call queued or running on the shared client's dispatcher, not only the
        // calls from this screen.
        PaisaNikalApp.getClient()?.dispatcher()!!.cancelAll()
    }

    override fun proceedForAepsBalanceCheck() {
        // When offline, no field is checked and only the no-internet message is shown.
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            var aepsBalanceCheckDetailInfo: AepsBalanceCheckDetailInfo = view.doRetriveModel().aepsBalanceCheckDetailInfo
            // Spaces are stripped, so input such as "1234 5678 9012" is checked as the 12 digits
            // "123456789012".
            var aadharNo: String = aepsBalanceCheckDetailInfo.aadharNumber.replace(" ", "")
            if (aepsBalanceCheckDetailInfo.mobileNumber.length == 0) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_mobile_number))
            } else if (aepsBalanceCheckDetailInfo.mobileNumber.length != 10) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_valide_mobile_number))
            } else if (Character.getNumericValue(aepsBalanceCheckDetailInfo.mobileNumber.get(0)) in 0..4) {
                view.showError(view.getViewActivity().getString(R.string.mobile_no_start_from))
            } else if (aepsBalanceCheckDetailInfo.bank== null) {
                view.showError(view.getViewActivity().getString(R.string.please_select_bank))
            } else if (aadharNo.length == 0) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_aadhar_number))
            } else if (aadharNo.length < 12 || aadharNo.toLong() == 0.toLong()) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_valide_aadhar_number))
            } else if (!aepsBalanceCheckDetailInfo.policyCheck) {
                view.showError(view.getViewActivity().getString(R.string.agree_tnc))
            } else {
                // The imei is set on the shared model object, so the view sees the ANDROID_ID
                // value when proceedForBalanceCheck runs. A value that is already present is kept.
                if (aepsBalanceCheckDetailInfo.imei.length == 0) {
                    aepsBalanceCheckDetailInfo.imei = Settings.Secure.getString(view.getViewActivity().getContentResolver(), Settings.Secure.ANDROID_ID)
                }
            view.proceedForBalanceCheck()
            }
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    override fun askForCameraPermission() {
        // This is true after an earlier denial, so the alert explains the need first and its
        // positive action makes the request. Otherwise the system prompt appears at once, and both
        // paths use the same request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(view.getViewActivity() as Activity, Manifest.permission.CAMERA)) {
            Utility.showAlert(view.getViewActivity() as Context, view.getViewActivity().getString(R.string.please_provice_camera_permission_qr_code), "Camera Permission", View.OnClickListener {
                ActivityCompat.requestPermissions(view.getViewActivity() as Activity, arrayOf(Manifest.permission.CAMERA), 101)
            }, View.OnClickListener {

            })
        } else {
            ActivityCompat.requestPermissions(view.getViewActivity() as Activity, arrayOf(Manifest.permission.CAMERA), 101)
        }
    }
}
