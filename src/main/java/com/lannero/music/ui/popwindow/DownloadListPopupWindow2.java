/*
 * Shows a bottom sheet where the user picks a download quality for one track or a list of tracks,
 * checks login, quota or purchase state, and then queues download tasks. For a single track,
 * show() fetches the track detail and then its album detail; each response counts down a shared
 * two-count latch, and the second countdown fills in the file sizes and quality label. The confirm
 * tap branches on batch versus single mode, chosen quality, bit depth and account state, and may
 * first place an order or read purchase records. Every path that downloads ends in
 * startDownloadTask, which reconciles with any stored task for that track before starting.
 */
package com.lannero.music.ui.popwindow;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.format.Formatter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.Network.RequestResult;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.streammealinfo.AudioFile;
import com.lannero.music.bean.streammealinfo.Resultcode;
import com.lannero.music.db.DownloadAlbum;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.download.listener.DownloadNotificationListener;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.YunOssInfo;
import com.lannero.music.playassistant.YunOssInfoUtil;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.MemoryUtil;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.vipuserinfo.VipUserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

/**
 * show() loads data for musicid, while showMulDownload() only reads rMusicList, so each pairs with
 * the constructor that fills that field.
 */
public class DownloadListPopupWindow2 extends PopupWindow implements View.OnClickListener{
    private static final String TAG = "DownloadListPopupWindow";
    private RelativeLayout rl_mp3;
    private RelativeLayout rl_16bit;
    private ImageView iv_mp3_select;
    private ImageView iv_16bit_select;
    private TextView tv_confirm;
    private TextView tv_mp3_capacity;
    private TextView tv_16bit_capacity;
    private VipUserInfo vipUserInfo;
    /**
     * onClick keeps mp3_select and bit_select mutually exclusive; bit_select starts true, and both
     * constructors hide the mp3 row, so the lossless option is the initial choice.
     */
    private boolean mp3_select = false;
    private boolean bit_select = true;

    /**
     * Bottom offset passed to showAtLocation; stays 0 unless initNavigationBarIfHas finds a
     * navigation bar and stores its height.
     */
    private int y;
    /**
     * loadDataFinish sets these so that the last lossless file it sees decides which one is true.
     */
    private boolean has16bit = false;
    private boolean has24bit = false;


    private String mp3_download_url;
    private String bit16_download_url;

    private MusicDetail musicDetail;
    /**
     * Starts as an empty list, so the single-track constructor leaves a non-null list behind.
     */
    private List<RMusic> rMusicList = new ArrayList<>();
    private boolean isBought = false;
    private Activity parentActivity;
    private View parentView;
    private long musicid;
    private LoginPopupWindow loginPopupWindow;
    private ImageView iv_16bit_category;
    private TextView tv_16bit_quality;
    private ProgressBar pb_capacity;
    private TextView tv_used;
    private TextView tv_available;
    /**
     * Order type passed by every buySingleMusic call in this class.
     */
    private static final int ORDER_TYPE_TRACK_DOWNLOAD = 5;
    private YunOssInfo yunOssInfo = null;
    /**
     * Used as a counter, not awaited: processDetailMusic and processAlbumDetail each count it
     * down, and loadDataFinish runs once the count reaches zero.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(2);
    /**
     * Single count checked by countDLBuyInfo; its first countdown decides between queuing the
     * lossless file and showing the buy-first message.
     */
    private CountDownLatch countDownLatchBuyInfo = new CountDownLatch(1);
    /**
     * Created in both constructors; shown while details load and while batch loops issue their
     * calls.
     */
    private ProgressDialog pb = null;
    private boolean isMulDownload;
    private String bitDepth;
    /**
     * Time in milliseconds when a 512 order result last opened the VIP page; used to skip repeats
     * within 500 ms.
     */
    private long lastTime;
    private AlbumDetail mAlbumDetail;
    /**
     * When 1, album-detail responses trigger a purchase check, batch lossless downloads always go
     * through download24, and fetched album details overwrite each track's play URL.
     */
    private int comeForm;

