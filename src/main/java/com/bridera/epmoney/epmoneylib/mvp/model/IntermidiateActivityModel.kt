/*
 * Holds one AgentAvailabilityCheckRequest and one IntermediateActivityDomain per model. The domain
 * is reachable only through getIntermediateActivityDomain().
 */
package com.bridera.epmoney.epmoneylib.mvp.model

import android.content.Context

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseViewModel
import com.bridera.epmoney.epmoneylib.mvp.domain.IntermediateActivityDomain
import com.bridera.epmoney.epmoneylib.request_model.AgentAvailabilityCheckRequest

class IntermidiateActivityModel(mContext: Context) : BaseViewModel(mContext) {
    private val domain: IntermediateActivityDomain = IntermediateActivityDomain()
    /**
     * The renamed JVM getter avoids a signature clash with getAgentAvailabilityCheckRequest(),
     * which returns this same instance.
     */
    @get:JvmName("agentAvailabilityCheckRequest") val agentAvailabilityCheckRequest: AgentAvailabilityCheckRequest = AgentAvailabilityCheckRequest()

    fun getIntermediateActivityDomain(): IntermediateActivityDomain { return domain }
    fun getAgentAvailabilityCheckRequest(): AgentAvailabilityCheckRequest { return agentAvailabilityCheckRequest }
}
