package com.bridera.epmoney.epmoneylib.ui.activity

import com.bridera.epmoney.epmoneylib.request_model.AepsWithdrawCheckDetailInfo
import com.google.gson.reflect.TypeToken

class FingerprintScanActivityInitViewsTypeClosure2 internal constructor() : TypeToken<AepsWithdrawCheckDetailInfo?>() {}
