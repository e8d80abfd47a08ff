/*
 * The only constructor is protected and takes a Parcel, and there are no setters, so the code here
 * creates rows only by unparcelling.
 */
package com.eldevex.microatmsdk.data;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of a mini statement: date, narration, Cr or Dr, amount; handed back to the caller in the LIST extra. */
public class MiniStatementModel implements Parcelable {
    private String date;
    private String narration;
    private String txnType;
    private double amount;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one side alone shifts
     * every later value.
     */
    protected MiniStatementModel(Parcel in) {
        date = in.readString();
        narration = in.readString();
        txnType = in.readString();
        amount = in.readDouble();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild rows from a Parcel,
     * including when they are elements of a list extra.
     */
    public static final Creator<MiniStatementModel> CREATOR = new Creator<MiniStatementModel>() {
        @Override
        public MiniStatementModel createFromParcel(Parcel in) {
            return new MiniStatementModel(in);
        }

        @Override
        public MiniStatementModel[] newArray(int size) {
            return new MiniStatementModel[size];
        }
    };

    public String getDate() {
        return date;
    }

    public String getNarration() {
        return narration;
    }

    public String getTxnType() {
        return txnType;
    }

    public double getAmount() {
        return amount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(narration);
        dest.writeString(txnType);
        dest.writeDouble(amount);
    }
}
