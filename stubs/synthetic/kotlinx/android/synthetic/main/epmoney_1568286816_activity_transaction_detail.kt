/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic, no longer
 * published): each property looks its view up by id in the activity's layout epmoney_1568286816_activity_transaction_detail.
 */
package kotlinx.android.synthetic.main.epmoney_1568286816_activity_transaction_detail

import android.app.Activity
import android.widget.*

import com.bridera.epmoney.epmoneylib.R

val Activity.tvTransactionAmount: TextView get() = findViewById(R.id.tvTransactionAmount)!!
val Activity.ivTransactionAvailableBal: TextView get() = findViewById(R.id.ivTransactionAvailableBal)!!
val Activity.tvTransactionMainName: TextView get() = findViewById(R.id.tvTransactionMainName)!!
val Activity.ivTransactionName: TextView get() = findViewById(R.id.ivTransactionName)!!
val Activity.ivTransactionNumber: TextView get() = findViewById(R.id.ivTransactionNumber)!!
val Activity.ivTransactionCardNumber: TextView get() = findViewById(R.id.ivTransactionCardNumber)!!
val Activity.ivTransactionDate: TextView get() = findViewById(R.id.ivTransactionDate)!!
val Activity.ivTransactionId: TextView get() = findViewById(R.id.ivTransactionId)!!
val Activity.btnTransactionSuccess: Button get() = findViewById(R.id.btnTransactionSuccess)!!
val Activity.tvTransactionStatus: TextView get() = findViewById(R.id.tvTransactionStatus)!!
