/*
 * Shows the AEPS banks in a ListView, narrows them by the search box and returns the tapped bank
 * as JSON in the "SelectedBank" extra. onCreate builds the model and presenter, registers the
 * presenter on its bus, wires the list and the search box, and then asks for the banks through
 * doGetBank. setBankList rebuilds the visible list from the response the model holds. Both the
 * view interface and the search watcher call it. shown and the adapter are filled together, so a
 * list position indexes both.
 */
package com.bridera.epmoney.epmoneylib.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bridera.epmoney.epmoneylib.R
import com.bridera.epmoney.epmoneylib.application.PaisaNikalApp
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseAcitivity
import com.bridera.epmoney.epmoneylib.mvp.model.SelectBankActivityModel
import com.bridera.epmoney.epmoneylib.mvp.presenter.SelectBankActivityPresenter
import com.bridera.epmoney.epmoneylib.mvp.presenter.SelectBankActivityPresenterImpl
import com.bridera.epmoney.epmoneylib.response_model.SelectBankResponse
import com.bridera.epmoney.epmoneylib.utils.Utility
import com.google.android.material.snackbar.Snackbar

/** Lists the banks the server offers for AEPS (searchable by name) and returns the chosen one as "SelectedBank". */
class SelectBankActivity : BaseAcitivity(), SelectBankActivityPresenter.SelectBankActivityView {

    private lateinit var model: SelectBankActivityModel
    private lateinit var presenter: SelectBankActivityPresenterImpl
    /**
     * The banks now on screen, in adapter order. The click handler reads shown[position], so this
     * list must always change together with the adapter.
     */
    private val shown = ArrayList<SelectBankResponse.DATA>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.epmoney_1568286816_activity_select_bank)
        model = SelectBankActivityModel(this)
        presenter = SelectBankActivityPresenterImpl(this)
        // Pairs with unRegisterBus in onDestroy, so the presenter stops receiving events once the
        // screen is gone.
        presenter.registerBus()
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList<String>())
        val list = findViewById<ListView>(R.id.lvBanks)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent()
            // The whole bank object is serialized with the app's Gson, so the caller gets every
            // field of SelectBankResponse.DATA, not just its name.
            intent.putExtra("SelectedBank", PaisaNikalApp.getGson().toJson(shown[position]))
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        findViewById<EditText>(R.id.edtSearchBank).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, so each keystroke filters the full list again rather than
                // the previous result.
                setBankList()
            }
        })
        // Asked last, once the adapter and search watcher exist, so whatever the presenter does
        // with the answer finds the list ready.
        presenter.doGetBank()
    }

    override fun setBankList() {
        // trim drops surrounding spaces, and contains(search, true) ignores case, so " sbi "
        // matches "SBI Bank".
        val search = findViewById<EditText>(R.id.edtSearchBank).text.toString().trim()
        shown.clear()
        for (bank in model.getAepsSelectBankActivityDomain().selectBankResponse.dATA) {
            if (bank.bankName.contains(search, true)) shown.add(bank)
        }
        // Cleared and refilled from shown in the same order, so ListView positions and shown
        // indices line up for the click handler.
        adapter.clear()
        adapter.addAll(shown.map { it.bankName })
    }

    override fun doRetriveModel(): SelectBankActivityModel {
        return model
    }

    override fun getViewActivity(): AppCompatActivity {
        return this
    }

    override fun showProgress() {
        Utility.showProgressDialogApp(this, "")
    }

    override fun hideProgress() {
        Utility.hideProgressDialogApp()
    }

    override fun showError(message: String) {
        Utility.showSnackBar(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG, true, this)
    }

    override fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun showSnackBar(message: String) {
        Utility.showSnackBar(findViewById<View>(android.R.id.content), message, Snackbar.LENGTH_LONG, false, this)
    }

    override fun onNetworkStateChange(isConnect: Boolean) {}

    override fun onDestroy() {
        super.onDestroy()
        presenter.unRegisterBus()
    }
}
