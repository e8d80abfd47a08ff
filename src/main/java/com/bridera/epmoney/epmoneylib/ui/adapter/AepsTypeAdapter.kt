/*
 * Backs a ViewPager with a fragment list the caller supplies, and that list's order must match the
 * fixed titles below.
 */
package com.bridera.epmoney.epmoneylib.ui.adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.bridera.epmoney.epmoneylib.R

/** The AEPS screen's two pages: cash withdrawal, then balance enquiry. */
class AepsTypeAdapter(private val context: Context, fm: FragmentManager, private val fragments: ArrayList<Fragment>) :
    FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Position 0 gets the withdrawal title and every other position gets the balance enquiry
     * title, so a list with a third fragment would repeat that title.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return context.getString(if (position == 0) R.string.aeps_cash_withdrawal else R.string.aeps_balance_enquiry)
    }
}
