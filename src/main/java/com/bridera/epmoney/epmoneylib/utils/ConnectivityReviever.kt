/*
 * Static connectivity check, callable as ConnectivityReviever.isNetworkConnected(context) without
 * creating an instance.
 */
package com.bridera.epmoney.epmoneylib.utils

import android.content.Context
import android.net.ConnectivityManager

class ConnectivityReviever {
    companion object {
        fun isNetworkConnected(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val network = manager.activeNetworkInfo
            // No active network gives false, and an active network that is still connecting also
            // gives false.
            return network != null && network.isConnected
        }
    }
}
