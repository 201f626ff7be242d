/*
 * Gathers facts about the app and the device into an ordered map, then writes them together with a
 * throwable's stack trace to a log file. collectDeviceInfo has to run before saveCrashInfo2File
 * for the facts to appear; without it only the trace is written. The map belongs to the instance
 * and is never cleared, so collecting again overwrites values under the same keys.
 */
package com.lannero.music.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lannero.music.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Writes crash reports: the device and app facts collected by collectDeviceInfo, then the stack
 * trace, into a file "crash-&lt;time&gt;.log" in the app's log folder.
 */
public class CrashHandler {

    private static final String TAG = "CrashHandler";
    /**
     * Insertion order is kept, so the report lists the version lines before the Build fields.
     */
    private final Map<String, String> infos = new LinkedHashMap<>();

    /**
     * versionCode is deprecated on newer platforms; the annotation silences that warning.
     */
    @SuppressWarnings("deprecation")
    public void collectDeviceInfo(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            infos.put("versionName", pi.versionName == null ? "null" : pi.versionName);
            infos.put("versionCode", String.valueOf(pi.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "collectDeviceInfo: package info", e);
        }
        for (Field field : Build.class.getDeclaredFields()) {
            // field.get(null) works only for static fields, so instance fields are skipped.
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = field.get(null);
                // Arrays are joined with commas, e.g. {"a","b"} becomes "a,b"; every other value
                // goes through String.valueOf.
                infos.put(field.getName(), value instanceof String[] ? String.join(",", (String[]) value) : String.valueOf(value));
            } catch (Exception e) {
                Log.e(TAG, "collectDeviceInfo: " + field.getName(), e);
            }
        }
    }

    /**
     * @return the name of the written file, or null when it could not be written
     */
    public String saveCrashInfo2File(Throwable ex) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : infos.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        printWriter.close();
        // Appending the writer adds its text, the printed trace, after the key=value lines.
        sb.append(writer);
        String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
        // The millisecond remainder, 0 to 999 and without leading zeros, tells apart two crashes
        // in the same second: a clock ending in 042 gives "-42".
        String fileName = "crash-" + time + "-" + System.currentTimeMillis() % 1000 + ".log";
        String folder = AppContext.logFolder;
        // With no log folder the whole report goes to the log instead, and null is returned.
        if (folder == null) {
            Log.e(TAG, sb.toString());
            return null;
        }
        File dir = new File(folder);
        // The result of mkdirs is not checked; if the folder is missing, opening the stream throws
        // and null is returned.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            return fileName;
        } catch (IOException e) {
            Log.e(TAG, "saveCrashInfo2File", e);
            return null;
        }
    }
}
