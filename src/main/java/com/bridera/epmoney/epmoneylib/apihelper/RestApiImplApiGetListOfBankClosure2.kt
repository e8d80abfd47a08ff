package com.bridera.epmoney.epmoneylib.apihelper

import io.reactivex.functions.Consumer

internal class RestApiImplApiGetListOfBankClosure2<T>(val failereHandler: (throwable: Throwable) -> Unit) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        failereHandler(t)
    }
}
