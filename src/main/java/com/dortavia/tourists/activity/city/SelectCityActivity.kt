/*
 * Runs a city picker that returns a chosen city and its coordinates to the activity that opened
 * it. The full city list, hot cities, search matches and the device location arrive through CityVM
 * live data, and the observers feed them into adapters. The main list wraps cityAdapter in a
 * header adapter whose header holds the location, history and hot grids, and a pinyin index bar
 * and sticky decoration read the shared mSourceDatas list. A tap on any city goes through
 * onCitySelect, which asks CityVM for the city's map coordinates. When they arrive, the city is
 * saved to history, the result is set with encodeIntentResult, and the activity finishes.
 */
package com.dortavia.tourists.activity.city

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.model.LatLng
import com.dortavia.tourists.R
import com.dortavia.tourists.activity.base.BaseActivity
import com.dortavia.tourists.adapter.base.BaseAdapter
import com.dortavia.tourists.adapter.base.BaseViewHolder
import com.dortavia.tourists.adapter.base.HeaderRecyclerAndFooterWrapperAdapter
import com.dortavia.tourists.repository.bean.City
import com.dortavia.tourists.repository.bean.PinHeaderBean
import com.mcxtzhang.indexlib.indexbar.bean.BaseIndexPinyinBean
import com.mcxtzhang.indexlib.indexbar.widget.IndexBar
import com.mcxtzhang.indexlib.suspension.SuspensionDecoration

class SelectCityActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun open(activity: Activity, requestCode: Int) {
            // The caller receives the result in onActivityResult under this requestCode and can
            // read it with decodeIntentResult.
            activity.startActivityForResult(Intent(activity, SelectCityActivity::class.java), requestCode)
        }


        /**
         * Uses the keys "city", "lat" and "lng", which decodeIntentResult reads back, so the two
         * methods must change together.
         */
        fun encodeIntentResult(latLng: LatLng?, city: City?): Intent {
            val intent = Intent()
            intent.putExtra("city", city)
            intent.putExtra("lat", latLng?.latitude)
            intent.putExtra("lng", latLng?.longitude)
            return intent
        }

        /**
         * Returns null when data is null or has no city. Missing coordinates read as the default
         * 0.0 and also give null; any value at or below zero is rejected the same way, so lat 30.5
         * with lng 0.0 returns null.
         */
        fun decodeIntentResult(data: Intent?): Pair<City, LatLng>? {
            data?.getParcelableExtra<City>("city")?.let {
                val lat = data.getDoubleExtra("lat", 0.0)
                if (lat <= 0) return null
                val lng = data.getDoubleExtra("lng", 0.0)
                if (lng <= 0) return null
                return it to LatLng(lat, lng)
            }
            return null
        }

    }


    /**
     * Scoped to the activity, so the adapters, the header binding and the observers below all
     * share one instance and its fields such as selectCity, historyData and hotData.
     */
    private val cityVM by
    lazy { getActivityScopeViewModel(CityVM::class.java) }


    //搜索结果
    private val searchAdapter: CitySearchAdapter by lazy {
        // The listener reads searchAdapter lazily when an item is tapped, after the lazy value has
        // been set, so this self-reference is resolved by then.
        CitySearchAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                searchAdapter.getItem(dataPos)?.let {
                    onCitySelect(it)
                }

            }
        })
    }

    private val historyAdapter: GridCityAdapter by lazy {
        GridCityAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                historyAdapter.getItem(dataPos)?.let {
                    onCitySelect(it)
                }
            }
        })
    }

    private val hotAdapter: GridCityAdapter by lazy {
        GridCityAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                hotAdapter.getItem(dataPos)?.let {
                    onCitySelect(it)
                }
            }
        })
    }




    //主城市列表
    private val cityAdapter: CityPinAdapter by lazy {
        CityPinAdapter(this, object : BaseAdapter.ItemClickListener {
            override fun onItemClick(itemView: View, dataPos: Int) {
                // The list has a single header row from initInfo, so subtracting 1 turns the
                // position into an index into the city entities.
                cityAdapter.getItem(dataPos - 1)?.let {
                    onCitySelect(it)
                }
            }
        })
    }

    //主城市列表
    private val mDecoration: SuspensionDecoration by lazy {
        // Holds the same mSourceDatas list the index bar uses, so the header bean and the loaded
        // cities both drive the sticky section titles.
        SuspensionDecoration(this, mSourceDatas)
    }

    //主城市列表
    private val mHeaderAdapter: HeaderRecyclerAndFooterWrapperAdapter<BaseViewHolder> by lazy {

        object : HeaderRecyclerAndFooterWrapperAdapter<BaseViewHolder>(cityAdapter) {
            /**
             * Runs every time mHeaderAdapter is notified, so the location text, history grid and
             * hot grid are rebuilt from CityVM's current data on each refresh.
             */
            override fun onBindHeaderHolder(holder: BaseViewHolder, headerPos: Int, layoutId: Int, o: Any) {
                when (layoutId) {
                    R.layout.city_head -> {

                        // Clearing removes the history in CityVM and in the grid adapter, then
                        // hides the whole history block without a full list refresh.
                        holder.getView<View>(R.id.tv_clear_history).setOnClickListener {
                            cityVM.clearHistoryCity()
                            historyAdapter.setEntities(null)
                            historyAdapter.notifyDataSetChanged()
                            holder.getView<View>(R.id.ll_history).visibility = View.GONE
                        }

                        // Before a location has been observed, locationCity is null, so the label
                        // shows the placeholder text and has no click handler.
                        cityVM.locationCity?.let {
                            holder.setText(R.id.tv_pos, it.cityName)
                            holder.getView<View>(R.id.tv_pos).setOnClickListener { _ ->
                                onCitySelect(it)
                            }
                        } ?: holder.setText(R.id.tv_pos, "未获取")

                        holder.getView<RecyclerView>(R.id.recyclerView_history).apply {
                            // Three-column grid. Nested scrolling and focus are off so the outer
                            // city list keeps the scroll and the grid does not take focus.
                            this.layoutManager = GridLayoutManager(this@SelectCityActivity, 3)
                            isNestedScrollingEnabled = false
                            isFocusable = false
                            historyAdapter.setEntities(cityVM.historyData)
                            adapter = historyAdapter
                        }

                        holder.getView<RecyclerView>(R.id.recyclerView_hot).apply {
                            this.layoutManager = GridLayoutManager(this@SelectCityActivity, 3)
                            isNestedScrollingEnabled = false
                            isFocusable = false
                            hotAdapter.setEntities(cityVM.hotData)
                            adapter = hotAdapter
                        }

                        // The history block is shown only when there is saved history; an empty
                        // list keeps it hidden.
                        if (cityVM.historyData.isNotEmpty()) {
                            holder.getView<View>(R.id.ll_history).visibility = View.VISIBLE
                            historyAdapter.setEntities(cityVM.historyData)
                        } else {
                            holder.getView<View>(R.id.ll_history).visibility = View.GONE
                        }


                    }
                }
            }
        }

    }


    /**
     * Its first element is the header bean added in initInfo, and city beans are appended after it
     * when the list loads. The lazy mDecoration can refer to it because it is first read after
     * construction.
     */
    private val mSourceDatas = arrayListOf<BaseIndexPinyinBean>()


    override fun initView() {

        // While search results show, cancel closes the search and keeps the screen. Otherwise it
        // closes without setResult, so the caller gets RESULT_CANCELED.
        findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            // The search overlay counts as open exactly when its RecyclerView is visible; clearing
            // the text also sets the adapter's condition to empty through the watcher.
            if (findViewById<RecyclerView>(R.id.recyclerViewSearch).visibility == View.VISIBLE) {
                findViewById<RecyclerView>(R.id.recyclerViewSearch).visibility = View.GONE
                findViewById<EditText>(R.id.etSearch).setText("")
            } else {
                finish()
            }
        }

        findViewById<EditText>(R.id.etSearch).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The trimmed text always becomes the adapter's condition, but a search runs only
                // when it is not empty, so clearing the field leaves the last results in the
                // adapter.
                findViewById<EditText>(R.id.etSearch).text.toString().trim().let {
                    searchAdapter.condition = it
                    if (it.isNotEmpty()) {
                        cityVM.searchCity(it)
                    }
                }
            }
        })
        initInfo()

    }

    override fun initObserver() {
        super.initObserver()

        // Sorts the incoming list in place before handing it to cityAdapter, so the list and the
        // index bar share the same order. The beans are then appended after the header bean, and
        // the index bar and decoration are pointed at the combined list.
        observerHttpLiveData(cityVM.cityLiveData, true, onSuccess = {

            findViewById<IndexBar>(R.id.indexBar).dataHelper
                .sortSourceDatas(it)//根据List<T extend BaseIndexPinyinBean>  T的不同子类 ，重写different() same（）与compare()才能定义规则

            cityAdapter.setEntities(it)

            it?.let {
                mSourceDatas.addAll(it)
            }

            findViewById<IndexBar>(R.id.indexBar).setmSourceDatas(mSourceDatas).invalidate()
            mDecoration.setmDatas(mSourceDatas)

            cityVM.onCitiesRequestSuccess(it)

            mHeaderAdapter.notifyDataSetChanged()
        })


        // The hot cities go both into the grid adapter and into cityVM.hotData, which the header
        // binding reloads from on the next notify.
        observerHttpLiveData(cityVM.hotCityLiveData, false, onSuccess = {
            hotAdapter.setEntities(it)
            it?.let {
                cityVM.hotData.addAll(it)
            }
            mHeaderAdapter.notifyDataSetChanged()
        })



        // Fires after onCitySelect's request. selectCity was set before the request started, so
        // the result pairs these coordinates with the tapped city.
        observerHttpLiveData(cityVM.mapLatLngLiveData, true, onSuccess = {
            cityVM.saveCityToHistory()
            setResult(RESULT_OK, encodeIntentResult(it, cityVM.selectCity))
            finish()
        })


        cityVM.getSearchCityLiveData().observe(this, Observer {
            // The first result batch opens the search overlay and shows the cancel button; later
            // batches only replace the entries.
            if (findViewById<RecyclerView>(R.id.recyclerViewSearch).visibility == View.GONE) {
                findViewById<TextView>(R.id.btnCancel).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerViewSearch).visibility = View.VISIBLE
            }

            searchAdapter.setEntities(it)
        })

        applicationVM.locationLiveData.observe(this, Observer {
            // Only the city code and name are copied; the header shows them on its next bind.
            cityVM.locationCity = City().apply {
                this.cityId = it.cityCode
                this.cityName = it.city
            }
        })


    }


    private fun initInfo() {

        initSearchView()

        val manager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.recyclerView).apply {

            layoutManager = manager

            //这里用线性显示 类似于listview
            val bean = PinHeaderBean(ArrayList<City>(), "热门城市", "#")
            mSourceDatas.add(bean)

            mHeaderAdapter.setHeaderView(1, R.layout.city_head, bean)
            adapter = mHeaderAdapter


            addItemDecoration(mDecoration)


            this@SelectCityActivity.findViewById<IndexBar>(R.id.indexBar)
                .setHeaderViewCount(mHeaderAdapter.headerViewCount.minus(1))//设置HeaderView数量
                .setNeedRealIndex(true)
                .setmLayoutManager(manager)//设置RecyclerView的LayoutManager

        }

        // The full list and the hot cities are requested together, and their observers fill the
        // header and the list as each one arrives.
        showProgressDialog()
        cityVM.getCityData()
        cityVM.getHotCityData()



    }


    internal fun onCitySelect(city: City) {
        showProgressDialog()
        // Must be set before the coordinate request, because the mapLatLng observer reads it to
        // build the result.
        cityVM.selectCity = city
        cityVM.getAmapGps(city)

    }



    private fun initSearchView() {
        // The search overlay gets its own vertical list, which the search live data observer
        // fills.
        findViewById<RecyclerView>(R.id.recyclerViewSearch).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerViewSearch).adapter = searchAdapter
     }

    override fun getContentViewRes(): Int = R.layout.ac_select_city


}
