/*
 * Holds the state behind city picking: the hot, full and recently viewed city lists, the chosen
 * and located cities, and the lazily built requests whose LiveData the screen observes. The full
 * list is filled by onCitiesRequestSuccess and searched in memory. History is read from LocalRepo
 * once at construction and written back whenever it changes.
 */
package com.dortavia.tourists.activity.city

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.amap.api.maps.model.LatLng
import com.dortavia.tourists.repository.bean.BaseResult
import com.dortavia.tourists.repository.bean.City
import com.dortavia.tourists.repository.local.LocalRepo
import com.dortavia.tourists.repository.request.AMapLatLngRequest
import com.dortavia.tourists.repository.request.AllCityRequest
import com.dortavia.tourists.repository.request.HotCityRequest
import com.dortavia.tourists.vm.BaseViewModel

class CityVM : BaseViewModel(){
    var selectCity : City?= null
    var locationCity : City?= null

    //热门城市数据
    val hotData = arrayListOf<City>()
    //所有城市数据
    private val cities = arrayListOf<City>()

    //最近查看城市数据
    val historyData = arrayListOf<City>()

    private val cityRequest by lazy { AllCityRequest() }

    private val hotCityRequest by lazy { HotCityRequest() }

    private val latLngRequest by lazy { AMapLatLngRequest() }

    private val searchLiveData by lazy { MutableLiveData<List<City>>() }

    /**
     * Runs once per view model, so history saved in earlier sessions shows before any request; a
     * null from LocalRepo leaves the list empty.
     */
    init {
        LocalRepo.getCityHistory()?.let {
            historyData.addAll(it)
        }
    }

    /**
     * Only the city name is sent. The result comes through mapLatLngLiveData.
     */
    fun getAmapGps(city: City){
        latLngRequest.requestLatLng(city.cityName)
    }


    fun clearHistoryCity(){
        historyData.clear()
        // Passes null rather than the emptied list, so the stored history is cleared together with
        // the in-memory copy.
        LocalRepo.saveCityHistory(null)
    }

    fun saveCityToHistory(){
        selectCity?.apply {
            // Compares by cityId, so choosing the same city twice adds it once; storage is only
            // written when a city is actually added, and nothing happens while selectCity is null.
            if (historyData.find { it.cityId == this.cityId } == null){
                historyData.add(this)
                LocalRepo.saveCityHistory(historyData)
            }
        }
    }

    fun onCitiesRequestSuccess(cities : List<City>?){
        // Appends to the search source without clearing it; a null list leaves it unchanged.
        cities?.let { this.cities.addAll(it) }
    }



    fun getCityData(){
        cityRequest.requestAllCity()
    }

    fun getHotCityData() {
        hotCityRequest.requestHotCity()
    }

    fun searchCity(keyword : String){
        // The match is case-sensitive, and an empty keyword matches every city because every
        // string contains the empty string; postValue delivers the result later on the main
        // thread.
        val result = cities.filter { it.cityName.contains(keyword) }
        searchLiveData.postValue(result)
    }

    val cityLiveData: LiveData<BaseResult<List<City>>>
        get() = cityRequest.liveData

    val hotCityLiveData: LiveData<BaseResult<List<City>>>
        get() = hotCityRequest.liveData

    val mapLatLngLiveData: LiveData<BaseResult<LatLng>>
        get() = latLngRequest.liveData

    fun getSearchCityLiveData():LiveData<List<City>> = searchLiveData
}
