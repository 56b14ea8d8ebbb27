/*
 * Groups three serializable holders for address levels (province, city and area), where city and
 * area each keep a father field beside their own name and id.
 */
package com.raltelio.bean;

import java.io.Serializable;

public class AddressDBBean {

    public static class Province implements Serializable {
        public String provincName;
        public String provinceId;
    }

    public static class City implements Serializable {
        public String father;
        public String cityName;
        public String cityID;
    }

    public static class Area implements Serializable {
        public String father;
        public String areaName;
        public String areaId;
    }
}
