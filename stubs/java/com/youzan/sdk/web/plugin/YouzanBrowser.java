// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the shop's web view. The page raises
// events through window.YouzanJSBridge.doAction(name, data); each goes, on the main thread, to the event
// subscribed under that name. Login is synced as the shop's cookie.
package com.youzan.sdk.web.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.sdk.YouzanSDK;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.Event;
import com.youzan.sdk.web.bridge.IBridgeEnv;

import java.util.HashMap;
import java.util.Map;

/**
 * Page scripts call YouzanJSBridge.doAction(name, data), which is posted to the main thread and
 * handed to the event subscribed under that name; a later subscription replaces an earlier one
 * with the same name. For a file input, chooseFile answers any pending callback with null, keeps
 * the new one, and isReceiveFileForWebView delivers the picked Uri once. sync does nothing before
 * a page has loaded.
 */
public class YouzanBrowser extends WebView implements YouzanClient, IBridgeEnv {

    public static final int REQUEST_CODE_FILE_CHOOSER = 0x2015;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Event> events = new HashMap<>();
    private ValueCallback<Uri[]> filePathCallback;

    public YouzanBrowser(Context context) {
        super(context);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public YouzanBrowser(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new YouzanChromeClient());
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void doAction(final String name, final String data) {
                mainHandler.post(() -> {
                    Event event = events.get(name);
                    if (event != null) {
                        event.call(YouzanBrowser.this, data);
                    }
                });
            }
        }, "YouzanJSBridge");
    }

    public void subscribe(Event event) {
        events.put(event.subscribe(), event);
    }

    public void sync(YouzanToken token) {
        String url = getUrl();
        if (url != null) {
            YouzanSDK.sync(url, token);
            reload();
        }
    }

    public boolean pageGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    public boolean isReceiveFileForWebView(int requestCode, Intent data) {
        if (requestCode != REQUEST_CODE_FILE_CHOOSER || filePathCallback == null) {
            return false;
        }
        Uri uri = data == null ? null : data.getData();
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        filePathCallback = null;
        return true;
    }

    /**
     * Hands the page's file request to the chooser event; false when none is subscribed.
     */
    boolean chooseFile(ValueCallback<Uri[]> callback, Intent intent) {
        Event event = events.get("chooseFile");
        if (!(event instanceof AbsChooserEvent)) {
            return false;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
        }
        filePathCallback = callback;
        ((AbsChooserEvent) event).call(this, intent, REQUEST_CODE_FILE_CHOOSER);
        return true;
    }

    public WebView getWebView() {
        return this;
    }
}
