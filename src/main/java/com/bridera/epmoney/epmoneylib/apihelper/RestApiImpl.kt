/*
 * Sends each repository request to the matching RestApi endpoint and routes the reply back to the
 * caller. Every method serializes its request object with the Gson instance from
 * PaisaNikalApp.getGsonWithExpose(), wraps the JSON through Utility.getRequest, runs the call on a
 * new RxJava thread and delivers the result on the Android main thread. Replies go three ways: to
 * the success handler, to the shared EventBus as an APIError when a method's own success check
 * fails, or to the failure handler when the stream emits an error. The RestApi and EventBus are
 * taken from PaisaNikalApp at construction, and updateRepo swaps in a fresh RestApi.
 */
package com.bridera.epmoney.epmoneylib.apihelper

import android.util.Log

import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.model.APIError
import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckRequest
import com.bridera.epmoney.epmoneylib.request_model.AgentAvailabilityCheckRequest
import com.bridera.epmoney.epmoneylib.request_model.AtmTransactionRequest
import com.bridera.epmoney.epmoneylib.request_model.BankListRequest
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.CheckAgentAvailabilityResponse
import com.bridera.epmoney.epmoneylib.response_model.MicroTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse
import com.bridera.epmoney.epmoneylib.utils.Utility

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

class RestApiImpl : ApiRepository {
    private val TAG: String = "RestApiImpl"
    /**
     * Every API method dereferences this with !!, so it must be non-null before any call; a null
     * here throws NullPointerException at the call site rather than reaching a handler.
     */
    private var mRestApi: RestApi? = null
    /**
     * Receives APIError objects for replies that arrive but fail a method's success check; in that
     * case neither caller handler runs, so callers must also listen on this bus.
     */
    internal var mEventBus: EventBus

    init {
        // Both dependencies are read once here, so PaisaNikalApp must already provide them when
        // this class is constructed.
        mRestApi = PaisaNikalApp.getRestApi()
        mEventBus = PaisaNikalApp.getEventBus()
    }

    /**
     * Calls made after this use the RestApi currently held by PaisaNikalApp; requests already
     * subscribed keep running on the instance they started with.
     */
    override fun updateRepo() {
        mRestApi = null
        mRestApi = PaisaNikalApp.getRestApi()
    }

