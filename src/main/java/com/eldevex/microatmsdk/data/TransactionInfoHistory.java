package com.eldevex.microatmsdk.data;

/** One past MicroATM transaction (held, not read). */
public class TransactionInfoHistory {
}
