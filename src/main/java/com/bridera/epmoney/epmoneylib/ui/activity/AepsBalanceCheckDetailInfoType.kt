/*
 * Captures the nullable AepsBalanceCheckDetailInfo type as a Gson TypeToken, which only this
 * module can construct.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import com.bridera.epmoney.epmoneylib.request_model.AepsBalanceCheckDetailInfo
import com.google.gson.reflect.TypeToken

class AepsBalanceCheckDetailInfoType internal constructor() : TypeToken<AepsBalanceCheckDetailInfo?>() {}
