/*
 * Shows a two-button share popup when clicked, after checking that WeChat is installed and
 * supports the API, and on a button press shares either an album page or a single track. The
 * constructor chosen sets the mode: the album constructors wire both buttons to shareAlbum, and
 * the track constructor wires them to shareMusic, with the left button passing type 0 and the
 * right passing 1. Album sharing reloads a 150x150 cover if the given bitmap is null or recycled,
 * then sends the page link even if that load failed. Track sharing sends at once when it has a
 * cover and a test url. Otherwise it runs a cover load and a detail request in parallel behind a
 * progress dialog, and wxShareMusic sends only after both have set their flags. Each send first
 * marks the activity as sharing and sets Status.sharingType, which BaseActivity reads when the
 * user comes back.
 */
package com.lannero.music.ui.adapter.listener;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.PlaylistMenu;
import com.lannero.music.ui.WechatShareMenu;
import com.lannero.music.ui.base.BaseActivity;

import okhttp3.Call;

/**
 * 只处理分享给微信好友或微信朋友圈的点击事件
 */
public class ShareClickListener implements View.OnClickListener {

    private final String TAG = "ShareClickListener";
    private WechatShareMenu shareMenu;
    private BaseActivity activity;

    private RMusic shareMusic;
    private long ID;
    private String mImageUrl;
    private String mAlbumName;
    private OMoreMenu mMenu;
    private PlaylistMenu mPlaylistMenu;
    private Bitmap shareBitmap;

    /**
     * The two async callbacks in shareMusic set these flags. wxShareMusic sends only when both are
     * true and then clears them.
     */
    private boolean isBitmapLoaded;  // 判断微信分享音乐的参数是否加载完成
    private boolean isPlayPathLoad;

