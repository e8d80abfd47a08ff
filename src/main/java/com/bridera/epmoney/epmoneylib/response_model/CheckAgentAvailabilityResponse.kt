/*
 * Holds an agent availability reply as Gson reads it from JSON: an outer response code, message
 * and status string, plus an optional nested DATA object of agent and order details.
 */
package com.bridera.epmoney.epmoneylib.response_model

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor, and keys missing from
 * the JSON keep these defaults; dATA stays null without a DATA key.
 */
data class CheckAgentAvailabilityResponse(
    @SerializedName("DATA")
    var dATA: DATA? = null,
    @SerializedName("RESP_CODE")
    var RESPCODE: Int = 0,
    @SerializedName("RESP_MSG")
    var RESPMSG: String = "",
    @SerializedName("RESPONSE")
    var RESPONSE: String = ""
) {
    /**
     * The annotations set the exact JSON keys, so OperatorCode and ServiceType are matched
     * capitalised while their property names are not.
     */
    data class DATA(
        @SerializedName("agentCode")
        var agentCode: String = "",
        @SerializedName("agentWstatus")
        var agentWstatus: String = "",
        @SerializedName("amount")
        var amount: Int = 0,
        @SerializedName("contactNo")
        var contactNo: String = "",
        @SerializedName("isDist")
        var isDist: Boolean = false,
        @SerializedName("mobileNumber")
        var mobileNumber: String = "",
        @SerializedName("OperatorCode")
        var operatorCode: String = "",
        @SerializedName("orderId")
        var orderId: String = "",
        @SerializedName("partnerCode")
        var partnerCode: String = "",
        @SerializedName("ServiceType")
        var serviceType: String = "",
        @SerializedName("token")
        var token: String = "",
        @SerializedName("ts")
        var ts: String = "",
        @SerializedName("activeBiller")
        var activeBiller: String = ""
    )
}
