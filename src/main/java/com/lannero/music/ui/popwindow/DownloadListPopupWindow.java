/*
 * Shows a bottom sheet where the user picks a download quality for one track or for a batch of
 * tracks, then orders and queues the downloads. In single-track mode show() fetches the track
 * detail and then its album, and loadDataFinish() fills the size and quality labels once both
 * replies are in. Batch mode uses showMulDownload() and sums sizes over the RMusic list it already
 * holds. Tapping confirm checks the storage-permission flag, login state, purchase state and VIP
 * quota before calling buySingleMusic() or download(). Each queued task reaches
 * startDownloadTask(), which reconciles it with any stored task for the same music id, registers a
 * notification listener and starts the download.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

/**
 * 下载音质选择Popup
 */
public class DownloadListPopupWindow extends PopupWindow implements View.OnClickListener {
    private static final String TAG = "DownloadListPopupWindow";
    /**
     * Sent as the ordertype field of each order request that buySingleMusic() builds.
     */
    private static final int ORDER_TYPE_TRACK_DOWNLOAD = 0x5;
    private RelativeLayout rl_mp3, rl_16bit;
    private ImageView iv_mp3_select, iv_16bit_select, iv_16bit_category;
    private TextView tv_confirm, tv_mp3_capacity, tv_16bit_capacity, tv_used, tv_available;
    private ProgressBar pb_capacity;
    /**
     * onClick() sets mp3_select and bit_select as a pair, so exactly one of them is true. The
     * lossless row starts out selected, and the constructors hide the MP3 row, so the confirm
     * button takes the lossless paths unless that row is shown again.
     */
    private boolean mp3_select = false;
    private boolean bit_select = true;
    private TextView tv_16bit_quality;

    private boolean has16bit = false;
    private boolean has24bit = false;

    private YunOssInfo yunOssInfo = null;

    /**
     * Counts the two replies show() waits for: the track detail and its album. countDown() calls
     * loadDataFinish() when the count reaches zero. Nothing awaits this latch; it serves only as a
     * counter.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(2);
    private CountDownLatch countDownLatchBuyInfo = new CountDownLatch(1);
    /**
     * Filled by processDetailMusic(). The single-track confirm paths and getBitDepth() read it, so
     * in single mode it must be set before the user confirms.
     */
    private MusicDetail musicDetail;
    /**
     * Album used to build each DownloadAlbum. When it is null, download() first fetches the album
     * by the track's album id. show() replaces it with the album it fetches.
     */
    private AlbumDetail mAlbumDetail;
    /**
     * One progress dialog, shared by the detail load in show() and by the batch loops in
     * onClick().
     */
    private ProgressDialog pb = null;

    private long musicid;
    private VipUserInfo vipUserInfo;
    private LoginPopupWindow loginPopupWindow;

    private Activity parentActivity;
    private View parentView;
    /**
     * Bottom offset passed to showAtLocation(). initNavigationBarIfHas() sets it to the
     * navigation-bar height; it stays 0 on devices without a navigation bar.
     */
    private int y;

    /**
     * Time of the last VIP page launch triggered by a 512 reply. buySingleMusic() compares against
     * it so the page opens at most once in any 500 ms.
     */
    private long lastTime;

    /**
     * 批量下载
     */
    private boolean isMulDownload;
    /**
     * Tracks of a batch; the list is empty in single mode. Batch paths and getBitDepth() read
     * index 0, so batch callers must pass at least one track.
     */
    private List<RMusic> rMusicList = new ArrayList<>();
    /**
     * Batch only. When true, the 24-bit confirm path skips ordering and downloads each track
     * straight away.
     */
    private boolean isBought = false;
    private String mp3_download_url;
    private String bit16_download_url;

    /**
     * Depth string last computed by showMulDownload(). onClick() computes its own local copy
     * instead of reading this field.
     */
    private String bitDepth;

    //单曲下载
    public DownloadListPopupWindow(final Activity activity, final View view, View parentView, long musicid, final LoginPopupWindow loginPopupWindow, VipUserInfo vipUserInfo, AlbumDetail mAlbumDetail) {
        // Single-track constructor. view must be the layout returned by getLayoutView(), because
        // every control is looked up in it. The 16-bit paths in onClick() later read the VIP meal
        // info refreshed below, through isLoadDataFinish(), getLeftcount() and isVip().
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parentActivity = activity;
        this.parentView = parentView;
        this.musicid = musicid;
        this.loginPopupWindow = loginPopupWindow;
        this.vipUserInfo = vipUserInfo;
        rl_mp3 = (RelativeLayout) view.findViewById(R.id.rl_mp3);
        rl_16bit = (RelativeLayout) view.findViewById(R.id.rl_16bit);
        iv_mp3_select = (ImageView) view.findViewById(R.id.iv_mp3_select);
        iv_16bit_select = (ImageView) view.findViewById(R.id.iv_16bit_select);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        /**
         * 容量
         */
        tv_mp3_capacity = view.findViewById(R.id.tv_mp3_capacity);
        tv_16bit_capacity = view.findViewById(R.id.tv_16bit_capacity);
        iv_16bit_category = view.findViewById(R.id.iv_16bit_category);
        pb_capacity = view.findViewById(R.id.pb_capacity);
        // Progress is a percentage. show() and showMulDownload() compute it as used * 100 / total.
        pb_capacity.setMax(100);
        tv_used = view.findViewById(R.id.tv_used);
        tv_available = view.findViewById(R.id.tv_available);

        // Both quality rows and the confirm button route to onClick(), which switches on the view
        // id.
        rl_mp3.setOnClickListener(this);
        rl_16bit.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);
        tv_16bit_quality = view.findViewById(R.id.tv_16bit_quality);

