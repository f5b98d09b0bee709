/*
 * Checks SplashActivity's start flow, which depends on LocalRepo's first-start flag. When the flag
 * is set, a dialog asks for agreement. Agreeing clears the flag and starts FirstVideoActivity for
 * result, and once that returns, MainActivity is started and the splash finishes. Disagreeing
 * finishes the splash and leaves the flag set. With the flag cleared, no dialog belongs to the
 * splash, and MainActivity follows.
 */
package com.dortavia.tourists.splash

import android.app.Activity
import android.view.View
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.common.FirstVideoActivity
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.splash.SplashActivity
import com.dortavia.tourists.repository.local.LocalRepo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    private lateinit var server: BackendServer

    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() { server.stop() }

    @Test
    fun firstStartAgreeThenVideoThenMain() {
        // The flag is saved before the activity is built because the splash reads it during setup.
        LocalRepo.saveIsFirstStart(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btnAgree).performClick()
        assertFalse(LocalRepo.isFirstStart())
        val video = shadowOf(splash).nextStartedActivityForResult
        assertEquals(FirstVideoActivity::class.java.name, video.intent.component!!.className)
        // The video result is CANCELED, yet the splash still goes on to MainActivity, so a
        // cancelled video does not block the start.
        shadowOf(splash).receiveResult(video.intent, Activity.RESULT_CANCELED, null)
        TestHost.until { shadowOf(splash).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeClosesAndLaterStartSkipsTheDialog() {
        LocalRepo.saveIsFirstStart(true)
        val first = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDisagree).performClick()
        assertTrue(first.isFinishing && LocalRepo.isFirstStart())

        LocalRepo.saveIsFirstStart(false)
        val later = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // getLatestDialog may still return the first splash's dialog, so the check is only that no
        // showing dialog is owned by the later splash.
        assertFalse(ShadowDialog.getLatestDialog().let { it != null && it.isShowing && it.ownerActivity == later })
        TestHost.until { shadowOf(later).peekNextStartedActivity()?.component?.className == MainActivity::class.java.name }
    }
}
