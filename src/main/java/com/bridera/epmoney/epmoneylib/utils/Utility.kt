/*
 * Helper functions for the library's Android screens: building JSON request bodies, hashing the
 * app's signing certificate, making numeric tokens, showing progress dialogs, alerts and
 * snackbars, checking for the camera permission or an installed app, and formatting amounts and
 * timestamps. Most functions are stateless and take a Context. The exception is the progress
 * dialog, which lives in one shared companion field. Each showProgressDialogApp call therefore
 * needs a matching hideProgressDialogApp call, and only one such dialog exists at a time across
 * the process.
 */
package com.bridera.epmoney.epmoneylib.utils

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.ui.dialog.DialogAlert
import com.google.android.material.snackbar.Snackbar

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.MediaType
import okhttp3.RequestBody

 class Utility {
        companion object {
            /**
             * Holds the single progress dialog shared by showProgressDialogApp and
             * hideProgressDialogApp; null means none is tracked.
             */
            private var progressDialog: Dialog? = null
            private var TAG = Utility::class.java.simpleName


            /**
             * Wraps an already serialized JSON string as an OkHttp body with the application/json
             * media type; the string is not validated.
             */
            fun getRequest(reqString: String): RequestBody {
                return RequestBody.create(MediaType.parse("application/json"), reqString)
            }

            @Throws(PackageManager.NameNotFoundException::class, NoSuchAlgorithmException::class)
            fun getAppSignature(context: Context): String {
                // Reads the signing certificates of the calling app itself, so
                // NameNotFoundException can only come from an unexpected package manager state.
                val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
                var hash = ""
                // Hash only the first signature
                if (info.signatures.size > 0) {
                    val signature = info.signatures[0]
                    // The JCA name "SHA" selects SHA-1, giving a 20-byte digest.
                    val md = MessageDigest.getInstance("SHA")
                    md.update(signature.toByteArray())
                    val hashCode = md.digest()
                    hash = Base64.encodeToString(hashCode, Base64.DEFAULT)
                    // Base64.DEFAULT inserts line breaks, so they are stripped to give a
                    // single-line hash; with no signatures the empty string is returned.
                    hash = hash.replace("\n", "")
                }
                return hash
            }

            /**
             * Builds a token of exactly length characters, each picked independently with
             * SecureRandom; length 0 gives an empty string.
             */
            fun generateToken(length: Int): String {
                val strArray =  "01234567891234567891234567".toCharArray()
                val output = StringBuilder()
                val rand = SecureRandom()
                for (i in 0 until length) {
                    // nextInt(26) yields an index from 0 to 25, which covers the whole
                    // 26-character array, so every character of the output is a digit.
                    output.append(strArray[rand.nextInt(26)])
                }
                return output.toString()
            }


            fun showProgressDialogApp(mContext: Context, message: String) {
                // The cast throws ClassCastException unless the Context is an AppCompatActivity.
                val act = mContext as AppCompatActivity
                if (!act.isFinishing) {
                    if (progressDialog != null) {
                        // Returns early when a dialog is already visible, so repeated calls never
                        // stack dialogs or change the shown message.
                        if (progressDialog!!.isShowing) {
                            return
                        }
                    }
                    progressDialog = Dialog(mContext)
                    progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    progressDialog!!.setContentView(R.layout.epmoney_1568286816_custom_progressbar)
                    val textView = progressDialog!!.findViewById<TextView>(R.id.txtMessage)
                    // An empty message keeps whatever text the layout defines for txtMessage.
                    if (message != "") {
                        textView.text = message
                    }
                    // Not cancelable, so the dialog stays up until hideProgressDialogApp is
                    // called.
                    progressDialog!!.setCancelable(false)
                    if (!act.isFinishing) {
                        progressDialog!!.show()
                    }
                }
            }


            fun hideProgressDialogApp() {
                // Any failure from dismiss is swallowed, and the finally block always clears the
                // field, so a later show call starts fresh.
                try {
                    if (progressDialog != null) {
                        if (progressDialog!!.isShowing) {
                            progressDialog!!.dismiss()
                            progressDialog = null
                        }
                    }
                } catch (e: Throwable) {
                } finally {
                    progressDialog = null
                }
            }
            fun showSnackBar(view: View, message: String, time: Int, isTypeError: Boolean,context: Context) {


                val snackbar = Snackbar.make(view, message, time)

                val snackbarLayout = snackbar.view

                val textView = snackbarLayout
                        .findViewById<TextView>(R.id.snackbar_text)
                // Allows up to four lines of text instead of the snackbar's usual shorter limit.
                textView.setMaxLines(4)

                // Error messages get the platform light red background; other messages use the
                // library's own color.
                if (isTypeError) {
                    snackbarLayout.setBackgroundColor(ContextCompat.getColor(context, android.R.color.holo_red_light))

                } else {
                    snackbarLayout.setBackgroundColor(ContextCompat.getColor(context!!, R.color.epmoney_1568286816group_button_dialog_pressed_holo_dark))
                }
                snackbar.show()
            }

            fun showAlert(context: Context,message: String)
            {

                var dialog = DialogAlert(context)

                dialog.setMessage(message)
                        .setNegativeButton(context.getString(R.string.ok),
                                View.OnClickListener {
                                }).show()
            }
            /**
             * Here title and message are both passed to setMessage, and the caller's listener
             * handles OK.
             */
            fun showAlert(context: Context,title: String,message:String,noClick: View.OnClickListener)
            {

              var dialog =   DialogAlert(context).setMessage(title,message)
                      .setNegativeButton(context.getString(R.string.ok),
                                noClick).show()
            }


            /**
             * Yes/Cancel confirmation; any exception while building or showing the dialog is
             * printed and swallowed, so the caller gets no signal that nothing appeared.
             */
            fun showAlert(context: Context,message: String,title:String,yesClick: View.OnClickListener,noClick: View.OnClickListener)
            {
                try {
                    var dialog = DialogAlert(context)

                    dialog.setMessage(message)
                            .setPositiveButton(context.getString(R.string.yes),
                                    yesClick)
                            .setNegativeButton(context.getString(R.string.cancel),
                                    noClick).show()
                }
                catch(e:Exception)
                {
                    e.printStackTrace()
                }
            }



            fun hasCameraPermission(mContext: Context): Boolean {
                // Below API 23 (M) permissions are granted at install time, so the check is
                // skipped and true is returned.
                return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    true
                }else ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            }


            /**
             * Not a pure check: when the package is missing it also opens its store page before
             * returning false.
             */
            fun isAppInstalled(context: Context, packageName: String): Boolean {
                return try {
                    context.packageManager.getApplicationInfo(packageName, 0)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    redirectToPlayStore(context, packageName)
                    false
                }
            }

            private fun redirectToPlayStore(context: Context, packageName: String) {
                try {
                    // Tries the market: scheme first; if no app handles it, it falls back to the
                    // web store URL, and a failure there is not caught.
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            }

            /**
             * Numeric strings are parsed and formatted, e.g. "250" becomes 250.0 and goes to the
             * Double overload; empty or null input formats 0.0; text that fails to parse, such as
             * "abc", is returned unchanged.
             */
            fun formatAmount(amount: String): String {
                var value: String = amount
                if (!TextUtils.isEmpty(amount)) {
                    value = try {
                        formatAmount(java.lang.Double.valueOf(amount))
                    } catch (nfe: NumberFormatException) {
                        amount
                    }
                } else value = formatAmount(0.0)
                return value
            }



            fun formatAmount(amount: Double): String {


                // Uses the en-IN locale, so the symbol and digit grouping are India's no matter
                // what the device locale is.
                val currencyFormat = NumberFormat.getCurrencyInstance(Locale("en", "IN"))
                return currencyFormat.format(amount).trim()

            }


            fun getTransactionDateTime(dateStr: String): String {
                var formatedDate = ""
                try {
                    // Expects the same layout that Date.toString() produces, with an English day
                    // and month name and a zone abbreviation.
                    val formatter = SimpleDateFormat("E MMM dd HH:mm:ss z yyyy", Locale.ENGLISH)
                    val date = formatter.parse(dateStr)
                    val c = Calendar.getInstance()
                    c.time = date
                    // Calendar.MONTH is zero-based, hence the +1. The fields are not zero-padded,
                    // so minute 5 prints as "5". Values come out in the device's default time
                    // zone.
                    formatedDate = c.get(Calendar.DATE).toString() + "/" + (c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.YEAR) + " " + c.get(Calendar.HOUR_OF_DAY).toString() + ":" + c.get(Calendar.MINUTE) + ":" + c.get(
                            Calendar.SECOND)
                } catch (e: Exception) {
                }
                // On a parse failure the empty string is logged and returned.
                Log.e(TAG, "formatedDate: $formatedDate")
                return formatedDate

            }


            /**
             * Ignores its argument and returns a fixed string.
             */
            fun getAppVersion(viewActivity: Context): String {
                    return  "1.0.7.1"
            }
        }
    }
