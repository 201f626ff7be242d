/*
 * Shows the current account number, requests a verification code from the server, and sends that
 * code in an unregister request. The get-code button is disabled while its request runs. On
 * success a one-second Timer counts down on the button before it is enabled again. The Timer field
 * is shared by the click handler, MyTimerTask and onDestroy, and each new countdown replaces it. A
 * successful unregister logs out through LogoutHelper and closes the screen.
 */
package com.lannero.music.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.mobile_login_register_reset.MobileRegisterInfo;
import com.lannero.music.bean.mobile_login_register_reset.UregisterInfo;
import com.lannero.music.helper.LogoutHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class CancleAccountActivity extends TranslucentStatusBarPlayingBarActivity{
    private EditText editText_identifying_code; //验证码
    private Button btn_get_code;    //获取验证码
    private Button btn_cancleAccount;   //注销
    private TextView textView_userID;
    /**
     * Replaced with a fresh Timer for every countdown, because a java.util.Timer cannot schedule
     * new tasks once cancel() has been called.
     */
    private Timer mTimer = new Timer();
    /**
     * Seconds left in the countdown; starts at 60 and is set back to 60 when the countdown ends.
     */
    private int mGetIdentifyinCodeTime = 60;
    private RelativeLayout toolbar_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cancle_account_setting;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops pending ticks from posting button updates after the activity is
        // destroyed.
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        textView_userID= (TextView) findViewById(R.id.ID_userID);
        editText_identifying_code= (EditText) findViewById(R.id.ID_edit_identifying_code);
        btn_get_code= (Button) findViewById(R.id.ID_btn_get_code);
        btn_cancleAccount= (Button) findViewById(R.id.ID_btn_cancleAccount);

        textView_userID.setText(DataManager.getInstance().getAccountno());

        toolbar_back =  (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setViewListener() {
        super.setViewListener();


        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = HttpHelper.getRegisterCodeURL();
                editText_identifying_code.requestFocus();
                // The button stays unclickable until the request fails, the server refuses, or the
                // countdown ends, which blocks repeated code requests.
                btn_get_code.setClickable(false);

                OkHttpClientManager.gsonDFGetRequest(url, "get_identity_code", new OkHttpClientManager.GsonResultCallback<MobileRegisterInfo>() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("网络错误，请重试");
                        btn_get_code.setClickable(true);
                    }

                    @Override
                    public void onResponse(Call call, MobileRegisterInfo response) {
                        // Result 0 means the code was sent and starts the countdown; any other
                        // value re-enables the button at once, with no countdown.
                        if (response.getResult() == 0) {
                            // Stop any countdown still running before replacing the Timer, so two
                            // tasks never decrement the same counter.
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = new Timer();
                            // First tick after one second, then one tick every second.
                            mTimer.schedule(new MyTimerTask(), 1000, 1000);
                        } else {
                            ToastHelper.getInstance().showShortToast("获取验证码太频繁或者网络异常，请稍后再试");
                            btn_get_code.setClickable(true);
                        }
                    }
                });
            }
        });

        btn_cancleAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an exactly empty field is refused; any other text, whitespace included, is
                // sent as the code.
                if("".equals(editText_identifying_code.getText().toString())){
                    ToastHelper.getInstance().showLongToast("请输入验证码");
                }else{
                    // Disabled while the unregister request runs; the error handler and every
                    // response re-enable it.
                    btn_cancleAccount.setClickable(false);
                    String url = HttpHelper.getUnregisterURL(editText_identifying_code.getText().toString());
                    OkHttpClientManager.gsonDFGetRequest(url, "get_identity_code", new OkHttpClientManager.GsonResultCallback<UregisterInfo>() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastHelper.getInstance().showShortToast("网络错误，请重试");
                            btn_cancleAccount.setClickable(true);
                        }

                        @Override
                        public void onResponse(Call call, UregisterInfo response) {
                            btn_cancleAccount.setClickable(true);
                            // The result arrives as a string: "1" succeeds, "0", "-1" and "-2"
                            // each get their own toast, and any other value shows nothing.
                            if (response.getResult().equals("1")) {
                                ToastHelper.getInstance().showShortToast("注销成功");
                                LogoutHelper.logout(CancleAccountActivity.this);
                                finish();
                            }
                            else if (response.getResult().equals("0")){
                                ToastHelper.getInstance().showShortToast("无当前用户信息");
                            }else if (response.getResult().equals("-1")){
                                ToastHelper.getInstance().showShortToast("注销失败");
                            }
                            else if (response.getResult().equals("-2")){
                                ToastHelper.getInstance().showShortToast("验证码错误");
                            }
                        }
                    });
                }


            }
        });
    }


    /**
     * Runs on the Timer's own thread, so each tick is posted to the UI thread, the only thread
     * allowed to touch the button.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The counter is decremented before it is shown. Starting at 60, the ticks
                    // show 59 down to 0. On the 61st tick the value is -1, so the timer stops, the
                    // counter returns to 60 and the label is restored in the same runnable.
                    mGetIdentifyinCodeTime--;
                    btn_get_code.setText("已发送" + mGetIdentifyinCodeTime + "秒");

                    if (mGetIdentifyinCodeTime < 0) {
                        mTimer.cancel();
                        mGetIdentifyinCodeTime = 60;
                        btn_get_code.setClickable(true);
                        btn_get_code.setText("获取验证码");
                    }
                }
            });
        }
    }
}
