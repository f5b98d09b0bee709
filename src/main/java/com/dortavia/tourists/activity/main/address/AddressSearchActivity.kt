/*
 * Lets the user type a keyword, runs an asynchronous AMap POI search limited to a city, and
 * returns the tapped result to the caller. Each text change starts a new search, and a result
 * reaches the list only when its query equals the query that started it. The city comes from the
 * intent extra, or else from the first location update. It can be changed through
 * SelectCityActivity, which repeats the search for the current keyword. The picked place goes back
 * as an AddressInfo extra written by encodeIntentResult and read by decodeIntentResult.
 */
package com.dortavia.tourists.activity.main.address

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.activity.base.BaseFragment
import com.dortavia.tourists.activity.city.SelectCityActivity
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.ui.decorator.LinearDecorator
import java.text.DecimalFormat
import kotlin.jvm.JvmStatic

class AddressSearchActivity : BaseActivity() {

    /**
     * City the search is limited to. Empty means not yet known, and the location observer fills it
     * in that case.
     */
    private var city = ""

    /**
     * Null until the first location update arrives, and distances stay empty until then.
     */
    private var userLocation: LatLng? = null

    /**
     * Lazy, so the click listener can refer back to adapter. A tap whose item is null does
     * nothing.
     */
    internal val adapter: SearchAddressAdapter by lazy {
        SearchAddressAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                adapter.getItem(dataPos)?.also {
                    hideSoftInput(findViewById(R.id.rvAddress))
                    setResult(Activity.RESULT_OK, encodeIntentResult(it))
                    finish()
                }
            }
        })
    }

    /**
     * Keeps one decimal place, e.g. 1.234 formats as "1.2".
     */
    private val df: DecimalFormat by lazy { DecimalFormat("0.0") }

    override fun getContentViewRes() = R.layout.activity_address_search

    override fun initView() {
        super.initView()
        // A missing extra leaves city empty, so the location observer can supply it.
        city = intent.getStringExtra("cityName") ?: ""
        findViewById<TextView>(R.id.tvCity).text = city
        findViewById<TextView>(R.id.btnCancel)
            .setOnClickListener {
                hideSoftInput(findViewById(R.id.etAddressKeyword))
                finish()
            }
        findViewById<TextView>(R.id.tvCity)
            .setOnClickListener {
                hideSoftInput(findViewById(R.id.etAddressKeyword))
                // Request code 16 is matched in onActivityResult to pick up the chosen city.
                SelectCityActivity.open(this, 16)
            }
        findViewById<RecyclerView>(R.id.rvAddress).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvAddress).adapter = adapter
        findViewById<RecyclerView>(R.id.rvAddress).addItemDecoration(LinearDecorator(this, 20f))
        findViewById<EditText>(R.id.etAddressKeyword).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs on every edit, deletions included.
            override fun afterTextChanged(s: Editable?) {
                poiSearch(s.toString())
            }
        })
    }

    override fun initObserver() {
        super.initObserver()
        applicationVM.locationLiveData.observe(this, Observer {
            // A city passed in the intent or chosen earlier wins over the located one, but the
            // user's position is always kept for the distances.
            userLocation = LatLng(it.latitude, it.longitude)
            if (city.isNotEmpty()) {
                return@Observer
            }
            city = it.city
            findViewById<TextView>(R.id.tvCity).text = city
        })
    }

    private var poiSearch: PoiSearch? = null

    private fun poiSearch(key: String) {
        // Passes null to the adapter before anything else, so an empty keyword stops here without
        // starting a search.
        adapter.setEntities(null)
        if (key.isEmpty()) {
            return
        }
        // The second argument is empty, and the city limits the area. With pageSize 20 and pageNum
        // 0, only the first page of 20 POIs is requested.
        val query = PoiSearch.Query(key, "", city)
        query.pageSize = 20
        query.pageNum = 0
        query.requireSubPois(true)
        // The field is replaced on each call, while earlier searches still report to their own
        // listeners.
        poiSearch = PoiSearch(this, query)
        poiSearch?.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(poiResult: PoiResult, rCode: Int) {
                if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (poiResult.query != null) {
                        // A failed rCode or a missing query leaves the adapter untouched.
                        if (poiResult.query == query) {
                            adapter.setEntities(poiResult.pois?.map { convertAddressInfo(it) })
                        }
                    }
                }
            }

            override fun onPoiItemSearched(poiItem: PoiItem, rCode: Int) {
            }
        })
        poiSearch?.searchPOIAsyn()
    }

    /**
     * Uses the POI's snippet as the address line.
     */
    private fun convertAddressInfo(poi: PoiItem): AddressInfo {
        // Distance to the user in kilometres, empty while the location is unknown
        val distance = userLocation?.let {
            // calculateLineDistance returns metres, so 2560 m / 1000 = 2.56 formats as "2.6".
            df.format(
                AMapUtils.calculateLineDistance(
                    LatLng(
                        poi.latLonPoint.latitude,
                        poi.latLonPoint.longitude
                    ), it
                ) / 1000
            ) ?: ""
        } ?: ""
        return AddressInfo(
            poi.cityCode,
            poi.cityName,
            poi.latLonPoint.latitude,
            poi.latLonPoint.longitude,
            poi.title,
            poi.snippet,
            distance = distance
        )
    }

    /**
     * Only request code 16 from the city picker is handled here. Other codes go to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 16) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A null decode result keeps the current city.
                    SelectCityActivity.decodeIntentResult(data)?.let {
                        city = it.first.cityName
                        findViewById<TextView>(R.id.tvCity).text = it.first.cityName
                        // Repeats the search with the trimmed keyword so the list matches the new
                        // city. A blank field starts no search.
                        if (findViewById<EditText>(R.id.etAddressKeyword).text.trim().isNotEmpty()) {
                            poiSearch(findViewById<EditText>(R.id.etAddressKeyword).text.trim().toString())
                        }
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    companion object {

        @JvmStatic
        fun open(fragment: BaseFragment, cityName: String, requestCode: Int) {
            // The caller reads the picked place with decodeIntentResult under its own request
            // code.
            fragment.startActivityForResult(
                Intent(fragment.requireContext(), AddressSearchActivity::class.java)
                    .putExtra("cityName", cityName), requestCode
            )
        }

        @JvmStatic
        fun encodeIntentResult(poi: AddressInfo): Intent {
            return Intent().apply {
                // Uses the "poi" key, the same key that decodeIntentResult reads.
                putExtra("poi", poi)
            }
        }

        @JvmStatic
        fun decodeIntentResult(data: Intent?): AddressInfo? {
            // Null when there is no intent, e.g. after Cancel, which finishes without setting a
            // result.
            return data?.getParcelableExtra("poi")
        }
    }
}
