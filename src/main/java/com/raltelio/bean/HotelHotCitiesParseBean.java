/*
 * Mirrors raw hotel data as HashMaps keyed by string, which give no iteration order; KeywordParse
 * and PriceParse are non-static inner classes, so each needs an enclosing instance.
 */
package com.raltelio.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class HotelHotCitiesParseBean {

    public HashMap<String, ArrayList<CityBean>> cities;
    public HashMap<String, KeywordParse>        keywords;
    public HashMap<String, PriceParse>          price;

    public class KeywordParse {

        public String value;
        public String pgv;
    }

    public class PriceParse {

        public String value;
        public String pgv;
    }
}
