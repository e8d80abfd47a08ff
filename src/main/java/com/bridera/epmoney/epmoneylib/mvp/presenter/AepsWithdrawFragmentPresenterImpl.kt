/*
 * Validates a withdrawal form held by the view and shows the first problem found; it also receives
 * API errors from the app's EventBus and asks for the camera permission. The view supplies the
 * activity, the form model and the error, progress and proceed callbacks, and the presenter only
 * reads, checks and calls back into it. registerBus must run before sticky APIError events can
 * reach onItemsResponse, and unRegisterBus should be paired with it.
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
import com.bridera.epmoney.epmoneylib.utils.ConnectivityReviever
import com.bridera.epmoney.epmoneylib.utils.Utility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AepsWithdrawFragmentPresenterImpl(view: AepsWithdrawFragmentPresenter.AepsWithdrawFragmentPresenterView) : AepsWithdrawFragmentPresenter {

    var view: AepsWithdrawFragmentPresenter.AepsWithdrawFragmentPresenterView

    /**
     * Fetched from PaisaNikalApp once in init, so register and unregister always act on the same
     * bus instance and stay paired.
     */
    private val mEventBus: EventBus
    private val repository: ApiRepository

    init {
        this.view = view
        this.mEventBus = PaisaNikalApp.getEventBus()
        repository = RestApiImpl()
    }

    override fun registerBus() {
        mEventBus.register(this)
    }

    override fun unRegisterBus() {
        mEventBus.unregister(this)
    }

    override fun onError(message: String) {
    }
    /**
     * Because the subscription is sticky, an APIError posted before registerBus is still delivered
     * when registration happens; removing it afterwards stops the same error from being shown
     * again at the next registration.
     */
    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        view.showError(event.message)
        view.hideProgress()
        mEventBus.removeStickyEvent(event)
    }

    /**
     * Checks run in a fixed order, and each failure shows one message and stops, so only a form
     * that passes every check reaches view.proceedForWthdrawal; without a network connection
     * nothing is checked at all.
     */
    override fun proceedForAepsWithdraw() {
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity())) {

            //retriving data from view
            val viewModel = view.doRetriveModel()
            val aepsWithdrawDetailInfo = viewModel.aepsWithdrawDetailInfo

            //cleaning up data
            val aadharNumber = aepsWithdrawDetailInfo.aadharNumber.replace(" ", "")

            if (aepsWithdrawDetailInfo.mobileNumber.isEmpty()) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_mobile_number))
            } else if (aepsWithdrawDetailInfo.mobileNumber.length != 10) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_valide_mobile_number))
            } else if (aepsWithdrawDetailInfo.mobileNumber.length != 10) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_valide_mobile_number))


            } else if (aepsWithdrawDetailInfo.mobileNumber.length > 0 && Character.getNumericValue(aepsWithdrawDetailInfo.mobileNumber[0]) in 0..4) {
                view.showError(view.getViewActivity().getString(R.string.mobile_no_start_from))
            } else if (aepsWithdrawDetailInfo.bank == null) {
                view.showError(view.getViewActivity().getString(R.string.please_select_bank))
            } else if (aadharNumber.isEmpty())
            {
                view.showError(view.getViewActivity().getString(R.string.please_enter_aadhar_number))
            } else if (aadharNumber.length < 12 || aadharNumber.toLong() == 0L)
            {
                view.showError(view.getViewActivity().getString(R.string.please_enter_valide_aadhar_number))
            } else if (aepsWithdrawDetailInfo.amount.isEmpty() || aepsWithdrawDetailInfo.amount.toDouble() == 0.0) {
                view.showError(view.getViewActivity().getString(R.string.please_enter_amount))
            } else if (aepsWithdrawDetailInfo.amount.isNotEmpty() && aepsWithdrawDetailInfo.amount.toDouble() != 0.0 && aepsWithdrawDetailInfo.amount.toDouble() !in 100.0..10000.0) {
                view.showError(view.getViewActivity().getString(R.string.enter_min_amount))
            } else if (!aepsWithdrawDetailInfo.policyCheck) {
                view.showError(view.getViewActivity().getString(R.string.agree_tnc))
            } else {
                // When no identifier was filled in, the ANDROID_ID from Settings.Secure is written
                // into the model's imei field before the view is told to proceed.
                if (aepsWithdrawDetailInfo.imei.isEmpty()) {
                    val androidId = Settings.Secure.getString(view.getViewActivity().contentResolver, Settings.Secure.ANDROID_ID)
                    aepsWithdrawDetailInfo.imei = androidId
                }

                view.proceedForWthdrawal()
            }
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * Cancels every queued and running call on the client returned by PaisaNikalApp.getClient(),
     * including calls this presenter did not start.
     */
    override fun cancelAllRequest() {
        PaisaNikalApp.getClient().dispatcher().cancelAll()
    }

    /**
     * If the camera was denied before, a rationale alert is shown first and the request is made
     * only from its positive button, while the other button does nothing; otherwise the permission
     * is requested at once. Either way, the result comes back to the activity with request code
     * 101.
     */
    override fun askForCameraPermission() {

        if (ActivityCompat.shouldShowRequestPermissionRationale(view.getViewActivity() as Activity, Manifest.permission.CAMERA)) {
            Utility.showAlert(view.getViewActivity() as Context, view.getViewActivity().getString(R.string.please_provice_camera_permission_qr_code), "Camera Permission", object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The qualified this is needed because the onClick parameter named view hides
                    // the presenter's view field.
                    ActivityCompat.requestPermissions(this@AepsWithdrawFragmentPresenterImpl.view.getViewActivity() as Activity,
                            arrayOf(Manifest.permission.CAMERA),
                            101)
                }
            }, object : View.OnClickListener {
                override fun onClick(view: View) {}
            })

        } else {
            ActivityCompat.requestPermissions(view.getViewActivity() as Activity,
                    arrayOf(Manifest.permission.CAMERA),
                    101)
        }


    }




}
