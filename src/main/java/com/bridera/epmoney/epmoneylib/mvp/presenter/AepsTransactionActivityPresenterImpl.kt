/*
 * Presents the AEPS transaction screen. It turns sticky APIError events from the shared EventBus
 * into a PaisaNikalApiResponse for the view, asks for camera permission, and removes tabs from the
 * screen's TabLayout. registerBus must run before errors are delivered, and cancelAllRequest
 * cancels every call on the shared client's dispatcher.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.LinearLayout

import androidx.core.app.ActivityCompat

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.apihelper.ApiRepository
import com.bridera.epmoney.epmoneylib.apihelper.RestApiImpl
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.google.android.material.tabs.TabLayout

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class AepsTransactionActivityPresenterImpl(view: AepsTransactionActivityPresenter.AepsTransactionActivityView) : AepsTransactionActivityPresenter {

    var view: AepsTransactionActivityPresenter.AepsTransactionActivityView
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

    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        view.hideProgress()
        // The error is reshaped into the API response type, so the view handles it like a server
        // reply. For example, an httpErrorCode of 500 becomes RESPCODE "500" and RESPMSG carries
        // the message.
        val apiResposne = PaisaNikalApiResponse()
        apiResposne.RESPCODE = event.httpErrorCode.toString()
        apiResposne.RESPMSG = event.message
        view.onApiErrorOccured(apiResposne)
        // Removing the sticky event stops it from being delivered again when the presenter
        // re-registers.
        mEventBus.removeStickyEvent(event)
    }

    override fun onError(message: String) {
    }

    override fun cancelAllRequest() {
        PaisaNikalApp.getClient()?.dispatcher()!!.cancelAll()
    }

    override fun askForCameraPermission() {
        // After an earlier denial, an explanatory alert comes first and its positive action makes
        // the request. Otherwise the permission is requested directly, with the same request code
        // on both paths.
        if (ActivityCompat.shouldShowRequestPermissionRationale(view.getViewActivity() as Activity, Manifest.permission.CAMERA)) {
            Utility.showAlert(view.getViewActivity() as Context, view.getViewActivity().getString(R.string.please_provice_camera_permission_qr_code), "Camera Permission", View.OnClickListener {
                ActivityCompat.requestPermissions(view.getViewActivity() as Activity, arrayOf(Manifest.permission.CAMERA), 101)
            }, View.OnClickListener {
            })
        } else {
            ActivityCompat.requestPermissions(view.getViewActivity() as Activity, arrayOf(Manifest.permission.CAMERA), 101)
        }
    }

    /**
     * tab must be an existing index, because getTabAt returns null otherwise and the !! throws.
     * Tabs after it shift down one index, so calling again with 1 after removing tab 1 removes
     * what was tab 2.
     */
    override fun disableTab(tab: Int, tabAeps: TabLayout) {
        val tabStrip = tabAeps.getChildAt(0) as LinearLayout
        tabAeps.removeTab(tabAeps.getTabAt(tab)!!)
    }
}
