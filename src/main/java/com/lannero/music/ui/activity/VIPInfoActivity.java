/*
 * Shows the signed-in user's VIP status, download-package usage and account balance, refreshed on
 * every resume. onResume fills the profile header from DataManager, then fires three signed GET
 * requests: monthly VIP product, download package and account balance. The two meal callbacks each
 * fill their own section and then count down a two-slot latch. When both have arrived,
 * loadDataFinish combines them into a total of songs left and writes the balance. The latch state
 * also gates canBuy, which the download-package click handler consults before it opens the
 * purchase web page.
 */
package com.lannero.music.ui.activity;

import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.streammealinfo.Balance;
import com.lannero.music.bean.streammealinfo.DownloadMealInfo;
import com.lannero.music.bean.streammealinfo.NewStreamMealInfo;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DateUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.widget.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class VIPInfoActivity extends TranslucentStatusBarActivity {
    private static final String TAG = VIPInfoActivity.class.getSimpleName();

    /**
     * Created once per activity instance and never replaced, so after both meal responses have
     * arrived its count stays at 0 across later resumes.
     */
    private CountDownLatch mCountDown = new CountDownLatch(2);  //2表示有2个网络请求

    private DownloadMealInfo mDownloadMealInfo;
    private NewStreamMealInfo mNewStreamMealInfo;

    private RelativeLayout toolbar_back;
    private TextView tv_user_name;
    private TextView tv_user_id;
    private TextView tv_vip_end_date;
    private TextView tv_vip_left_day;
    private TextView tv_zengliangbao_left_day;
    private TextView tv_vip_used;
    private TextView tv_vip_total;
    private TextView tv_vip_total_rigth;
    private TextView tv_zengliangbao_end_date;
    private TextView tv_zengliangbao_used;
    private TextView tv_zengliangbao_total;
    private TextView tv_zengliangbao_total_rigth;
    private CircleImageView cl_head_img;
    private ImageView iv_vip;
    private ImageView iv_zengliangbao;
    private RelativeLayout rl_vip;
    private RelativeLayout rl_zengliangbao;
    private ProgressBar pb_vip;
    private ProgressBar pb_zengliangbao;
    private TextView tv_kaitong_xufei;
    private TextView text_tequan;
    private RelativeLayout ly_kaitong_xufei;
    private ImageView iv_can_buy;
    private ImageView iv_is_vip;

    private TextView tv_balance;
    private RelativeLayout rl_tequan;
    private Balance mBalance;

    /**
     * Called from each meal response. It triggers loadDataFinish on the call that brings the count
     * to 0, and on every call after that, because countDown on a latch already at 0 leaves it at
     * 0.
     */
    private void countDown(){
        if(mCountDown !=null){
            mCountDown.countDown();
            if (mCountDown.getCount() == 0) {
                loadDataFinish();
            }
        }
    }

    /**
     * Runs only after both meal responses have counted down the latch. The balance request is not
     * counted, so mBalance is read as it stands at that moment and may still be null.
     */
    public void loadDataFinish() {
        if (mDownloadMealInfo != null && mNewStreamMealInfo != null) {
            //vIP状态的判断
            if (!mNewStreamMealInfo.isValid()) {
                rl_tequan.setVisibility(View.VISIBLE);
                rl_vip.setVisibility(View.VISIBLE);
                rl_zengliangbao.setVisibility(View.GONE);
            }

            // For example, 3 songs left on the download package plus 5 on the VIP plan gives 8.
            int count = mDownloadMealInfo.getLeftCount() + mNewStreamMealInfo.getLeftCount();
            tv_zengliangbao_left_day.setText(count + "");
        }


        // A null balance and a balance of exactly 0 both end up showing "0".
        if (mBalance != null && mBalance.getBalance() != 0) {
            tv_balance.setText(mBalance.getBalance() + "");
        } else {
            tv_balance.setText("0");
        }

    }

    @Override
    public void findViews() {
        super.findViews();
        cl_head_img = (CircleImageView) findViewById(R.id.cl_headimg);
        tv_user_name = (TextView) findViewById(R.id.tv_nickname);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_vip_end_date = (TextView) findViewById(R.id.tv_vip_end_date);
        tv_vip_left_day = (TextView) findViewById(R.id.tv_vip_left_day);
        tv_zengliangbao_left_day = (TextView) findViewById(R.id.tv_zengliangbao_left_song);
        rl_tequan = (RelativeLayout) findViewById(R.id.rl_tequan);
        rl_vip = (RelativeLayout) findViewById(R.id.rl_vip_count_left);
        rl_zengliangbao = (RelativeLayout) findViewById(R.id.rl_zengliangbao_left);
        tv_vip_used = (TextView) findViewById(R.id.tv_vip_used);
        tv_vip_total = (TextView) findViewById(R.id.tv_vip_total);
        tv_vip_total_rigth = (TextView) findViewById(R.id.tv_vip_total_right);
        tv_zengliangbao_end_date = (TextView) findViewById(R.id.tv_zenglianbao_end_date);
        tv_zengliangbao_used = (TextView) findViewById(R.id.tv_zenglianbao_used);
        tv_zengliangbao_total = (TextView) findViewById(R.id.tv_zenglianbao_total);
        tv_zengliangbao_total_rigth = (TextView) findViewById(R.id.tv_zenglianbao_total_right);
        iv_vip = (ImageView) findViewById(R.id.iv_vip);
        pb_vip = (ProgressBar) findViewById(R.id.pb_vip);
        pb_zengliangbao = (ProgressBar) findViewById(R.id.pb_zengliangbao);
        tv_kaitong_xufei = (TextView) findViewById(R.id.tv_kaitong_xufei);
        text_tequan = (TextView) findViewById(R.id.text_tequan);
        ly_kaitong_xufei = (RelativeLayout) findViewById(R.id.ly_kaitong_xufei);
        iv_can_buy = (ImageView) findViewById(R.id.iv_can_buy);
        iv_is_vip = (ImageView) findViewById(R.id.iv_is_vip);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);


        // The toolbar back button closes the screen the same way as the system back action.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_info;
    }

    /**
     * Runs on every return to this screen, so the header and all three requests are refreshed each
     * time. The account number is read once and shared by both meal requests.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
        DataManager.getInstance().refreshUserInfo();
        String  accountNo = getAccountNo();
        getAccountBalance();
        processStreamMealExtraData(accountNo);
        processMusicDownloadMeal(accountNo);
    }

    /**
     * Builds the monthly-product URL with the signing helper, keyed by the account's device key,
     * and fetches it as a NewStreamMealInfo.
     */
    public void processStreamMealExtraData(String accountNo)
    {
        String url = SignaturGenUtil.createurl(Config.GET_NEW_MONTHLY_PRODUCT, Config.getMonthlyMealParams(), SignaturGenUtil.getAndSetDeviceKey(accountNo));
        Log.e(TAG, "processStreamMealExtraData: "+url );
        OkHttpClientManager.gsonDFGetRequest(url, "MONTHLY_PRODUCT", new OkHttpClientManager.GsonResultCallback<NewStreamMealInfo>() {

            @Override
            public void onError(Call call, Exception e, int code) {
                // A failure to load the VIP data closes the whole screen after a short toast.
                ToastHelper.getInstance().showShortToast("加载数据失败...");
                finish();
            }

            @Override
            public void onResponse(Call call, NewStreamMealInfo response) {

                // Only an InService value of exactly "Y" marks the user as VIP in shared storage.
                // Any other value clears the flag.
                if(response.getInService().equals("Y")) {
                    DataManager.getInstance().putBoolean("isVip",true);
                }else{
                    DataManager.getInstance().putBoolean("isVip",false);
                }
                mNewStreamMealInfo = response;
                if (response.isValid()) {
                    iv_is_vip.setVisibility(View.VISIBLE);
                    rl_vip.setVisibility(View.VISIBLE);
                    ly_kaitong_xufei.setVisibility(View.GONE);
                    tv_kaitong_xufei.setText("续费");
                    text_tequan.setText("我的特权");
                    tv_vip_end_date.setText(response.getEndDate() + "到期");
                    tv_vip_used.setText(response.getLeftCount() + "");

                    tv_vip_total.setText(response.getValidTotal() + "");
                    tv_vip_total_rigth.setText(response.getValidTotal() + "");
                    int availableTotal = response.getValidTotal();
                    // The bar's maximum is the plan total and its progress is the remaining count,
                    // so for a total of 100 with 30 left the bar shows 30 of 100. A remaining
                    // count of 0 or less leaves the progress unchanged.
                    pb_vip.setMax(availableTotal);
                    if(response.getLeftCount() > 0){
                        pb_vip.setProgress(response.getLeftCount());
                    }



                    String vipDate = response.getCurdate();
                    String startDate = response.getEndDate();
                    // Days from the server's current date to the end date. It is stored for other
                    // screens as VIPLeftDay, then animated up from 0.
                    int daysBetween = DateUtil.daysBetween(vipDate, startDate);
                    DataManager.getInstance().putInt("VIPLeftDay",daysBetween);
                    tv_vip_left_day.setText(daysBetween + "");
                    startNumberAnimator(DateUtil.daysBetween(vipDate, startDate), tv_vip_left_day);

                } else {

                    // No valid VIP: the badge and end date are hidden, the buy button is shown,
                    // and every counter is set to "0".
                    iv_is_vip.setVisibility(View.GONE);

                    ly_kaitong_xufei.setVisibility(View.VISIBLE);
                    rl_tequan.setVisibility(View.VISIBLE);
                    rl_vip.setVisibility(View.VISIBLE);
                    tv_vip_end_date.setVisibility(View.GONE);

                    tv_kaitong_xufei.setText("开通");
                    text_tequan.setText("VIP特权");
                    tv_vip_used.setText("0");

                    tv_vip_total.setText("0");
                    tv_vip_total_rigth.setText("0");
                    tv_vip_left_day.setText("0");

                }
                // Counted only on success. The error path finishes the activity instead.
                countDown();
            }
        });
    }

    /**
     * @param endNum 终止值
     */
    private void startNumberAnimator(int endNum, final TextView tv){
        // Counts from 0 up to endNum over 2.5 seconds and slows toward the end. With endNum 30 the
        // text climbs quickly at first and then eases into 30. This overwrites the value set just
        // before the call.
        ValueAnimator valueAnimator= ValueAnimator.ofInt(0, endNum);
        valueAnimator.setDuration(2500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                tv.setText("" + (Integer) animation.getAnimatedValue());
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * Builds the download-package URL with the user meal parameters and the same device-key
     * signing, and fetches it as a DownloadMealInfo.
     */
    public void processMusicDownloadMeal(String accountNo)
    {
        String url = SignaturGenUtil.createurl(Config.GET_MONTHLY_DOWNLOADPRODUCT, Config.getUserMealParams(), SignaturGenUtil.getAndSetDeviceKey(accountNo));
        Log.e(TAG, "processMusicDownloadMeal: "+ url );
        OkHttpClientManager.gsonDFGetRequest(url, "DOWNLOADPRODUCT", new OkHttpClientManager.GsonResultCallback<DownloadMealInfo>() {

            @Override
            public void onError(Call call, Exception e, int code) {
                // Only logs the status code and the request URL.
                Log.i("tuesday","tuesday code="+code+"url="+url);


            }

            @Override
            public void onResponse(Call call, DownloadMealInfo response) {
                mDownloadMealInfo = response;
                int leftCount = mDownloadMealInfo.getLeftCount();
                // The remaining download count is saved for use elsewhere before any view is
                // updated.
                DataManager.getInstance().putInt("DownloadLeftCount",leftCount);
                // "Cannot buy" is treated as an active package, so its details are shown. When
                // buying is allowed, the section is hidden.
                if (!response.isCanBuy()) {
                    rl_zengliangbao.setVisibility(View.VISIBLE);

                    tv_zengliangbao_end_date.setText(response.getEndDate() + "到期");
                    tv_zengliangbao_used.setText(response.getLeftCount() + "");
                    tv_zengliangbao_total.setText(response.getValidTotal() + "");
                    tv_zengliangbao_total_rigth.setText(response.getValidTotal() + "");

                    pb_zengliangbao.setMax(response.getValidTotal());
                    // The bar shows used songs: total minus left. For a total of 100 with 30 left
                    // the progress is 70. A negative result, where more are left than the total,
                    // leaves the progress unchanged.
                    int progress = response.getValidTotal() - response.getLeftCount();
                    if (progress >= 0)
                        pb_zengliangbao.setProgress(progress);

                } else {
                    rl_zengliangbao.setVisibility(View.GONE);
                }
                countDown();

            }
        });
    }

    /**
     * 显示用户信息
     */
    public void loadUserInfo() {

            //获取昵称
            tv_user_name.setText(DataManager.getInstance().getString("nickname",""));

            //获取头像
            String headImgUrl = DataManager.getInstance().getString("headimgurl","");
            // The avatar is only requested when a stored URL exists. Otherwise the view keeps its
            // current image.
            if(headImgUrl!=null&&!headImgUrl.isEmpty()) {
                Picasso.with(AppContext.getMyContext()).load(headImgUrl).into(cl_head_img);
            }

            //获取ID
            tv_user_id.setText("ID:" + DataManager.getInstance().getAccountno());
    }

    public String getAccountNo(){
        return DataManager.getInstance().getAccountno();
    }

    public boolean isWxLogin(){

        // Reads the stored login flag and defaults to false when it has never been written.
        return DataManager.getInstance().getBoolean("hasLogin",false);
    }

    /**
     * Sum of remaining VIP and download-package songs, or 0 until both responses are held.
     */
    public int countLeftSong()
    {
        if( mNewStreamMealInfo!=null && mDownloadMealInfo!=null ) {
            return mDownloadMealInfo.getLeftCount()+mNewStreamMealInfo.getLeftCount() ;
        }

        return 0;
    }

    public boolean canBuy() {
        // The latch check comes first, so mDownloadMealInfo is only read after both meal responses
        // have arrived.
        return mCountDown.getCount() == 0 && mDownloadMealInfo.isCanBuy();
    }

    public void onVIPClick(View view) {
        // false表示zengliangbao
        UIHelper.startVipWebViewActivity(this,true);
    }

    /**
     * Purchase is only offered when the download package allows buying. A user with a valid VIP
     * goes to the download-package page (false); anyone else goes to the VIP page (true).
     */
    public void onZengliangbaoClick(View view) {
        if (canBuy()) {
            if (mNewStreamMealInfo.isValid()){
                UIHelper.startVipWebViewActivity(this,false);
            }else {
                UIHelper.startVipWebViewActivity(this,true);
            }
        }else {
            ToastHelper.getInstance().showShortToast("增量包未到期，暂不支持购买");
        }
    }

    /**
     * Stores the decoded balance for loadDataFinish to read. A failure only logs the code and the
     * exception.
     */
    public synchronized void getAccountBalance() {

        String accountno = DataManager.getInstance().getAccountno();
        String genSignUrl = SignaturGenUtil.createurl(Config.GET_ACCOUNT_BALANCE,Config.getCommonParams(), SignaturGenUtil.getAndSetDeviceKey(accountno));
        OkHttpClientManager.gsonDFGetRequest(genSignUrl
                , "getAccountBalance", new OkHttpClientManager.GsonResultCallback<Balance>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i("abc", "code = "+id+"exception :"+e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Balance response) {
                        mBalance = response;
                        Log.i("abc", "balance onresponse " + response.toString());
                    }
                });

    }

    /**
     * Opens the profile edit screen.
     */
    public void onEditClick(View view) {
        UIHelper.startEditInfoActivity(activity);
    }
}
