package com.bridera.epmoney.epmoneylib.apihelper

import io.reactivex.functions.Consumer

internal class RestApiImplApiCheckFinoAepsBalanceClosure2<T>(val failerHandler: (throwable: Throwable) -> Unit) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        failerHandler(t)
    }

}
