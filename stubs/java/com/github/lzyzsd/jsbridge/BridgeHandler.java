// Stand-in for JsBridge (not served by the registry): handles a message from the page.
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {

    /**
     * @param function answers the page; null when the page wants no answer
     */
    void handler(String data, CallBackFunction function);
}
