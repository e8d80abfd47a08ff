/*
 * Open base view model that takes a Context and keeps it private.
 */
package com.bridera.epmoney.epmoneylib.baseframework.base

import android.content.Context

open class BaseViewModel(private val context: Context)
