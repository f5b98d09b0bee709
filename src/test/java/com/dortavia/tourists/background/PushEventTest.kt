/*
 * Drives the app's push broadcast handling. Each test sends a PUSH_EVENT intent with an event_type
 * and string extras, as the push service does. It then checks the push id in LocalRepo, the order
 * ids posted on ApplicationViewModel's LiveData, or the push id the backend stores for the
 * signed-in user. A server is started before each test and stopped after it.
 */
package com.dortavia.tourists.background

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.vm.ApplicationViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class PushEventTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication() as TouristsApplication
    private val appVM get() = ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app)).get(ApplicationViewModel::class.java)

    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() { server.stop() }

    /** Sends the broadcast as the push service does. */
    private fun push(type: Int, vararg extras: Pair<String, String>) {
        // setPackage limits delivery to this app's receivers. idle() below runs the main looper,
        // so the receiver has handled the intent before push returns.
        val intent = Intent("com.dortavia.tourists.PUSH_EVENT").setPackage(app.packageName).putExtra("event_type", type)
        extras.forEach { intent.putExtra(it.first, it.second) }
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The !! requires that the user already exists on the server, so it is only called after
     * login; the value stays null until an id is registered.
     */
    private fun serverPushId() = server.backend().userState(TestHost.PHONE)!!["pushId"]?.asString

    @Test
    fun pushIdEventRegistersTheIdWithTheServer() {
        TestHost.login()
        // Type 1 carries the id in push_uid. It is stored locally at once, while the server
        // registration is an asynchronous request, hence the wait.
        push(1, "push_uid" to "push-7788")
        assertEquals("push-7788", LocalRepo.getPushId())
        TestHost.until { serverPushId() == "push-7788" }
    }

    @Test
    fun orderEventsReachOrderScreensAndASignedOutIdWaitsForLogin() {
        val changed = ArrayList<String>()
        appVM.orderStatusChangeLiveData.observeForever { changed.add(it) }
        // Types 3 and 4 with a JSON extra each post that extra's orderId. The empty extra and
        // types 2 and 5 post nothing, so exactly two ids arrive, in order.
        push(3, "extra" to """{"messageType":"1","orderId":"O1003"}""")
        push(4, "extra" to """{"messageType":"2","orderId":"O1004"}""")
        push(3, "extra" to "")
        push(2)
        push(5)
        assertEquals(listOf("O1003", "O1004"), changed)

        // With no token the app counts as signed out: the id is still kept locally, but the server
        // only gets it once registerPushId runs after login.
        JYUser.getInstance().userToken = null
        push(1, "push_uid" to "push-9911")
        assertEquals("push-9911", LocalRepo.getPushId())
        TestHost.login()
        appVM.registerPushId() // as the login screens do after signing in
        TestHost.until { serverPushId() == "push-9911" }
    }
}
