/*
 * Holds a single insertion-ordered map, named cityName, from string keys to string values.
 */
package com.raltelio.bean;

import java.util.LinkedHashMap;

public class DeliveryTypeParseBean {
    public LinkedHashMap<String, String> cityName;
}
