/*
 * Base fragment for BaseView screens that ignores network-state changes and returns its host
 * activity, throwing if it is detached or not an AppCompatActivity.
 */
package com.bridera.epmoney.epmoneylib.baseframework.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment(), BaseView {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun getViewActivity(): AppCompatActivity {
        return (activity as AppCompatActivity?)!!;
    }

    override fun onNetworkStateChange(isConnect: Boolean) {}

}
