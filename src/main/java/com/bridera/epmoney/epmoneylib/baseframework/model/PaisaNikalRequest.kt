/*
 * A Parcelable value object the host fills and the SDK passes between components; every field
 * defaults to an empty string, so none starts out null.
 */
package com.bridera.epmoney.epmoneylib.baseframework.model

import android.os.Parcel
import android.os.Parcelable

/** The host app's request to the SDK: the service to run, the customer's mobile and amount, and the host's session. */
data class PaisaNikalRequest(
    var serviceCode: String = "",
    var mobileNumber: String = "",
    var amount: String = "",
    var orderId: String = "",
    var checkSum: String = "",
    var token: String = "",
    var timeStemp: String = "",
    var latitude: String = "",
    var longitude: String = "",
    var imei: String = ""
) : Parcelable {
    /**
     * Reads the ten strings back in the exact order writeToParcel writes them; reordering either
     * side shifts values into the wrong fields, and !! throws if a null string is read.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,
        parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // This order is the parcel layout the constructor above relies on.
        for (value in listOf(serviceCode, mobileNumber, amount, orderId, checkSum, token, timeStemp, latitude, longitude, imei)) {
            parcel.writeString(value)
        }
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaisaNikalRequest> {
        override fun createFromParcel(parcel: Parcel): PaisaNikalRequest {
            return PaisaNikalRequest(parcel)
        }

        override fun newArray(size: Int): Array<PaisaNikalRequest?> {
            return arrayOfNulls(size)
        }
    }
}
