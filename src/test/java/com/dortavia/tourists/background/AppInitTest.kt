/*
 * Checks the app's start-up work against a local backend: the daily refresh of the dictionary and
 * of the province list, the seven-day wipe of the picture cache after consent, and logging when
 * shared storage is missing. Each test first starts the server, then waits until the refresh that
 * the application's own onCreate began has made both dates fresh, so every test starts from stored
 * data with current dates. The tests then reset dates and flags in LocalRepo and call onCreate,
 * ApplicationViewModel.init or AppInitManager.init directly. They poll the main looper through
 * TestHost.until for the effects.
 */
package com.dortavia.tourists.background

import android.content.ContextWrapper
import com.baidu.techain.ac.TH
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.net.AppConfig
import com.dortavia.tourists.utils.AppInitManager
import com.dortavia.tourists.utils.DictionaryUtils
import com.dortavia.tourists.vm.ApplicationViewModel
import com.syretro.httplib.utils.LogUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppInitTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication() as TouristsApplication
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L
    /**
     * True when the stored time lies within the last 24 hours, so a date reset to 0 never counts
     * as fresh.
     */
    private fun fresh(time: Long) = System.currentTimeMillis() - time < day

    /** A cached picture, as the picture cache holds them. */
    private fun cachedPicture() = File(AppConfig.getPicCacheDir(app), "a.jpg").apply { parentFile!!.mkdirs(); writeText("x") }

    /** Runs the main looper a while, for what must not happen. */
    private fun settle() { val end = System.currentTimeMillis() + 700; TestHost.until { System.currentTimeMillis() > end } }

    @Before fun start() {
        server = TestHost.startServer()
        // The application's own start ran before the server did; its refresh retries and lands now.
        TestHost.until { fresh(LocalRepo.getDictionaryUpdateDate()) && fresh(LocalRepo.getPCDUpdateDate()) }
        // After both dates are fresh, the looper runs for 700 ms more, so late answers of the
        // start refresh land before a test changes stored data.
        settle()
    }

    /**
     * The next test's startServer evicts pooled connections, so requests do not reach this stopped
     * server.
     */
    @After fun stop() { server.stop() }

    @Test
    fun startAfterConsentRefreshesDictionaryAndProvincesAndWipesTheCache() {
        // Not a first start, so onCreate does the work that needs consent. Empty lists let the
        // wait below tell new data from old, and the 0 dates make both refreshes and the cache
        // wipe due.
        LocalRepo.saveIsFirstStart(false)
        LocalRepo.saveDictionary(emptyList())
        LocalRepo.savePCD(emptyList())
        LocalRepo.saveDictionaryUpdateDate(0)
        LocalRepo.savePCDUpdateDate(0)
        LocalRepo.saveClearLogTimeStamp(0)
        val picture = cachedPicture()
        // Runs the application's start a second time, now with the stored values set above.
        app.onCreate()
        // The three effects arrive asynchronously in no fixed order, so they are awaited together.
        TestHost.until { DictionaryUtils.getCustomerPhone() != null && !LocalRepo.getPCDData().isNullOrEmpty() && !picture.exists() }
        assertEquals("400-880-8866", DictionaryUtils.getCustomerPhone())
        assertTrue(DictionaryUtils.getUserProtocol()!!.endsWith("static/agreement.html"))
        assertEquals("北京市", LocalRepo.getPCDData()!![0].proName)
        assertTrue(TH.isInitialized())
        // The clear-log timestamp is written apart from the file deletion, so it is awaited on its
        // own.
        TestHost.until { fresh(LocalRepo.getClearLogTimeStamp()) }
    }

    @Test
    fun withoutSharedStorageThereIsNoLogFileAndLoggingGoesOn() {
        // Returning null from getExternalFilesDir makes the device look as if it had no shared
        // storage. init then gives null, and logPushInfo must still not throw.
        val noStorage = object : ContextWrapper(app) { override fun getExternalFilesDir(type: String?): File? = null }
        assertNull(LogUtils.getInstance().init(noStorage))
        LogUtils.getInstance().logPushInfo("no file to write")
        // Logging is set up again with the real app, so the shared LogUtils writes to its file in
        // later tests.
        assertTrue(LogUtils.getInstance().init(app)!!.path.endsWith("JyLog.log"))
    }

    @Test
    fun eachRefreshRunsAtMostOnceADayOnItsOwnDate() {
        // now − 3,600,000 ms: inside the day, so the dictionary is not due, while the provinces at
        // date 0 are.
        val hourAgo = System.currentTimeMillis() - day / 24
        LocalRepo.saveDictionary(emptyList())
        LocalRepo.saveDictionaryUpdateDate(hourAgo)
        LocalRepo.savePCD(emptyList())
        LocalRepo.savePCDUpdateDate(0)
        ApplicationViewModel().init()
        // The provinces are due, the dictionary (fetched an hour ago) is not.
        TestHost.until { !LocalRepo.getPCDData().isNullOrEmpty() }
        // Gives a dictionary request time to land if one had been sent, before asserting that the
        // list and its date are unchanged.
        settle()
        assertEquals(0, LocalRepo.getDictionary()!!.size)
        assertEquals(hourAgo, LocalRepo.getDictionaryUpdateDate())

        val pcdDate = LocalRepo.getPCDUpdateDate()
        // One day plus 60,000 ms ago is just past the window, so only the dictionary is due; the
        // provinces keep the date from the first init.
        LocalRepo.saveDictionaryUpdateDate(System.currentTimeMillis() - day - 60_000)
        ApplicationViewModel().init()
        TestHost.until { !LocalRepo.getDictionary().isNullOrEmpty() }
        settle()
        assertTrue(fresh(LocalRepo.getDictionaryUpdateDate()))
        assertEquals(pcdDate, LocalRepo.getPCDUpdateDate())
    }

    @Test
    fun cacheIsWipedAtMostOnceInSevenDaysAndNotBeforeConsent() {
        val picture = cachedPicture()
        LocalRepo.saveClearLogTimeStamp(0)
        // Without consent, even a timestamp of 0 must not lead to a wipe.
        LocalRepo.saveIsFirstStart(true)
        AppInitManager.init(app)
        settle()
        assertTrue(picture.exists())

        LocalRepo.saveIsFirstStart(false)
        // Six days is inside the seven-day window: the picture stays and the timestamp is not
        // rewritten.
        val sixDaysAgo = System.currentTimeMillis() - 6 * day
        LocalRepo.saveClearLogTimeStamp(sixDaysAgo)
        AppInitManager.init(app)
        settle()
        assertTrue(picture.exists())
        assertEquals(sixDaysAgo, LocalRepo.getClearLogTimeStamp())

        // Eight days ago makes the wipe due: the whole picture cache directory goes and the
        // timestamp is renewed.
        LocalRepo.saveClearLogTimeStamp(System.currentTimeMillis() - 8 * day)
        AppInitManager.init(app)
        TestHost.until { !picture.exists() && fresh(LocalRepo.getClearLogTimeStamp()) }
        assertTrue(!AppConfig.getPicCacheDir(app).exists())
    }
}
