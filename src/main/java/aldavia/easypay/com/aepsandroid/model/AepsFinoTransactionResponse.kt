/*
 * Holds a transaction result that Gson fills from JSON, matching each property to the key in its
 * @SerializedName; amounts, balances, dates and times all stay as text.
 */
package aldavia.easypay.com.aepsandroid.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-argument constructor exists and a key absent from the JSON
 * leaves its property empty.
 */
data class AepsFinoTransactionResponse (

    @Expose
    @SerializedName("AvailableBalance")
    var availableBalance: String = "",

    @Expose
    @SerializedName("Amount")
    var amount: String = "",

    @Expose
    @SerializedName("AdhaarNo")
    var adhaarNo: String = "",

    @Expose
    @SerializedName("TxnTime")
    var txnTime: String = "",

    @Expose
    @SerializedName("TxnDate")
    var txnDate: String = "",

    @Expose
    @SerializedName("BankName")
    var bankName: String = "",

    @Expose
    @SerializedName("RRN")
    var RRN: String = "",

    @Expose
    @SerializedName("Status")
    var status: String = "",

    @Expose
    @SerializedName("CustomerMobile")
    var customerMobile: String = "",

    @Expose
    @SerializedName("LedgerBalance")
    var ledgerBalance: String = "",
)
