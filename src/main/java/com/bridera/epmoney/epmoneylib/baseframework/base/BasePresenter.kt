/*
 * Lifecycle contract every presenter shares: event-bus registration, error reporting and
 * cancelling outstanding requests.
 */
package com.bridera.epmoney.epmoneylib.baseframework.base

interface BasePresenter {
    fun registerBus()
    fun unRegisterBus()
    fun onError(message: String)
    fun cancelAllRequest()
}
