/*
 * Shows orders as five swipeable pages, one OrderListFragment per order status, under a tab strip
 * of five matching labels. initView attaches the pager adapter, builds the tab navigator, binds
 * tab and pager events together, then opens the page named by the "index" extra that open passes
 * in. The activity's view model is torn down in onDestroy, so its timer stops with the screen.
 */
package com.dortavia.tourists.activity.order.list

import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.utils.DefaultFragmentFactory
import com.dortavia.tourists.utils.OrderStatus

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class OrderListActivity : BaseActivity() {


    private val activityVM: OrderListActivityVM by lazy { getActivityScopeViewModel(OrderListActivityVM::class.java) }

    override fun initView() {
        super.initView()
        initTitle(R.string.title_order_list)
        // Pages and tab titles pair up by position, so getOrderFragments and the title list must
        // keep the same order and count.
        findViewById<ViewPager>(R.id.vpOrder).adapter =
                DefaultFragmentFactory(supportFragmentManager, getOrderFragments())
        findViewById<MagicIndicator>(R.id.miOrder).apply {
            navigator = CommonNavigator(this@OrderListActivity).apply {
                // Adjust mode spreads the five tabs evenly across the strip instead of letting it
                // scroll.
                isAdjustMode = true
                adapter = OrderTabAdapter(
                        listOf(
                                getString(R.string.status_order_all),
                                getString(R.string.status_order_not_start),
                                getString(R.string.status_order_servicing),
                                getString(R.string.status_order_not_comment),
                                getString(R.string.status_order_reject)
                        ), this@OrderListActivity.findViewById(R.id.vpOrder)
                )
            }
        }
        // Binding forwards pager scroll and selection to the indicator, so the highlighted tab
        // follows swipes.
        ViewPagerHelper.bind(
                findViewById(R.id.miOrder),
                findViewById(R.id.vpOrder)
        )
        // Runs after the adapter is attached; a missing extra falls back to page 0, all orders.
        findViewById<ViewPager>(R.id.vpOrder).currentItem = intent.getIntExtra("index", 0)
    }

    private fun getOrderFragments(): List<Fragment> {
        return listOf(
                OrderStatus.STATUS_ALL,
                OrderStatus.STATUS_NOT_START,
                OrderStatus.STATUS_SERVICING,
                OrderStatus.STATUS_NOT_COMMENT,
                OrderStatus.STATUS_REJECT,
        ).map { OrderListFragment.newInstance(it) }
    }

    override fun getContentViewRes(): Int = R.layout.actvitity_order_list

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the view model's one-second timer so ticks stop after the screen is gone.
        activityVM.onDestroy()
    }

    companion object {
        fun open(context: Context, index: Int) {
            context.startActivity(Intent(context, OrderListActivity::class.java).putExtra("index", index))
        }
    }
}
