/*
 * Drives a fingerprint-capture screen: it starts an external capture app, checks a PidData XML
 * reply for a device error, sends balance-enquiry and cash-withdrawal requests, and reports each
 * outcome to its view. The four request methods all write into the same request object that the
 * view owns (doRetriveModel), fill it with the customer fields, the biometric string and header
 * values, and then pass it to the repository. A successful reply is stored in the view's domain
 * model before the view is told of success. Transport failures and APIError events from the bus
 * both become a PaisaNikalApiResponse for onApiErrorOccured. Bus errors arrive only between
 * registerBus and unRegisterBus.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.util.Log

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.apihelper.ApiRepository
import com.bridera.epmoney.epmoneylib.apihelper.RestApiImpl
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckDetailInfo
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckRequest
import com.bridera.epmoney.epmoneylib.request_model.AepsWithdrawCheckDetailInfo
import com.bridera.epmoney.epmoneylib.request_model.finger_model.uid.PidOptions
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse
import com.bridera.epmoney.epmoneylib.utils.ConnectivityReviever
import com.bridera.epmoney.epmoneylib.utils.Utility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.json.JSONException
import org.json.JSONObject
import org.json.XML

/**
 * Its only state is the view, the app-wide bus and its own repository. The request callbacks read
 * the view field when they run, so they reach whatever view is set at that moment.
 */
class FingerprintActivityPresenterImpl(view: FingerprintActivityPresenter.FingerprintActivityView) : FingerprintActivityPresenter {

    /** View reference*/
    var view: FingerprintActivityPresenter.FingerprintActivityView = view

    /** Event Bus*/
    private val mEventBus: EventBus = PaisaNikalApp.getEventBus()

    /**RestApi Service Interface*/
    private val repository: ApiRepository = RestApiImpl()

    /**
     * Returns true only when the XML parses, contains PidData with a Resp child, and errCode is
     * zero or absent. Every other case returns false, but only a positive errCode shows an alert.
     */
    override fun isValidResponse(data: String): Boolean {
        try {
            // org.json turns elements into nested objects and attributes into keys, so
            // <PidData><Resp errCode="0"/></PidData> gives PidData.Resp.errCode = 0.
            val jsonObject = XML.toJSONObject(data)
            val pidDataResponse: JSONObject? = jsonObject.optJSONObject("PidData")

            // A reply without PidData, or without Resp inside it, skips both branches and reaches
            // the final false without telling the user.
            if (pidDataResponse != null) {
                val resp = pidDataResponse.optJSONObject("Resp")
                if (resp != null) {
                    // optInt yields 0 when errCode is missing or not numeric, so such a Resp
                    // counts as a success.
                    val errCode = resp.optInt("errCode")
                    // For example, errCode="3" shows errInfo in an alert and returns false, while
                    // errCode="0" returns true.
                    if (errCode > 0) {
                        //Error
                        val errorInfo = resp.getString("errInfo")
                        // The view's activity is used as the Context, so the alert appears on the
                        // fingerprint screen itself.
                        Utility.showAlert((view.getViewActivity() as Context), errorInfo)

                        return false
                    } else {
                        //Success
                        return true
                    }
                }
            }
        } catch (e: JSONException) {
            // Malformed XML is only logged here; the caller sees false.
            e.printStackTrace()

        }

        return false
    }

    /**
     * Because onItemsResponse subscribes as sticky, an APIError posted before registration is
     * delivered as soon as this runs.
     */
    override fun registerBus() {
        mEventBus.register(this)
    }

    /**
     * After this, APIError events stay on the bus until a registered subscriber takes them.
     */
    override fun unRegisterBus() {
        mEventBus.unregister(this)
    }

    /**
     * This method handle Api responses for onError
     * @param event - Api Error Response*/
    @Subscribe(sticky = true)
    fun onItemsResponse(event: APIError) {
        /** Hiding Progress*/
        view.hideProgress()

        // Maps the bus error into the same response type that the transport-failure paths build,
        // so the view has a single error handler.
        val response: PaisaNikalApiResponse = PaisaNikalApiResponse()
        // The numeric HTTP code becomes text, e.g. 404 becomes "404".
        response.RESPCODE = event.httpErrorCode.toString()
        response.RESPMSG = event.message

        // Transaction details are copied only when the error carries data; otherwise response.data
        // keeps whatever value the constructor gave it.
        if (event.data != null) {
            val data = AepsTransactionResponse.DATA()
            data.status = event.data!!.status
            data.txnDate = event.data!!.txnDate
            data.paidAmount = event.data!!.paidAmount
            response.data = data
        }

        // The progress indicator is hidden before the view is told of the error.
        view.onApiErrorOccured(response)

        // Removing the sticky event after handling stops a later registerBus, such as one after
        // the screen is recreated, from replaying the same error.
        mEventBus.removeStickyEvent(event)
    }

