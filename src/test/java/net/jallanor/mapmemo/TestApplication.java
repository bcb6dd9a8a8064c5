/*
 * Clears the AppSettings singleton field by reflection and then runs the normal application start,
 * so each test's new application begins without the previous settings instance.
 */
package net.jallanor.mapmemo;

import java.lang.reflect.Field;

import app.marker.store.AppSettings;

/**
 * The app under test. Robolectric builds a new application for every test in the same class
 * loader, so the AppSettings singleton of the previous test (with its old context and folders) is
 * dropped before the app starts.
 */
public class TestApplication extends MapMemoApplication {

    @Override
    public void onCreate() {
        try {
            Field instance = AppSettings.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing field stops the test run instead of letting the old singleton carry over.
            throw new IllegalStateException(e);
        }
        // Runs after the reset, so the start sees no settings instance.
        super.onCreate();
    }
}
