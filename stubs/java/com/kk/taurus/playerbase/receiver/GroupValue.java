// Stand-in for the playerbase video player library (not served by the registry): the values a receiver group shares,
// with listeners told of each change of the keys they filter.
package com.kk.taurus.playerbase.receiver;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class GroupValue {

    /**
     * The network state the video view puts when the default producer is on: -1 none, 1 Wi-Fi, 2 mobile.
     */
    public static final String KEY_NETWORK_STATE = "network_state";

    private final Map<String, Object> values = new HashMap<>();
    private final List<IReceiverGroup.OnGroupValueUpdateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The listener hears at once of the values its keys already have.
     */
    public void registerOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        for (String key : listener.filterKeys()) {
            Object value = get(key);
            if (value != null) {
                listener.onValueUpdate(key, value);
            }
        }
    }

    public void unregisterOnGroupValueUpdateListener(IReceiverGroup.OnGroupValueUpdateListener listener) {
        listeners.remove(listener);
    }

    public void putBoolean(String key, boolean value) {
        putObject(key, value);
    }

    public void putInt(String key, int value) {
        putObject(key, value);
    }

    public void putLong(String key, long value) {
        putObject(key, value);
    }

    public void putFloat(String key, float value) {
        putObject(key, value);
    }

    public void putString(String key, String value) {
        putObject(key, value);
    }

    public void putObject(String key, Object value) {
        synchronized (values) {
            values.put(key, value);
        }
        for (IReceiverGroup.OnGroupValueUpdateListener listener : listeners) {
            if (Arrays.asList(listener.filterKeys()).contains(key)) {
                listener.onValueUpdate(key, value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key) {
        synchronized (values) {
            return (T) values.get(key);
        }
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public long getLong(String key) {
        Object value = get(key);
        return value instanceof Long ? (Long) value : 0;
    }

    public float getFloat(String key) {
        Object value = get(key);
        return value instanceof Float ? (Float) value : 0;
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public void clear() {
        synchronized (values) {
            values.clear();
        }
    }
}
