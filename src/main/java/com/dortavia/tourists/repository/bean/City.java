package com.dortavia.tourists.repository.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mcxtzhang.indexlib.indexbar.bean.BaseIndexPinyinBean;

/**
 * A city of the city list. It is sorted and indexed by the pinyin of cityName, and travels as the
 * "city" extra. cityId is the city code.
 */
public class City extends BaseIndexPinyinBean implements Parcelable {

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    private String cityId;
    private String cityName;

    public City() {
    }

    protected City(Parcel in) {
        cityId = in.readString();
        cityName = in.readString();
    }

    @Override
    public String getTarget() {
        return cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cityId);
        dest.writeString(cityName);
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
