/*
 * Captures the nullable AepsTransactionResponse type as a Gson TypeToken, which only this module
 * can construct.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.google.gson.reflect.TypeToken

class AepsTransactionResponseType internal constructor() : TypeToken<AepsTransactionResponse?>() {}
