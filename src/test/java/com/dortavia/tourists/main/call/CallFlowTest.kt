/*
 * Robolectric tests covering each step of the call flow on MainActivity's panel stack, driven
 * through CallHost against a fresh BackendServer per test. The flow runs from picking a service,
 * through the confirm and calling panels, to either the keeper list or the failure panel. From the
 * keeper list it continues to pricing, order creation and payment. Panels are located by waiting
 * for the topmost shown BaseMainFragment, so each step waits for the panel it expects. Teardown
 * restores the default time zone changed by at and resets PayTask.payAnswersPaid, so one test's
 * clock or payment answer never leaks into the next.
 */
package com.dortavia.tourists.main.call

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.alipay.sdk.app.PayTask
import com.contrarywind.view.WheelView
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.authentication.Authentication1stActivity
import com.dortavia.tourists.activity.login.LoginActivity
import com.dortavia.tourists.activity.main.fragments.call.CallFragment
import com.dortavia.tourists.activity.main.fragments.calling.CallingFragment
import com.dortavia.tourists.activity.main.fragments.calling.CallingVM
import com.dortavia.tourists.activity.main.fragments.confirm.ConfirmCallFragment
import com.dortavia.tourists.activity.main.fragments.failed.CallFailedFragment
import com.dortavia.tourists.activity.main.fragments.select.CallSuccessFragment
import com.dortavia.tourists.activity.main.fragments.select.PayChoiceFragment
import com.dortavia.tourists.activity.main.fragments.service.AllServiceFragment
import com.dortavia.tourists.activity.order.detail.OrderDetailActivity
import com.dortavia.tourists.main.call.CallHost.app
import com.dortavia.tourists.main.call.CallHost.at
import com.dortavia.tourists.main.call.CallHost.click
import com.dortavia.tourists.main.call.CallHost.home
import com.dortavia.tourists.main.call.CallHost.str
import com.dortavia.tourists.main.call.CallHost.text
import com.dortavia.tourists.main.call.CallHost.toast
import com.dortavia.tourists.main.call.CallHost.top
import com.dortavia.tourists.main.call.CallHost.until
import com.dortavia.tourists.main.call.CallHost.v
import com.dortavia.tourists.repository.local.JYUser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import java.util.Calendar
import java.util.TimeZone

