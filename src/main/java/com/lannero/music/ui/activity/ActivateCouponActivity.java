/*
 * Lets the user redeem a coupon number typed into a text field by posting it to the recharge
 * endpoint. While the request runs, a loading dialog is shown; when the reply arrives, its icon
 * and title are switched to the outcome. Every outcome then starts a TimerThread that waits two
 * seconds and dismisses the same dialog, so the result stays visible briefly.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.RechargeResult;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.widget.CustomLoadingDailog;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ActivateCouponActivity extends TranslucentStatusBarActivity {
    private static final String TAG = ActivateCouponActivity.class.getSimpleName();
    private EditText edt_coupon_num;
    private RelativeLayout toolbar_back;
    private RelativeLayout background_layout;

    /**
     * A new dialog replaces this one on each confirm; the callbacks and TimerThread read the field
     * when they run, so they act on whichever dialog is current at that moment.
     */
    private CustomLoadingDailog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void findViews() {
        super.findViews();

        edt_coupon_num = (EditText) findViewById(R.id.edt_coupon_num);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        background_layout = (RelativeLayout) findViewById(R.id.background_layout);
        background_layout.setBackgroundResource(R.color.color_white);
    }

    /**
     * Empty input returns with no request and no dialog; whitespace-only text is not treated as
     * empty and is sent as typed.
     */
    public void onConfirmClick(View view) {
        String musicTicketNo = edt_coupon_num.getText().toString();
        if (musicTicketNo.isEmpty()) {
            return;
        }

        dialog = new CustomLoadingDailog(this);
        dialog.setTitle("加载中");
        dialog.show();

        String url = HttpHelper.getRechargeByMusicTicketUrl();
        Log.e(TAG, "onConfirmClick: " + url);
        Map<String, String> params = new HashMap<>();
        params.put("musicTicketNo", musicTicketNo);
        // The account number sent is whatever HttpHelper.getApikey returns.
        params.put("accountno", HttpHelper.getApikey());
        OkHttpClientManager.gsonDFPostRequest(url, "rechargeByMusicTicket", params, new OkHttpClientManager.GsonResultCallback<RechargeResult>() {

            @Override
            public void onError(Call call, Exception e, int responseCode) {
                // On a network or HTTP failure, the dialog becomes a static failure notice with a
                // fixed title rather than a server message.
                dialog.setNotRotate(true);
                dialog.setImage(R.drawable.fail_icon);
                dialog.setTitle("充值失败");
                TimerThread t = new TimerThread();
                t.start();
            }

            @Override
            public void onResponse(Call call, RechargeResult response) {
                dialog.setNotRotate(true);
                if (response != null) {
                    // A result of 0 means success; both branches take the title from the server's
                    // errMsg, and only the icon differs.
                    if (response.getResult() == 0) {
                        dialog.setImage(R.drawable.success_icon);
                        dialog.setTitle(response.getErrMsg());
                    } else {
                        dialog.setImage(R.drawable.fail_icon);
                        dialog.setTitle(response.getErrMsg());
                    }
                } else {
                    // A null body is shown the same way as a network failure.
                    dialog.setImage(R.drawable.fail_icon);
                    dialog.setTitle("充值失败");
                }
                TimerThread timerThread = new TimerThread();
                timerThread.start();
            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_activate_coupon;
    }

    /**
     * Thread whose only job is the delayed dismiss; each outcome starts a new one.
     */
    class TimerThread extends Thread {
        public TimerThread() {
            super(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The 2000 ms sleep keeps the result on screen for two seconds; an
                        // interrupt skips the dismiss and leaves the dialog showing.
                        Thread.sleep(2000);
                        dialog.dismiss();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
