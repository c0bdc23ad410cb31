/*
 * Gson-shaped answer in which only each place's address is read; getAddress takes the first entry
 * and copes with a missing or empty list.
 */
package com.obnelio.wifi.map.model;

import java.util.List;

/**
 * The map service's answer to a place lookup: the known places nearest first.
 */
public class Results {
    public List<Place> results;

    public static class Place {
        public String address;
    }

    /** The nearest place's address, or null when there is none. */
    public String getAddress() {
        return results == null || results.isEmpty() ? null : results.get(0).address;
    }
}
