package com.dortavia.tourists.background

import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.model.LatLng
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.service.UploadLocationService
import com.dortavia.tourists.vm.ApplicationViewModel
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import server.BackendServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LocationUploadTest {
    private lateinit var server: BackendServer
    /** The service's 10 s timer runs on this clock. */
    private val clock = TestScheduler()
    private val app get() = RuntimeEnvironment.getApplication() as TouristsApplication
    private val appVM get() = ViewModelProvider(app, ViewModelProvider.AndroidViewModelFactory.getInstance(app)).get(ApplicationViewModel::class.java)
    private val other = "13900000099" // a new user, with no order in service: the server's flag is off

    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() { RxJavaPlugins.reset(); server.stop() }

    /** The last position the server holds for the user, or null. */
    private fun located(phone: String): LatLng? =
        server.backend().userState(phone)!!.takeIf { it.has("_lat") }?.let { LatLng(it["_lat"].asDouble, it["_lng"].asDouble) }

    /** Hands the service the next intent the app started it with. */
    private fun deliver(service: ServiceController<UploadLocationService>?): ServiceController<UploadLocationService> {
        val intent = shadowOf(app).nextStartedService
        assertEquals(UploadLocationService::class.java.name, intent.component!!.className)
        return (service?.withIntent(intent) ?: Robolectric.buildService(UploadLocationService::class.java, intent).create()).startCommand(0, 1)
    }

    private fun tick(seconds: Long) = clock.advanceTimeBy(seconds, TimeUnit.SECONDS)

    private fun settle() { val end = System.currentTimeMillis() + 700; TestHost.until { System.currentTimeMillis() > end } }

    @Test
    fun mainActivityStartsTheUploadOfTheUsersPosition() {
        TestHost.login()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        deliver(null)
        appVM.userLatLng = LatLng(30.2741, 120.1551)
        TestHost.until { clock.triggerActions(); appVM.isUploadLocation } // first tick asks the server's flag
        tick(10)
        TestHost.until { located(TestHost.PHONE) != null }
        assertEquals(appVM.userLatLng, located(TestHost.PHONE))
    }

    @Test
    fun uploadsOnlyWhileTheFlagIsOnRecheckedEvery300sAndLogoutStops() {
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val p1 = LatLng(30.2741, 120.1551)
        val p2 = LatLng(31.2304, 121.4737)
        TestHost.login()
        UploadLocationService.startForUpload(app)
        val service = deliver(null)
        appVM.userLatLng = p1
        TestHost.until { clock.triggerActions(); appVM.isUploadLocation }
        tick(290)
        TestHost.until { located(TestHost.PHONE) == p1 }

        // The other user's flag is off; it is asked again on the 30th tick (300 s), then uploads stop.
        TestHost.login(other)
        tick(10)
        TestHost.until { !appVM.isUploadLocation }
        TestHost.until { located(other) != null }
        appVM.userLatLng = p2
        tick(10)
        settle()
        assertEquals(p1, located(other))

        // Logout stops the timer: back as the first user, no flag check and no upload follow.
        appVM.logout()
        assertFalse(appVM.isUploadLocation)
        deliver(service)
        TestHost.login()
        tick(300)
        settle()
        tick(10)
        settle()
        assertFalse(appVM.isUploadLocation)
        assertEquals(p1, located(TestHost.PHONE))
    }
}
