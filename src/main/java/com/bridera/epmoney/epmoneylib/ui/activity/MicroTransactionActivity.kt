/*
 * Shows a confirmation screen for one of four withdrawal or balance inquiry services, runs the
 * chosen transaction through an external SDK screen, and returns the outcome to whoever started
 * this activity. The config and request parcels arrive as intent extras, and the request's service
 * code decides the labels, the presenter call and the receipt keys. transactionSuccess, a view
 * callback, hands the encrypted payload to the SDK screen under request code 1. That result is
 * decrypted or parsed and shown on a detail screen under request code 106, whose returned response
 * parcel becomes this activity's result. The cancellation paths built here all finish with
 * response code 601.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseAcitivity
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.mvp.model.MicroTransactionActivityModel
import com.bridera.epmoney.epmoneylib.mvp.presenter.MicroTransactionActivityPresenter
import com.bridera.epmoney.epmoneylib.mvp.presenter.MicroTransactionActivityPresenterImpl
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalTransactionResponse
import com.bridera.epmoney.epmoneylib.utils.PaisaNikalConfig
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.finopaytech.finosdk.activity.MainTransactionActivity
import com.finopaytech.finosdk.encryption.AES_BC
import com.finopaytech.finosdk.helpers.Utils
import com.finopaytech.finosdk.models.ErrorSingletone
import com.google.android.material.snackbar.Snackbar
import kotlinx.android.synthetic.main.epmoney_1568286816_activity_micro_transaction.*

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as the view for MicroTransactionActivityPresenterImpl and handles clicks on the back and
 * proceed views itself.
 */
