/*
 * Builds the list of launchable installed apps for the app lock, filters that list by label, and
 * looks up one app's label by package name.
 */
package com.obnelio.wifi.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The installed apps that the app lock can lock.
 */
public class AppUtils {

    /** Every launchable app but this one, one per package, none selected; never null. */
    public static ArrayList<AppModel> getAppList(Context context, ArrayList<AppModel> savedLocks) {
        PackageManager pm = context.getPackageManager();
        // Only activities that answer MAIN with the LAUNCHER category are listed, so apps without
        // a launcher icon are left out.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ArrayList<AppModel> apps = new ArrayList<AppModel>();
        Set<String> seen = new HashSet<String>();
        // Seeding the set with this app's package leaves this app out. seen.add returns false for
        // a package already listed, so an app with several launcher activities keeps only its
        // first one.
        seen.add(context.getPackageName());
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String pkg = info.activityInfo.packageName;
            if (seen.add(pkg)) {
                apps.add(new AppModel(info.loadLabel(pm).toString(), pkg, info.activityInfo.applicationInfo.icon));
            }
        }
        return apps;
    }

    /** The apps of the list whose label contains the query, ignoring case (the same objects). */
    public static ArrayList<AppModel> searchApps(String query, ArrayList<AppModel> apps) {
        ArrayList<AppModel> found = new ArrayList<AppModel>();
        for (AppModel app : apps) {
            // Both sides are lower-cased with the device locale, and an empty query matches every
            // app.
            if (app.getLabel().toLowerCase(Locale.getDefault()).contains(query.toLowerCase(Locale.getDefault()))) {
                found.add(app);
            }
        }
        return found;
    }

    public static String getAppName(Context context, String packageName) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        // Throws NameNotFoundException when no such package is installed; the caller must handle
        // it.
        return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
    }
}
