/*
 * Gson maps a JSON bank-list reply onto these data classes: a request id, a message, and a list of
 * bank entries.
 */
package com.bridera.epmoney.epmoneylib.response_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor; Gson uses it, and keys
 * absent from the JSON keep these defaults.
 */
data class SelectBankResponse(
    @SerializedName("DATA")
    @Expose
    var dATA: ArrayList<DATA> = ArrayList(),
    @SerializedName("REQUEST_ID")
    @Expose
    var REQUESTID: Long = 0,
    @SerializedName("RESP_MSG")
    @Expose
    var RESPMSG: String = ""
) {
    /**
     * One bank per entry; note the JSON key "bank_Iin" differs from the property name.
     */
    data class DATA(
        @SerializedName("acquirerId")
        @Expose
        var acquirerId: String = "",
        @SerializedName("bankCode")
        @Expose
        var bankCode: String = "",
        @SerializedName("bankId")
        @Expose
        var bankId: Int = 0,
        @SerializedName("bank_Iin")
        @Expose
        var bankIin: String = "",
        @SerializedName("bankLogo")
        @Expose
        var bankLogo: String = "",
        @SerializedName("bankName")
        @Expose
        var bankName: String = "",
        @SerializedName("status")
        @Expose
        var status: Int = 0
    )
}
