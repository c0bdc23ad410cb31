/*
 * Thin singleton over Prefs with three keys. Each getter reads the store again, so a value set
 * anywhere shows up at once.
 */
package com.obnelio.wifi.manager;

import com.obnelio.common.util.Prefs;

/**
 * The app lock's secret: the lock mode (0 none set yet, 1 PIN, 2 pattern), the 4-digit PIN and
 * the pattern (letters A to I), kept in Prefs. Unset secrets read as "".
 */
public class LockManager {

    private static final LockManager instance = new LockManager();

    public static LockManager getInstance() {
        return instance;
    }

    public int getLockMode() {
        // Stored as a long and narrowed to int; the default 0 means no mode has been chosen.
        return (int) Prefs.getLong("lock_mode", 0);
    }

    public void setLockMode(int mode) {
        Prefs.putLong("lock_mode", mode);
    }

    public String getNumberPassword() {
        return Prefs.getString("lock_pin", "");
    }

    /**
     * Stores the text as given; the digit count is not checked here.
     */
    public void setNumberPassword(String pin) {
        Prefs.putString("lock_pin", pin);
    }

    public String getPatternPassword() {
        return Prefs.getString("lock_pattern", "");
    }

    public void setPatternPassword(String pattern) {
        Prefs.putString("lock_pattern", pattern);
    }
}
