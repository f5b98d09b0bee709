/*
 * Drives the settings, feedback, phone-change, emergency-contact and tourist screens under
 * Robolectric against a local BackendServer, then checks what the screens show and what the server
 * stored. Before each test the server starts, the user logs in, the dictionary is saved, and
 * JYUser's cached userInfo is filled from a fresh user-info request. Small extension helpers read
 * text, type, click, and pop the intents that activities start. user() reads the server record for
 * the phone held in that cached userInfo, so it follows a phone change.
 */
package com.dortavia.tourists.settings

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.TestHost.until
import com.dortavia.tourists.activity.common.WebActivity
import com.dortavia.tourists.activity.contact.detail.ContactPersonDetailActivity
import com.dortavia.tourists.activity.contact.list.EmergencyContactListActivity
import com.dortavia.tourists.activity.feedback.FeedbackActivity
import com.dortavia.tourists.activity.main.tourist.AddTouristActivity
import com.dortavia.tourists.activity.main.tourist.MyTouristListActivity
import com.dortavia.tourists.activity.settings.SettingsActivity
import com.dortavia.tourists.activity.settings.phone.BindNewPhoneActivity
import com.dortavia.tourists.activity.settings.phone.PhoneCheckActivity
import com.dortavia.tourists.activity.settings.phone.PhoneDisplayActivity
import com.dortavia.tourists.activity.user.info.UserInfoActivity
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.request.UserInfoRequest
import com.dortavia.tourists.wxapi.WXEntryActivity
import com.google.gson.JsonObject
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
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    /**
     * lateinit because start() assigns it, and stop() needs start() to have run.
     */
    private lateinit var server: BackendServer
    /**
     * The getter asks RuntimeEnvironment for the application on each access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = TestHost.startServer()
        TestHost.login()
        TestHost.saveDictionary()
        val info = UserInfoRequest()
        // This runs after login, so the user-info request is made as the logged-in user. Its data
        // replaces whatever JYUser held before.
        JYUser.getInstance().userInfo = TestHost.next(info.liveData) { info.getUserInfo() }.data
    }

    @After fun stop() { server.stop() }

    /**
     * The lookup uses the phone in JYUser's cached userInfo, not TestHost.PHONE, so after a phone
     * change it finds the new number. The !! fails the test if userInfo is null or the server has
     * no record for that phone.
     */
    private fun user(): JsonObject = server.backend().userState(JYUser.getInstance().userInfo!!.phone)!!
    /**
     * With no intent given, a plain explicit intent to cls is used. setup() takes the activity
     * through create, start and resume before the instance is returned.
     */
    private fun <A : Activity> open(cls: Class<A>, intent: Intent? = null): A =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, s: String) = findViewById<EditText>(id).setText(s)
    /**
     * performClick returns false when the view has no click listener, so check turns a click on an
     * unwired view into a test failure.
     */
    private fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())
    /**
     * Each call pops one intent from the shadow's queue, so calls must follow the clicks in the
     * same order.
     */
    private fun Activity.started(): Intent = shadowOf(this).nextStartedActivity
    /**
     * Pops the next start-for-result, asserts its request code, and returns only its intent. The
     * caller can open that intent as the next screen or hand it back to receiveResult.
     */
    private fun Activity.startedFor(code: Int): Intent =
        shadowOf(this).nextStartedActivityForResult.also { assertEquals(code, it.requestCode) }.intent
    /**
     * When no toast has been shown, the result is an empty string instead of null, so comparisons
     * inside until do not throw.
     */
    private fun toast() = ShadowToast.getTextOfLatestToast().orEmpty()
    /**
     * Counts only the row views the RecyclerView has attached, not the adapter's items. When a row
     * may not be laid out yet, the tests read the adapter instead.
     */
    private fun Activity.rows() = findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.childCount).map { rv.getChildAt(it) } }

    @Test
    fun settingsShowsAccountAndOpensItsPages() {
        val s = open(SettingsActivity::class.java)
        assertEquals(TestHost.PHONE, s.text(R.id.tvPhone))
        // The bind-status row starts as unbound; the WeChat test below changes it.
        assertEquals(s.getString(R.string.status_unbind), s.text(R.id.tvBindStatus))
        assertTrue(s.text(R.id.tvVersion).isNotBlank())
        // started() pops the intent each click produced, so every check sees only its own button's
        // start.
        s.click(R.id.btnUserCenter); assertEquals(UserInfoActivity::class.java.name, s.started().component!!.className)
        s.click(R.id.btnFeedback); assertEquals(FeedbackActivity::class.java.name, s.started().component!!.className)
        s.click(R.id.btnBindPhone); assertEquals(PhoneDisplayActivity::class.java.name, s.started().component!!.className)
        s.click(R.id.btnUserProtocol)
        val web = s.started()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The protocol opens in WebActivity, with a "url" extra ending in agreement.html.
        assertTrue(web.getStringExtra("url")!!.endsWith("agreement.html"))
    }

    @Test
    fun weChatBindThenUnbindRedrawsTheRow() {
        val s = open(SettingsActivity::class.java)
        // The start may not happen within the click, so the test waits for a pending started
        // intent before popping it.
        s.findViewById<View>(R.id.groupThird).performClick()
        until { shadowOf(s).peekNextStartedActivity() != null }
        // The intent the settings screen started is opened as WXEntryActivity. The settings row
        // then changes to bound, and the server lists the openId.
        open(WXEntryActivity::class.java, s.started())
        until { s.text(R.id.tvBindStatus) == s.getString(R.string.status_bind) }
        assertEquals("oWx_standin_0001", user().getAsJsonArray("openUserList")[0].asJsonObject["openId"].asString)
        assertEquals(s.getString(R.string.unbind), s.text(R.id.tvBind))

        // A second click on the now-bound row unbinds it, after which the server's openUserList is
        // empty.
        s.findViewById<View>(R.id.groupThird).performClick()
        until { s.text(R.id.tvBindStatus) == s.getString(R.string.status_unbind) }
        assertEquals(0, user().getAsJsonArray("openUserList").size())
    }

    @Test
    fun feedbackIsSentAndScreenCloses() {
        val f = open(FeedbackActivity::class.java)
        // The contact phone field is prefilled with the logged-in phone.
        assertEquals(TestHost.PHONE, f.text(R.id.etContactPhone))
        assertTrue(f.text(R.id.tvFeedbackTip).contains("400-880-8866"))
        f.type(R.id.etFeedback, "管家很好")
        // The counter shows the typed length over 500: four characters typed give "4/500".
        assertEquals("4/500", f.text(R.id.tvFeedbackCount))
        f.click(R.id.btnSubmit)
        // The screen finishes itself after a successful send. The test waits for that before
        // checking the toast and the feedback stored last on the server.
        until { f.isFinishing }
        assertEquals(f.getString(R.string.feedback_success), toast())
        assertEquals("管家很好", server.backend().feedback().last()["content"].asString)
    }

    @Test
    fun phoneChangeThroughCheckAndBindShowsInSettings() {
        val d = open(PhoneDisplayActivity::class.java)
        assertEquals(TestHost.PHONE, d.text(R.id.tvBindPhone))
        d.click(R.id.btnConfirm)
        // Confirm starts the check screen for result with request code 16, and that intent opens
        // PhoneCheckActivity.
        val c = open(PhoneCheckActivity::class.java, d.startedFor(16))
        // The phone is masked, keeping the first three and last four digits.
        assertEquals("138****0000", c.text(R.id.tvUserPhone))
        // The countdown view turning disabled marks that a code was requested. The test waits for
        // it before reading the code with TestHost.smsCode.
        until { !c.findViewById<View>(R.id.tvCountdown).isEnabled }
        c.type(R.id.etCodeInput, TestHost.smsCode(TestHost.PHONE))
        c.click(R.id.btnVerify)
        until { c.isFinishing }
        // The check screen sets RESULT_OK and also starts the bind screen; that started intent
        // opens BindNewPhoneActivity.
        assertEquals(Activity.RESULT_OK, shadowOf(c).resultCode)
        val b = open(BindNewPhoneActivity::class.java, c.started())
        val phone = "13900000009"
        b.type(R.id.etPhone, phone)
        b.click(R.id.btnSendCode)
        until { !b.findViewById<View>(R.id.btnSendCode).isEnabled }
        b.type(R.id.etCode, TestHost.smsCode(phone))
        b.click(R.id.btnBind)
        until { b.isFinishing }
        assertEquals(b.getString(R.string.bind_new_phone_success), toast())
        // The test waits until JYUser's cached phone becomes the new number. Only then will a
        // newly opened settings screen, and user(), use the new number.
        until { JYUser.getInstance().userInfo?.phone == phone }
        assertEquals(phone, open(SettingsActivity::class.java).text(R.id.tvPhone))
    }

    @Test
    fun sixBoxCodeTakesSixAndWrongCodeIsRefused() {
        val c = open(PhoneCheckActivity::class.java)
        until { !c.findViewById<View>(R.id.tvCountdown).isEnabled }
        val input = c.findViewById<EditText>(R.id.etCodeInput)
        // Seven digits are typed and the button turns on; one DEL turns it off again, so the box
        // holds six.
        input.setText("1234567")
        assertTrue(c.findViewById<View>(R.id.btnVerify).isEnabled)
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertFalse(c.findViewById<View>(R.id.btnVerify).isEnabled)
        input.setText("9")
        // A one-digit code gets the error toast, and the screen must not finish.
        c.click(R.id.btnVerify)
        until { toast() == "验证码错误" }
        assertFalse(c.isFinishing)
    }

    @Test
    fun newPhoneNeedsElevenDigitsAndServerRefusalKeepsScreen() {
        val b = open(BindNewPhoneActivity::class.java)
        // Ten digits keep the send button off; eleven turn it on.
        b.type(R.id.etPhone, "1390000000")
        assertFalse(b.findViewById<View>(R.id.btnSendCode).isEnabled)
        b.type(R.id.etPhone, "13900000002")
        assertTrue(b.findViewById<View>(R.id.btnSendCode).isEnabled)
        b.type(R.id.etCode, "123456")
        // The bind is tried without passing the check step in this test. The refusal toast comes
        // back, the screen stays open, and the stored phone is still TestHost.PHONE.
        b.click(R.id.btnBind)
        until { toast() == "请先验证原手机号" }
        assertFalse(b.isFinishing)
        assertEquals(TestHost.PHONE, user()["phone"].asString)
    }

    @Test
    fun contactsAddEditRemoveRefreshTheList() {
        val l = open(EmergencyContactListActivity::class.java)
        // The list starts with one contact showing 13900000001. The ?. lets a row without that
        // view fail the condition instead of throwing.
        until { l.rows().size == 1 && l.rows()[0].findViewById<TextView>(R.id.tvContactPerson)?.text == "13900000001" }
        l.click(R.id.btnAdd)
        // The same intent is passed to receiveResult below, so the list treats that result as the
        // answer to this request.
        val addIntent = l.startedFor(16)
        val add = open(ContactPersonDetailActivity::class.java, addIntent)
        assertEquals(add.getString(R.string.title_add_contact_person), add.text(R.id.tvTitle))
        add.type(R.id.etName, "王五"); add.type(R.id.etPhone, "13900000005")
        add.click(R.id.btnSubmit)
        until { add.isFinishing }
        // The list reloads only when it gets the add screen's result, which is fed here by hand
        // with that screen's result code.
        shadowOf(l).receiveResult(addIntent, shadowOf(add).resultCode, null)
        until { l.rows().size == 2 }

        // Tapping row 0, the original contact, opens the detail screen in edit mode with its name
        // prefilled.
        l.rows()[0].findViewById<View>(R.id.groupContact).performClick()
        val edit = open(ContactPersonDetailActivity::class.java, l.startedFor(16))
        assertEquals(edit.getString(R.string.title_edit_contact_person), edit.text(R.id.tvTitle))
        assertEquals("张三", edit.text(R.id.etName))

        // Removing row 0 deletes the original contact, so the server keeps only the contact added
        // above.
        l.rows()[0].findViewById<View>(R.id.btnRemove).performClick()
        until { l.rows().size == 1 }
        assertEquals("13900000005", user().getAsJsonArray("contacts")[0].asJsonObject["phone"].asString)
    }

    @Test
    fun touristsSelectAndAddThroughDatePicker() {
        val l = open(MyTouristListActivity::class.java)
        // The server supplies two tourists.
        until { l.rows().size == 2 }
        assertEquals("李四", l.rows()[0].findViewById<TextView>(R.id.tvName).text)
        l.rows()[0].performClick()
        l.click(R.id.btnAddTourist)
        val addIntent = l.startedFor(16)
        val a = open(AddTouristActivity::class.java, addIntent)
        a.type(R.id.etName, "赵六"); a.type(R.id.etIdCard, "11010119900307123X"); a.type(R.id.etPhone, "13900000006")
        a.click(R.id.tvExpireDay)
        // The date picker is a popup window. Confirming it untouched gives January 1 of the
        // current year, as the next assert reads.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.btnConfirm).performClick()
        assertEquals("${Calendar.getInstance()[Calendar.YEAR]}-01-01", a.text(R.id.tvExpireDay))
        a.click(R.id.btnSubmit)
        until { a.isFinishing }
        // The new tourist is stored third on the server, after the two existing ones.
        assertEquals("赵六", user().getAsJsonArray("persons")[2].asJsonObject["name"].asString)
        shadowOf(l).receiveResult(addIntent, shadowOf(a).resultCode, null)
        val rv = l.findViewById<RecyclerView>(R.id.recyclerView)
        // The test waits on the adapter's count because the third row may not be attached. It then
        // scrolls to that row so a view holder exists to tap.
        until { rv.adapter!!.itemCount == 3 }
        rv.scrollToPosition(2)
        until { rv.findViewHolderForAdapterPosition(2) != null }
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        l.click(R.id.btnConfirm)
        assertEquals(Activity.RESULT_OK, shadowOf(l).resultCode)
        // decodeResult reads the chosen tourists back from the result intent; only the new tourist
        // is expected.
        assertEquals(listOf("赵六"), MyTouristListActivity.decodeResult(shadowOf(l).resultIntent)!!.map { it.name })
    }

    @Test
    fun missingRequiredFieldsAreRefused() {
        val f = open(FeedbackActivity::class.java)
        f.click(R.id.btnSubmit)
        // An empty feedback is refused with the input's hint as the toast.
        assertEquals(f.getString(R.string.feedback_hint), toast())

        val c = open(ContactPersonDetailActivity::class.java)
        c.type(R.id.etName, "王五")
        // Submit stays disabled unless both name and phone are filled.
        assertFalse(c.findViewById<View>(R.id.btnSubmit).isEnabled)
        c.type(R.id.etName, ""); c.type(R.id.etPhone, "13900000005")
        assertFalse(c.findViewById<View>(R.id.btnSubmit).isEnabled)

        val a = open(AddTouristActivity::class.java)
        a.click(R.id.btnSubmit)
        // Each missing field is reported by toasting its own hint, name first and then ID card.
        assertEquals(a.findViewById<EditText>(R.id.etName).hint.toString(), toast())
        a.type(R.id.etName, "赵六")
        a.click(R.id.btnSubmit)
        assertEquals(a.findViewById<EditText>(R.id.etIdCard).hint.toString(), toast())
        a.type(R.id.etIdCard, "123")
        a.click(R.id.btnSubmit)
        // A malformed ID number reaches the format check, and the screen stays open.
        until { toast() == "身份证号格式不正确" }
        assertFalse(a.isFinishing)
        // Nothing was sent: no feedback is stored, and there are still two tourists.
        assertTrue(server.backend().feedback().isEmpty())
        assertEquals(2, user().getAsJsonArray("persons").size())
    }
}
