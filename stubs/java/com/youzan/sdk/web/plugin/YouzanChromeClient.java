// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the chrome client of a YouzanBrowser;
// it turns a page's file input into the browser's chooser event.
package com.youzan.sdk.web.plugin;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class YouzanChromeClient extends WebChromeClient {

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return webView instanceof YouzanBrowser
                && ((YouzanBrowser) webView).chooseFile(filePathCallback, fileChooserParams.createIntent());
    }
}
