/*
 * Describes the JSON body of a balance-check request for Gson, as one object with a "DATA" part
 * and a "HEADER" part, and a "PAYMENT" object inside the header. Each property has a default, so a
 * no-argument construction gives a complete object that callers then fill in.
 */
package com.bridera.epmoney.epmoneylib.request_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AepsBalanceCheckRequest(
    @SerializedName("DATA")
    @Expose
    var dATA: DATA = DATA(),
    @SerializedName("HEADER")
    @Expose
    var hEADER: HEADER = HEADER()
) {
    /**
     * The "isAgree" key maps to the Boolean property agree, which defaults to false. Coordinates
     * are carried as strings.
     */
    data class DATA(
        @SerializedName("AadharNumber")
        @Expose
        var aadharNumber: String = "",
        @SerializedName("BiometricData")
        @Expose
        var biometricData: String = "",
        @SerializedName("CN")
        @Expose
        var CN: String = "",
        @SerializedName("IIN")
        @Expose
        var IIN: String = "",
        @SerializedName("isAgree")
        @Expose
        var agree: Boolean = false,
        @SerializedName("mobileNumber")
        @Expose
        var mobileNumber: String = "",
        @SerializedName("ORDER_ID")
        @Expose
        var ORDERID: String = "",
        @SerializedName("REQ_FROM")
        @Expose
        var REQFROM: String = "",
        @SerializedName("latitude")
        @Expose
        var latitude: String = "",
        @SerializedName("longitude")
        @Expose
        var longitude: String = "",
        @SerializedName("imei")
        @Expose
        var imei: String = ""
    )

    /**
     * The header mixes number and string types. A default header serializes "CUSTOMER_CHARGE":0,
     * "REQUEST_ID":0 and "TXN_AMOUNT":"0", while "PAYABLE_AMOUNT" and "totalPrice" are empty
     * strings.
     */
    data class HEADER(
        @SerializedName("AID")
        @Expose
        var AID: String = "",
        @SerializedName("CUSTOMER_CHARGE")
        @Expose
        var CUSTOMERCHARGE: Int = 0,
        @SerializedName("OP")
        @Expose
        var OP: String = "",
        @SerializedName("PAYABLE_AMOUNT")
        @Expose
        var PAYABLEAMOUNT: String = "",
        @SerializedName("PAYMENT")
        @Expose
        var pAYMENT: PAYMENT = PAYMENT(),
        @SerializedName("REQUEST_ID")
        @Expose
        var REQUESTID: Long = 0,
        @SerializedName("ST")
        @Expose
        var ST: String = "",
        @SerializedName("TXN_AMOUNT")
        @Expose
        var TXNAMOUNT: String = "0",
        @SerializedName("totalPrice")
        @Expose
        var totalPrice: String = "",
        @SerializedName("UDID")
        @Expose
        var UDID: String = ""
    ) {
        // Serialized inside the header under the "PAYMENT" key.
        data class PAYMENT(
            @SerializedName("ID")
            @Expose
            var ID: String = "",
            @SerializedName("MODE")
            @Expose
            var MODE: String = ""
        )
    }
}
