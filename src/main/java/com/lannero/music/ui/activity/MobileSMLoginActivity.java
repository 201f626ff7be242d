/*
 * Lets a user sign in with a phone number and an SMS code or, when launched with the "bind" extra
 * set, attach that number to the account described by the nickname, unionid and headimgurl extras.
 * The get-code button validates the number, asks the server for a code and starts a one-second
 * countdown that keeps the button disabled. The login button first verifies the code with the
 * server, then calls login or bind. A successful result goes to WriteWxLoginInfo on a background
 * executor, which stores the account fields in DataManager and posts a message to the main-thread
 * handler; the handler then broadcasts success or failure and closes the screen. The timer and the
 * countdown value are shared by the click handler, the timer task and onDestroy.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.R;
import com.lannero.music.bean.mobile_login_register_reset.MobileRegisterInfo;
import com.lannero.music.bean.online.Result;
import com.lannero.music.bean.phonelogin.BindWxResult;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class MobileSMLoginActivity extends BaseActivity  {
    private static final String TAG = MobileSMLoginActivity.class.getSimpleName();
    public static final int RESULT_CODE = 666;
    private EditText mMobileNumEdt;     // 手机号码
    private EditText mIdentifyinCodeEdt;    // 验证码
    private Button mGetCodeBtn;     // 获取验证码
    private Button mLoginBtn;   // 登录
    /**
     * Created up front so onDestroy always has a timer to cancel; each successful code request
     * replaces it with a new Timer, because a cancelled java.util.Timer cannot schedule tasks
     * again.
     */
    private Timer mTimer = new Timer();
    /**
     * Seconds left in the resend countdown; decremented once per tick and set back to 60 only
     * after it drops below zero.
     */
    private int mGetIdentifyinCodeTime = 60;
    /**
     * The number captured at the last press of the login button, not the field's current text; the
     * success callback uses it for login or bind.
     */
    private String mPhoneNumber;
    /**
     * True when the screen was opened with the "bind" extra; sets the button label and chooses
     * between bind and login once the code is verified.
     */
    private boolean isWannaBind;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mobile_smlogin;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigns and tests in one step. mLoginBtn must already be set by findViews before this
        // point, or setText throws a NullPointerException.
        if (isWannaBind = getIntent().getBooleanExtra("bind", false)){
            mLoginBtn.setText("绑定");
        }else{
            mLoginBtn.setText("登录");
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void findViews() {
        mMobileNumEdt = (EditText) findViewById(R.id.edt_mobile_num);
        mIdentifyinCodeEdt = (EditText) findViewById(R.id.edt_identifying_code);
        mGetCodeBtn = (Button) findViewById(R.id.btn_get_code);
        mLoginBtn = (Button) findViewById(R.id.btn_login);

    }

    @Override
    public void setViewListener() {
        mGetCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kept in the phoneNo field rather than a local. The URL is built before
                // validation but is used only once the checks below pass.
                phoneNo = mMobileNumEdt.getText().toString();
                String getIdentifyCodeURL = HttpHelper.getRegisterGetIdentifyCodeURL(phoneNo);
                //判断手机号是否合法
                if (phoneNo == "" || phoneNo == null || phoneNo.length() == 0) {
                    mLoginBtn.setClickable(true);
                    ToastHelper.getInstance().showShortToast("手机号码不能空");
                    return;
                } else if (phoneNo.length() != 11) {
                    mLoginBtn.setClickable(true);
                    ToastHelper.getInstance().showShortToast("手机号码长度不对");
                    return;
                }
                // The button is disabled before the request so a second tap cannot ask for another
                // code while one is pending; both failure paths below turn it back on.
                mIdentifyinCodeEdt.requestFocus();
                mGetCodeBtn.setClickable(false);
                Log.e(TAG, "mGetCodeBtn : " + getIdentifyCodeURL);
                OkHttpClientManager.gsonDFGetRequest(getIdentifyCodeURL, "get_identity_code", new OkHttpClientManager.GsonResultCallback<MobileRegisterInfo>() {
                    @Override
                    public void onError(Call request, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("网络错误，请重试");
                        mGetCodeBtn.setClickable(true);

                    }

                    @Override
                    public void onResponse(Call request, MobileRegisterInfo resultInfo) {
                        // A result of 0 means the code was sent. Any earlier countdown is
                        // cancelled, and a new one ticks every 1000 ms after a first delay of 1000
                        // ms, keeping the button disabled until MyTimerTask re-enables it.
                        if (resultInfo.getResult() == 0) {
                            if (mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = new Timer();
                            mTimer.schedule(new MyTimerTask(), 1000, 1000);
                        } else {
                            ToastHelper.getInstance().showShortToast("获取验证码太频繁或者网络异常，请稍后再试");
                            mGetCodeBtn.setClickable(true);
                        }
                    }
                });

            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verification runs even when the fields are empty; only the server's answer
                // decides whether to go on.
                String identifyIdentifyingCodeUrl = HttpHelper.getIdentifyIdentifyingCodeUrl();
                Log.e(TAG, "mLoginBtn ：getIdentifyIdentifyingCodeUrl : " + identifyIdentifyingCodeUrl);


                Map<String, String> params = new HashMap<>();
                mPhoneNumber = mMobileNumEdt.getText().toString();
                params.put("phoneNumber", mPhoneNumber);
                params.put("code", mIdentifyinCodeEdt.getText().toString());
                OkHttpClientManager.gsonDFPostRequest(identifyIdentifyingCodeUrl, "IdentifyIdentifyingCode", params, new OkHttpClientManager.GsonResultCallback<Result>() {


                    @Override
                    public void onResponse(Call request, Result result) {
                        // A null result or a false flag counts as a wrong code; only a true flag
                        // leads on to bind or login.
                        if (result != null && result.isResult()) {
                            Log.e(TAG, "mLoginBtn: onResponse  =  " + result.isResult());
                            if (isWannaBind){
                                Intent intent = getIntent();
                                // This map shadows the outer params. It carries the verified phone
                                // number plus the three account extras from the launching intent,
                                // and bind adds "type" to it.
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("phoneNumber", mPhoneNumber);
                                params.put("nickname", intent.getStringExtra("nickname"));
                                params.put("unionid", intent.getStringExtra("unionid"));
                                params.put("headimgurl", intent.getStringExtra("headimgurl"));
                                bind(params);
                            }else {
                                login(mPhoneNumber);
                            }
                        } else {
                            Log.e(TAG, "mLoginBtn: onResponse  =  " + "验证码不正确");
                            ToastHelper.getInstance().showShortToast("验证码不正确，请重试");
                        }
                    }

                    @Override
                    public void onError(Call request, Exception e, int id) {
                        Log.e(TAG, "mLoginBtn: onError : code =  " + id + " ,e = " + e.getMessage());
                        ToastHelper.getInstance().showShortToast("网络错误，请重试");

                    }

                });
            }
        });

    }

    /**
     * 手机号登录
     * @param phone
     */
    private void login(String phone) {
        // Posts the verified number with type "new" to the one-button login URL. Only result codes
        // 0 and -1 are acted on; any other code, or a null body, leaves the screen open with no
        // message.
        final String oneButtonLoginUrl = HttpHelper.getOneButtonLoginUrl();
        Log.e(TAG, "login: " + oneButtonLoginUrl);
        Map<String, String> params = new HashMap<>();
        params.put("phoneNumber", phone);
        params.put("type", "new");
        Log.e(TAG, "login:  params : " + phone);

        OkHttpClientManager.gsonDFPostRequest(oneButtonLoginUrl, "login", params, new OkHttpClientManager.GsonResultCallback<BindWxResult>() {
            @Override
            public void onError(Call request, Exception e, int id) {
                Log.e(TAG, "login:  onError : code = " + id);
                ToastHelper.getInstance().showShortToast("网络错误，请重试");
            }

            @Override
            public void onResponse(Call request, BindWxResult result) {
                if (result == null) {
                    return;
                }
                Log.e(TAG, "login:  onResponse : code = " + result.getResult());
                switch (result.getResult()) {
                    case 0:
                        // Sets the just-logged-in flag and stores the account on the background
                        // executor. The screen closes later, when WriteWxLoginInfo's message
                        // reaches the handler.
                        DataManager.getInstance().setJustLogin(true);
                        QueryTask.executorService.execute(new WriteWxLoginInfo(result));
                        //统计登陆
                        MobclickAgent.onProfileSignIn("MobileSMLogin", Long.toString(result.getAccountNo()));
                        ToastHelper.getInstance().showShortToast("登录成功");
                        break;
                    case -1:
                        ToastHelper.getInstance().showShortToast("登录失败，请重试");
                        break;

                }
            }
        });

    }

    /**
     * 绑定登录
     *
     * @param params
     */
    private void bind(Map<String, String> params) {
        // Adds type "new" to the caller's map, changing it in place, and posts it to the same URL
        // that login uses. Code 0 stores the account and reports success, -1 and -2 show a retry
        // message, and -3 says the number is bound elsewhere.
        params.put("type", "new");
        final String oneButtonLoginUrl = HttpHelper.getOneButtonLoginUrl();
        Log.e(TAG, "bind: " + oneButtonLoginUrl);
        OkHttpClientManager.gsonDFPostRequest(oneButtonLoginUrl, "bind", params, new OkHttpClientManager.GsonResultCallback<BindWxResult>() {
            @Override
            public void onError(Call request, Exception e, int id) {
                Log.e(TAG, "bind: onError  code =  " + id + " ,e = " + e.getMessage());
                ToastHelper.getInstance().showShortToast("网络错误，请重试");
            }

            @Override
            public void onResponse(Call request, BindWxResult result) {
                if (result == null) {
                    return;
                }
                Log.e(TAG, "bind: onResponse  =  " + result.getResult());
                switch (result.getResult()) {
                    case 0:
                        ToastHelper.getInstance().showShortToast("成功绑定手机号！");
                        ToastHelper.getInstance().showShortToast("登录成功");
                        DataManager.getInstance().setJustLogin(true);
                        QueryTask.executorService.execute(new WriteWxLoginInfo(result));
                        break;
                    case -1:
                        ToastHelper.getInstance().showShortToast("绑定失败，请重试");
                        break;
                    case -2:
                        ToastHelper.getInstance().showShortToast("绑定失败，请重试");
                        break;
                    case -3:
                        ToastHelper.getInstance().showShortToast("该手机号已经绑定其他微信");
                        DataManager.getInstance().setJustLogin(true);
                        // Even on -3 the returned account is written, so hasLogin and the other
                        // fields are stored whenever that account number is positive.
                        QueryTask.executorService.execute(new WriteWxLoginInfo(result));
                        break;
                }
            }
        });

    }


    /**
     * Runs on the Timer's own thread, so each tick moves to the UI thread before touching the
     * counter and the button. Starting from 60, the first tick shows 59 and the sixtieth shows 0.
     * The sixty-first drops the count to -1, cancels the timer, resets the count to 60 and
     * restores the button's text and clickability, about 61 seconds after the request.
     */
    class MyTimerTask extends TimerTask {

        @Override
        public void run() {

            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mGetIdentifyinCodeTime--;
                    mGetCodeBtn.setText("已发送" + mGetIdentifyinCodeTime + "秒");
                    if (mGetIdentifyinCodeTime < 0) {
                        mTimer.cancel();
                        mGetIdentifyinCodeTime = 60;
                        mGetCodeBtn.setClickable(true);
                        mGetCodeBtn.setText("获取验证码");
                    }
                }
            });

        }

    }

    /**
     * 退出页面发送广播
     */
    @Override
    public void onBackPressed() {
        Log.e(TAG, "onBackPressed: ");
        // The result is set before super.onBackPressed so the calling screen receives RESULT_OK.
        // The broadcast with isBack true goes out on every back press, whatever state the login is
        // in.
        setResult(RESULT_OK);
        Intent intent = new Intent();
        intent.setAction("com.lannero.music.receiver.dismissPopupWindow");
        intent.putExtra("isBack", true);
        BroadcastHelper.sendBroadcast(intent);
        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any running countdown so no more ticks are posted to this destroyed screen. mTimer
        // is never null here because the field starts with a Timer.
        mTimer.cancel();
    }

    /**
     * Runs on QueryTask's executor, off the main thread, and touches no views; it only writes to
     * DataManager and reports back through the handler.
     */
    class WriteWxLoginInfo implements Runnable {

        private BindWxResult wxUserInfo;

        public WriteWxLoginInfo(BindWxResult wxUserInfo) {
            this.wxUserInfo = wxUserInfo;

        }

        @Override
        public void run() {
            // A positive account number is taken as a real account. Zero or a negative number
            // writes nothing and sends GET_USER_INFO_FAIL.
            if (wxUserInfo.getAccountNo() > 0) {
                DataManager dm = DataManager.getInstance();
                dm.putBoolean("hasLogin", true);
                dm.putString("phoneNumber", wxUserInfo.getPhoneNumber());
                dm.putString("unionid", wxUserInfo.getUnionid());
                // A blank name falls back to the phone number, so accounts without a name get the
                // phone number as their stored nickname.
                if (!StringUtil.isBlank(wxUserInfo.getWxname())) {
                    dm.putString("nickname", wxUserInfo.getWxname());
                } else {
                    dm.putString("nickname", wxUserInfo.getPhoneNumber());
                }
                dm.putString("headimgurl", wxUserInfo.getWxavatar());
                dm.putString("accountno", String.valueOf(wxUserInfo.getAccountNo()));
                dm.refreshUserInfo();
                Message message = new Message();
                message.what = GET_USER_INFO_SUCCESS;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = GET_USER_INFO_FAIL;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * The activity is constructed on the main thread, so this Handler, built with the no-argument
     * constructor, handles its messages there, where finish and the broadcasts can run.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GET_USER_INFO_SUCCESS: {
                    BroadcastHelper.sendLoginSuccessBroadcast();
                    finish();
                }
                break;
                // Failure uses the platform sendBroadcast with its own action, while success goes
                // through BroadcastHelper; both paths close the screen.
                case GET_USER_INFO_FAIL:
                    // 登录失败发送广播
                    Intent intent = new Intent("com.lannero.music.wxlogin.failure");
                    sendBroadcast(intent);
                    finish();
                    break;

            }
        }

    };

    /**
     * Message codes passed from WriteWxLoginInfo to the handler.
     */
    private static final int GET_USER_INFO_SUCCESS = 1;
    private static final int GET_USER_INFO_FAIL = 2;
    /**
     * Text of the number field at the last get-code tap; only that listener uses it.
     */
    private String phoneNo;
}
