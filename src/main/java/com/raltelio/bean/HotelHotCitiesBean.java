/*
 * Holds ready-to-use hotel search data: a city list, keywords and prices, where each Keyword and
 * Price is built from a name and a HotelHotCitiesParseBean entry.
 */
package com.raltelio.bean;

import java.util.ArrayList;

public class HotelHotCitiesBean {

    public ArrayList<CityBean> cities;
    public ArrayList<Keyword> keywords;
    public ArrayList<Price> price;

    public static class Keyword {
        public String value;
        public String name;
        public String pgv;

        /**
         * Copies value and pgv from the parse entry; a null entry throws NullPointerException.
         */
        public Keyword(String name, HotelHotCitiesParseBean.KeywordParse kp) {
            this.name = name;
            value = kp.value;
            pgv = kp.pgv;

        }
    }
    public static class Price {
        public String value;
        public String name;
        public String pgv;

        public Price(String name, HotelHotCitiesParseBean.PriceParse kp) {
            this.name = name;
            value = kp.value;
            pgv = kp.pgv;

        }
    }
}
