package com.lannero.music.helper;

import android.graphics.Bitmap;

import com.lannero.music.app.AppContext;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.activity.IntroduceActivity;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's calls into WeChat: login, sharing (scene 0 = a friend, 1 = Moments) and mini
 * programs. The API object is created and registered with IntroduceActivity.WEChAT_APP_ID on
 * first use and kept in IntroduceActivity.iwxapi.
 */
public class WxApiHelper {

    private static final int THUMB_SIZE = 150;
    private static final int THUMB_MAX_BYTES = 32 * 1024;

    public static synchronized IWXAPI getApi() {
        if (IntroduceActivity.iwxapi == null) {
            IntroduceActivity.iwxapi = WXAPIFactory.createWXAPI(AppContext.getMyContext(), IntroduceActivity.WEChAT_APP_ID, true);
            IntroduceActivity.iwxapi.registerApp(IntroduceActivity.WEChAT_APP_ID);
        }
        return IntroduceActivity.iwxapi;
    }

    public static boolean isWxInstalled() {
        return getApi().isWXAppInstalled();
    }

    /**
     * Whether the installed WeChat is new enough to share to Moments.
     */
    public static boolean isWxSupportAPI() {
        return getApi().getWXAppSupportAPI() >= Build.TIMELINE_SUPPORTED_SDK_INT;
    }

    /**
     * 0 when WeChat can be used, -1 when it is not installed, -2 when it is too old; the
     * reason is shown as a toast.
     */
    public static int isWeChatSupport() {
        if (!isWxInstalled()) {
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return -1;
        }
        if (!isWxSupportAPI()) {
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return -2;
        }
        return 0;
    }

    /**
     * Asks WeChat for a login code; the answer goes to the app's WeChat entry activity.
     */
    public static boolean loginWx() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "lannero_music_login";
        return getApi().sendReq(req);
    }

    public static boolean launchMiniProgram(String userName, String path) {
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        return getApi().sendReq(req);
    }

    /**
     * The public web page of an album, on the app's server.
     */
    public static String createShareAlbumUrl(String albumId) {
        return HttpHelper.resolve("share/album?id=" + encode(albumId));
    }

    public static String createShareMusicUrl(String musicId, String albumId) {
        return HttpHelper.resolve("share/track?id=" + encode(musicId) + "&albumId=" + encode(albumId));
    }

    public static boolean shareWebPage(int scene, String url, String title, Bitmap thumb) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
        msg.title = title;
        msg.description = title;
        msg.thumbData = thumbData(thumb);
        return send(scene, "webpage", msg);
    }

    /**
     * Shares a track: its web page is the link, musicUrl the audio WeChat plays in the card.
     */
    public static boolean shareMusic(int scene, String musicId, String musicUrl, String name, String artist, String albumId, Bitmap thumb) {
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = createShareMusicUrl(musicId, albumId);
        music.musicDataUrl = musicUrl;
        WXMediaMessage msg = new WXMediaMessage(music);
        msg.title = name;
        msg.description = artist;
        msg.thumbData = thumbData(thumb);
        return send(scene, "music", msg);
    }

    private static boolean send(int scene, String type, WXMediaMessage msg) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = type + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        return getApi().sendReq(req);
    }

    /**
     * The thumbnail as JPEG bytes under WeChat's 32 KB limit, or null without a usable bitmap.
     */
    private static byte[] thumbData(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        int quality = 90;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            thumb.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 15;
        } while (bytes.length > THUMB_MAX_BYTES && quality > 10);
        if (thumb != bitmap) {
            thumb.recycle();
        }
        return bytes;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
