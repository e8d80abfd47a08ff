/*
 * Carries a transaction reply that Gson fills from the DATA, RESP_CODE, RESP_MSG and RESPONSE
 * keys, and writes it to an Android Parcel in a fixed field order.
 */
package com.bridera.epmoney.epmoneylib.response_model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaisaNikalTransactionResponse(
    @Expose
    @SerializedName("DATA")
    var dATA: TransactionData = TransactionData(),
    @Expose
    @SerializedName("RESP_CODE")
    var RESPCODE: Int = 0,
    @Expose
    @SerializedName("RESP_MSG")
    var RESPMSG: String = "",
    @Expose
    @SerializedName("RESPONSE")
    var RESPONSE: String = ""
) : Parcelable {
    /**
     * Order must match writeToParcel: parcelable, int, string, string; the !! on readParcelable
     * throws if dATA was written as null, though its default is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(TransactionData::class.java.classLoader)!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(dATA, flags)
        // RESP_CODE is an Int here, so it uses writeInt and readInt rather than the string calls.
        parcel.writeInt(RESPCODE)
        parcel.writeString(RESPMSG)
        parcel.writeString(RESPONSE)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaisaNikalTransactionResponse> {
        override fun createFromParcel(parcel: Parcel): PaisaNikalTransactionResponse {
            return PaisaNikalTransactionResponse(parcel)
        }

        override fun newArray(size: Int): Array<PaisaNikalTransactionResponse?> {
            return arrayOfNulls(size)
        }
    }
}
