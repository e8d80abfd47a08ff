/*
 * Carries an API reply that Gson fills from the RESP_CODE, RESP_MSG, RESPONSE and DATA keys, and
 * can be written to an Android Parcel; the Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.bridera.epmoney.epmoneylib.response_model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaisaNikalApiResponse(
    @Expose
    @SerializedName("RESP_CODE")
    var RESPCODE: String = "",
    @Expose
    @SerializedName("RESP_MSG")
    var RESPMSG: String = "",
    @Expose
    @SerializedName("RESPONSE")
    var RESPONSE: String = "",
    @Expose
    @SerializedName("DATA")
    var data: AepsTransactionResponse.DATA? = null
) : Parcelable {
    /**
     * Reads the three strings, then the nested DATA; each !! throws if that string was written as
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readParcelable(AepsTransactionResponse.DATA::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(RESPCODE)
        parcel.writeString(RESPMSG)
        parcel.writeString(RESPONSE)
        // A null data is allowed here and comes back as null on read.
        parcel.writeParcelable(data, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaisaNikalApiResponse> {
        override fun createFromParcel(parcel: Parcel): PaisaNikalApiResponse {
            return PaisaNikalApiResponse(parcel)
        }

        override fun newArray(size: Int): Array<PaisaNikalApiResponse?> {
            return arrayOfNulls(size)
        }
    }
}
