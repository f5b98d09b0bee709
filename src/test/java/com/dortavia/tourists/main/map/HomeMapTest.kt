/*
 * Drives the home map screen through location fixes, touches and child screens against a per-test
 * BackendServer. MapHost.open grants or denies fine location and builds MainActivity. MapHost.fix
 * advances the main looper four seconds and then feeds a GPS fix through LocationManager.
 * MapHost.until polls while advancing the looper in 20 ms steps. The tests cover the map style,
 * camera following and reverse geocoding, the permission refusal, city and address pickers whose
 * results return through child, keeper markers and their refetch, and back handling with the
 * all-services panel.
 */
package com.dortavia.tourists.main.map

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.MapView
import com.amap.api.maps.model.LatLng
import com.dortavia.tourists.R
import com.dortavia.tourists.TestHost
import com.dortavia.tourists.activity.PermissionActivity
import com.dortavia.tourists.activity.city.SelectCityActivity
import com.dortavia.tourists.activity.main.MainActivity
import com.dortavia.tourists.activity.main.address.AddressSearchActivity
import com.dortavia.tourists.activity.main.fragments.call.CallFragment
import com.dortavia.tourists.activity.main.fragments.service.AllServiceFragment
import com.dortavia.tourists.main.map.MapHost.fix
import com.dortavia.tourists.main.map.MapHost.markers
import com.dortavia.tourists.main.map.MapHost.open
import com.dortavia.tourists.main.map.MapHost.text
import com.dortavia.tourists.main.map.MapHost.until
import com.dortavia.tourists.repository.bean.City
import com.dortavia.tourists.repository.bean.HouseKeeperService
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.net.AppConfig
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import server.BackendServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real PNG decoding for the keepers' avatars
class HomeMapTest {
    private lateinit var server: BackendServer
    @Before fun start() { server = TestHost.startServer() }
    @After fun stop() { server.stop() }

    /**
     * Shorthands on MainActivity: one gets the map view, the other waits until the city label
     * shows the given name.
     */
    private fun MainActivity.map() = findViewById<MapView>(R.id.mapView)
    private fun MainActivity.located(city: String) { until { text(this, R.id.tvCity) == city } }

    /** Hands a started activity its intent, runs it, and passes its result back to the starter. */
    private fun <A : Activity> child(from: MainActivity, cls: Class<A>, act: (A) -> Unit) {
        // Takes the next activity the main screen started for a result, and fails if it is not of
        // class cls.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        val a = Robolectric.buildActivity(cls, started.intent).setup().get()
        act(a)
        until { a.isFinishing }
        // The child must finish inside act, or the until above times out. Its result code and data
        // then go back to the main screen as the system would deliver them.
        shadowOf(from).receiveResult(started.intent, shadowOf(a).resultCode, shadowOf(a).resultIntent)
    }

    @Test
    fun homeMapStylesItselfFollowsTheUserAndShowsTheCentreAddress() {
        val main = open()
        fix(39.916345, 116.397155) // 故宫
        main.located("北京市")
        assertTrue(text(main, R.id.tvLocation).contains("故宫博物院"))
        // The reverse-geocoded city reaches both the application-wide location and the screen's
        // cityCode.
        assertEquals("北京市", main.applicationVM.locationLiveData.value!!.city)
        assertEquals("010", main.activityVM.cityCode)
        // The custom style file is written under AppConfig.getAMapStylePath and enabled on the
        // map.
        assertTrue(File(AppConfig.getAMapStylePath(), "style.data").isFile)
        assertTrue(main.map().map.customMapStyleOptions.isEnable)
    }

    @Test
    fun cameraFollowsTheFirstFiveFixesAndTheLocationButtonResumesIt() {
        val main = open()
        for (i in 0 until 5) fix(39.916345 + i * 0.0001, 116.397155) // 故宫, five fixes followed
        main.located("北京市")
        fix(31.239703, 121.499718) // 东方明珠: the sixth is not followed
        until { main.applicationVM.locationLiveData.value!!.city == "上海市" }
        // The city label stays on the followed city even though the app-wide location already
        // reads 上海市.
        assertEquals("北京市", text(main, R.id.tvCity))
        // The location button turns following back on, so the next fix moves both the camera and
        // the city label.
        main.findViewById<View>(R.id.btnMapLocation).performClick()
        fix(31.239703, 121.499718)
        main.located("上海市")
        assertEquals("021", main.activityVM.cityCode)
    }

