/*
 * Base activity that sets screen transition animations and, while resumed, listens for
 * connectivity broadcasts and passes ConnectivityReviever's check to onNetworkStateChange.
 * onCreate builds the receiver and filter that onResume registers and onPause unregisters.
 */
package com.bridera.epmoney.epmoneylib.baseframework.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.utils.ConnectivityReviever

abstract class BaseAcitivity : AppCompatActivity(), BaseView {

    private lateinit var intentFilter : IntentFilter
    private lateinit var receiver : BroadcastReceiver

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.animation_enter, R.anim.animation_leave)
        // Ignores the intent's contents and queries the connection again, so each broadcast
        // reports the current state.
        receiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                onNetworkStateChange(ConnectivityReviever.isNetworkConnected(this@BaseAcitivity))
                Log.e("network_status", ConnectivityReviever.isNetworkConnected(this@BaseAcitivity).toString())
            }
        }

        intentFilter = IntentFilter()

        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Going back uses the right-slide animations instead of the pair set in onCreate.
        overridePendingTransition(R.anim.anim_trans_right_in, R.anim.anim_trans_right_out)
    }


    override fun onResume() {
        // Paired with unregistering in onPause, so updates arrive only while the activity is in
        // the foreground.
        registerReceiver(receiver, intentFilter )
        super.onResume()
    }

    override fun onPause() {
        unregisterReceiver(receiver)
        super.onPause()
    }
}
