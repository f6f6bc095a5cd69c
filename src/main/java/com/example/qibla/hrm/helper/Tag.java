/*
 * Key strings for stored settings; Drawer reads LIST_LATITUDE, LIST_LONGITUDE and LIST_CITY_NAME
 * from default SharedPreferences to locate the user's city.
 */
package com.example.qibla.hrm.helper;

public class Tag
{
    public static final String GPS_STATE = "__gps_state__";
    public static final String SELECTED_LANGUAGE = "__selected_language__";
    public static final String TIME_START = "__TIME_START__";
    public static final String LIST_LATITUDE = "__List_Latatiude__";
    public static final String LIST_LONGITUDE = "__List_Longitude__";
    public static final String IS_STARTED = "__IS_STARTED__";
    public static final String LIST_CITY_NAME = "__List_CityName__";
}
