/*
 * Collects an Aadhaar number, mobile number, bank and terms acceptance for an AEPS balance check,
 * then hands off to fingerprint scanning and passes the transaction response back to the host
 * activity. A caller gets the listener from getSetAepsTransactionRequest and passes the
 * configuration and request into it. The listener stores them in the fields and in the fragment
 * arguments, and onViewCreated reads them back before building the model and presenter and wiring
 * the clicks. Pressing proceed fills the model's detail info and calls the presenter.
 * proceedForBalanceCheck, part of the presenter view contract, serializes that info and starts
 * fingerprint scanning. onActivityResult matches request codes 102 (QR scan), 103 (bank selection)
 * and 105 (fingerprint) to update fields or finish the host activity.
 */
package com.bridera.epmoney.epmoneylib.ui.fragment

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseFragment
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.mvp.model.AepsBalanceFragmentModel
import com.bridera.epmoney.epmoneylib.mvp.presenter.AepsBalanceFragmentPresenter
import com.bridera.epmoney.epmoneylib.mvp.presenter.AepsBalanceFragmentPresenterImpl
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckDetailInfo
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse
import com.bridera.epmoney.epmoneylib.ui.activity.FingerprintScanActivity
import com.bridera.epmoney.epmoneylib.ui.activity.QRCodeScanActivity
import com.bridera.epmoney.epmoneylib.ui.activity.SelectBankActivity
import com.bridera.epmoney.epmoneylib.ui.activity.TermsAndConditionActivity
import com.bridera.epmoney.epmoneylib.ui.listener.OnSetAepsTransactionRequest
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.gson.reflect.TypeToken

/**
 * Acts as the presenter's view and as the click listener for its own buttons, so each click routes
 * through onClick by view id.
 */
class AepsBalanceFragment : BaseFragment(), AepsBalanceFragmentPresenter.AepsBalanceFragmentPresenterView, View.OnClickListener {

    private val TAG = "AepsBalanceFragment"
    private val UID = "uid"
    /**
     * Stays null until a bank comes back under request code 103; it is copied into the detail info
     * on proceed whether or not one was chosen.
     */
    private var bank: SelectBankResponse.DATA? = null
    private lateinit var model: AepsBalanceFragmentModel
    private lateinit var presenter: AepsBalanceFragmentPresenterImpl
    private lateinit var mView: View
    /**
     * Writes the values to the fields and also replaces the whole arguments bundle with keys
     * "config" and "api_request", which onViewCreated reads back into the same fields.
     */
    var onSetAepsTransactionRequest: OnSetAepsTransactionRequest =
        object : OnSetAepsTransactionRequest {
            override fun setAepsTransactionRequest(
                configuration: PaisaNikalConfiguration,
                apiRequest: PaisaNikalRequest
            ) {
                Log.e(TAG, "config: $configuration")
                Log.e(TAG, "apiRequest: $apiRequest")
                this@AepsBalanceFragment.apiRequest = apiRequest
                this@AepsBalanceFragment.configuration = configuration
                // kept in the arguments, which outlive the fragment's recreation
                this@AepsBalanceFragment.arguments = Bundle().apply {
                    putParcelable("config", configuration)
                    putParcelable("api_request", apiRequest)
                }
            }
        }
    /**
     * Both fields are null until the listener runs or the arguments restore them; proceeding
     * dereferences apiRequest with !!, so it must be set first.
     */
    private var configuration: PaisaNikalConfiguration? = null
    private var apiRequest: PaisaNikalRequest? = null

    /**
     * Returns the same listener instance on every call.
     */
    fun getSetAepsTransactionRequest(): OnSetAepsTransactionRequest {
        return onSetAepsTransactionRequest
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.epmoney_1568286816_fragment_aeps_balance, container, false)
        return mView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Argument values overwrite whatever the listener put directly into the fields, so both
        // always hold the same objects once the view exists.
        arguments?.let {
            configuration = it.getParcelable("config")
            apiRequest = it.getParcelable("api_request")
        }


        //initiate model
        model = AepsBalanceFragmentModel(getViewActivity())

        //initiate presenter
        presenter = AepsBalanceFragmentPresenterImpl(this)