    @Test
    fun draggingTheMapGeocodesTheNewCentre() {
        val main = open()
        fix(39.903740, 116.397827) // 天安门
        until { text(main, R.id.tvLocation).contains("天安门") }
        MapHost.drag(main.map(), 2900f) // the map moves about 1.3 km north
        until { text(main, R.id.tvLocation).contains("故宫博物院") }
        // A latitude above 39.914 is more than 0.01 degrees, roughly 1.1 km, north of the
        // 39.903740 fix, so the centre really moved.
        assertTrue(main.activityVM.lat > 39.914)
        // takeLast(5) compares the last five characters: the service address ends with the
        // geocoded place name.
        assertEquals("故宫博物院", main.activityVM.serviceLocation!!.takeLast(5))
    }

    @Test
    fun deniedLocationPermissionShowsTheLimit() {
        val main = open(grant = false)
        // With the permission denied, the screen starts PermissionActivity for a result.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(PermissionActivity::class.java.name, started.intent.component!!.className)
        // Answering with RESULT_FIRST_USER leaves the city label on the permission-limit text and
        // my-location turned off.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_FIRST_USER, null)
        assertEquals(main.getString(R.string.location_permission_limit), text(main, R.id.tvCity))
        assertFalse(main.map().map.isMyLocationEnabled)
    }

    @Test
    fun changingCityMovesTheMapToThePickedCity() {
        val main = open()
        fix(39.916345, 116.397155)
        main.located("北京市")
        // A saved history entry for 上海市 lets the test check afterwards that clearing the history
        // sticks.
        LocalRepo.saveCityHistory(listOf(City().apply { cityId = "021"; cityName = "上海市" }))
        main.findViewById<View>(R.id.tvCity).performClick()
        child(main, SelectCityActivity::class.java) { city ->
            val search = city.findViewById<RecyclerView>(R.id.recyclerViewSearch)
            // More than three rows means the city list has loaded.
            until { city.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount > 3 }
            assertEquals("北京市", text(city, R.id.tv_pos))
            city.findViewById<View>(R.id.tv_clear_history).performClick()
            city.findViewById<EditText>(R.id.etSearch).setText("杭")
            until { search.visibility == View.VISIBLE }
            city.findViewById<View>(R.id.btnCancel).performClick() // closes the search only
            assertEquals(View.GONE, search.visibility)
            assertFalse(city.isFinishing)
            city.findViewById<EditText>(R.id.etSearch).setText("杭州")
            // Tapping the first search result must finish the picker, since child waits for
            // isFinishing.
            MapHost.firstRow(search).performClick()
        }
        main.located("杭州市")
        assertEquals("0571", main.activityVM.cityCode)
        assertEquals(listOf("杭州市"), LocalRepo.getCityHistory()!!.map { it.cityName }) // the cleared history stays cleared
        val target = main.map().map.cameraPosition.target
        // The camera target must lie within 5,000 m of the point (30.2741, 120.1551).
        assertTrue(AMapUtils.calculateLineDistance(target, LatLng(30.2741, 120.1551)) < 5000)
    }

    @Test
    fun searchedAddressBecomesTheServiceAddress() {
        val main = open()
        fix(30.242489, 120.148532) // 西湖
        main.located("杭州市")
        main.findViewById<View>(R.id.tvLocation).performClick()
        child(main, AddressSearchActivity::class.java) { search ->
            assertEquals("杭州市", text(search, R.id.tvCity))
            search.findViewById<EditText>(R.id.etAddressKeyword).setText("灵隐")
            val row = MapHost.firstRow(search.findViewById(R.id.rvAddress))
            assertEquals("灵隐寺", text(search, R.id.tvName))
            // The row shows the place name and a distance formatted as 4.5km.
            assertEquals("4.5km", text(search, R.id.tvDistance))
            row.performClick()
        }
        until { text(main, R.id.tvLocation) == "灵隐寺" }
        assertEquals("灵隐寺", main.activityVM.serviceLocation)
        // The latitude changes only after the result is handled, so it is awaited rather than
        // asserted at once.
        until { main.activityVM.lat == 30.240861 }
    }

