// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): an event a shop page raises, by name,
// with its data (JSON); subscribe it to a YouzanClient.
package com.youzan.sdk.event;

import com.youzan.sdk.web.bridge.IBridgeEnv;

public abstract class Event {

    /**
     * The name the page raises it under.
     */
    public abstract String subscribe();

    public abstract void call(IBridgeEnv env, String data);
}