        //view binding
        requireView().findViewById<Button>(R.id.btnAepsProceedBalance).setOnClickListener(this)
        requireView().findViewById<TextInputEditText>(R.id.aepssearch_edtbank)
            .setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.aeps_txttnc).setOnClickListener(this)


        Log.e(TAG, "onViewCreated: ")
        // An environment of exactly "network_sand_box" labels the build as UAT; any other value
        // shows "Version". With no configuration the label keeps its layout text.
        if (configuration != null) {
            val env = configuration!!.environment
            if (env.isNotEmpty() && env == "network_sand_box") {
                requireView().findViewById<TextView>(R.id.btnAppVersionCode).text =
                    "UAT " + Utility.getAppVersion(getViewActivity())
            } else {
                requireView().findViewById<TextView>(R.id.btnAppVersionCode).text =
                    "Version " + Utility.getAppVersion(getViewActivity())
            }
        }


        // A non-empty mobile number from the request is prefilled and the field disabled so it
        // cannot be edited; an empty number leaves the field editable.
        if (apiRequest != null && apiRequest!!.mobileNumber.isNotEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.inputTextAepsMobileNumber).isErrorEnabled=false;
            requireView().findViewById<TextInputLayout>(R.id.inputTextAepsMobileNumber).isEnabled =
                false
            requireView().findViewById<TextInputLayout>(R.id.inputTextAepsMobileNumber).editText!!.setText(
                apiRequest!!.mobileNumber
            )
        }


        // A tap on the right-hand drawable of the Aadhaar field opens the QR scanner
        requireView().findViewById<TextInputLayout>(R.id.inputAepsAadharMobile).editText!!.setOnTouchListener(
            object : View.OnTouchListener {
                // Index 2 of getCompoundDrawables is the end drawable. For example, with an edit
                // text 600 px wide and a 48 px drawable, an ACTION_UP at x ≥ 552 counts as a tap
                // on the icon. The handler returns true only when the scanner is launched;
                // otherwise it returns false so normal touch handling still runs.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event!!.action == MotionEvent.ACTION_UP) {
                        if (event!!.x >= (requireView().findViewById<TextInputLayout>(R.id.inputAepsAadharMobile).editText!!.getWidth() - requireView().findViewById<TextInputLayout>(
                                R.id.inputAepsAadharMobile
                            ).editText!!.getCompoundDrawables().get(2).getBounds()
                                .width())
                        ) {
                            if (Utility.hasCameraPermission(getViewActivity())) {
                                // Allow Scanner to Use
                                val cameraScan =
                                    Intent(getViewActivity(), QRCodeScanActivity::class.java)
                                // Request code 102 is matched in onActivityResult, which writes
                                // the scanned uid into the Aadhaar field.
                                startActivityForResult(cameraScan, 102)
                                return true
                            } else {
                                presenter.askForCameraPermission()
                            }
                        }
                    }
                    return false
                }
            })

    }


    override fun showProgress() {
        Utility.showProgressDialogApp(getViewActivity(), "")
    }

    override fun hideProgress() {
        Utility.hideProgressDialogApp()
    }

    /**
     * Differs from showSnackBar only in the boolean flag passed to Utility.showSnackBar; both
     * attach to the activity's content view.
     */
    override fun showError(message: String) {
        Utility.showSnackBar(
            getViewActivity().findViewById(android.R.id.content),
            message,
            Snackbar.LENGTH_LONG,
            true,
            getViewActivity()
        )
    }

    override fun showSnackBar(message: String) {
        Utility.showSnackBar(
            getViewActivity().findViewById(android.R.id.content),
            message,
            Snackbar.LENGTH_LONG,
            false,
            getViewActivity()
        )
    }

    override fun doRetriveModel(): AepsBalanceFragmentModel {
        return model
    }

    override fun showToast(message: String) {

    }

    override fun onClick(view: View?) {

        when (view!!.id) {

            R.id.btnAepsProceedBalance -> {

                // Mutates the model's own detail object rather than a copy, so the presenter sees
                // these values through doRetriveModel.
                val aepsBalanceCheckDetailInfo = doRetriveModel().aepsBalanceCheckDetailInfo;
                aepsBalanceCheckDetailInfo.aadharNumber =
                    requireView().findViewById<TextInputLayout>(R.id.inputAepsAadharMobile).editText!!.text.toString()
                aepsBalanceCheckDetailInfo.bank = bank
                aepsBalanceCheckDetailInfo.mobileNumber =
                    requireView().findViewById<TextInputLayout>(R.id.inputTextAepsMobileNumber).editText!!.text.toString()
                aepsBalanceCheckDetailInfo.policyCheck =
                    requireView().findViewById<CheckBox>(R.id.aeps_chktnc).isChecked
                // Latitude, longitude and imei come from the caller's request, not from the
                // screen.
                aepsBalanceCheckDetailInfo.latitude = apiRequest!!.latitude
                aepsBalanceCheckDetailInfo.longitude = apiRequest!!.longitude
                aepsBalanceCheckDetailInfo.imei = apiRequest!!.imei

                presenter.proceedForAepsBalanceCheck()

            }
            R.id.aepssearch_edtbank -> {
                val intent = Intent(getViewActivity(), SelectBankActivity::class.java)
                intent.putExtra("config", configuration)
                // The configuration travels with the intent; the chosen bank returns as JSON under
                // "SelectedBank" with request code 103.
                startActivityForResult(intent, 103)
            }
            R.id.aeps_txttnc ->{
                startActivity(Intent(getViewActivity(),TermsAndConditionActivity ::class.java))
            }
        }

    }

    /**
     * Serializes the detail info to a JSON string with Gson, passes it under
     * "AepsBalanceCheckDetailInfo" alongside config and api_request, and waits for request code
     * 105.
     */
    override fun proceedForBalanceCheck() {
        val bundle = Bundle()
        bundle.putParcelable("config", configuration)
        bundle.putParcelable("api_request", apiRequest)
        val type = object : TypeToken<AepsBalanceCheckDetailInfo>() {}.type
        var detailInfoJson = PaisaNikalApp.getGson().toJson(this.doRetriveModel().aepsBalanceCheckDetailInfo, type)

        val intent = Intent(getViewActivity(), FingerprintScanActivity::class.java)
        intent.putExtra("AepsBalanceCheckDetailInfo",detailInfoJson)
        intent.putExtras(bundle)
        startActivityForResult(intent, 105)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == 101 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val cameraScan = Intent(getViewActivity(), QRCodeScanActivity::class.java)
            startActivityForResult(cameraScan, 102)

        } else if (requestCode == 101 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The uid extra from the QR scanner is placed into edtAepsAadharNumber, which onClick
        // reads through the inputAepsAadharMobile layout.
        if (data != null && requestCode == 102 && resultCode == Activity.RESULT_OK) {
            val UID_COME: String? = data.getStringExtra(UID)
            Log.e(TAG, "UID_COME: $UID_COME")
            requireView().findViewById<EditText>(R.id.edtAepsAadharNumber).setText(UID_COME)

        }

        if (data != null && requestCode == 103 && resultCode == Activity.RESULT_OK) {

            // Deserializes the bank from its JSON extra and shows its bankName in the search
            // field, which also serves as the button that reopens bank selection.
            val type = object : TypeToken<SelectBankResponse.DATA?>() {}.type
            var bankDetails: String? = data.getStringExtra("SelectedBank")
            bank =
                PaisaNikalApp.getGson().fromJson(bankDetails, type)
            requireView().findViewById<TextInputEditText>(R.id.aepssearch_edtbank)
                .setText(bank!!.bankName)
        }



        // On success the response parcelable is forwarded under the same "aeps_response" key with
        // RESULT_OK, and the host activity finishes so its caller receives it.
        if (data != null && requestCode == 105 && resultCode == Activity.RESULT_OK) {
            val bundle = data!!.extras
            if (bundle != null) {
                val aepsTransactionResponse: AepsTransactionResponse =
                    bundle.getParcelable<AepsTransactionResponse>("aeps_response")
                Log.e(TAG, "budle_come: $aepsTransactionResponse")
                val intent = Intent()
                val resultBundle = Bundle()
                resultBundle.putParcelable("aeps_response", aepsTransactionResponse)
                intent.putExtras(resultBundle)
                getViewActivity().setResult(Activity.RESULT_OK, intent)
                getViewActivity().finish()
            }
        }

        // Cancellation is only handled when data is non-null. It builds a response with RESPCODE
        // 601 and the localized cancel message, then finishes the host activity with
        // RESULT_CANCELED.
        if (data != null && requestCode == 105 && resultCode == Activity.RESULT_CANCELED) {
            val aepsTransactionResponse = AepsTransactionResponse()
            aepsTransactionResponse.RESPCODE = 601
            aepsTransactionResponse.RESPMSG =
                resources.getString(R.string.transaction_has_canceled_by_user)
            val intent = Intent()
            val resultBundle = Bundle()
            resultBundle.putParcelable("aeps_response", aepsTransactionResponse)
            intent.putExtras(resultBundle)
            getViewActivity().setResult(Activity.RESULT_CANCELED, intent)
            getViewActivity().finish()
        }

    }

}