/** One test per job of the call flow, from the home screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class CallFlowTest {
    private lateinit var server: BackendServer
    /**
     * Captured when the test instance is built, before any test moves the default zone with at.
     */
    private val zone = TimeZone.getDefault()
    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() {
        TimeZone.setDefault(zone)
        // Tests that set this flag to true get a paid answer from PayTask, so it is put back to
        // false here.
        PayTask.payAnswersPaid = false
        server.stop()
    }

    @Test
    fun chooseServiceByHotLabelKeywordOrAllServices() {
        CallHost.loginVerified()
        val m = home()
        until { CallHost.verified() }
        val call = at<CallFragment>(m)
        click(call.v(R.id.flHotService), "景点讲解") // a hot label only fills the keyword
        assertEquals("景点讲解", call.text(R.id.etServiceKeyword))
        // Tapping a search result opens the confirm panel with that service.
        click(call.v(R.id.flSearch), "[线下]景点讲解")
        val confirm = at<ConfirmCallFragment>(m)
        assertEquals("[线下]景点讲解", confirm.text(R.id.tvServiceName))
        m.findViewById<View>(R.id.btnBack).performClick()
        // A keyword matching no service shows the empty view, while the hot labels stay visible.
        at<CallFragment>(m).v<EditText>(R.id.etServiceKeyword).setText("无此服务")
        until { call.v<View>(R.id.tvSearchEmpty).isShown }
        assertTrue(call.v<View>(R.id.flHotService).isShown)
        call.v<View>(R.id.btnAllService).performClick()
        val all = at<AllServiceFragment>(m)
        all.v<View>(R.id.btnOfflineService).performClick()
        // Choosing the offline tab first makes the label carry the [线下] prefix on the confirm
        // panel.
        click(all.requireView(), "私家团")
        assertEquals("[线下]私家团", at<ConfirmCallFragment>(m).text(R.id.tvServiceName))
    }

    @Test
    fun bookingTakesTheDayTheLabelShowsAndAReopenedPickerIsCurrent() {
        val m = home()
        val call = at<CallFragment>(m)
        call.v<View>(R.id.btnAppointment).performClick()
        at(23, 10) // one hour on is tomorrow
        call.v<View>(R.id.groupAppointTime).performClick()
        var popup = shadowOf(app).latestPopupWindow.contentView
        val day = popup.findViewById<WheelView>(R.id.wvDay)
        // At 23:10, the first day entry lacks the 今天 marker.
        assertFalse((day.adapter.getItem(0) as String).contains("今天"))
        day.currentItem = 2
        // Month and day are read back from the chosen wheel entry to compare with the label's
        // date.
        val (month, date) = Regex("(\\d+)月(\\d+)日").find(day.adapter.getItem(2) as String)!!.destructured
        popup.findViewById<View>(R.id.btnConfirm).performClick()
        // Parsed in the default zone that at has set, which is the same zone the label was written
        // in.
        val chosen = Calendar.getInstance().apply { time = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").parse(call.text(R.id.tvAppointTime)) }
        assertEquals("$month-$date", "${chosen.get(Calendar.MONTH) + 1}-${chosen.get(Calendar.DATE)}")
        // The view model keeps the label's time with ":00" seconds appended.
        assertEquals(call.text(R.id.tvAppointTime) + ":00", m.activityVM.appointTime)
        at(10, 10)
        call.v<View>(R.id.groupAppointTime).performClick()
        popup = shadowOf(app).latestPopupWindow.contentView
        assertTrue((popup.findViewById<WheelView>(R.id.wvDay).adapter.getItem(0) as String).contains("今天"))
        // At 10:10, a reopened picker starts on today, and its first hour entry is the next hour,
        // 11.
        assertEquals("11点", popup.findViewById<WheelView>(R.id.wvHour).adapter.getItem(0))
    }

    /** Sets the default zone so that the local time now is hh:mm. */
    private fun at(hh: Int, mm: Int) {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        var off = (hh * 60 + mm - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE) + 1440) % 1440
        if (off > 720) off -= 1440
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", if (off < 0) "-" else "+", Math.abs(off) / 60, Math.abs(off) % 60)))
    }

    @Test
    fun callingIsCheckedForLoginRealNameLocationServiceAndTime() {
        CallHost.logout()
        val m = home(locate = false)
        CallHost.pick(m, "讲解", "[线下]景点讲解")
        shadowOf(Looper.getMainLooper()).idle()
        // no location yet: nothing happens (no prompt, the panel keeps its keyword)
        assertTrue(top(m) is CallFragment)
        assertNull(toast())
        assertEquals("讲解", top(m).text(R.id.etServiceKeyword))
        CallHost.locate(m)
        // Taps the same search result again after each gate is cleared.
        val label = { click(top(m).v(R.id.flSearch), "[线下]景点讲解") }
        label()
        assertEquals(str(R.string.login_first), toast())
        assertEquals(LoginActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        CallHost.logout()
        TestHost.login()
        label()
        assertEquals(str(R.string.authentication_first), toast())
        assertEquals(Authentication1stActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        CallHost.loginVerified()
        // Reloads the user info so the id card returned by the server makes verified() true.
        m.applicationVM.updateUserInfo()
        until { CallHost.verified() }
        top(m).v<View>(R.id.btnAppointment).performClick()
        label()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(top(m) is CallFragment) // booking without a time
        top(m).v<View>(R.id.btnCallOut).performClick()
        label()
        at<ConfirmCallFragment>(m)
    }

    @Test
    fun confirmShowsTheCallAndPlacesIt() {
        val m = CallHost.toConfirm("讲解", "[线下]景点讲解")
        val confirm = at<ConfirmCallFragment>(m)
        assertEquals(str(R.string.call_out_right_now), confirm.text(R.id.tvCallOutType))
        // The location comes from the fix that CallHost.locate places at 故宫.
        assertTrue(confirm.text(R.id.tvLocation).contains("故宫"))
        assertEquals("[线下]景点讲解", confirm.text(R.id.tvServiceName))
        confirm.v<View>(R.id.btnConfirm).performClick()
        at<CallingFragment>(m)
        assertNotNull(m.activityVM.callOrderId)
        // The order id held by the view model matches the open call the server reports.
        assertEquals(m.activityVM.callOrderId, CallHost.openCall())
    }

    @Test
    fun callingWaitsForTheMatchAndShowsTheKeepers() {
        val m = CallHost.call("讲解", "[线下]景点讲解")
        val select = at<CallSuccessFragment>(m)
        // The match result text reports one keeper.
        assertEquals(str(R.string.house_keeper_match_result, 1), select.text(R.id.tvKeeperCount))
        assertNotNull(CallHost.find(select.v(R.id.rvKeeper), "王晓燕"))
    }

    @Test
    fun cancellingTheCallEndsItAndPollingStopsWithItsViewModel() {
        val m = CallHost.toConfirm("讲解", "[线下]景点讲解")
        at<ConfirmCallFragment>(m).v<View>(R.id.btnConfirm).performClick()
        val calling = at<CallingFragment>(m)
        calling.v<View>(R.id.btnCancel).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        // Confirming the cancel popup returns to CallFragment and leaves no open call on the
        // server.
        at<CallFragment>(m)
        assertNull(CallHost.openCall())
        // a call left waiting: its panel's view model goes away, and no status poll follows
        CallHost.pick(m, "讲解", "[线下]景点讲解")
        at<ConfirmCallFragment>(m).v<View>(R.id.btnConfirm).performClick()
        val second = at<CallingFragment>(m)
        // The view model is taken before the store is cleared, so its last status can still be
        // read afterwards.
        val vm = ViewModelProvider(second).get(CallingVM::class.java)
        second.viewModelStore.clear()
        val end = System.currentTimeMillis() + 4500
        // Spends 4.5 s of real time while CallHost.until idles the main looper in 20 ms steps,
        // giving any leftover poll the chance to run.
        until { System.currentTimeMillis() > end }
        assertNull(vm.callStatusLiveData.value)
    }

    @Test
    fun failedMatchOffersTicketsRecallAndHotLabels() {
        val m = CallHost.call("接送", "[线下]接送机") // no keeper near 故宫 offers it
        val failed = at<CallFailedFragment>(m)
        // The failure panel's ticket list is polled until the 呼叫补偿券 row appears.
        until { CallHost.find(failed.v(R.id.rvTicket), "呼叫补偿券") != null }
        // Recall reopens the confirm panel with the same service.
        failed.v<View>(R.id.btnRecall).performClick()
        assertEquals("[线下]接送机", at<ConfirmCallFragment>(m).text(R.id.tvServiceName))
        top(m).v<View>(R.id.btnConfirm).performClick()
        at<CallingFragment>(m)
        // Waits up to 30 s, because the second match must also run to failure.
        val again = at<CallFailedFragment>(m, 30)
        // A hot label on the failure panel leads straight to the confirm panel.
        click(again.v(R.id.flHotService), "[线下]景点讲解")
        assertEquals("[线下]景点讲解", at<ConfirmCallFragment>(m).text(R.id.tvServiceName))
        m.findViewById<View>(R.id.btnBack).performClick()
        at<CallFragment>(m)
    }

    @Test
    fun keeperSelectPricesTheInputsAndCreatesTheOrder() {
        val (m, select) = CallHost.toKeeperSelect()
        assertTrue(select.v<View>(R.id.groupDay).isShown) // 景点讲解 is priced by the hour
        assertFalse(select.v<View>(R.id.btnTouristInfo).isShown)
        select.v<EditText>(R.id.etDays).setText("2")
        until { select.text(R.id.tvAmount) == "162.00" } // 2 × 80 + insurance 2
        CallHost.voucher(m, select, "满100减15")
        // The 满100减15 voucher applies because 162 ≥ 100, giving 162 − 15 = 147.
        until { select.text(R.id.tvAmount) == "147.00" }
        assertEquals(str(R.string.minus_rmb, "15.00"), select.text(R.id.tvVoucher))
        select.v<View>(R.id.btnPay).performClick()
        val pay = at<PayChoiceFragment>(m)
        assertEquals("147.00", pay.text(R.id.tvAmount))
        // Tapping pay has created the order on the server, which reports status 1 for it.
        assertEquals(1, CallHost.order(m.activityVM.orderId!!).status)
    }

    @Test
    fun payingUnpaidKeepsTheOrderAndPaidOpensIt() {
        val (m, pay) = CallHost.toPayChoice()
        val orderId = m.activityVM.orderId!!
        // With payAnswersPaid false, payment fails: the test stays on PayChoiceFragment, no dialog
        // is left showing, and the order keeps status 1.
        pay.v<View>(R.id.btnConfirmPayType).performClick()
        CallHost.toastIs(str(R.string.pay_failed))
        assertTrue(top(m) is PayChoiceFragment)
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing)
        assertEquals(1, CallHost.order(orderId).status)
        PayTask.payAnswersPaid = true
        pay.v<View>(R.id.btnConfirmPayType).performClick()
        CallHost.toastIs(str(R.string.pay_success))
        // A paid answer returns to CallFragment and opens OrderDetailActivity with the same order
        // id.
        at<CallFragment>(m)
        val next = shadowOf(m).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, next.component!!.className)
        assertEquals(orderId, next.getStringExtra("orderId"))
    }
}
