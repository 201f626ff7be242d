/*
 * Shows a bottom popup where the user picks a download quality (MP3, 16-bit or 24-bit lossless)
 * for one track or a whole list, shows device storage use, and on confirm queues downloads, either
 * directly or after an order or purchase check. For a single track, show() fetches the music
 * detail and then the album detail. A two-count latch runs loadDataFinish once both have arrived,
 * which fills in the sizes and picks the lossless row. For a list, showMulDownload sums the sizes
 * from the RMusic data without any request. Every download goes through startDownloadTask, which
 * replaces an MP3 task for the same music id with the lossless one before starting it.
 */
package com.lannero.music.ui.popwindow;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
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
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.YunOssInfo;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.MemoryUtil;
import com.lannero.music.util.NavigationBarUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.lannero.music.vipuserinfo.VipUserInfo;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import okhttp3.Call;

public class DownloadPlayListPopupWindow extends PopupWindow implements View.OnClickListener{
    private Activity parentActivity;
    private View parentView;
    private MusicDetail musicDetail;
    /**
     * Vertical offset for showAtLocation. initNavigationBarIfHas sets it to the navigation bar
     * height, and it otherwise stays 0.
     */
    private int y;
    /**
     * onClick toggles these as a pair so that only one is true. The default is lossless, and the
     * MP3 row is hidden in the constructor.
     */
    private boolean mp3_select = false, bit_select = true;
    private RelativeLayout rl_mp3, rl_16bit, rl_24bit;
    private String mp3_download_url;
    private String bit16_download_url;
    private String bitDepth;
    private TextView tv_mp3_capacity, tv_16bit_capacity, tv_24bit_capacity, tv_confirm;
    private LoginPopupWindow loginPopupWindow;
    private long musicid;
    private ImageView iv_mp3_select, iv_16bit_select, iv_24bit_select;
    private static final String TAG = "DownloadListPopupWindow";
    private YunOssInfo yunOssInfo = null;
    /**
     * Counted down once by the music detail response and once by the album detail response, and
     * loadDataFinish runs when it reaches zero. The latch is created once per popup, so after it
     * reaches zero each further countDown call runs loadDataFinish again.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(2);
    /**
     * Holds a single count, and countDLBuyInfo acts on isBought when it reaches zero.
     */
    private CountDownLatch countDownLatchBuyInfo = new CountDownLatch(1);
    private ProgressBar pb_capacity;
    private TextView tv_used, tv_available, tv_16bit_quality, tv_24bit_quality;
    private ProgressDialog pb = null;
    private VipUserInfo vipUserInfo;
    /**
     * Time of the last VIP page launched for result code 512 in buySingleMusic. It is used to
     * ignore a second launch within 500 ms.
     */
    private long lastTime;
    private List<RMusic> rMusicList = new ArrayList<>();
    private boolean isMulDownload;
    /**
     * Set by getBitDepthForList: index 0 is true if any track in the list has a 16-bit file, and
     * index 1 if any has a 24-bit file.
     */
    private boolean[] bit;
    private boolean isBought = false;
    private static final int ORDER_TYPE_TRACK_DOWNLOAD = 5;
    /**
     * Only the value 1 is tested. With 1, a lossless list confirm is split into 24-bit and 16-bit
     * batches, and the album detail response also starts getBuyInfo.
     */
    private int comeForm;
    /**
     * Filled by the lossless list confirm from rMusicList. This class only ever adds to these two
     * batches.
     */
    private List<RMusic> rMusicsToDownloadList16bit = new ArrayList<>();
    private List<RMusic> rMusicsToDownloadList24bit = new ArrayList<>();
    /**
     * True while the 24-bit batch is queued, so that downloadForList chains into download16List at
     * the batch's last track. download16List sets it back to false so the chain runs only once.
     */
    private boolean hasdownload24bit = false;
    /**
     * Starts as the constructor argument and is replaced by the album detail response.
     * download(MusicDetail, int) uses it to avoid a second album request.
     */
    private AlbumDetail mAlbumDetail;

    private String get16Bit_download_url(MusicDetail musicDetail) {
        return null;
    }

