/*
 * Exercises the housekeeper screens against the local backend: the detail profile, collecting,
 * sharing to a chat, reporting with text and photos, the full comment list, collections, vouchers
 * and the distance label. Before each test the user signs in, the dictionary is stored and the
 * user's position is cleared. Activities are then built with Robolectric. Helpers click views,
 * send real touch events, and lay RecyclerViews out at 1080×1920 so that their rows get view
 * holders. Results are read back from the screens or from the server, through MyCollectionRequest
 * or the backend's report store.
 */
package com.dortavia.tourists.keeper

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.TouristsApplication
import com.dortavia.tourists.activity.collect.CollectionActivity
import com.dortavia.tourists.activity.comment.CommentListActivity
import com.dortavia.tourists.activity.keeper.HouseKeeperDetailActivity
import com.dortavia.tourists.activity.keeper.report.ReportDecsActivity
import com.dortavia.tourists.activity.voucher.VoucherActivity
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.CollectKeeperRequest
import com.dortavia.tourists.repository.request.MyCollectionRequest
import com.dortavia.tourists.utils.AppInitManager
import com.dortavia.tourists.vm.ApplicationViewModel
import com.google.gson.JsonArray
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
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class KeeperJobsTest {
    private lateinit var server: BackendServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before fun start() {
        server = TestHost.startServer()
        TestHost.login()
        // What the app's start stores before these screens open: the dictionary, and no position yet.
        TestHost.saveDictionary()
        // With no position the detail screen hides its distance label, as
        // keeperProfileShowsDetailServicesAndTopComments asserts.
        position(null)
    }

    @After fun stop() { server.stop() }

    // The clock is moved on too: the list screens start through SmartRefreshLayout's delayed autoRefresh.
    private fun wait(condition: () -> Boolean) =
        TestHost.until(15) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); condition() }
    /**
     * Writes the position into the application-scoped ApplicationViewModel, which the screens read
     * when they open.
     */
    private fun position(at: LatLng?) {
        ViewModelProvider(TouristsApplication.instance, ViewModelProvider.AndroidViewModelFactory.getInstance(app))
            .get(ApplicationViewModel::class.java).userLatLng = at
    }
    /**
     * Gives the most recently shown popup, so after a click that opens another popup, the next
     * call returns the new one.
     */
    private fun popup(): View = shadowOf(app).latestPopupWindow.contentView
    /**
     * check fails the test when performClick returns false, which means the view had no click
     * listener.
     */
    private fun View.click(id: Int) = check(findViewById<View>(id).performClick())
    private fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())
    /**
     * Sends DOWN and UP at the view's centre in window coordinates through the decor view, so the
     * touch goes through hit testing like a real tap, unlike performClick.
     */
    private fun Activity.tap(id: Int) {
        val v = findViewById<View>(id)
        val at = IntArray(2).also { v.getLocationInWindow(it) }
        val (x, y) = (at[0] + v.width / 2f) to (at[1] + v.height / 2f)
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            window.decorView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0))
    }
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Without a measure and layout pass the RecyclerView creates no view holders, and row() would
     * fail on null.
     */
    private fun Activity.list(id: Int = R.id.recyclerView) =
        findViewById<RecyclerView>(id).apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }
    private fun RecyclerView.row(i: Int): View = findViewHolderForAdapterPosition(i)!!.itemView
    /**
     * Asks the server, not the screen, for the ids of the collected keepers, giving an empty list
     * when the answer has no data or rows.
     */
    private fun collected() = MyCollectionRequest().let { r -> TestHost.next(r.liveData) { r.queryMyCollection(0, 50) }.data?.rows.orEmpty().map { it.id } }
    private fun reports(keeper: String): JsonArray = server.backend().reports(keeper)

    private fun detail(id: String = "K1"): HouseKeeperDetailActivity {
        val a = Robolectric.buildActivity(HouseKeeperDetailActivity::class.java,
            Intent(app, HouseKeeperDetailActivity::class.java).putExtra("id", id)).setup().get()
        // Name, services and comment count come from separate requests, so the screen counts as
        // loaded only when all three are filled.
        wait { a.text(R.id.tvUserName).isNotEmpty() && (a.list(R.id.rvService).adapter?.itemCount ?: 0) > 0 && a.text(R.id.tvCommentCount).isNotEmpty() }
        return a
    }

    @Test
    fun keeperProfileShowsDetailServicesAndTopComments() {
        val a = detail("K1")
        assertEquals("王晓燕", a.text(R.id.tvUserName))
        assertEquals("女 32", a.text(R.id.tvUserSexAge))
        assertEquals("在故宫讲解十年，带你读懂紫禁城。", a.text(R.id.tvDecs))
        assertEquals(2, a.findViewById<android.view.ViewGroup>(R.id.tgLabels).childCount)
        assertEquals("1260", a.text(R.id.tvServiceCount))
        assertEquals("365", a.text(R.id.tvActivityDay))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tvLocation).visibility)
        assertEquals(3, a.list(R.id.rvService).adapter!!.itemCount)
        assertEquals(2, a.list(R.id.rvComment).adapter!!.itemCount)
        // The header shows the total of 3 while the list holds 2 comments: it lists only the top
        // comments.
        assertEquals(a.getString(R.string.keeper_comment, 3), a.text(R.id.tvCommentCount))
        // A tap on a service with a description opens its description.
        a.list(R.id.rvService).row(0).performClick()
        assertEquals("景点讲解", (popup().findViewById<TextView>(R.id.tvServiceName)).text.toString())
    }

    @Test
    fun heartCollectsThenUncollectsAndBothHeartsFollow() {
        val a = detail("K2")
        assertFalse(a.findViewById<ImageView>(R.id.btnLike).isSelected)
        // A real tap: the header's heart lies under the toolbar, which lets taps through while it is transparent.
        a.tap(R.id.btnLike)
        // The toolbar heart is awaited first, because both hearts change only after the server's
        // answer.
        wait { a.findViewById<ImageView>(R.id.btnLikeToolbar).isSelected }
        assertTrue(a.findViewById<ImageView>(R.id.btnLike).isSelected)
        // Checked through the server, so the collect reached the backend and not just the UI.
        assertTrue("K2" in collected())
        a.click(R.id.btnLikeToolbar)
        wait { !a.findViewById<ImageView>(R.id.btnLike).isSelected }
        assertFalse("K2" in collected())
    }

    @Test
    fun shareSendsTheKeeperPageToWeChat() {
        val a = detail("K1")
        // Cleared so that single() below sees only the request this share sends.
        WXAPIFactory.sentRequests.clear()
        a.click(R.id.btnShare)
        popup().click(R.id.btnFriend)
        val req = WXAPIFactory.sentRequests.single() as SendMessageToWX.Req
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene)
        assertTrue((req.message.mediaObject as WXWebpageObject).webpageUrl.endsWith("share_keeper.html?mid=K1"))
    }

    @Test
    fun reportWithTextAndPhotosReachesTheServerAndItsObjectStore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        val a = detail("K1")
        a.click(R.id.btnMore)
        popup().click(R.id.btnReport)
        val dialog = popup()
        dialog.click(R.id.btnDecs)
        // The description screen is opened for a result, and its intent is reused below to build
        // it and to return its result.
        val opened = shadowOf(a).nextStartedActivityForResult
        assertEquals(16, opened.requestCode)
        val decs = Robolectric.buildActivity(ReportDecsActivity::class.java, opened.intent).setup().get()
        decs.findViewById<EditText>(R.id.etDecs).setText("收费与约定不符")
        decs.click(R.id.btnAddPhoto)
        val picker = shadowOf(decs).nextStartedActivityForResult
        // Two identical 4×4 PNGs give real files to upload. Because they are the same size, each
        // downloaded image can be compared with the first file's length.
        val uris = (0..1).map { i ->
            val f = File(app.cacheDir, "report$i.png")
            f.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(f)
        }
        // Both URIs come back in ClipData, as from a picker that allows more than one selection.
        val picked = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).apply { addItem(ClipData.Item(uris[1])) } }
        shadowOf(decs).receiveResult(picker.intent, Activity.RESULT_OK, picked)
        assertEquals(2, decs.list(R.id.rvReport).adapter!!.itemCount)
        decs.click(R.id.btnConfirm)
        assertTrue(decs.isFinishing)
        // The result of the description screen is handed back to the detail activity by hand,
        // since the two were built apart.
        shadowOf(a).receiveResult(opened.intent, shadowOf(decs).resultCode, shadowOf(decs).resultIntent)
        assertEquals(a.getString(R.string.report_decs_input_success), dialog.findViewById<TextView>(R.id.tvDecsStatus).text.toString())

        // The app's start, after consent, fetches the OSS settings (the report may go out before they arrive).
        LocalRepo.saveIsFirstStart(false)
        AppInitManager.init(app)
        // Laid out so that row 1 exists; the reason it selects is checked as reportType below.
        dialog.findViewById<RecyclerView>(R.id.rvReportReason).apply { measure(1080, 1920); layout(0, 0, 1080, 1920) }.row(1).performClick()
        dialog.click(R.id.btnReport)
        // Awaits both the server's stored report and the success toast, since the upload and the
        // report request finish asynchronously.
        wait { reports("K1").size() == 1 && ShadowToast.getTextOfLatestToast() == a.getString(R.string.success) }
        val report = reports("K1")[0].asJsonObject
        assertEquals("违规收费", report.get("reportType").asString)
        assertEquals("收费与约定不符", report.get("reportContent").asString)
        val images = report.getAsJsonArray("images").map { it.asString }
        assertEquals(2, images.size)
        // Each image URL is fetched over HTTP: a 200 answer with the source file's byte count
        // shows that the photo reached the object store whole.
        for (url in images) {
            val c = URL(url).openConnection() as HttpURLConnection
            assertEquals(200, c.responseCode)
            assertEquals(uris[0].path!!.let { File(it).length() }, c.inputStream.readBytes().size.toLong())
        }
    }

    @Test
    fun allCommentsListsEveryCommentWithTotalAndGrade() {
        val a = detail("K1")
        a.click(R.id.btnAllComment)
        val started = shadowOf(a).nextStartedActivity
        assertEquals(CommentListActivity::class.java.name, started.component!!.className)
        val c = Robolectric.buildActivity(CommentListActivity::class.java, started).setup().get()
        wait { c.list().adapter!!.itemCount == 3 }
        assertEquals(c.getString(R.string.title_all_comment, 3), c.text(R.id.tvTitle))
        assertEquals(c.getString(R.string.comment_count, 3), c.text(R.id.tvCount))
        // The grade on the comment list must match the detail screen it was opened from.
        assertEquals(a.text(R.id.tvGrade), c.text(R.id.tvGrade))
    }

    @Test
    fun myCollectionsOpenAKeeperAndRemoveOne() {
        val a = Robolectric.buildActivity(CollectionActivity::class.java).setup().get()
        // The signed-in user has two collected keepers; row 0 is K4, as the opened intent's id
        // shows.
        wait { a.list().adapter!!.itemCount == 2 }
        assertEquals("周婷", a.list().row(0).findViewById<TextView>(R.id.tvKeeperName).text.toString())
        a.list().row(0).click(R.id.groupCollection)
        val opened = shadowOf(a).nextStartedActivity
        assertEquals(HouseKeeperDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("K4", opened.getStringExtra("id"))
        // Removing row 0 leaves only K1, which is confirmed on the server as well as in the list.
        a.list().row(0).click(R.id.btnRemove)
        wait { a.list().adapter!!.itemCount == 1 }
        assertEquals(listOf("K1"), collected())
    }

    @Test
    fun myVouchersListTheUsableTickets() {
        val a = Robolectric.buildActivity(VoucherActivity::class.java).setup().get()
        wait { a.list().adapter!!.itemCount == 2 }
        val rows = (0..1).map { a.list().row(it) }
        assertEquals(listOf("满200减30", "满100减15"), rows.map { it.findViewById<TextView>(R.id.tvTitle).text.toString() })
        assertEquals(listOf("30", "15"), rows.map { it.findViewById<TextView>(R.id.tvVoucherAmount).text.toString() })
        assertTrue(rows[0].findViewById<TextView>(R.id.tvDecs).text.contains("200"))
    }

    @Test
    fun distanceIsInMetresUpTo1000AndInKilometresAbove() {
        // K1 stands at 39.9163,116.3972; one metre of latitude is 1/111194.93 degree on the server's sphere.
        fun at(metres: Double): String {
            position(LatLng(39.9163 + metres / 111194.93, 116.3972))
            return detail("K1").text(R.id.tvLocation)
        }
        assertEquals("0m", at(0.0))
        assertEquals("1000m", at(1000.0))
        assertEquals("1.53km", at(1534.0))
    }

    @Test
    fun refusedUncollectLeavesTheHeartAsItWas() {
        val a = detail("K1")
        assertTrue(a.findViewById<ImageView>(R.id.btnLike).isSelected)
        // Meanwhile the keeper left the collections (another device): the server refuses the uncollect.
        CollectKeeperRequest().let { r -> TestHost.next(r.liveData) { r.collect("K1", false) } }
        a.click(R.id.btnLike)
        // The server's refusal is shown as a toast, and both hearts keep their selected state.
        wait { ShadowToast.getTextOfLatestToast() == "尚未收藏该管家" }
        assertTrue(a.findViewById<ImageView>(R.id.btnLike).isSelected && a.findViewById<ImageView>(R.id.btnLikeToolbar).isSelected)
    }

    @Test
    fun reportWithoutAReasonIsRefused() {
        val a = detail("K1")
        a.click(R.id.btnMore)
        popup().click(R.id.btnReport)
        val dialog = popup()
        // With no reason chosen, nothing is sent: after a second of looper time the dialog is
        // still showing and the server holds no report.
        dialog.click(R.id.btnReport)
        TestHost.settle()
        assertEquals(a.getString(R.string.report_select_reason_hint), ShadowToast.getTextOfLatestToast())
        assertTrue(shadowOf(app).latestPopupWindow.isShowing)
        assertEquals(0, reports("K1").size())
    }
}
