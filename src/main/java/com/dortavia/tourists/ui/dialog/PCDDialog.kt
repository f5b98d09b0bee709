/*
 * Provides a three-column wheel picker for province, city and district built from a nested
 * Province list. The city wheel starts with the first province's cities, and the district wheel
 * starts with that city's districts. Picking a province rebuilds both lower wheels, and picking a
 * city rebuilds the district wheel. Each rebuilt wheel resets to index 0. On submit, the names at
 * the current indexes go to onConfirm, and the popup is dismissed.
 */
package com.dortavia.tourists.ui.dialog

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.contrarywind.adapter.WheelAdapter
import com.contrarywind.view.WheelView
import com.dortavia.tourists.R
import com.dortavia.tourists.repository.bean.Province

class PCDDialog(
    activity: Activity,
    pcd: List<Province>?,
    private val onConfirm: (String?, String?, String?) -> Unit
) : BasePopWindow(
    activity, 1f, -1f
) {
    /**
     * May be null, in which case every wheel gets an empty adapter and submit reports three nulls.
     */
    private val provinces = pcd

    override fun initView(rootView: View) {
        super.initView(rootView)
        val wvProvince = rootView.findViewById<WheelView>(R.id.wvProvince)
        val wvCity = rootView.findViewById<WheelView>(R.id.wvCity)
        val wvDist = rootView.findViewById<WheelView>(R.id.wvDist)

        rootView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            dismiss()
        }

        rootView.findViewById<TextView>(R.id.btnSubmit).setOnClickListener {
            // getOrNull covers an empty or short list, for example a province with no cities, so
            // the missing levels reach onConfirm as null rather than throwing.
            val selectedProvince = provinces?.getOrNull(wvProvince.currentItem)
            val selectedCity = selectedProvince?.cities?.getOrNull(wvCity.currentItem)
            val selectedDist = selectedCity?.districts?.getOrNull(wvDist.currentItem)
            onConfirm(
                selectedProvince?.proName,
                selectedCity?.cityName,
                selectedDist?.disName
            )
            dismiss()
        }

        val provinceAdapter = PickerDialog.WheelPickerAdapter(provinces?.map { it.proName } ?: emptyList())
        wvProvince.adapter = provinceAdapter
        wvProvince.setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
        wvProvince.setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
        wvProvince.setAlphaGradient(true)
        wvProvince.setCyclic(false)
        // A new province means new city and district lists; resetting both wheels to 0 keeps their
        // old indexes from pointing past the shorter lists.
        wvProvince.setOnItemSelectedListener { index ->
            val selectedProvince = provinces?.getOrNull(index)
            wvCity.adapter = createCityAdapter(selectedProvince)
            wvCity.currentItem = 0
            wvDist.adapter = createDistAdapter(selectedProvince?.cities?.getOrNull(0))
            wvDist.currentItem = 0
        }

        // Sets the starting state to match the province wheel's default index 0, before any
        // selection event has fired.
        val firstProvince = provinces?.getOrNull(0)
        val cityAdapter = createCityAdapter(firstProvince)
        wvCity.adapter = cityAdapter
        wvCity.setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
        wvCity.setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
        wvCity.setAlphaGradient(true)
        wvCity.setCyclic(false)
        // The province comes from wvProvince.currentItem, because this listener receives only the
        // city index.
        wvCity.setOnItemSelectedListener {  index ->
            val selectedProvince = provinces?.getOrNull(wvProvince.currentItem)
            wvDist.adapter = createDistAdapter(selectedProvince?.cities?.getOrNull(index))
            wvDist.currentItem = 0
        }

        val firstCity = firstProvince?.cities?.getOrNull(0)
        val distAdapter = createDistAdapter(firstCity)
        wvDist.adapter = distAdapter
        wvDist.setTextColorCenter(ContextCompat.getColor(activity, R.color.text_main_color))
        wvDist.setTextColorOut(ContextCompat.getColor(activity, R.color.text_main_black))
        wvDist.setAlphaGradient(true)
        wvDist.setCyclic(false)
    }

    /**
     * A null province or a null city list yields an empty wheel.
     */
    private fun createCityAdapter(province: Province?): WheelAdapter<String> {
        return PickerDialog.WheelPickerAdapter(province?.cities?.map { it.cityName } ?: emptyList())
    }

    private fun createDistAdapter(city: Province.City?): WheelAdapter<String> {
        return PickerDialog.WheelPickerAdapter(city?.districts?.map { it.disName } ?: emptyList())
    }

    override fun getContentViewRes(): Int = R.layout.dialog_pcd
}
