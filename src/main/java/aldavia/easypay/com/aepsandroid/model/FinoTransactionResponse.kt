/*
 * Holds a transaction result that Gson reads from JSON, each property taking its @SerializedName
 * key's value as text.
 */
package aldavia.easypay.com.aepsandroid.model

import com.google.gson.annotations.SerializedName

data class FinoTransactionResponse (

    @SerializedName("AvailableBalance")
    var availableBalance: String = "",

    @SerializedName("CardNumber")
    var cardNumber: String = "",

    @SerializedName("RRN")
    var RRN: String = "",

    @SerializedName("TerminalID")
    var terminalID: String = "",

    @SerializedName("TransactionDatetime")
    var transactionDatetime: String = "",

    @SerializedName("TxnAmt")
    var txnAmt: String = "",

    @SerializedName("TxnStatus")
    var txnStatus: String = "",

)
