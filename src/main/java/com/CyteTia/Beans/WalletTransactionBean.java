package com.CyteTia.Beans;

/** A wallet ledger row: the same record as the AEPS wallet's, with its date under the name the ledger list reads. */
public class WalletTransactionBean extends AepsTransactionBean {

    public String getDate() {
        return getCreateDate();
    }
}
