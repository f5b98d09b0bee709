/*
 * Exercises the user-centre screens (home, profile edits, photo wall, tags, real-name
 * authentication and the keeper page) under Robolectric against a local BackendServer. Setup logs
 * in, stores the dictionary and the PCD list in LocalRepo, loads the user into JYUser, and makes
 * sure OssManager is initialised. Permission pages and the image picker are answered by hand:
 * answerPermission and pick pop the pending start-for-result by its request code and feed a result
 * back with receiveResult. Each outcome is checked on screen and in the server's user record, and
 * uploaded files are read back through their URLs.
 */
package com.dortavia.tourists.user

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.PermissionActivity
import com.dortavia.tourists.activity.authentication.Authentication1stActivity
import com.dortavia.tourists.activity.authentication.AuthenticationFinishActivity
import com.dortavia.tourists.activity.collect.CollectionActivity
import com.dortavia.tourists.activity.contact.list.EmergencyContactListActivity
import com.dortavia.tourists.activity.settings.SettingsActivity
import com.dortavia.tourists.activity.user.DownloadKeeperAppActivity
import com.dortavia.tourists.activity.user.UserHomeActivity
import com.dortavia.tourists.activity.user.info.UserInfoActivity
import com.dortavia.tourists.activity.user.info.UserPhotoActivity
import com.dortavia.tourists.activity.user.info.UserPhotoAdapter
import com.dortavia.tourists.activity.user.info.tag.PersonalTagActivity
import com.dortavia.tourists.activity.user.nickname.ModifyNicknameActivity
import com.dortavia.tourists.activity.voucher.VoucherActivity
import com.dortavia.tourists.adapter.helper.SimpleItemTouchHelperCallback
import com.dortavia.tourists.repository.local.JYUser
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.AddTagRequest
import com.dortavia.tourists.repository.request.PCDRequest
import com.dortavia.tourists.repository.request.UpdateUserInfoRequest
import com.dortavia.tourists.repository.request.UserInfoRequest
import com.dortavia.tourists.utils.OssManager
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import server.BackendServer
import java.io.File
import java.net.URL
import java.util.Calendar

/** OssManager is a process-wide object: it is started once, with the backend stand-in up. */
private object Oss { init { OssManager.init() } }

