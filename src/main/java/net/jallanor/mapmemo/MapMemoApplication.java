/*
 * Sets osmdroid's user agent and tile cache directory from the app settings when the process
 * starts, and reports screen views to Firebase Analytics as select_content events.
 */
package net.jallanor.mapmemo;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.marker.store.AppSettings;

import java.io.File;

import n5.BaseApplication;

import org.osmdroid.config.Configuration;

public class MapMemoApplication extends BaseApplication {

    @Override
    public void logScreen(String name) {
        // The screen name fills both the item name and the item id. analytics is assigned in
        // onCreate, so this must not be called before that.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        params.putString(FirebaseAnalytics.Param.ITEM_ID,name);
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screen");
        analytics.logEvent("select_content", params);
    }

    private final String logTag = "WalkMemoApplication";

    private AppSettings settings;
    private FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        settings = AppSettings.getOrCreate(this);
        // osmdroid's default user agent gets no tiles from the tile server.
        Configuration.getInstance().setUserAgentValue(getPackageName());
        // Map tiles are cached in the settings' tile directory rather than in osmdroid's default
        // location.
        Configuration.getInstance().setOsmdroidTileCache(new File(settings.getMapTileDir()));
        analytics = FirebaseAnalytics.getInstance(this);
        // Records the app start as a screen event.
        logScreen("アプリ起動");
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

}
