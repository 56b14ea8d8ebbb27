/*
 * Models a nested area tree: the top entry holds areas keyed by string, and each area holds
 * businesses keyed by string, both kept in insertion order.
 */
package com.raltelio.bean;

import java.util.LinkedHashMap;

public class AreasParseBean {
    public LinkedHashMap<String, AreaParseBean> areas;
    public String name;
    public int id;
    public int[] cate;
    
    public static class BusinessParse {
        public String name;
        public int id;
    }
    
    public static class AreaParseBean {
        
        public String name;
        public int id;
        public LinkedHashMap<String, BusinessParse> businesses;
    }

    
}
