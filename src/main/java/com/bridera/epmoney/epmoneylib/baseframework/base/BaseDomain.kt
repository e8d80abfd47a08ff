/*
 * Open base for domain objects, carrying a PaisaNikalApiResponse that defaults to an empty
 * instance.
 */
package com.bridera.epmoney.epmoneylib.baseframework.base

import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalApiResponse

open class BaseDomain( val epiError: PaisaNikalApiResponse = PaisaNikalApiResponse())
