/*
 * Holds the fields of an agent availability check as a Gson-mapped request body, with each JSON
 * key set explicitly through @SerializedName.
 */
package com.bridera.epmoney.epmoneylib.request_model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property, including amount, is a String that defaults to empty, so an instance built
 * without arguments serializes each key as "" rather than omitting it.
 */
data class AgentAvailabilityCheckRequest(

    @SerializedName("agentCode")
    @Expose
    var agentCode: String="",
    @SerializedName("amount")
    @Expose
    var amount: String="",
    @SerializedName("cs")
    @Expose
    var cs: String="",
    @SerializedName("mobileNumber")
    @Expose
    var mobileNumber: String="",
    @SerializedName("orderId")
    @Expose
    var orderId: String="",
    @SerializedName("sscode")
    @Expose
    var sscode: String="",
    @SerializedName("st")
    @Expose
    var st: String="",
    @SerializedName("tokenNo")
    @Expose
    var tokenNo: String=""
)
