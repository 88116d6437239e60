/*
 * Gson target for the list of countries offered for phone login.
 */
package com.tortatix.easdk_lib.bean;

import java.util.List;

/**
 * Countries offered for phone login.
 */
public class LocationListBean {
    private List<LocationBean> location_list;

    public LocationListBean() {
    }

    /**
     * Null when the response has no location_list key.
     */
    public List<LocationBean> getLocationList() {
        return location_list;
    }
}
