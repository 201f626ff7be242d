/*
 * Runs the password-reset screen, where a user requests an SMS verification code for a phone
 * number and then submits the phone number, new password and code. The get-code button sends a GET
 * request; a zero result starts a one-second Timer whose task counts the shared field
 * get_identify_code_time down from 60 on the UI thread and keeps the button disabled meanwhile.
 * The reset button validates input locally, then sends a POST. The server's integer result is
 * turned into a Message and routed through handler, which restores the reset button and shows a
 * toast. onDestroy cancels any running countdown timer.
 */
package com.lannero.music.ui.mobile_login_register_reset;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.mobile_login_register_reset.MobileRegisterInfo;
import com.lannero.music.bean.mobile_login_register_reset.MobileResetPasswordInfo;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

/**
 * Acts as the click listener for both buttons, so onClick tells them apart by view id.
 */
public class MobileResetPassWordActivity extends BaseActivity {

    private Button mobile_get_identify_code_bt;
    private Button mobile_reset_password_bt;
    private EditText mobile_phone_number_ed;
    private EditText mobile_identity_code_ed;
    private EditText mobile_password_ed;
    private Toolbar toolbar;
    /**
     * Shared by the get-code response callback, MyTimerTask and onDestroy; it is replaced with a
     * fresh Timer for each countdown because a cancelled Timer cannot schedule again.
     */
    private Timer mTimer;
    /**
     * Seconds left before another code may be requested; MyTimerTask decrements it and puts it
     * back to 60 when the countdown ends.
     */
    private int get_identify_code_time = 60;

    /**
     * Message codes that equal the server's result values, so each response maps one-to-one onto a
     * handler case.
     */
    private static final int RESET_PASSWORD_SUCCESS = 0;
    private static final int USER_NOT_EXIST = 1;
    private static final int IDENTITY_CODE_ERROR = 2;
    private static final int DATABASE_ERROR = -1;

