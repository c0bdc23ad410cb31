/*
 * Plain holder filled by its constructor; only the selected flag changes afterwards, and it starts
 * false.
 */
package com.obnelio.wifi.bean;

/**
 * One launchable app of the app lock lists: its label, package, icon resource and whether it is
 * locked (selected).
 */
public class AppModel {

    private String label;
    private String packageName;
    /**
     * A drawable resource id; apps read back from LockedAppManager carry 0.
     */
    private int iconId;
    private boolean selected;

    public AppModel(String label, String packageName, int iconId) {
        this.label = label;
        this.packageName = packageName;
        this.iconId = iconId;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the same value as getLabel.
     */
    public String getAppName() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getIconId() {
        return iconId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }
}