    /**
     * Cancels the calls queued or running on the dispatcher of the shared client from
     * PaisaNikalApp.
     */
    override fun cancelAllRequest() {
        /*Cancelling all remaining tasks */
        PaisaNikalApp.getClient().dispatcher().cancelAll()
    }

    /**
     * Sends a capture request to the app named by devicePackageName. Its reply comes back through
     * the activity's result callback, not through this presenter.
     */
    override fun openFingerScanner(devicePackageName: String, serviceCode: String) {
        try {
            var pidOptions: String? = null

            // serviceCode is compared as text. "15" or "16" selects getPIDOptions("0"); any other
            // value, including "015", selects "1".
            if (serviceCode == 15.toString() || serviceCode == 16.toString()) {
                pidOptions = PidOptions.getPIDOptions("0")
            } else {
                pidOptions = PidOptions.getPIDOptions("1")
            }

            if (pidOptions != null) {
                Log.e("PidOptions", pidOptions)
                val intent = Intent()
                // Setting the package makes the intent explicit, so only that app can answer the
                // capture action. If no such app is installed, startActivityForResult throws and
                // the catch below handles it.
                intent.setPackage(devicePackageName)
                intent.action = "in.gov.uidai.rdservice.fp.CAPTURE"
                intent.putExtra("PID_OPTIONS", pidOptions)

                // The result reaches the activity's onActivityResult with request code 104, so
                // that handler must check for the same number.
                view.getViewActivity().startActivityForResult(intent, 104)
            }
        } catch (e: Exception) {

            // Any failure here is logged and swallowed, and the view receives no error.
            Log.e("Error", "" + e.toString())

        }
    }

