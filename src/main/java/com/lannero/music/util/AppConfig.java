package com.lannero.music.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Small key/value settings kept in a properties file in the app's private "config" folder.
 */
public class AppConfig {
    private static final String TAG = "AppConfig";
    private static final String APP_CONFIG = "config";
    private static AppConfig appConfig;

    private final File mFile;

    private AppConfig(Context context) {
        mFile = new File(context.getDir(APP_CONFIG, Context.MODE_PRIVATE), APP_CONFIG);
    }

    public static synchronized AppConfig getAppConfig(Context context) {
        if (appConfig == null) {
            appConfig = new AppConfig(context.getApplicationContext());
        }
        return appConfig;
    }

    public synchronized String get(String key) {
        return load().getProperty(key);
    }

    public synchronized void set(String key, String value) {
        Properties props = load();
        props.setProperty(key, value);
        save(props);
    }

    public synchronized void remove(String... keys) {
        Properties props = load();
        for (String key : keys) {
            props.remove(key);
        }
        save(props);
    }

    private Properties load() {
        Properties props = new Properties();
        if (mFile.exists()) {
            try (FileInputStream in = new FileInputStream(mFile)) {
                props.load(in);
            } catch (IOException e) {
                Log.e(TAG, "load", e);
            }
        }
        return props;
    }

    private void save(Properties props) {
        try (FileOutputStream out = new FileOutputStream(mFile)) {
            props.store(out, null);
        } catch (IOException e) {
            Log.e(TAG, "save", e);
        }
    }
}
