/*
 * Holds process-wide static state shared across the SDK, with no synchronization. HttpRequest
 * writes lastErrMsg on most failed requests, so callers should read it right after a null return
 * or exception, before the next request overwrites it.
 */
package com.eldevex.microatmsdk.utils;

import com.eldevex.microatmsdk.data.KeysResponseModel;
import com.eldevex.microatmsdk.data.MerchantMasterData;
import com.eldevex.microatmsdk.data.MerchantPermissionData;
import com.eldevex.microatmsdk.data.MicroAtmTransactionResponse;
import com.eldevex.microatmsdk.data.TransactionInfoHistory;
import com.eldevex.microatmsdk.data.TxnLimitsRespModel;

import java.util.ArrayList;

public class Globals {
    public static String lastErrMsg;
    public static MicroAtmTransactionResponse microAtmResponse;

    public static KeysResponseModel keysResponseModel;
    public static MerchantMasterData merchantMasterData;

    public static MerchantPermissionData merchantPermissionData;
    public static ArrayList<TransactionInfoHistory> microAtmHistory;

    public static TxnLimitsRespModel txnLimitsRespModel;
}
