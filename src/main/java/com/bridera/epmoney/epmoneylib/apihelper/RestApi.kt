/*
 * Holds the Retrofit endpoint definitions. Each method POSTs a prebuilt RequestBody to a path
 * resolved against the Retrofit base URL and returns a Flowable of the decoded response. With the
 * RxJava adapter, the call runs on subscription. The Flowable then emits one response and
 * completes, or it errors on a failed or non-2xx call.
 */
package com.bridera.epmoney.epmoneylib.apihelper

import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.CheckAgentAvailabilityResponse
import com.bridera.epmoney.epmoneylib.response_model.MicroTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse
import io.reactivex.Flowable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface RestApi {
    /**
     * Unlike the others, this path starts with web-mpm/guest/android rather than guest/mobileapp,
     * so it resolves to a different tree under the same base URL.
     */
    @POST("web-mpm/guest/android/agentsdklogin")
    fun doCheckAgentAvailability(@Body request: RequestBody?): Flowable<CheckAgentAvailabilityResponse>

    @POST("guest/mobileapp/txn/finomicroatm-balanceinfo")
    fun doCheckAtmBalance(@Body request: RequestBody?): Flowable<MicroTransactionResponse>

    @POST("guest/mobileapp/txn/finoaeps-balnceinfo")
    fun doCheckFinoAepsBalance(@Body request: RequestBody?): Flowable<MicroTransactionResponse>

    @POST("guest/mobileapp/getallbank")
    fun doGetBankList(@Body request: RequestBody?): Flowable<SelectBankResponse>

    /**
     * Relative paths with no leading slash keep any path segment in the base URL; a leading slash
     * would drop it.
     */
    @POST("guest/mobileapp/txn/iciciaeps-balanceinfo")
    fun doCheckAepsBalance(@Body request: RequestBody?): Flowable<AepsTransactionResponse>

    @POST("guest/mobileapp/txn/aeps-balanceinfo")
    fun doCheckAepsBalanceYBL(@Body request: RequestBody?): Flowable<AepsTransactionResponse>

    @POST("guest/mobileapp/txn/finomicroatm-withdrawal")
    fun doCashWithdrawalAtm(@Body request: RequestBody?): Flowable<MicroTransactionResponse>

    @POST("guest/mobileapp/txn/iciciaeps-withdrawal")
    fun doAepsWithdrawal(@Body request: RequestBody?): Flowable<AepsTransactionResponse>

    @POST("guest/mobileapp/txn/aeps-accountwithdrawal")
    fun doAepsWithdrawalYBL(@Body request: RequestBody?): Flowable<AepsTransactionResponse>

    @POST("guest/mobileapp/txn/finoaeps-withdrawal")
    fun doCashWithdrawalFinoAeps(@Body request: RequestBody?): Flowable<MicroTransactionResponse>
}
