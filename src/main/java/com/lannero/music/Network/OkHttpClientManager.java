/*
 * Sends the app's HTTP requests through one shared OkHttp client, either queued with results
 * parsed and posted to the main thread, or blocking on the caller's thread. Each asynchronous
 * helper funnels into enqueue. enqueue builds the request with buildRequest, adding the account
 * header when asked, and runs it on OkHttp's threads. It reads and parses the body there through
 * the callback's parse, then posts either deliver or onError through mDelivery. Calls carry a
 * caller tag, and cancel matches on it so that cancelled calls are dropped before anything is
 * posted. The blocking methods share buildRequest and leave closing the Response to the caller or
 * to getRequestResult.
 */
package com.lannero.music.Network;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.lannero.music.util.DataManager;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One OkHttp client for the whole app. The asynchronous helpers run the call on OkHttp's own
 * threads, parse there, and hand the result to the main thread. The "DF" helpers talk to the app's
 * own backend and carry the account header; the plain ones send the request as given.
 */
public class OkHttpClientManager {
    private static final String TAG = "OkHttpClientManager";
    /**
     * Used for raw JSON bodies; the charset makes OkHttp encode the string as UTF-8.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Carries no charset, so OkHttp falls back to UTF-8 when encoding the form text.
     */
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");

    /**
     * Created lazily by getInstance; every static helper goes through it, so all calls share one
     * connection pool and dispatcher.
     */
    private static OkHttpClientManager mInstance;
    private final OkHttpClient mOkHttpClient;
    private final Handler mDelivery;
    private final Gson mGson;

    private OkHttpClientManager() {
        // Up to 15 s to connect, then 30 s without progress while reading or writing before the
        // call fails.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .build();
        // Bound to the main looper so every callback posted by deliverError and deliverResult runs
        // on the UI thread.
        mDelivery = new Handler(Looper.getMainLooper());
        mGson = new Gson();
    }

