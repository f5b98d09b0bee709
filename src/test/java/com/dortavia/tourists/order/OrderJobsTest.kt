/*
 * Runs the order screens (list, detail, comment, append service, share) against a per-test
 * BackendServer, with a logged-in user and the dictionary that TestHost.saveDictionary stores.
 * Server state is read back through the app's own requests. order fetches one detail and tab lists
 * a tab's order ids, each waiting on its request's liveData through TestHost.next. list opens
 * OrderListActivity on a tab and waits until that tab's fragment has rows. detail opens
 * OrderDetailActivity and waits until its view model holds the order and a fragment has a view.
 * PayTask.payAnswersPaid is static and is reset after each test.
 */
package com.dortavia.tourists.order

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.PermissionActivity
import com.dortavia.tourists.activity.comment.SubmitCommentActivity
import com.dortavia.tourists.activity.keeper.HouseKeeperDetailActivity
import com.dortavia.tourists.activity.order.detail.OrderDetailActivity
import com.dortavia.tourists.activity.order.detail.fragment.AppendServiceFragment
import com.dortavia.tourists.activity.order.detail.fragment.OrderDetailWithMapFragment
import com.dortavia.tourists.activity.order.detail.fragment.OrderDetailWithoutMapFragment
import com.dortavia.tourists.activity.order.list.OrderListActivity
import com.dortavia.tourists.activity.order.list.OrderListAdapter
import com.dortavia.tourists.activity.order.list.OrderListFragment
import com.dortavia.tourists.repository.bean.OrderDetail
import com.dortavia.tourists.repository.request.CompleteOrderRequest
import com.dortavia.tourists.repository.request.OrderDetailRequest
import com.dortavia.tourists.repository.request.OrderListRequest
import com.dortavia.tourists.ui.dialog.KeeperServiceDialog
import com.dortavia.tourists.ui.dialog.calendar.CalendarPickerDialog
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = TestHost.startServer()
        TestHost.login()
        // What the app's start (ApplicationViewModel.init) stores before these screens open.
        TestHost.saveDictionary()
    }

    @After fun stop() {
        PayTask.payAnswersPaid = false
        server.stop()
    }

    private fun wait(condition: () -> Boolean) = TestHost.until(15, condition)
    /**
     * The content of the last PopupWindow shown; the confirmations and the payment choice here are
     * popups, not dialogs.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView
    /**
     * check makes the test fail when performClick returns false, which happens when the view had
     * no click listener.
     */
    private fun View.click(id: Int) = check(findViewById<View>(id).performClick())
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun str(id: Int) = app.getString(id)
    /**
     * Measures and lays the list out at 1080×1920 so that view holders exist for
     * findViewHolderForAdapterPosition without a real frame.
     */
    private fun RecyclerView.layoutNow() = apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }

    /** The server's view of an order, through the app's own detail request (null once deleted). */
    private fun order(id: String): OrderDetail? = OrderDetailRequest().let { r -> TestHost.next(r.liveData) { r.getOrderDetail(id) }.data }
    /**
     * Calls queryList with the type, 0 and 50 and returns the rows' ids. The !! fails if the
     * answer has no data or no rows.
     */
    private fun tab(type: String) = OrderListRequest().let { r -> TestHost.next(r.liveData) { r.queryList(type, 0, 50) }.data!!.rows!!.map { it.id } }

    private fun list(index: Int): OrderListFragment {
        val a = Robolectric.buildActivity(OrderListActivity::class.java, Intent(app, OrderListActivity::class.java).putExtra("index", index)).setup().get()
        var f: OrderListFragment? = null
        // The activity holds one fragment per tab. The one whose type argument equals the index is
        // kept once it has a view, so its adapter can be read.
        wait { f = a.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>().find { it.arguments?.getString("type") == "$index" }; f?.view != null }
        // Waits until the adapter has entities, so callers always get a loaded list.
        wait { ids(f!!).isNotEmpty() }
        return f!!
    }
    private fun rv(f: OrderListFragment) = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
    private fun ids(f: OrderListFragment) = (rv(f).adapter as OrderListAdapter).entities.map { it.id }
    /**
     * Finds the row by the id's adapter position. indexOf gives -1 for a missing id, and the !!
     * then fails.
     */
    private fun row(f: OrderListFragment, id: String): View = rv(f).layoutNow().findViewHolderForAdapterPosition(ids(f).indexOf(id))!!.itemView

    private fun detail(id: String): OrderDetailActivity {
        val a = Robolectric.buildActivity(OrderDetailActivity::class.java, Intent(app, OrderDetailActivity::class.java).putExtra("orderId", id)).setup().get()
        // Waits until the view model's ui handler holds this order and some fragment has a view,
        // meaning the page for the order's status is built.
        wait { a.activityVM.uiHandlerLiveData.value?.order?.id == id && a.supportFragmentManager.fragments.any { it.view != null } }
        return a
    }
    /**
     * The last fragment with a view is taken as the page chosen for the status.
     */
    private fun shown(a: OrderDetailActivity) = a.supportFragmentManager.fragments.last { it.view != null }

    // ---- job 1: browse orders by tab
    @Test
    fun aTabListsItsOrdersAndARowOpensTheDetailOrTheKeeper() {
        val f = list(3)
        // The screen's rows must match the server's list for tab 3.
        assertEquals(tab("3"), ids(f))
        assertEquals(listOf("O1008", "O1010"), ids(f))
        val r = row(f, "O1008")
        assertEquals(str(R.string.status_finish), r.text(R.id.tvStatus))
        assertEquals(str(R.string.btn_comment), r.text(R.id.btnSecond))
        r.performClick()
        val started = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(OrderDetailActivity::class.java.name, started.component!!.className)
        assertEquals("O1008", started.getStringExtra("orderId"))
        r.click(R.id.ivKeeperAvatar)
        assertEquals(HouseKeeperDetailActivity::class.java.name, shadowOf(f.requireActivity()).nextStartedActivity.component!!.className)
        // a far tab and back, each scroll drawn to its end as on a screen: the page that left the pager's range shows its orders again
        val screen = Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888))
        val titles = f.requireActivity().findViewById<View>(R.id.miOrder).touchables.filterIsInstance<TextView>()
        for (title in listOf(R.string.status_order_all, R.string.status_order_not_comment)) {
            titles.first { it.text == str(title) }.performClick()
            // Each pass draws the whole window to an off-screen canvas and advances the looper 50
            // ms. The 20 passes add up to one second, so the pager's scroll runs to its end as it
            // would with real frames.
            repeat(20) { titles[0].rootView.draw(screen); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
        }
        assertEquals(listOf("O1008", "O1010"), ids(f))
    }

    // ---- job 2: act on an order (list: cancel with a reason)
    @Test
    fun cancelFromTheListSendsTheReasonAndRefreshesTheTab() {
        val f = list(1)
        row(f, "O1001").click(R.id.btnFirst)
        // The first confirm opens the reason popup. The first reason is then chosen and confirmed.
        popup().click(R.id.btnConfirm)
        popup().findViewById<RecyclerView>(R.id.rvReasons).layoutNow().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        popup().click(R.id.btnConfirm)
        wait { !ids(f).contains("O1001") }
        // The server now holds status 13 for the cancelled order.
        assertEquals(13, order("O1001")!!.status)
    }

    @Test
    fun theListsFinishLabelCompletesAndARefusalShowsTheServersMessage() {
        val f = list(2)
        // The order was finished elsewhere: the stale row's finish is refused by the server.
        CompleteOrderRequest().let { r -> TestHost.next(r.liveData) { r.complete("O1006") } }
        row(f, "O1006").click(R.id.btnSecond)
        popup().click(R.id.btnConfirm)
        // The server's refusal message is shown unchanged as the toast.
        wait { ShadowToast.getTextOfLatestToast() == "当前订单状态不能确认完成" }
        assertEquals(str(R.string.confirm_finish), row(f, "O1004").text(R.id.btnSecond))
        row(f, "O1004").click(R.id.btnSecond)
        popup().click(R.id.btnConfirm)
        wait { !ids(f).contains("O1004") }
        // O1004, whose row still offered confirm_finish, ends at status 12 on the server.
        assertEquals(12, order("O1004")!!.status)
    }

    @Test
    fun detailDeleteClosesTheScreenAndCustomerServiceCallsThroughThePermissionPage() {
        val a = detail("O1010")
        assertEquals(str(R.string.delete_order), a.text(R.id.btnFirst))
        a.findViewById<View>(R.id.btnFirst).performClick()
        popup().click(R.id.btnConfirm)
        wait { a.isFinishing }
        // Tab 0 is queried to show that the deleted order is gone from the server's lists.
        assertFalse(tab("0").contains("O1010"))

        val refused = detail("O1011")
        assertEquals(str(R.string.contact_customer), refused.text(R.id.btnMenu))
        refused.findViewById<View>(R.id.btnMenu).performClick()
        wait { shadowOf(app).latestPopupWindow?.isShowing == true }
        popup().click(R.id.btnConfirm)
        // Confirming the customer-service popup starts PermissionActivity for a result instead of
        // dialling at once.
        wait { shadowOf(refused).peekNextStartedActivityForResult() != null }
        assertEquals(PermissionActivity::class.java.name, shadowOf(refused).nextStartedActivityForResult.intent.component!!.className)
    }

    // ---- job 3: order detail by status
    @Test
    fun aServicingOrderShowsItsCodeTimerAndActions() {
        val a = detail("O1004")
        assertTrue(shown(a) is OrderDetailWithoutMapFragment)
        assertEquals(str(R.string.status_servicing), a.text(R.id.tvTitle))
        assertEquals(str(R.string.btn_complain), a.text(R.id.btnMenu))
        assertEquals(str(R.string.finish_order), a.text(R.id.btnMain))
        // The order's verify code is shown while it is being serviced.
        assertEquals("530821", a.text(R.id.tvVerifyCode))
        assertEquals(str(R.string.servicing_timer_label), a.text(R.id.tvKeeperStatus))
        // The online service counts down to its end, about 90 minutes away.
        wait { a.text(R.id.tvStartTimer).matches(Regex("01:[23]\\d:\\d\\d")) }
    }

    @Test
    fun eachStatusGetsItsHandlerAndOnlyAPaidOfflineOrderInItsWindowGetsTheMap() {
        val unpaid = detail("O1001")
        assertEquals(str(R.string.btn_pay_now), unpaid.text(R.id.btnMain))
        assertEquals(str(R.string.cancel_order), unpaid.text(R.id.btnMenu))
        // Paid, appointment not yet in its window: no map, the verify code shows.
        val early = detail("O1002")
        assertTrue(shown(early) is OrderDetailWithoutMapFragment)
        assertEquals(str(R.string.order_detail), early.text(R.id.tvTitle))
        assertEquals("358291", early.text(R.id.tvVerifyCode))
        assertTrue(shown(detail("O1003")) is OrderDetailWithMapFragment)
        val photos = detail("O1007")
        assertTrue(photos.findViewById<View>(R.id.groupOrderPic).isShown)
        // the finish pictures are center-cropped and then rounded, 4 dp
        val picture = photos.findViewById<RecyclerView>(R.id.rvOrderPic).layoutNow().findViewHolderForAdapterPosition(0)!!.itemView as ImageView
        // Converts 4 dp to pixels with the test device's density, because RoundedCorners takes
        // pixels.
        val radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, app.resources.displayMetrics).toInt()
        // Glide's transformations compare by value, so a freshly built MultiTransformation equals
        // the one applied to the picture.
        assertEquals(MultiTransformation(CenterCrop(), RoundedCorners(radius)), TestHost.glideTransformation(picture))
        assertEquals(str(R.string.finish_order), photos.text(R.id.btnMain))
        assertTrue(detail("O1006").findViewById<View>(R.id.groupVoucher).isShown)
        val finished = detail("O1008")
        assertEquals(str(R.string.comment), finished.text(R.id.btnSecond))
        assertFalse(finished.findViewById<View>(R.id.btnMain).isShown)
        // O1009 shows no second button.
        assertFalse(detail("O1009").findViewById<View>(R.id.btnSecond).isShown)
        val refused = detail("O1011")
        assertTrue(refused.findViewById<View>(R.id.groupRefuseInfo).isShown)
        // The refused order shows its refund amount of 182.00.
        assertEquals("182.00", refused.text(R.id.tvRefuseAmount))
    }

    // ---- job 4: keeper location on the map
    @Test
    fun theMapShowsTheKeeperWithDistanceAndCountdown() {
        val a = detail("O1003")
        // The distance text fills in once the keeper's location has arrived.
        wait { a.findViewById<TextView>(R.id.tvDistance)?.text?.isNotEmpty() == true }
        // The distance must carry two decimals and an m or km unit, for example 1.25km.
        assertTrue(a.text(R.id.tvDistance).matches(Regex(".*\\d+\\.\\d\\d(k?m).*")))
        // The countdown must read between 00:00:00 and 00:19:59.
        assertTrue(a.text(R.id.tvCountdown).matches(Regex("00:[01]\\d:\\d\\d")))
    }

    // ---- job 5: append a service
    @Test
    fun anAppendedServiceIsOrderedAndOpensThePayment() {
        // Tab 1's ids before the append, so the new order can be found afterwards by difference.
        val before = tab("1")
        val a = detail("O1004")
        a.findViewById<View>(R.id.btnOrderService).performClick()
        wait { (ShadowDialog.getLatestDialog() as? KeeperServiceDialog)?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RecyclerView>(R.id.rvService).layoutNow().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.btnConfirm).performClick()
        wait { a.supportFragmentManager.fragments.any { it is AppendServiceFragment && it.view != null } }
        val page = a.supportFragmentManager.fragments.first { it is AppendServiceFragment }.requireView()
        for (input in listOf(R.id.etDays, R.id.etTourist, R.id.etTimes, R.id.etServiceTourist)) {
            // Only the inputs the chosen service shows are filled, each with 1.
            page.findViewById<EditText>(input).takeIf { it.isShown }?.setText("1")
        }
        wait { page.text(R.id.tvAmount).isNotEmpty() }
        page.click(R.id.btnPay)
        // On timeout the failure names the latest toast, the amount and the chosen service, to
        // show why no order was created.
        runCatching { wait { tab("1").size == before.size + 1 } }.onFailure {
            throw AssertionError("no order; toast: ${ShadowToast.getTextOfLatestToast()}; amount ${page.text(R.id.tvAmount)}; service ${a.activityVM.appendService?.serviceTitle}")
        }
        wait { shadowOf(app).latestPopupWindow?.contentView?.findViewById<View>(R.id.btnConfirmPayType) != null }
        // The payment popup must show the same amount as the append page.
        assertEquals(page.text(R.id.tvAmount), popup().text(R.id.tvAmount))
        PayTask.payAnswersPaid = true
        popup().click(R.id.btnConfirmPayType)
        // PayTask.orders holds the pay strings the Alipay stub received. One must contain the id
        // of the new order, found as the tab-1 id that was not there before.
        wait { PayTask.orders.any { it.contains((tab("1") - before).first()) } }
        // the paid answer closes the payment choice and announces the order's change
        wait { a.applicationVM.orderStatusChangeLiveData.value == "O1004" }
        assertFalse(shadowOf(app).latestPopupWindow.isShowing)
    }

    @Test
    fun aDayServiceTakesItsStartDateFromTheFirstTapInTheCalendar() {
        val a = detail("O1003")
        a.findViewById<View>(R.id.btnOrderService).performClick()
        wait { (ShadowDialog.getLatestDialog() as? KeeperServiceDialog)?.isShowing == true }
        val services = ShadowDialog.getLatestDialog()
        // Lays out the service list so its rows can be searched by name.
        val rows = services.findViewById<RecyclerView>(R.id.rvService).layoutNow()
        (0 until rows.childCount).map { rows.getChildAt(it) }.first { it.text(R.id.tvServiceName).contains("私家租车") }.performClick()
        services.findViewById<View>(R.id.btnConfirm).performClick()
        wait { a.supportFragmentManager.fragments.any { it is AppendServiceFragment && it.view != null } }
        val page = a.supportFragmentManager.fragments.first { it is AppendServiceFragment }.requireView()
        assertTrue(page.findViewById<View>(R.id.btnServiceTime).isShown)
        page.click(R.id.btnServiceTime)
        wait { (ShadowDialog.getLatestDialog() as? CalendarPickerDialog)?.isShowing == true }
        val calendar = ShadowDialog.getLatestDialog()
        // the first tap, on this month's last day, is the start date
        shadowOf(Looper.getMainLooper()).idle() // the dialog lays itself out
        // Row 0 of the calendar is taken as the current month.
        val month = calendar.findViewById<RecyclerView>(R.id.rvCalendar).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.cpvDay)
        val first = java.util.Calendar.getInstance().apply { set(java.util.Calendar.DAY_OF_MONTH, 1) }
        // Gives the cell index of the month's last day in a seven-column grid whose column 0 is
        // Sunday. It is the first day's DAY_OF_WEEK minus 1 plus the month's length minus 1. For a
        // 30-day month starting on a Wednesday (4): 3 + 29 = 32, which is row 4, column 4.
        val cell = first.get(java.util.Calendar.DAY_OF_WEEK) - 1 + first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH) - 1
        // Treats cells as squares with sides of width/7.
        val size = month.width / 7f
        val t = android.os.SystemClock.uptimeMillis()
        for (action in listOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
            // The touch goes to the cell's centre: (column + 0.5) × size across and (row + 0.5) ×
            // size down.
            month.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, (cell % 7 + 0.5f) * size, (cell / 7 + 0.5f) * size, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The expected text is the month number and the last day, for example 6月30日.
        assertEquals("${first.get(java.util.Calendar.MONTH) + 1}月${first.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)}日", calendar.findViewById<TextView>(R.id.tvStartDate).text.toString())
        // No end date has been picked yet, so the confirm that follows is refused with
        // keeper_service_end_hint.
        assertEquals("", calendar.findViewById<TextView>(R.id.tvEndDate).text.toString())
        calendar.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(str(R.string.keeper_service_end_hint), ShadowToast.getTextOfLatestToast())
    }

    // ---- job 6: comment a finished order
    @Test
    fun aCommentIsSentAndTheOrderLeavesTheToCommentTab() {
        val a = Robolectric.buildActivity(SubmitCommentActivity::class.java,
            Intent(app, SubmitCommentActivity::class.java).putExtra("orderId", "O1008")).setup().get()
        wait { a.text(R.id.tvKeeperName).isNotEmpty() }
        // The keeper avatar is only center-cropped, unlike the rounded order pictures.
        assertEquals(CenterCrop(), TestHost.glideTransformation(a.findViewById(R.id.ivKeeperAvatar)))
        // Taps the first tag in the keeper FlowLayout.
        a.findViewById<com.nex3z.flowlayout.FlowLayout>(R.id.flKeeper).getChildAt(0).performClick()
        a.findViewById<EditText>(R.id.etServiceDecs).setText("讲得很好")
        a.findViewById<View>(R.id.btnSubmit).performClick()
        wait { a.isFinishing }
        assertEquals(str(R.string.success), ShadowToast.getTextOfLatestToast())
        // After the comment, O1008 leaves tab 3 and the server marks it as commented.
        assertFalse(tab("3").contains("O1008"))
        assertTrue(order("O1008")!!.isComment)
    }

    // ---- job 7: share an order
    @Test
    fun shareSendsTheOrderPageToWeChat() {
        val a = detail("O1008")
        a.findViewById<View>(R.id.btnShare).performClick()
        popup().click(R.id.btnShare)
        wait { popup().findViewById<View>(R.id.btnFriend) != null }
        // Earlier requests are counted so only the one sent by this click is checked; single fails
        // if none or more than one was sent.
        val sent = WXAPIFactory.sentRequests.size
        popup().click(R.id.btnFriend)
        val req = WXAPIFactory.sentRequests.drop(sent).single() as SendMessageToWX.Req
        // WXSceneSession is WeChat's chat scene, so the page goes to a friend.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertTrue((req.message.mediaObject as WXWebpageObject).webpageUrl.contains("share_order"))
    }
}
