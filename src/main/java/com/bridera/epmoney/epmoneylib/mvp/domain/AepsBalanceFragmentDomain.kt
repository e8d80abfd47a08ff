/*
 * Holds one replaceable BaseResponse, which starts as a newly constructed instance.
 */
package com.bridera.epmoney.epmoneylib.mvp.domain

import com.bridera.epmoney.epmoneylib.baseframework.base.BaseResponse

class AepsBalanceFragmentDomain(var res: BaseResponse) {

    constructor() : this(BaseResponse())
}
