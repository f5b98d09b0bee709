package com.dortavia.tourists.main.call

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.main.fragments.BaseMainFragment
import com.dortavia.tourists.activity.main.fragments.calling.CallingFragment
import com.dortavia.tourists.activity.main.fragments.confirm.ConfirmCallFragment
import com.dortavia.tourists.activity.main.fragments.select.PayChoiceFragment
import com.dortavia.tourists.activity.main.fragments.select.CallSuccessFragment
import com.dortavia.tourists.activity.main.fragments.voucher.VoucherSelectFragment
import com.dortavia.tourists.main.map.MapHost
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.request.CallingOrderRequest
import com.dortavia.tourists.repository.request.OrderDetailRequest
import com.dortavia.tourists.repository.request.SubmitAuthenticationInfoRequest
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Drives the call flow on MainActivity's panel stack, located at 故宫 (Beijing). */
object CallHost {
    val app get() = RuntimeEnvironment.getApplication()
    fun str(id: Int, vararg args: Any): String = app.getString(id, *args)
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun until(seconds: Int = 15, condition: () -> Boolean) = TestHost.until(seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); condition()
    }

    fun logout() {
        JYUser.getInstance().userToken = null
        JYUser.getInstance().userInfo = null
    }

    /** Signs in and, through the app's own request, gives the server the user's ID card (real-name check). */
    fun loginVerified() {
        logout() // a token left by an earlier test class is unknown to this server
        TestHost.login()
        LocalRepo.saveAuthenticationCode("110101199001011234")
        LocalRepo.saveAuthenticationName("测试")
        LocalRepo.saveIdCardExpireStart("2020-01-01")
        LocalRepo.saveIdCardExpireEnd("2040-01-01")
        val r = SubmitAuthenticationInfoRequest()
        TestHost.next(r.liveData) { r.submitWithLocalRepo("a.png,b.png") }
        JYUser.getInstance().userInfo = null
    }

    fun verified() = !JYUser.getInstance().userInfo?.idCard.isNullOrEmpty()

    fun home(locate: Boolean = true): MainActivity {
        val m = MapHost.open()
        if (locate) locate(m)
        return m
    }

    fun locate(m: MainActivity) {
        MapHost.fix(39.916345, 116.397155)
        until { m.activityVM.serviceLocation?.contains("故宫") == true }
    }

    fun top(m: MainActivity): Fragment = m.supportFragmentManager.fragments.filterIsInstance<BaseMainFragment>().last { it.isAdded && !it.isHidden }
    inline fun <reified F : Fragment> at(m: MainActivity, seconds: Int = 15): F {
        runCatching { until(seconds) { top(m) is F } }
        check(top(m) is F) { "${F::class.simpleName} expected; top ${top(m).javaClass.simpleName}, toast ${toast()}" }
        return top(m) as F
    }

    fun toastIs(text: String) {
        runCatching { until { toast() == text } }
        org.junit.Assert.assertEquals(text, toast())
    }

    /** Opens the voucher panel, toggles the voucher with this name and confirms. */
    fun voucher(m: MainActivity, select: Fragment, name: String) {
        select.v<View>(R.id.btnVoucher).performClick()
        val voucher = at<VoucherSelectFragment>(m)
        var row: View? = null
        until { find(voucher.v(R.id.rvVoucher), name).also { row = it } != null }
        while (row!!.parent !is RecyclerView) row = row!!.parent as View
        row!!.findViewById<View>(R.id.btnUse).performClick()
        voucher.v<View>(R.id.btnConfirm).performClick()
        at<CallSuccessFragment>(m)
    }

    fun <T : View> Fragment.v(id: Int): T = requireView().findViewById(id)
    fun Fragment.text(id: Int) = v<TextView>(id).text.toString()

    /** Taps the shown view with this text (or its nearest clickable parent), waiting for it to show. */
    fun click(root: View, text: String) {
        var hit: View? = null
        until { find(root, text).also { hit = it } != null }
        var v = hit!!
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    fun find(v: View, text: String): View? = when {
        v is TextView && v.isShown && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Types a keyword on CallFragment and taps the search result with this label. */
    fun pick(m: MainActivity, keyword: String, label: String) {
        val call = top(m)
        call.v<EditText>(R.id.etServiceKeyword).setText(keyword)
        click(call.v(R.id.flSearch), label)
    }

    /** A verified user at home picks the service: the confirm panel is up. */
    fun toConfirm(keyword: String, label: String): MainActivity {
        loginVerified()
        val m = home()
        until { verified() }
        pick(m, keyword, label)
        return m
    }

    /** Logged in and verified: picks the service, confirms, and waits on the calling panel for the result. */
    fun call(keyword: String, label: String): MainActivity {
        val m = toConfirm(keyword, label)
        at<ConfirmCallFragment>(m).v<View>(R.id.btnConfirm).performClick()
        at<CallingFragment>(m)
        until(30) { top(m) !is CallingFragment }
        return m
    }

    fun toKeeperSelect(): Pair<MainActivity, CallSuccessFragment> = call("讲解", "[线下]景点讲解").let { it to at(it) }

    /** One day with the first keeper (82.00) ordered: the payment panel is up. */
    fun toPayChoice(): Pair<MainActivity, PayChoiceFragment> {
        val (m, select) = toKeeperSelect()
        select.v<EditText>(R.id.etDays).setText("1")
        until { select.text(R.id.tvAmount) == "82.00" }
        select.v<View>(R.id.btnPay).performClick()
        return m to at(m)
    }

    /** The user's open call on the server, as the app's own request reads it. */
    fun openCall(): String? {
        val r = CallingOrderRequest()
        return TestHost.next(r.liveData) { r.getCallingOrder() }.data?.orderServerId
    }

    fun order(id: String): OrderDetail {
        val r = OrderDetailRequest()
        return TestHost.next(r.liveData) { r.getOrderDetail(id) }.data!!
    }
}
