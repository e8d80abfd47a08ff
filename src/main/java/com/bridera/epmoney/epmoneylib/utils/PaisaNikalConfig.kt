package com.bridera.epmoney.epmoneylib.utils

object PaisaNikalConfig {
    // keys of the extras the screens pass each other
    object UI {
        const val TRANSACTION_ID = "TRANSACTION_ID"
        const val MICRO_ATM_BALANCE = "MICRO_ATM_BALANCE"
        const val MICRO_ATM_WITHDRAWAL = "MICRO_ATM_WITHDRAWAL"
        const val MICRO_AEPS_BALANCE_INQUIRY = "MICRO_AEPS_BALANCE_INQUIRY"
        const val MICRO_AEPS_CASH_WITHDRAWAL = "MICRO_AEPS_CASH_WITHDRAWAL"
        const val SCREEN_TRANSACTION_FAIL = "SCREEN_TRANSACTION_FAIL"
    }

    // the key Fino issued for decrypting its ClientResponse (the stand-in SDK's key, see stubs/finosdk)
    object FINO_API_PARAM_VALUES {
        const val CLIENT_REQUEST_ENCRYPTION_KEY = "EpMoneyFinoKey16"
    }
}
