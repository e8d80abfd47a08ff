/*
 * Shows the result of one cash or balance transaction passed in the launching Intent, then returns
 * a summary to the caller when the user confirms or presses back. initViews picks a single mode
 * based on which extra is present. It parses that extra's JSON with the shared Gson instance,
 * stores the mode in serviceType and fills the receipt views. fillReceiptDetails then overwrites
 * those views whenever an AEPS_TRANSACTION payload was parsed. performDone reads serviceType and
 * the parsed response fields back to build the result Parcelable, always with RESULT_OK, and
 * finishes; the parsed objects and failure-screen strings shared between these steps are set by
 * initViews, so it must run first.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import aldavia.easypay.com.aepsandroid.model.AepsFinoTransactionResponse
import aldavia.easypay.com.aepsandroid.model.FinoTransactionResponse

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseAcitivity
import com.bridera.epmoney.epmoneylib.response_model.AepsTransactionResponse
import com.bridera.epmoney.epmoneylib.response_model.PaisaNikalTransactionResponse
import com.bridera.epmoney.epmoneylib.utils.PaisaNikalConfig
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.epmoney_1568286816_activity_transaction_detail.*
import java.lang.reflect.Type

/**
 * Receipt screen. All of the state below is written during onCreate and read again only when the
 * screen closes.
 */
class TransactionDetailActivity : BaseAcitivity() {
    private val TAG: String=""
    /**
     * Parsed AEPS_TRANSACTION payload. It stays null in every other mode, and fillReceiptDetails
     * does nothing unless it is set.
     */
    private var aepsTransaction: AepsTransactionResponse? = null
    /**
     * Read from AEPS_TRANSACTION_TYPE, defaulting to 0. In fillReceiptDetails, 0 selects the
     * balance-style receipt and any other value selects the amount-style one.
     */
    private var transactionType = 0
    /**
     * Copy of RESPCODE taken at parse time. fillReceiptDetails treats exactly 300 as success and
     * every other code as failure.
     */
    private var statusCode = 0
    /**
     * Appears on the AEPS receipt as "Mobile No: NA" unless MOBILE_NUMBER is supplied.
     */
    private var mobileNumber = "NA"

    /**
     * Set by the two micro ATM modes (1 and 2) and read back by performDone to fill the result.
     */
    private var finoTransactionResponse: FinoTransactionResponse? = null
    /**
     * Set by modes 3 and 4 and read back by performDone. It may still be null if parsing inside
     * their try block failed.
     */
    private var aepsFinoTransactionResponse: AepsFinoTransactionResponse? = null
    // 0: AEPS, 1: micro ATM balance, 2: micro ATM withdrawal, 3: Fino AEPS balance, 4: Fino AEPS withdrawal, 5: failed
    private var serviceType = 0
    /**
     * Value of the TRANSACTION_ID extra in modes 1 to 5. It is shown as "ID: ..." and returned as
     * retailerTxnId; mode 0 shows retailerTxnId from the payload instead.
     */
    private var transactionId = "NA"
    /**
     * Sub-kind of a failed transaction. One of four literal strings decides which amount row is
     * shown and which serviceType string the result carries.
     */
    private var failType=""



    /**
     * The fields from trans_date to errorDtlsMsg are filled only in the failure mode, once in
     * initViews and again in performDone.
     */
    private var trans_date=""
    private var trans_time=""
    private var request_id=""
    private var errorMsg=""
    private var errorDtlsMsg=""

    /**
     * The layout must be set before initViews, because both the synthetic view properties and
     * findViewById look views up in it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.epmoney_1568286816_activity_transaction_detail)
        initViews()
    }

    /**
     * Exposes this activity to BaseAcitivity. someErrorOccurred reaches it as viewActivity to host
     * its alert.
     */
    override fun getViewActivity(): AppCompatActivity = this@TransactionDetailActivity
    /**
     * The feedback hooks required by BaseAcitivity are no-ops here, so anything routed through
     * them shows nothing on this screen.
     */
    override fun showToast(message: String) {}

    override fun showSnackBar(message: String) {}

    override fun showError(message: String) {}

    override fun onNetworkStateChange(isConnect: Boolean) {}

    override fun showProgress() {}

    override fun hideProgress() {}

