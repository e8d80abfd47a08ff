/*
 * Adds a Basic authorization header to every request that passes through this OkHttp interceptor,
 * then hands the rebuilt request on down the chain.
 */
package com.bridera.epmoney.epmoneylib.apihelper

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RequestIntercepter : Interceptor {

    private var credentials = "Basic " + "<BASIC_AUTH_CREDENTIALS>"

    override fun intercept(chain: Interceptor.Chain): Response {
        val original: Request = chain.request()

        // addHeader appends rather than replaces, so any authorization header already on the
        // request is kept alongside this one.
        val requestBuilder: Request.Builder = original.newBuilder()
            .addHeader("authorization", credentials)

        val request: Request = requestBuilder.build()
        return chain.proceed(request)
    }
}
