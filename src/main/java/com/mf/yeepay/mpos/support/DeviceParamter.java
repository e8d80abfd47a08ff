package com.mf.yeepay.mpos.support;

/** Terminal parameters kept for the reader; Controler addresses them by ordinal. */
public enum DeviceParamter {
    DeviceParamTrmnlNo
}
