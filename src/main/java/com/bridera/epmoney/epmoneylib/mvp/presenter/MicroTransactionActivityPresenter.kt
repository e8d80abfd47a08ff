/*
 * Defines the contract between the micro-transaction screen and its presenter. The view supplies
 * its model and is told when a transaction succeeds. The presenter handles back presses and the
 * ATM and Fino AEPS balance-check and withdrawal calls, each of which takes a configuration and a
 * request.
 */
package com.bridera.epmoney.epmoneylib.mvp.presenter

import com.bridera.epmoney.epmoneylib.baseframework.base.BasePresenter
import com.bridera.epmoney.epmoneylib.baseframework.base.BaseView
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalConfiguration
import com.bridera.epmoney.epmoneylib.baseframework.model.PaisaNikalRequest
import com.bridera.epmoney.epmoneylib.mvp.model.MicroTransactionActivityModel

interface MicroTransactionActivityPresenter : BasePresenter {

    interface MicroTransactionActivityView : BaseView {
        fun doRetriveModel() : MicroTransactionActivityModel
        fun transactionSuccess()
    }
     fun onBackPressed()
     /**
      * This is the only call that accepts a null configuration.
      */
     fun doAtmBalanceCheck(config: PaisaNikalConfiguration?,apiRequest: PaisaNikalRequest)
     fun doAtmWithdrawal(config: PaisaNikalConfiguration,apiRequest: PaisaNikalRequest)
     fun doFinoAepsBalanceCheck(config: PaisaNikalConfiguration,apiRequest: PaisaNikalRequest)
     fun doFinoAepsWithdrawal(config: PaisaNikalConfiguration,apiRequest: PaisaNikalRequest)
}
