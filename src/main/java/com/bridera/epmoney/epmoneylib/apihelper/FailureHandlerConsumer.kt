/*
 * Adapts a Kotlin lambda into an RxJava error Consumer by forwarding each received Throwable
 * unchanged.
 */
package com.bridera.epmoney.epmoneylib.apihelper

import io.reactivex.functions.Consumer

internal class FailureHandlerConsumer(val failureHandler: (throwable: Throwable) -> Unit) :
    Consumer<Throwable> {
    override fun accept(t: Throwable) {
        failureHandler(t)
    }
}