class MicroTransactionActivity:BaseAcitivity() ,MicroTransactionActivityPresenter.MicroTransactionActivityView, View.OnClickListener{
    private val TAG = "MicroTransactionActivity"
    /**
     * Built in initviews and returned by doRetriveModel; transactionSuccess reads the SDK request
     * payload from it.
     */
    private lateinit var model: MicroTransactionActivityModel
    private lateinit var presenter: MicroTransactionActivityPresenterImpl
    /**
     * Both parcels are read from extras in initviews, and fillTransactionDetails force-unwraps
     * apiRequest right away, so an api_request extra is needed before the screen can start.
     */
    private var config: PaisaNikalConfiguration? = null
    private var apiRequest: PaisaNikalRequest? = null
    /**
     * Starts empty and is set only in transactionSuccess; failure receipts copy it as REQUEST_ID.
     */
    private var requestId:String? = ""
    /**
     * Request code for the pairing screen, kept apart from 1 (SDK transaction) and 106 (detail
     * screen) so onActivityResult can tell the three results apart.
     */
    private val CODE_DEVICE_PAIRED=2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initviews, whose synthetic view references look up views
        // in it.
        setContentView(R.layout.epmoney_1568286816_activity_micro_transaction)
        initviews()

    }

    private fun initviews() {
        model= MicroTransactionActivityModel(viewActivity)
        presenter= MicroTransactionActivityPresenterImpl(this)
        // Pairs with unRegisterBus in onDestroy; keep both calls together when moving either.
        presenter!!.registerBus()
        if (intent.extras != null) {
            val intent = intent
            val bundle = intent.extras
            if (bundle != null) {
                config = bundle.getParcelable("config")
                apiRequest = bundle.getParcelable("api_request")
            }

        }
        if (config != null) {
            // Only the exact environment string network_sand_box selects the UAT label; any other
            // value shows Version, and a null config leaves the label unset.
            if (config!!.environment.length > 0 && config!!.environment == "network_sand_box") {
                Log.e(TAG, "UAT: " + Utility.getAppVersion(viewActivity))
                btnAppVersionCode.text="UAT "+Utility.getAppVersion(viewActivity)
            } else {
                Log.e(TAG, "Version: " + Utility.getAppVersion(viewActivity))
                btnAppVersionCode.text="Version "+Utility.getAppVersion(viewActivity)
            }
        }
        // Must run after the extras are read because it reads apiRequest.
        fillTransactionDetails()
        ivHomeBack.setOnClickListener(this)
        btnProceed.setOnClickListener(this)
    }

    private fun fillTransactionDetails() {
        // Service codes: 1 AEPS withdrawal, 2 AEPS balance, 3 ATM withdrawal, 4 ATM balance
        when (apiRequest!!.serviceCode.toInt()) {
            1 -> {
                ivMicroTransactionServiceType.setImageResource(R.drawable.ic_fino_aeps_services)
                btnProceed.setText(resources.getString(R.string.proceed_for_withdrawal))
                tvServiceName.setText("Fino AEPS cash withdrawal")
            }
            // Withdrawal codes 1 and 3 keep the amount row visible; balance codes 2 and 4 hide
            // both the label and the value.
            2 -> {
                ivMicroTransactionServiceType.setImageResource(R.drawable.ic_fino_aeps_services)
                tvAmountLabel.setVisibility(View.GONE)
                tvAmount.setVisibility(View.GONE)
                btnProceed.setText(resources.getString(R.string.proceed_for_balance_check))
                tvServiceName.setText("Fino AEPS balance inquiry")
            }
            3 -> {
                ivMicroTransactionServiceType.setImageResource(R.drawable.ic_ep_atm)
                btnProceed.setText(resources.getString(R.string.proceed_for_withdrawal))
                tvServiceName.setText("ATM cash withdrawal")
            }
            4 -> {
                ivMicroTransactionServiceType.setImageResource(R.drawable.ic_ep_atm)
                tvAmountLabel.setVisibility(View.GONE)
                tvAmount.setVisibility(View.GONE)
                btnProceed.setText(resources.getString(R.string.proceed_for_balance_check))
                tvServiceName.setText("ATM balance inquiry")
            }
        }

        // The amount is still formatted for balance codes even though its view is hidden. A code
        // outside 1 to 4 leaves the icon and service name at their layout defaults.
        tvAmount.setText(Utility.formatAmount(apiRequest!!.amount))
        tvMobileNumber.setText(apiRequest!!.mobileNumber)    }


    override fun showProgress() {
        Utility.showProgressDialogApp(viewActivity,"")
    }

    override fun hideProgress() {
        Utility.hideProgressDialogApp()
    }

    override fun showError(message: String) {
        // Identical to showSnackBar except for the boolean argument, which is true here for
        // errors.
        Utility.showSnackBar(viewActivity.findViewById(android.R.id.content),message, Snackbar.LENGTH_LONG,true,viewActivity)
    }

    override fun showToast(message: String) {

    }

    override fun showSnackBar(message: String) {
        Utility.showSnackBar(viewActivity.findViewById(android.R.id.content),message, Snackbar.LENGTH_LONG,false,viewActivity)
    }

    override fun onNetworkStateChange(isConnect: Boolean) {

    }

    override fun getViewActivity(): AppCompatActivity {
        return this
    }

    override fun doRetriveModel(): MicroTransactionActivityModel {
        return model
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unRegisterBus()
    }


    override fun onClick(v: View?) {
when(v!!.id){
    R.id.ivHomeBack->{
      presenter?.onBackPressed()
    }
    R.id.btnProceed->{
        // Nothing starts until the terms box is ticked; otherwise the user gets an error snackbar
        // and stays on the screen.
        if(aeps_chktnc.isChecked){
            when (apiRequest!!.serviceCode.toInt()) {
                1 -> {
                    presenter?.doFinoAepsWithdrawal(config!!,apiRequest!!)
                }
                2 -> {
                    presenter?.doFinoAepsBalanceCheck(config!!,apiRequest!!)
                }
                3 -> {
                    // Micro ATM codes 3 and 4 need a paired device. Without one the SDK pairing
                    // screen opens, and the user must tap proceed again after it returns, since
                    // the pairing result only shows a status dialog.
                    if (Utils.isMicroATMDevicePaired(viewActivity)) {
                        presenter?.doAtmWithdrawal(config!!,apiRequest!!)
                    } else {
                        val intent = Intent(viewActivity, com.finopaytech.finosdk.activity.DeviceSettingActivity::class.java)
                        intent.putExtra("IS_PAIR_DEVICE", true)
                        startActivityForResult(intent, CODE_DEVICE_PAIRED)
                    }
                }
                4 -> {
                    if (Utils.isMicroATMDevicePaired(viewActivity)) {
                        presenter?.doAtmBalanceCheck(config,apiRequest!!)
                    } else {
                        val intent = Intent(viewActivity, com.finopaytech.finosdk.activity.DeviceSettingActivity::class.java)
                        intent.putExtra("IS_PAIR_DEVICE", true)
                        startActivityForResult(intent, CODE_DEVICE_PAIRED)
                    }
                }
            }
        }else{
            showError("Please accept Terms and conditions")
        }

       }
}
    }

    /**
     * Takes the response the model holds, keeps its request id for later failure receipts, and
     * opens the SDK transaction screen. Newlines are stripped from the encrypted data and header
     * before they go in as RequestData and HeaderData.
     */
    override fun transactionSuccess() {
        var modelData = doRetriveModel();
        var microTransactionResponse = modelData.microTransactionActivityDomain.microTransactionResponse
        val intent = Intent(viewActivity, MainTransactionActivity::class.java)
        requestId = microTransactionResponse.REQUESTID.toString()
        val requestData = microTransactionResponse.encData.replace("\n", "")
        val headerData = microTransactionResponse.hEADER.replace("\n", "")
        Log.e(TAG, "encData ==  $requestData")
        Log.e(TAG, "encHeader ==  $headerData")
        intent.putExtra("RequestData", requestData)
        intent.putExtra("HeaderData", headerData)
        intent.putExtra("ReturnTime", 1)
        // Request code 1: Fino SDK transaction screen
        startActivityForResult(intent, 1)
    }

    /**
     * The three checks below are independent ifs keyed on request code: 1 is the SDK transaction,
     * 106 the detail screen and CODE_DEVICE_PAIRED the pairing screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 with an OK result and data is a finished SDK run. Any other request 1 outcome
        // falls to the cancel branch further down.
        if (data != null && resultCode == RESULT_OK && requestCode == 1) {
            if (data.hasExtra("ClientResponse")) {
                Log.e(TAG, "fino_success_response: ")
                val response: String = data.getStringExtra("ClientResponse")
                // The client response goes through Utils.replaceNewLine and is then decrypted with
                // the configured client key. The plain text is passed on as is and is not parsed
                // here.
                val strDecryptResponse = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(response),PaisaNikalConfig.FINO_API_PARAM_VALUES.CLIENT_REQUEST_ENCRYPTION_KEY)
                val intent = Intent(viewActivity,TransactionDetailActivity::class.java)
                intent.putExtra(PaisaNikalConfig.UI.TRANSACTION_ID, apiRequest!!.orderId)
               // The decrypted text goes under a different extra key for each service code, so the
               // detail screen can tell which receipt to build. For a code outside 1 to 4, only
               // the transaction id is sent.
               when(apiRequest!!.serviceCode.toInt()){
                   4->{
                       intent.putExtra(PaisaNikalConfig.UI.MICRO_ATM_BALANCE,strDecryptResponse);
                       Log.e(TAG, "MICRO_ATM_BALANCE")
                   }
                 3->{
                     intent.putExtra(PaisaNikalConfig.UI.MICRO_ATM_WITHDRAWAL,strDecryptResponse);
                     Log.e(TAG, "MICRO_ATM_WITHDRAWAL")
                 }
                   2->{
                       intent.putExtra(PaisaNikalConfig.UI.MICRO_AEPS_BALANCE_INQUIRY,strDecryptResponse);
                       Log.e(TAG, "MICRO_AEPS_BALANCE_INQUIRY")
                   }
                 1->{
                     intent.putExtra(PaisaNikalConfig.UI.MICRO_AEPS_CASH_WITHDRAWAL,strDecryptResponse);
                     Log.e(TAG, "MICRO_AEPS_CASH_WITHDRAWAL")
                 }
               }


                // Request code 106: transaction detail screen
                startActivityForResult(intent,106)
                Log.e(TAG, "strDecryptResponse received")
            } else if (data.hasExtra("ErrorDtls")) {
                // ErrorDtls is read as fields joined by a pipe, and Kotlin's split treats the pipe
                // literally. For example, A|B gives errorMsg A and errorDtlsMsg B, and any fields
                // after the second are ignored. A value with no pipe yields one field and falls to
                // the generic Transaction fail text.
                val response: String = data.getStringExtra("ErrorDtls")
                Log.e(TAG, "Fail_response: $response")
                // An empty ErrorDtls string does nothing, so the activity stays open with no
                // result set.
                if (response.length > 0) {
                    try {
                        val respData = response.split("|")
                        if (!respData.isEmpty()) {
                            if (respData.size >= 2) {
                                val errorMsg = respData[0]
                                val errorDtlsMsg = respData[1]
                                // Date and time of the failure come from the device clock when the
                                // result arrives and are formatted in the default locale.
                                val sdfDate = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                                val now = Date()
                                val strDate = sdfDate.format(now)

                                val sdfTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                                val nowTime = Date()
                                val strTime = sdfTime.format(nowTime)
                                val intent = Intent(viewActivity,TransactionDetailActivity::class.java)
                                // For a service code outside 1 to 4, failType indexes past its
                                // array. The resulting ArrayIndexOutOfBoundsException is caught
                                // below, so no receipt opens.
                                intent.putExtra(PaisaNikalConfig.UI.SCREEN_TRANSACTION_FAIL, failType())
                                intent.putExtra("wAmount", apiRequest!!.amount)
                                intent.putExtra("trans_date", strDate);
                                intent.putExtra("trans_time", strTime);
                                intent.putExtra("REQUEST_ID", requestId);
                                intent.putExtra("errorMsg", errorMsg)
                                intent.putExtra(PaisaNikalConfig.UI.TRANSACTION_ID, apiRequest!!.orderId)
                                intent.putExtra("errorDtlsMsg", errorDtlsMsg)
                                // Both failure branches use request code 106, so the detail
                                // screen's result is relayed by the same block as the success
                                // receipt.
                                startActivityForResult(intent,106)
                            } else {
                                val sdfDate = SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault())
                                val now = Date()
                                val strDate = sdfDate.format(now)

                                val sdfTime = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
                                val nowTime = Date()
                                val strTime = sdfTime.format(nowTime)
                                val intent = Intent(viewActivity,TransactionDetailActivity::class.java)
                                intent.putExtra(PaisaNikalConfig.UI.SCREEN_TRANSACTION_FAIL, failType())
                                intent.putExtra("wAmount", apiRequest!!.amount)
                                intent.putExtra("trans_date", strDate);
                                intent.putExtra("trans_time", strTime);
                                intent.putExtra("REQUEST_ID", requestId);
                                intent.putExtra(PaisaNikalConfig.UI.TRANSACTION_ID, apiRequest!!.orderId)
                                intent.putExtra("errorMsg", "Transaction fail");
                                intent.putExtra("errorDtlsMsg", "Transaction fail");
                                startActivityForResult(intent,106)
                            }
                        } else {
                            val cancelledResponse = PaisaNikalTransactionResponse()
                            cancelledResponse.RESPCODE = 601
                            cancelledResponse.RESPMSG = viewActivity.getString(R.string.transaction_has_canceled_by_user)
                            val intent = Intent()
                            val bundle = Bundle()
                            bundle.putParcelable("FINO_TRANSACTION_RESPONSE", cancelledResponse)
                            intent.putExtras(bundle)
                            viewActivity.setResult(RESULT_OK, intent)
                            viewActivity.finish()
                        }

                    } catch (e: ArrayIndexOutOfBoundsException) {
                        e.printStackTrace()
                    }

                }
            } else {
                // With neither extra present, the run counts as a user cancel: the caller gets
                // response code 601 with the cancel message, and this activity finishes.
                val cancelledResponse = PaisaNikalTransactionResponse()
                cancelledResponse.RESPCODE = 601
                cancelledResponse.RESPMSG = viewActivity.getString(R.string.transaction_has_canceled_by_user)
                val intent = Intent()
                val bundle = Bundle()
                bundle.putParcelable("FINO_TRANSACTION_RESPONSE", cancelledResponse)
                intent.putExtras(bundle)
                viewActivity.setResult(RESULT_OK, intent)
                viewActivity.finish()
            }
            ErrorSingletone.getFreshInstance()
        } else if (requestCode == 1) {
            // A request 1 result that is not OK, or that has no data, is also reported as a user
            // cancel with code 601.
            val cancelledResponse = PaisaNikalTransactionResponse()
            cancelledResponse.RESPCODE = 601
            cancelledResponse.RESPMSG = viewActivity.getString(R.string.transaction_has_canceled_by_user)
            val intent = Intent()
            val bundle = Bundle()
            bundle.putParcelable("FINO_TRANSACTION_RESPONSE", cancelledResponse)
            intent.putExtras(bundle)
            viewActivity.setResult(RESULT_OK, intent)
            viewActivity.finish()
        }

        // The detail screen's response parcel is passed unchanged to this activity's caller,
        // closing the flow. Results without extras are dropped and the activity stays open.
        if (data != null && requestCode == 106 && resultCode == RESULT_OK) {
            val bundle = data.extras
            if (bundle != null) {
                val responseBundle: Parcelable = bundle.getParcelable("FINO_TRANSACTION_RESPONSE")
                val paisanikalResponse:PaisaNikalTransactionResponse= responseBundle as (PaisaNikalTransactionResponse)
                Log.e(TAG, "budle_come: ${paisanikalResponse.RESPCODE}")
                val intent = Intent()
                val bundle = Bundle()
                bundle.putParcelable("FINO_TRANSACTION_RESPONSE", paisanikalResponse)
                intent.putExtras(bundle)
                viewActivity.setResult(RESULT_OK, intent)
                viewActivity.finish()
            }
        }
        // Pairing results carry DeviceConnectionDtls as status|details. A one-button dialog is
        // shown only when both parts exist, and no transaction is started from here.
        if(requestCode == CODE_DEVICE_PAIRED && resultCode == RESULT_OK) {
            if( data != null) {
                if(data.hasExtra("DeviceConnectionDtls")) {
                    val response: String = data.getStringExtra("DeviceConnectionDtls")
                    if(response.length > 0) {
                        try {
                            val respData = response.split("|")
                            // A value with no pipe gives a single field, so no dialog appears.
                            if (respData.size > 1) {
                                val status = respData[0]
                                val details = respData[1]

                                Utils
                                    .showOneBtnDialog(viewActivity, getString(com.finopaytech.finosdk.R.string.STR_INFO), "Status : " + status + "\nDetails : " + details, false)

                            }
                        } catch (e: ArrayIndexOutOfBoundsException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
    }

    /**
     * Back presses go to the presenter instead of the default finish, so the flow's exit is
     * decided there.
     */
    override fun onBackPressed() {
        presenter?.onBackPressed()
    }

    // the failure receipt's type for service codes 1 to 4
    private fun failType() = arrayOf("micro_aeps_atm_withdrawal", "micro_aeps_atm_bal", "micro_atm_withdrawal", "micro_atm_balance")[apiRequest!!.serviceCode.toInt() - 1]

}
