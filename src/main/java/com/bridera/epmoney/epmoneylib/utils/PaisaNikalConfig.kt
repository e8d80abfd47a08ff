/*
 * Groups string constants in nested objects so that screens exchanging Intent extras share one
 * definition of each key.
 */
package com.bridera.epmoney.epmoneylib.utils

object PaisaNikalConfig {
    // keys of the extras the screens pass each other
    object UI {
        /**
         * Each value equals its constant's name, so the sender and the receiver of an extra match
         * only as long as both use the same constant.
         */
        const val TRANSACTION_ID = "TRANSACTION_ID"
        const val MICRO_ATM_BALANCE = "MICRO_ATM_BALANCE"
        const val MICRO_ATM_WITHDRAWAL = "MICRO_ATM_WITHDRAWAL"
        const val MICRO_AEPS_BALANCE_INQUIRY = "MICRO_AEPS_BALANCE_INQUIRY"
        const val MICRO_AEPS_CASH_WITHDRAWAL = "MICRO_AEPS_CASH_WITHDRAWAL"
        const val SCREEN_TRANSACTION_FAIL = "SCREEN_TRANSACTION_FAIL"
    }

    object FINO_API_PARAM_VALUES {
        const val CLIENT_REQUEST_ENCRYPTION_KEY = "c7e1f09a4b2d6e8f3a5c9b0d1e2f4a6b"
    }
}
