/*
 * Captures the nullable AepsWithdrawCheckDetailInfo type as a Gson TypeToken, which only this
 * module can construct.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import com.bridera.epmoney.epmoneylib.request_model.AepsWithdrawCheckDetailInfo
import com.google.gson.reflect.TypeToken

class AepsWithdrawCheckDetailInfoType internal constructor() : TypeToken<AepsWithdrawCheckDetailInfo?>() {}
