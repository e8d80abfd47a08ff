/*
 * Collects the inputs for an AEPS cash withdrawal (Aadhaar or UID, bank, mobile number, amount and
 * the terms checkbox) and hands them to a fingerprint-capture activity, then passes that
 * activity's outcome back to the host activity. The host supplies the configuration and request
 * through onSetAepsTransactionRequest, which stores them in the arguments so that onViewCreated
 * can read them back. Tapping Proceed copies the fields into the model's aepsWithdrawDetailInfo
 * and calls the presenter; the presenter reads that model through doRetriveModel and calls back
 * through the view interface, such as proceedForWthdrawal. Results from the other screens come
 * back to onActivityResult under request codes 102 (QR scan), 103 (bank list) and 105
 * (fingerprint). The presenter's bus is registered in onViewCreated and unregistered in onDestroy.
 */
package com.bridera.epmoney.epmoneylib.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.bridera.epmoney.epmoneylib.mvp.model.AepsWithdrawFragmentModel
import com.bridera.epmoney.epmoneylib.mvp.presenter.AepsWithdrawFragmentPresenter
import com.bridera.epmoney.epmoneylib.mvp.presenter.AepsWithdrawFragmentPresenterImpl
import com.bridera.epmoney.epmoneylib.request_model.AepsWithdrawCheckDetailInfo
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

