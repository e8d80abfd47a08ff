/*
 * Callback through which one component hands another the SDK configuration and the host's request
 * together in a single call.
 */
package com.bridera.epmoney.epmoneylib.ui.listener

import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest

interface OnSetAepsTransactionRequest {
    fun setAepsTransactionRequest(configuration: PaisaNikalConfiguration, apiRequest: PaisaNikalRequest)
}
