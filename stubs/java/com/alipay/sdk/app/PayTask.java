// Stand-in for the Alipay SDK (not served by the registry). Billing: there is no Alipay to pay with here, so every
// payment it takes ends unpaid, result code "4000" (payment failed), never "9000".
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {

    public static final String RESULT_PAY_FAILED = "4000";

    /**
     * @param activity the activity paying; results are not tied to it
     */
    public PayTask(Activity activity) {
    }

    /**
     * Takes the URL when it is an Alipay payment page (a host under alipay.com) and reports its result to the
     * callback, off the main thread; other URLs are left to the caller.
     *
     * @return whether the URL was taken
     */
    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, final H5PayCallback callback) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null || !(host.equals("alipay.com") || host.endsWith(".alipay.com"))) {
            return false;
        }
        new Thread(() -> callback.onPayResult(new H5PayResultModel(RESULT_PAY_FAILED, ""))).start();
        return true;
    }
}