class AepsWithdrawFragment : BaseFragment(), AepsWithdrawFragmentPresenter.AepsWithdrawFragmentPresenterView,
    View.OnClickListener {

    private val TAG = "AepsWithdrawFragment"
    private val UID: String = "uid"
    /**
     * Built in onViewCreated, so doRetriveModel and the Proceed click only work after the view
     * exists.
     */
    private lateinit var model: AepsWithdrawFragmentModel
    private var configuration: PaisaNikalConfiguration? = null
    private var apiRequest: PaisaNikalRequest? = null
    private lateinit var mView: View
    /**
     * Stays null until a bank comes back from the bank list under request 103; Proceed copies
     * whatever value it holds at that moment.
     */
    private var bank: SelectBankResponse.DATA? = null

    private lateinit var presenter: AepsWithdrawFragmentPresenterImpl
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.epmoney_1568286816_fragment_aeps_withdraw, container, false)
        return mView
    }


    /**
     * Handed out by getSetAepsTransactionRequest so the host can push in its configuration and
     * request. The values only reach the screen if this runs before onViewCreated, because that is
     * the one place the arguments are read.
     */
    var onSetAepsTransactionRequest = object : OnSetAepsTransactionRequest {
        override fun setAepsTransactionRequest(
            paisaNikalConfiguration: PaisaNikalConfiguration,
            paisaNikalRequest: PaisaNikalRequest
        ) {
            Log.e(TAG, "config: $paisaNikalConfiguration")
            Log.e(TAG, "apiRequest: $paisaNikalRequest")
            apiRequest = paisaNikalRequest
            configuration = paisaNikalConfiguration
            // kept in the arguments, which outlive the fragment's recreation
            arguments = Bundle().apply {
                putParcelable("config", paisaNikalConfiguration)
                putParcelable("api_request", paisaNikalRequest)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Overwrites the fields with the copies in the arguments, so the values survive when the
        // fragment is recreated. If no arguments were set, the fields keep whatever the listener
        // assigned.
        arguments?.let {
            configuration = it.getParcelable("config")
            apiRequest = it.getParcelable("api_request")
        }

        model = AepsWithdrawFragmentModel(viewActivity as Context)
        presenter = AepsWithdrawFragmentPresenterImpl(this)
        // Paired with unRegisterBus in onDestroy.
        presenter.registerBus()

        configuration?.run {
            // The label becomes "UAT <version>" only when environment is exactly
            // "network_sand_box". Any other value gives "Version <version>", and a null
            // configuration leaves the label untouched.
            if (environment.isNotEmpty() &&
                environment.equals("network_sand_box")
            ) {
                mView.findViewById<TextView>(R.id.btnAppVersionCode).text =
                    "UAT ${Utility.getAppVersion(viewActivity)}"
            } else {
                mView.findViewById<TextView>(R.id.btnAppVersionCode).text =
                    "Version ${Utility.getAppVersion(viewActivity)}"
            }
        }

        apiRequest?.let {
            // A request that carries a mobile number fills in the mobile and amount fields and
            // disables both, so the user cannot edit them. The amount comes from the request even
            // if it is empty.
            if (it.mobileNumber.isNotEmpty()) {
                mView.findViewById<TextInputLayout>(R.id.tvAepsMobileNumber).run {
                    isErrorEnabled = false
                    isEnabled = false
                    editText!!.setText(it.mobileNumber)
                }

                mView.findViewById<TextInputLayout>(R.id.textInputLayoutEnterAmount).run {
                    isErrorEnabled = false
                    isEnabled = false
                    editText!!.setText(it.amount)
                }

            }
        }

        mView.findViewById<TextView>(R.id.tvAmount100).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.tvAmount100).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.tvAmount500).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.tvAmount1000).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.tvAmount2000).setOnClickListener(this)
        mView.findViewById<Button>(R.id.btnAepsProceed).setOnClickListener(this)
        mView.findViewById<TextInputEditText>(R.id.aepssearch_edtbank).setOnClickListener(this)
        mView.findViewById<TextView>(R.id.aeps_txttnc).setOnClickListener(this)

        // A tap on the right-hand drawable opens the QR scanner
        mView.findViewById<TextInputLayout>(R.id.inputAepsAadharMobile).editText!!.apply {
            setOnTouchListener(object : View.OnTouchListener {
                // The event is treated as a tap on the end drawable when the finger lifts at or
                // beyond the field's width minus the drawable's width. For example, in a 600px
                // field with a 48px icon, a lift at x ≥ 552 counts. Returning true consumes the
                // tap; returning false leaves the normal cursor and focus handling in place.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    if (event!!.action == MotionEvent.ACTION_UP) {
                        val aadharLayout = mView.findViewById<TextInputLayout>(R.id.inputAepsAadharMobile)
                        if (event.x >= (aadharLayout.editText!!.width - aadharLayout.editText!!.compoundDrawables.get(
                                2
                            ).bounds.width())
                        ) {
                            if (Utility.hasCameraPermission(viewActivity)) {
                                val intent = Intent(viewActivity, QRCodeScanActivity::class.java)
                                this@AepsWithdrawFragment.startActivityForResult(intent, 102)
                                return true
                            } else {
                                // Without camera permission, the presenter is asked to request it
                                // and the scanner does not open, so the user has to tap again
                                // after granting it.
                                presenter.askForCameraPermission()
                            }
                        }
                    }
                    return false
                }
            })
        }
    }

    override fun showProgress() {
        Utility.showProgressDialogApp(viewActivity, "")
    }

    override fun hideProgress() {
        Utility.hideProgressDialogApp()
    }

    /**
     * Differs from showSnackBar only in the true flag passed to Utility.showSnackBar. Both attach
     * to the activity's content view.
     */
    override fun showError(message: String) {
        Utility.showSnackBar(
            viewActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG, true,
            viewActivity
        )
    }

    override fun showSnackBar(message: String) {
        Utility.showSnackBar(
            viewActivity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG, false,
            viewActivity
        )
    }

    override fun showToast(message: String) {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.unRegisterBus()
    }

    override fun doRetriveModel(): AepsWithdrawFragmentModel {
        return model
    }

    /**
     * The host uses this to get the listener that delivers the configuration and request.
     */
    fun getSetAepsTransactionRequest(): OnSetAepsTransactionRequest {
        return onSetAepsTransactionRequest
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            // Each amount chip writes a fixed value into the amount field. tvAmount100 writes
            // "500", tvAmount500 writes "1000", tvAmount1000 writes "2000" and tvAmount2000 writes
            // "3000".
            R.id.tvAmount100 -> {
                mView.findViewById<TextInputLayout>(R.id.textInputLayoutEnterAmount).editText!!.setText(
                    "500"
                )
            }
            R.id.tvAmount500 -> {
                mView.findViewById<TextInputLayout>(R.id.textInputLayoutEnterAmount).editText!!.setText(
                    "1000"
                )
            }
            R.id.tvAmount1000 -> {
                mView.findViewById<TextInputLayout>(R.id.textInputLayoutEnterAmount).editText!!.setText(
                    "2000"
                )
            }
            R.id.tvAmount2000 -> {
                mView.findViewById<TextInputLayout>(R.id.textInputLayoutEnterAmount).editText!!.setText(
                    "3000"
                )
            }
            R.id.aepssearch_edtbank -> {
                // The configuration goes along so the bank list gets the same setup; the chosen
                // bank comes back under request 103.
                val intent = Intent(viewActivity, SelectBankActivity::class.java)
                intent.putExtra("config", configuration)
                startActivityForResult(intent, 103)
            }
            R.id.aeps_txttnc -> {
                startActivity(Intent(viewActivity, TermsAndConditionActivity::class.java))
            }
            R.id.btnAepsProceed -> {
                // Every value is copied from the fields into the model's detail info before the
                // presenter is called, because the presenter works from the model rather than from
                // the views.
                doRetriveModel().aepsWithdrawDetailInfo.run {
                    aadharNumber = mView.findViewById<TextInputLayout>(R.id.inputAepsAadharMobile)!!.editText!!.text.toString()
                    bank= this@AepsWithdrawFragment.bank
                    mobileNumber = mView.findViewById<TextInputLayout>(R.id.tvAepsMobileNumber)!!.editText!!.text.toString()
                    amount = mView.findViewById<TextInputLayout>(R.id.textInputLayoutEnterAmount)!!.editText!!.text.toString()
                    policyCheck = mView.findViewById<CheckBox>(R.id.aeps_chktnc).isChecked
                }
                presenter.proceedForAepsWithdraw()
            }
        }
    }

    /**
     * The detail info goes as a Gson JSON string under "AepsWithdrawCheckDetailInfo". The
     * configuration and request travel as parcelables under the same keys used in the arguments.
     * The outcome returns under request code 105.
     */
    override fun proceedForWthdrawal() {
        val bundle = Bundle()
        bundle.putParcelable("config", configuration)
        bundle.putParcelable("api_request", apiRequest)

        val type = object : TypeToken<AepsWithdrawCheckDetailInfo>() {}.type
        val json = PaisaNikalApp.getGson().toJson(doRetriveModel().aepsWithdrawDetailInfo, type)

        val intent = Intent(viewActivity, FingerprintScanActivity::class.java)

        intent.putExtra("AepsWithdrawCheckDetailInfo", json)
        intent.putExtras(bundle)
        startActivityForResult(intent, 105)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        // The scanner returns the scanned value under "uid", and it is written into the Aadhaar
        // number field. A cancelled scan changes nothing.
        if (data != null && requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {
                val uid = data.getStringExtra(UID)
                Log.e(TAG, "UID_COME: $uid")
                mView.findViewById<EditText>(R.id.edtAepsAadharNumber).setText(uid)
            }
        }

        if (data != null && requestCode == 103) {
            if (resultCode == Activity.RESULT_OK) {
                // The bank list returns its choice as JSON under "SelectedBank". It is parsed back
                // into the bank field here and its name is shown in the search box.
                val type = object : TypeToken<SelectBankResponse.DATA>() {}.type

                val stringExtra = data.getStringExtra("SelectedBank")
                bank = PaisaNikalApp.getGson().fromJson(stringExtra, type)
                mView.findViewById<TextInputEditText>(R.id.aepssearch_edtbank).setText(bank!!.bankName)
            }
        }

        // On success, the parcelable "aeps_response" is forwarded unchanged to the host activity,
        // which is then finished. The caller of that activity therefore receives the transaction
        // result directly.
        if (data != null && requestCode == 105) {
            if (resultCode == Activity.RESULT_OK && data.extras != null) {
                data.extras?.apply {
                    val aepsTransactionResponse =
                        getParcelable<AepsTransactionResponse>("aeps_response") as AepsTransactionResponse
                    Log.e(TAG, "budle_come: $aepsTransactionResponse")
                    val intent = Intent()
                    val bundle = Bundle()
                    bundle.putParcelable("aeps_response", aepsTransactionResponse)
                    intent.putExtras(bundle)
                    viewActivity.setResult(Activity.RESULT_OK, intent)
                    viewActivity.finish()
                }
            }
        }
        if (data != null && requestCode == 105) {
            if (resultCode == Activity.RESULT_CANCELED) {

                // On cancellation, a response is built locally with RESPCODE 601 and the localized
                // cancellation message. The host is finished with RESULT_CANCELED, so the caller
                // still gets an "aeps_response" extra in the same format.
                val aepsTransactionResponse = AepsTransactionResponse()
                aepsTransactionResponse.RESPCODE = 601
                aepsTransactionResponse.RESPMSG = resources.getString(R.string.transaction_has_canceled_by_user)

                val intent = Intent()
                val bundle = Bundle()
                bundle.putParcelable("aeps_response", aepsTransactionResponse)
                intent.putExtras(bundle)
                viewActivity.setResult(Activity.RESULT_CANCELED, intent)
                viewActivity.finish()
            }
        }
    }

}
