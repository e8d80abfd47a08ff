/*
 * Holds agent ID, agent name and environment settings, mapped to JSON keys through Gson
 * annotations and passed between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the three strings in one fixed order, and CREATOR rebuilds instances through
 * that constructor.
 */
package com.bridera.epmoney.epmoneylib.baseframework.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class PaisaNikalConfiguration(
    @Expose
    @SerializedName("agent_id")
    var agentId: String = "",
    @Expose
    @SerializedName("agent_name")
    var agentName: String = "",
    @Expose
    @SerializedName("environment")
    var environment: String = ""
):Parcelable{
    /**
     * Reads fields in the order writeToParcel writes them, so reordering either side would swap
     * values. !! throws if a string comes back null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(agentId)
        parcel.writeString(agentName)
        parcel.writeString(environment)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun toString(): String {
        return "PaisaNikalConfiguration(agentId='$agentId', agentName='$agentName', environment='$environment')"
    }


    companion object CREATOR : Parcelable.Creator<PaisaNikalConfiguration> {
        override fun createFromParcel(parcel: Parcel): PaisaNikalConfiguration {
            return PaisaNikalConfiguration(parcel)
        }

        override fun newArray(size: Int): Array<PaisaNikalConfiguration?> {
            return arrayOfNulls(size)
        }
    }
}
