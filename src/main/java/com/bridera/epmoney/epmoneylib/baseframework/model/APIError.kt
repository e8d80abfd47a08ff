/*
 * Error model that pairs an HTTP code and message with transaction data read by Gson from the DATA
 * key.
 */
package com.bridera.epmoney.epmoneylib.baseframework.model

import com.bridera.epmoney.epmoneylib.response_model.TransactionData
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class APIError(
    var httpErrorCode: Int = 0,
    var message: String = "",
    @Expose
    @SerializedName("DATA")
    var data: TransactionData? = null
)
