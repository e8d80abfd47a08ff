/*
 * Runs the step between a calling app and a transaction screen: it reads a configuration and a
 * request from the launch intent, checks that they are present, copies the request fields into the
 * model's agent-availability request and asks the presenter to run that check. On success it
 * points the REST API at a base URL built from the environment and the returned partner code, then
 * lets the presenter open the screen chosen by the service code. Results that come back under
 * request codes 105 and 106 are passed on to the caller, and the activity then finishes. Errors
 * are turned into an AepsTransactionResponse. The model and the presenter are created in initViews
 * before any call that goes through them.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseAcitivity
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.mvp.model.IntermidiateActivityModel
import com.bridera.epmoney.epmoneylib.mvp.presenter.IntermidiateActivityPresenter
import com.bridera.epmoney.epmoneylib.mvp.presenter.IntermidiateActivityPresenterImpl
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalTransactionResponse
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.finopaytech.finosdk.helpers.Utils
import kotlinx.android.synthetic.main.epmoney_1568286816_activity_intermidiate.*

class IntermidiateActivity:BaseAcitivity(), IntermidiateActivityPresenter.IntermidiateActivityView {

    private val TAG = "IntermidiateActivity"
    // Assigned in initViews. doRetriveModel returns this field, so reading it before initViews
    // runs throws UninitializedPropertyAccessException.
    private lateinit var model: IntermidiateActivityModel
    private lateinit var presenter: IntermidiateActivityPresenterImpl
    // Stays null when the intent carries no "paisa_nikal_config" extra, and that leads to the 501
    // error further down.
    private var config: PaisaNikalConfiguration? = null
    private var apiRequest: PaisaNikalRequest? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.epmoney_1568286816_activity_intermidiate)
        initViews()
    }

    private fun initViews() {
        // The !! throws if the theme gives this activity no action bar.
        supportActionBar!!.setTitle("")
        supportActionBar!!.setElevation(0f)
        model = IntermidiateActivityModel(getViewActivity())
        presenter = IntermidiateActivityPresenterImpl(this)
        // Paired with unRegisterBus in onDestroy, so each registration made here is undone when
        // the activity is destroyed.
        presenter.registerBus()
        if (intent.extras != null) {
            val bundle = intent.extras
            if (bundle != null) {
                config = bundle.getParcelable("paisa_nikal_config")
                apiRequest = bundle.getParcelable("paisa_nikal_request")
                // The base URL is reset only for a non-empty environment. An empty environment is
                // reported as its own 501 error below.
                if(config!=null && config!!.environment.length>0){
                    PaisaNikalApp.resetBaseUrlRestApi(config!!.environment)
                    presenter.doResetRestApi()
                }
            }
            else{
                Utility.showAlert(getViewActivity(),"Error",getString(R.string.something_wants_worng),View.OnClickListener {
                    val intent = Intent()
                    getViewActivity().setResult(Activity.RESULT_CANCELED, intent)
                    getViewActivity().finish()
                })
            }
        }


        // A missing config or request is not fatal here. It shows an alert, and dismissing it
        // returns RESULT_OK with RESPCODE 501 in "aeps_response".
        if(config==null || apiRequest==null){
           onApiErrorOccured(PaisaNikalApiResponse("501",getString(R.string.required_param_not_found_pas_all_param_properly)))
        }
        else{
            // Called only after the null check, because updateStatusLabel dereferences apiRequest
            // with !!.
            updateStatusLabel()
            if(config!!.environment.length==0){
                onApiErrorOccured(PaisaNikalApiResponse("501",getString(R.string.required_environment_not_found)))
            }
            else{
                // Fills the shared request object that the presenter's check works from. Note the
                // field mapping: serviceCode goes to st, checkSum to cs and timeStemp to sscode.
                val model = doRetriveModel().agentAvailabilityCheckRequest
                model.agentCode = config!!.agentId
                model.amount = apiRequest!!.amount
                model.cs = apiRequest!!.checkSum
                model.mobileNumber = apiRequest!!.mobileNumber
                model.orderId = apiRequest!!.orderId
                model.st = apiRequest!!.serviceCode
                model.sscode = apiRequest!!.timeStemp
                model.tokenNo = apiRequest!!.token
                presenter.doCheckAgentAvailability()


                // Retry re-runs the same check on the request object filled above, without copying
                // the fields again.
                btnRetry.setOnClickListener {
                    presenter.doCheckAgentAvailability()
                }
            }
        }


        if(config!=null){
            // Only the exact value "network_sand_box" gives the "UAT" label. Every other non-empty
            // environment gets "Version".
            if(config!!.environment.length>0 && config!!.environment == "network_sand_box"){
                Log.e(TAG, "UAT: " + Utility.getAppVersion(getViewActivity()))
                btnAppVersionCode.text = "UAT " + Utility.getAppVersion(getViewActivity())
            }
            else{
                Log.e(TAG, "Version: " + Utils.getAppVersion(getViewActivity()))
                btnAppVersionCode.text = "Version " + Utility.getAppVersion(getViewActivity())
            }
        }
    }

    // The body is empty and does not call super, so the back button never closes this screen. It
    // closes only through the setResult and finish paths.
    override fun onBackPressed() {

    }

    private fun updateStatusLabel() {
        // serviceCode is a string parsed with toInt, so a non-numeric value throws
        // NumberFormatException. Codes 1 to 4 get the first label and every other code gets the
        // AEPS label. For example, 10 gives the AEPS label and the title "AEPS Balance Inquiry",
        // while 5 gives the AEPS label and leaves the title unchanged.
        if(apiRequest!!.serviceCode.toInt()==2){
            btnApiResponseLabel.text = "Generating Fino Micto request to server"
        }
        else if(apiRequest!!.serviceCode.toInt()==1){
            btnApiResponseLabel.text = "Generating Fino Micto request to server"
        }
        else if(apiRequest!!.serviceCode.toInt()==3){
            btnApiResponseLabel.text = "Generating Fino Micto request to server"
        }
        else if(apiRequest!!.serviceCode.toInt()==4){
            btnApiResponseLabel.text = "Generating Fino Micto request to server"
        }
        else{
            btnApiResponseLabel.text = "Generating AEPS request to server"
        }




        if(apiRequest!!.serviceCode.toInt()==10){
            tvToolbarTitle.text = "AEPS Balance Inquiry"
        }
        else if(apiRequest!!.serviceCode.toInt()==11){
            tvToolbarTitle.text = "AEPS Cash Withdrawal"
        }
        else if(apiRequest!!.serviceCode.toInt()==3){
            tvToolbarTitle.text = "Micro ATM Cash Withdrawal"
        }
        else if(apiRequest!!.serviceCode.toInt()==4){
            tvToolbarTitle.text = "Micro ATM Balance Inquiry"
        }
        else if(apiRequest!!.serviceCode.toInt()==2){
            tvToolbarTitle.text = "Fino AEPS Balance Inquiry"
        }
        else if(apiRequest!!.serviceCode.toInt()==1){
            tvToolbarTitle.text = "Fino AEPS Cash Withdrawal"
        }

    }

    // Hides retry while a request runs. hideProgress does not bring it back; only
    // noInternetConnectionAvailable shows it.
    override fun showProgress() {
        progressBar.visibility = View.VISIBLE
        btnRetry.visibility = View.GONE
        btnApiResponseLabel.visibility = View.VISIBLE
    }



    override fun hideProgress() {
        progressBar.visibility = View.GONE
        btnApiResponseLabel.visibility = View.GONE
    }

    override fun showToast(message: String) {
        Toast.makeText(this,message,Toast.LENGTH_SHORT).show()
    }

    // Unlike onApiErrorOccured, this path returns RESULT_CANCELED with an empty intent, and it
    // does so only after the user dismisses the alert.
    override fun showError(message: String) {
        Utility.showAlert(getViewActivity(),"Error",message,View.OnClickListener {
            val intent = Intent()
            getViewActivity().setResult(Activity.RESULT_CANCELED, intent)
            getViewActivity().finish()
        })
    }

    override fun onNetworkStateChange(isConnect: Boolean) {

    }

    override fun getViewActivity(): AppCompatActivity {
        return this
    }

    override fun doRetriveModel(): IntermidiateActivityModel {
        return model
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unRegisterBus()
    }

    override fun agentCheckSuccess() {
        val respo = doRetriveModel().getIntermediateActivityDomain().checkAgentAvailabilityResponse
        // dATA!! throws if the availability response carries no data block.
        Log.e(TAG, "ParterCode: " + respo.dATA!!.partnerCode)

        // The base URL must change before doResetRestApi, so that the REST client rebuilt by that
        // call, and the screen opened next, use the partner-specific URL.
        presenter.doChangeBaseUrl(config!!.environment,respo.dATA!!.partnerCode)
        presenter.doResetRestApi()

        val bundle = Bundle()
        // These keys ("config", "api_request") differ from the ones this activity reads from its
        // own intent ("paisa_nikal_config", "paisa_nikal_request").
        bundle.putParcelable("config",config)
        bundle.putParcelable("api_request",apiRequest)
        presenter.openServiceTransactionScreenFromType(apiRequest!!.serviceCode.toInt(),bundle)

    }

    override fun showSnackBar(message: String) {

    }

    // Shows retry in place of the progress bar, so the user can re-run the availability check.
    override fun noInternetConnectionAvailable() {
        btnRetry.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
        btnApiResponseLabel.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
       super.onActivityResult(requestCode, resultCode, data)
        // Request code 105 returns its data under "aeps_response" and 106 under
        // "FINO_TRANSACTION_RESPONSE". When data is null, or the result is any other combination,
        // no branch runs and this activity stays open.
        if(data != null && requestCode == 105 && resultCode == Activity.RESULT_OK){
            if(data.extras!=null){
                val bundle = data.extras
                if(bundle!=null){
                   // May be null if the key is absent. It is forwarded as is.
                   val response =  bundle.getParcelable<AepsTransactionResponse>("aeps_response")
                    Log.e(TAG,"budle_come: " + response)
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putParcelable("aeps_response",response)
                    intent.putExtras(bundle)
                    getViewActivity().setResult(Activity.RESULT_OK, intent)
                    getViewActivity().finish()
                }
            }
        }
        else if(data != null && requestCode == 105 && resultCode == Activity.RESULT_CANCELED){
            // A user cancellation is reported to the caller as RESULT_OK with RESPCODE 601, so the
            // caller reads the outcome from the payload rather than from the result code.
            val response = AepsTransactionResponse()
            response.RESPCODE = 601
            response.RESPMSG = resources.getString(R.string.transaction_has_canceled_by_user)

            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelable("aeps_response",response)
            intent.putExtras(bundle)
            getViewActivity().setResult(Activity.RESULT_OK, intent)
            getViewActivity().finish()

        }
        else if(data != null && requestCode == 106 && resultCode == Activity.RESULT_CANCELED){
            // Same 601 conversion as for 105, but it still uses the "aeps_response" key, not the
            // key used for a successful 106 result.
            val response = AepsTransactionResponse()
            response.RESPCODE = 601
            response.RESPMSG = resources.getString(R.string.transaction_has_canceled_by_user)

            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelable("aeps_response",response)
            intent.putExtras(bundle)
            getViewActivity().setResult(Activity.RESULT_OK, intent)
            getViewActivity().finish()

        }
        else if(data != null && requestCode == 106 && resultCode == Activity.RESULT_OK){
           if(data.extras!=null){
               val bundle = data.extras
               if(bundle!=null){
                   // Forwarded under the same key it arrived with, so the caller reads 106 results
                   // from "FINO_TRANSACTION_RESPONSE".
                   val response :PaisaNikalTransactionResponse?=  bundle.getParcelable("FINO_TRANSACTION_RESPONSE")
                   Log.e(TAG,"budle_come: " + response?.RESPCODE)
                   val intent = Intent()
                   val bundle = Bundle()
                   bundle.putParcelable("FINO_TRANSACTION_RESPONSE",response)
                   intent.putExtras(bundle)
                   getViewActivity().setResult(Activity.RESULT_OK, intent)
                   getViewActivity().finish()
               }
           }
        }
    }

    override fun onApiErrorOccured(apiErrorResponse: PaisaNikalApiResponse) {
        Log.e(TAG,"Error: " + apiErrorResponse.toString())
        val response = AepsTransactionResponse()
        response.RESPMSG = apiErrorResponse.RESPMSG
        // RESPCODE arrives as a string; "501" becomes 501, and a non-numeric code throws
        // NumberFormatException before the alert shows.
        response.RESPCODE = apiErrorResponse.RESPCODE.toInt()

        // The result is set only when the alert is dismissed. Until then the activity stays open,
        // and the back button cannot close it.
        Utility.showAlert(getViewActivity(),"Error",apiErrorResponse.RESPMSG,View.OnClickListener {
            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelable("aeps_response",response)
            intent.putExtras(bundle)
            getViewActivity().setResult(Activity.RESULT_OK, intent)
            getViewActivity().finish()
        })
    }

}
