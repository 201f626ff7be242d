package com.lannero.music.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the service's command threads. Each task runs on a thread of its own, because some never
 * return (the sleep timer loops a Looper), so a pool or one serial thread would block the rest.
 * The last thread started under each key is remembered.
 */
public class RunManager {

    private final Map<String, Thread> tasks = new HashMap<>();

    public synchronized void putTask(String key, Thread task) {
        tasks.put(key, task);
        task.start();
    }
}
