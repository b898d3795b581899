package com.hf.pay.data;

/**
 * One city from GetCityServlet, the counterpart of ProvinceData.
 */
public class CityData {
    private int city_id;
    private String city_name;

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }
}
