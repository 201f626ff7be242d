// Stand-in for the Youzan shop SDK (not served by the registry; a shop service, so a plain stand-in): the page wants a file (an input of
// type file); start the intent for a result and hand the result to YouzanBrowser.isReceiveFileForWebView.
package com.youzan.sdk.event;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.youzan.sdk.web.bridge.IBridgeEnv;
import com.youzan.sdk.web.plugin.YouzanBrowser;

public abstract class AbsChooserEvent extends Event {

    @Override
    public String subscribe() {
        return "chooseFile";
    }

    /**
     * From the page, data is the MIME type wanted.
     */
    @Override
    public void call(IBridgeEnv env, String data) {
        call(env.getWebView(), new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                .setType(data == null || data.length() == 0 ? "*/*" : data), YouzanBrowser.REQUEST_CODE_FILE_CHOOSER);
    }

    public abstract void call(View view, Intent intent, int requestCode) throws ActivityNotFoundException;
}
