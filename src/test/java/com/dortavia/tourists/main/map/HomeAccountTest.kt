/*
 * Checks the account-dependent parts of the home screen against a BackendServer that is started
 * per test. These are the new-member red packet, its close-twice rule with a 72-hour hide kept in
 * MMKV, resuming an open call, where the user centre leads, and the servicing-orders banner. Each
 * test logs in a phone number through TestHost, opens MainActivity with location permission denied
 * through MapHost.open, and polls with MapHost.until, which advances the main looper between
 * checks. Each test uses its own phone number so the users on the server stay apart.
 */
package com.dortavia.tourists.main.map

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.dortavia.tourists.vm.ApplicationViewModel
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.activity.login.LoginActivity
import com.dortavia.tourists.activity.main.fragments.calling.CallingFragment
import com.dortavia.tourists.activity.order.list.OrderListActivity
import com.dortavia.tourists.activity.user.UserHomeActivity
import com.dortavia.tourists.main.map.MapHost.open
import com.dortavia.tourists.main.map.MapHost.text
import com.dortavia.tourists.main.map.MapHost.until
import com.dortavia.tourists.repository.bean.KeeperService
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.CallRequest
import com.dortavia.tourists.ui.dialog.RedPacketDialog
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class HomeAccountTest {
    private lateinit var server: BackendServer
    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() { server.stop() }

    /**
     * Gets ApplicationViewModel from the application's own ViewModelStore, which makes it the
     * instance shared with the app's screens.
     */
    private fun appVM() = (MapHost.app as TouristsApplication).let { ViewModelProvider(it, ViewModelProvider.AndroidViewModelFactory.getInstance(it)).get(ApplicationViewModel::class.java) }
    /**
     * Casts the newest dialog, so the call fails if some other dialog was shown last.
     */
    private fun packetDialog() = ShadowDialog.getLatestDialog() as RedPacketDialog

    @Test
    fun newMemberReceivesTheRedPacket() {
        TestHost.login("13900000051")
        appVM().updateUserInfo() // as the login screen does
        // Waits until this phone's user info is stored before MainActivity opens, so the screen
        // starts as this member.
        until { JYUser.getInstance().userInfo?.phone == "13900000051" }
        val main = open(grant = false)
        // Both the floating red-packet button and the dialog must be up before the amount is read.
        until { main.findViewById<View>(R.id.btnRedPacket).visibility == View.VISIBLE && ShadowDialog.getLatestDialog() != null }
        assertEquals("20元", text(main, R.id.tvRedPacketAmount))
        packetDialog().findViewById<View>(R.id.btnReceiveTicket).performClick()
        until { main.findViewById<View>(R.id.btnRedPacket).visibility == View.GONE }
        assertEquals(main.getString(R.string.red_packet_get_success), ShadowToast.getTextOfLatestToast())
        // Receiving the packet is checked on the server as well: the user's first ticket has the
        // tpl_new template.
        val tickets = server.backend().userState("13900000051")!!.getAsJsonArray("tickets")
        assertEquals("tpl_new", tickets[0].asJsonObject["tpl"].asString)
    }

    @Test
    fun redPacketClosedTwiceStaysHiddenFor72Hours() {
        TestHost.login("13900000060") // another new user first: this one's id differs from the test above
        TestHost.login("13900000052")
        var main = open(grant = false)
        // Waiting on the phone as well makes sure userInfo belongs to this login, whose userId
        // keys the saved close time read later.
        until { ShadowDialog.getLatestDialog()?.isShowing == true && JYUser.getInstance().userInfo?.phone == "13900000052" }
        val close = { packetDialog().findViewById<View>(R.id.btnClose).performClick() }
        close()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnRedPacket).visibility) // the first close only hides the dialog
        // Tapping the floating button reopens the dialog, and the second close then hides the
        // button too.
        main.findViewById<View>(R.id.btnRedPacket).performClick()
        close()
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnRedPacket).visibility)
        main = open(grant = false)
        until { main.activityVM.getCallingLiveData().value != null } // the start's requests have answered
        assertEquals(null, main.activityVM.getRedPacketLiveData().value) // not asked for
        assertEquals(View.GONE, main.findViewById<View>(R.id.btnRedPacket).visibility)
        // 73 hours pass: the saved close time moves back.
        val key = "key_close_red_packet" + JYUser.getInstance().userId
        // The close time is stored per user id. Subtracting 73 × 3,600,000 ms puts it 73 hours
        // back, past the 72-hour hide, so the next open shows the button again.
        MMKV.defaultMMKV()!!.run { encode(key, decodeLong(key, 0) - 73 * 3600_000L) }
        main = open(grant = false)
        until { main.findViewById<View>(R.id.btnRedPacket).visibility == View.VISIBLE }
    }

    @Test
    fun openCallAtStartGoesToTheCallingPanel() {
        TestHost.login()
        // Places a call through the app's own CallRequest before the screen opens. TestHost.next
        // runs the block and returns the liveData's answer, which here is the server's open call
        // for this user.
        val call = CallRequest()
        val sent = TestHost.next(call.liveData) {
            call.call(false, KeeperService().apply { serviceId = "s1"; serviceType = 1 }, null, "故宫博物院", 39.916345, 116.397155)
        }
        val main = open(grant = false)
        until { main.supportFragmentManager.fragments.any { it is CallingFragment && it.isVisible } }
        // At start the screen picks up that open call and keeps its server order id as
        // callOrderId.
        assertEquals(sent.data!!.orderServerId, main.activityVM.callOrderId)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.btnBack).visibility)
        main.finish()
    }

    @Test
    fun userCentreOpensLoginOrTheUserHome() {
        // Clearing the token makes the next open act as logged out.
        JYUser.getInstance().userToken = null
        var main = open(grant = false)
        main.findViewById<View>(R.id.btnUserCenter).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        TestHost.login()
        main = open(grant = false)
        // The user info for U1 must be loaded before the click for it to lead to UserHomeActivity.
        until { JYUser.getInstance().userInfo?.id == "U1" }
        main.findViewById<View>(R.id.btnUserCenter).performClick()
        assertEquals(UserHomeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun servicingOrdersBannerCountsThemAndOpensTheServicingTab() {
        TestHost.login()
        val main = open(grant = false)
        until { main.findViewById<View>(R.id.groupServiceOrder).visibility == View.VISIBLE }
        // The default user's six servicing orders are shown through the service_order_count
        // format.
        assertEquals(main.getString(R.string.service_order_count, 6), text(main, R.id.tvOrderCount))
        main.findViewById<View>(R.id.groupServiceOrder).performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(OrderListActivity::class.java.name, started.component!!.className)
        // The banner opens OrderListActivity with the index extra set to 2.
        assertEquals(2, started.getIntExtra("index", -1))
    }

    @Test
    fun noServicingOrdersShowsNoBanner() {
        TestHost.login("13900000053") // a new user, no orders
        val main = open(grant = false)
        // A non-null value means the servicing-orders answer has arrived, so GONE is checked after
        // that answer and not before it.
        until { main.activityVM.servicingOrderLiveData.value != null }
        assertEquals(View.GONE, main.findViewById<View>(R.id.groupServiceOrder).visibility)
    }
}
