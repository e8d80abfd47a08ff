/*
 * Gson maps a micro-transaction reply onto this class, each property taking the JSON key in its
 * SerializedName.
 */
package com.bridera.epmoney.epmoneylib.response_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * All parameters have defaults, so a no-argument constructor exists and keys absent from the JSON
 * stay empty or zero.
 */
data class MicroTransactionResponse(
    @Expose
    @SerializedName("encData")
    var encData: String = "",
    @Expose
    @SerializedName("HEADER")
    var hEADER: String = "",
    @Expose
    @SerializedName("REQUEST_ID")
    var REQUESTID: Long = 0,
    @Expose
    @SerializedName("RESP_CODE")
    var RESPCODE: String = "",
    @Expose
    @SerializedName("RESP_MSG")
    var RESPMSG: String = "",
    @Expose
    @SerializedName("RETURNURL")
    var RETURNURL: String = "",
    @Expose
    @SerializedName("Status")
    var status: String = "",
    @Expose
    @SerializedName("UDID")
    var UDID: String = ""
)
