/*
 * Holds a city's id and name, plus a pinyi string that can be set. The two-argument constructor
 * takes the name first and then the id.
 */
package com.rentavan.meishikuaidian.model;

/**
 * @FileName City.java
 * @Description 城市
 */
public class City {

    private int cityId;
    private String name;
    private String pinyi;

    /**
     * Leaves cityId at 0 and name and pinyi at null until the setters run.
     */
    public City() {
    }

    public City(String name, int cityId) {
        this.name = name;
        this.cityId = cityId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyi(String pinyi) {
        this.pinyi = pinyi;
    }
}
