/*
 * Builds an OkHttpClient whose TLS connections are checked only against certificates read from a
 * raw resource bundled with the app. The constructor opens that resource, loads each certificate
 * into a fresh in-memory key store, derives a single X509TrustManager from it, and installs that
 * manager in a TLS SSLContext whose socket factory is handed to the client builder. The context
 * must be assigned before the resource is opened, since the certificate stream is read through it.
 * Security errors surface from the constructor as RuntimeException.
 */
package com.bridera.epmoney.epmoneylib.apihelper

import android.content.Context

import com.bridera.epmoney.epmoneylib.R

import java.io.IOException
import java.io.InputStream
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Arrays
import java.util.concurrent.TimeUnit

import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

@Suppress("NAME_SHADOWING")
class TrustManagerSSLClient {

    /**
     * Within this class it is read only to open the certificate resource.
     */
    var mContext: Context

    val client: OkHttpClient

    private fun trustedCertificatesInputStream(): InputStream {
        return mContext.resources.openRawResource(R.raw.easypay)
    }

    private fun trustManagerForCertificates(`in`: InputStream): X509TrustManager {
        val certificateFactory = CertificateFactory.getInstance("X.509")
        // Every certificate in the stream is returned, so one resource can carry several trust
        // anchors.
        val certificates = certificateFactory.generateCertificates(`in`)
        if (certificates.isEmpty()) {
            throw IllegalArgumentException("expected non-empty set of trusted certificates")
        }

        // Put the certificates a key store.
        val password = "password".toCharArray()
        val keyStore = newEmptyKeyStore(password)
        var index = 0
        for (certificate in certificates) {
            // Aliases are the position in the collection, so three certificates are stored under
            // 0, 1 and 2 and none overwrites another.
            val certificateAlias = Integer.toString(index++)
            keyStore.setCertificateEntry(certificateAlias, certificate)
        }

        // Use it to build an X509 trust manager.
        val keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagerFactory.init(keyStore, password)

        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        trustManagerFactory.init(keyStore)

        val trustManagers = trustManagerFactory.trustManagers
        // Exactly one X509 manager is expected; any other result fails fast rather than picking
        // one arbitrarily.
        if (trustManagers.size != 1 || trustManagers[0] !is X509TrustManager) {
            throw IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers))
        }
        return trustManagers[0] as X509TrustManager
    }

    private fun newEmptyKeyStore(password: CharArray): KeyStore {
        try {
            var `in`: InputStream? = null // By convention, 'null' creates an empty key store.
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            // A key store must be loaded before entries can be set, and loading from a null stream
            // gives an empty one.
            keyStore.load(`in`, password)
            return keyStore
        } catch (e: IOException) {
            throw AssertionError(e)
        }

    }

    constructor(mContext: Context) {
        this.mContext = mContext
        var x509TrustManager: X509TrustManager
        var sslSocketFactory: SSLSocketFactory? = null

        try {
            // Create a trust manager that only trusts the bundled certificates.
            val trustManager = trustManagerForCertificates(trustedCertificatesInputStream())
            x509TrustManager = trustManager

            // Install the trust manager.
            val sslContext = SSLContext.getInstance("TLS")
            // Null key managers and randomness fall back to the installed providers' defaults, so
            // only trust decisions are replaced.
            sslContext.init(null, arrayOf<TrustManager>(trustManager), null)

            // Create an ssl socket factory with our trust manager.
            sslSocketFactory = sslContext.socketFactory
        } catch (e: GeneralSecurityException) {
            // Rewrapped as unchecked so the constructor declares no checked exceptions.
            throw RuntimeException(e)
        }


        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        val intercepter = RequestIntercepter()
        // Both connect and read time out after two minutes, and the trust manager passed here is
        // the same one the socket factory was built from.
        client =
            OkHttpClient.Builder().connectTimeout(2, TimeUnit.MINUTES).readTimeout(2, TimeUnit.MINUTES)
                .sslSocketFactory(sslSocketFactory, x509TrustManager).addInterceptor(intercepter).build()
    }
}
