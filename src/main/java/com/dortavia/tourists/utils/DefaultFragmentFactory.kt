package com.dortavia.tourists.utils

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/**
 * ViewPager的Fragment适配器，页面依次为fragments中的Fragment
 */
class DefaultFragmentFactory(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * The pages are a fixed list, so a page that leaves the pager's offscreen range keeps its view
     * (its list and layout manager) and shows it again when it comes back.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
}
