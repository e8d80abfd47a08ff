package com.eldevex.microatmsdk.data;

/** The merchant's permissions (held, not read). */
public class MerchantPermissionData {
}
