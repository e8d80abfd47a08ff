/*
 * Wraps a single mutable BaseResponse; the no-argument constructor creates a fresh one.
 */
package com.bridera.epmoney.epmoneylib.mvp.domain

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseResponse

class AepsTransactionActivityDomain(var res: BaseResponse){

    constructor() : this(BaseResponse())

}
