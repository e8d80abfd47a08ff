/*
 * Takes balance-check or withdrawal details from the launching intent, captures a fingerprint
 * through an external capture app, and sends the captured XML to the presenter for the matching
 * API call. initViews reads the intent extras and sets requestFor, config and apiRequest, and the
 * spinner picks which capture app is used. The scan button asks the presenter to open that app,
 * and onActivityResult parses its reply and makes one of four presenter calls. The presenter
 * callbacks read the response from the shared model and either open TransactionDetailActivity
 * under request code 105 or finish this screen. Each exit in this class other than onBackPressed
 * returns RESULT_OK with an "aeps_response" parcelable.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseAcitivity
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.mvp.model.FingerprintScanActivityModel
import com.bridera.epmoney.epmoneylib.mvp.presenter.FingerprintActivityPresenter
import com.bridera.epmoney.epmoneylib.mvp.presenter.FingerprintActivityPresenterImpl
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckDetailInfo
import com.bridera.epmoney.epmoneylib.request_model.AepsWithdrawCheckDetailInfo
import com.bridera.epmoney.epmoneylib.request_model.finger_model.uid.PidData
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse
import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse
import com.bridera.epmoney.epmoneylib.utils.UtilJava
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.google.android.material.snackbar.Snackbar

import java.lang.reflect.Type

import org.simpleframework.xml.Serializer
import org.simpleframework.xml.core.Persister

/**
 * Serves both as the presenter's view and as the click listener for the back icon and the scan
 * button; the presenter is built with this instance and reads the model through doRetriveModel.
 */
class FingerprintScanActivity : BaseAcitivity(), FingerprintActivityPresenter.FingerprintActivityView, View.OnClickListener {

