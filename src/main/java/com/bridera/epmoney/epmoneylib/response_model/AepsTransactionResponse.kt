/*
 * Holds a server reply that Gson fills by the @SerializedName keys. The reply has a response code,
 * a message, a response string and an optional nested DATA record, and both classes can be
 * flattened into an Android Parcel and rebuilt from one. The outer class writes DATA as a nested
 * Parcelable, so DATA's own CREATOR rebuilds it on the way back. In each class, reads must follow
 * exactly the order of the writes.
 */
package com.bridera.epmoney.epmoneylib.response_model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson uses that constructor, so a key missing from the JSON keeps 0, an empty string or null
 * rather than a raw JVM zero value. Renaming a property is harmless, but the JSON key strings must
 * stay as they are.
 */
data class AepsTransactionResponse(

    @field:SerializedName("DATA")
    @field:Expose
    var dATA: DATA? = null,

    @field:SerializedName("RESP_CODE")
    @field:Expose
    var RESPCODE: Int = 0,

    @field:SerializedName("RESP_MSG")
    @field:Expose
    var RESPMSG: String = "",

    @field:SerializedName("RESPONSE")
    @field:Expose
    var RESPONSE: String = ""

) : Parcelable {
    /**
     * Reads follow the order of writeToParcel: the nested DATA, then the code, then the two
     * strings. readString() returns null for a null entry, and !! turns that into a
     * NullPointerException. Strings written from these non-null properties never produce that.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable(DATA::class.java.classLoader),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeParcelable records the class name before the object, or only a null marker when
        // dATA is null. This is why the read side can return a null DATA.
        parcel.writeParcelable(dATA, flags)
        parcel.writeInt(RESPCODE)
        parcel.writeString(RESPMSG)
        parcel.writeString(RESPONSE)
    }

    /**
     * Zero means neither class carries file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static field with that name, which is the
     * field the Parcelable framework looks up.
     */
    companion object CREATOR : Parcelable.Creator<AepsTransactionResponse> {
        override fun createFromParcel(parcel: Parcel): AepsTransactionResponse {
            return AepsTransactionResponse(parcel)
        }

        /**
         * Returns an array of the requested size with every slot null, for the framework to fill.
         */
        override fun newArray(size: Int): Array<AepsTransactionResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * All 27 fields are strings, including the amounts, the date and the codes. Code that reads
     * them must parse any number itself, and an empty string means the key was absent or sent
     * empty.
     */
    data class DATA(

        @field:SerializedName("Aadhar")
        @field:Expose
        var aadhar: String = "",

        @field:SerializedName("AccountType")
        @field:Expose
        var accountType: String = "",

        @field:SerializedName("AccountTypeActual")
        @field:Expose
        var accountTypeActual: String = "",

        @field:SerializedName("AccountTypeLedger")
        @field:Expose
        var accountTypeLedger: String = "",

        @field:SerializedName("BalanceAmount")
        @field:Expose
        var balanceAmount: String = "",

        @field:SerializedName("BalanceAmountActual")
        @field:Expose
        var balanceAmountActual: String = "",

        @field:SerializedName("BalanceAmountLedger")
        @field:Expose
        var balanceAmountLedger: String = "",

        @field:SerializedName("BalanceIndicator")
        @field:Expose
        var balanceIndicator: String = "",

        @field:SerializedName("BalanceIndicatorActual")
        @field:Expose
        var balanceIndicatorActual: String = "",

        @field:SerializedName("BalanceIndicatorLedger")
        @field:Expose
        var balanceIndicatorLedger: String = "",

        @field:SerializedName("BalanceType")
        @field:Expose
        var balanceType: String = "",

        @field:SerializedName("BalanceTypeActual")
        @field:Expose
        var balanceTypeActual: String = "",

        @field:SerializedName("BalanceTypeLedger")
        @field:Expose
        var balanceTypeLedger: String = "",

        @field:SerializedName("CurrancyCode")
        @field:Expose
        var currancyCode: String = "",

        @field:SerializedName("CurrancyCodeActual")
        @field:Expose
        var currancyCodeActual: String = "",

        @field:SerializedName("CurrancyCodeLedger")
        @field:Expose
        var currancyCodeLedger: String = "",

        @field:SerializedName("IIN")
        @field:Expose
        var IIN: String = "",

        @field:SerializedName("paidAmount")
        @field:Expose
        var paidAmount: String = "",

        @field:SerializedName("RRN")
        @field:Expose
        var RRN: String = "",

        @field:SerializedName("ResponseCode")
        @field:Expose
        var responseCode: String = "",

        @field:SerializedName("RetailerTxnId")
        @field:Expose
        var retailerTxnId: String = "",

        @field:SerializedName("STAN")
        @field:Expose
        var STAN: String = "",

        @field:SerializedName("Status")
        @field:Expose
        var status: String = "",

        @field:SerializedName("TerminalId")
        @field:Expose
        var terminalId: String = "",

        @field:SerializedName("TxnAmount")
        @field:Expose
        var txnAmount: String = "",

        @field:SerializedName("txnDate")
        @field:Expose
        var txnDate: String = "",

        @field:SerializedName("UIDAIAuthenticationCode")
        @field:Expose
        var UIDAIAuthenticationCode: String = ""
    ) : Parcelable {
        // The 27 readString calls fill the constructor parameters by position. That order equals
        // the declaration order and the write order in writeToParcel. When a field is added or
        // moved, the parameter list, this read list and the write list must all change at the same
        // position. Otherwise every later value shifts into the wrong property without any error.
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
            parcel.readString()!!
        ) {
        }

        // Writes all 27 fields in declaration order. This order is what the Parcel constructor
        // above relies on.
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(aadhar)
            parcel.writeString(accountType)
            parcel.writeString(accountTypeActual)
            parcel.writeString(accountTypeLedger)
            parcel.writeString(balanceAmount)
            parcel.writeString(balanceAmountActual)
            parcel.writeString(balanceAmountLedger)
            parcel.writeString(balanceIndicator)
            parcel.writeString(balanceIndicatorActual)
            parcel.writeString(balanceIndicatorLedger)
            parcel.writeString(balanceType)
            parcel.writeString(balanceTypeActual)
            parcel.writeString(balanceTypeLedger)
            parcel.writeString(currancyCode)
            parcel.writeString(currancyCodeActual)
            parcel.writeString(currancyCodeLedger)
            parcel.writeString(IIN)
            parcel.writeString(paidAmount)
            parcel.writeString(RRN)
            parcel.writeString(responseCode)
            parcel.writeString(retailerTxnId)
            parcel.writeString(STAN)
            parcel.writeString(status)
            parcel.writeString(terminalId)
            parcel.writeString(txnAmount)
            parcel.writeString(txnDate)
            parcel.writeString(UIDAIAuthenticationCode)
        }

        override fun describeContents(): Int {
            return 0
        }

        // readParcelable in the outer class finds and calls this creator when it rebuilds the
        // nested record.
        companion object CREATOR : Parcelable.Creator<DATA> {
            override fun createFromParcel(parcel: Parcel): DATA {
                return DATA(parcel)
            }

            override fun newArray(size: Int): Array<DATA?> {
                return arrayOfNulls(size)
            }
        }
    }

}
