package com.lannero.music.Network;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Blocking requests for code that already runs off the main thread, and the shared pool that
 * such code is submitted to.
 */
public class QueryTask {
    private static final String TAG = "QueryTask";

    public static ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * GET on the calling thread. An I/O failure gives code -1.
     */
    public static RequestResult doGetInSameThread(String url) {
        try {
            return OkHttpClientManager.getRequestResult(
                    OkHttpClientManager.getInstance().getDFOkHttpGetResponseWithTag(url, null));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "doGetInSameThread " + url, e);
            return new RequestResult(-1, null);
        }
    }

    /**
     * POST of an already url-encoded form body ("a=1&b=2") on the calling thread.
     */
    public static RequestResult doPostInSameThread(String url, String formBody) {
        try {
            return OkHttpClientManager.getRequestResult(
                    OkHttpClientManager.getInstance().postForm(url, formBody));
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "doPostInSameThread " + url, e);
            return new RequestResult(-1, null);
        }
    }
}
