// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): what a shop browser offers.
package com.youzan.sdk.web.plugin;

import android.content.Intent;

import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.Event;

public interface YouzanClient {

    /**
     * The event is called each time the page raises it; one event per name.
     */
    void subscribe(Event event);

    /**
     * Logs the user in to the shop with the token, and reloads the page.
     */
    void sync(YouzanToken token);

    /**
     * @return false when there is no page to go back to
     */
    boolean pageGoBack();

    /**
     * @return true when the result was the file the page asked for
     */
    boolean isReceiveFileForWebView(int requestCode, Intent data);
}
