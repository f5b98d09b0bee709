/*
 * Models the region tree as three nested levels: a province holds cities, and each city holds
 * districts, each level keeping a name and a child list. The classes carry no logic; lists are
 * returned by reference and stay null until set, so walking the tree needs a null check at each
 * level.
 */
package com.dortavia.tourists.repository.bean;

import java.util.List;

/**
 * A province with its cities and their districts (api/dist/getAllDistData).
 */
public class Province {

    private String proName;
    private List<City> cities;

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public List<City> getCities() {
        return cities;
    }

    public void setCities(List<City> cities) {
        this.cities = cities;
    }

    /**
     * Static, so a City can be built on its own without an enclosing Province.
     */
    public static class City {

        private String cityName;
        private List<District> districts;

        public String getCityName() {
            return cityName;
        }

        public void setCityName(String cityName) {
            this.cityName = cityName;
        }

        public List<District> getDistricts() {
            return districts;
        }

        public void setDistricts(List<District> districts) {
            this.districts = districts;
        }
    }

    /**
     * The leaf level, holding only its name.
     */
    public static class District {

        private String disName;

        public String getDisName() {
            return disName;
        }

        public void setDisName(String disName) {
            this.disName = disName;
        }
    }
}
