/*
 * Models the JSON body of an ATM transaction request as mutable Gson data classes: a root holding
 * DATA and HEADER sections, with HEADER nesting PAYMENT. JSON keys come from SerializedName, not
 * the Kotlin names, so renaming a property leaves the wire format unchanged. Every property has a
 * default, so callers can create an empty request and assign fields before serializing.
 */
package com.bridera.epmoney.epmoneylib.request_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AtmTransactionRequest(
    @Expose
    @SerializedName("DATA")
    var dATA: DATA = DATA(),
    @Expose
    @SerializedName("HEADER")
    var hEADER: HEADER = HEADER()
) {
    /**
     * The Kotlin names differ from the keys here: agree is written as "isAgree" and ORDERID as
     * "ORDER_ID", and agree is sent as a JSON boolean.
     */
    data class DATA(
        @Expose
        @SerializedName("BiometricData")
        var biometricData: String = "",
        @Expose
        @SerializedName("CN")
        var CN: String = "",
        @Expose
        @SerializedName("IIN")
        var IIN: String = "",
        @Expose
        @SerializedName("isAgree")
        var agree: Boolean = false,
        @Expose
        @SerializedName("mobileNumber")
        var mobileNumber: String = "",
        @Expose
        @SerializedName("ORDER_ID")
        var ORDERID: String = "",
        @Expose
        @SerializedName("screenName")
        var screenName: String = "",
        @Expose
        @SerializedName("userId")
        var userId: String = ""
    )

    /**
     * The amount fields are Strings, so they serialize as JSON strings, for example "100" rather
     * than 100.
     */
    data class HEADER(
        @Expose
        @SerializedName("AID")
        var AID: String = "",
        @Expose
        @SerializedName("CUSTOMER_CHARGE")
        var CUSTOMERCHARGE: String = "",
        @Expose
        @SerializedName("OP")
        var OP: String = "",
        @Expose
        @SerializedName("PAYABLE_AMOUNT")
        var PAYABLEAMOUNT: String = "",
        @Expose
        @SerializedName("PAYMENT")
        var pAYMENT: PAYMENT = PAYMENT(),
        @Expose
        @SerializedName("REQUEST_ID")
        var REQUESTID: String = "",
        @Expose
        @SerializedName("ST")
        var ST: String = "",
        @Expose
        @SerializedName("TXN_AMOUNT")
        var TXNAMOUNT: String = "",
        @Expose
        @SerializedName("totalPrice")
        var totalPrice: String = "",
        @Expose
        @SerializedName("UDID")
        var UDID: String = ""
    ) {
        data class PAYMENT(
            @Expose
            @SerializedName("ID")
            var ID: String = "",
            @Expose
            @SerializedName("MODE")
            var MODE: String = ""
        )
    }
}
