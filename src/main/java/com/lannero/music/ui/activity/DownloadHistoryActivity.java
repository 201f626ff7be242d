/*
 * Shows the user's download history page by page, lets them tick rows or select all, and hands the
 * chosen track IDs to DownloadService through its bound binder. Pages of COUNT items load as the
 * list is scrolled to its end; they are appended to historyList, and a parallel isChecked array,
 * shared with DownloadHistoryAdapter, must stay index-aligned with it. refreshDownloadButton
 * recomputes selection count and size, which the button checks against free storage. A second path
 * fetches track details, orders each, fetches album details and queues DownloadTask entries,
 * finishing when downloadCount reaches zero.
 */
package com.lannero.music.ui.activity;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.util.ArrayMap;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.DownloadHistory;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.streammealinfo.Resultcode;
import com.lannero.music.db.DownloadAlbum;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.core.DownloadService;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.download.listener.DownloadNotificationListener;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.ListFooter;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.DownloadHistoryAdapter;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.MemoryUtil;
import com.lannero.music.util.SignaturGenUtil;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class DownloadHistoryActivity extends TranslucentStatusBarActivity {

    private static final String TAG = DownloadHistory.class.getSimpleName();
    private List<DownloadHistory> historyList = new ArrayList<DownloadHistory>();
    private ListView listView;
    /**
     * Zero-based index of the next page to request; it advances only after a non-empty page
     * arrives.
     */
    private int page;
    /**
     * True while a page request is in flight, so a scroll does not start a second request.
     */
    private boolean isLoading;
    /**
     * One flag per row of historyList, at the same index; null until the first non-empty page
     * arrives.
     */
    private boolean[] isChecked;
    private DownloadHistoryAdapter historyAdapter;
    private ProgressDialog pd;
    protected ListFooter footer;
    /**
     * Page size; a page shorter than this marks the end of the history.
     */
    private static final int COUNT = 30;
    private View v_is_selected;
    private TextView tv_download_button;
    private boolean hasSelecedSome; // 是否至少选中了一首歌
    private TextView tv_title;
    private DownloadService.DownloadBinder mDownloadBinder;
    private RelativeLayout toolbar_back;
    /**
     * Time of the last VIP page launch, used to ignore repeat launches within 500 ms.
     */
    private long lastTime = 0;
    private TextView tv_select_all; // 全选
    private boolean hasSelectAll;
    /**
     * Requests still outstanding in the current batch; when it drops to zero, the next stage runs
     * or the screen closes.
     */
    private int downloadCount;
    private List<DownloadHistory> toDownloadList; // 需要获取下载详情的列表

    /**
     * Shared task manager used by download to cancel, delete and start tasks.
     */
    private DownloadTaskManager dtm;
    private List<MusicDetail> detailList;
    /**
     * Sum of getSize over the ticked rows, treated as megabytes when compared with free space.
     */
    private float totalSize=0; // 当前的选中的文件的总大小

    @Override
    public void findViews() {
        super.findViews();
        listView = findViewById(R.id.lv_history_list);
        v_is_selected = findViewById(R.id.v_is_selected);
        tv_download_button = findViewById(R.id.tv_download_button);
        tv_title = findViewById(R.id.tv_title);
        tv_select_all = findViewById(R.id.tv_select_all);
        toolbar_back = findViewById(R.id.toolbar_back);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dtm = DownloadTaskManager.getInstance();

        // isChecked is still null here; the adapter gets the real array through setIsChecked after
        // each page loads.
        historyAdapter=new DownloadHistoryAdapter(this,listView,isChecked,historyList);
        // 设置某个条目上checkbox选中事件监听接口
        historyAdapter.setItemCheckListener(new DownloadHistoryAdapter.ItemCheckListener() {
            @Override
            public void callBack() {
                refreshDownloadButton();
            }
        });
        footer = ListFooter.initListFooter(this, listView);
        listView.setAdapter(historyAdapter);
        loadData();
        // The service is started as well as bound, so it keeps running after onDestroy unbinds it.
        Intent intent = new Intent(this, DownloadService.class);
        startService(intent);
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    /**
     * Requests page number page of COUNT items; both callbacks clear isLoading, so a failed
     * request does not block later scrolls.
     */
    private void loadData() {
        String downloadHistoryUrl = HttpHelper.getDownloadHistoryUrl(page,COUNT);
        Log.e(TAG, "getDownloadHistoryUrl: "+downloadHistoryUrl);
        isLoading = true;
        OkHttpClientManager.gsonDFGetRequest(downloadHistoryUrl,
                "getDownloadHistory",
                new OkHttpClientManager.GsonResultCallback<List<DownloadHistory>>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // TODO 这里是否需要显示提示数据出错
                        isLoading = false;

                    }

                    @Override
                    public void onResponse(Call request, List<DownloadHistory> all) {
                        isLoading = false;
                        if (all!=null && !all.isEmpty()){
                            listView.setVisibility(View.VISIBLE);
                            footer.setLoadingMode();
                            historyList.addAll(all);

                            // historyList has already grown, so the flag array is widened to
                            // match: with 30 old rows and 12 new ones it becomes 42 long, the
                            // first 30 flags are copied and the 12 new ones start false.
                            if (isChecked!=null){
                                boolean[] doubleIsChecked=new boolean[all.size()+isChecked.length];
                                System.arraycopy(isChecked,0,doubleIsChecked,0,isChecked.length);
                                isChecked=doubleIsChecked;
                            }else {
                                isChecked=new boolean[all.size()];
                            }

                            historyAdapter.setIsChecked(isChecked);
                            historyAdapter.notifyDataSetChanged();
                            // page advances only on success, so after a failed request the next
                            // scroll to the end asks for the same page again.
                            page++;
                            // A short page, such as 12 of 30, means there is no more data, so the
                            // footer stops further loads.
                            if (all.size()<COUNT){
                                footer.setFinishMode();
                            }

                        }else {
                            // A null or empty response hides the list if nothing has loaded, and
                            // stops further loading.
                            if (historyList.isEmpty()) {
                                listView.setVisibility(View.GONE);
                            }
                            footer.setFinishMode();
                        }

                    }
                });
    }

    /**
     * mDownloadBinder stays null until the service connects; the download button calls
     * startDownload on it.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            Log.e(TAG, "onServiceConnected: " );
            mDownloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    } ;

    @Override
    public void setViewListener() {
        super.setViewListener();

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Position of the last visible item, written by onScroll and read when scrolling
            // stops.
            int lastVisibleIndex;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                //滑动到底端时变为加载数据
                if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == historyAdapter.getCount() && footer.getStatus()
                        .equals(ListFooter.Status.loading) && !isLoading) {
                    // Reached only when scrolling stops with the last visible position equal to
                    // the adapter count, one past the last data row, while the footer is in
                    // loading mode and no request is pending. With 30 rows, first visible 25 and 6
                    // visible, the position is 25 + 6 - 1 = 30.
                    loadData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //最后一项的索引
                lastVisibleIndex = firstVisibleItem + visibleItemCount - 1;

            }
        });

        tv_download_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only checkPermission writes this flag; without it the tap starts the request and
                // returns, so the user has to tap again after granting.
                boolean hasPermission = DataManager.getInstance().getBoolean("hasPermission", false);
                if(!hasPermission) {
                    checkPermission();
                    return;
                }
                if (hasSelecedSome){
                    // totalSize is in megabytes, so 12.5 becomes 12.5 * 1024 * 1024 = 13,107,200
                    // bytes before it is compared with free space.
                    Long SDCardAvailableSpace = MemoryUtil.getSDCardAvailable();
                    Double totalBytes = Double.valueOf(totalSize )* 1024 * 1024;
                    if(SDCardAvailableSpace > totalBytes ) {
                        // Disabled so further taps do nothing while the chosen tracks are handed
                        // over and the screen closes.
                        tv_download_button.setClickable(false);
                        // 获取到选中的歌曲
                        List<Long> selectedMusicIDs=new ArrayList<>();
                        // isChecked indexes match historyList, so each ticked row maps to its
                        // track ID.
                        for (int i=0;i<isChecked.length;i++){
                            if (isChecked[i]){
                                selectedMusicIDs.add(historyList.get(i).getTrackId());
                            }
                        }
                        // 放入下载队列  由下载服务统一处理
                        mDownloadBinder.startDownload(selectedMusicIDs);
                        finish();
                    }else {
                        // Both sizes are formatted for display, and free space is read again for
                        // the message.
                        ToastHelper.getInstance().showShortToast("下载总量（" + Formatter.formatFileSize(AppContext.getMyContext(), totalBytes.longValue())
                                + "）大于SD卡剩余容量(" + Formatter.formatFileSize(AppContext.getMyContext(), MemoryUtil.getSDCardAvailable()) + ")请重新选择");
                    }

                }
            }
        });

        tv_select_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty list also means isChecked exists, since it is created with the first
                // non-empty page.
                if (historyList!=null && historyList.size()>0){
                    // hasSelectAll only tracks this button; ticking rows one by one changes
                    // neither it nor the label.
                    if (hasSelectAll){
                        for (int i=0;i<isChecked.length;i++){
                            isChecked[i]=false;
                        }
                        hasSelectAll=false;
                        tv_select_all.setText("全选");
                    }else {
                        for (int i=0;i<isChecked.length;i++){
                            isChecked[i]=true;
                        }
                        hasSelectAll=true;
                        tv_select_all.setText("取消");
                    }
                    // The adapter shares this array, so redrawing shows the new flags; the button
                    // totals are then recomputed.
                    historyAdapter.notifyDataSetChanged();
                    refreshDownloadButton();
                }
            }
        });

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 获取所有的下载详情
     */
    private void getAllMusicDetail(){
        if (toDownloadList !=null ){
            // The dialog cannot be cancelled; download dismisses it once the last task is queued.
            pd=new ProgressDialog(this);
            pd.setMessage("正在添加下载任务");
            pd.setCancelable(false);
            pd.show();
            downloadCount = toDownloadList.size();
            for (DownloadHistory orderInfo: toDownloadList ) {
                final String getMusicDetailUri = HttpHelper.getMusicDetailUri(String.valueOf(orderInfo.getTrackId()));
                OkHttpClientManager.gsonDFGetRequest(getMusicDetailUri,
                        "getMusicDetail"+orderInfo.getTrackId(),
                        new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.e(TAG, "onError: ");
                        downloadCount--;
                        if (downloadCount==0 ){
                            downloadAll();
                        }
                    }

                    @Override
                    public void onResponse(Call request, MusicDetail musicDetail) {
                        detailList.add(musicDetail);
                        downloadCount--;
                        if (downloadCount==0 ){
                            downloadAll();
                        }
                    }
                });
            }
        }


    }

    /**
     * 全部去下载
     */
    private void downloadAll(){
        // downloadCount is reset to the number of details, so each queued track counts down from
        // this total in download.
        if (detailList!=null && detailList.size()>0){
            downloadCount = detailList.size();
            for (MusicDetail musicDetail: detailList) {
                buySingleMusic(5, musicDetail.getId(),musicDetail);
            }
        }
    }


    /**
     * 刷新底部 下载按钮
     */
    private void  refreshDownloadButton(){
        // Recomputed from scratch on each call, so it matches isChecked after a single tick or a
        // select-all. For two ticked rows of 4.0 and 3.5, the title reads 已选择2首 and the button
        // reads 下载歌曲(7.5 M).
        hasSelecedSome=false;
        int count=0; // 选中了几首
        // 总大小 用于计算 是否可以下载到本地
        totalSize=0;
        for (int i=0;i<isChecked.length;i++){
            if (isChecked[i]){
                 hasSelecedSome=true;
                totalSize+=historyList.get(i).getSize();
                count++;
            }
        }
        // v_is_selected is shown only when nothing is ticked.
        if (hasSelecedSome){
            v_is_selected.setVisibility(View.GONE);
        }else {
            v_is_selected.setVisibility(View.VISIBLE);
        }
        if(count>0) {
            tv_title.setText("已选择"+count+"首");
        }else {
            tv_title.setText("下载历史");
        }
        tv_download_button.setText("下载歌曲"+"("+totalSize+" M)");
    }

    /**
     * 调用此方法来购买单曲或合辑
     * @param orderType
     * @param contentId
     */
    private void buySingleMusic(int orderType, long contentId,final MusicDetail musicDetail) {
        // The account number is used both as the username form field and to get the device key
        // that signs the URL.
        String deviceID = DataManager.getInstance().getAccountno();
        //CommonParams对象
        Map<String, Object> commonParams = Config.getCommonParams();
        //获取生成的url地址
        String url = SignaturGenUtil.createurl(Config.ORDER_ALBUM_MUSIC, commonParams,
                SignaturGenUtil.getAndSetDeviceKey(deviceID));
        //POST表单参数对象
        Map<String,String> postParams = new ArrayMap<>();
        // The form carries the order type, the content ID and the account, with type fixed to
        // newDownload.
        postParams.put("ordertype", String.valueOf(orderType));
        postParams.put("contentid", String.valueOf(contentId));
        postParams.put("username", deviceID);
        postParams.put("type", "newDownload");

        Log.e(TAG, "buySingleMusic: "+url);
        //发起POST表单请求
        OkHttpClientManager.gsonDFPostRequest(url,"buySingleMusic"+contentId, postParams, new OkHttpClientManager.GsonResultCallback<Resultcode>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("请求数据发生"+id+"错误");
            }

            @Override
            public void onResponse(Call call, Resultcode resultcode) {
                // A null result shows nothing.
                if(resultcode != null) {
                    if(resultcode.canDownload()) {
                        // 16-bit tracks are queued as category 1 and all others as category 2;
                        // these values drive the category switch in the three-argument download.
                        download(musicDetail,musicDetail.is16bit() ? 1 : 2);
                    }else {
                        // Known codes get a specific toast, and 512 opens the VIP page instead.
                        // Any code, known or not, then also shows the server's own result text.
                        switch(resultcode.getRealCode()) {
                            case 10:
                                ToastHelper.getInstance().showShortToast("不是在售的商品");
                                break;
                            case 11:
                                ToastHelper.getInstance().showShortToast("没有权限或者过期");
                                break;
                            case 512:
                                // Responses for several tracks can arrive close together, so the
                                // VIP page opens at most once per 500 ms.
                                long nowTime = System.currentTimeMillis();
                                if( nowTime- lastTime > 500) {
                                    UIHelper.startVipWebViewActivity(DownloadHistoryActivity.this, false);
                                    lastTime = nowTime;
                                }
                                break;
                            case 15:
                                ToastHelper.getInstance().showShortToast("绑定用户无效");
                                break;
                        }
                        ToastHelper.getInstance().showToastNotRepeat(resultcode.getRealResult());
                    }
                }
            }
        });
    }

    private void download(MusicDetail musicDetail, int category){
        getAlbumDetailAndDownload(musicDetail, category);
    }

    private void getAlbumDetailAndDownload(final MusicDetail musicDetail, final int category) {
        String getAlbumDetailUri = HttpHelper.getAlbumDetailUri(musicDetail.getAlbumid());
        Log.e(TAG, "loadData:  getAlbumDetailUri " + getAlbumDetailUri);

        // The request tag combines the album ID with the current time, so two tracks from one
        // album get different tags.
        OkHttpClientManager.gsonDFGetRequest(getAlbumDetailUri,
                "getAlbumDetailRequest"+ musicDetail.getAlbumid() +System.currentTimeMillis(),
                new OkHttpClientManager.GsonResultCallback<AlbumDetail>() {
                    // A failed album request queues nothing for this track.
                    @Override
                    public void onError(Call call, Exception e, int errorCode) {

                    }
                    @Override
                    public void onResponse(Call request, AlbumDetail albumDetail) {
                       download(musicDetail, category, albumDetail);
                    }
                });
    }

    private void download(MusicDetail musicDetail, int category,AlbumDetail albumDetail) {
        // The new task carries the track, its category and the album wrapper; the stored task with
        // the same music ID decides what cleanup runs first.
        final DownloadAlbum downloadAlbum = new DownloadAlbum(albumDetail);
        final DownloadTask downloadTask = new DownloadTask(musicDetail, category, downloadAlbum);
        DownloadTask dbTask = DBManager.getInstance().getDownloadTaskByMusicId(downloadTask.getMusicId());
        /**
         * 如果不是通用type 并且类型相同就不用修改
         */
        switch (category) {
            // When the stored task has category 0, its database row is updated, it is cancelled
            // and removed from the running map if present, and its file is deleted. A stored task
            // already in this category, or no stored task at all, needs no cleanup.
            case 1:
                if (dbTask != null && dbTask.getCategory() == 1) {
                    // 类型相同，无需修改
                } else {
                    if (dbTask != null && dbTask.getCategory() == 0) {
                        // 数据库更新任务
                        DBManager.getInstance().updateDownloadTask(downloadTask);
                        if (dtm.getmDownloadMap().containsKey(dbTask)) {
                            // 取消下载
                            dtm.cancelledDownloadTask(dbTask);
                            dtm.getmDownloadMap().remove(dbTask);
                        }
                        // 删除下载文件
                        dtm.deleteDownloadTaskFile(dbTask);
                    }
                }
                break;
            case 2:
                if (dbTask != null && dbTask.getCategory() == 2) {
                    // 类型相同，无需修改
                } else {
                    if (dbTask != null && dbTask.getCategory() == 0) {
                        // 数据库更新任务
                        DBManager.getInstance().updateDownloadTask(downloadTask);
                        if (dtm.getmDownloadMap().containsKey(dbTask)) {
                            // 取消下载
                            dtm.cancelledDownloadTask(dbTask);
                            dtm.getmDownloadMap().remove(dbTask);
                        }
                        // 删除下载文件
                        dtm.deleteDownloadTaskFile(dbTask);
                    }
                }
                break;
            // Category 0 skips cleanup; buySingleMusic only ever passes 1 or 2.
            case 0:
            default:
                break;
        }
        // This listener posts the first notification now, and a separate instance is registered to
        // follow progress.
        DownloadNotificationListener downloadNotificationListener = new DownloadNotificationListener(AppContext.getMyContext(), downloadTask);
        downloadNotificationListener.sendNotification();

        dtm.registerListener(downloadTask, new DownloadNotificationListener(AppContext.getMyContext(), downloadTask));
        dtm.startDownload(downloadTask);
        // Sent once for each queued track, not once per batch.
        BroadcastHelper.sendBroadcast("com.lannero.update.last_downloading_task");

        // Each queued track counts down from the total set in downloadAll. The last one re-enables
        // the button, shows the toast on the UI thread, closes the dialog and finishes the
        // activity.
        downloadCount--;
        if (downloadCount==0 ){
            tv_download_button.setClickable(true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.getInstance().showShortToast("已加入下载列表");
                }
            });
            pd.dismiss();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Matches bindService in onCreate; the service keeps running after this because it was
        // also started.
        super.onDestroy();
        //解绑服务
        unbindService(mConnection);
    }

    /**
     * 检测权限
     */
    private void checkPermission() {
        // Requests MANAGE_EXTERNAL_STORAGE through XXPermissions and records the result in
        // hasPermission, the flag the download button reads. A partial grant stores false and asks
        // the user to grant it by hand, while a denial leaves the flag as it was.
        XXPermissions.with(DownloadHistoryActivity.this)
                // 申请单个权限
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all){
                            DataManager.getInstance().putBoolean("hasPermission",true);
                        }else  {
                            DataManager.getInstance().putBoolean("hasPermission",false);
                            ToastHelper.getInstance().showShortToast("请在应用管理手动授予存储权限");
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {

                    }
                });
    }

}
