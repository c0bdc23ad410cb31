/*
 * SQLiteOpenHelper singleton for a single table keyed by package name, with the label stored
 * beside it. Every public method is synchronized on the one instance, so callers on different
 * threads take turns, and each call opens the database lazily through getWritableDatabase or
 * getReadableDatabase.
 */
package com.obnelio.wifi.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnelio.wifi.bean.AppModel;

import java.util.ArrayList;

/**
 * The locked apps, one row per package in a SQLite table. Called from background threads.
 */
public class LockedAppManager extends SQLiteOpenHelper {

    private static LockedAppManager instance;

    /**
     * Holds the application context, so the singleton never keeps an activity alive.
     */
    public static synchronized LockedAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockedAppManager(context.getApplicationContext());
        }
        return instance;
    }

    private LockedAppManager(Context context) {
        // Database version 1; onCreate builds the table the first time the file is opened.
        super(context, "applock.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE locked (package_name TEXT PRIMARY KEY, label TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void addLock(AppModel app) {
        ContentValues values = new ContentValues();
        values.put("package_name", app.getPackageName());
        values.put("label", app.getLabel());
        // CONFLICT_IGNORE keeps the existing row when the package is already locked, so adding
        // twice is harmless and the first label stays.
        getWritableDatabase().insertWithOnConflict("locked", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public synchronized void removeLock(String packageName) {
        // Deleting a package that is not locked removes nothing and raises no error.
        getWritableDatabase().delete("locked", "package_name = ?", new String[]{packageName});
    }

    public synchronized ArrayList<AppModel> getLockedApps() {
        ArrayList<AppModel> apps = new ArrayList<AppModel>();
        Cursor cursor = getReadableDatabase().query("locked", new String[]{"label", "package_name"},
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            // Column indexes follow the projection, 0 the label and 1 the package name; the icon
            // id is always 0 because the table stores none.
            apps.add(new AppModel(cursor.getString(0), cursor.getString(1), 0));
        }
        cursor.close();
        return apps;
    }
}