    @Test
    fun nearbyKeepersShowAsMarkersWithAvatarsAndInfoWindows() {
        val main = open()
        fix(39.916345, 116.397155)
        until { markers(main).size == 2 } // K1 and K3 lie within 5 km; K2 does not
        // Picks the marker at latitude 39.9163 and taps near its screen point.
        val marker = markers(main).first { it.position.latitude == 39.9163 }
        val p = main.map().map.projection.toScreenLocation(marker.position)
        // The tap lands 3 px right of and above the marker's point, so it hits the marker. The
        // same tap a second time hides the info window again.
        MapHost.tap(main.map(), p.x + 3f, p.y - 3f)
        assertTrue(marker.isInfoWindowShown)
        assertEquals("王晓燕", text(main, R.id.tvHouseKeeperName))
        MapHost.tap(main.map(), p.x + 3f, p.y - 3f)
        assertFalse(marker.isInfoWindowShown)
    }

    @Test
    fun keepersAreFetchedAgainAfter1500mAndMarkersFollowKeeperIds() {
        val main = open()
        fix(39.916345, 116.397155)
        until { markers(main).size == 2 }
        // The keepers move: K1 walks east, K3 leaves, K2 comes near.
        val data = JsonParser.parseString(File("stubs/server/data.json").readText()).asJsonObject
        val keepers = data.getAsJsonArray("keepers")
        keepers.map { it as JsonObject }.forEach {
            when (it["id"].asString) {
                "K1" -> it.addProperty("lng", 116.4100)
                "K2" -> { it.addProperty("lat", 39.9200); it.addProperty("lng", 116.4200) }
            }
        }
        keepers.remove(keepers.indexOfFirst { (it as JsonObject)["id"].asString == "K3" })
        // The edited data goes to a temp file deleted on JVM exit. The server restarts on the same
        // port so the app still reaches it.
        val file = File.createTempFile("data", ".json").apply { writeText(data.toString()); deleteOnExit() }
        server.stop()
        server = BackendServer.start(server.port(), file.toPath())
        // lastKeeperKey serves as a fetch marker: it is still equal after the 1.1 km move and
        // differs after the 1.96 km one.
        val key = main.activityVM.lastKeeperKey
        main.activityVM.setLocation("010", "北京市", 39.9163, 116.4100) // 1.1 km east: no new fetch
        assertEquals(key, main.activityVM.lastKeeperKey)
        main.activityVM.setLocation("010", "北京市", 39.9163, 116.4200) // 1.96 km from the last fetch point
        assertNotEquals(key, main.activityVM.lastKeeperKey)
        // Lists the live markers of one keeper, matched by the HouseKeeperService stored as each
        // marker's object; removed markers are skipped.
        val at = { id: String -> markers(main).filter { !it.isRemoved && (it.`object` as HouseKeeperService).keeperId == id } }
        until { at("K2").isNotEmpty() }
        assertTrue(at("K3").isEmpty())
        assertEquals(116.41, at("K1").single().position.longitude, 1e-9) // moved, not added twice
        // The list holds two markers: K1 moved in place and K2 added, with no entry left for K3.
        assertEquals(2, markers(main).size)
    }

    @Test
    fun aRecreatedAllServicesPanelKeepsOneListPerTab() {
        // Builds MainActivity directly instead of calling MapHost.open, keeping the
        // ActivityController that recreate needs.
        shadowOf(MapHost.app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        screen.get().findViewById<View>(R.id.btnAllService).performClick()
        until { screen.get().supportFragmentManager.fragments.any { it is AllServiceFragment && it.isVisible } }
        // recreate destroys and rebuilds the activity, so the fragment manager restores
        // AllServiceFragment from saved state.
        screen.recreate()
        val panels = screen.get().supportFragmentManager.fragments.filterIsInstance<AllServiceFragment>()
        // Each restored panel must be resumed before its child fragments are counted.
        until { panels.all { it.isResumed } }
        panels.forEach { assertEquals(1, it.childFragmentManager.fragments.size) } // the restored list, not a second one beside it
    }

    @Test
    fun systemBackLeavesAPanelBeforeTheScreen() {
        val main = open()
        val panel = { main.supportFragmentManager.fragments.any { it is AllServiceFragment && it.isVisible } }
        main.findViewById<View>(R.id.btnAllService).performClick()
        until { panel() }
        // The first back only closes the panel and brings CallFragment back; the second finishes
        // the screen.
        main.onBackPressed()
        until { !panel() }
        assertFalse(main.isFinishing)
        assertTrue(main.supportFragmentManager.fragments.any { it is CallFragment && it.isVisible })
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
