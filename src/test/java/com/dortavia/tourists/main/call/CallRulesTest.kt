/*
 * Exercises the order and payment steps of the call flow in a Robolectric-run app, against a
 * BackendServer started before each test and stopped after it. The helpers imported from CallHost
 * bring the screen to the keeper-select or pay-choice stage, read views and toasts, and wait on
 * conditions. The first test checks four things: the empty-hours refusal, that a late price answer
 * for abandoned input leaves the shown amount alone, a voucher refusal, and that going back
 * cancels the open call. The second drives WeChat pay by launching the WXPayEntryActivity the
 * screen started, first with a failed answer and then with a paid one.
 */
package com.dortavia.tourists.main.call

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.ViewModelProvider
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.main.fragments.call.CallFragment
import com.dortavia.tourists.activity.main.fragments.select.CallSuccessFragment
import com.dortavia.tourists.activity.main.fragments.select.KeeperSelectVM
import com.dortavia.tourists.activity.order.detail.OrderDetailActivity
import com.dortavia.tourists.main.call.CallHost.app
import com.dortavia.tourists.main.call.CallHost.at
import com.dortavia.tourists.main.call.CallHost.str
import com.dortavia.tourists.main.call.CallHost.text
import com.dortavia.tourists.main.call.CallHost.toast
import com.dortavia.tourists.main.call.CallHost.top
import com.dortavia.tourists.main.call.CallHost.until
import com.dortavia.tourists.main.call.CallHost.v
import com.dortavia.tourists.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BackendServer

/** The rules the call flow rests on: the order's input checks, re-pricing, refusals, and the pay results. */
@RunWith(RobolectricTestRunner::class)
class CallRulesTest {
    /**
     * Assigned in start and stopped in stop, so every test runs against a freshly started backend.
     */
    private lateinit var server: BackendServer
    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() {
        // payAnswersPaid is static and survives between tests, so it is reset here. Otherwise a
        // test that set it to true would make later tests' WeChat payments answer as paid.
        WXAPIFactory.payAnswersPaid = false
        server.stop()
    }

    @Test
    fun orderInputIsCheckedOnlyTheLatestPriceCountsAndBackCancelsTheCall() {
        // toKeeperSelect returns the main activity and the fragment where hours are entered. The
        // view model is fetched from that fragment so the raw price answer can be read apart from
        // the displayed amount.
        val (m, select) = CallHost.toKeeperSelect()
        val vm = ViewModelProvider(select).get(KeeperSelectVM::class.java)
        val days = select.v<EditText>(R.id.etDays)
        days.setText("")
        select.v<View>(R.id.btnPay).performClick() // no hours given
        CallHost.toastIs(str(R.string.keeper_days_hint))
        // The refusal keeps the user on CallSuccessFragment instead of moving on.
        assertTrue(top(m) is CallSuccessFragment)
        days.setText("2")
        // The amounts checked fit 80 per hour plus 2.00: 2 hours gives 162.00, 5 gives 402.00, and
        // 1 gives 82.00.
        until { select.text(R.id.tvAmount) == "162.00" }
        days.setText("5")
        days.setText("") // the answer for 5 hours comes after the input was taken back
        until { vm.callPriceLiveData.value?.data?.totalFee == "402.00" }
        // The view model did receive 402.00, but the amount view keeps 162.00 because the input
        // that price was asked for has been cleared.
        assertEquals("162.00", select.text(R.id.tvAmount))
        days.setText("1")
        until { select.text(R.id.tvAmount) == "82.00" }
        CallHost.voucher(m, select, "满100减15") // the server refuses it under 100
        // The refusal appears as a toast that mentions 100.00, and the amount stays at the
        // unvouchered 82.00.
        until { toast()?.contains("100.00") == true }
        assertEquals("82.00", select.text(R.id.tvAmount))
        m.findViewById<View>(R.id.btnBack).performClick()
        // Back asks for confirmation in a popup window. Confirming it returns to CallFragment, and
        // after that openCall finds no call.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        at<CallFragment>(m)
        assertNull(CallHost.openCall())
    }

    /**
     * Finds the WXPayEntryActivity intent among the activities the main screen started and
     * launches it, so its pay callback runs as if WeChat had answered. nextStartedActivity
     * consumes each entry, so the also block keeps the match, and until retries while the start is
     * still pending.
     */
    private fun weChatAnswer(m: MainActivity) {
        var wx: Intent? = null
        until { generateSequence { shadowOf(m).nextStartedActivity }.firstOrNull { it.component?.className == WXPayEntryActivity::class.java.name }.also { wx = it } != null }
        Robolectric.buildActivity(WXPayEntryActivity::class.java, wx).setup()
    }

    @Test
    fun weChatPayEndsThroughItsCallbackAndAnEmptyOrderIdLeavesNoProgress() {
        val (m, pay) = CallHost.toPayChoice()
        // Kept so it can be restored after the empty-id case.
        val orderId = m.activityVM.orderId!!
        m.activityVM.orderId = ""
        pay.v<View>(R.id.btnConfirmPayType).performClick()
        assertEquals(str(R.string.order_id_is_empty), toast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        m.activityVM.orderId = orderId
        pay.v<View>(R.id.btnWeChat).performClick()
        // Choosing WeChat deselects the Alipay button, so the following confirm pays through
        // WeChat.
        assertFalse(pay.v<View>(R.id.btnAli).isSelected)
        pay.v<View>(R.id.btnConfirmPayType).performClick()
        weChatAnswer(m)
        CallHost.toastIs(str(R.string.pay_failed))
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // After the failed payment, the server still holds status 1 for the order.
        assertEquals(1, CallHost.order(orderId).status)
        // From here on the WeChat stub answers paid; stop resets this.
        WXAPIFactory.payAnswersPaid = true
        pay.v<View>(R.id.btnConfirmPayType).performClick()
        weChatAnswer(m)
        CallHost.toastIs(str(R.string.pay_success))
        at<CallFragment>(m)
        // On success the main screen returns to CallFragment and opens the order's detail screen.
        assertEquals(OrderDetailActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
    }
}
