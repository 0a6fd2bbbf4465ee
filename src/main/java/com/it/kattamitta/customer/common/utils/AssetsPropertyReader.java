/*
 * Loads key/value settings once from the asset file kmprops.properties and serves them through one
 * lazily created instance. NDUtils.getHostURL reads HOST_URL and APPLICATION_CONTEXT from here.
 */
package com.it.kattamitta.customer.common.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsPropertyReader {

    private static AssetsPropertyReader instance = null;
    private final Context context;
    private final Properties properties;

    private AssetsPropertyReader(Context context) {
        this.context = context;
        this.properties = new Properties();
        init();
    }

    /**
     * The context passed on the first call is kept for the life of the instance; contexts passed
     * later are ignored.
     */
    public static AssetsPropertyReader getInstance(Context context) {

        if (instance == null) {
            instance = new AssetsPropertyReader(context);
        }

        return instance;

    }

    /**
     * On an I/O error the exception is only logged, and getProperty returns null for any key that
     * was not loaded.
     */
    private void init() {

        try (InputStream inputStream = this.context.getAssets().open("kmprops.properties")) {

            this.properties.load(inputStream);

        } catch (IOException e) {
            Log.e("AssetsPropertyReader", e.toString());
        }

    }

    public String getProperty(String key) {
        return this.properties.getProperty(key);
    }


}