    override fun apiCheckAgentAvailability(
        request: AgentAvailabilityCheckRequest,
        successHandler: (CheckAgentAvailabilityResponse) -> Unit,
        failereHandler: (error: Throwable) -> Unit
    ) {
        // Only RESPCODE 200 reaches successHandler. Transport or parsing errors go to
        // failereHandler after being logged.
        mRestApi!!.doCheckAgentAvailability(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // For example, a reply with RESPCODE 404 becomes APIError(httpErrorCode = 404,
                // message = RESPMSG) on the bus, and the caller's handlers are not invoked.
                if (it.RESPCODE == 200) {
                    successHandler.invoke(it)
                } else {
                    val error = APIError()
                    error.httpErrorCode = it.RESPCODE
                    error.message = it.RESPMSG
                    mEventBus.post(error)
                }
            }, {
                // printStackTrace writes the trace to standard error and returns Unit, so this log
                // line carries the text of that Unit value rather than the trace.
                Log.e(TAG, "Error_from_throw: ${it.printStackTrace()}")
                Log.e(TAG, "Error_from_throw_mesg: ${it.message}")
                failereHandler.invoke(it)
            })
    }

    override fun apiGetListOfBank(
        request: BankListRequest,
        successHandler: (SelectBankResponse) -> Unit,
        failereHandler: (error: Throwable) -> Unit
    ) {
        // Stream errors here go through FailureHandlerConsumer, which wraps failereHandler as the
        // error consumer.
        mRestApi!!.doGetBankList(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Success is judged by the bank list, not by a response code. An empty dATA list
                // posts APIError with the fixed code 420 and the server's RESPMSG.
                if (it.dATA.isNotEmpty())
                    successHandler.invoke(it)
                else {
                    mEventBus.post(APIError(420, it.RESPMSG))
                }
            }, FailureHandlerConsumer(failereHandler))
    }

    override fun apiAepsBalanceCheck(
        request: AepsBalanceCheckRequest,
        successHandler: (AepsTransactionResponse) -> Unit,
        failereHandler: (error: Throwable) -> Unit
    ) {
        // No status check is applied. Every emitted response goes to successHandler, so the caller
        // has to inspect the response fields itself.
        mRestApi!!.doCheckAepsBalance(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ successHandler.invoke(it) }, {
                failereHandler.invoke(it)
            })
    }

    override fun apiAepsCashWithdrawal(
        request: AepsBalanceCheckRequest,
        successHandler: (AepsTransactionResponse) -> Unit,
        failereHandler: (error: Throwable) -> Unit
    ) {
        // Reuses AepsBalanceCheckRequest as its body and, like the balance check, passes every
        // emitted response to successHandler unchecked.
        mRestApi!!.doAepsWithdrawal(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ successHandler.invoke(it) }, {
                failereHandler.invoke(it)
            })
    }

    override fun apiCheckAtmBalance(
        request: AtmTransactionRequest,
        successHandler: (MicroTransactionResponse) -> Unit,
        failereHandelr: (error: Throwable) -> Unit
    ) {
        mRestApi!!.doCheckAtmBalance(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // RESPCODE is converted with toInt(), and only 301 counts as success. For example,
                // 301 calls successHandler, while 500 posts APIError(500, RESPMSG). If the
                // conversion throws, RxJava 2's lambda subscriber disposes the stream and passes
                // the exception to the error consumer.
                if (it.RESPCODE.toInt() == 301)
                    successHandler.invoke(it)
                else
                    mEventBus.post(APIError(it.RESPCODE.toInt(), it.RESPMSG))
            }, {
                failereHandelr.invoke(it)
            })
    }

    override fun apiCashWithdrawalAtm(
        request: AtmTransactionRequest,
        successHandler: (MicroTransactionResponse) -> Unit,
        failerHandler: (error: Throwable) -> Unit
    ) {
        // Uses the same rule as apiCheckAtmBalance: only RESPCODE 301 reaches successHandler, and
        // any other code is posted to the bus.
        mRestApi!!.doCashWithdrawalAtm(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.RESPCODE.toInt() == 301)
                    successHandler.invoke(it)
                else
                    mEventBus.post(APIError(it.RESPCODE.toInt(), it.RESPMSG))
            }, {
                failerHandler.invoke(it)
            })
    }

    override fun apiCashWithdrawalFinoAeps(
        request: AtmTransactionRequest,
        successHandler: (MicroTransactionResponse) -> Unit,
        failerHandler: (error: Throwable) -> Unit
    ) {
        // Uses the same 301-only success rule as the ATM methods, against the
        // doCashWithdrawalFinoAeps endpoint.
        mRestApi!!.doCashWithdrawalFinoAeps(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.RESPCODE.toInt() == 301)
                    successHandler.invoke(it)
                else
                    mEventBus.post(APIError(it.RESPCODE.toInt(), it.RESPMSG))
            }, {
                failerHandler.invoke(it)
            })
    }

    override fun apiCheckFinoAepsBalance(
        request: AtmTransactionRequest,
        successHandler: (MicroTransactionResponse) -> Unit,
        failerHandler: (error: Throwable) -> Unit
    ) {
        // Uses the 301-only success rule, but stream errors go through FailureHandlerConsumer
        // instead of a direct lambda.
        mRestApi!!.doCheckFinoAepsBalance(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.RESPCODE.toInt() == 301)
                    successHandler.invoke(it)
                else
                    mEventBus.post(APIError(it.RESPCODE.toInt(), it.RESPMSG))
            }, FailureHandlerConsumer(failerHandler))
    }

    //-------------------------------------------------YBL-----------------------------------------------------//

    override fun apiAepsBalanceCheckYbl(
        request: AepsBalanceCheckRequest,
        successHandler: (AepsTransactionResponse) -> Unit,
        failereHandler: (error: Throwable) -> Unit
    ) {
        // Like apiAepsBalanceCheck, but calls the YBL endpoint and passes every response to
        // successHandler without a status check.
        mRestApi!!.doCheckAepsBalanceYBL(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ successHandler.invoke(it) }, {
                failereHandler.invoke(it)
            })
    }

    override fun apiAepsCashWithdrawalYbl(
        request: AepsBalanceCheckRequest,
        successHandler: (AepsTransactionResponse) -> Unit,
        failereHandler: (error: Throwable) -> Unit
    ) {
        // Like apiAepsCashWithdrawal, but calls the YBL endpoint with no status check, so the
        // caller must interpret the response.
        mRestApi!!.doAepsWithdrawalYBL(
            Utility.getRequest(
                PaisaNikalApp.getGsonWithExpose().toJson(request)
            )
        )
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ successHandler.invoke(it) }, {
                failereHandler.invoke(it)
            })
    }

}
