/*
 * Holds the details entered for an AEPS balance check, and Gson writes each property under its
 * @SerializedName key. Strings default to empty, policyCheck to false and bank to null, so it can
 * be built without arguments.
 */
package com.bridera.epmoney.epmoneylib.request_model

import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse
import com.google.gson.annotations.SerializedName

data class AepsBalanceCheckDetailInfo(

    @SerializedName("aadhar_number")
    var aadharNumber: String ="",

    @SerializedName("bank")
    var bank: SelectBankResponse.DATA?=null,

    @SerializedName("mobile_number")
    var mobileNumber: String ="",

    @SerializedName("policy_check")
    var policyCheck: Boolean = false,

    @SerializedName("latitude")
    var latitude: String ="",

    @SerializedName("longitude")
    var longitude: String ="",

    @SerializedName("imei")
    var imei: String =""
)