    /**
     * Callers inflate the popup content with this and pass the result as viewPop. The constructor
     * looks up every row and label by id inside it.
     */
    public static View getLayoutView(Activity context){
        return LayoutInflater.from(context).inflate(R.layout.item_pop_download_playlist, null);
    }

    /**
     * Binds the views and click handlers and stores the list by reference. For a logged-in account
     * that is not "guest", it asks vipUserInfo to load the download and stream meal data, which
     * the confirm handler later checks through isLoadDataFinish, getLeftcount and isVip.
     */
    public DownloadPlayListPopupWindow(Activity context, View viewPop, View parentView, List<RMusic> rMusicList, LoginPopupWindow loginPopupWindow, VipUserInfo vipUserInfo, boolean isMulDownload, boolean isBought
            , AlbumDetail mAlbumDetail,int comeForm){
        super(viewPop, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.parentActivity = context;
        this.parentView = parentView;
        this.rMusicList = rMusicList;
        this.loginPopupWindow = loginPopupWindow;
        this.vipUserInfo = vipUserInfo;
        this.isMulDownload = isMulDownload;
        this.isBought = isBought;
        this.comeForm = comeForm;

        rl_mp3 = viewPop.findViewById(R.id.rl_mp3);
        rl_16bit = viewPop.findViewById(R.id.rl_16bit);
        rl_24bit = viewPop.findViewById(R.id.rl_24bit);
        iv_mp3_select = viewPop.findViewById(R.id.iv_mp3_select);
        iv_16bit_select = viewPop.findViewById(R.id.iv_16bit_select);
        iv_24bit_select = viewPop.findViewById(R.id.iv_24bit_select);
        tv_mp3_capacity = viewPop.findViewById(R.id.tv_mp3_capacity);
        tv_16bit_capacity = viewPop.findViewById(R.id.tv_16bit_capacity);
        tv_24bit_capacity = viewPop.findViewById(R.id.tv_24bit_capacity);
        tv_confirm = viewPop.findViewById(R.id.tv_confirm);
        pb_capacity = viewPop.findViewById(R.id.pb_capacity);
        pb_capacity.setMax(100);
        tv_used = viewPop.findViewById(R.id.tv_used);
        tv_available = viewPop.findViewById(R.id.tv_available);
        tv_16bit_quality = viewPop.findViewById(R.id.tv_16bit_quality);
        tv_24bit_quality = viewPop.findViewById(R.id.tv_24bit_quality);

        rl_mp3.setOnClickListener(this);
        rl_16bit.setOnClickListener(this);
        rl_24bit.setOnClickListener(this);
        tv_confirm.setOnClickListener(this);

        String accountno=getAccountNo();
        if(accountno!=null && !accountno.equals("guest")) {
            vipUserInfo.processDownloadMealInfo(DataManager.getInstance().getAccountno());
            vipUserInfo.processNewStreamMealInfo(DataManager.getInstance().getAccountno());
        }
        pb = new ProgressDialog(context);
        // The MP3 row is hidden, so the user cannot choose MP3 in the UI and mp3_select stays
        // false.
        rl_mp3.setVisibility(View.GONE);
        // May be null. In that case download(MusicDetail, int) fetches the album before queuing.
        this.mAlbumDetail = mAlbumDetail;
    }

    private String getAccountNo(){
        return DataManager.getInstance().getAccountno();
    }

    /**
     * Single-track flow. The first element of rMusicList is the track, so the list must not be
     * empty. The progress dialog shown first is cancelled by loadDataFinish or by a detail request
     * error.
     */
    public void show(){

        // The dialog stays up until loadDataFinish cancels it after both detail responses have
        // counted down, or until a detail request fails.
        pb.show();

        // Must run before showAtLocation so that y already holds the navigation bar height.
        initNavigationBarIfHas();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAnimationStyle(android.R.style.Animation_InputMethod);

        //设置背景颜色变暗
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);

        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parentView, Gravity.BOTTOM, 0, y);
        // Below Android 7.0 the popup is refreshed with update() right after it is shown.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            update();
        }
        // Starts the chain: music detail, then album detail, then loadDataFinish via the latch.
        musicid = rMusicList.get(0).getId();
        processDetailMusic(musicid);

        long capacity = MemoryUtil.getSDCardTotal();
        long available = MemoryUtil.getSDCardAvailable();
        long used = capacity - available;

        tv_used.setText("已用：" + Formatter.formatFileSize(AppContext.getMyContext(), used));
        tv_available.setText("可用：" + Formatter.formatFileSize(AppContext.getMyContext(), available));

        // The multiplication happens before the integer division to keep whole-percent precision.
        // Example: 64 GB total and 16 GB available give 48 GB used, so the bar shows 48*100/64 =
        // 75.
        int percentage =(int) ((used * 100) / capacity);
        pb_capacity.setProgress(percentage);
    }

    /**
     * List flow. It sets up the same window and storage bar as show(), but takes all sizes from
     * the RMusic audio files, so it needs no progress dialog or network request.
     */
    public void showMulDownload() {
        initNavigationBarIfHas();
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setAnimationStyle(android.R.style.Animation_InputMethod);

        //设置背景颜色变暗
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        parentActivity.getWindow().setAttributes(lp);

        setOutsideTouchable(true);
        setFocusable(true);
        showAtLocation(parentView, Gravity.BOTTOM, 0, y);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            update();
        }

        long capacity = MemoryUtil.getSDCardTotal();
        long available = MemoryUtil.getSDCardAvailable();
        long used = capacity - available;

        tv_used.setText("已用：" + Formatter.formatFileSize(AppContext.getMyContext(), used));
        tv_available.setText("可用：" + Formatter.formatFileSize(AppContext.getMyContext(), available));

        int percentage =(int) ((used * 100) / capacity);
        pb_capacity.setProgress(percentage);

        // The size is cast to int, which drops the fraction: 123.9 becomes "123m".
        tv_mp3_capacity.setText((int)caculateMp3Size(rMusicList) + "m");
        bit = getBitDepthForList();
        // Each lossless row is shown only if some track in the list has that depth. Unlike
        // loadDataFinish, both rows can be visible at the same time here.
        if (bit[0]) {
            rl_16bit.setVisibility(View.VISIBLE);
            tv_16bit_capacity.setText((int)caculate16BitSize(rMusicList) + "m");
        } else {
            rl_16bit.setVisibility(View.GONE);
        }

        if (bit[1]) {
            rl_24bit.setVisibility(View.VISIBLE);
            tv_24bit_capacity.setText((int)caculate24BitSize(rMusicList) + "m");
        } else {
            rl_24bit.setVisibility(View.GONE);
        }

    }

    @Override
    public void dismiss() {
        //设置背景颜色
        WindowManager.LayoutParams lp = parentActivity.getWindow().getAttributes();
        lp.alpha = 1f;
        parentActivity.getWindow().setAttributes(lp);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The MP3 and 16-bit rows switch the selection pair. The 24-bit row has no case here, so
        // tapping it leaves bit_select as it is. Confirm branches on single versus list download
        // and on the selected quality.
        switch (v.getId()) {
            case R.id.rl_mp3:
                // Tapping the row that is already selected changes nothing.
                if (mp3_select) {
                    break;
                }else{
                    mp3_select = true;
                    bit_select = false;
                    iv_16bit_select.setVisibility(View.GONE);
                    iv_mp3_select.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.rl_16bit:
                if (bit_select) {
                    break;
                }else{
                    mp3_select = false;
                    bit_select = true;
                    iv_mp3_select.setVisibility(View.GONE);
                    iv_16bit_select.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_confirm:
                // The flag is stored by checkPermission. Without it, confirm only requests the
                // permission, and the user has to tap confirm again once it is granted.
                if (DataManager.getInstance().getBoolean("hasPermission", false)) {
                    if (isMulDownload) {

                        // List MP3 path. Tasks are queued on the executor thread, and the dialog
                        // and popup are closed on the UI thread after the loop.
                        if (mp3_select) {
                            pb.show();
                            QueryTask.executorService.execute(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < rMusicList.size(); i++) {
                                        // Type 0 is the MP3 category. Each track's album is built
                                        // from the RMusic itself, and the full list is passed so
                                        // that only its last track shows the completion toast.
                                        downloadForList(rMusicList.get(i), 0, new AlbumDetail(rMusicList.get(i)),rMusicList);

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
                        } else if (bit_select) {
                            // Lossless needs a login, otherwise the login popup replaces this one.
                            if (Status.hasLogined()) {
                                // Only comeForm 1 handles a lossless list. For any other value
                                // this branch does nothing and the popup stays open.
                                if (comeForm == 1) {
                                    // A track that is not marked 16-bit goes into the 24-bit
                                    // batch.
                                    for(RMusic rMusic : rMusicList) {
                                        if(rMusic.is16bit()){
                                            rMusicsToDownloadList16bit.add(rMusic);
                                        }else{
                                            rMusicsToDownloadList24bit.add(rMusic);
                                        }
                                    }
                                    downloadPlaylist();
                                }
                            } else {
                                dismiss();
                                loginPopupWindow.show();
                            }
                        }
                    } else {

                        if (mp3_select) {
                            // Single MP3 path with type 0. This uses the fetched musicDetail, not
                            // the RMusic.
                            download(musicDetail, 0);
                            dismiss();
                        } else if (bit_select) {
                            if (Status.hasLogined()) {
                                // A 24-bit track with price 0 is ordered directly as type 2.
                                // Otherwise getBuyInfo looks through the purchase records and
                                // downloads only if the album has been bought.
                                if (getBitDepth().equals("24")){
                                    if (musicDetail.getPrice() == 0){
                                        buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicDetail.getId(), new RMusic(musicDetail), 2);
                                    }else{
                                        getBuyInfo(musicDetail,2);
                                    }
                                    dismiss();
                                } else if (vipUserInfo.isLoadDataFinish()) {
                                    if (vipUserInfo.getLeftcount() > 0) {
                                        // The RMusic is null because in single mode the order
                                        // callback downloads musicDetail instead.
                                        buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicid, null, 1);
                                        dismiss();
                                    } else if(vipUserInfo.isVip()){
                                        buySingleMusic(ORDER_TYPE_TRACK_DOWNLOAD, musicid, null, 1);
                                        dismiss();
                                    } else {
                                        UIHelper.startVipWebViewActivity(parentActivity, true);
                                        dismiss();
                                    }
                                } else {
                                    ToastHelper.getInstance().showShortToast("数据加载中，请稍候...");
                                    dismiss();
                                }
                            } else {
                                dismiss();
                                loginPopupWindow.show();
                            }
                        }
                    }
                }else{
                    checkPermission();
                }
                break;
            default:
                break;
        }
    }


    /**
     * Queues the 24-bit batch first if it has any tracks. Its last track's callback then starts
     * the 16-bit batch, so both run even though only one branch is taken here. With no 24-bit
     * tracks, the 16-bit batch starts directly.
     */
    private void downloadPlaylist() {
        dismiss();
        if (rMusicsToDownloadList24bit.size() > 0) {
            download24List();
        } else if (rMusicsToDownloadList16bit.size() > 0) {
            download16List();
        }
    }

    private void download16List() {
        // Cleared so that the batch-end callback in downloadForList does not chain into this
        // method again.
        hasdownload24bit = false;
        if (vipUserInfo.isLoadDataFinish()) {

            // The same quota rule as the single 16-bit confirm: a remaining count or VIP status
            // lets each track be ordered.
            if (vipUserInfo.getLeftcount() > 0 || vipUserInfo.isVip()) {
                dismiss();
                pb.show();
                // The loop only issues one order request per track as type 1. Each download starts
                // later, in that order's callback through downloadForList, and the dialog is
                // dismissed once the loop finishes.
                QueryTask.executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        for(RMusic rMusic : rMusicsToDownloadList16bit) {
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
                UIHelper.startVipWebViewActivity(parentActivity, true);
                dismiss();
            }
        } else {
            dismiss();
            ToastHelper.getInstance().showShortToast("数据加载中，请稍候...");
        }
    }

    /**
     * The 24-bit batch is queued as type 2 without an order request. hasdownload24bit is set first
     * so that the batch's last item can start the 16-bit batch.
     */
    private void download24List() {
        hasdownload24bit = true;
        dismiss();
        pb.show();
        QueryTask.executorService.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < rMusicsToDownloadList24bit.size(); i++) {
                    downloadForList(rMusicsToDownloadList24bit.get(i), 2, new AlbumDetail(rMusicsToDownloadList24bit.get(i)),rMusicsToDownloadList24bit);
                }

                parentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb.dismiss();
                    }
                });
            }
        });
    }


    /**
     * On error, it cancels the dialog, shows a toast and closes the popup. On success, it stores
     * musicDetail, counts down the latch, and only then asks for the album, whose id comes from
     * that detail.
     */
    private void processDetailMusic(long musicid) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(musicid)), "processDetailMusic", new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                if (pb != null) {
                    pb.cancel();
                }
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                DownloadPlayListPopupWindow.this.dismiss();
            }

            @Override
            public void onResponse(Call call, MusicDetail response) {
                musicDetail = response;
                countDown();
                processAlbumDetail(musicDetail);
            }
        });
    }

    private void processAlbumDetail(final MusicDetail musicDetail) {
        // The current time in the request tag makes each album request's tag distinct.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumDetailUri(musicDetail.getAlbumid()), "getAlbumDetailRequest" + musicDetail.getAlbumid() + System.currentTimeMillis(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // On album error the dialog is cancelled but the popup stays open, and because the
                // latch never reaches zero, the sizes are not filled in.
                if (pb != null) {
                    pb.cancel();
                }
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
            }

            @Override
            public void onResponse(Call call, AlbumDetail response) {
                mAlbumDetail = response;
                countDown();
                // With comeForm 1 the purchase records are checked right away, and getBuyInfo
                // starts a 24-bit download if the album is found among them.
                if (comeForm == 1) {
                    getBuyInfo(musicDetail, 2);
                }

            }
        });
    }

    /**
     * Builds an MP3 URL by appending the API-key download query from HttpHelper to the track's
     * listen URL.
     */
    private String getMp3_download_url(MusicDetail musicDetail) {
        return musicDetail.getListenurl() + HttpHelper.getDownloadURL(HttpHelper.getApikey());
    }

    /**
     * Called by both detail responses. The second call brings the count to zero and fills the view
     * through loadDataFinish.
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
     * Once the single count is used up, it downloads musicDetail as 24-bit if isBought is true,
     * and otherwise asks the user to buy first. Either way the popup is closed.
     */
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
     * Walks the track's audio files in order. The 16-bit and 24-bit cases hide each other's row,
     * so the last lossless file decides which row remains. Example: the files [mp3, 16-bit,
     * 24-bit] leave only the 24-bit row visible. Sizes are shown as whole numbers with an "m"
     * suffix.
     */
    private void loadDataFinish() {
        for (AudioFile audioFile : musicDetail.getAudioFileList()) {
            //mp3
            if (audioFile.isMp3()) {
                tv_mp3_capacity.setText((int)audioFile.getSize() + "m");
            }
            //16bit
            if (audioFile.is16Bit()) {
                rl_16bit.setVisibility(View.VISIBLE);
                rl_24bit.setVisibility(View.GONE);
                tv_16bit_capacity.setText((int)audioFile.getSize() + "m");
                tv_16bit_quality.setText("HiFi音质");
            }
            //24bit
            if (audioFile.is24Bit()) {
                rl_16bit.setVisibility(View.GONE);
                rl_24bit.setVisibility(View.VISIBLE);
                tv_24bit_capacity.setText((int)audioFile.getSize() + "m");
                tv_24bit_quality.setText("HiFi音质");
            }
        }

        if (pb != null) {
            pb.cancel();
        }
    }

    /**
     * 购买
     * type 1=购买16bit   2=购买24bit
     */
    private void buySingleMusic(int orderType, long musicId, RMusic rMusic, int type) {
        final String accountNo=DataManager.getInstance().getAccountno();
        Map<String, Object> params = Config.getCommonParams();
        // The URL is signed from the common parameters with the account's device key.
        String mUrl = SignaturGenUtil.createurl(Config.ORDER_ALBUM_MUSIC, params, SignaturGenUtil.getAndSetDeviceKey(accountNo));
        Map<String,String> param = new ArrayMap<>();
        param.put("ordertype",String.valueOf(orderType));
        param.put("contentid",String.valueOf(musicId));
        param.put("username",accountNo);
        param.put("type","newDownload");

        OkHttpClientManager.gsonDFPostRequest(mUrl,"buySingleMusic" + musicId, param, new OkHttpClientManager.GsonResultCallback<Resultcode>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("请求数据发生"+id+"错误");
            }

            @Override
            public void onResponse(Call call, Resultcode response) {
                if (response != null) {
                    if (response.canDownload()) {
                        if (isMulDownload) {
                            // In list mode the RMusic is needed. The 16-bit batch is passed so
                            // that the batch-end check compares against that batch's last track.
                            if(rMusic != null){
                                downloadForList(rMusic, type, new AlbumDetail(rMusic),rMusicsToDownloadList16bit);
                            }
                        } else {
                            download(musicDetail, type);
                        }

                    } else {
                        switch (response.getRealCode()) {
                            case 15:
                                ToastHelper.getInstance().showShortToast("绑定用户无效");
                                break;
                            case 10:
                                ToastHelper.getInstance().showShortToast("不是在售的商品");
                                break;
                            case 11:
                                ToastHelper.getInstance().showShortToast("没有权限或者过期");
                                break;
                            case 512:
                                // Debounces the VIP page: two 512 responses 300 ms apart open it
                                // only once, because lastTime is updated only when the page is
                                // launched.
                                long currentTiem = System.currentTimeMillis();
                                if ((currentTiem - lastTime) > 500) {
                                    UIHelper.startVipWebViewActivity(parentActivity, false);
                                    lastTime = currentTiem;
                                }
                                break;
                        }
                        if (!isMulDownload) {
                            ToastHelper.getInstance().showToastNotRepeat(response.getRealResult());
                        }else{
                            ToastHelper.getInstance().showToastNotRepeat(response.getRealResult());
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the cached album detail when there is one. Otherwise the album is fetched first, and
     * a message is shown and the download is skipped if that request fails.
     */
    private void download(MusicDetail musicDetail, int type) {
        AlbumDetail albumDetail = mAlbumDetail;
        if (albumDetail != null) {
            download(musicDetail, type, albumDetail);
        } else {
            getAlbumDetailAndDownload(musicDetail, type);
        }
    }

    /**
     * The fetched album is used for this one download and is not stored in mAlbumDetail, so each
     * call without a cached album makes its own request. On error only a toast is shown and
     * nothing is queued.
     */
    private void getAlbumDetailAndDownload(final MusicDetail musicDetail, final int type) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getAlbumDetailUri(musicDetail.getAlbumid()), "getAlbumDetailRequest" + musicDetail.getAlbumid() + System.currentTimeMillis(), new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
            }

            @Override
            public void onResponse(Call call, AlbumDetail response) {
                AlbumDetail albumDetail = response;
                download(musicDetail, type, albumDetail);
            }
        });
    }

    /**
     * Wraps the album and track into DB task objects and starts the task. The toast and the
     * broadcast that ends multi-select mode are posted to the UI thread, so this can be called
     * from the executor or from a request callback.
     */
    private void download(MusicDetail musicDetail, int type, AlbumDetail albumDetail) {
        DownloadAlbum downloadAlbum = new DownloadAlbum(albumDetail);
        DownloadTask downloadTask = new DownloadTask(musicDetail, type, downloadAlbum);

        startDownloadTask(type,downloadTask);
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastHelper.getInstance().showShortToast("已加入下载列表");
                BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.cancel.onclick");
            }
        });
    }


    /**
     * From KitKat on, y becomes the navigation bar height on devices that have one. Otherwise y
     * keeps its previous value.
     */
    public void initNavigationBarIfHas() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (NavigationBarUtil.checkDeviceHasNavigationBar(parentActivity)) {
                y = NavigationBarUtil.getNavigationBarHeight(parentActivity);
            }
        }
    }

    /**
     * Adds up the size of every MP3 file of every track, so a track with two MP3 entries counts
     * twice. An empty list gives 0.
     */
    public double caculateMp3Size(List<RMusic> rMusics) {
        double mp3Size = 0;
        for (RMusic rMusic : rMusics) {
            for (AudioFile audioFile : rMusic.getAudioFileList()) {
                if (audioFile.isMp3()) {
                    mp3Size += audioFile.getSize();
                }
            }
        }

        return mp3Size;
    }

    /**
     * Same summation as the MP3 version, but over 16-bit files.
     */
    public double caculate16BitSize(List<RMusic> rMusics) {
        double bit16Size = 0;
        for (RMusic rMusic : rMusics) {
            for (AudioFile audioFile : rMusic.getAudioFileList()) {
                if (audioFile.is16Bit()) {
                    bit16Size += audioFile.getSize();
                }
            }
        }

        return bit16Size;
    }

    /**
     * Same summation, but over 24-bit files.
     */
    public double caculate24BitSize(List<RMusic> rMusics) {
        double bit24Size = 0;
        for (RMusic rMusic : rMusics) {
            for (AudioFile audioFile : rMusic.getAudioFileList()) {
                if (audioFile.is24Bit()) {
                    bit24Size += audioFile.getSize();
                }
            }
        }

        return bit24Size;
    }

    /**
     * Queues one track and then checks on the UI thread whether it is the last entry of the given
     * batch. The (long) casts make the id comparison numeric. Only that last entry ends the batch:
     * after the 24-bit batch with comeForm 1 it starts the 16-bit batch if one is waiting, and in
     * every other case it shows the toast and ends multi-select.
     */
    private void downloadForList(final RMusic rMusic, int type, AlbumDetail albumDetail,List<RMusic> rMusicList) {
        DownloadAlbum downloadAlbum = new DownloadAlbum(albumDetail);
        DownloadTask downloadTask = new DownloadTask(rMusic, type, downloadAlbum);

        startDownloadTask(type,downloadTask);
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // only the last song of the list finishes the batch
                if((long) rMusic.getId() == (long) rMusicList.get(rMusicList.size() -1).getId()){
                    if(comeForm == 1 && hasdownload24bit) {
                        if(rMusicsToDownloadList16bit.size() > 0){
                            download16List();
                        }else {
                            ToastHelper.getInstance().showShortToast("已加入下载列表");
                            BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.cancel.onclick");
                        }
                    }else{
                        ToastHelper.getInstance().showShortToast("已加入下载列表");
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.cancel.onclick");
                    }

                }

            }
        });
    }

    /**
     * Looks up any task already stored for the same music id. Type 0 leaves it alone. For types 1
     * and 2, an existing task of the same category is kept unchanged. An existing MP3 task
     * (category 0) has its DB row overwritten with the new task, and is cancelled and removed from
     * the active map if running, and its file is deleted. An existing task of the other lossless
     * category is not touched. In every case a notification is sent, and a listener is registered
     * before the download starts.
     */
    private void startDownloadTask(int type, DownloadTask downloadTask) {
        DownloadTask downloadTaskByMusicId = DBManager.getInstance().getDownloadTaskByMusicId(downloadTask.getMusicId());
        // an existing mp3 task is replaced by the lossless one
        switch (type) {
            case 0:
                break;
            case 1:
                if (downloadTaskByMusicId != null && downloadTaskByMusicId.getCategory() == 1) {

                }else if (downloadTaskByMusicId != null && downloadTaskByMusicId.getCategory() == 0) {
                    DBManager.getInstance().updateDownloadTask(downloadTask);
                    if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(downloadTaskByMusicId)) {
                        DownloadTaskManager.getInstance().cancelledDownloadTask(downloadTaskByMusicId);
                        DownloadTaskManager.getInstance().getmDownloadMap().remove(downloadTaskByMusicId);
                    }
                    DownloadTaskManager.getInstance().deleteDownloadTaskFile(downloadTaskByMusicId);
                }
                break;
            case 2:
                if (downloadTaskByMusicId != null && downloadTaskByMusicId.getCategory() == 2) {

                }else if (downloadTaskByMusicId != null && downloadTaskByMusicId.getCategory() == 0) {
                    DBManager.getInstance().updateDownloadTask(downloadTask);
                    if (DownloadTaskManager.getInstance().getmDownloadMap().containsKey(downloadTaskByMusicId)) {
                        DownloadTaskManager.getInstance().cancelledDownloadTask(downloadTaskByMusicId);
                        DownloadTaskManager.getInstance().getmDownloadMap().remove(downloadTaskByMusicId);
                    }
                    DownloadTaskManager.getInstance().deleteDownloadTaskFile(downloadTaskByMusicId);
                }
                break;
        }
        DownloadNotificationListener downloadNotificationListener = new DownloadNotificationListener(AppContext.getMyContext(),downloadTask);
        downloadNotificationListener.sendNotification();
        DownloadTaskManager.getInstance().registerListener(downloadTask,new DownloadNotificationListener(AppContext.getMyContext(),downloadTask));
        DownloadTaskManager.getInstance().startDownload(downloadTask);
    }

    /**
     * Returns "16" or "24" from the last lossless file found, or "" if there is none. onClick
     * compares the result with "24". In list mode only the first track is examined.
     */
    private String getBitDepth() {
        String bit = "";
        if (isMulDownload) {
            for (AudioFile audioFile : rMusicList.get(0).getAudioFileList()) {
                if (audioFile.is16Bit()) {
                    bit = "16";
                } else if (audioFile.is24Bit()) {
                    bit = "24";
                }
            }
        } else {
            for (AudioFile audioFile : musicDetail.getAudioFileList()) {
                if (audioFile.is16Bit()) {
                    bit = "16";
                } else if (audioFile.is24Bit()) {
                    bit = "24";
                }
            }
        }
        return bit;
    }

    /**
     * Scans every track in the list. A file counts as 24-bit only when it is not also 16-bit,
     * because of the else-if.
     */
    private boolean[] getBitDepthForList() {
        boolean isHave16 = false, isHave24 = false;
        boolean[] bits = {false, false};
        for (RMusic rMusic : rMusicList) {
            for (AudioFile audioFile : rMusic.getAudioFileList()) {
                if (audioFile.is16Bit()) {
                    isHave16 = true;
                } else if (audioFile.is24Bit()) {
                    isHave24 = true;
                }
            }
        }
        bits[0] = isHave16;
        bits[1] = isHave24;
        return bits;
    }

    /**
     * Fetches the purchase records and compares each record's album id with the album of the
     * musicDetail field. On a match it marks that album in the bought-24bit cache and downloads
     * the given detail with the given type. With no match it asks the user to buy first, and on a
     * network error it shows a toast.
     */
    private void getBuyInfo(MusicDetail musicDetail, int type) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getBuyInfoRecordUrl(), "getBuyInfoRecord + Downloadlistpopup", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("网络错误");
            }

            @Override
            public void onResponse(Call call, List<BoughtItemInfo> response) {
                long albumId = DownloadPlayListPopupWindow.this.musicDetail.getAlbumid();
                for (BoughtItemInfo boughtItemInfo : response) {
                    if (boughtItemInfo.getAlbumId() == albumId) {
                        DataManager.getInstance().getBought24bitArray().put(albumId, true);
                        download(musicDetail, type);
                        return;
                    }
                }
                ToastHelper.getInstance().showShortToast("请先购买再下载");
            }
        });
    }

    /**
     * Requests storage access through XXPermissions. Full grant stores the flag as true. A partial
     * grant stores false and tells the user to grant it manually. A denial leaves the stored flag
     * unchanged, and in every case the user must tap confirm again.
     */
    private void checkPermission() {
        XXPermissions.with(parentActivity)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")

                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> granted, boolean all) {
                        if (all) {
                            DataManager.getInstance().putBoolean("hasPermission", true);
                        } else {
                            DataManager.getInstance().putBoolean("hasPermission", false);
                            ToastHelper.getInstance().showShortToast("请在应用管理手动授予存储权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> denied, boolean never) {
                    }
                });
    }
}