    /**
     * synchronized keeps two threads from both seeing null and building two clients.
     */
    public static synchronized OkHttpClientManager getInstance() {
        if (mInstance == null) {
            mInstance = new OkHttpClientManager();
        }
        return mInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    // ---------------------------------------------------------------- asynchronous, parsed by Gson

    public static <T> void gsonDFGetRequest(String url, Object tag, GsonResultCallback<T> callback) {
        // A null body leaves the request a GET; true adds the accountno header.
        getInstance().enqueue(url, tag, null, true, callback);
    }

    public static <T> void gsonDFPostRequest(String url, Object tag, Map<String, String> params, GsonResultCallback<T> callback) {
        // Sends params as a form; entries with a null key or value are dropped by formBody.
        getInstance().enqueue(url, tag, formBody(params), true, callback);
    }

    public static <T> void gsonPostRequest(String url, Object tag, Map<String, String> params, GsonResultCallback<T> callback) {
        getInstance().enqueue(url, tag, formBody(params), false, callback);
    }

    /**
     * The JSON text is sent as it is, with no account header.
     */
    public static <T> void gsonPostRequestForRaw(String url, Object tag, String json, GsonResultCallback<T> callback) {
        getInstance().enqueue(url, tag, RequestBody.create(JSON, json), false, callback);
    }

    /**
     * Each entry is added to the query of the URL.
     */
    @SafeVarargs
    public static <T> void gsonGetRequest(String url, Object tag, GsonResultCallback<T> callback, Map.Entry<String, String>... params) {
        // Entries are appended to any query already in url; a url that cannot be parsed is passed
        // on unchanged and its failure reaches onError.
        getInstance().enqueue(withQuery(url, params), tag, null, false, callback);
    }

    // ---------------------------------------------------------------- asynchronous, plain text

    @SafeVarargs
    public static void stringGetRequest(String url, Object tag, StringResultCallBack callback, Map.Entry<String, String>... params) {
        // StringResultCallBack hands the body text over without parsing.
        getInstance().enqueue(withQuery(url, params), tag, null, false, callback);
    }

    public static void stringDFPostRequest(String url, Object tag, Map<String, String> params, StringResultCallBack callback) {
        getInstance().enqueue(url, tag, formBody(params), true, callback);
    }

    public static void stringDFPostRequestForRaw(String url, Object tag, String json, StringResultCallBack callback) {
        getInstance().enqueue(url, tag, RequestBody.create(JSON, json), true, callback);
    }

    /**
     * Cancels every queued or running call made with this tag. A cancelled call calls nobody back.
     */
    public static void cancel(Object tag) {
        // A null tag is treated as matching nothing, so no call is cancelled.
        if (tag == null) {
            return;
        }
        OkHttpClient client = getInstance().mOkHttpClient;
        // The dispatcher keeps queued and running calls apart, so both lists are walked; a call
        // that finishes in between is simply not found.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    // ---------------------------------------------------------------- synchronous

    /**
     * Runs on the calling thread, never the main one. Redirects are followed, so the returned
     * response's request() holds the final address.
     */
    public Response getDFOkHttpGetResponseWithTag(String url, Object tag) throws IOException {
        // The caller owns the Response and must close it, for example through getRequestResult.
        return mOkHttpClient.newCall(buildRequest(url, tag, null, true)).execute();
    }

    public Response getDFOkHttpHeadResponseWithTag(String url, Object tag) throws IOException {
        // buildRequest makes a GET; newBuilder().head() switches the method while keeping the url,
        // tag and accountno header.
        Request request = buildRequest(url, tag, null, true).newBuilder().head().build();
        return mOkHttpClient.newCall(request).execute();
    }

    /**
     * Reads the whole body and closes the response.
     */
    public static RequestResult getRequestResult(Response response) throws IOException {
        try {
            // A missing body gives a null result; string() reads to the end, so the whole body is
            // held in memory.
            return new RequestResult(response.code(), response.body() == null ? null : response.body().string());
        } finally {
            // Runs even when reading fails, so the response is released either way.
            response.close();
        }
    }

    Response postForm(String url, String formBody) throws IOException {
        // The text is sent as given with the form type, so keys and values must already be
        // url-encoded; the account header is added.
        Request request = buildRequest(url, null, RequestBody.create(FORM, formBody), true);
        return mOkHttpClient.newCall(request).execute();
    }

    // ---------------------------------------------------------------- internals

    private static RequestBody formBody(Map<String, String> params) {
        FormBody.Builder builder = new FormBody.Builder();
        // A null map yields an empty form, and the request is still sent as a POST.
        if (params != null) {
            // Example: a map of a=1 and b=null gives the body a=1.
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is left out rather than sent as the text "null".
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder.build();
    }

    private static String withQuery(String url, Map.Entry<String, String>[] params) {
        // HttpUrl.parse returns null for a string that is not an http or https URL.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        // Returning url untouched lets buildRequest reject a bad address later, where enqueue
        // turns it into onError.
        if (httpUrl == null || params == null || params.length == 0) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, String> entry : params) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    private Request buildRequest(String url, Object tag, RequestBody body, boolean df) {
        // Setting the tag is what lets cancel find the call later.
        Request.Builder builder = new Request.Builder().url(url).tag(tag);
        if (df) {
            // Read when the request is built, so a change of account only affects requests built
            // afterwards.
            builder.header("accountno", DataManager.getInstance().getAccountno());
        }
        if (body != null) {
            // A body switches the method to POST; without one the builder's default GET stays.
            builder.post(body);
        }
        return builder.build();
    }

    private void enqueue(String url, Object tag, RequestBody body, boolean df, final ResultCallback callback) {
        final Request request;
        try {
            // Building throws a RuntimeException for a null or malformed URL.
            request = buildRequest(url, tag, body, df);
        } catch (RuntimeException e) {
            // A missing or malformed URL is reported like any other failure.
            Log.e(TAG, "bad url: " + url, e);
            // With no Call there is nothing to check for cancellation, so this error is always
            // posted, with code -1.
            deliverError(null, e, -1, callback);
            return;
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, timeouts and cancellation land here with code -1; deliverError
                // drops the cancelled ones.
                deliverError(call, e, -1, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                try {
                    // The body is read whether or not the status is a success, and an absent one
                    // becomes an empty string.
                    String body = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // Example: a 404 reply reaches onError with code 404 and an IOException
                        // naming the URL; the body text is not passed on.
                        deliverError(call, new IOException("HTTP " + code + " for " + request.url()), code, callback);
                        return;
                    }
                    // Parsing runs on OkHttp's thread, so the main thread only receives the
                    // finished object; Gson gives null for an empty body.
                    final Object result = callback.parse(mGson, body);
                    deliverResult(call, result, callback);
                } catch (Exception e) {
                    // Covers a broken body and a reply Gson cannot map onto the expected type.
                    deliverError(call, e, code, callback);
                } finally {
                    // Closed on every path, including the early return for an error status and a
                    // failed parse.
                    response.close();
                }
            }
        });
    }

    private void deliverError(final Call call, final Exception e, final int code, final ResultCallback callback) {
        // Cancelled calls end quietly; OkHttp reports a cancel as an IOException through
        // onFailure, and this check swallows it.
        if (call != null && call.isCanceled()) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, code);
            }
        });
    }

    private void deliverResult(final Call call, final Object result, final ResultCallback callback) {
        // call is never null here, since results come only from onResponse.
        if (call.isCanceled()) {
            return;
        }
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                callback.deliver(call, result);
            }
        });
    }

    /**
     * parse runs on the network thread and deliver on the main thread; each subclass pairs them so
     * deliver casts exactly what its parse returned.
     */
    abstract static class ResultCallback {
        abstract Object parse(Gson gson, String body);

        abstract void deliver(Call call, Object result);

        public abstract void onError(Call call, Exception e, int code);
    }

    /**
     * T is read from the subclass's generic superclass, so anonymous subclasses such as
     * {@code new GsonResultCallback<List<Ad>>() {...}} get a parsed List<Ad>. T = String gets the
     * body as it is.
     */
    public abstract static class GsonResultCallback<T> extends ResultCallback {
        /**
         * The type Gson maps the body onto, fixed when the callback is constructed.
         */
        final Type mType;

        public GsonResultCallback() {
            // For new GsonResultCallback<Album>(){} this is GsonResultCallback<Album>, a
            // ParameterizedType.
            Type superclass = getClass().getGenericSuperclass();
            Type type = Object.class;
            if (superclass instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                // A type variable or wildcard, as in a generic subclass passing on its own T,
                // leaves Object, and Gson then yields its generic maps and lists.
                if (argument instanceof Class || argument instanceof ParameterizedType) {
                    type = argument;
                }
            }
            mType = type;
        }

        @Override
        Object parse(Gson gson, String body) {
            // An identity check suffices because String.class is a single Class object.
            if (mType == String.class) {
                return body;
            }
            return gson.fromJson(body, mType);
        }

        @Override
        @SuppressWarnings("unchecked")
        void deliver(Call call, Object result) {
            // T is erased, so this cast checks nothing at run time.
            onResponse(call, (T) result);
        }

        public abstract void onResponse(Call call, T response);
    }

    public abstract static class StringResultCallBack extends ResultCallback {
        @Override
        Object parse(Gson gson, String body) {
            // The body reaches onResponse unchanged, including an empty string when the reply had
            // none.
            return body;
        }

        @Override
        void deliver(Call call, Object result) {
            onResponse(call, (String) result);
        }

        public abstract void onResponse(Call call, String response);
    }
}
