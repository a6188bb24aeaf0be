/*
 * Models the city picker's data: each ChinaCity is a province with a name, a numeric value and its
 * list of CityBean cities, all filled by Gson and all settable.
 */
package com.pelrorex.tryfits.common.data.commonDatas;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * A province with its cities, as the city picker lists them.
 */
public class ChinaCity {
    @Expose
    private String name;
    /**
     * Boxed Integer, so a province without a value reads as null.
     */
    @Expose
    private Integer value;
    @Expose
    private List<CityBean> cities;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }

    /**
     * Returns the list itself, so changing it changes this province.
     */
    public List<CityBean> getCities() {
        return cities;
    }

    public void setCities(List<CityBean> cities) {
        this.cities = cities;
    }

    /**
     * A city of a province.
     */
    public static class CityBean {
        @Expose
        private String name;
        /**
         * A plain int, unlike the province's value, so a city without one reads as 0 rather than
         * null.
         */
        @Expose
        private int value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
