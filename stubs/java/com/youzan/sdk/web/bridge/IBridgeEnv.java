// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): where a bridge event comes from.
package com.youzan.sdk.web.bridge;

import android.content.Context;
import android.webkit.WebView;

public interface IBridgeEnv {

    Context getContext();

    WebView getWebView();
}
