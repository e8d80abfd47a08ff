/*
 * Stand-in for the Kotlin Android Extensions' synthetic view properties (kotlinx.android.synthetic, no longer
 * published): each property looks its view up by id in the activity's layout epmoney_1568286816_activity_intermidiate.
 */
package kotlinx.android.synthetic.main.epmoney_1568286816_activity_intermidiate

import android.app.Activity
import android.widget.*

import com.bridera.epmoney.epmoneylib.R

val Activity.tvToolbarTitle: TextView get() = findViewById(R.id.tvToolbarTitle)!!
val Activity.progressBar: ProgressBar get() = findViewById(R.id.progressBar)!!
val Activity.btnApiResponseLabel: TextView get() = findViewById(R.id.btnApiResponseLabel)!!
val Activity.btnRetry: Button get() = findViewById(R.id.btnRetry)!!
val Activity.btnAppVersionCode: TextView get() = findViewById(R.id.btnAppVersionCode)!!