    /**
     * Holds the domain object whose aepsTransactionResponse the success and error callbacks read
     * and, on error, overwrite.
     */
    private lateinit var model: FingerprintScanActivityModel
    private lateinit var presenter: FingerprintActivityPresenterImpl
    /**
     * A Simple XML Persister, used in onActivityResult to read the capture reply into PidData.
     */
    private lateinit var serializer: Serializer
    /**
     * 0 means a balance check and 1 a withdrawal; it stays 0 when neither detail extra is present.
     */
    private var requestFor: Int = 0
    /**
     * These defaults equal the spinner's position-0 pair, so a scan can start before any selection
     * callback has run.
     */
    private var deviceSelected = "MANTRA"
    private var devicePackageName = "com.mantra.rdservice"
    private var aepsBalanceCheckDetailInfo: AepsBalanceCheckDetailInfo? = null
    private var aepsWithdrawCheckDetailInfo: AepsWithdrawCheckDetailInfo? = null
    /**
     * Filled from the parsed capture XML; the parse also acts as a format check, because a parse
     * exception drops into the unable_capture alert.
     */
    private var pidData: PidData? = null
    /**
     * The raw or trimmed capture string that is actually sent to the presenter.
     */
    private var fingerData: String? = null
    private var config: PaisaNikalConfiguration? = null
    /**
     * Its serviceCode is passed to the capture app and decides which presenter API variant runs.
     */
    private var apiRequest: PaisaNikalRequest? = null
    private val TAG = "FingerprintScanActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.epmoney_1568286816_activity_fingerprint_scan)
        initViews()
    }

    /**
     * Must run after setContentView, since every findViewById here needs the inflated layout; the
     * bus registered here is unregistered in onDestroy.
     */
    private fun initViews() {
        model = FingerprintScanActivityModel(viewActivity)
        presenter = FingerprintActivityPresenterImpl(this)
        presenter.registerBus()
        serializer = Persister()
        findViewById<ImageView>(R.id.ivHomeBack).setOnClickListener(this)
        findViewById<Button>(R.id.btnScanFingerprint)
                .setOnClickListener(this)
        val spinner = findViewById<Spinner>(R.id.spinnerDevise)
        spinner.prompt = getString(R.string.scanner_device)

        // The balance extra is checked first, so when both extras are present the withdrawal one
        // is ignored.
        if (intent.extras != null && intent.hasExtra("AepsBalanceCheckDetailInfo")) {
            val type = AepsBalanceCheckDetailInfoType().type
            val aeps = intent.getStringExtra("AepsBalanceCheckDetailInfo")
            // The extra holds JSON; the Type from AepsBalanceCheckDetailInfoType tells Gson which
            // class to build.
            aepsBalanceCheckDetailInfo = PaisaNikalApp.getGson().fromJson(aeps, type)
            requestFor = 0
            if (aepsBalanceCheckDetailInfo != null) {
                findViewById<TextView>(R.id.tvMobileNumber)
                        .text = aepsBalanceCheckDetailInfo!!
                        .mobileNumber
                findViewById<TextView>(R.id.tvAadharNumber)
                        .text = aepsBalanceCheckDetailInfo!!
                        .aadharNumber
                findViewById<TextView>(R.id.tvBankName)
                        .text = aepsBalanceCheckDetailInfo!!
                        .bank!!.bankName
            }

        } else if (intent.extras != null && intent.hasExtra("AepsWithdrawCheckDetailInfo")) {
            val type = AepsWithdrawCheckDetailInfoType().type
            val aeps = intent.getStringExtra("AepsWithdrawCheckDetailInfo")
            aepsWithdrawCheckDetailInfo = PaisaNikalApp.getGson().fromJson(aeps, type)
            // Only the withdrawal path makes the amount label and value visible; the balance path
            // leaves their layout visibility unchanged.
            requestFor = 1
            findViewById<TextView>(R.id.tvAepsAmountLabel)
                    .visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvAepsAmount)
                    .visibility = View.VISIBLE
            if (aepsWithdrawCheckDetailInfo != null) {
                findViewById<TextView>(R.id.tvMobileNumber)
                        .text = aepsWithdrawCheckDetailInfo!!.mobileNumber
                findViewById<TextView>(R.id.tvAadharNumber)
                        .text = aepsWithdrawCheckDetailInfo!!.aadharNumber
                findViewById<TextView>(R.id.tvBankName)
                        .text = aepsWithdrawCheckDetailInfo!!.bank!!.bankName
                findViewById<TextView>(R.id.tvAepsAmount)
                        .text = Utility
                        .formatAmount(aepsWithdrawCheckDetailInfo!!.amount)
            }
        }

        // config and apiRequest are read whichever detail extra arrived; a missing key leaves the
        // field null.
        if (intent.extras != null) {
            val bundle = intent.extras
            if (bundle != null) {
                config = bundle.getParcelable("config")
                apiRequest = bundle.getParcelable("api_request")

            }
        }
        findViewById<Spinner>(R.id.spinnerDevise).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Positions 0 to 3 each set a device name and a capture package; any other
                // position falls back to the position-0 pair.
                when (position) {
                    0 -> {
                        deviceSelected = "MANTRA"
                        devicePackageName = "com.mantra.rdservice"
                    }
                    1 -> {
                        devicePackageName = "com.scl.rdservice"
                        deviceSelected = "MORPHO"
                    }
                    2 -> {
                        devicePackageName = "com.tatvik.bio.tmf20"
                        deviceSelected = "TATVIK"
                    }
                    3 -> {
                        devicePackageName = "com.acpl.registersdk"
                        deviceSelected = "STARTEK"
                    }
                    else -> {
                        devicePackageName = "com.mantra.rdservice"
                        deviceSelected = "MANTRA"
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }


        }
    }

    override fun showProgress() {
        Utility.showProgressDialogApp(viewActivity, "")
    }

    override fun hideProgress() {
        Utility.hideProgressDialogApp()
    }

    /**
     * Both snackbar methods show on the content root and differ only in the boolean flag passed to
     * Utility.showSnackBar.
     */
    override fun showError(message: String) {
        Utility.showSnackBar(viewActivity.findViewById(
                android.R.id.content), message, Snackbar.LENGTH_LONG, true, viewActivity)
    }

    override fun showSnackBar(message: String) {
        Utility.showSnackBar(viewActivity.findViewById(
                android.R.id.content), message, Snackbar.LENGTH_LONG, false, viewActivity)
    }

    override fun getViewActivity(): AppCompatActivity {
        return this
    }

    override fun doRetriveModel(): FingerprintScanActivityModel {
        return model
    }

    /**
     * Network changes and toasts requested by the presenter are ignored on this screen.
     */
    override fun onNetworkStateChange(isConnect: Boolean) {

    }

    override fun showToast(message: String) {

    }

    /**
     * Tapping scan when the selected capture app is not installed returns without any message.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.ivHomeBack -> {
                presenter.onBackPressed()
            }
            R.id.btnScanFingerprint -> {
                if (Utility.isAppInstalled(this, devicePackageName)) {
                    presenter.openFingerScanner(devicePackageName, apiRequest!!.serviceCode)
                } else {
                    return
                }

            }
        }
    }


    /**
     * Unregisters the bus registered in initViews and cancels the presenter's requests once the
     * activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.unRegisterBus()
        presenter.cancelAllRequest()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 104 is handled as the capture app's reply, which carries its XML in the
        // PID_DATA extra; a null extra is ignored.
        if (requestCode == 104 && resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringExtra("PID_DATA")

            result?.let {
                try {
                    // Any exception in this block, including XML that cannot be read into PidData,
                    // shows the unable_capture alert and hides progress.
                    pidData = serializer.read(PidData::class.java, result)
                    // If the presenter rejects the response, nothing further happens: there is no
                    // alert and no API call.
                    if (presenter.isValidResponse(result)) {
                        fingerData = result
                        // For every device choice except the default pair, an XML reply gets
                        // APPEND_FLAG appended and is passed to UtilJava.getSubString with that
                        // marker and "<PidData>"; the returned string replaces fingerData.
                        if (result.contains("<?xml")) {
                            if (deviceSelected.lowercase().equals("startek", true) ||
                                    deviceSelected.lowercase().equals("morpho", true) ||
                                    deviceSelected.lowercase().equals("tatvik", true)) {
                                fingerData = result + "APPEND_FLAG"
                                fingerData = UtilJava
                                        .getSubString(fingerData, "APPEND_FLAG", "<PidData>")
                            }
                        }
                        Log.e(TAG, "fingerData length: ${fingerData?.length}")

                        // The icon turns green only after the capture has passed isValidResponse.
                        findViewById<ImageView>(R.id.ivFingerprint)
                                .setImageResource(R.drawable.ic_fingerprint_green)
                        // Example: with requestFor 0, serviceCode 15 calls getAepsBalanceInfo and
                        // serviceCode 14 calls getAepsBalanceInfoYbl; with requestFor 1, the split
                        // is on 16 between getAepsWithdrawal and getAepsWithdrawalYbl.
                        if (requestFor == 0) {
                            if (apiRequest!!.serviceCode.toInt() == 15) {
                                presenter.getAepsBalanceInfo(aepsBalanceCheckDetailInfo!!, config, apiRequest, fingerData!!)
                            } else {
                                presenter.getAepsBalanceInfoYbl(aepsBalanceCheckDetailInfo!!, config, apiRequest, fingerData!!)
                            }
                        } else {
                            if (apiRequest!!.serviceCode.toInt() == 16) {
                                presenter.getAepsWithdrawal(aepsWithdrawCheckDetailInfo!!, config, apiRequest, fingerData!!)
                            } else {
                                presenter.getAepsWithdrawalYbl(aepsWithdrawCheckDetailInfo!!, config, apiRequest, fingerData!!)
                            }
                        }
                    }

                } catch (e: Exception) {
                    Utility.showAlert(this, getString(R.string.unable_capture))
                    hideProgress()
                }
            }
        }

        // Request code 105 is the return from TransactionDetailActivity; its aeps_response is
        // copied into a new result intent so that the screen which launched this one receives it,
        // and this screen then closes.
        if (requestCode == 105 && resultCode == Activity.RESULT_OK && data!!.extras != null) {
            val bundle = data.extras
            if (bundle != null) {
                val bundleCome = bundle.getParcelable<AepsTransactionResponse>("aeps_response")!!
                Log.e(TAG, "budle_come: $bundleCome")
                val intent = Intent()
                val extraBundle = Bundle()
                extraBundle.putParcelable("aeps_response", bundleCome)
                intent.putExtras(extraBundle)
                viewActivity.setResult(Activity.RESULT_OK, intent)
                viewActivity.finish()
            }
        }
    }

    override fun balnceCheckSuccess() {
        // The presenter fills this response in the model before calling back, so it reflects the
        // latest API call.
        val details = doRetriveModel().getFingerprintScanActivityDomain().aepsTransactionResponse
        // RESPCODE 300 opens TransactionDetailActivity with type 0 and the balance mobile number,
        // and its result comes back under request code 105; any other code shows RESPMSG in an
        // alert, and dismissing it returns the same response as RESULT_OK.
        if (details.RESPCODE == 300) {
            val type = AepsTransactionResponseType().type
            val aeps = PaisaNikalApp.getGson().toJson(details, type)
            val intent = Intent(viewActivity, TransactionDetailActivity::class.java)
            intent.putExtra("AEPS_TRANSACTION", aeps)
            intent.putExtra("AEPS_TRANSACTION_TYPE", 0)
            intent.putExtra("MOBILE_NUMBER", aepsBalanceCheckDetailInfo!!.mobileNumber)
            startActivityForResult(intent, 105)
        } else {
            Utility.showAlert(viewActivity, "Error", details.RESPMSG, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent()
                    val extraBundle = Bundle()
                    extraBundle.putParcelable("aeps_response", details)
                    intent.putExtras(extraBundle)
                    viewActivity.setResult(Activity.RESULT_OK, intent)
                    viewActivity.finish()
                }
            })

        }
    }

    /**
     * Follows the same flow as balnceCheckSuccess, but passes type 1 and the withdrawal mobile
     * number.
     */
    override fun cashWithdrawalSuccess() {
        val details = doRetriveModel().getFingerprintScanActivityDomain().aepsTransactionResponse
        if (details.RESPCODE == 300) {
            val type = AepsTransactionResponseType().type
            val aeps = PaisaNikalApp.getGson().toJson(details, type)
            val intent = Intent(viewActivity, TransactionDetailActivity::class.java)
            intent.putExtra("AEPS_TRANSACTION", aeps)
            intent.putExtra("AEPS_TRANSACTION_TYPE", 1)
            intent.putExtra("MOBILE_NUMBER", aepsWithdrawCheckDetailInfo!!.mobileNumber)
            startActivityForResult(intent, 105)
        } else {
            Utility.showAlert(viewActivity, "Error", details.RESPMSG, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val intent = Intent()
                    val extraBundle = Bundle()
                    extraBundle.putParcelable("aeps_response", details)
                    intent.putExtras(extraBundle)
                    viewActivity.setResult(Activity.RESULT_OK, intent)
                    viewActivity.finish()
                }
            })
        }
    }

    /**
     * Writes the API error's code and message into the model's response, so the result returned
     * when the alert is dismissed carries them; RESPCODE is converted with toInt before it is
     * stored.
     */
    override fun onApiErrorOccured(apiErrorResponse: PaisaNikalApiResponse) {
        Log.e(TAG, "Error: $apiErrorResponse")
        val details = doRetriveModel().getFingerprintScanActivityDomain().aepsTransactionResponse
        details.RESPCODE = apiErrorResponse.RESPCODE.toInt()
        details.RESPMSG = apiErrorResponse.RESPMSG

        Utility.showAlert(viewActivity, "Error", apiErrorResponse.RESPMSG, object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent()
                val extraBundle = Bundle()
                extraBundle.putParcelable("aeps_response", details)
                intent.putExtras(extraBundle)
                viewActivity.setResult(Activity.RESULT_OK, intent)
                viewActivity.finish()
            }
        })
    }

    /**
     * Finishes with RESULT_CANCELED and an intent with no extras, unlike the other exits, which
     * attach aeps_response.
     */
    override fun onBackPressed() {
        val intent = Intent()
        viewActivity.setResult(Activity.RESULT_CANCELED, intent)
        viewActivity.finish()
    }

}
