/*
 * Gson model for a status code, status line and status message, each defaulting to zero or empty.
 */
package com.bridera.epmoney.epmoneylib.baseframework.base

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class BaseResponse(
    @Expose
    @SerializedName("status")
    var status: Int = 0,
    @Expose
    @SerializedName("statusLine")
    var statusLine: String = "",
    @Expose
    @SerializedName("statusMessage")
    var statusMessage: String = ""
)
