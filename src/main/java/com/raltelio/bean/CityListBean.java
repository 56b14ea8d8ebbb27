/*
 * Plain holder for two public lists of CityBean objects.
 */
package com.raltelio.bean;

import java.util.ArrayList;

public class CityListBean {

    /**
     * Both lists stay null until a caller assigns them.
     */
    public ArrayList<CityBean>    cities;
    public ArrayList<CityBean> hotCities;
}
