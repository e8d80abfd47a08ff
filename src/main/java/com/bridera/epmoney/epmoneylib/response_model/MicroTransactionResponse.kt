package com.bridera.epmoney.epmoneylib.response_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MicroTransactionResponse(
    @Expose
    @SerializedName("encData")
    var encData: String = "",
    @Expose
    @SerializedName("HEADER")
    var hEADER: String = "",
    @Expose
    @SerializedName("REQUEST_ID")
    var rEQUESTID: Long = 0,
    @Expose
    @SerializedName("RESP_CODE")
    var rESPCODE: String = "",
    @Expose
    @SerializedName("RESP_MSG")
    var rESPMSG: String = "",
    @Expose
    @SerializedName("RETURNURL")
    var rETURNURL: String = "",
    @Expose
    @SerializedName("Status")
    var status: String = "",
    @Expose
    @SerializedName("UDID")
    var uDID: String = ""
)
