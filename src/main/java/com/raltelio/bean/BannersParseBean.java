/*
 * Holds a theme plus lists of banner and search-key entries, each entry with start and end time
 * strings and an id.
 */
package com.raltelio.bean;

import java.util.ArrayList;

public class BannersParseBean {

    /**
     * ThemeBean, SearchBean and BannerBean are non-static inner classes, so creating one needs an
     * enclosing BannersParseBean instance.
     */
    public class ThemeBean {
        public String backgroundImg;
        public String navigationImg;
    }

    public ThemeBean theme;
    public ArrayList<BannerBean> loadBanner;
    public ArrayList<BannerBean> orderBanner;
    public ArrayList<SearchBean> searchKey;
    public ArrayList<BannerBean> listBanner;

    public class SearchBean {
        public String defaultKey;
        public String startTime;
        public String id;
        public String endTime;
    }

    public class BannerBean {
        public String imgURL;
        public String startTime;
        public String id;
        public String endTime;
        public String actionArgu;
        public int actionType;
    }
}
