/*
 * Declares the callback contract for the agent and money-transaction calls. Each method takes a
 * request model and two functions: it calls back with a typed response on success or with a
 * Throwable on failure, and returns nothing itself. Request and response types are shared across
 * families. The ATM and Fino AEPS calls use AtmTransactionRequest with MicroTransactionResponse,
 * while the AEPS and Ybl calls use AepsBalanceCheckRequest with AepsTransactionResponse.
 */
package com.bridera.epmoney.epmoneylib.apihelper

import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckRequest
import com.bridera.epmoney.epmoneylib.request_model.AgentAvailabilityCheckRequest
import com.bridera.epmoney.epmoneylib.request_model.AtmTransactionRequest
import com.bridera.epmoney.epmoneylib.request_model.BankListRequest
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.CheckAgentAvailabilityResponse
import com.bridera.epmoney.epmoneylib.response_model.MicroTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse

interface ApiRepository{
    /**
     * Agent availability is the only call typed to CheckAgentAvailabilityResponse.
     */
    fun apiCheckAgentAvailability(request: AgentAvailabilityCheckRequest, successHandler: (agentResponse: CheckAgentAvailabilityResponse) -> Unit, failereHandler: (error: Throwable) -> Unit)
    fun apiCheckAtmBalance(request: AtmTransactionRequest, successHandler: (balanceResponse: MicroTransactionResponse) -> Unit, failereHandelr: (erroe: Throwable) -> Unit)
    fun apiCheckFinoAepsBalance(request: AtmTransactionRequest, successHandler: (balanceResponse: MicroTransactionResponse) -> Unit, failerHandler: (erroe: Throwable) -> Unit)
    /**
     * The bank list takes its own BankListRequest and yields SelectBankResponse.
     */
    fun apiGetListOfBank(request: BankListRequest, successHandler: (bankList: SelectBankResponse) -> Unit, failereHandler: (error: Throwable) -> Unit)
    /**
     * Balance check and withdrawal, in both the AEPS and Ybl variants, take the same
     * AepsBalanceCheckRequest type, so one request model serves both operations.
     */
    fun apiAepsBalanceCheck(request: AepsBalanceCheckRequest, successHandler: (balanceResponse: AepsTransactionResponse) -> Unit, failereHandler: (error: Throwable) -> Unit)
    fun apiAepsBalanceCheckYbl(request: AepsBalanceCheckRequest, successHandler: (balanceResponse: AepsTransactionResponse) -> Unit, failereHandler: (error: Throwable) -> Unit)
    fun apiCashWithdrawalAtm(request: AtmTransactionRequest, successHandler: (withdrawalResponse: MicroTransactionResponse) -> Unit, failerHandler: (erroe: Throwable) -> Unit)
    fun apiAepsCashWithdrawal(request: AepsBalanceCheckRequest, successHandler: (balanceResponse: AepsTransactionResponse) -> Unit, failereHandler: (error: Throwable) -> Unit)
    fun apiAepsCashWithdrawalYbl(request: AepsBalanceCheckRequest, successHandler: (balanceResponse: AepsTransactionResponse) -> Unit, failereHandler: (error: Throwable) -> Unit)
    fun apiCashWithdrawalFinoAeps(request: AtmTransactionRequest, successHandler: (withdrawalResponse: MicroTransactionResponse) -> Unit, failerHandler: (erroe: Throwable) -> Unit)
    /**
     * updateRepo takes no arguments and has no callbacks, so callers get no signal of success or
     * failure from it.
     */
    fun updateRepo()
}
