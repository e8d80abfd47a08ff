/*
 * Models a bank list request as a two-part JSON object: a DATA block naming the user and screen,
 * and a HEADER block carrying transaction, charge and identifier values, nested under the
 * upper-case keys "DATA" and "HEADER".
 */
package com.bridera.epmoney.epmoneylib.request_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Both parts default to fresh instances, so serialization writes the DATA and HEADER objects with
 * their default values even when the caller sets neither.
 */
data class BankListRequest(
        @SerializedName("DATA")
        @Expose
        var dATA: DATA = DATA(),
        @SerializedName("HEADER")
        @Expose
        var hEADER: HEADER = HEADER()
) {
    /**
     * Both strings default to empty, giving "" in the JSON rather than a missing key.
     */
    data class DATA(
            @SerializedName("screenName")
            @Expose
            var screenName: String="",
            @SerializedName("userId")
            @Expose
            var userId: String=""
            )

    data class HEADER(
            @SerializedName("AID")
            @Expose
            var AID: String="",
            @SerializedName("CUSTOMER_CHARGE")
            @Expose
            var CUSTOMERCHARGE: Double=0.0,
            @SerializedName("OP")
            @Expose
            var OP: String="",
            @SerializedName("PAYABLE_AMOUNT")
            @Expose
            var PAYABLEAMOUNT: Double=0.0,
            @SerializedName("REQUEST_ID")
            @Expose
            var REQUESTID: Long=0,
            @SerializedName("ST")
            @Expose
            var ST: String="",
            @SerializedName("TXN_AMOUNT")
            @Expose
            var TXNAMOUNT: Double=0.0,
            @SerializedName("totalPrice")
            @Expose
            var totalPrice: Double=0.0,
            @SerializedName("UDID")
            @Expose
            var UDID: String=""
            )
}
