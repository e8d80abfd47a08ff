/*
 * Hosts a two-tab AEPS screen, with the withdraw page at index 0 and the balance page at index 1,
 * and hands an AepsTransactionResponse back to its caller. onCreate runs initViews, which reads
 * the "config" and "api_request" extras, builds the pages through listFragment and takes each
 * fragment's request listener. updateUiBasedOnServiceType then opens and locks one tab according
 * to the request's service code. The presenter registers on its bus in initViews and unregisters
 * in onDestroy, and both the API-error alert and the back press finish with RESULT_OK and an
 * "aeps_response" extra.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseAcitivity
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.mvp.model.AepsTransactionActivityModel
import com.bridera.epmoney.epmoneylib.mvp.presenter.AepsTransactionActivityPresenter
import com.bridera.epmoney.epmoneylib.mvp.presenter.AepsTransactionActivityPresenterImpl
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse
import com.bridera.epmoney.epmoneylib.ui.adapter.AepsTypeAdapter
import com.bridera.epmoney.epmoneylib.ui.fragment.AepsBalanceFragment
import com.bridera.epmoney.epmoneylib.ui.fragment.AepsWithdrawFragment
import com.bridera.epmoney.epmoneylib.ui.listener.OnSetAepsTransactionRequest
import com.bridera.epmoney.epmoneylib.utils.CustomUnswipablePagerView
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout

import java.util.ArrayList

class AepsTransactionActivity:  BaseAcitivity(), AepsTransactionActivityPresenter.AepsTransactionActivityView {
    private val TAG = "AepsTransactionActivityivity"
    private lateinit var presenter: AepsTransactionActivityPresenterImpl
    private lateinit var tabAdapter: AepsTypeAdapter
    /**
     * Only listFragment sets these, and initViews reads them with !!, so listFragment has to run
     * before those reads.
     */
    private var aepsBalanceFragment: AepsBalanceFragment? = null
    private var aepsWithdrawFragment: AepsWithdrawFragment? = null
    /**
     * Listeners are taken from the withdraw and balance fragments in initViews and later receive
     * config and apiRequest.
     */
    private var onSetAepsTransactionRequestW: OnSetAepsTransactionRequest? = null
    private var onSetAepsTransactionRequestB: OnSetAepsTransactionRequest? = null
    /**
     * Both are filled from the intent extras and stay null when an extra is absent; a null
     * apiRequest makes updateUiBasedOnServiceType change nothing.
     */
    private var apiRequest: PaisaNikalRequest? = null
    private var config: PaisaNikalConfiguration? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.epmoney_1568286816_activity_aeps_transaction_activityivity)
        initViews()
    }

    /**
     * Built with this activity in initViews and returned to the presenter side through
     * doRetriveModel.
     */
    private lateinit var model: AepsTransactionActivityModel
    private fun initViews(){
        model = AepsTransactionActivityModel(viewActivity)
        presenter = AepsTransactionActivityPresenterImpl(this)
        // This registration pairs with unRegisterBus in onDestroy; the two calls should stay
        // together.
        presenter.registerBus()
        if(intent.extras!=null){
            intent.extras?.let {
                config = it.getParcelable("config")
                apiRequest = it.getParcelable("api_request")
            }
        }
        // listFragment creates and stores both fragments here, which is why the !! reads of
        // aepsBalanceFragment and aepsWithdrawFragment further down succeed.
        tabAdapter = AepsTypeAdapter(viewActivity,supportFragmentManager,listFragment())
        val viewPager=              findViewById<CustomUnswipablePagerView>(R.id.viewPager)
        viewPager.adapter = tabAdapter;
        val tabLayout=findViewById<TabLayout>(R.id.tabAeps);
        // The pager is looked up again by the same id, so the tabs mirror the adapter's two pages
        // in their list order.
        tabLayout.setupWithViewPager(findViewById<CustomUnswipablePagerView>(R.id.viewPager))
        if (!Utility.hasCameraPermission(viewActivity)) {
            presenter.askForCameraPermission()
        }
        onSetAepsTransactionRequestB = aepsBalanceFragment!!.getSetAepsTransactionRequest()
        onSetAepsTransactionRequestW = aepsWithdrawFragment!!.getSetAepsTransactionRequest()
        updateUiBasedOnServiceType()
    }
  /**
   * Uses apiRequest.serviceCode to pick one tab. "10" or "15" disables tab 0 and opens the balance
   * page at index 1, while "11" or "16" disables tab 1 and opens the withdraw page at index 0. Any
   * other code, or a null request, leaves both tabs usable and gives neither fragment a request.
   * The codes are compared as strings, so a value such as "010" matches nothing.
   */
  private fun  updateUiBasedOnServiceType(){
      apiRequest?.let {
          if(it.serviceCode==10.toString()||it.serviceCode==15.toString()){
              val tab = findViewById<TabLayout>(R.id.tabAeps)
              presenter.disableTab(0,tab)
              // config!! throws when api_request was supplied without config.
              onSetAepsTransactionRequestB!!.setAepsTransactionRequest(config!!,it)
              findViewById<CustomUnswipablePagerView>(R.id.viewPager).setCurrentItem(1)

              // Any length other than 10 fails this check. For example, a 9-digit number produces
              // a 501 error whose alert then closes the screen.
              if(it.mobileNumber.length==0 ||it.mobileNumber.length!=10){
                  val errorResponse = PaisaNikalApiResponse()
                  errorResponse.RESPCODE = 501.toString()
                  errorResponse.RESPMSG ="Invalid mobile number!"
                  onApiErrorOccured(errorResponse)
              }


              // Returning here keeps the withdraw branch below from running after the balance
              // branch.
              return
          }
      }

      apiRequest?.let {
          if(it.serviceCode==11.toString()||it.serviceCode==16.toString()){
              val tab = findViewById<TabLayout>(R.id.tabAeps)
              presenter.disableTab(1,tab)
              // This has the same config!! requirement as the balance branch.
              onSetAepsTransactionRequestW!!.setAepsTransactionRequest(config!!,it)
              findViewById<CustomUnswipablePagerView>(R.id.viewPager).setCurrentItem(0)
              if(it.mobileNumber.length==0 ||it.mobileNumber.length!=10){
              }
          }
      }
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == 101 && !grantResults.isEmpty()) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {}
        } else if (requestCode == 101 && grantResults.size > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {}
        }
    }
    override fun showProgress() {
        Utility.showProgressDialogApp(viewActivity, "")
    }

    override fun hideProgress() {
        Utility.hideProgressDialogApp()
    }
    /**
     * Differs from showSnackBar only in passing true rather than false as the fourth argument.
     */
    override fun showError(message: String) {
        val view = viewActivity.findViewById<View>(android.R.id.content)
        Utility.showSnackBar(view,message,Snackbar.LENGTH_LONG,true,viewActivity)
    }

    override fun showSnackBar(message: String) {
        val view = viewActivity.findViewById<View>(android.R.id.content)
        Utility.showSnackBar(view,message,Snackbar.LENGTH_LONG,false,viewActivity)
    }
    override fun getViewActivity(): AppCompatActivity {
        return this
    }

    override fun doRetriveModel(): AepsTransactionActivityModel {
        return model
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unRegisterBus()
    }
    override fun showToast(message: String) {
    }
    override fun onNetworkStateChange(isConnect: Boolean) {
    }
    /**
     * The add order fixes the page indexes that updateUiBasedOnServiceType relies on: withdraw is
     * 0 and balance is 1. The fields are also set here so initViews can read the listeners.
     */
    fun listFragment(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        aepsBalanceFragment= AepsBalanceFragment()
        aepsWithdrawFragment= AepsWithdrawFragment()

        fragments.add(aepsWithdrawFragment!!)

        fragments.add(aepsBalanceFragment!!)
        return fragments
    }

    /**
     * The error is logged and an alert is shown. Only when the alert's callback runs is the error
     * copied into an AepsTransactionResponse, returned with RESULT_OK and the activity finished.
     */
    override fun onApiErrorOccured(apiErrorResponse: PaisaNikalApiResponse) {
        Log.e(TAG,"Error: "+apiErrorResponse.toString())
        Utility.showAlert(viewActivity, "Error", apiErrorResponse.RESPMSG, { view ->
            val response= AepsTransactionResponse()
            // toInt throws NumberFormatException when RESPCODE is not a plain integer; the string
            // "501" becomes the number 501.
            response.RESPCODE=apiErrorResponse.RESPCODE.toInt()
            response.RESPMSG=apiErrorResponse.RESPMSG

            val returnIntent = Intent()
            val bundle =Bundle()
            bundle.putParcelable("aeps_response", response)
            returnIntent.putExtras(bundle);
            viewActivity.setResult(Activity.RESULT_OK, returnIntent);
            viewActivity.finish();
        })
    }

    /**
     * Skips super and reports code 601 with the cancel string under RESULT_OK, so callers detect
     * cancellation by RESPCODE rather than by resultCode.
     */
    override fun onBackPressed() {
        val response= AepsTransactionResponse()
        response.RESPCODE=601
        response.RESPMSG=resources.getString(R.string.transaction_has_canceled_by_user)
        val returnIntent = Intent()
        val bundle =Bundle()
        bundle.putParcelable("aeps_response", response)
        returnIntent.putExtras(bundle);
        viewActivity.setResult(Activity.RESULT_OK, returnIntent);
        viewActivity.finish();

    }
}