@RunWith(RobolectricTestRunner::class)
class UserCentreTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = TestHost.startServer()
        TestHost.login()
        // What the app's start (ApplicationViewModel.init, LoginActivity) stores before these screens open.
        TestHost.saveDictionary()
        val pcd = PCDRequest()
        // The list returned by a PCD query is what the address popups pick from. The !! fails
        // setup if the query returned no data.
        LocalRepo.savePCD(TestHost.next(pcd.liveData) { pcd.query() }.data!!)
        refreshUser()
        // Calling hashCode only loads the object, so its init block runs on the first test and no
        // later one.
        Oss.hashCode()
    }

    // Frees the port for the next test's server.
    @After fun stop() { server.stop() }

    /**
     * Tests call this after changing the server through requests, so screens opened next start
     * from the changed data.
     */
    private fun refreshUser() {
        val info = UserInfoRequest()
        JYUser.getInstance().userInfo = TestHost.next(info.liveData) { info.getUserInfo() }.data
    }

    /**
     * Always reads TestHost.PHONE's record; the !! fails if the server has none.
     */
    private fun user(): JsonObject = server.backend().userState(TestHost.PHONE)!!
    /**
     * Gives null both for a missing key and for a JSON null, so assertNull works on fields the
     * server never filled.
     */
    private fun JsonObject.str(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())
    /**
     * Returns the latest popup, so each call must come after the click that shows the popup meant.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView
    private fun View.click(id: Int) = check(findViewById<View>(id).performClick())
    /**
     * With these granted up front, the photo screens skip the permission page, and the next
     * start-for-result is the picker itself.
     */
    private fun grantPhotoPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)

    /**
     * The file's bytes are "photo " plus the name, so stored() can prove an upload carried that
     * exact file.
     */
    private fun photo(name: String) = File(app.cacheDir, "$name.png").apply { writeBytes("photo $name".toByteArray()) }
    /**
     * Downloads the uploaded object and decodes it with the default charset; a null URL throws.
     */
    private fun stored(url: String?) = String(URL(url).readBytes())

    /** The latest activity started for result, which must carry this request code (Robolectric pops the latest). */
    private fun startedFor(a: Activity, code: Int) =
        shadowOf(a).nextStartedActivityForResult.also { assertEquals(code, it.requestCode) }.intent

    /**
     * Returns null when nothing was started.
     */
    private fun lastStarted(a: Activity): Intent? = shadowOf(a).nextStartedActivity

    /** The permission page answers as the host would: RESULT_OK, denied (1) or closed. */
    private fun answerPermission(a: Activity, result: Int) {
        // Fails unless the pending start uses code 1280 and targets PermissionActivity. The result
        // then goes back to the same activity.
        val page = startedFor(a, 1280)
        assertEquals(PermissionActivity::class.java.name, page.component!!.className)
        shadowOf(a).receiveResult(page, result, null)
    }

    /** The picker (the Matisse stand-in's platform intent) answers with these files. */
    private fun pick(a: Activity, vararg files: File): Intent {
        val picker = startedFor(a, 1281)
        assertEquals(Intent.ACTION_GET_CONTENT, picker.action)
        // The first file is always the data URI. With several files, clipData lists them all, the
        // first included: picking one and two gives data one and clipData [one, two].
        val data = Intent().setData(Uri.fromFile(files[0]))
        if (files.size > 1) data.clipData = ClipData.newRawUri("", Uri.fromFile(files[0])).apply {
            files.drop(1).forEach { addItem(ClipData.Item(Uri.fromFile(it))) }
        }
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, data)
        // The picker's request intent is returned so callers can check flags such as
        // EXTRA_ALLOW_MULTIPLE.
        return picker
    }

    /**
     * A fixed 1080x1920 measure and layout makes view holders exist for
     * findViewHolderForAdapterPosition. The tests repeat it after the adapter changes so the
     * holders match the current items.
     */
    private fun RecyclerView.layoutNow() = apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }

    // ---- job 1: user home
    @Test
    fun userHomeShowsTheRefreshedInfoAndOpensEachScreen() {
        // The controller is kept so the activity can be paused and resumed after the server
        // changes.
        val c = Robolectric.buildActivity(UserHomeActivity::class.java).setup()
        val a = c.get()
        assertEquals("小游", a.text(R.id.tvUserName))
        val update = UpdateUserInfoRequest()
        // The nickname is changed through a request, not the screen. The pause and resume below
        // are what let the screen show the new name.
        TestHost.next(update.liveData) { update.updateField(UpdateUserInfoRequest.UpdateType.NICKNAME, "大游") }
        c.pause().resume()
        TestHost.until { a.text(R.id.tvUserName) == "大游" }
        assertEquals("ID:U1", a.text(R.id.tvUserId))
        assertTrue(a.text(R.id.tvSexAge).startsWith(a.getString(R.string.male)))
        assertEquals("浙江省杭州市西湖区", a.text(R.id.tvAddress))
        assertEquals("世界那么大，我想去看看。", a.text(R.id.tvSlogan))
        assertEquals(2, a.findViewById<com.dortavia.tourists.ui.widget.TagGroup>(R.id.flLabels).childCount)
        assertEquals(a.getString(R.string.user_not_authorized), a.text(R.id.tvAuthorizedStatus))
        // Each button must start its own screen. lastStarted pops one intent per click, so a
        // button that starts nothing fails on the !!.
        mapOf(R.id.groupUser to UserInfoActivity::class.java, R.id.btnAuthorized to Authentication1stActivity::class.java,
            R.id.btnEmergencyContactPerson to EmergencyContactListActivity::class.java, R.id.btnCollection to CollectionActivity::class.java,
            R.id.btnVoucher to VoucherActivity::class.java, R.id.btnSettings to SettingsActivity::class.java,
            R.id.btnBeHouseKeeper to DownloadKeeperAppActivity::class.java).forEach { (id, screen) ->
            a.click(id)
            assertEquals(screen.name, lastStarted(a)!!.component!!.className)
        }
        // The five order buttons each start a screen with an "index" extra from 0 to 4. A missing
        // extra reads as -1 and fails.
        mapOf(R.id.btnServiceAll to 0, R.id.btnServiceNotStart to 1, R.id.btnServiceDoing to 2, R.id.btnSerComment to 3,
            R.id.btnServiceRefuse to 4).forEach { (id, tab) ->
            a.click(id)
            assertEquals(tab, lastStarted(a)!!.getIntExtra("index", -1))
        }
    }

    // ---- job 2: call customer service
    @Test
    fun customerServiceCallsTheDictionaryPhoneOnceGranted() {
        val a = Robolectric.buildActivity(UserHomeActivity::class.java).setup().get()
        a.click(R.id.btnContractService)
        // The number and hours shown come from the dictionary saved in setup.
        assertEquals("400-880-8866", popup().findViewById<TextView>(R.id.tvPhone).text.toString())
        assertEquals("每天 9:00-21:00", popup().findViewById<TextView>(R.id.tvTime).text.toString())
        popup().click(R.id.btnCall)
        // Only a RESULT_OK from the permission page leads to a direct ACTION_CALL.
        answerPermission(a, Activity.RESULT_OK)
        val call = lastStarted(a)!!
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:400-880-8866", call.dataString)
    }

    @Test
    fun aDeniedOrClosedPermissionPageDialsOrRefusesThePicker() {
        val a = Robolectric.buildActivity(UserHomeActivity::class.java).setup().get()
        // A denial (RESULT_FIRST_USER) and a closed page (RESULT_CANCELED) both fall back to
        // ACTION_DIAL with the same number.
        for (result in listOf(Activity.RESULT_FIRST_USER, Activity.RESULT_CANCELED)) {
            a.click(R.id.btnContractService)
            popup().click(R.id.btnCall)
            answerPermission(a, result)
            val dial = lastStarted(a)!!
            assertEquals(Intent.ACTION_DIAL, dial.action)
            assertEquals("tel:400-880-8866", dial.dataString)
        }
        val info = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        info.click(R.id.btnAvatar)
        // For the avatar, a closed permission page gives the missing-permission toast instead of
        // opening the picker.
        answerPermission(info, Activity.RESULT_CANCELED)
        assertEquals("缺少权限！", ShadowToast.getTextOfLatestToast())
        // The ?. lets "nothing started" pass as well as a start with any code other than the
        // picker's.
        assertTrue(shadowOf(info).nextStartedActivityForResult?.requestCode != 1281)
    }

    // ---- job 3: profile edits
    @Test
    fun profileEditsReachTheServerAndShowAfterTheRefresh() {
        val a = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        val avatar = photo("avatar")
        a.click(R.id.btnAvatar)
        answerPermission(a, Activity.RESULT_OK)
        pick(a, avatar)
        // The test waits until the stored avatar URL points under /tourists-oss/, then reads the
        // file's bytes back from it.
        TestHost.until { user().str("headUrl")!!.contains("/tourists-oss/") }
        assertEquals("photo avatar", stored(user().str("headUrl")))

        a.click(R.id.btnBirthday)
        // Confirming the date popup untouched gives January 1 of this year.
        popup().click(R.id.btnConfirm)
        val year = Calendar.getInstance()[Calendar.YEAR]
        TestHost.until { a.text(R.id.tvBirthday) == "$year-01-01" }

        a.click(R.id.btnAddress)
        popup().click(R.id.btnSubmit)
        TestHost.until { a.text(R.id.tvAddress) == "北京市北京市东城区" }

        a.click(R.id.btnFemale)
        TestHost.until { a.findViewById<View>(R.id.btnFemale).isSelected }
        assertFalse(a.findViewById<View>(R.id.btnMale).isSelected)

        a.click(R.id.btnNickname)
        assertEquals(ModifyNicknameActivity::class.java.name, lastStarted(a)!!.component!!.className)
        // The nickname screen is built directly, not from the started intent, which was only
        // checked for its target.
        val n = Robolectric.buildActivity(ModifyNicknameActivity::class.java).setup().get()
        n.findViewById<EditText>(R.id.etNickname).setText("阿游{}[]")
        // The counter counts characters: two Chinese characters plus four brackets make 6 of 10.
        assertEquals("6/10", n.text(R.id.tvInputCount))
        n.click(R.id.btnMenu)
        TestHost.until { n.isFinishing }
        assertEquals("阿游{}[]", user().str("nickName"))
        TestHost.until { a.text(R.id.tvNickname) == "阿游{}[]" } // brackets in a text value are kept when the answer is read

        a.findViewById<EditText>(R.id.etSlogan).setText("说走就走")
        // Back saves the slogan and finishes. Gender "2" on the server comes from the female pick
        // above.
        a.onBackPressed()
        TestHost.until { a.isFinishing }
        assertEquals("说走就走", user().str("autograph"))
        assertEquals("2", user().get("gender").asString)
    }

    @Test
    fun anIncompleteRegionPickShowsTheHintAndSendsNothing() {
        // With an empty PCD list, submitting the region popup only shows the hint, and the stored
        // province stays as before.
        LocalRepo.savePCD(emptyList())
        val a = Robolectric.buildActivity(UserInfoActivity::class.java).setup().get()
        a.click(R.id.btnAddress)
        popup().click(R.id.btnSubmit)
        TestHost.settle()
        assertEquals(a.getString(R.string.select_pcd_hint), ShadowToast.getTextOfLatestToast())
        assertEquals("浙江省", user().str("province"))
    }

    // ---- job 4: photo wall
    @Test
    fun photoWallAddsReordersDeletesAndSaves() {
        grantPhotoPermissions()
        val a = Robolectric.buildActivity(UserPhotoActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvPhoto).layoutNow()
        val adapter = rv.adapter as UserPhotoAdapter
        // Three cells: the two existing photos, then the add cell at position 2.
        assertEquals(3, adapter.itemCount)
        rv.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val one = photo("one")
        val two = photo("two")
        // With room for more, the picker allows several files, and both uploads join the wall.
        assertTrue(pick(a, one, two).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        TestHost.until { adapter.entities.size == 4 }
        // wall holds the server's list after the adds: the two original URLs, then the two
        // uploads.
        val wall = user().getAsJsonArray("photoList").map { it.asString }
        assertEquals(listOf("photo one", "photo two"), wall.drop(2).map { stored(it) })

        // The menu switches to delete mode and is relabelled; taps on cells now mark them.
        a.click(R.id.btnMenu)
        assertEquals(a.getString(R.string.delete), a.text(R.id.btnMenu))
        // Row 0 is marked, and row 1 is marked and then unmarked. The next menu click therefore
        // removes only the first photo, leaving wall.drop(1).
        rv.layoutNow().findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        repeat(2) { rv.layoutNow().findViewHolderForAdapterPosition(1)!!.itemView.performClick() } // the second tap deselects
        a.click(R.id.btnMenu)
        assertEquals(wall.drop(1), adapter.entities)
        rv.layoutNow()
        // onMove swaps the first two remaining photos through the touch callback, turning [wall1,
        // wall2, wall3] into [wall2, wall1, wall3], which confirm saves.
        SimpleItemTouchHelperCallback(adapter).onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(1)!!)
        a.click(R.id.btnConfirm)
        TestHost.until { a.isFinishing }
        assertEquals(listOf(wall[2], wall[1], wall[3]), user().getAsJsonArray("photoList").map { it.asString })
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theAddCellAndThePickerShareTheNinePhotoLimitAndAFailedUploadClosesTheDialog() {
        grantPhotoPermissions()
        val update = UpdateUserInfoRequest()
        // Eight URLs joined by ';' go straight to the server and are reloaded, so the screen opens
        // with eight photos plus the add cell at position 8.
        TestHost.next(update.liveData) { update.updatePhotoWall((1..8).joinToString(";") { "http://x/$it.png" }) }
        refreshUser()
        val a = Robolectric.buildActivity(UserPhotoActivity::class.java).setup().get()
        val rv = a.findViewById<RecyclerView>(R.id.rvPhoto).layoutNow()
        val adapter = rv.adapter as UserPhotoAdapter
        assertEquals(9, adapter.itemCount)
        // A file the picker hands over that can't be read: the upload fails, is told, and the dialog closes.
        rv.findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        // This file is never written, so the upload cannot read it.
        pick(a, File(app.cacheDir, "gone.png"))
        TestHost.until { ShadowToast.getTextOfLatestToast().orEmpty().startsWith("上传图片失败") }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        // The failed pick leaves eight photos.
        assertEquals(8, adapter.entities.size)
        // One more at most: a single pick, after which the add cell is gone.
        rv.layoutNow().findViewHolderForAdapterPosition(8)!!.itemView.performClick()
        // With one slot left, the picker is opened without EXTRA_ALLOW_MULTIPLE.
        assertFalse(pick(a, photo("p9")).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false))
        TestHost.until { adapter.entities.size == 9 }
        // At nine photos there is no add cell, so the item count equals the photo count.
        assertEquals(9, adapter.itemCount)
        assertEquals(9, user().getAsJsonArray("photoList").size())
    }

    // ---- job 5: personal tags
    @Test
    fun tagsAreAddedAndDeletedThroughTheDialogs() {
        val a = Robolectric.buildActivity(PersonalTagActivity::class.java).setup().get()
        val tags = a.findViewById<com.nex3z.flowlayout.FlowLayout>(R.id.flTags)
        // Two tags are loaded from the user info.
        assertEquals(2, tags.childCount)
        a.click(R.id.btnAddTag)
        // Done on an empty input adds nothing; the server later lists only the two old tags and
        // the new one.
        popup().findViewById<EditText>(R.id.etTag).onEditorAction(EditorInfo.IME_ACTION_DONE)
        a.click(R.id.btnAddTag)
        popup().findViewById<EditText>(R.id.etTag).apply { setText("徒步") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        TestHost.until { tags.childCount == 3 }
        assertEquals(listOf("爱摄影", "美食控", "徒步"), user().getAsJsonArray("tags").map { it.asJsonObject.str("tagName") })

        // Deleting asks for confirmation in a popup, and only its confirm removes the tag, here
        // the first one.
        tags.getChildAt(0).findViewById<View>(R.id.btnDel).performClick()
        assertEquals(a.getString(R.string.user_labels_delete_hint), popup().findViewById<TextView>(R.id.tvTitle).text.toString())
        popup().click(R.id.btnConfirm)
        TestHost.until { tags.childCount == 2 }
        assertEquals("美食控", tags.getChildAt(0).findViewById<TextView>(R.id.tvTag).text.toString())
        assertEquals(2, user().getAsJsonArray("tags").size())
    }

    @Test
    fun aRefusedTagIsToldAndFiveTagsHideTheAddButton() {
        val a = Robolectric.buildActivity(PersonalTagActivity::class.java).setup().get()
        a.click(R.id.btnAddTag)
        // A name equal to an existing tag is refused with a toast, and the count stays at two.
        popup().findViewById<EditText>(R.id.etTag).apply { setText("爱摄影") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        TestHost.until { ShadowToast.getTextOfLatestToast() == "标签已存在" }
        assertEquals(2, a.findViewById<com.nex3z.flowlayout.FlowLayout>(R.id.flTags).childCount)

        val add = AddTagRequest()
        // Three more tags through the request make five. A newly built screen then hides the add
        // button as INVISIBLE.
        listOf("徒步", "露营", "骑行").forEach { TestHost.next(add.liveData) { add.addTag(it) } }
        refreshUser()
        val full = Robolectric.buildActivity(PersonalTagActivity::class.java).setup().get()
        assertEquals(View.INVISIBLE, full.findViewById<View>(R.id.btnAddTag).visibility)
    }

    // ---- job 6: real-name authentication
    private fun fillFirstStep(a: Activity, front: File, back: File) {
        // Each tap goes straight to the picker only when permissions are already granted. Expiry
        // dates are left to the caller.
        a.click(R.id.ivIdCardFront)
        pick(a, front)
        a.click(R.id.ivIdCardBack)
        pick(a, back)
        a.findViewById<EditText>(R.id.etName).setText("王小游")
        a.findViewById<EditText>(R.id.etIdCard).setText("330106199506180012")
    }

    @Test
    fun authenticationUploadsBothSidesInOrderAndShowsSuccess() {
        grantPhotoPermissions()
        val home = Robolectric.buildActivity(UserHomeActivity::class.java).setup().get()
        home.click(R.id.btnAuthorized)
        // The page is built from the intent the home screen started, so it gets whatever that
        // intent carries.
        val a = Robolectric.buildActivity(Authentication1stActivity::class.java, lastStarted(home)).setup().get()
        fillFirstStep(a, photo("front"), photo("back"))
        a.click(R.id.tvExpireStart)
        popup().click(R.id.btnConfirm)
        a.click(R.id.tvExpireEnd)
        popup().click(R.id.btnConfirm)
        a.click(R.id.btnNext)
        val next = lastStarted(a)!!
        assertEquals(AuthenticationFinishActivity::class.java.name, next.component!!.className)
        val f = Robolectric.buildActivity(AuthenticationFinishActivity::class.java, next).setup().get()
        // The finish screen submits by itself, and its result text changes once the answer comes
        // back.
        TestHost.until { f.text(R.id.tvResult) == "您已成功实名认证" }
        assertEquals("认证成功", f.text(R.id.tvTitle))
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.ivSuccess).visibility)
        assertEquals("330106199506180012", user().str("idCard"))
        assertEquals("王小游", user().str("realName"))
        // idCardImages keeps upload order, front then back, each read back to its file's bytes.
        assertEquals(listOf("photo front", "photo back"), user().getAsJsonArray("idCardImages").map { stored(it.asString) })
        // The home screen, still open, comes to show the authorised status.
        TestHost.until { home.text(R.id.tvAuthorizedStatus) == home.getString(R.string.user_has_authorized) }
    }

    @Test
    fun theFirstStepRefusesEachMissingFieldWithItsHint() {
        grantPhotoPermissions()
        val a = Robolectric.buildActivity(Authentication1stActivity::class.java).setup().get()
        // Each press with something missing toasts the hint for the first missing field, in this
        // order: front, back, name, ID number, expiry start, expiry end.
        a.click(R.id.btnNext)
        assertEquals(a.getString(R.string.authentication_front_hint), ShadowToast.getTextOfLatestToast())
        a.click(R.id.ivIdCardFront)
        pick(a, photo("front"))
        a.click(R.id.btnNext)
        assertEquals(a.getString(R.string.authentication_back_hint), ShadowToast.getTextOfLatestToast())
        fillFirstStep(a, photo("front"), photo("back"))
        // A name of only spaces counts as missing.
        a.findViewById<EditText>(R.id.etName).setText("  ")
        a.click(R.id.btnNext)
        assertEquals(a.getString(R.string.authentication_name_hint), ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.etName).setText("王小游")
        a.findViewById<EditText>(R.id.etIdCard).setText("")
        a.click(R.id.btnNext)
        assertEquals(a.getString(R.string.authentication_code_hint), ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.etIdCard).setText("330106199506180012")
        a.click(R.id.btnNext)
        assertEquals(a.getString(R.string.authentication_expire_start_hint), ShadowToast.getTextOfLatestToast())
        a.click(R.id.tvExpireStart)
        popup().click(R.id.btnConfirm)
        a.click(R.id.btnNext)
        assertEquals(a.getString(R.string.authentication_expire_end_hint), ShadowToast.getTextOfLatestToast())
        // Nothing reached the finish screen, and the page stays open.
        assertTrue(lastStarted(a)?.component?.className != AuthenticationFinishActivity::class.java.name)
        assertFalse(a.isFinishing)
    }

    @Test
    fun aRefusedSubmissionOrAFailedUploadShowsTheFailure() {
        // The finish screen works from what LocalRepo holds, so its input is seeded here directly
        // instead of through the first step.
        LocalRepo.saveIdCardLocalPath(photo("front").path)
        LocalRepo.saveIdCardBackLocalPath(photo("back").path)
        LocalRepo.saveAuthenticationName("王小游")
        LocalRepo.saveAuthenticationCode("12345")
        LocalRepo.saveIdCardExpireStart("2020-01-01")
        LocalRepo.saveIdCardExpireEnd("2040-01-01")
        val refused = Robolectric.buildActivity(AuthenticationFinishActivity::class.java).setup().get()
        TestHost.until { refused.text(R.id.tvResult) == "身份证号格式不正确" }
        assertEquals("认证失败", refused.text(R.id.tvTitle))
        // The refused submission leaves idCard unset on the server.
        assertNull(user().str("idCard"))

        // Only the front path changes, to a file that is never written, so its upload fails.
        LocalRepo.saveIdCardLocalPath(File(app.cacheDir, "gone.png").path)
        val failed = Robolectric.buildActivity(AuthenticationFinishActivity::class.java).setup().get()
        TestHost.until { failed.text(R.id.tvResult) == "上传图片失败，请重试" }
        assertEquals("认证失败", failed.text(R.id.tvTitle))
    }

    // ---- job 7: be a keeper
    @Test
    fun keeperPageShowsTheDescriptionPageAndOpensTheDownloadLink() {
        val a = Robolectric.buildActivity(DownloadKeeperAppActivity::class.java).setup().get()
        // The trailing slash is trimmed so the expected URLs carry a single slash before "static".
        val base = server.baseUrl().trimEnd('/')
        // The description page is loaded into the WebView from the server's static path.
        assertEquals("$base/static/keeper.html", shadowOf(a.findViewById<WebView>(R.id.wvDownloadDecs)).lastLoadedUrl)
        a.click(R.id.btnDownload)
        val open = lastStarted(a)!!
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("$base/static/download.html", open.dataString)
    }
}