        // A null account or the guest account skips the refresh and leaves vipUserInfo as it was
        // passed in.
        String accountno = getAccountNo();
        if (accountno != null && !accountno.equals("guest")) {
            vipUserInfo.processDownloadMealInfo(getAccountNo());
            vipUserInfo.processNewStreamMealInfo(getAccountNo());
        }
        pb = new ProgressDialog(activity);
        // Hiding the MP3 row leaves the lossless choice as the only visible option; bit_select
        // already marks it.
        rl_mp3.setVisibility(View.GONE);

        // May be null. In that case download() looks the album up for each track.
        this.mAlbumDetail = mAlbumDetail;
    }

    //批量下载
    public DownloadListPopupWindow(final Activity activity, final View view, View parentView, List<RMusic> rMusicList, final LoginPopupWindow loginPopupWindow, VipUserInfo vipUserInfo, boolean isMulDownload, boolean isBought, AlbumDetail mAlbumDetail) {
        // Batch constructor. It sets the same controls and listeners as the single-track
        // constructor but stores the track list and purchase flag instead of a music id, so
        // musicid stays 0. Batch callers use showMulDownload(), which makes no network request.
        super(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parentActivity = activity;
        this.parentView = parentView;
        this.rMusicList = rMusicList;
        this.loginPopupWindow = loginPopupWindow;
        this.vipUserInfo = vipUserInfo;
        this.isMulDownload = isMulDownload;
        this.isBought = isBought;
        rl_mp3 = (RelativeLayout) view.findViewById(R.id.rl_mp3);
        rl_16bit = (RelativeLayout) view.findViewById(R.id.rl_16bit);
        iv_mp3_select = (ImageView) view.findViewById(R.id.iv_mp3_select);
        iv_16bit_select = (ImageView) view.findViewById(R.id.iv_16bit_select);
        /**
         * 容量
         */
        tv_mp3_capacity = view.findViewById(R.id.tv_mp3_capacity);
        tv_16bit_capacity = view.findViewById(R.id.tv_16bit_capacity);
        iv_16bit_category = view.findViewById(R.id.iv_16bit_category);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        pb_capacity = view.findViewById(R.id.pb_capacity);
        pb_capacity.setMax(100);
        tv_used = view.findViewById(R.id.tv_used);
        tv_available = view.findViewById(R.id.tv_available);
        tv_16bit_quality = view.findViewById(R.id.tv_16bit_quality);

        rl_mp3.setOnClickListener(this);
        rl_16bit.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        String accountno = getAccountNo();
        if (accountno != null && !accountno.equals("guest")) {
            // getAccountNo() returns the same DataManager value, so both constructors refresh the
            // same account.
            vipUserInfo.processDownloadMealInfo(DataManager.getInstance().getAccountno());
            vipUserInfo.processNewStreamMealInfo(DataManager.getInstance().getAccountno());
        }
        pb = new ProgressDialog(activity);
        rl_mp3.setVisibility(View.GONE);

        this.mAlbumDetail = mAlbumDetail;
    }

    /**
     * Inflates the popup layout with no parent, so the root's layout params are not applied. Pass
     * the result as view to a constructor.
     */
    public static View getLayoutView(Activity mActivity) {
        return LayoutInflater.from(mActivity).inflate(
                R.layout.item_pop_download_list, null);
    }

    /**
     * Opens the single-track popup above the navigation bar, dims the activity to 70% alpha and
     * starts the detail and album requests. It then fills the storage bar from the SD card totals.
     */
    public void show() {
        // The dialog stays up until loadDataFinish() cancels it, which needs both the detail and
        // the album responses, or until either request fails.
        pb.show();
        // Must run before showAtLocation() so that y already holds the navigation-bar height.
        initNavigationBarIfHas();
        // A fully transparent drawable (ARGB 0) lets the layout's own background show through.
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(android.R.style.Animation_InputMethod);
        //调节亮度
        WindowManager.LayoutParams params = parentActivity.getWindow().getAttributes();
        // dismiss() sets alpha back to 1, so any path that closes the popup must go through it to
        // restore the activity.
        params.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(params);
        setOutsideTouchable(true);
        setFocusable(true);
        // Anchored to the bottom of parentView and raised by y, so the sheet sits above the
        // navigation bar.
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0 + y);
        // Below Android 7.0, update() is called after showing so the window picks up the focus and
        // touch settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            update();
        }
        // Starts the detail request. Its reply chains the album request, and the album reply
        // completes the count that triggers loadDataFinish().
        processDetailMusic();

        /**
         * 计算内存
         */
        long totalSize = MemoryUtil.getSDCardTotal();
        long availableRomSize = MemoryUtil.getSDCardAvailable();
        long usedSize = totalSize - availableRomSize;
        tv_used.setText("已用：" + Formatter.formatFileSize(AppContext.getMyContext(),usedSize));
        tv_available.setText("可用：" + Formatter.formatFileSize(AppContext.getMyContext(),availableRomSize));

        // Example: a total of 64 GB with 16 GB available gives 48 GB used, so progress is 48 * 100
        // / 64 = 75. The multiplication is done in long before the cast, so large byte counts do
        // not overflow int.
        int progress = (int) (usedSize * 100 / totalSize);
        pb_capacity.setProgress(progress);

    }

    /**
     * Batch version of show(). It sets up the window and storage bar the same way but shows no
     * dialog and makes no request; sizes come from the RMusic list already in hand.
     */
    public void showMulDownload() {
        initNavigationBarIfHas();
        setBackgroundDrawable(new ColorDrawable(0));
        setAnimationStyle(android.R.style.Animation_InputMethod);
        //调节亮度
        WindowManager.LayoutParams params = parentActivity.getWindow().getAttributes();
        params.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(params);
        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parentView, Gravity.BOTTOM, 0, 0 + y);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            update();
        }

        /**
         * 计算内存
         */
        long totalSize = MemoryUtil.getSDCardTotal();
        long availableRomSize = MemoryUtil.getSDCardAvailable();
        long usedSize = totalSize - availableRomSize;

        tv_used.setText("已用：" + Formatter.formatFileSize(AppContext.getMyContext(),usedSize));
        tv_available.setText("可用：" + Formatter.formatFileSize(AppContext.getMyContext(),availableRomSize));
        // Same percentage formula as in show().
        int progress = (int) (usedSize * 100 / totalSize);
        pb_capacity.setProgress(progress);
        /**
         * 容量
         */
        tv_mp3_capacity.setText((int) caculateMp3Size(rMusicList) + "m");

        // Read from the first track only. An empty result matches neither branch, so the lossless
        // size and icon keep their layout defaults.
        bitDepth = getBitDepth();
        if (bitDepth.equals("16")) {
            tv_16bit_capacity.setText((int) caculate16BitSize(rMusicList) + "m");
            iv_16bit_category.setImageResource(R.drawable.icon_quality_16bit_selected);
        } else if (bitDepth.equals("24")) {
            tv_16bit_capacity.setText((int) caculate24BitSize(rMusicList) + "m");
            iv_16bit_category.setImageResource(R.drawable.icon_quality_24bit_selected);
        }

    }

    /**
     * Restores full activity alpha before closing, undoing the dimming done when the popup is
     * shown. Several confirm paths call this more than once; a repeat call sets alpha to 1 again.
     */
    @Override
    public void dismiss() {
        WindowManager.LayoutParams params = parentActivity.getWindow().getAttributes();
        params.alpha = 1f;
        parentActivity.getWindow().setAttributes(params);
        super.dismiss();
    }

    /**
     * Handles the two quality rows and the confirm button. Confirm first requires the stored
     * hasPermission flag. It then branches on batch or single mode and on MP3 or lossless. For
     * lossless it also checks login and bit depth: 24-bit needs a purchase or a free price, and
     * 16-bit needs VIP quota or VIP status.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_mp3:
                // Tapping the row that is already selected does nothing.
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
                // Without the flag, checkPermission() runs instead and nothing is downloaded. The
                // user has to tap confirm again after granting.
                if (DataManager.getInstance().getBoolean("hasPermission", false)) {
                    if (isMulDownload) {//多选下载
                        if (mp3_select) {
                            // The loop runs on the shared executor to keep per-track work off the
                            // UI thread. download() may also start album requests whose replies
                            // arrive after this dialog and the popup have closed.
                            pb.show();
                            QueryTask.executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Category 0 is MP3 in startDownloadTask().
                                    for (int i = 0; i < rMusicList.size(); i++) {
                                        download(rMusicList.get(i), 0);
                                    }
                                    parentActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runs after the loop has handed every track to
                                            // download(), and closes both the dialog and the
                                            // popup.
                                            pb.dismiss();
                                            dismiss();
                                        }
                                    });
                                }
                            });

                        } else if (bit_select) {
                            // A signed-out user gets the login popup instead.
                            if (Status.hasLogined()) {
                                String bitDepth = getBitDepth();
                                // The depth comes from the first track of the batch, so all tracks
                                // are treated alike.
                                if (bitDepth.equals("24")) {
                                    dismiss();
                                    // When the caller passes isBought, ordering is skipped and
                                    // each track goes straight to download() as category 2, which
                                    // is 24-bit.
                                    if (isBought) {
                                        dismiss();
                                        pb.show();
                                        //下载
                                        QueryTask.executorService.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                for (int i = 0;i < rMusicList.size();i++) {
                                                    download(rMusicList.get(i), 2);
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
                                        // Only the first track's price is checked. A price of 0
                                        // lets the whole batch be ordered track by track;
                                        // otherwise the user is told to buy first and nothing is
                                        // queued.
                                        if (rMusicList.get(0).getPrice() == 0) {
                                            dismiss();
                                            //直接买
                                            pb.show();
                                            QueryTask.executorService.execute(new Runnable() {
                                                @Override
                                                public void run() {
                                                    for (int i = 0;i < rMusicList.size();i++) {
                                                        // Because isMulDownload is true, each order's reply
                                                        // calls download(rMusic, 2) itself if the reply
                                                        // allows downloading.
                                                        buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, rMusicList.get(i).getId(), rMusicList.get(i), 2);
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
                                            dismiss();
                                            ToastHelper.getInstance().showShortToast("请先购买再下载");
                                            return;
                                        }
                                    }
                                } else if (bitDepth.equals("16")) {
                                    // The VIP info refreshed in the constructor must have arrived.
                                    // Until it has, the popup closes with a please-wait message
                                    // and nothing is ordered.
                                    if (vipUserInfo.isLoadDataFinish()) {
                                        // Remaining quota above 0, or VIP status, lets each track
                                        // be ordered with bit depth 1. Anyone else is sent to the
                                        // VIP web page.
                                        if (vipUserInfo.getLeftcount() > 0) {
                                            dismiss();
                                            pb.show();
                                            //下载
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
                                            if (vipUserInfo.isVip()) {
                                                dismiss();

                                                pb.show();
                                                //下载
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
                                                // The second argument is true here, while
                                                // buySingleMusic() passes false when it opens the
                                                // same page on a 512 reply.
                                                UIHelper.startVipWebViewActivity(parentActivity, true);
                                                dismiss();
                                            }
                                        }
                                    } else {
                                        dismiss();
                                        ToastHelper.getInstance().showShortToast("数据加载中，请稍候...");
                                    }

                                }
                            } else {
                                dismiss();
                                loginPopupWindow.show();
                            }
                        }
                    } else {//单曲下载
                        // A single-track MP3 needs no order and downloads musicDetail directly.
                        if (mp3_select) {
                            //mp3格式下载
                            download(musicDetail, 0);
                            dismiss();
                        } else if (bit_select) {//引导用户充值
                            if (Status.hasLogined()) {
                                String bitDepth = getBitDepth();
                                if (bitDepth.equals("24")) {

                                    // A free 24-bit track is ordered at once. A priced one is
                                    // downloaded only if getBuyInfo() finds its album in the
                                    // purchase records.
                                    if (musicDetail.getPrice() == 0) {
                                        // new RMusic(musicDetail) fills a parameter that
                                        // buySingleMusic() ignores in single mode.
                                        buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicDetail.getId(), new RMusic(musicDetail), 2);
                                    } else {
                                        getBuyInfo(musicDetail, 2);
                                    }
                                    // The popup closes right away; the order or the purchase
                                    // lookup reports back through toasts.
                                    dismiss();
                                } else {
                                    if (vipUserInfo.isLoadDataFinish()) {
                                        if (vipUserInfo.getLeftcount() > 0) {
                                            // Passing null is accepted because, in single mode, a
                                            // successful reply downloads musicDetail.
                                            buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicid, null, 1);
                                            dismiss();
                                        } else {
                                            if (vipUserInfo.isVip()) {
                                                buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicid, null, 1);
                                                dismiss();
                                            } else {
                                                com.lannero.music.ui.UIHelper.startVipWebViewActivity(parentActivity, true);
                                                dismiss();
                                            }

                                        }

                                    } else {
                                        ToastHelper.getInstance().showShortToast("数据加载中，请稍候...");
                                        dismiss();
                                    }

                                }
                            } else {
                                dismiss();
                                loginPopupWindow.show();
                            }

                        }
                    }

                } else {
                    checkPermission();
                }
                break;
            default:
                break;
        }
    }



    private String getAccountNo() {
        return DataManager.getInstance().getAccountno();
    }

    /**
     * Requests the detail for musicid. On failure it cancels the dialog and closes the popup. On
     * success it stores the detail, takes the first of the two latch counts and starts the album
     * request.
     */
    private void processDetailMusic() {
        String url = HttpHelper.getMusicDetailUri(String.valueOf(musicid));
        OkHttpClientManager.gsonDFGetRequest(url, "processDetailMusic", new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                if (pb != null) {
                    pb.cancel();
                }
                DownloadListPopupWindow.this.dismiss();
            }

            @Override
            public void onResponse(Call call, MusicDetail response) {
                // Stored before countDown(), so loadDataFinish() can read its audio files.
                musicDetail = response;
                countDown();

                /**
                 * 获取专辑信息
                 */
                processAlbumDetail(musicDetail);

            }
        });
    }

    /**
     * Fetches the album of the loaded track and takes the second latch count. The tag includes the
     * current time, so each call's tag differs. On failure only the dialog is cancelled: the popup
     * stays open and the count stays at 1, so loadDataFinish() does not run and the size labels
     * keep their defaults.
     */
    private void processAlbumDetail(MusicDetail musicDetail) {
        String url = HttpHelper.getAlbumDetailUri(musicDetail.getAlbumid());
        OkHttpClientManager.gsonDFGetRequest(url, "getAlbumDetailRequest" + musicDetail.getAlbumid() + System.currentTimeMillis(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                if (pb != null) {
                    pb.cancel();
                }
            }

            @Override
            public void onResponse(Call call, AlbumDetail albumDetail) {
                // Replaces any album passed to the constructor, so later downloads use this one.
                mAlbumDetail = albumDetail;
                countDown();
            }
        });

    }

    private String getMp3_download_url(MusicDetail musicDetail) {
        return musicDetail.getListenurl() + HttpHelper.getDownloadURL(HttpHelper.getApikey());
    }

    private String get16Bit_download_url(MusicDetail musicDetail) {
        return null;
    }


    /**
     * Called from both replies. When the second reply arrives the count reaches 0 and
     * loadDataFinish() runs.
     */
    private void countDown() {
        if (countDownLatch != null) {
            countDownLatch.countDown();
            if (countDownLatch.getCount() == 0) {
                loadDataFinish();
            }
        }
    }

    private void countDLBuyInfo() {
        if (countDownLatchBuyInfo != null) {
            countDownLatchBuyInfo.countDown();
            if (countDownLatchBuyInfo.getCount() == 0) {
                if (isBought) {
                    download(musicDetail, 2);
                    dismiss();
                } else {
                    ToastHelper.getInstance().showShortToast("请先购买在下载");
                    dismiss();
                }
            }
        }
    }


    /**
     * Fills the size and quality labels from the track's audio files, then cancels the dialog.
     * Files are checked in list order and later matches overwrite earlier ones. For example, a
     * 16-bit file followed by a 24-bit file leaves the row showing the 24-bit icon, size and
     * master-quality label.
     */
    private void loadDataFinish() {
        for (AudioFile audioFile : musicDetail.getAudioFileList()) {
            if (audioFile.isMp3()) {
                // Sizes are truncated to whole units, so 35.8 is shown as 35m.
                tv_mp3_capacity.setText((int) audioFile.getSize() + "m");
            }
            if (audioFile.is16Bit()) {
                has16bit = true;
                has24bit = false;
                iv_16bit_category.setImageResource(R.drawable.icon_quality_16bit_selected);
                tv_16bit_capacity.setText((int)audioFile.getSize() + "m");
                tv_16bit_quality.setText("HiFi音质");
            }
            if (audioFile.is24Bit()) {
                has16bit  =false;
                has24bit = true;
                iv_16bit_category.setImageResource(R.drawable.icon_quality_24bit_selected);
                tv_16bit_capacity.setText((int)audioFile.getSize() + "m");
                tv_16bit_quality.setText("母带音质");
            }

        }
        // The dialog is cancelled only here or in a failed-request callback.
        if (pb != null) {
            pb.cancel();
        }
    }

    /**
     * 动画
     */
    private void startNumberAnimator(int value, final TextView tv) {
        ValueAnimator animator = ValueAnimator.ofInt(0, value);
        animator.setDuration(2000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                String str = animation.getAnimatedValue() + "";
                tv.setText(str);
            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /**
     * 通过播放地址获取云存储信息
     */
    private YunOssInfo getYunOssInfoByPlayUrl(MusicDetail musicDetail) {
        String url = musicDetail.getPlayurl();
        Map<String, Object> commonParams = Config.getCommonParams();
        commonParams.put("version", "new");
        String complete_url = SignaturGenUtil.createurl(url, commonParams, SignaturGenUtil.getAndSetDeviceKey(DataManager.getInstance().getAccountno()));
        return YunOssInfoUtil.getYunOssInfo(HttpHelper.getRequestResutlByGetDownload(complete_url));
    }

    /**
     * 获取下载url
     */
    private YunOssInfo getYunOssInfo(MusicDetail musicDetail) {
        String url = musicDetail.getDownloadUrl();
        String accountno = DataManager.getInstance().getAccountno();
        String password = SignaturGenUtil.getAndSetDeviceKey(accountno);

        Map<String, Object> parammap = new HashMap<String, Object>();
        parammap.put("accountNo",accountno);
        parammap.put("apikey",accountno);
        parammap.put("protocolver", 1.1);
        parammap.put("terminaltype", Config.TERMINAL_TYPE);
        parammap.put("timestamp",System.currentTimeMillis());
        parammap.put("type",20);
        parammap.put("version","new");
        String complete_url = SignaturGenUtil.createurl(url, parammap, password);
        return YunOssInfoUtil.getYunOssInfo(HttpHelper.getRequestResutlByGetDownload(complete_url));
    }


    //订购音乐或者专辑
    private void buyMusicOrAlbum(final int type) {
        QueryTask.executorService.submit(new Runnable() {
            @Override
            public void run() {

                String accountNo = DataManager.getInstance().getAccountno();
                String password = SignaturGenUtil.getAndSetDeviceKey(accountNo);
                StringBuffer sb = new StringBuffer();
                sb.append("ordertype").append("=").append(URLEncoder.encode("" + type)).append("&").append("contentid").append("=").append(URLEncoder.encode("" + musicid)).append("&").append("username").append("=").append(URLEncoder.encode(accountNo)).append("&").append("password").append("=").append(URLEncoder.encode(password));

                RequestResult resultBean = QueryTask.doPostInSameThread(SignaturGenUtil.createurl(Config.ORDER_ALBUM_MUSIC, Config.getCommonParams(), SignaturGenUtil.getAndSetDeviceKey(accountNo)), sb.toString());
                int code = resultBean.getCode();
                final String result = resultBean.getResult();
                Gson gson = new Gson();
                if (code == 200) {

                    final Resultcode resultcode = gson.fromJson(result, new TypeToken<Resultcode>() {
                    }.getType());
                    if (resultcode != null) {
                        final int resultCode = resultcode.getResultcode();
                        if (resultCode == 30 || resultCode == 5) {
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


                        } else {
                            if (parentActivity != null) {
                                parentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        switch (resultCode) {
                                            case 1:
                                                break;
                                            case 10:
                                                ToastHelper.getInstance().showShortToast("不是在售的商品");
                                                break;
                                            case 15:
                                                ToastHelper.getInstance().showShortToast("绑定用户无效");
                                                break;
                                            default:
                                                ToastHelper.getInstance().showShortToast("其它未知错误");
                                                break;
                                        }
                                    }
                                });
                            }
                        }
                    }


                }

            }
        });
    }
    /**
     * Places an order for one track, then downloads it when the reply allows. type is sent as
     * ordertype, and every caller here passes ORDER_TYPE_TRACK_DOWNLOAD. bitdepth becomes the
     * download category (1 = 16-bit, 2 = 24-bit). In batch mode the given RMusic is downloaded
     * and a null one is skipped. Otherwise musicDetail is downloaded and rMusic is ignored, so
     * single-track callers may pass null.
     */
    private void buySingleMusic(final int type,final long contentid,final RMusic rMusic,final int bitdepth) {

        final String accountNo = DataManager.getInstance().getAccountno();

        // The order URL is signed with the account's device key over the common params; the order
        // fields themselves travel in the POST body.
        Map<String, Object> commonParams = Config.getCommonParams();
        String url = SignaturGenUtil.createurl(Config.ORDER_ALBUM_MUSIC, commonParams, SignaturGenUtil.getAndSetDeviceKey(accountNo));

        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("ordertype", String.valueOf(type));
        params.put("contentid", String.valueOf(contentid));
        params.put("username", accountNo);
        params.put("type", "newDownload");

        Log.e(TAG, "buySingleMusic: "+url );

        // The tag includes contentid, so each track in a batch gets its own tag.
        OkHttpClientManager.gsonDFPostRequest(url, "buySingleMusic" + contentid, params, new OkHttpClientManager.GsonResultCallback<Resultcode>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request only shows a toast with the request id; nothing is downloaded.
                ToastHelper.getInstance().showShortToast("请求数据发生" + id + "错误");
            }


            @Override
            public void onResponse(Call call, Resultcode response) {
                if (response != null) {
                    // canDownload() decides whether to download. In batch mode the caller's track
                    // is queued, otherwise musicDetail; in both cases bitdepth becomes the task
                    // category.
                    if (response.canDownload()) {
                        if (isMulDownload) {//批量下载处理 用户批量未购买的音乐

                            if (rMusic != null) {
                                download(rMusic, bitdepth);
                            }
                        } else
                            download(musicDetail, bitdepth);
                    } else {
                        // For a refusal, known codes get a specific toast first, and then the
                        // server's own message is shown as well.
                        int realCode = response.getRealCode();
                        switch (realCode) {
                            case 10:
                                ToastHelper.getInstance().showShortToast("不是在售的商品");
                                break;
                            case 11:
                                ToastHelper.getInstance().showShortToast("没有权限或者过期");
                                break;
                            case 15:
                                ToastHelper.getInstance().showShortToast("绑定用户无效");
                                break;
                            case 512:
                                // When several orders in a batch get 512 replies, the 500 ms gap
                                // against lastTime limits how often the VIP page opens. Example:
                                // replies at 1000 ms and 1300 ms open it once, and a third reply
                                // at 1600 ms opens it again, since 1600 − 1000 = 600 > 500.
                                long currentTime = System.currentTimeMillis();
                                if (currentTime - lastTime > 500) {
                                    UIHelper.startVipWebViewActivity(parentActivity, false);
                                    lastTime = currentTime;
                                }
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
     * Replaces each slash with a hyphen so a title can serve as a file name; for example, "A/B"
     * becomes "A-B". Other characters pass through unchanged.
     */
    public String formatFileName(String fileName) {
        // replace 斜杠 为中杠 避免文件名不合法的问题
        fileName = fileName.replace("/", "-");
        return fileName;
    }

    //download
    private void download(final MusicDetail musicDetail, final int category) {
        // Uses the known album if there is one. Otherwise it looks the album up by the track's
        // album id and builds the task in the reply.
        if (mAlbumDetail != null) {
            download(musicDetail, category, mAlbumDetail);
        } else {
            getAlbumDetailAndDownload(musicDetail, category);
        }
    }

    /**
     * Looks up the album for musicDetail and then queues the track. This runs when no album was
     * supplied or fetched.
     */
    private void getAlbumDetailAndDownload(final MusicDetail musicDetail, final int category) {
        String getAlbumDetailUri = HttpHelper.getAlbumDetailUri(musicDetail.getAlbumid());
        Log.e(TAG, "loadData:  getAlbumDetailUri " + getAlbumDetailUri);
        // The current time is appended so repeated lookups for one album carry distinct tags. On
        // error no task is created and a message is shown.
        OkHttpClientManager.gsonDFGetRequest(getAlbumDetailUri, "getAlbumDetailRequest" + musicDetail.getAlbumid() + System.currentTimeMillis(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
            }

            @Override
            public void onResponse(Call call, AlbumDetail albumDetail) {
                download(musicDetail, category, albumDetail);
            }
        });
    }

    /**
     * Wraps the album in a DownloadAlbum, builds the task for the given category and starts it.
     * The toast is posted to the UI thread because callers include network replies.
     */
    private void download(final MusicDetail musicDetail, final int category, AlbumDetail albumDetail) {
        DownloadAlbum downloadAlbum = new DownloadAlbum(albumDetail);
        DownloadTask downloadTask = new DownloadTask(musicDetail, category, downloadAlbum);
        startDownloadTask(category, downloadTask);
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showShortToast("已加入下载列表");
            }
        });
    }

    /**
     * 获取底部状态栏高度
     */
    public void initNavigationBarIfHas() {
        // y keeps its previous value when the device has no navigation bar; that value is 0 unless
        // it was set earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //判断是否有NavigationBar
            if (NavigationBarUtil.checkDeviceHasNavigationBar(parentActivity)) {
                y = NavigationBarUtil.getNavigationBarHeight(parentActivity);
            }
        }
    }

    /**
     * Sums the MP3 file sizes over every track. A track without an MP3 file adds nothing, and an
     * empty list gives 0.
     */
    public double caculateMp3Size(List<RMusic> rMusicList) {
        double mp3Size = 0.0f;
        for (RMusic rMusic : rMusicList) {
            for (AudioFile audioFile : rMusic.getAudioFileList()) {
                if (audioFile.isMp3()) {
                    mp3Size += audioFile.getSize();
                }
            }
        }
        return mp3Size;
    }

    /**
     * Same sum as caculateMp3Size(), counting only 16-bit files.
     */
    public double caculate16BitSize(List<RMusic> rMusicList) {
        double bit16size = 0.0f;
        for (RMusic rMusic : rMusicList) {
            for (AudioFile audioFile : rMusic.getAudioFileList()) {
                if (audioFile.is16Bit()) {
                    bit16size += audioFile.getSize();
                }
            }
        }
        return bit16size;
    }

    /**
     * Same sum, counting only 24-bit files.
     */
    public double caculate24BitSize(List<RMusic> rMusicList) {
        double bit24size = 0.0f;
        for (RMusic rMusic : rMusicList) {
            for (AudioFile audioFile : rMusic.getAudioFileList()) {
                if (audioFile.is24Bit()) {
                    bit24size += audioFile.getSize();
                }
            }

        }
        return bit24size;
    }

    //download
    private void download(final RMusic rMusics, final int category) {
        // Same choice as the MusicDetail overload, applied to a batch track.
        if (mAlbumDetail != null) {
            download(rMusics, category, mAlbumDetail);
        } else {
            getAlbumDetailAndDownload(rMusics, category);
        }
    }

    private void getAlbumDetailAndDownload(final RMusic rMusics, final int category) {
        String getAlbumDetailUri = HttpHelper.getAlbumDetailUri(rMusics.getAlbumid());
        Log.e(TAG, "loadData:  getAlbumDetailUri " + getAlbumDetailUri);
        // This tag is only the album id, so lookups for tracks of the same album share one tag.
        OkHttpClientManager.gsonDFGetRequest(getAlbumDetailUri, "getAlbumDetailRequest" + rMusics.getAlbumid(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
            }

            @Override
            public void onResponse(Call call, AlbumDetail albumDetail) {
                download(rMusics, category, albumDetail);
            }
        });
    }

    /**
     * Builds and starts the task for a batch track, mirroring the MusicDetail overload.
     */
    private void download(final RMusic rMusics, final int category, AlbumDetail albumDetail) {
        DownloadAlbum downloadAlbum = new DownloadAlbum(albumDetail);
        DownloadTask downloadTask = new DownloadTask(rMusics, category, downloadAlbum);
        startDownloadTask(category, downloadTask);
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the task for the last track in rMusicList shows the toast, so a batch
                // produces one message rather than one per track.
                if (rMusics.getId() == rMusicList.get(rMusicList.size() - 1).getId()) {
                    ToastHelper.getInstance().showShortToast("已加入下载列表");
                }


            }
        });
    }

    /**
     * Reconciles the new task with any stored task for the same music id, then sends a
     * notification, registers a notification listener and starts the download on every path. MP3
     * tasks, and lossless tasks with no stored record, skip the reconciliation step.
     */
    private void startDownloadTask(int category, DownloadTask task) {
        DownloadTask originalTask = DBManager.getInstance().getDownloadTaskByMusicId(task.getMusicId());
        switch (category) {
            case 0: //mp3
                break;
            case 1: //16bit
                // Upgrade case: only a stored MP3 task (category 0) is replaced. Its record is
                // updated to the new task, its running download is cancelled and removed from the
                // manager's map, and its file is deleted before the new download starts. A stored
                // task of the same category, or of the other lossless category, is left as it is.
                if ((originalTask == null) || (originalTask.getCategory() != 1)) {
                    if (originalTask == null) {
                        break;
                    }
                    if (originalTask.getCategory() == 0) { //执行升级
                        DBManager.getInstance().updateDownloadTask(task);//数据库更新

                        // Only an MP3 download still in the manager's map needs cancelling; one no
                        // longer in the map only has its file deleted.
                        if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(originalTask)) {//正在下载队列
                            /**
                             * 1.取消以前的任务 2.删除mp3文件
                             */
                            DownloadTaskManager.getInstance().cancelledDownloadTask(originalTask);//取消下载
                            DownloadTaskManager.getInstance().getmDownloadMap().remove(originalTask);//从任务列表中删除
                        }
                        DownloadTaskManager.getInstance().deleteDownloadTaskFile(originalTask);//删除该任务关联的文件


                    }
                }
                break;
            case 2: //24bit
                // Same upgrade rules as the 16-bit case, using category 2.
                if ((originalTask == null) || (originalTask.getCategory() != 2)) {
                    if (originalTask == null) {
                        break;
                    }
                    if (originalTask.getCategory() == 0) { //执行升级
                        DBManager.getInstance().updateDownloadTask(task);//数据库更新

                        if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(originalTask)) {//正在下载队列
                            /**
                             * 1.取消以前的任务 2.删除mp3文件
                             */
                            DownloadTaskManager.getInstance().cancelledDownloadTask(originalTask);//取消下载
                            DownloadTaskManager.getInstance().getmDownloadMap().remove(originalTask);//从任务列表中删除
                        }
                        DownloadTaskManager.getInstance().deleteDownloadTaskFile(originalTask);//删除该任务关联的文件


                    }
                }
                break;
            default:
                break;
        }

        // A notification is sent once before starting, and a separate listener for the same task
        // is registered with the manager.
        new DownloadNotificationListener(AppContext.getMyContext(), task).sendNotification();

        DownloadTaskManager.getInstance().registerListener(task, new DownloadNotificationListener(AppContext.getMyContext(), task));

        DownloadTaskManager.getInstance().startDownload(task);

    }

    /**
     * Scans the audio files of the first batch track, or of musicDetail in single mode. It returns
     * "16" or "24" for the last lossless file found, or an empty string if there is none. Example:
     * files [mp3, 16-bit, 24-bit] give "24", while [24-bit, 16-bit] give "16".
     */
    private String getBitDepth() {
        String bitDepth = "";
        if (isMulDownload) {
            List<AudioFile> audioFiles = rMusicList.get(0).getAudioFileList();
            for (AudioFile audioFile : audioFiles) {
                if (audioFile.is16Bit()) {
                    bitDepth = "16";
                } else if (audioFile.is24Bit()) {
                    bitDepth = "24";
                }
            }
        } else {
            List<AudioFile> audioFiles = musicDetail.getAudioFileList();
            for (AudioFile audioFile : audioFiles) {
                if (audioFile.is16Bit()) {
                    bitDepth = "16";
                } else if (audioFile.is24Bit()) {
                    bitDepth = "24";
                }
            }
        }
        return bitDepth;
    }

    /**
     * Downloads the track if the account's purchase records contain its album. The album id is
     * read from the musicDetail field, and the parameter named rMusic is what gets downloaded;
     * onClick() passes musicDetail for both. An empty record list, or one with no matching album,
     * shows a buy-first toast.
     */
    private void getBuyInfo(final MusicDetail rMusic, final int category) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getBuyInfoRecordUrl(), "getBuyInfoRecord + Downloadlistpopup", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "onError: ");
                ToastHelper.getInstance().showShortToast("网络错误");
            }

            @Override
            public void onResponse(Call call, List<BoughtItemInfo> response) {
                //判断是否购买
                long albumId = musicDetail.getAlbumid();
                for (BoughtItemInfo boughtItemInfo : response) {
                    if (boughtItemInfo.getAlbumId() == albumId) {
                        // A match also marks the album as bought in DataManager's 24-bit array
                        // before the download starts.
                        DataManager.getInstance().getBought24bitArray().put(albumId, true);
                        //下载
                        download(rMusic, category);
                        return;
                    }
                }
                ToastHelper.getInstance().showShortToast("请先购买再下载");

            }
        });


    }

    /**
     * 权限申请
     */
    private void checkPermission() {
        // Requests MANAGE_EXTERNAL_STORAGE and stores the outcome as the hasPermission flag that
        // onClick() checks. A partial grant stores false and asks the user to grant storage in app
        // settings. A denial changes nothing, so the flag keeps its old value.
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