    /**
     * Builds and sends a balance enquiry. The view, config, apiRequest and the bank inside the
     * detail info must be usable, and nothing is sent when the device is offline.
     */
    override fun getAepsBalanceInfo(aepsBalanceCheckDetailInfo: AepsBalanceCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String) {
        /*Cheking network Connection*/
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            /** Setting value to model**/
            val aepsBalanceCheckRequest: AepsBalanceCheckRequest = view.doRetriveModel().aepsBalanceCheckRequest
            // bank, apiRequest and config are dereferenced with !!, so a null in any of them
            // throws NullPointerException before the request is sent.
            aepsBalanceCheckRequest.dATA.IIN = aepsBalanceCheckDetailInfo.bank!!.bankIin
            // Spaces are stripped, e.g. "1234 5678 9012" becomes "123456789012".
            aepsBalanceCheckRequest.dATA.aadharNumber = aepsBalanceCheckDetailInfo.aadharNumber.replace(" ", "")
            aepsBalanceCheckRequest.dATA.mobileNumber = aepsBalanceCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.agree = true
            aepsBalanceCheckRequest.dATA.biometricData = fingerData
            aepsBalanceCheckRequest.dATA.ORDERID = apiRequest!!.orderId
            // The mobile number fills mobileNumber, CN and the payment ID.
            aepsBalanceCheckRequest.dATA.CN = aepsBalanceCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.REQFROM = "APP"
            aepsBalanceCheckRequest.dATA.latitude = aepsBalanceCheckDetailInfo.latitude
            aepsBalanceCheckRequest.dATA.longitude = aepsBalanceCheckDetailInfo.longitude
            aepsBalanceCheckRequest.dATA.imei = aepsBalanceCheckDetailInfo.imei
            /**SetHeaderData*/
            aepsBalanceCheckRequest.hEADER.AID = config!!.agentId
            // A balance enquiry moves no money, so every amount is zero: CUSTOMERCHARGE as an Int,
            // the others as the string "0".
            aepsBalanceCheckRequest.hEADER.CUSTOMERCHARGE = 0
            aepsBalanceCheckRequest.hEADER.OP = "ICICIAEPS"
            aepsBalanceCheckRequest.hEADER.ST = "BALANCEINFO"
            aepsBalanceCheckRequest.hEADER.PAYABLEAMOUNT = "0"
            // UDID is the platform's ANDROID_ID. From Android 8 onward this value differs per
            // app-signing key as well as per device and user.
            aepsBalanceCheckRequest.hEADER.UDID = Settings.Secure.getString(view.getViewActivity().contentResolver, Settings.Secure.ANDROID_ID)
            aepsBalanceCheckRequest.hEADER.TXNAMOUNT = "0"
            aepsBalanceCheckRequest.hEADER.totalPrice = "0"
            aepsBalanceCheckRequest.hEADER.pAYMENT.ID = aepsBalanceCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.hEADER.pAYMENT.MODE = "CASH"


            /*Showing Progress Bar*/
            view.showProgress()

            // On success the progress is hidden, the response is stored, and then the view is
            // notified, so balnceCheckSuccess can read the stored reply. A null response throws at
            // the !!.
            repository.apiAepsBalanceCheck(aepsBalanceCheckRequest, { response ->
                /*Hiding Progress bar*/
                view.hideProgress()
                // Setting Response Data
                view.doRetriveModel().fingerprintScanActivityDomain.aepsTransactionResponse = response!!
                // On Api Success responses
                view.balnceCheckSuccess()

            }, { throwable ->
                // Hiding Progress
                view.hideProgress()
                // A null throwable only hides the progress and reports nothing to the view.
                if (throwable != null) {
                    val transactionResponse = PaisaNikalApiResponse()
                    // Every transport failure in this class uses this fixed RESPCODE. The message
                    // falls back to toString() when the throwable has no message.
                    transactionResponse.RESPCODE = "555"
                    transactionResponse.RESPMSG = "Something wants wrong. " + (throwable.message ?: throwable.toString())
                    view.onApiErrorOccured(transactionResponse)
                }
            })
        } else {
            // The offline text comes from the library's string resources.
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * Fills the same view-owned request object as the balance methods. Each field those methods
     * set is overwritten here, so no balance values carry over into a withdrawal.
     */
    override fun getAepsWithdrawal(aepsWithdrawCheckDetailInfo: AepsWithdrawCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String) {
        /*Cheking network Connection*/
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            /** Setting value to model**/
            val aepsBalanceCheckRequest: AepsBalanceCheckRequest = view.doRetriveModel().aepsBalanceCheckRequest
            // The same !! preconditions on bank, apiRequest and config apply as in
            // getAepsBalanceInfo.
            aepsBalanceCheckRequest.dATA.IIN = aepsWithdrawCheckDetailInfo.bank!!.bankIin
            aepsBalanceCheckRequest.dATA.aadharNumber = aepsWithdrawCheckDetailInfo.aadharNumber.replace(" ", "")
            aepsBalanceCheckRequest.dATA.mobileNumber = aepsWithdrawCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.agree = true
            aepsBalanceCheckRequest.dATA.biometricData = fingerData
            aepsBalanceCheckRequest.dATA.ORDERID = apiRequest!!.orderId
            aepsBalanceCheckRequest.dATA.CN = aepsWithdrawCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.REQFROM = "APP"
            aepsBalanceCheckRequest.dATA.latitude = aepsWithdrawCheckDetailInfo.latitude
            aepsBalanceCheckRequest.dATA.longitude = aepsWithdrawCheckDetailInfo.longitude
            aepsBalanceCheckRequest.dATA.imei = aepsWithdrawCheckDetailInfo.imei
            /**SetHeaderData*/
            aepsBalanceCheckRequest.hEADER.AID = config!!.agentId
            aepsBalanceCheckRequest.hEADER.CUSTOMERCHARGE = 0
            aepsBalanceCheckRequest.hEADER.OP = "ICICIAEPS"
            // ST "WITHDRAWAL" and the amounts below are the only header values that differ from
            // getAepsBalanceInfo.
            aepsBalanceCheckRequest.hEADER.ST = "WITHDRAWAL"
            // PAYABLEAMOUNT and TXNAMOUNT both take the entered amount unchanged, e.g. "500" for
            // both, while totalPrice stays "0".
            aepsBalanceCheckRequest.hEADER.PAYABLEAMOUNT = aepsWithdrawCheckDetailInfo.amount
            aepsBalanceCheckRequest.hEADER.UDID = Settings.Secure.getString(view.getViewActivity().contentResolver, Settings.Secure.ANDROID_ID)
            aepsBalanceCheckRequest.hEADER.TXNAMOUNT = aepsWithdrawCheckDetailInfo.amount
            aepsBalanceCheckRequest.hEADER.totalPrice = "0"
            aepsBalanceCheckRequest.hEADER.pAYMENT.ID = aepsWithdrawCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.hEADER.pAYMENT.MODE = "CASH"


            /*Showing Progress Bar*/
            view.showProgress()

            // This takes the same path as the balance call, except that a stored reply leads to
            // cashWithdrawalSuccess.
            repository.apiAepsCashWithdrawal(aepsBalanceCheckRequest, { response ->
                /*Hiding Progress bar*/
                view.hideProgress()
                // Setting Response Data
                view.doRetriveModel().fingerprintScanActivityDomain.aepsTransactionResponse = response!!
                // On Api Success responses
                view.cashWithdrawalSuccess()

            }, { throwable ->
                // Hiding Progress
                view.hideProgress()
                // A failed withdrawal is reported with the same fixed RESPCODE and message format
                // as a failed balance enquiry.
                if (throwable != null) {
                    val transactionResponse = PaisaNikalApiResponse()
                    transactionResponse.RESPCODE = "555"
                    transactionResponse.RESPMSG = "Something wants wrong. " + (throwable.message ?: throwable.toString())
                    view.onApiErrorOccured(transactionResponse)
                }
            })
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * Matches getAepsBalanceInfo field for field, except for the OP value and the repository call.
     */
    override fun getAepsBalanceInfoYbl(aepsBalanceCheckDetailInfo: AepsBalanceCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String) {
        /*Cheking network Connection*/
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            /** Setting value to model**/
            val aepsBalanceCheckRequest: AepsBalanceCheckRequest = view.doRetriveModel().aepsBalanceCheckRequest
            aepsBalanceCheckRequest.dATA.IIN = aepsBalanceCheckDetailInfo.bank!!.bankIin
            aepsBalanceCheckRequest.dATA.aadharNumber = aepsBalanceCheckDetailInfo.aadharNumber.replace(" ", "")
            aepsBalanceCheckRequest.dATA.mobileNumber = aepsBalanceCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.agree = true
            aepsBalanceCheckRequest.dATA.biometricData = fingerData
            aepsBalanceCheckRequest.dATA.ORDERID = apiRequest!!.orderId
            aepsBalanceCheckRequest.dATA.CN = aepsBalanceCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.REQFROM = "APP"
            aepsBalanceCheckRequest.dATA.latitude = aepsBalanceCheckDetailInfo.latitude
            aepsBalanceCheckRequest.dATA.longitude = aepsBalanceCheckDetailInfo.longitude
            aepsBalanceCheckRequest.dATA.imei = aepsBalanceCheckDetailInfo.imei
            /**SetHeaderData*/
            aepsBalanceCheckRequest.hEADER.AID = config!!.agentId
            aepsBalanceCheckRequest.hEADER.CUSTOMERCHARGE = 0
            // OP is the only request value that differs from getAepsBalanceInfo.
            aepsBalanceCheckRequest.hEADER.OP = "AEPS"
            aepsBalanceCheckRequest.hEADER.ST = "BALANCEINFO"
            aepsBalanceCheckRequest.hEADER.PAYABLEAMOUNT = "0"
            aepsBalanceCheckRequest.hEADER.UDID = Settings.Secure.getString(view.getViewActivity().contentResolver, Settings.Secure.ANDROID_ID)
            aepsBalanceCheckRequest.hEADER.TXNAMOUNT = "0"
            aepsBalanceCheckRequest.hEADER.totalPrice = "0"
            aepsBalanceCheckRequest.hEADER.pAYMENT.ID = aepsBalanceCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.hEADER.pAYMENT.MODE = "CASH"


            /*Showing Progress Bar*/
            view.showProgress()

            // The success path stores the reply and then calls balnceCheckSuccess, as the other
            // balance method does.
            repository.apiAepsBalanceCheckYbl(aepsBalanceCheckRequest, { response ->
                /*Hiding Progress bar*/
                view.hideProgress()
                // Setting Response Data
                view.doRetriveModel().fingerprintScanActivityDomain.aepsTransactionResponse = response!!
                // On Api Success responses
                view.balnceCheckSuccess()

            }, { throwable ->
                // Hiding Progress
                view.hideProgress()
                if (throwable != null) {
                    val transactionResponse = PaisaNikalApiResponse()
                    transactionResponse.RESPCODE = "555"
                    transactionResponse.RESPMSG = "Something wants wrong. " + (throwable.message ?: throwable.toString())
                    view.onApiErrorOccured(transactionResponse)
                }
            })
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    /**
     * Matches getAepsWithdrawal, except for the OP value and the repository call.
     */
    override fun getAepsWithdrawalYbl(aepsWithdrawCheckDetailInfo: AepsWithdrawCheckDetailInfo, config: PaisaNikalConfiguration?, apiRequest: PaisaNikalRequest?, fingerData: String) {
        /*Cheking network Connection*/
        if (ConnectivityReviever.isNetworkConnected(view.getViewActivity() as Context)) {
            /** Setting value to model**/
            val aepsBalanceCheckRequest: AepsBalanceCheckRequest = view.doRetriveModel().aepsBalanceCheckRequest
            aepsBalanceCheckRequest.dATA.IIN = aepsWithdrawCheckDetailInfo.bank!!.bankIin
            aepsBalanceCheckRequest.dATA.aadharNumber = aepsWithdrawCheckDetailInfo.aadharNumber.replace(" ", "")
            aepsBalanceCheckRequest.dATA.mobileNumber = aepsWithdrawCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.agree = true
            aepsBalanceCheckRequest.dATA.biometricData = fingerData
            aepsBalanceCheckRequest.dATA.ORDERID = apiRequest!!.orderId
            aepsBalanceCheckRequest.dATA.CN = aepsWithdrawCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.dATA.REQFROM = "APP"
            aepsBalanceCheckRequest.dATA.latitude = aepsWithdrawCheckDetailInfo.latitude
            aepsBalanceCheckRequest.dATA.longitude = aepsWithdrawCheckDetailInfo.longitude
            aepsBalanceCheckRequest.dATA.imei = aepsWithdrawCheckDetailInfo.imei
            /**SetHeaderData*/
            aepsBalanceCheckRequest.hEADER.AID = config!!.agentId
            aepsBalanceCheckRequest.hEADER.CUSTOMERCHARGE = 0
            // OP is again the only value that differs from the matching withdrawal method.
            aepsBalanceCheckRequest.hEADER.OP = "AEPS"
            aepsBalanceCheckRequest.hEADER.ST = "WITHDRAWAL"
            // As in getAepsWithdrawal, the amount string is sent unchanged as both payable and
            // transaction amount.
            aepsBalanceCheckRequest.hEADER.PAYABLEAMOUNT = aepsWithdrawCheckDetailInfo.amount
            aepsBalanceCheckRequest.hEADER.UDID = Settings.Secure.getString(view.getViewActivity().contentResolver, Settings.Secure.ANDROID_ID)
            aepsBalanceCheckRequest.hEADER.TXNAMOUNT = aepsWithdrawCheckDetailInfo.amount
            aepsBalanceCheckRequest.hEADER.totalPrice = "0"
            aepsBalanceCheckRequest.hEADER.pAYMENT.ID = aepsWithdrawCheckDetailInfo.mobileNumber
            aepsBalanceCheckRequest.hEADER.pAYMENT.MODE = "CASH"


            /*Showing Progress Bar*/
            view.showProgress()

            // Reports success through cashWithdrawalSuccess once the reply is stored in the domain
            // model.
            repository.apiAepsCashWithdrawalYbl(aepsBalanceCheckRequest, { response ->
                /*Hiding Progress bar*/
                view.hideProgress()
                // Setting Response Data
                view.doRetriveModel().fingerprintScanActivityDomain.aepsTransactionResponse = response!!
                // On Api Success responses
                view.cashWithdrawalSuccess()

            }, { throwable ->
                // Hiding Progress
                view.hideProgress()
                if (throwable != null) {
                    val transactionResponse = PaisaNikalApiResponse()
                    transactionResponse.RESPCODE = "555"
                    transactionResponse.RESPMSG = "Something wants wrong. " + (throwable.message ?: throwable.toString())
                    view.onApiErrorOccured(transactionResponse)
                }
            })
        } else {
            view.showError(view.getViewActivity().getString(R.string.no_internet_connection))
        }
    }

    override fun onError(message: String) {

    }

    /**
     * Returns RESULT_CANCELED with an empty intent, so the caller's onActivityResult sees a
     * cancellation, and then closes the screen.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        view.getViewActivity().setResult(Activity.RESULT_CANCELED, returnIntent)
        view.getViewActivity().finish()
    }
}