    /**
     * Album mode opened from a more-menu. The button listeners read ShareClickListener.this.ID
     * when clicked, not a value captured here.
     */
    public ShareClickListener(OMoreMenu menu, BaseActivity activity, View view, long ID, String mImageUrl, Bitmap shareBitmap, String mAlbumName) {
        this.shareBitmap = shareBitmap;
        this.activity  = activity;
        mMenu = menu;
        this.ID = ID;
        this.mImageUrl = mImageUrl;
        this.mAlbumName = mAlbumName;
        // The popup is built once per listener and anchored to view. It is shown only from
        // onClick.
        shareMenu = new WechatShareMenu(activity,WechatShareMenu.getLayoutView(activity),view);
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAlbum(0,ShareClickListener.this.ID,shareMenu);
            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAlbum(1,ShareClickListener.this.ID,shareMenu);
            }
        });
    }

    /**
     * Track mode. No ID or image url is kept, so the cover url comes from music.getAlbumimg() when
     * a load is needed.
     */
    public ShareClickListener(OMoreMenu mMenu,BaseActivity activity, View view, RMusic music,Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
        this.activity = activity;
        this.mMenu = mMenu;
        this.shareMusic = music;
        shareMenu = new WechatShareMenu(activity,WechatShareMenu.getLayoutView(activity),view);
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMusic(0);
            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMusic(1);
            }
        });
    }

    /**
     * Album mode with no menu, so onClick has no menu to dismiss.
     */
    public ShareClickListener(BaseActivity activity, View view, long ID, String mImageUrl,Bitmap shareBitmap, String mAlbumName) {
        this.shareBitmap = shareBitmap;
        this.activity = activity;
        this.ID = ID;
        this.mImageUrl = mImageUrl;
        this.mAlbumName = mAlbumName;
        shareMenu = new WechatShareMenu(activity,WechatShareMenu.getLayoutView(activity),view);
        shareMenu.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAlbum(0,ShareClickListener.this.ID,shareMenu);
            }
        });
        shareMenu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareAlbum(1,ShareClickListener.this.ID,shareMenu);
            }
        });
    }

    /**
     * 分享专辑
     *
     * @param type  分享方式
     */
    public void shareAlbum(final int type,final long ID,final WechatShareMenu shareMenu){
        // A recycled bitmap cannot be sent, so a recycled one is treated like a missing one and
        // loaded again.
        if (null == shareBitmap || shareBitmap.isRecycled()){
            // The suffix "@!150" is appended to the stored url, and the load asks for a 150x150
            // bitmap.
            PicassoHelper.loadBitmap(mImageUrl+"@!150", 150, 150, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    shareBitmap = bitmap;
                    shareAlbumWx(type, ID, shareBitmap, shareMenu);
                }

                @Override
                public void onBitmapFailed() {
                    // A failed load does not stop the share. The null thumbnail is passed on to
                    // shareWebPage.
                    shareBitmap = null;
                    shareAlbumWx(type, ID, shareBitmap, shareMenu);
                }
            });  // 请求封面图片
        }else {
            shareAlbumWx(type, ID, shareBitmap, shareMenu);
        }

    }

    private void shareAlbumWx(int type, long ID, Bitmap bitmap, WechatShareMenu shareMenu) {
        // The flag must be set before leaving for the share app, so that BaseActivity.onRestart
        // sees it when the user returns.
        activity.setSharing(true);
        String url = WxApiHelper.createShareAlbumUrl(ID + "");
        // doShareTask only posts the share task when sharingType is ALBUM_OR_MUSIC.
        Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
        // The result is only logged. The popup is dismissed whether or not the share call
        // succeeded.
        final boolean b = WxApiHelper.shareWebPage(type, url, mAlbumName, bitmap);
        Log.e(TAG, "shareAlbumWx: " + b);
        shareMenu.dismiss();
    }

    /**
     * 分享音乐
     */
    public void shareMusic(final int type){
        isBitmapLoaded = false;
        isPlayPathLoad = false;
        // The fast path needs both a usable cover and a non-null test url. If either is missing,
        // both are fetched again.
        if (shareBitmap != null && !shareBitmap.isRecycled() && shareMusic.getTesturl() != null){
            activity.setSharing(true);
            Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
            WxApiHelper.shareMusic(type, shareMusic.getId().toString(), shareMusic.getTesturl(), shareMusic.getName(), shareMusic.getArtist(), shareMusic.getAlbumid().toString(), shareBitmap);
        }else{
            // The dialog is dismissed either by wxShareMusic once both loads finish, or by the
            // detail error callback.
            final ProgressDialog pd = new ProgressDialog(activity);
            pd.show();
            PicassoHelper.loadBitmap(shareMusic.getAlbumimg()+"@!150", 150, 150, new PicassoHelper.BitmapCallBack() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap) {
                    shareBitmap = bitmap;
                    isBitmapLoaded = true;
                    wxShareMusic(type, pd);
                }
                @Override
                public void onBitmapFailed() {
                    // A failed cover load still counts as finished, and shareBitmap keeps its
                    // previous value, so the track is shared with whatever thumbnail is there.
                    isBitmapLoaded = true;
                    wxShareMusic(type, pd);
                }
            });  // 请求封面图片
            // On success, shareMusic is replaced by an RMusic built from the response. The send
            // then uses the fetched id, test url, name, artist and album id.
            OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(shareMusic.getId().toString()), "getMusicDetailTask", new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // isPlayPathLoad stays false here, so wxShareMusic never sends for this click.
                    ToastHelper.getInstance().showLongToast("分享链接加载失败");
                    pd.dismiss();
                }
                @Override
                public void onResponse(Call call, MusicDetail musicDetail) {
                    isPlayPathLoad = true;
                    shareMusic = new RMusic(musicDetail);
                    wxShareMusic(type, pd);
                }
            });
        }
    }

    private void wxShareMusic(int type, ProgressDialog pd) {
        Log.e(TAG, "wxShareMusic: isBitmapLoaded:"+isBitmapLoaded+" isPlayPathLoad:"+isPlayPathLoad);
        // Both callbacks call this, in either order, and only the second one sends. Example: the
        // cover arrives first, so the flags are (true, false) and nothing happens; the detail then
        // arrives, the flags become (true, true), and the share is sent.
        if (isBitmapLoaded && isPlayPathLoad){
            activity.setSharing(true);
            Status.sharingType = Status.shareType.ALBUM_OR_MUSIC;
            WxApiHelper.shareMusic(type, shareMusic.getId().toString(), shareMusic.getTesturl(), shareMusic.getName(), shareMusic.getArtist(), shareMusic.getAlbumid().toString(), shareBitmap);
            // Clearing both flags keeps a later call from sending the same share twice.
            isBitmapLoaded = false;
            isPlayPathLoad = false;
            pd.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The menu is marked as share-clicked and closed before the share popup is shown in its
        // place.
        if (null != mMenu){
            mMenu.setShareViewClicked(true);
            mMenu.dismiss();
        }
        if (null != mPlaylistMenu){
            mPlaylistMenu.setShareViewClicked(true);
            mPlaylistMenu.dismiss();
        }
        // These are the same two checks as BaseActivity.isWeChatSupport. Here a failure shows a
        // toast and dismisses the popup instead of returning a code.
        if (!WxApiHelper.isWxInstalled()){
            ToastHelper.getInstance().showLongToast("未安装微信...");
            shareMenu.dismiss();
            return;
        }
        if (!WxApiHelper.isWxSupportAPI()){
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            shareMenu.dismiss();
            return;
        }
        shareMenu.show();
    }
}
