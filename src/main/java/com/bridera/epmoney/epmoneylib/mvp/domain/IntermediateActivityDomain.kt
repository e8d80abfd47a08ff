/*
 * Holds one replaceable CheckAgentAvailabilityResponse; data-class equality, hashCode and copy
 * work on that single field.
 */
package com.bridera.epmoney.epmoneylib.mvp.domain

import com.bridera.epmoney.epmoneylib.response_model.CheckAgentAvailabilityResponse

data class IntermediateActivityDomain(var checkAgentAvailabilityResponse: CheckAgentAvailabilityResponse) {

    /**
     * The no-argument form starts with a freshly constructed response.
     */
    constructor() : this(CheckAgentAvailabilityResponse())
}