    /**
     * Created with the no-arg constructor while the activity is built, so it is bound to the main
     * looper and its cases may touch views and finish the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every case re-enables the reset button that onClick disabled; only success also
            // closes the screen.
            switch(msg.what){
                case RESET_PASSWORD_SUCCESS:
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("重置密码成功！");
                    finish();
                    break;
                case USER_NOT_EXIST:
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("用户不存在！");
                    break;
                case IDENTITY_CODE_ERROR:
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("验证码错误！");
                    break;
                case DATABASE_ERROR:
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("数据库错误！");
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.mobile_reset_password;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_reset_password);
        // findViews must run first because setViewListener dereferences the button fields it
        // fills.
        findViews();
        setViewListener();
    }
    @Override
    public void findViews(){
        mobile_get_identify_code_bt = (Button)findViewById(R.id.moible_reset_get_identify_code_bt);
        mobile_reset_password_bt = (Button)findViewById(R.id.mobile_reset_password_bt);
        mobile_phone_number_ed = (EditText)findViewById(R.id.mobile_reset_phone_number_ed);
        mobile_identity_code_ed = (EditText)findViewById(R.id.mobile_reset_phone_number_identify_code_ed);
        mobile_password_ed = (EditText)findViewById(R.id.mobile_reset_password_ed);
        initToolBar();
    }

    @Override
    public void processExtraData(){

    }

    @Override
    public void setViewListener(){
        mobile_get_identify_code_bt.setOnClickListener(this);
        mobile_reset_password_bt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Read once up front and shared by both branches.
        String phoneNumber = mobile_phone_number_ed.getText().toString();
        switch (v.getId()){

            //获取验证码
            case R.id.moible_reset_get_identify_code_bt:

                String url = HttpHelper.getRegisterGetIdentifyCodeURL(mobile_phone_number_ed.getText().toString());

                if(phoneNumber == "" || phoneNumber == null || phoneNumber.length() == 0){
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("手机号码不能空");
                    return;
                }

                // Only the character count is checked, so any 11 characters pass, digits or not.
                if(phoneNumber.length() != 11){
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("手机号码长度不对");
                    return;
                }

                // On a non-zero result or a network error only a toast is shown and no countdown
                // starts, so the button stays usable.
                OkHttpClientManager.gsonDFGetRequest(url, "get_identity_code", new OkHttpClientManager.GsonResultCallback<MobileRegisterInfo>(){

                    @Override
                    public void onResponse(final Call call,final MobileRegisterInfo mobileRegisterInfo){
                        if(mobileRegisterInfo.getResult() == 0){
                            // Cancelling the previous timer keeps two tasks from decrementing the
                            // same counter at once, which would make the countdown run twice as
                            // fast.
                            if(mTimer != null) {
                                mTimer.cancel();
                            }
                            mTimer = new Timer();
                            // First tick after one second, then every second.
                            mTimer.schedule(new MyTimerTask(),1000,1000);
                        }
                        else{
                            ToastHelper.getInstance().showShortToast("获取验证码太过频繁或者网络异常，请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id){
                        ToastHelper.getInstance().showShortToast("获取验证码失败，网络异常，请稍后再试");
                    }
                });
                break;

            //重置密码按钮
            case R.id.mobile_reset_password_bt:

                // Disabled before validation so repeated taps cannot submit twice; every early
                // return below must restore the text and clickability.
                mobile_reset_password_bt.setText("重置中，请稍候...");
                mobile_reset_password_bt.setClickable(false);

                String password = mobile_password_ed.getText().toString();
                String identity_code = mobile_identity_code_ed.getText().toString();

                final Gson gson = new Gson();


                if(phoneNumber == "" || phoneNumber == null || phoneNumber.length() == 0){
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("手机号码不能空");
                    return;
                }

                if(phoneNumber.length() != 11){
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("手机号码长度不对");
                    return;
                }
                // Bounds are inclusive: a 5-character password is rejected, while 6 and 20
                // characters pass. Letters versus digits is not checked.
                if(password.length() < 6 || password.length() > 20){
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("请输入6~20位由字母和数字组成的密码");
                    return;
                }

                // The code must be exactly 6 characters long; its content is left to the server.
                if(identity_code == null || identity_code.length() != 6){
                    mobile_reset_password_bt.setText("重置号码");
                    mobile_reset_password_bt.setClickable(true);
                    ToastHelper.getInstance().showShortToast("请输入正取的验证码");
                    return;
                }

                OkHttpClientManager.gsonDFPostRequest(HttpHelper.getResetPassWordURl(), "reset__bt", getParams(phoneNumber,password,identity_code), new OkHttpClientManager.GsonResultCallback<MobileResetPasswordInfo>(){
                    @Override
                    public void onResponse(final Call call, final MobileResetPasswordInfo mobileResetPasswordInfo){
                        // Separate ifs, at most one of which matches. A result outside 0, 1, 2 and
                        // -1 sends no message, so the button keeps its in-progress state.
                        if(mobileResetPasswordInfo.getResult() == 0){
                            Message msg = new Message();
                            msg.what = RESET_PASSWORD_SUCCESS;
                            handler.sendMessage(msg);
                        }
                        if(mobileResetPasswordInfo.getResult() == 1){
                            Message msg = new Message();
                            msg.what = USER_NOT_EXIST;
                            handler.sendMessage(msg);
                        }
                        if(mobileResetPasswordInfo.getResult() == 2){
                            Message msg = new Message();
                            msg.what = IDENTITY_CODE_ERROR;
                            handler.sendMessage(msg);
                        }
                        if(mobileResetPasswordInfo.getResult() == -1){
                            Message msg = new Message();
                            msg.what = DATABASE_ERROR;
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id){
                        // Posting to handler moves the button and toast updates onto the main
                        // looper, just as the messages above do.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mobile_reset_password_bt.setText("重置号码");
                                mobile_reset_password_bt.setClickable(true);
                                ToastHelper.getInstance().showShortToast("重置密码失败，网络异常，请稍后再试");
                            }
                        });
                    }
                });
                break;
        }
    }

    //HashMap存储手机号码、新密码和验证码
    public Map<String,String> getParams(String phoneNumber , String newPassword , String code){
        // These key names form the POST body for the reset request.
        Map<String,String> map = new HashMap<>();
        map.put("phoneNumber",phoneNumber);
        map.put("newPwd",newPassword);
        map.put("code",code);
        return map;
    }

    /**
     * Ticks on the Timer's background thread, so all view work is handed to runOnUiThread.
     */
    class MyTimerTask extends TimerTask{
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    get_identify_code_time--;
                    mobile_get_identify_code_bt.setClickable(false);
                    mobile_get_identify_code_bt.setText("已发送" + get_identify_code_time + "秒");
                    // The counter is decremented before the check, so from 60 the ticks show 59
                    // down to 0. On the 61st tick it becomes -1, and that same pass cancels the
                    // timer, puts back 60 and restores the label, so -1 is never displayed.
                    if (get_identify_code_time < 0) {
                        mTimer.cancel();
                        get_identify_code_time = 60;
                        mobile_get_identify_code_bt.setClickable(true);
                        mobile_get_identify_code_bt.setText("获取验证码");
                    }
                }
            });
        }
    }

    /**
     * Installs the layout's toolbar as the action bar with no title and an up arrow that closes
     * the screen.
     */
    public void initToolBar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Below KitKat the top margin is forced to 0. The copied params are RelativeLayout params,
        // so the toolbar's parent must be a RelativeLayout.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(toolbar.getLayoutParams());
            lp.topMargin = 0;
            toolbar.setLayoutParams(lp);
        }
        setSupportActionBar(toolbar);        //用toolbar代替ActionBars
        getSupportActionBar().setDisplayShowTitleEnabled(false);//不显示标题
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//显示返回键的按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {//返回键事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick runs against this activity's views after it is destroyed.
        if(mTimer != null) {
            mTimer.cancel();
        }
    }
}
