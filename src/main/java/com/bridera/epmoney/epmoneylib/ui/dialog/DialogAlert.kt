/*
 * Shows a non-cancelable alert on a transparent window, built from one inflated two-button layout
 * and set up through chained setters that each return the dialog. Callers set a message,
 * optionally with a title, and either button before showing it; each button runs its listener,
 * then dismisses.
 */
package com.bridera.epmoney.epmoneylib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bridera.epmoney.epmoneylib.R

class DialogAlert(mContext: Context) : Dialog(mContext) {

    /**
     * Inflated once at construction, so every setter edits views in this same tree.
     */
    private val view: View = LayoutInflater.from(mContext)
        .inflate(R.layout.epmoney_1568286816_dialog_two_button, null)

    init {
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back presses and outside touches won't close it; it stays until a button or caller
        // dismisses it.
        setCancelable(false)
        super.setContentView(view)
    }

    private var btnOk: Button? = null
    private var btnCancel: Button? = null
    private var tilte = ""

    fun setMessage(message: String): DialogAlert {
        val tvMessage = view.findViewById(R.id.tvMessage) as TextView
        tvMessage.text = message
        return this
    }

    fun setMessage(mTitle: String, message: String): DialogAlert {
        val tvMessage = view.findViewById(R.id.tvMessage) as TextView
        val tvTitle = view.findViewById(R.id.tvTitle) as TextView
        tvTitle.text = mTitle
        tvMessage.text = message
        // Only this overload shows the title; the one-argument form leaves it as the layout sets
        // it.
        tvTitle.visibility = View.VISIBLE
        return this
    }

    fun setPositiveButton(btnText: String, yesClick: View.OnClickListener): DialogAlert {
        btnOk = view.findViewById(R.id.tvOk) as Button
        btnOk!!.visibility = View.VISIBLE
        btnOk!!.text = btnText
        // The listener runs before dismiss(), while the dialog is still showing.
        btnOk!!.setOnClickListener {
            yesClick.onClick(it)
            dismiss()
        }
        return this
    }

    fun setNegativeButton(btnText: String, noClick: View.OnClickListener): DialogAlert {
        btnCancel = view.findViewById(R.id.tvCancel) as Button
        btnCancel!!.visibility = View.VISIBLE
        btnCancel!!.text = btnText
        btnCancel!!.setOnClickListener {
            noClick.onClick(it)
            dismiss()
        }
        return this
    }
}