    /**
     * 单曲下载
     */
    public DownloadListPopupWindow2(Activity activity, View pop, View parentView, long musicid, LoginPopupWindow loginPopupWindow, VipUserInfo vipUserInfo, AlbumDetail albumDetail) {
        // Binds the views of the layout from getLayoutView and wires the two rows and the confirm
        // button to onClick. For a signed-in account it asks vipUserInfo to load download and
        // stream quota data up front, which the 16-bit branches later gate on through
        // isLoadDataFinish.
        super(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentActivity = activity;
        this.parentView  = parentView;
        this.musicid = musicid;
        this.loginPopupWindow = loginPopupWindow;
        this.vipUserInfo = vipUserInfo;
        rl_mp3 = pop.findViewById(R.id.rl_mp3);
        rl_16bit = pop.findViewById(R.id.rl_16bit);
        iv_mp3_select = pop.findViewById(R.id.iv_mp3_select);
        iv_16bit_select = pop.findViewById(R.id.iv_16bit_select);
        tv_confirm = pop.findViewById(R.id.tv_confirm);
        tv_mp3_capacity = pop.findViewById(R.id.tv_mp3_capacity);
        tv_16bit_capacity = pop.findViewById(R.id.tv_16bit_capacity);
        iv_16bit_category = pop.findViewById(R.id.iv_16bit_category);


        pb_capacity = pop.findViewById(R.id.pb_capacity);
        pb_capacity.setMax(100);
        tv_used = pop.findViewById(R.id.tv_used);
        tv_available = pop.findViewById(R.id.tv_available);
        rl_mp3.setOnClickListener(this);
        rl_16bit.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_16bit_quality = pop.findViewById(R.id.tv_16bit_quality);
        //首次进入应该先获取一下被下载的状态信息，从服务器。
        String accountNo = getAccountNo();
        // The quota requests are skipped for a missing account or the guest account.
        if (accountNo != null  && !accountNo.equals("guest")) {
            vipUserInfo.processDownloadMealInfo(getAccountNo());
            vipUserInfo.processNewStreamMealInfo(getAccountNo());
        }

        // The album passed here may be null; show() replaces it with the fetched album detail, and
        // the download methods fetch one per track when it is still null.
        pb = new ProgressDialog(parentActivity);
        rl_mp3.setVisibility(View.GONE);
        mAlbumDetail = albumDetail;
    }

    /**
     * 专辑下载
     */
    public DownloadListPopupWindow2(Activity activity, View pop, View parentView, List<RMusic> rMusicList, LoginPopupWindow loginPopupWindow, VipUserInfo vipUserInfo, boolean isMulDownload, boolean isBought, AlbumDetail mAlbumDetail, int comeForm) {
        // Same view binding as the single-track constructor; isBought, isMulDownload and comeForm
        // are set only here, so the single-track constructor leaves them false, false and 0.
        super(pop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentActivity = activity;
        this.parentView  = parentView;
        this.rMusicList = rMusicList;
        this.loginPopupWindow = loginPopupWindow;
        this.vipUserInfo = vipUserInfo;
        this.isMulDownload = isMulDownload;
        this.isBought = isBought;
        this.comeForm = comeForm;
        rl_mp3 = pop.findViewById(R.id.rl_mp3);
        rl_16bit = pop.findViewById(R.id.rl_16bit);
        iv_mp3_select = pop.findViewById(R.id.iv_mp3_select);
        iv_16bit_select = pop.findViewById(R.id.iv_16bit_select);
        tv_mp3_capacity = pop.findViewById(R.id.tv_mp3_capacity);
        tv_16bit_capacity = pop.findViewById(R.id.tv_16bit_capacity);
        iv_16bit_category = pop.findViewById(R.id.iv_16bit_category);
        tv_confirm = pop.findViewById(R.id.tv_confirm);

        pb_capacity = pop.findViewById(R.id.pb_capacity);
        pb_capacity.setMax(100);
        tv_used = pop.findViewById(R.id.tv_used);
        tv_available = pop.findViewById(R.id.tv_available);
        tv_16bit_quality = pop.findViewById(R.id.tv_16bit_quality);
        rl_mp3.setOnClickListener(this);
        rl_16bit.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        String accountNo = getAccountNo();
        if (accountNo != null  && !accountNo.equals("guest")) {
            vipUserInfo.processDownloadMealInfo(DataManager.getInstance().getAccountno());
            vipUserInfo.processNewStreamMealInfo(DataManager.getInstance().getAccountno());
        }

        pb = new ProgressDialog(parentActivity);
        rl_mp3.setVisibility(View.GONE);
        this.mAlbumDetail = mAlbumDetail;
    }

    /**
     * Inflates the popup layout with no parent; pass the result as pop to a constructor so its
     * findViewById calls resolve.
     */
    public static View getLayoutView(Activity activity){
        return LayoutInflater.from(activity).inflate(R.layout.item_pop_download_list,null);
    }

    public void show(){
        // The dialog stays up until loadDataFinish or a request error cancels it.
        pb.show();
        initNavigationBarIfHas();
        this.setBackgroundDrawable(new ColorDrawable(0x0));
        this.setAnimationStyle(android.R.style.Animation_InputMethod);
        // Dims the whole activity window to 70% alpha; dismiss() sets it back to 1.
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
                     /*当弹出Popupwindow时，背景变半透明*/
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        // Anchored to the bottom of parentView's window and raised by y, so it sits above a
        // navigation bar when one was found.
        showAtLocation(parentView, Gravity.BOTTOM, 0, y);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            this.update();
        }
        // Starts the detail-then-album request chain that fills the sizes once both responses
        // arrive.
        this.processDetailMusic(musicid);
        long total = MemoryUtil.getSDCardTotal();
        long available = MemoryUtil.getSDCardAvailable();
        long used = total - available;
        tv_used.setText("已用：" + Formatter.formatFileSize(AppContext.getMyContext(), used));
        tv_available.setText("可用：" + Formatter.formatFileSize(AppContext.getMyContext(), available));
        // Percent of storage in use, truncated: with a total of 64 GB and 16 GB available, used is
        // 48 GB and 48 * 100 / 64 gives 75.
        int percentage = (int) (used * 100 / total);
        pb_capacity.setProgress(percentage);
    }

    public void showMulDownload(){
        initNavigationBarIfHas();
        this.setBackgroundDrawable(new ColorDrawable(0x0));
        this.setAnimationStyle(android.R.style.Animation_InputMethod);
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
         /*当弹出Popupwindow时，背景变半透明*/
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
        showAtLocation(parentView, Gravity.BOTTOM, 0, y);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            this.update();
        }
        //calculate pb-capacity
        long total = MemoryUtil.getSDCardTotal();
        long available = MemoryUtil.getSDCardAvailable();
        long used = total - available;
        tv_used.setText("已用：" + Formatter.formatFileSize(AppContext.getMyContext(), used));
        tv_available.setText("可用：" + Formatter.formatFileSize(AppContext.getMyContext(), available));
        int percentage = (int) (used * 100 / total);
        pb_capacity.setProgress(percentage);
        //calculate mp3 size
        double mp3Size = caculateMp3Size(rMusicList);
        tv_mp3_capacity.setText((int) mp3Size + "m");

        // Bit depth comes from the first track only and is kept in the field; an empty result
        // leaves the lossless size label and icon unchanged.
        bitDepth = getBitDepth();
        if (bitDepth.equals("16")) {
            double bit16Size = caculate16BitSize(rMusicList);
            tv_16bit_capacity.setText((int) bit16Size + "m");
            iv_16bit_category.setImageResource(R.drawable.icon_quality_16bit_selected);
        }
        if (bitDepth.equals("24")) {
            double bit24Size = caculate24BitSize(rMusicList);
            tv_16bit_capacity.setText((int) bit24Size + "m");
            iv_16bit_category.setImageResource(R.drawable.icon_quality_24bit_selected);
        }

    }

