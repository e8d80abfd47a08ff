/*
 * Static screen with no logic beyond inflating its layout; it sets no result, so a caller that
 * waits for one gets RESULT_CANCELED when it closes.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.bridera.epmoney.epmoneylib.R

/** Shows the AEPS terms the customer agrees to. */
class TermsAndConditionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.epmoney_1568286816_activity_terms_and_condition)
    }
}
