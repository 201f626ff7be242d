/*
 * Decides what a download tap on a track leads to, based on login, the track's bit depth, VIP
 * status and, for 24-bit tracks, purchase records. Construction fetches the track detail if logged
 * in; that reply sets the free flag and, for 24-bit tracks, starts a fetch of bought albums.
 * onClick only reads the flags those replies fill, so a tap before they arrive returns early and
 * leaves the menu open. Otherwise the tap opens the download list, a VIP offer, a payment prompt
 * or the login popup.
 */
package com.lannero.music.ui.adapter.listener;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.BoughtItemInfo;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.streammealinfo.AudioFile;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.popwindow.DownloadListPopupWindow;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.ui.popwindow.OpenVipPopupWindow;
import com.lannero.music.ui.popwindow.PayConfirmPopupWindow;
import com.lannero.music.util.DataManager;
import com.lannero.music.vipuserinfo.VipUserInfo;

import java.util.List;

import okhttp3.Call;

public class DownloadPopWindowListener implements View.OnClickListener {
    private PopupWindow mMenu;
    private Activity mActivity;
    private long mMusicId;

    /**
     * Set only by the detail reply; while it is false, logged-in clicks are ignored.
     */
    private boolean mHasMusicDetailLoaded;
    private MusicDetail mMusicDetail;
    /**
     * Set once the purchase list arrives, whether or not the album is in it. It stays false if
     * that request fails, so 24-bit clicks then do nothing.
     */
    private boolean mHasBuyInfoLoaded;
    private boolean mHasBougth;
    private LoginPopupWindow mLoginPopupWindow;
    private View mParentView;
    /**
     * True when the detail's price is 0; this lets a 24-bit track download without a purchase.
     */
    private boolean isFree;
    private AlbumDetail mAlbumDetail;

    public DownloadPopWindowListener(Activity activity, PopupWindow menu, long musicId, LoginPopupWindow loginPopupWindow, View parentView) {
        this(activity,menu, Long.valueOf(musicId),loginPopupWindow,parentView, null);
    }

    public DownloadPopWindowListener(Activity activity, PopupWindow menu, Long musicId, LoginPopupWindow loginPopupWindow, View parentView,AlbumDetail albumDetail) {
        mAlbumDetail = albumDetail;
        mActivity = activity;
        mMenu = menu;
        mMusicId = musicId;
        mLoginPopupWindow = loginPopupWindow;
        mParentView = parentView;
        // The fetch starts here, so the flags may still be unset when the first click arrives.
        processDetailMusic();

    }

    @Override
    public void onClick(View v) {
        if (!DataManager.getInstance().getHasLogin()) {
            mLoginPopupWindow.show();
        } else {
            if (!mHasMusicDetailLoaded) {
                return;
            }

            // 16bit
            if (getBitDepth(mMusicDetail).equals("16")) {
                // 16-bit tracks need VIP: VIP users get the download list and everyone else gets
                // the VIP offer.
                if (DataManager.getInstance().getIsVip()) {
                    new DownloadListPopupWindow(mActivity, DownloadListPopupWindow.getLayoutView(mActivity),
                            mParentView, mMusicId, mLoginPopupWindow, new VipUserInfo(),mAlbumDetail).show();
                } else {
                    new OpenVipPopupWindow(mParentView, mActivity).show();
                }
            }
            // 24bit
            else if (getBitDepth(mMusicDetail).equals("24")) {
                // 购买信息已加载
                if (mHasBuyInfoLoaded) {
                    if (mHasBougth || isFree) {
                        new DownloadListPopupWindow(mActivity, DownloadListPopupWindow.getLayoutView(mActivity),
                                mParentView, mMusicId, mLoginPopupWindow, new VipUserInfo(),mAlbumDetail).show();
                    } else {
                        // The track is neither bought nor free, so the payment prompt is shown for
                        // its album.
                        new PayConfirmPopupWindow(mParentView, mActivity, mMusicDetail.getAlbumid()).show();
                    }
                } else {
                    return;
                }

            }
        }

        // Reached after the login popup or any popup above. A bit depth other than 16 or 24, such
        // as an empty one, also ends here with no popup.
        if (mMenu != null)
            mMenu.dismiss();
    }


    private void processDetailMusic() {
        // With no login at construction no fetch is made, so mHasMusicDetailLoaded stays false and
        // clicks after a later login return early.
        if (!DataManager.getInstance().getHasLogin())
            return ;

        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(String.valueOf(mMusicId)),
                "processDetailMusic", new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                    }

                    @Override
                    public void onResponse(Call call, MusicDetail response) {
                        mMusicDetail = response;
                        mHasMusicDetailLoaded = true;
                        if (getBitDepth(mMusicDetail).equals("24")) {
                            getBuyInfo(mMusicDetail);
                        }
                        if (mMusicDetail.getPrice() == 0){
                            isFree = true;
                        }else {
                            isFree = false;
                        }


                    }
                });

    }

    /**
     * Scans every audio file, and the last one that is 16-bit or 24-bit decides the result. For
     * example, files [16-bit, 24-bit] give "24". An empty list, or one with no matching file,
     * gives "", which matches neither branch in onClick.
     */
    private String getBitDepth(MusicDetail detail) {
        String bitDepth = "";
        for (AudioFile file : detail.getAudioFileList()) {
            if (file.is16Bit()) {
                bitDepth = "16";
            } else if (file.is24Bit()) {
                bitDepth = "24";
            }
        }
        return bitDepth;
    }

    private void getBuyInfo(final MusicDetail musicDetail) {
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getBuyInfoRecordUrl(), "getBuyInfoRecord + Downloadlistpopup", new OkHttpClientManager.GsonResultCallback<List<BoughtItemInfo>>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e("xxb", "onError: ");
                ToastHelper.getInstance().showShortToast("网络错误");
            }

            @Override
            public void onResponse(Call call, List<BoughtItemInfo> response) {

                List<BoughtItemInfo> list = response;
                long musicAlbumId = musicDetail.getAlbumid();
                // Purchases are matched by album, not track. Album id 42 in the list marks every
                // track of album 42 as bought and records it in the shared bought-24bit map.
                for (BoughtItemInfo d : list) {
                    if (d.getAlbumId() == musicAlbumId) {
                        DataManager.getInstance().getBought24bitArray().put(musicAlbumId, true);

                        mHasBougth = true;
                        mHasBuyInfoLoaded = true;
                        return;
                    }
                }

                // With no matching album, the info counts as loaded but not bought, so a non-free
                // track leads to the payment prompt.
                mHasBuyInfoLoaded = true;

            }

        });
    }


}
