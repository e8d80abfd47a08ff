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
    data class DATA(
        @Expose
        @SerializedName("BiometricData")
        var biometricData: String = "",
        @Expose
        @SerializedName("CN")
        var cN: String = "",
        @Expose
        @SerializedName("IIN")
        var iIN: String = "",
        @Expose
        @SerializedName("isAgree")
        var isAgree: Boolean = false,
        @Expose
        @SerializedName("mobileNumber")
        var mobileNumber: String = "",
        @Expose
        @SerializedName("ORDER_ID")
        var oRDERID: String = "",
        @Expose
        @SerializedName("screenName")
        var screenName: String = "",
        @Expose
        @SerializedName("userId")
        var userId: String = ""
    )

    data class HEADER(
        @Expose
        @SerializedName("AID")
        var aID: String = "",
        @Expose
        @SerializedName("CUSTOMER_CHARGE")
        var cUSTOMERCHARGE: String = "",
        @Expose
        @SerializedName("OP")
        var oP: String = "",
        @Expose
        @SerializedName("PAYABLE_AMOUNT")
        var pAYABLEAMOUNT: String = "",
        @Expose
        @SerializedName("PAYMENT")
        var pAYMENT: PAYMENT = PAYMENT(),
        @Expose
        @SerializedName("REQUEST_ID")
        var rEQUESTID: String = "",
        @Expose
        @SerializedName("ST")
        var sT: String = "",
        @Expose
        @SerializedName("TXN_AMOUNT")
        var tXNAMOUNT: String = "",
        @Expose
        @SerializedName("totalPrice")
        var totalPrice: String = "",
        @Expose
        @SerializedName("UDID")
        var uDID: String = ""
    ) {
        data class PAYMENT(
            @Expose
            @SerializedName("ID")
            var iD: String = "",
            @Expose
            @SerializedName("MODE")
            var mODE: String = ""
        )
    }
}
