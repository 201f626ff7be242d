// Stand-in for JsBridge (not served by the registry): the handler of messages that name no handler; it answers
// the page with the data it was sent.
package com.github.lzyzsd.jsbridge;

public class DefaultHandler implements BridgeHandler {

    public void handler(String data, CallBackFunction function) {
        if (function != null) {
            function.onCallBack(data);
        }
    }
}