    /**
     * Picks the mode from the Intent extras. The AEPS_TRANSACTION check stands alone, while the
     * other five form one else-if chain, so only the first match among them runs and it overwrites
     * serviceType 0. Each branch parses its JSON extra through a TypeToken and writes the shared
     * receipt views. After that, fillReceiptDetails may overwrite them, and the done button is
     * wired last.
     */
    private fun initViews() {

        if (intent.hasExtra("AEPS_TRANSACTION")) {
            serviceType = 0
            // The TypeToken carries the target class so Gson can bind the JSON text. gson.fromJson
            // returns null for a null string, and the !! on the next statement requires a non-null
            // object, so the extra must hold a JSON object.
            val type: Type = object : TypeToken<AepsTransactionResponse>() {}.type
            aepsTransaction =
                PaisaNikalApp.gson.fromJson(intent.getStringExtra("AEPS_TRANSACTION"), type)
            statusCode = aepsTransaction!!.RESPCODE
            // Only this mode reads a sub-type; every other mode ignores AEPS_TRANSACTION_TYPE.
            transactionType = intent.getIntExtra("AEPS_TRANSACTION_TYPE", 0)

        }
        // Read regardless of mode, but only the AEPS receipt built in fillReceiptDetails displays
        // it.
        if (intent.hasExtra("MOBILE_NUMBER"))
            mobileNumber = intent.getStringExtra("MOBILE_NUMBER")

        // Micro ATM balance mode (1). A missing or empty availableBalance falls back to formatting
        // "0.0", so both the amount row and the balance row get a formatted number.
        if (intent.extras != null && intent.hasExtra(PaisaNikalConfig.UI.MICRO_ATM_BALANCE)) {
            Log.e(TAG, "ATMB_transaciton: " )
            serviceType = 1
            val finoTransactionType: Type = object : TypeToken<FinoTransactionResponse>() {}.type
            val transaction: String? = intent.getStringExtra(PaisaNikalConfig.UI.MICRO_ATM_BALANCE)
            transactionId = intent.getStringExtra(PaisaNikalConfig.UI.TRANSACTION_ID)
            // The result's fields are read with !! outside any try block, so this extra must parse
            // to a non-null object before the views can be filled.
            finoTransactionResponse = PaisaNikalApp.gson.fromJson<FinoTransactionResponse>(
                transaction,
                finoTransactionType
            )
            if (finoTransactionResponse!!.availableBalance.isNullOrEmpty()) {
                tvTransactionAmount.setText(Utility.formatAmount("0.0"))
                ivTransactionAvailableBal.setText("Available balance: " + Utility.formatAmount("0.0"))

            } else {
                tvTransactionAmount.setText(Utility.formatAmount(finoTransactionResponse!!.availableBalance) + " ")
                ivTransactionAvailableBal.setText(
                    "Available balance: " + Utility.formatAmount(
                        finoTransactionResponse!!.availableBalance
                    )
                )

            }
            // Balance mode uses a fixed success string as both headline and name, rather than any
            // text from the response.
            tvTransactionMainName.setText(getString(R.string.balance_fetched_success))
            ivTransactionName.setText("Name: " + resources.getString(R.string.balance_fetched_success))
            ivTransactionId.setText("ID: " + transactionId)
            if (finoTransactionResponse!!.transactionDatetime.isNullOrEmpty()) ivTransactionDate.setText(
                "Date: NA"
            ) else ivTransactionDate.setText("Date: " + finoTransactionResponse!!.transactionDatetime)

            // An empty or absent field prints the literal "NA" after its label rather than hiding
            // the row.
            if (finoTransactionResponse!!.cardNumber.isNullOrEmpty()) ivTransactionCardNumber.setText(
                "Card Number: NA"
            ) else ivTransactionCardNumber.setText("Card Number: " + finoTransactionResponse!!.cardNumber)
            // In this mode the card row is shown in place of the number row, which is hidden.
            ivTransactionCardNumber.setVisibility(View.VISIBLE)
            ivTransactionNumber.setVisibility(View.GONE)


        } else if (intent.extras != null && intent.hasExtra(PaisaNikalConfig.UI.MICRO_ATM_WITHDRAWAL)) {
            // Micro ATM withdrawal mode (2). Unlike balance mode, the parsed object is
            // null-checked, so a null parse leaves every receipt view as the layout defines it
            // while serviceType is still 2.
            Log.e(TAG, "ATMW_transaciton: " )
            serviceType = 2
            val finoTransactionType: Type = object : TypeToken<FinoTransactionResponse>() {}.type
            val transaction: String? =
                intent.getStringExtra(PaisaNikalConfig.UI.MICRO_ATM_WITHDRAWAL)
            transactionId = intent.getStringExtra(PaisaNikalConfig.UI.TRANSACTION_ID)
            finoTransactionResponse = PaisaNikalApp.gson.fromJson<FinoTransactionResponse>(
                    transaction,
            finoTransactionType
            )
            if (finoTransactionResponse != null) {
                // The headline amount is the withdrawn txnAmt, falling back to a formatted "0.0"
                // when empty or absent. The remaining balance goes to the balance row.
                if (finoTransactionResponse!!.txnAmt.isNullOrEmpty()) tvTransactionAmount.setText(
                    Utility.formatAmount("0.0") + " "
                ) else
                    tvTransactionAmount.setText(Utility.formatAmount(finoTransactionResponse!!.txnAmt) + " ")


                tvTransactionMainName.setText(getString(R.string.atm_withdrawal_successful))
                ivTransactionName.setText("Name: " + resources.getString(R.string.atm_withdrawal_successful))

                if (finoTransactionResponse!!.availableBalance.isNullOrEmpty())
                    ivTransactionAvailableBal.setText("Available balance: " + Utility.formatAmount("0.0"))
                else
                    ivTransactionAvailableBal.setText(
                        "Available balance: " + Utility.formatAmount(
                            finoTransactionResponse!!.availableBalance
                        )
                    )
                ivTransactionId.setText("ID: " + transactionId)
                if (finoTransactionResponse!!.transactionDatetime.isNullOrEmpty()) ivTransactionDate.setText(
                    "Date: NA"
                ) else ivTransactionDate.setText("Date: " + finoTransactionResponse!!.transactionDatetime)

                if (finoTransactionResponse!!.cardNumber.isNullOrEmpty()) ivTransactionCardNumber.setText(
                    "Card Number: NA"
                ) else ivTransactionCardNumber.setText("Card Number: " + finoTransactionResponse!!.cardNumber)
                ivTransactionNumber.setVisibility(View.GONE)
            }
        } else if (intent.extras != null && intent.hasExtra(PaisaNikalConfig.UI.MICRO_AEPS_BALANCE_INQUIRY)) {
            // Mode 3 reads an AepsFinoTransactionResponse. serviceType is set before the try
            // block, so even if parsing or a field read throws, performDone still takes the mode 3
            // path. In that case aepsFinoTransactionResponse may be null and the views are filled
            // only up to the failing statement.
            serviceType = 3
            try {
                Log.e(TAG, "FinoAepsB_transaciton: " )
                val finoTransactionType: Type = object : TypeToken<AepsFinoTransactionResponse>() {}.type
                val transaction: String? =
                    intent.getStringExtra(PaisaNikalConfig.UI.MICRO_AEPS_BALANCE_INQUIRY)
                transactionId = intent.getStringExtra(PaisaNikalConfig.UI.TRANSACTION_ID)
                aepsFinoTransactionResponse =
                    PaisaNikalApp.gson.fromJson<AepsFinoTransactionResponse>(
                            transaction,
                    finoTransactionType
                    )
                // Only null is tested here, not empty, so an empty availableBalance goes straight
                // to Utility.formatAmount.
                if (aepsFinoTransactionResponse!!.availableBalance != null) {
                    tvTransactionAmount.setText(Utility.formatAmount(aepsFinoTransactionResponse!!.availableBalance) + " ")
                    ivTransactionAvailableBal.setText(Utility.formatAmount(aepsFinoTransactionResponse!!.availableBalance) + " ")
                } else {
                    tvTransactionAmount.setText("Available Balance: " + Utility.formatAmount("0.0"))
                    ivTransactionAvailableBal.setText(Utility.formatAmount("0.0") + " ")
                }
                tvTransactionMainName.setText(getString(R.string.balance_fetched_success))
                ivTransactionName.setText("Name: " + resources.getString(R.string.balance_fetched_success))
                // In this mode the card row shows the Aadhar number and the number row shows the
                // bank name.
                ivTransactionCardNumber.setVisibility(View.VISIBLE)
                if (aepsFinoTransactionResponse!!.adhaarNo.isNullOrEmpty()) ivTransactionCardNumber.setText(
                    "Aadhar Number: NA"
                ) else ivTransactionCardNumber.setText("Aadhar Number: " + aepsFinoTransactionResponse!!.adhaarNo)
                // Date and time are joined as "txnDate | txnTime". A null part appears as the text
                // "null", because that is how string concatenation renders it.
                ivTransactionDate.setText("Date: " + aepsFinoTransactionResponse!!.txnDate + " | " + aepsFinoTransactionResponse!!.txnTime)
                ivTransactionNumber.setText("Bank Name: " + aepsFinoTransactionResponse!!.bankName)
                ivTransactionId.setText("ID: " + transactionId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (intent.extras != null && intent.hasExtra(PaisaNikalConfig.UI.MICRO_AEPS_CASH_WITHDRAWAL)) {
            // Mode 4 mirrors mode 3: same parse, same try block and same reuse of the card and
            // number rows. The difference is that the headline amount is the transaction amount
            // rather than the balance.
            serviceType = 4
            try {
                Log.e(TAG, "FinoAepsW_transaciton: " )
                val finoTransactionType: Type = object : TypeToken<AepsFinoTransactionResponse>() {}.type
                val transaction: String? =
                    intent.getStringExtra(PaisaNikalConfig.UI.MICRO_AEPS_CASH_WITHDRAWAL)
                transactionId = intent.getStringExtra(PaisaNikalConfig.UI.TRANSACTION_ID)
                aepsFinoTransactionResponse =
                    PaisaNikalApp.gson.fromJson<AepsFinoTransactionResponse>(
                            transaction,
                    finoTransactionType
                    )
                if (aepsFinoTransactionResponse!!.amount != null) tvTransactionAmount.setText(
                    Utility.formatAmount(aepsFinoTransactionResponse!!.amount) + " "
                )
                else tvTransactionAmount.setText("Available Balance: " + Utility.formatAmount("0.0"))
                tvTransactionMainName.setText(getString(R.string.fino_aeps_withdrawal_successful))
                ivTransactionName.setText("Name: " + resources.getString(R.string.fino_aeps_withdrawal_successful))
                // A null availableBalance shows the bare text "NA" in the balance row.
                if (aepsFinoTransactionResponse!!.availableBalance != null) ivTransactionAvailableBal.setText(
                    Utility.formatAmount(aepsFinoTransactionResponse!!.availableBalance) + " "
                )
                else ivTransactionAvailableBal.setText("NA")
                ivTransactionCardNumber.setVisibility(View.VISIBLE)
                if (aepsFinoTransactionResponse!!.adhaarNo.isNullOrEmpty()) ivTransactionCardNumber.setText(
                    "Aadhar Number: NA"
                ) else ivTransactionCardNumber.setText("Aadhar Number: " + aepsFinoTransactionResponse!!.adhaarNo)
                ivTransactionDate.setText("Date: " + aepsFinoTransactionResponse!!.txnDate + " | " + aepsFinoTransactionResponse!!.txnTime)
                ivTransactionNumber.setText("Bank Name: " + aepsFinoTransactionResponse!!.bankName)
                ivTransactionId.setText("ID: " + transactionId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }else if (intent.extras != null && intent.hasExtra(PaisaNikalConfig.UI.SCREEN_TRANSACTION_FAIL)) {
            // Failure mode (5). Every value comes from plain string extras rather than JSON. The
            // status icon and text switch to the failed variants, the name and number rows are
            // hidden, and errorMsg becomes the headline.
            serviceType = 5
            failType=intent.getStringExtra(PaisaNikalConfig.UI.SCREEN_TRANSACTION_FAIL)
            trans_date=intent.getStringExtra("trans_date")
            trans_time=intent.getStringExtra("trans_time")
            request_id=intent.getStringExtra("REQUEST_ID")
            errorMsg=intent.getStringExtra("errorMsg")
            transactionId=intent.getStringExtra(PaisaNikalConfig.UI.TRANSACTION_ID)
            errorDtlsMsg=intent.getStringExtra("errorDtlsMsg")
            findViewById<ImageView>(R.id.ivTransactionStatus).setImageResource(R.drawable.ic_withdrawal_failed)
            findViewById<TextView>(R.id.tvTransactionStatus).setText(getString(R.string.fail))
            findViewById<TextView>(R.id.ivTransactionName).setVisibility(View.GONE)
            findViewById<TextView>(R.id.ivTransactionNumber).setVisibility(View.GONE)
            findViewById<TextView>(R.id.tvTransactionMainName).setText(errorMsg)
            findViewById<TextView>(R.id.ivTransactionId).setText("ID: "+transactionId)
            findViewById<TextView>(R.id.ivTransactionAvailableBal).setText("Available Balance: NA")
            // failType decides the amount row: the two balance kinds hide it, and the two
            // withdrawal kinds show the formatted wAmount extra. All four show "Date: trans_date |
            // trans_time". Any other value leaves the amount and date rows as the layout defines
            // them.
            if(failType=="micro_atm_balance") {
                findViewById<TextView>(R.id.tvTransactionAmount).setVisibility(View.GONE)
                findViewById<TextView>(R.id.ivTransactionDate).setText("Date: " + trans_date + " | " + trans_time)
            }else if (failType=="micro_atm_withdrawal") {
                val wAmount = intent.getStringExtra("wAmount")
                findViewById<TextView>(R.id.tvTransactionAmount).setText(Utility.formatAmount(wAmount).toString())
                findViewById<TextView>(R.id.ivTransactionDate).setText("Date: " + trans_date + " | " + trans_time)
            }else if (failType=="micro_aeps_atm_withdrawal") {
                val wAmount = intent.getStringExtra("wAmount")
                findViewById<TextView>(R.id.tvTransactionAmount).setText(Utility.formatAmount(wAmount).toString())
                findViewById<TextView>(R.id.ivTransactionDate).setText("Date: " + trans_date + " | " + trans_time)
            }else if (failType=="micro_aeps_atm_bal") {
                findViewById<TextView>(R.id.tvTransactionAmount).setVisibility(View.GONE)
                findViewById<TextView>(R.id.ivTransactionDate).setText("Date: " + trans_date + " | " + trans_time)
            }


        }
        // Runs after every mode branch, so a parsed AEPS_TRANSACTION payload overwrites whatever a
        // chained branch wrote to the shared views.
        fillReceiptDetails()
        // The done button and the back key both call performDone, so the screen closes only
        // through it.
        btnTransactionSuccess.setOnClickListener { performDone() }
    }

    /**
     * Fills the receipt from aepsTransaction in mode 0 and does nothing when it is null.
     * statusCode decides success versus failure, and transactionType decides the layout. The
     * balance is the first of balanceAmount, balanceAmountActual and balanceAmountLedger that is
     * not "na" in any letter case. dATA must be non-null, since every read uses !!.
     */
    private fun fillReceiptDetails() {
        if (aepsTransaction != null) {
            // Balance-style receipt: the balance is the headline amount, and on failure the
            // response message becomes the headline.
            if (transactionType == 0) {

                // Only RESPCODE 300 counts as success. Any other code, including 200, shows the
                // failed icon and text.
                if (statusCode == 300) {
                    findViewById<ImageView>(R.id.ivTransactionStatus).setImageResource(R.drawable.ic_withdrawal_success)
                    tvTransactionStatus.setText(getString(R.string.success))
                    tvTransactionMainName.setText(resources.getString(R.string.balance_fetched_success))
                    ivTransactionName.setText("Name: " + resources.getString(R.string.balance_fetched_success))

                } else {
                    findViewById<ImageView>(R.id.ivTransactionStatus).setImageResource(R.drawable.ic_withdrawal_failed)
                    tvTransactionStatus.setText(getString(R.string.fail))
                    // The literal "(300)" is removed from RESPMSG before display. For example,
                    // "Declined (300)" becomes "Declined " with the trailing space kept.
                    tvTransactionMainName.setText(aepsTransaction!!.RESPMSG.replace("(300)", ""))
                    ivTransactionName.setText("Name: " + aepsTransaction!!.RESPMSG.replace("(300)", ""))
                }

                // Example of the fallback chain: if balanceAmount is "NA" and balanceAmountActual
                // is "1500", the Actual value is shown. If all three are "na", neither amount view
                // is written and both keep the layout text. toLowerCase makes "NA", "Na" and "na"
                // all count as absent.
                if (!aepsTransaction!!.dATA!!.balanceAmount.toLowerCase()
                        .equals("na")
                ) {
                    tvTransactionAmount.setText(Utility.formatAmount(aepsTransaction!!.dATA!!.balanceAmount))
                    ivTransactionAvailableBal.setText("Available Balance: " + Utility.formatAmount(aepsTransaction!!.dATA!!.balanceAmount))
                } else {
                    if (!aepsTransaction!!.dATA!!.balanceAmountActual.toLowerCase()
                            .equals("na")
                    ) {
                        tvTransactionAmount.setText(Utility.formatAmount(aepsTransaction!!.dATA!!.balanceAmountActual))
                        ivTransactionAvailableBal.setText("Available Balance: " + Utility.formatAmount(
                                aepsTransaction!!.dATA!!.balanceAmountActual
                            )
                        )
                    } else if (!aepsTransaction!!.dATA!!.balanceAmountLedger.toLowerCase()
                            .equals("na")
                    ) {
                        tvTransactionAmount.setText(Utility.formatAmount(aepsTransaction!!.dATA!!.balanceAmountLedger))
                        ivTransactionAvailableBal.setText(
                            "Available Balance: " + Utility.formatAmount(aepsTransaction!!.dATA!!.balanceAmountLedger)
                        )
                    }
                }
            } else {

                // Amount-style receipt (any transactionType other than 0). The headline amount is
                // txnAmount, the balance fills only the balance row, and RESPMSG is shown for both
                // success and failure.
                if (statusCode == 300) {
                    findViewById<ImageView>(R.id.ivTransactionStatus)
                        .setImageResource(R.drawable.ic_withdrawal_success)
                    tvTransactionStatus.setText(getString(R.string.success))
                } else {
                    findViewById<ImageView>(R.id.ivTransactionStatus)
                        .setImageResource(R.drawable.ic_withdrawal_failed)
                    tvTransactionStatus.setText(getString(R.string.fail))
                }

                if (!aepsTransaction!!.dATA!!.balanceAmount.toLowerCase().equals("na")) {
                    ivTransactionAvailableBal.setText(
                        "Available Balance: " + Utility.formatAmount(
                            aepsTransaction!!.dATA!!.balanceAmount
                        )
                    )
                } else {
                    if (!aepsTransaction!!.dATA!!.balanceAmountActual.toLowerCase()
                            .equals("na")
                    ) {
                        ivTransactionAvailableBal.setText("Available Balance: " + Utility.formatAmount(
                                aepsTransaction!!.dATA!!.balanceAmountActual
                            )
                        )
                    } else if (!aepsTransaction!!.dATA!!.balanceAmountLedger.toLowerCase()
                            .equals("na")
                    ) {
                        ivTransactionAvailableBal.setText("Available Balance: " + Utility.formatAmount(
                                aepsTransaction!!.dATA!!.balanceAmountLedger
                            )
                        )
                    }
                }

                tvTransactionMainName.setText(aepsTransaction!!.RESPMSG.replace("(300)", ""))
                ivTransactionName.setText("Name: " + aepsTransaction!!.RESPMSG.replace("(300)", ""))
                tvTransactionAmount.setText(Utility.formatAmount(aepsTransaction!!.dATA!!.txnAmount))
            }
            // These three rows are written for both receipt styles. The ID comes from the
            // payload's retailerTxnId, not from a TRANSACTION_ID extra.
            ivTransactionNumber.setText("Mobile No: $mobileNumber")
            ivTransactionDate.setText("Date: " + aepsTransaction!!.dATA!!.txnDate)
            ivTransactionId.setText("ID: " + aepsTransaction!!.dATA!!.retailerTxnId)
        }
    }

    /**
     * Back does not call the default handler. It always goes through performDone, so the caller
     * gets a result on back as well as on the button.
     */
    override fun onBackPressed() {
        performDone()
    }

    /**
     * Builds the caller's result for the mode chosen in initViews and finishes. Every mode returns
     * RESULT_OK, so only the payload tells success from failure. Mode 0 returns the parsed AEPS
     * object under "aeps_response". Modes 1 to 5 return a new PaisaNikalTransactionResponse under
     * "FINO_TRANSACTION_RESPONSE", with RESPCODE 200 for modes 1 to 4 and 201 for mode 5.
     */
    private fun performDone() {
        when(serviceType){
            // serviceType defaults to 0, so if no recognised extra was present the bundle carries
            // a null "aeps_response".
            0->{
                val bundle = Bundle()
                bundle.putParcelable("aeps_response", aepsTransaction)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            1->{
                // dATA is written directly on a freshly constructed response, so this depends on
                // that constructor providing a non-null dATA. Fields whose source is null are
                // skipped and keep whatever the constructor set.
                val paisaNikalTransactionResponse = PaisaNikalTransactionResponse()
                paisaNikalTransactionResponse.RESPCODE = 200
                paisaNikalTransactionResponse.RESPMSG = getString(R.string.balance_fetched_success)
                paisaNikalTransactionResponse.RESPONSE = "ATMBALANCE"
                if(finoTransactionResponse!=null) {
                    paisaNikalTransactionResponse.dATA.txnDate =
                        finoTransactionResponse!!.transactionDatetime
                    if(finoTransactionResponse!!.availableBalance!=null)
                        paisaNikalTransactionResponse.dATA.balanceAmount =
                            finoTransactionResponse!!.availableBalance
                    paisaNikalTransactionResponse.dATA.status = "success"
                    paisaNikalTransactionResponse.dATA.retailerTxnId = transactionId
                    if(finoTransactionResponse!!.txnAmt!=null){
                        paisaNikalTransactionResponse.dATA.paidAmount =
                            finoTransactionResponse!!.txnAmt
                        paisaNikalTransactionResponse.dATA.txnAmount =
                            finoTransactionResponse!!.txnAmt
                    }
                    if(finoTransactionResponse!!.cardNumber!=null)
                        paisaNikalTransactionResponse.dATA.cardNo =
                            finoTransactionResponse!!.cardNumber
                    if(finoTransactionResponse!!.txnStatus!=null)
                        paisaNikalTransactionResponse.dATA.txnStatus =
                            finoTransactionResponse!!.txnStatus
                    // Each success mode writes a fixed serviceType string into the result: mode 1
                    // writes "4", mode 2 "3", mode 3 "2" and mode 4 "1". The failure case uses the
                    // same strings for the matching failType.
                    paisaNikalTransactionResponse.dATA.serviceType =
                        4.toString()
                }
                val bundle = Bundle()
                bundle.putParcelable("FINO_TRANSACTION_RESPONSE", paisaNikalTransactionResponse)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()

            }
            2->{
                val paisaNikalTransactionResponse = PaisaNikalTransactionResponse()
                paisaNikalTransactionResponse.RESPCODE = 200
                paisaNikalTransactionResponse.RESPMSG = getString(R.string.atm_withdrawal_successful)
                paisaNikalTransactionResponse.RESPONSE = "ATMWITHDRAWAL"
                // Same field copying as mode 1, except that txnDate is also skipped when null; the
                // RESPONSE tag and message differ.
                if(finoTransactionResponse!=null) {
                    if(finoTransactionResponse!!.transactionDatetime!=null)
                        paisaNikalTransactionResponse.dATA.txnDate =
                            finoTransactionResponse!!.transactionDatetime
                    if(finoTransactionResponse!!.availableBalance!=null)
                        paisaNikalTransactionResponse.dATA.balanceAmount =
                            finoTransactionResponse!!.availableBalance
                    paisaNikalTransactionResponse.dATA.status = "success"
                    paisaNikalTransactionResponse.dATA.retailerTxnId = transactionId
                    if(finoTransactionResponse!!.txnAmt!=null){
                        paisaNikalTransactionResponse.dATA.paidAmount =
                            finoTransactionResponse!!.txnAmt
                        paisaNikalTransactionResponse.dATA.txnAmount =
                            finoTransactionResponse!!.txnAmt
                    }
                    if(finoTransactionResponse!!.cardNumber!=null)
                        paisaNikalTransactionResponse.dATA.cardNo =
                            finoTransactionResponse!!.cardNumber
                    if(finoTransactionResponse!!.txnStatus!=null)
                        paisaNikalTransactionResponse.dATA.txnStatus =
                            finoTransactionResponse!!.txnStatus
                    paisaNikalTransactionResponse.dATA.serviceType =
                        3.toString()
                }
                val bundle = Bundle()
                bundle.putParcelable("FINO_TRANSACTION_RESPONSE", paisaNikalTransactionResponse)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            3->{
                val paisaNikalTransactionResponse = PaisaNikalTransactionResponse()
                paisaNikalTransactionResponse.RESPCODE = 200
                paisaNikalTransactionResponse.RESPMSG = getString(R.string.balance_fetched_success)
                paisaNikalTransactionResponse.RESPONSE = "FINOBALANCE"
                // In modes 3 and 4, txnDate joins txnDate and txnTime with a single space, not the
                // " | " used on screen. If parsing failed in initViews, this whole block is
                // skipped and only RESPCODE, RESPMSG and RESPONSE are set.
                if(aepsFinoTransactionResponse!=null) {
                    paisaNikalTransactionResponse.dATA.txnDate =
                        aepsFinoTransactionResponse!!.txnDate+" "+aepsFinoTransactionResponse!!.txnTime
                    if(aepsFinoTransactionResponse!!.availableBalance!=null)
                        paisaNikalTransactionResponse.dATA.balanceAmount =
                            aepsFinoTransactionResponse!!.availableBalance
                    paisaNikalTransactionResponse.dATA.status = "success"
                    paisaNikalTransactionResponse.dATA.retailerTxnId = transactionId
                    if(aepsFinoTransactionResponse!!.amount!=null){
                        paisaNikalTransactionResponse.dATA.paidAmount =
                            aepsFinoTransactionResponse!!.amount
                        paisaNikalTransactionResponse.dATA.txnAmount =
                            aepsFinoTransactionResponse!!.amount
                    }
                    // cardNo is set to an empty string, the Aadhar number travels in the aadhar
                    // field, and the status is copied from status rather than txnStatus.
                    paisaNikalTransactionResponse.dATA.cardNo =
                        ""
                    if(aepsFinoTransactionResponse!!.adhaarNo!=null)
                        paisaNikalTransactionResponse.dATA.aadhar =
                            aepsFinoTransactionResponse!!.adhaarNo
                    if(aepsFinoTransactionResponse!!.bankName!=null)
                        paisaNikalTransactionResponse.dATA.bankName =
                            aepsFinoTransactionResponse!!.bankName
                    if(aepsFinoTransactionResponse!!.status!=null)
                        paisaNikalTransactionResponse.dATA.txnStatus =
                            aepsFinoTransactionResponse!!.status
                    paisaNikalTransactionResponse.dATA.serviceType =
                        2.toString()
                }
                val bundle = Bundle()
                bundle.putParcelable("FINO_TRANSACTION_RESPONSE", paisaNikalTransactionResponse)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            4->{

                val paisaNikalTransactionResponse = PaisaNikalTransactionResponse()
                paisaNikalTransactionResponse.RESPCODE = 200
                paisaNikalTransactionResponse.RESPMSG = getString(R.string.fino_aeps_withdrawal_successful)
                paisaNikalTransactionResponse.RESPONSE = "FINOWITHDRAWAL"
                // Same as mode 3 apart from the message, the RESPONSE tag and the serviceType
                // string.
                if(aepsFinoTransactionResponse!=null) {
                    paisaNikalTransactionResponse.dATA.txnDate =
                        aepsFinoTransactionResponse!!.txnDate+" "+aepsFinoTransactionResponse!!.txnTime
                    if(aepsFinoTransactionResponse!!.availableBalance!=null)
                        paisaNikalTransactionResponse.dATA.balanceAmount =
                            aepsFinoTransactionResponse!!.availableBalance
                    paisaNikalTransactionResponse.dATA.status = "success"
                    paisaNikalTransactionResponse.dATA.retailerTxnId = transactionId
                    if(aepsFinoTransactionResponse!!.amount!=null){
                        paisaNikalTransactionResponse.dATA.paidAmount =
                            aepsFinoTransactionResponse!!.amount
                        paisaNikalTransactionResponse.dATA.txnAmount =
                            aepsFinoTransactionResponse!!.amount
                    }
                    paisaNikalTransactionResponse.dATA.cardNo =
                        ""
                    if(aepsFinoTransactionResponse!!.adhaarNo!=null)
                        paisaNikalTransactionResponse.dATA.aadhar =
                            aepsFinoTransactionResponse!!.adhaarNo
                    if(aepsFinoTransactionResponse!!.bankName!=null)
                        paisaNikalTransactionResponse.dATA.bankName =
                            aepsFinoTransactionResponse!!.bankName
                    if(aepsFinoTransactionResponse!!.status!=null)
                        paisaNikalTransactionResponse.dATA.txnStatus =
                            aepsFinoTransactionResponse!!.status
                    paisaNikalTransactionResponse.dATA.serviceType =
                        1.toString()
                }
                val bundle = Bundle()
                bundle.putParcelable("FINO_TRANSACTION_RESPONSE", paisaNikalTransactionResponse)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            5->{
                // Reads the failure extras again from the activity's Intent. The local intent
                // declared further down is not yet in scope here, so these reads see the launching
                // Intent.
                failType=intent.getStringExtra(PaisaNikalConfig.UI.SCREEN_TRANSACTION_FAIL)
                trans_date=intent.getStringExtra("trans_date")
                trans_time=intent.getStringExtra("trans_time")
                request_id=intent.getStringExtra("REQUEST_ID")
                errorMsg=intent.getStringExtra("errorMsg")
                transactionId=intent.getStringExtra(PaisaNikalConfig.UI.TRANSACTION_ID)
                errorDtlsMsg=intent.getStringExtra("errorDtlsMsg")
                val paisaNikalTransactionResponse = PaisaNikalTransactionResponse()
                paisaNikalTransactionResponse.RESPCODE = 201
                paisaNikalTransactionResponse.RESPMSG = errorMsg
                paisaNikalTransactionResponse.RESPONSE =""
                // failType maps to the same serviceType strings as the success modes:
                // micro_atm_balance gives "4", micro_atm_withdrawal "3", micro_aeps_atm_withdrawal
                // "1" and micro_aeps_atm_bal "2". Any other value sets none.
                if(failType=="micro_atm_balance")
                    paisaNikalTransactionResponse.dATA.serviceType =
                        4.toString()
                else  if(failType=="micro_atm_withdrawal")
                    paisaNikalTransactionResponse.dATA.serviceType =
                        3.toString()
                else  if(failType=="micro_aeps_atm_withdrawal")
                    paisaNikalTransactionResponse.dATA.serviceType =
                        1.toString()
                else  if(failType=="micro_aeps_atm_bal")
                    paisaNikalTransactionResponse.dATA.serviceType =
                        2.toString()
                paisaNikalTransactionResponse.dATA.txnDate = "$trans_date $trans_time"
                paisaNikalTransactionResponse.dATA.retailerTxnId = transactionId
                val bundle = Bundle()
                bundle.putParcelable("FINO_TRANSACTION_RESPONSE", paisaNikalTransactionResponse)
                val intent = Intent()
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

    }

    /**
     * Shows an alert whose click handler returns a 201 failure result with a fixed message and
     * closes the screen. It reads failType, trans_date and trans_time, which only the failure
     * branch of initViews fills. In other modes they keep their initial values, so no serviceType
     * is written.
     */
    private fun someErrorOccurred() {
        Utility.showAlert(
            viewActivity, "Error",
            "Some error occurred,Its might be from bank side, Please retry.",
            View.OnClickListener {
            // Same result shape as the failure case in performDone, built only when the alert's
            // button is pressed.
            val paisaNikalTransactionResponse = PaisaNikalTransactionResponse()
            paisaNikalTransactionResponse.RESPCODE = 201
            paisaNikalTransactionResponse.RESPMSG =
                "Some error occurred,Its might be from bank side, Please retry."
            paisaNikalTransactionResponse.RESPONSE =""
            if(failType=="micro_atm_balance")
                paisaNikalTransactionResponse.dATA.serviceType =
                    4.toString()
            else  if(failType=="micro_atm_withdrawal")
                paisaNikalTransactionResponse.dATA.serviceType =
                    3.toString()
            else  if(failType=="micro_aeps_atm_withdrawal")
                paisaNikalTransactionResponse.dATA.serviceType =
                    1.toString()
            else  if(failType=="micro_aeps_atm_bal")
                paisaNikalTransactionResponse.dATA.serviceType =
                    2.toString()
            paisaNikalTransactionResponse.dATA.txnDate = "$trans_date $trans_time"
            paisaNikalTransactionResponse.dATA.retailerTxnId = transactionId
            val bundle = Bundle()
            bundle.putParcelable("FINO_TRANSACTION_RESPONSE", paisaNikalTransactionResponse)
            val intent = Intent()
            intent.putExtras(bundle)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

}
