// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the shop session of the app.
package com.youzan.sdk;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.LinkedHashSet;
import java.util.Set;

public class YouzanSDK {

    private static final Set<String[]> syncedCookies = new LinkedHashSet<>();

    /**
     * Sets the shop login cookie of the token on the page's site.
     */
    public static synchronized void sync(String url, YouzanToken token) {
        if (token.getCookieKey() == null) {
            return;
        }
        CookieManager.getInstance().setCookie(url, token.getCookieKey() + "=" + token.getCookieValue());
        CookieManager.getInstance().flush();
        syncedCookies.add(new String[]{url, token.getCookieKey()});
    }

    /**
     * Ends the shop login: every login cookie synced is expired.
     */
    public static synchronized void userLogout(Context context) {
        for (String[] cookie : syncedCookies) {
            CookieManager.getInstance().setCookie(cookie[0], cookie[1] + "=; Max-Age=0");
        }
        CookieManager.getInstance().flush();
        syncedCookies.clear();
    }
}