    @Override
    public void dismiss() {
        // Restores full window opacity before closing, undoing the dimming applied when the popup
        // was shown; every close path in this class goes through this override.
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        parentActivity.getWindow().setAttributes(lp);
        super.dismiss();
    }

    /**
     * Row taps only move the selection mark, and tapping the row that is already selected returns
     * at once; all real work happens on the confirm tap.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mp3:
                if (mp3_select) {
                    return;
                }
                mp3_select = true;
                bit_select = false;

                iv_16bit_select.setVisibility(View.GONE);
                iv_mp3_select.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_16bit:
                if (bit_select) {
                    return;
                }
                mp3_select = false;
                bit_select = true;

                iv_mp3_select.setVisibility(View.GONE);
                iv_16bit_select.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_confirm:
                // The stored flag gates every download; when it is false this tap only asks for
                // permission, and the user has to tap confirm again after granting it.
                if (DataManager.getInstance().getBoolean("hasPermission", false)) {
                    if (isMulDownload) {
                        if (mp3_select) {
                            pb.show();
                            // Batch mp3 runs on the shared executor, off the UI thread; the
                            // progress dialog and the popup close on the UI thread after the loop
                            // has issued a download call for each track.
                            QueryTask.executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < rMusicList.size(); i++) {
                                        download(rMusicList.get(i), 0);
                                    }
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            pb.dismiss();
                                            dismiss();
                                        }
                                    });
                                }
                            });
                        } else {
                            if (bit_select) {
                                if (Status.hasLogined()) {
                                    // comeForm 1 always takes the 24-bit path without reading bit
                                    // depth; otherwise the first track's depth picks download24 or
                                    // download16, and an empty depth does nothing.
                                    if (comeForm == 1) {
                                        download24(rMusicList);
                                    } else {
                                        String bitDepth = getBitDepth();
                                        if (bitDepth.equals("24")) {
                                            download24(rMusicList);
                                        } else if (bitDepth.equals("16")) {
                                            download16(rMusicList);
                                        }
                                    }

                                } else {
                                    dismiss();
                                    loginPopupWindow.show();
                                }
                            }
                        }


                    } else {
                        if (mp3_select) {
                            download(musicDetail, 0);
                            this.dismiss();
                        } else {
                            if (bit_select) {
                                if (Status.hasLogined()) {
                                    // musicDetail is set only by a successful detail response, so
                                    // a failed or still pending load ends here; break leaves the
                                    // switch.
                                    if (musicDetail == null) {
                                        ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                                        this.dismiss();
                                        break;
                                    }
                                    // Free tracks (price 0) go straight to an order with category
                                    // 2; priced tracks need their album in the purchase records.
                                    if (getBitDepth().equals("24")) {
                                        if (musicDetail.getPrice() == 0) {
                                            buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicDetail.getId(), new RMusic(musicDetail), 2);
                                        } else {
                                            getBuyInfo(musicDetail, 2);
                                        }
                                        this.dismiss();
                                    } else {
                                        // 16-bit requires the quota data to be loaded; then either
                                        // a remaining count above zero or VIP status places an
                                        // order with category 1, and anyone else is sent to the
                                        // VIP page. The null RMusic is fine because single mode
                                        // queues musicDetail in the order callback.
                                        if (vipUserInfo.isLoadDataFinish()) {
                                            if (vipUserInfo.getLeftcount() > 0) {
                                                buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicid, null, 1);
                                                this.dismiss();
                                            } else {
                                                if (vipUserInfo.isVip()) {
                                                    buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicid, null, 1);
                                                    this.dismiss();
                                                } else {
                                                    UIHelper.startVipWebViewActivity(parentActivity, true);
                                                    this.dismiss();
                                                }

                                            }
                                        } else {
                                            ToastHelper.getInstance().showShortToast("数据加载中，请稍候...");
                                            this.dismiss();
                                        }
                                    }
                                } else {
                                    this.dismiss();
                                    loginPopupWindow.show();
                                }
                            }
                        }
                    }
                } else {
                    checkPermission();
                }

                break;
        }
    }

    /**
     * Each id goes through processDetailMusic, so every response overwrites the shared musicDetail
     * and mAlbumDetail fields and counts down the latch; once the latch is at zero each later
     * response runs loadDataFinish again.
     */
    private void downloadPlaylist(List<RMusic> rMusicList, List<RMusic> unownedSongs) {
        this.dismiss();
        if (rMusicList.size() > 0) {
            QueryTask.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    Log.e(TAG, "downloadPlaylist --> ");
                    for (RMusic r  :rMusicList) {
                        processDetailMusic(r.getId());
                    }

                }
            });
        } else if (unownedSongs.size() > 0) {
        }
    }

    /**
     * Same gates as the single 16-bit path, applied once for the whole list: loaded data, then
     * remaining count or VIP. Orders are placed per track with category 1 and the track itself
     * passed along, which the batch branch of the order callback needs to queue it.
     */
    private void download16(List<RMusic> rMusicList) {
        if (vipUserInfo.isLoadDataFinish()) {
            if (vipUserInfo.getLeftcount() > 0) {
                this.dismiss();
                pb.show();
                QueryTask.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (RMusic rMusic : rMusicList) {
                            buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, rMusic.getId(), rMusic, 1);
                        }
                        parentActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Dismissed once the loop has issued every order call; the order
                                // responses are handled by their own callbacks.
                                pb.dismiss();
                            }
                        });
                    }
                });

            } else {
                if (vipUserInfo.isVip()) {
                    this.dismiss();
                    pb.show();
                    QueryTask.executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            for (RMusic rMusic : rMusicList) {
                                buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, rMusic.getId(), rMusic, 1);
                            }
                            parentActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pb.dismiss();
                                }
                            });
                        }
                    });

                } else {
                    UIHelper.startVipWebViewActivity(this.parentActivity, true);
                    this.dismiss();
                }
            }
        } else {
            this.dismiss();
            ToastHelper.getInstance().showShortToast("数据加载中，请稍候...");
        }
    }

    /**
     * No order or purchase check happens here; each track is queued as category 2 with an album
     * built from the track itself, so mAlbumDetail is not consulted.
     */
    private void download24(List<RMusic> rMusicList) {
        this.dismiss();
        QueryTask.executorService.execute(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "download24 --> ");
                for (int i = 0; i < rMusicList.size(); i++) {
                    download2(rMusicList.get(i), 2, new AlbumDetail(rMusicList.get(i)));
                }
            }
        });
    }

    private String getAccountNo() {
        String accountno = DataManager.getInstance().getAccountno();
        return accountno;
    }

    /**
     * On failure a retry message is shown, the dialog is cancelled and the chain stops. On success
     * the detail is stored and counted down before the album is requested, so the album response
     * supplies the second countdown.
     */
    private void processDetailMusic(long contentId) {

        Log.e(TAG, "processDetailMusic --> ");
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(contentId)), "processDetailMusic", new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                if (pb != null) {
                    pb.cancel();
                }
            }

            @Override
            public void onResponse(Call call, MusicDetail response) {
                Log.e(TAG, "processDetailMusic -onResponse-> ");
                musicDetail = response;
                countDown();
                processAlbumDetail(musicDetail);
            }


        });
    }

    /**
     * The request tag includes the album id and the current time, so each call gets its own tag.
     * The response replaces mAlbumDetail, even one passed to the constructor, and with comeForm 1
     * it also starts a 24-bit purchase check for this track.
     */
    private void processAlbumDetail(MusicDetail response) {
        Log.e(TAG, "processAlbumDetail --> ");
        String url = HttpHelper.getAlbumDetailUri(response.getAlbumid());
        OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest" + response.getAlbumid() + System.currentTimeMillis(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                if (pb != null) {
                    pb.cancel();
                }
            }

            @Override
            public void onResponse(Call call, AlbumDetail response2) {
                mAlbumDetail = response2;
                countDown();
                if (comeForm == 1) {
                    Log.e(TAG, "processAlbumDetail --> ");
                    getBuyInfo(response, 2);
                }
            }
        });
    }

    /**
     * 获取mp3下载链接
     */
    private String getMp3_download_url(MusicDetail response) {
        // Appends the download query built from the API key directly to the track's listen URL,
        // with no separator added here.
        StringBuffer sb2 = new StringBuffer();
        String apikey = HttpHelper.getApikey();
        sb2.append(response.getListenurl()).append(HttpHelper.getDownloadURL(apikey));
        return sb2.toString();
    }

    private String get16Bit_download_url(MusicDetail response) {
        return null;
    }

    /**
     * A CountDownLatch never goes below zero, so after the second call every further call still
     * sees zero and runs loadDataFinish again.
     */
    private void countDown() {
        if (countDownLatch != null) {
            countDownLatch.countDown();
            if (countDownLatch.getCount() == 0) {
                loadDataFinish();
            }
        }
    }

    /**
     * With a count of one, the first call decides: isBought queues musicDetail as category 2,
     * otherwise a buy-first message is shown, and the popup closes either way. Later calls see
     * zero and repeat that decision.
     */
    private void countDLBuyInfo() {
        if (countDownLatchBuyInfo != null) {
            countDownLatchBuyInfo.countDown();
            if (countDownLatchBuyInfo.getCount() == 0) {
                if (isBought) {
                    this.download(musicDetail, 2);
                    this.dismiss();
                } else {
                    ToastHelper.getInstance().showShortToast("请先购买在下载");
                    this.dismiss();
                }
            }
        }
    }

    private void loadDataFinish() {
        // Reads musicDetail, which processDetailMusic stores before its countdown. The mp3 size
        // goes to the mp3 label; a 16- or 24-bit file sets the lossless icon, size and quality
        // text, and if both kinds are listed the later one wins. Sizes are truncated, so 41.9
        // shows as 41m.
        List<AudioFile> list = musicDetail.getAudioFileList();
        for (AudioFile a : list) {
            if (a.isMp3()) {
                tv_mp3_capacity.setText((int) a.getSize() + "m");
            }
            if (a.is16Bit()) {
                has16bit = true;
                has24bit = false;
                iv_16bit_category.setImageResource(R.drawable.icon_quality_16bit_selected);
                tv_16bit_capacity.setText((int) a.getSize() + "m");
                tv_16bit_quality.setText("HiFi音质");
            }
            if (a.is24Bit()) {
                has16bit = false;
                has24bit = true;
                iv_16bit_category.setImageResource(R.drawable.icon_quality_24bit_selected);
                tv_16bit_capacity.setText((int) a.getSize() + "m");
                tv_16bit_quality.setText("母带音质");
            }
        }
        if (pb != null)
            pb.cancel();
    }

    /**
     * Counts the text from 0 up to number over two seconds, slowing toward the end; each frame
     * writes the current int value.
     */
    private void startNumberAnimator(int number, final TextView textView) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, number);
        valueAnimator.setDuration(2000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textView.setText((int) animation.getAnimatedValue() + "");
            }
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * Signs the play URL with the common parameters plus version=new, using the device key for the
     * current account, and parses the returned request result into YunOssInfo.
     */
    private YunOssInfo getYunOssInfoByPlayUrl(MusicDetail response) {
        String playurl = response.getPlayurl();
        Map<String, Object> params = Config.getCommonParams();
        params.put("version","new");
        String accountno = DataManager.getInstance().getAccountno();
        RequestResult requestResult = HttpHelper.getRequestResutlByGetDownload ( SignaturGenUtil.createurl( playurl, params, SignaturGenUtil.getAndSetDeviceKey(accountno)));
        YunOssInfo yunOssInfo = YunOssInfoUtil.getYunOssInfo(requestResult);
        return yunOssInfo;
    }

    /**
     * Builds its own parameter map instead of the common one, with a millisecond timestamp, signs
     * the track's download URL with the account's device key and parses the returned result.
     * buyMusicOrAlbum calls it from its worker thread.
     */
    private YunOssInfo getYunOssInfo(MusicDetail response) {
        String download_url = response.getDownloadUrl();
        String accountno = DataManager.getInstance().getAccountno();
        String andSetDeviceKey = SignaturGenUtil.getAndSetDeviceKey(accountno);
        Map<String, Object> commonParams = new HashMap<>();
        commonParams.put("accountNo", accountno);
        commonParams.put("apikey", accountno);
        commonParams.put("protocolver", 1.1);
        commonParams.put("terminaltype", Config.TERMINAL_TYPE);

        commonParams.put("timestamp", System.currentTimeMillis());
        commonParams.put("type", 20);
        commonParams.put("version","new");

        String url = SignaturGenUtil.createurl(download_url, commonParams, andSetDeviceKey);
        RequestResult requestResutlByGetDownload = HttpHelper.getRequestResutlByGetDownload(url);
        YunOssInfo result = YunOssInfoUtil.getYunOssInfo(requestResutlByGetDownload);
        return result;
    }


    /**
     * Runs on the shared executor and posts a form body with the order type, musicid as content
     * id, the account name and the device key to the signed order URL. Only an HTTP 200 with a
     * parsable body is acted on; any other status is dropped without a message.
     */
    private void buyMusicOrAlbum(int ordertype2ModelExpire) {
        QueryTask.executorService.submit(new Runnable() {
            @Override
            public void run() {
                String accountno = DataManager.getInstance().getAccountno();
                StringBuffer sb = new StringBuffer();
                String s = SignaturGenUtil.getAndSetDeviceKey(accountno);
                sb.append("ordertype").append("=").append(URLEncoder.encode("" + ordertype2ModelExpire)).append("&").append("contentid").append("=").append(URLEncoder.encode(musicid + ""))
                        .append("&").append("username").append("=").append(URLEncoder.encode(accountno)).append("&")
                        .append("password").append("=").append(URLEncoder.encode(s));
                String content = sb.toString();
                RequestResult resultpost = QueryTask.doPostInSameThread(SignaturGenUtil.createurl(Config.ORDER_ALBUM_MUSIC, Config.getCommonParams(), SignaturGenUtil.getAndSetDeviceKey(accountno)), content);
                int code = resultpost.getCode();
                final String result = resultpost.getResult();
                Gson gson = new Gson();
                if (code == HttpURLConnection.HTTP_OK) {

                    Type type = new TypeToken<Resultcode>() {

                    }.getType();
                    final Resultcode realresult = gson.fromJson(result, type);
                    if (realresult != null) {
                        final int code1 = realresult.getResultcode();
                        // Codes 5 and 30 fetch the storage info and then queue musicDetail as
                        // category 1 on the UI thread; 10 and 15 show their messages, 1 does
                        // nothing, and any other code shows the unknown-error message. Messages go
                        // through runOnUiThread because this runs on a worker.
                        switch (code1) {
                            case 1:
                                break;
                            case 5:
                            case 30:
                                yunOssInfo = getYunOssInfo(musicDetail);
                                Log.i("abc", yunOssInfo.toString());
                                if (parentActivity != null) {
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.getInstance().showShortToast("购买成功，正在下载...");
                                            download(musicDetail, 1);
                                        }
                                    });

                                }
                                break;
                            case 10:
                                if (parentActivity != null) {
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.getInstance().showShortToast("不是在售的商品");
                                        }
                                    });
                                }
                                break;
                            case 15:
                                if (parentActivity != null) {
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.getInstance().showShortToast("绑定用户无效");
                                        }
                                    });
                                }
                                break;
                            default:
                                if (parentActivity != null) {
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastHelper.getInstance().showShortToast("其它未知错误");
                                        }
                                    });
                                }
                                break;

                        }
                    }
                }
            }
        });
    }


    /**
     * The type argument becomes the download category when the order allows it. In batch mode the
     * passed RMusic is queued and a null one queues nothing; in single mode the musicDetail field
     * is queued and rMusic is ignored. The tag holds the content id, so each track of a batch gets
     * a distinct tag.
     */
    private void buySingleMusic(int ordertype, long contentid, RMusic rMusic, int type) {
        //单曲下载
        String accountno = DataManager.getInstance().getAccountno();

        Map<String, Object> commonParams = Config.getCommonParams();

        String create_url = SignaturGenUtil.createurl(Config.ORDER_ALBUM_MUSIC, commonParams, SignaturGenUtil.getAndSetDeviceKey(accountno));
        Map<String, String> map2 = new ArrayMap<>();
        map2.put("ordertype", String.valueOf(ordertype));
        map2.put("contentid", String.valueOf(contentid));
        map2.put("username", accountno);
        map2.put("type", "newDownload");
        Log.e(TAG, "buySingleMusic: " + create_url);
        OkHttpClientManager.gsonDFPostRequest(create_url,"buySingleMusic"+ contentid , map2, new OkHttpClientManager.GsonResultCallback<Resultcode>() {

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("请求数据发生" + id + "错误");
            }

            @Override
            public void onResponse(Call call, Resultcode response) {

                if (response != null) {
                    if (response.canDownload()) {
                        if (isMulDownload) {
                            if (rMusic != null) {
                                download(rMusic, type);
                            }
                        } else {
                            download(musicDetail, type);
                        }
                    } else {
                        // Orders that cannot download show a message for the listed codes; 512
                        // opens the VIP page at most once per 500 ms, so in a batch whose 512
                        // responses arrive 100 ms apart only the first opens it. The server's own
                        // text is shown afterwards in either mode.
                        int realcode = response.getRealCode();
                        switch (realcode) {
                            case 11:
                                ToastHelper.getInstance().showShortToast("没有权限或者过期");
                                break;
                            case 10:
                                ToastHelper.getInstance().showShortToast("不是在售的商品");
                                break;
                            case 512:
                                long curtimestamp = System.currentTimeMillis();
                                if (curtimestamp - lastTime > 500) {
                                    UIHelper.startVipWebViewActivity(parentActivity, false);
                                    lastTime = curtimestamp;
                                }
                                break;
                            case 15:
                                ToastHelper.getInstance().showShortToast("绑定用户无效");
                                break;
                        }
                        Log.e(TAG, "onResponse: resultcode.getRealResult()" + response.getRealResult() + " " + contentid);
                        if (!isMulDownload) {
                            ToastHelper.getInstance().showToastNotRepeat(response.getRealResult());
                        } else {
                            ToastHelper.getInstance().showToastNotRepeat(response.getRealResult());
                        }
                    }
                }

            }
        });
    }

    /**
     * Turns slashes into dashes, so "A/B" becomes "A-B"; every other character passes through.
     */
    public String formatFileName(String str) {
        return str.replace("/", "-");
    }

    /**
     * Uses the cached album detail when present; otherwise fetches it first, and the task is
     * queued only if that request succeeds.
     */
    private void download(MusicDetail musicDetail, int category) {
        if (mAlbumDetail != null) {
            download(musicDetail, category, mAlbumDetail);
        } else {
            getAlbumDetailAndDownload(musicDetail, category);
        }
    }

    /**
     * The tag includes the current time, so repeated calls for the same album each get their own
     * tag. On error the track is not queued and only a message is shown.
     */
    private void getAlbumDetailAndDownload(MusicDetail rMusics, int category) {
        String url = HttpHelper.getAlbumDetailUri(rMusics.getAlbumid());
        Log.e(TAG, "loadData:  getAlbumDetailUri " + url  );
        OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest" + rMusics.getAlbumid()+System.currentTimeMillis(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int code) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
            }

            @Override
            public void onResponse(Call call, AlbumDetail response) {
                download(rMusics, category, response);
            }
        });
    }

    /**
     * Hands the task to startDownloadTask on the caller's thread and posts only the message to the
     * UI thread, so it can run from a worker or a network callback.
     */
    private void download(MusicDetail rMusics, int category, AlbumDetail albumDetail) {
        DownloadAlbum downloadAlbum = new DownloadAlbum(albumDetail);

        DownloadTask task = new DownloadTask(rMusics, category, downloadAlbum);
        startDownloadTask(category,task);
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showShortToast("已加入下载列表");
            }
        });
    }

    /**
     * Leaves y unchanged on releases before KitKat or when the device reports no navigation bar.
     */
    public void initNavigationBarIfHas(){
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT){
            if(NavigationBarUtil.checkDeviceHasNavigationBar(parentActivity)){
                y = NavigationBarUtil.getNavigationBarHeight(parentActivity);
            }
        }
    }

    /**
     * Adds the sizes of every mp3 file across all tracks: two tracks of 10.5 and 8.2 give 18.7,
     * and an empty list gives 0.
     */
    public double caculateMp3Size(List<RMusic> rMusicList) {
        double result = 0;
        for (RMusic music : rMusicList) {
            List<AudioFile> audioFileList = music.getAudioFileList();
            for (AudioFile audioFile : audioFileList) {
                if (audioFile.isMp3()) {
                    result += audioFile.getSize();
                }
            }
        }
        return result;
    }

    /**
     * Same sum as caculateMp3Size, counting only 16-bit files.
     */
    public double caculate16BitSize(List<RMusic> rMusicList) {
        double result = 0;
        for (RMusic music : rMusicList) {
            List<AudioFile> audioFileList = music.getAudioFileList();
            for (AudioFile audioFile : audioFileList) {
                if (audioFile.is16Bit()) {
                    result += audioFile.getSize();
                }
            }
        }
        return result;
    }

    /**
     * Same sum as caculateMp3Size, counting only 24-bit files.
     */
    public double caculate24BitSize(List<RMusic> rMusicList) {
        double result = 0;
        for (RMusic music : rMusicList) {
            List<AudioFile> audioFileList = music.getAudioFileList();
            for (AudioFile audioFile : audioFileList) {
                if (audioFile.is24Bit()) {
                    result += audioFile.getSize();
                }
            }
        }
        return result;
    }

    /**
     * Batch counterpart of the MusicDetail overload; comeForm only matters when the album has to
     * be fetched.
     */
    private void download(RMusic rMusics, int category) {
        if (mAlbumDetail != null) {
            download(rMusics, category, mAlbumDetail);
        } else {
            getAlbumDetailAndDownload(rMusics, category);
        }
    }

    /**
     * Skips the mAlbumDetail check and always uses the album passed in.
     */
    private void download2(RMusic rMusic, int category, AlbumDetail albumDetail) {
        download(rMusic, category, albumDetail);
    }

    /**
     * Unlike the MusicDetail variant, the tag has only the album id and no timestamp.
     */
    private void getAlbumDetailAndDownload(RMusic rMusics, int category) {
        String url = HttpHelper.getAlbumDetailUri(rMusics.getAlbumid());
        Log.e(TAG, "getAlbumDetailAndDownload id--> " +rMusics.getId()  );
        OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest" + rMusics.getAlbumid(),new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int code) {
                // On failure nothing is queued for this track; the error is logged and a message is
                // shown.
                Log.e(TAG, "loadData:  onError -->" + e.getMessage() + " ;code: "  + code);
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
            }

            @Override
            public void onResponse(Call call, AlbumDetail response) {
                Log.e(TAG, "getAlbumDetailAndDownload id-2-> " +rMusics.getId()  );
                // With comeForm 1 the track's play URL is replaced by the one listed for the same
                // id in the album; break leaves only the inner loop, so later disks are still
                // scanned. Other values queue the track as given.
                if (comeForm == 1) {
                    for (int i = 0; i < response.getDisks().size(); i++) {
                        for (int j = 0; j < response.getDisks().get(i).getMusics().size(); j++) {
                            if (rMusics.getId().equals(response.getDisks().get(i).getMusics().get(j).getId())) {
                                rMusics.setPlayUrl(response.getDisks().get(i).getMusics().get(j).getPlayUrl());
                                break;
                            }
                        }
                    }
                    Log.e(TAG, "getAlbumDetailAndDownload url--> " + rMusics.getPlayUrl());
                    download(rMusics, category, response);
                } else {
                    download(rMusics, category, response);
                }
            }
        });
    }

    /**
     * Queues the task on the caller's thread; the message is posted to the UI thread and shown
     * only when this track's id compares equal to that of the last entry in rMusicList.
     */
    private void download(RMusic rMusics, int category, AlbumDetail albumDetail) {
        Log.e(TAG, "download:  rMusics -->" + rMusics.getId());
        Log.e(TAG, "download:  rMusics -url->" + rMusics.getPlayUrl());
        DownloadAlbum downloadAlbum = new DownloadAlbum(albumDetail);

        DownloadTask task = new DownloadTask(rMusics, category, downloadAlbum);
        startDownloadTask(category, task);
        parentActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (rMusics.getId() == rMusicList.get(rMusicList.size() - 1).getId()) {
                    ToastHelper.getInstance().showShortToast("已加入下载列表");
                }

            }
        });
    }

    // category: 0 mp3, 1 16bit, 2 24bit; an existing mp3 task is replaced by the higher quality one
    private void startDownloadTask(int category, DownloadTask task) {
        // Looks up any stored task for this music id. A lossless request over a stored mp3 task
        // rewrites the record with the new task, cancels and removes the old one from the active
        // map if present, and deletes its file. Category 0, or a stored task that is not mp3,
        // skips this: a stored 16-bit task with a new 24-bit request is left as is. Either way a
        // notification is sent, a listener registered and the task started.
        DownloadTask t = DBManager.getInstance().getDownloadTaskByMusicId(task.getMusicId());
        switch (category) {
            case 1:
                if (t == null || t.getCategory() != 1) {
                    if (t != null && t.getCategory() == 0) {
                        DBManager.getInstance().updateDownloadTask(task);
                        if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(t)) {
                            DownloadTaskManager.getInstance().cancelledDownloadTask(t);
                            DownloadTaskManager.getInstance().getmDownloadMap().remove(t);
                        }
                        DownloadTaskManager.getInstance().deleteDownloadTaskFile(t);
                    }

                }
                break;
            case 2:
                if (t == null || t.getCategory() != 2) {
                    if (t != null && t.getCategory() == 0) {
                        DBManager.getInstance().updateDownloadTask(task);
                        if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(t)) {
                            DownloadTaskManager.getInstance().cancelledDownloadTask(t);
                            DownloadTaskManager.getInstance().getmDownloadMap().remove(t);
                        }
                        DownloadTaskManager.getInstance().deleteDownloadTaskFile(t);
                    }

                }
                break;
        }

        new DownloadNotificationListener(AppContext.getMyContext(), task).sendNotification();
        DownloadTaskManager.getInstance().registerListener(task, new DownloadNotificationListener(AppContext.getMyContext(), task));

        DownloadTaskManager.getInstance().startDownload(task);
    }

    /**
     * Scans the audio files in order and keeps the last lossless match: 16-bit then 24-bit files
     * give "24", and no lossless file gives an empty string. Batch mode reads only the first track
     * and needs a non-empty list; single mode needs musicDetail loaded.
     */
    private String getBitDepth() {
        String result = "";
        if (isMulDownload) {
            for (AudioFile audioFile : rMusicList.get(0).getAudioFileList()) {
                if (audioFile.is16Bit()) {
                    result = "16";
                } else if (audioFile.is24Bit()) {
                    result = "24";
                }
            }
        } else {
            for (AudioFile audioFile : musicDetail.getAudioFileList()) {
                if (audioFile.is16Bit()) {
                    result = "16";
                } else if (audioFile.is24Bit()) {
                    result = "24";
                }
            }
        }
        return result;
    }

    /**
     * Compares each purchase record's album id with the album of the musicDetail field, not of the
     * passed track. The first match marks that album in the bought-24-bit map and queues the
     * passed track with bitdepth as category; no match, or an empty list, shows the buy-first
     * message.
     */
    private void getBuyInfo(MusicDetail rMusic, int bitdepth) {
        Log.e(TAG, "getBuyInfo --> ");
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getBuyInfoRecordUrl(), "getBuyInfoRecord + Downloadlistpopup", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "onError: ");
                Log.e(TAG, "getBuyInfo -onError-> ");
                ToastHelper.getInstance().showShortToast("网络错误");
            }

            @Override
            public void onResponse(Call call, List<BoughtItemInfo> response) {
                //先判断整张专辑是否已经购买了
                long albumid = musicDetail.getAlbumid();

                Log.e(TAG, "getBuyInfo -2-> ");
                for (BoughtItemInfo boughtItemInfo : response) {
                    if (boughtItemInfo.getAlbumId() == albumid) {
                        DataManager.getInstance().getBought24bitArray().put(albumid, true);
                        Log.e(TAG, "getBuyInfo -3-> ");
                        download(rMusic, bitdepth);
                        return;
                    }
                }
                ToastHelper.getInstance().showShortToast("请先购买再下载");
            }
        });
    }
    /**
     * Asks for all-files storage access and stores the outcome in the hasPermission flag read by
     * the confirm tap. A partial grant stores false and asks for a manual grant; onDenied leaves
     * the flag as it was. No download starts from here.
     */
    private void checkPermission() {
        XXPermissions.with(parentActivity)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            DataManager.getInstance().putBoolean("hasPermission", true);
                        } else {
                            DataManager.getInstance().putBoolean("hasPermission", false);
                            ToastHelper.getInstance().showShortToast("请在应用管理手动授予存储权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                    }
                });
    }
}
