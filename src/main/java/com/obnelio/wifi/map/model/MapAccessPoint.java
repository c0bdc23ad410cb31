/*
 * Plain holder filled by Gson from the service's JSON, so the field names must match the answer's
 * keys.
 */
package com.obnelio.wifi.map.model;

/**
 * One Wi-Fi hotspot of the map service.
 */
public class MapAccessPoint {
    public String ssid;
    public String bssid;
    public String name;
    public int type;
    public String addressName;
    public String address;
    public double lat;
    public double lng;
}
