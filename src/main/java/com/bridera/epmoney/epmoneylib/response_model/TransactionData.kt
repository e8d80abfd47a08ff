/*
 * Holds one transaction's details read from JSON by Gson, each property bound to the JSON key in
 * its SerializedName, and makes them Parcelable so a whole record can travel through an Android
 * Parcel. writeToParcel flattens the record into the parcel, and CREATOR rebuilds it by calling
 * the Parcel constructor, which must read values in exactly the order they were written. Missing
 * JSON keys fall back to the defaults.
 */
package com.bridera.epmoney.epmoneylib.response_model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is mutable with a non-null default: empty strings for most, "0" for paidAmount
 * and status, and 0 for txnCharge. All amounts except txnCharge are kept as strings, so callers
 * must parse them before doing arithmetic.
 */
data class TransactionData(
    @SerializedName("Aadhar")
    @Expose()
    var aadhar: String = "",
    @SerializedName("bank_name")
    @Expose()
    var bankName: String = "",
    @SerializedName("card")
    @Expose()
    var cardNo: String = "",
    @SerializedName("BalanceAmount")
    @Expose()
    var balanceAmount: String = "",
    @SerializedName("IIN")
    @Expose()
    var IIN: String = "",
    @SerializedName("mobileNumber")
    @Expose()
    var mobileNumber: String = "",
    @SerializedName("paidAmount")
    @Expose()
    var paidAmount: String = "0",
    @SerializedName("RRN")
    @Expose()
    var RRN: String = "",
    @SerializedName("RetailerTxnId")
    @Expose()
    var retailerTxnId: String = "",
    @SerializedName("STAN")
    @Expose()
    var STAN: String = "",
    @SerializedName("serviceType")
    @Expose()
    var serviceType: String = "",
    @SerializedName("Status")
    @Expose()
    var status: String = "0",
    @SerializedName("TerminalId")
    @Expose()
    var terminalId: String = "",
    @SerializedName("TxnAmount")
    @Expose()
    var txnAmount: String = "",
    @SerializedName("txnCharge")
    @Expose()
    var txnCharge: Int = 0,
    @SerializedName("txnDate")
    @Expose()
    var txnDate: String = "",
    @SerializedName("txnStatus")
    @Expose()
    var txnStatus: String = "",
    @SerializedName("UIDAIAuthenticationCode")
    @Expose()
    var UIDAIAuthenticationCode: String = "",
) : Parcelable {
    /**
     * Reads the eighteen values positionally, in the order writeToParcel writes them: the Int at
     * position fifteen is txnCharge. The !! turns a null string read from the parcel into a
     * NullPointerException instead of a null property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!, parcel.readString()!!,
        )

    /**
     * Writes every property in declaration order, so adding or reordering a property means
     * changing this method and the Parcel constructor together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(aadhar)
        parcel.writeString(bankName)
        parcel.writeString(cardNo)
        parcel.writeString(balanceAmount)
        parcel.writeString(IIN)
        parcel.writeString(mobileNumber)
        parcel.writeString(paidAmount)
        parcel.writeString(RRN)
        parcel.writeString(retailerTxnId)
        parcel.writeString(STAN)
        parcel.writeString(serviceType)
        parcel.writeString(status)
        parcel.writeString(terminalId)
        parcel.writeString(txnAmount)
        // txnCharge is the only Int, so it alone uses writeInt, matching readInt in the same slot
        // when reading.
        parcel.writeInt(txnCharge)
        parcel.writeString(txnDate)
        parcel.writeString(txnStatus)
        parcel.writeString(UIDAIAuthenticationCode)
    }

    /**
     * Returns 0 because the parcel carries only strings and an Int, with no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this companion by the name CREATOR when unparcelling, so that name must be
     * kept.
     */
    companion object CREATOR : Parcelable.Creator<TransactionData> {
        override fun createFromParcel(parcel: Parcel): TransactionData {
            return TransactionData(parcel)
        }

        /**
         * The array starts filled with nulls, which the caller then fills in.
         */
        override fun newArray(size: Int): Array<TransactionData?> {
            return arrayOfNulls(size)
        }
    }
}
