/*
 * Fetches two meal records over HTTP, a stream meal and a download meal, and derives VIP status
 * and a remaining count once both have arrived. Each process method builds a signed URL from the
 * device key, sends a GET through OkHttpClientManager and, on success, stores the parsed result
 * and counts down a shared latch of two. The response that brings the latch to zero triggers
 * loadDataFinish, which saves isVip in DataManager and computes leftcount. Until then the getters
 * return their defaults, and an error callback does not count down, so a failed request leaves
 * isLoadDataFinish false.
 */
package com.lannero.music.vipuserinfo;

import android.util.Log;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.bean.streammealinfo.DownloadMealInfo;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.SignaturGenUtil;

import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class VipUserInfo {
    private boolean isVip = false;
    private DownloadMealInfo mDownloadMealInfo;
    private NewStreamMealInfo mNewStreamMealInfo;
    /**
     * For a VIP it is the stream count plus the download count (3 + 2 gives 5); otherwise it is
     * only the download count.
     */
    private int leftcount = 0;

    // Released once both the stream meal and the download meal responses have arrived
    private CountDownLatch mCountDownLatch;

    public VipUserInfo() {
        // The count of two matches the two requests. The latch is never reset, so an instance
        // supports one load.
        mCountDownLatch = new CountDownLatch(2);
    }

    public void processNewStreamMealInfo(final String devicekey) {
        String orderType = SignaturGenUtil.getAndSetDeviceKey(devicekey);
        final String url = SignaturGenUtil.createurl(Config.GET_NEW_MONTHLY_PRODUCT, Config.getMonthlyMealParams(), orderType);
        Log.e("friday", "processNewStreamMealInfo url=" + url);
        OkHttpClientManager.GsonResultCallback<NewStreamMealInfo> resultCallback = new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(Call call, NewStreamMealInfo newStreamMealInfo) {
                mNewStreamMealInfo = newStreamMealInfo;
                countDown();
            }
        };
        OkHttpClientManager.gsonDFGetRequest(url, "MONTHLY_PRODUCT", resultCallback);
    }

    public void processDownloadMealInfo(final String devicekey) {
        String orderType = SignaturGenUtil.getAndSetDeviceKey(devicekey);
        final String url = SignaturGenUtil.createurl(Config.GET_MONTHLY_DOWNLOADPRODUCT, Config.getUserMealParams(), orderType);
        OkHttpClientManager.GsonResultCallback<DownloadMealInfo> resultCallback = new OkHttpClientManager.GsonResultCallback<DownloadMealInfo>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("friday", "friday url=" + url);
            }

            @Override
            public void onResponse(Call call, DownloadMealInfo downloadMealInfo) {
                mDownloadMealInfo = downloadMealInfo;
                countDown();
            }
        };
        OkHttpClientManager.gsonDFGetRequest(url, "DOWNLOADPRODUCT", resultCallback);
    }

    /**
     * The count is checked after decrementing, so the callback that brings it to zero runs
     * loadDataFinish on its own thread.
     */
    private void countDown() {
        if (mCountDownLatch != null) {
            mCountDownLatch.countDown();
            if (mCountDownLatch.getCount() == 0) {
                loadDataFinish();
            }
        }
    }

    private void loadDataFinish() {
        // Both fields are set here, because only onResponse counts down and each request's
        // response sets its own field first.
        isVip = mNewStreamMealInfo.isValid();
        if (isVip) {
            DataManager.getInstance().putBoolean("isVip", true);
        } else {
            DataManager.getInstance().putBoolean("isVip", false);
        }

        if (isVip) {
            leftcount = mNewStreamMealInfo.getLeftCount() + mDownloadMealInfo.getLeftCount();
        } else {
            leftcount = mDownloadMealInfo.getLeftCount();
        }
    }


    /**
     * Lets callers poll for completion instead of blocking on the latch.
     */
    public boolean isLoadDataFinish() {
        return mCountDownLatch.getCount() == 0;
    }

    public boolean isVip() {
        return isVip;
    }

    public int getLeftcount() {
        return leftcount;
    }

    /**
     * Reads mDownloadMealInfo directly, so it must only be called after the download response has
     * arrived, since the field is null before then.
     */
    public boolean canBuy() {
        return mDownloadMealInfo.isCanBuy();
    }

}
