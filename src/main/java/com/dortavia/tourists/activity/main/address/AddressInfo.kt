/*
 * Holds one picked place (city code and name, coordinates, title, address line and a preformatted
 * distance) and lets it travel inside an Intent as a Parcelable.
 */
package com.dortavia.tourists.activity.main.address

import android.os.Parcel
import android.os.Parcelable

data class AddressInfo(

        val cityCode: String,

        val cityName: String,

        val latitude: Double,

        val longitude: Double,

        val title: String,

        val address: String,

        val distance: String

) : Parcelable {

    /**
     * Reads the fields back in exactly the order writeToParcel writes them. A null string becomes
     * empty, so every String field is non-null after unparceling.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString() ?: "",
            parcel.readString() ?: "",
            parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(cityCode)
        parcel.writeString(cityName)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(title)
        parcel.writeString(address)
        parcel.writeString(distance)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android parcel framework finds it when it rebuilds an AddressInfo or an
     * array of them.
     */
    companion object CREATOR : Parcelable.Creator<AddressInfo> {
        override fun createFromParcel(parcel: Parcel): AddressInfo {
            return AddressInfo(parcel)
        }

        override fun newArray(size: Int): Array<AddressInfo?> {
            return arrayOfNulls(size)
        }
    }
}
