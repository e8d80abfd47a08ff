/*
 * Application class that records itself as the process-wide instance in onCreate, starts
 * FinoApplication, and installs MultiDex when the base context is attached. Its companion lazily
 * builds and caches shared helpers: an OkHttp client from TrustManagerSSLClient, three Gson
 * setups, the default EventBus and a Retrofit RestApi whose base URL can be switched. Each getter
 * creates its object on the first call and returns the same one afterwards, until a reset clears
 * it. Everything rests on appInstance, which throws if called before onCreate has run.
 */
package com.bridera.epmoney.epmoneylib.application

import android.app.Application
import android.content.Context
import android.content.SharedPreferences

import androidx.multidex.MultiDex

import com.bridera.epmoney.epmoneylib.apihelper.RestApi
import com.bridera.epmoney.epmoneylib.apihelper.TrustManagerSSLClient
import com.finopaytech.finosdk.helpers.FinoApplication
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import okhttp3.OkHttpClient

import org.greenrobot.eventbus.EventBus

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

open class PaisaNikalApp : Application() {


    override fun onCreate() {
        super.onCreate()

        // Set before FinoApplication.init, so appInstance already works during that call and
        // everything after it.
        mInstance = this
        FinoApplication.init(this)
    }


    public override fun attachBaseContext(base: Context) {
        // Installed on the base context before super.attachBaseContext, so classes from secondary
        // dex files can load during the rest of startup.
        MultiDex.install(base)
        super.attachBaseContext(base)
    }

    companion object {
        private var mInstance: PaisaNikalApp? = null
        private var client: OkHttpClient? = null

        // Gson uses expose
        private var mGson: Gson? = null

        // Gson uses all fields
        private var mGsonSimple: Gson? = null

        // Lenient Gson that ignores @Expose
        private var mGsonExcludeExpose: Gson? = null

        // Event Bus
        private var eventBus: EventBus? = null


        // Retrofit
        var mRestApis: RestApi? = null
        var mRetrofit: Retrofit? = null


        /**
         * Starting base URL. changeBaseUrl replaces it, and the change takes effect at the next
         * getRestApi call.
         */
        private var apiBaseUrl = "https://api.sdkhost.example:5043/"

        @JvmStatic
        val appInstance: PaisaNikalApp
            /**
             * The !! throws when mInstance is still null, that is, before onCreate has run.
             */
            @Synchronized get() = mInstance!!

        @JvmStatic
        fun getClient(): OkHttpClient {
            // The first call builds the client from the application instance, and later calls
            // return the same object.
            if (client == null) {
                client = TrustManagerSSLClient(appInstance).client
            }
            return client!!
        }

        @JvmStatic
        fun getSharedPreference(name: String): SharedPreferences {
            // Each call asks the application for the named preference file in private mode.
            return appInstance.getSharedPreferences(name, Context.MODE_PRIVATE)
        }

        @JvmStatic
        fun getSharedPreferenceEditor(name: String): SharedPreferences.Editor {
            // A new editor is returned on each call, and its changes are kept only once the caller
            // applies or commits it.
            return appInstance.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
        }

        @JvmStatic
        fun getGsonWithExpose(): Gson {
            if (mGson == null) {
                // Lenient, with HTML escaping off so characters such as < and = are written as
                // they are. Only fields annotated @Expose are read or written.
                mGson = GsonBuilder().setLenient().disableHtmlEscaping()
                    .excludeFieldsWithoutExposeAnnotation().create()
            }
            return mGson!!
        }

        @JvmStatic
        fun getGsonWithoutExpose(): Gson {
            if (mGsonExcludeExpose == null) {
                // Lenient, and includes every field whether or not it is annotated.
                mGsonExcludeExpose = GsonBuilder().setLenient().create()
            }
            return mGsonExcludeExpose!!
        }

        @JvmStatic
        fun getGson(): Gson {
            if (mGsonSimple == null) {
                // Default settings: every field is included and HTML escaping is on.
                mGsonSimple = Gson()
            }
            return mGsonSimple!!
        }

        /**
         * The same object as getGson(); Java callers reach it as gson() on the companion.
         */
        val gson: Gson @JvmName("gson") get() = getGson()


        @JvmStatic
        fun resetClient() {
            // Drops the cached client and builds a new one at once. mRestApis still holds the
            // Retrofit built on the old client until changeBaseUrl clears it.
            client = null
            getClient()
        }

        fun getEventBus(): EventBus {
            // EventBus.getDefault returns the library's shared bus, so caching only keeps that
            // reference.
            if (eventBus == null) {
                eventBus = EventBus.getDefault()
            }
            return eventBus!!
        }

        fun getRestApi(): RestApi {
                if (mRestApis == null) {
                    // Built once per base URL over the shared client. The converter uses a default
                    // Gson of its own, not the instances above. The RxJava2 adapter lets RestApi
                    // methods return Rx types.
                    mRetrofit = Retrofit.Builder()
                        .baseUrl(apiBaseUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(getClient())
                        .build()

                    mRestApis = mRetrofit!!.create(RestApi::class.java)
                }
                return mRestApis as RestApi
            }

        fun changeBaseUrl(newBaseUrl: String) {
            // Only clears mRestApis, and the next getRestApi call builds a Retrofit with this URL.
            // A RestApi reference a caller already holds keeps the old URL.
            apiBaseUrl = newBaseUrl
            mRestApis = null
        }

        // the agent check goes to the SDK host of the environment before the partner's base URL is known
        fun resetBaseUrlRestApi(environment: String) {
            // Only the exact string "network_production" selects the production host. Any other
            // value, the empty string included, selects the SDK host, which is also apiBaseUrl's
            // starting value.
            changeBaseUrl(if (environment == "network_production") "https://prod-api.example/" else "https://api.sdkhost.example:5043/")
        }
    }
}
