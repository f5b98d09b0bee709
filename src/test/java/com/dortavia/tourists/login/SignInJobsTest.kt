/*
 * Robolectric tests for signing in by phone and SMS code, by WeChat, and by binding a phone, and
 * for what the splash screen, logout and an expired token do to the session. Each test runs
 * against a fresh BackendServer. The JYUser singleton and LocalRepo are reset before each test, so
 * no session carries over from another test. Every screen opened through open is recorded and torn
 * down afterwards. The small helpers find views by id, and next pops Robolectric's queue of
 * started intents, so each intent can be checked only once.
 */
package com.dortavia.tourists.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.TestHost.PHONE
import com.dortavia.tourists.TestHost.until
import com.dortavia.tourists.activity.login.BindPhoneActivity
import com.dortavia.tourists.activity.login.LoginActivity
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.settings.SettingsActivity
import com.dortavia.tourists.activity.splash.SplashActivity
import com.dortavia.tourists.activity.user.UserHomeActivity
import com.dortavia.tourists.repository.bean.UserInfo
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.BindPhoneRequest
import com.dortavia.tourists.repository.request.MessageCodeRequest
import com.dortavia.tourists.service.UploadLocationService
import com.dortavia.tourists.wxapi.WXEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.BackendServer

@RunWith(RobolectricTestRunner::class)
class SignInJobsTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The singleton outlives a single test, which is why start clears its tokens and user info.
     */
    private val user get() = JYUser.getInstance()
    /**
     * Used both to bind an account on the server before the UI runs and to check the extras passed
     * to BindPhoneActivity.
     */
    private val wxOpenId = "oWx_standin_0001" // the WeChat stand-in's first user, bound to no account

    @Before fun start() {
        server = TestHost.startServer()
        user.apply { userToken = null; refreshToken = null; userInfo = null }
        // Clears the first-start flag in LocalRepo so that SplashActivity does not take its
        // first-start path.
        LocalRepo.saveIsFirstStart(false)
        // Later tests expect the server to record this push id after sign-in or binding, and to
        // hold an empty one after logout.
        LocalRepo.savePushId("push-1")
    }

    private val opened = ArrayList<ActivityController<out Activity>>()
    // Screens left running would go on asking the server (polls, location) in the next test.
    @After fun stop() {
        // runCatching keeps teardown going if a controller was already finished or destroyed, so
        // the remaining screens still stop and server.stop still runs.
        opened.forEach { c -> runCatching { c.pause().stop().destroy() } }
        server.stop()
    }

    /**
     * setup() drives create, start and resume. Passing an intent lets a captured intent, such as
     * the WeChat answer or the bind request, be replayed into a new screen.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent = Intent(app, cls)): A =
        Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }.get()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * performClick returns false when no click listener ran, and check then fails the test at the
     * tap rather than at a later assertion.
     */
    private fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.enabled(id: Int) = findViewById<View>(id).isEnabled
    /**
     * nextStartedActivity removes the intent it returns, so a second call yields the following
     * intent, or null once the queue is empty.
     */
    private fun Activity.next(): Intent? = shadowOf(this).nextStartedActivity
    private fun Intent?.cls() = this?.component?.className
    /**
     * Drains the whole queue in start order, so a later next() only sees intents started after
     * this call.
     */
    private fun Activity.allStarted(): List<Intent> = generateSequence { next() }.toList()
    /**
     * Throws if the server has no record for PHONE. A JSON null pushId maps to null, so an empty
     * string means the server stored an empty value.
     */
    private fun pushId() = server.backend().userState(PHONE)!!["pushId"]?.takeUnless { it.isJsonNull }?.asString
    /**
     * orEmpty turns "no toast shown yet" into an empty string, so comparisons never meet null.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast().orEmpty()

    /** WeChat button → the WeChat stand-in answers through the app's WXEntryActivity. */
    private fun weChatSignIn(login: LoginActivity) {
        login.click(R.id.btnWeChat)
        // The click posts its work to the main looper, so the looper is idled before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        val answer = login.next()!!
        assertEquals(WXEntryActivity::class.java.name, answer.cls())
        // Replaying the answer into WXEntryActivity is what lets the app continue sign-in. The
        // screen finishes at once after handing the answer on.
        assertTrue(open(WXEntryActivity::class.java, answer).isFinishing)
    }

    private fun sendCode(screen: Activity, phoneId: Int, buttonId: Int) {
        screen.type(phoneId, PHONE)
        screen.click(buttonId)
        // Matches button text made only of digits followed by "s", e.g. "59s". It does not match
        // the button's idle text.
        until { screen.text(buttonId).matches(Regex("\\d+s")) } // the countdown runs on the button
        assertFalse(screen.enabled(buttonId))
    }

    @Test
    fun phoneAndSmsCodeSignInOpensMain() {
        val login = open(LoginActivity::class.java)
        sendCode(login, R.id.et_phone, R.id.btnCode)
        login.type(R.id.et_code, TestHost.smsCode(PHONE))
        login.click(R.id.cbProtocol)
        login.click(R.id.btnLogin)
        // Sign-in answers arrive asynchronously, so the test polls until LoginActivity finishes
        // before reading the intent it started.
        until { login.isFinishing }
        assertEquals(MainActivity::class.java.name, login.next().cls())
        assertTrue(user.isLogin())
        assertEquals(PHONE, user.userInfo!!.phone)
        // The push id reaches the server after sign-in completes, so it is polled rather than
        // asserted at once.
        until { pushId() == "push-1" }
    }

    @Test
    fun signInRefusesBadPhoneEmptyCodeUntickedAgreementAndWrongCode() {
        val login = open(LoginActivity::class.java)
        // Seven digits are too short for a phone number, so both buttons stay disabled even though
        // a code is typed.
        login.type(R.id.et_phone, "1380000")
        login.type(R.id.et_code, "123456")
        assertFalse(login.enabled(R.id.btnCode))
        assertFalse(login.enabled(R.id.btnLogin))
        login.type(R.id.et_phone, "12800000000") // 11 digits, no mobile prefix
        assertFalse(login.enabled(R.id.btnCode))
        sendCode(login, R.id.et_phone, R.id.btnCode)
        // With a valid phone and a running countdown, an empty code alone is enough to keep
        // sign-in disabled.
        login.type(R.id.et_code, "")
        assertFalse(login.enabled(R.id.btnLogin))

        // Picks a code that is certain to differ from the one the server issued for PHONE.
        val wrong = if (TestHost.smsCode(PHONE) == "000000") "111111" else "000000"
        login.type(R.id.et_code, wrong)
        assertTrue(login.enabled(R.id.btnLogin))
        login.click(R.id.btnLogin) // agreement not ticked
        // Read without polling: the agreement check shows its toast at once, before anything is
        // sent.
        assertEquals(login.getString(R.string.protocol_agree_hint), toast())
        login.click(R.id.cbProtocol)
        login.click(R.id.btnLogin)
        // The wrong-code toast comes back from the server, so it is polled.
        until { toast() == "验证码错误" }
        assertFalse(user.isLogin())
        assertFalse(login.isFinishing)
        assertNull(login.next())
    }

    @Test
    fun weChatSignInOfBoundUserOpensMain() {
        val codes = MessageCodeRequest()
        // Sends a code and binds wxOpenId to PHONE through the app's request classes, so the
        // WeChat sign-in below finds an existing account.
        TestHost.next(codes.liveData) { codes.sendCode(PHONE) }
        val bind = BindPhoneRequest()
        TestHost.next(bind.liveData) { bind.bind(PHONE, TestHost.smsCode(PHONE), "wechat", wxOpenId) }

        val login = open(LoginActivity::class.java)
        login.click(R.id.btnWeChat) // agreement not ticked: WeChat is not asked
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(login.next())
        login.click(R.id.cbProtocol)
        weChatSignIn(login)
        until { login.isFinishing }
        assertEquals(MainActivity::class.java.name, login.next().cls())
        assertTrue(user.isLogin())
        assertEquals(PHONE, user.userInfo!!.phone)
    }

    @Test
    fun weChatUserWithoutAccountBindsPhoneAndIsSignedIn() {
        val login = open(LoginActivity::class.java)
        login.click(R.id.cbProtocol)
        weChatSignIn(login)
        var toBind: Intent? = null
        // Stores the first started intent while polling, because next() consumes it and it could
        // not be read a second time.
        until { login.next()?.also { toBind = it } != null }
        assertEquals(BindPhoneActivity::class.java.name, toBind.cls())
        assertEquals("wechat", toBind!!.getStringExtra("openType"))
        assertEquals(wxOpenId, toBind!!.getStringExtra("openId"))
        // A WeChat identity with no account gives no session until a phone is bound.
        assertFalse(user.isLogin())

        val bind = open(BindPhoneActivity::class.java, toBind!!)
        sendCode(bind, R.id.etPhone, R.id.btnSendCode)
        bind.type(R.id.etCode, TestHost.smsCode(PHONE))
        bind.click(R.id.btnConfirm)
        until { bind.isFinishing }
        assertTrue(user.isLogin())
        assertEquals(PHONE, user.userInfo!!.phone)
        val linked = server.backend().userState(PHONE)!!.getAsJsonArray("openUserList")
        // The server lists the WeChat identity as the first linked account of PHONE.
        assertEquals(wxOpenId, linked[0].asJsonObject["openId"].asString)
        assertEquals("push-1", pushId())
    }

    @Test
    fun signedInUserNextStartRefreshesTokenAndOpensMain() {
        TestHost.login()
        // A phone in the user info keeps this user off the bind path that the next test follows.
        user.userInfo = UserInfo().apply { phone = PHONE }
        val old = user.userToken
        val splash = open(SplashActivity::class.java)
        until { splash.isFinishing }
        assertEquals(MainActivity::class.java.name, splash.next().cls())
        assertTrue(user.isLogin())
        // A changed token shows that the stored refresh token was actually used.
        assertNotEquals(old, user.userToken)
    }

    @Test
    fun nextStartSendsPhonelessUserToBindOrSignsOutAndSurvivesARefusedRefresh() {
        user.userToken = "t1" // signed in without a refresh token: no refresh, the 2 s timer
        user.userInfo = UserInfo().apply {
            // The first linked entry has an empty openId. The assertion below shows the bind
            // screen receives the second entry's openId instead.
            openUserList = listOf(UserInfo.OpenUserBean().apply { openType = "wechat"; openId = "" },
                UserInfo.OpenUserBean().apply { openType = "wechat"; openId = wxOpenId })
        }
        var splash = open(SplashActivity::class.java)
        until { splash.isFinishing }
        val started = splash.allStarted()
        // Compared as a set because only which screens start is checked, not their order.
        assertEquals(setOf(MainActivity::class.java.name, BindPhoneActivity::class.java.name), started.map { it.cls() }.toSet())
        assertEquals(wxOpenId, started.first { it.cls() == BindPhoneActivity::class.java.name }.getStringExtra("openId"))
        assertTrue(user.isLogin())

        user.userInfo = UserInfo() // no linked account with an openId: signed out
        splash = open(SplashActivity::class.java)
        until { splash.isFinishing }
        assertEquals(listOf(MainActivity::class.java.name), splash.allStarted().map { it.cls() })
        assertFalse(user.isLogin())

        user.apply { userToken = "t2"; refreshToken = "unknown"; userInfo = UserInfo().apply { phone = PHONE } }
        splash = open(SplashActivity::class.java) // the stand-in refuses the refresh with 3001
        until { splash.isFinishing }
        // A refused refresh still leads to MainActivity, but the session is gone.
        assertEquals(MainActivity::class.java.name, splash.next().cls())
        assertFalse(user.isLogin())
    }

    @Test
    fun logoutClearsPushIdAndSessionAndClosesScreens() {
        TestHost.login()
        val main = open(MainActivity::class.java)
        // Waits until MainActivity has loaded the user info, so that logout has a full session to
        // clear.
        until { user.userInfo?.phone == PHONE }
        val settings = open(SettingsActivity::class.java)
        settings.click(R.id.btnLogout)
        // The logout confirmation is a popup window. Its confirm button is tapped directly inside
        // the popup's content view.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        until { settings.isFinishing }
        // An empty string, not null: the server keeps a blank push id for the user after logout.
        assertEquals("", pushId())
        assertFalse(user.isLogin())
        assertNull(user.userInfo)
        assertFalse(main.isFinishing)
        val services = generateSequence { shadowOf(app).nextStartedService }.toList()
        assertEquals(UploadLocationService::class.java.name, services.last().cls())
        assertNotEquals(services.first().action, services.last().action) // started at sign-in, stopped at logout
        // Drains the intents MainActivity started earlier, so the next one read comes from the
        // user-center tap.
        main.allStarted()
        main.click(R.id.btnUserCenter)
        // Once signed out, the user center routes to LoginActivity.
        assertEquals(LoginActivity::class.java.name, main.next().cls())
    }

    @Test
    fun expiredTokenClosesScreensAndOpensLogin() {
        TestHost.login()
        val main = open(MainActivity::class.java)
        val home = open(UserHomeActivity::class.java)
        // Waits until UserHomeActivity shows the signed-in user's id before the token is spoiled.
        until { home.text(R.id.tvUserId).contains("U1") }
        // the screens' own user-info answers land first: BaseRequest posts, so two answers in one turn reach observers as one
        TestHost.settle()
        user.userToken = "expired" // a token the stand-in does not know: it answers 3001
        opened.last().pause().resume() // UserHome refreshes the user info on every resume
        until { home.isFinishing }
        assertFalse(user.isLogin())
        // MainActivity stays open. The new LoginActivity is found among the intents MainActivity
        // started.
        assertFalse(main.isFinishing)
        assertTrue(main.allStarted().any { it.cls() == LoginActivity::class.java.name })
    }
}
