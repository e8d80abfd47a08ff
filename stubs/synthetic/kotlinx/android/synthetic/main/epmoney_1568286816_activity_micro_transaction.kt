/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic, no longer
 * published): each property looks its view up by id in the activity's layout epmoney_1568286816_activity_micro_transaction.
 */
package kotlinx.android.synthetic.main.epmoney_1568286816_activity_micro_transaction

import android.app.Activity
import android.widget.*

import com.bridera.epmoney.epmoneylib.R

val Activity.ivHomeBack: ImageView get() = findViewById(R.id.ivHomeBack)!!
val Activity.ivMicroTransactionServiceType: ImageView get() = findViewById(R.id.ivMicroTransactionServiceType)!!
val Activity.tvServiceName: TextView get() = findViewById(R.id.tvServiceName)!!
val Activity.tvAmountLabel: TextView get() = findViewById(R.id.tvAmountLabel)!!
val Activity.tvAmount: TextView get() = findViewById(R.id.tvAmount)!!
val Activity.tvMobileNumber: TextView get() = findViewById(R.id.tvMobileNumber)!!
val Activity.aeps_chktnc: CheckBox get() = findViewById(R.id.aeps_chktnc)!!
val Activity.btnProceed: Button get() = findViewById(R.id.btnProceed)!!
val Activity.btnAppVersionCode: TextView get() = findViewById(R.id.btnAppVersionCode)!!
