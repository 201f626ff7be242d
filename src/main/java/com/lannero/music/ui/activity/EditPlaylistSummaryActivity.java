/*
 * Shows a playlist's name, introduction and cover, taken from the launching intent, and lets the
 * user change each one. Tapping the name or the introduction opens
 * EditPlaylistSummaryDetailActivity with a changeType of "1" or "2". The text that screen returns
 * arrives in onActivityResult, keyed by request code, and is posted to the server. Tapping the
 * cover opens an image picker, or first asks for storage access, and the picked image is shown and
 * then uploaded as Base64 text. Each successful upload sets playlistInfoHasChange, which makes
 * both back paths broadcast a playlist-info action before the screen closes.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.ImagePathUtils;
import com.lannero.music.util.ImageResizeUtils;
import com.lannero.music.util.InitSDKUtil;
import com.lannero.music.util.StringUtil;
import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class EditPlaylistSummaryActivity extends TranslucentStatusBarPlayingBarActivity {

    private static String TAG = "EditPlaylistSummaryActivity";
    /**
     * 跳转到系统图库
     */
    private static final int CHOOSE_PHOTO = 1;
    /**
     * 跳转到歌单名字页面
     */
    private static final int CHOOSE_PLAYLIST_TITLE = 2;
    /**
     * 跳转到歌单简介页面
     */
    private static final int CHOOSE_PLAYLIST_INTRO = 3;
    private ImageView IV_playlistCover;
    private RelativeLayout toolbar_back;
    private TextView TV_playlistName;
    private LinearLayout ly_playlistCover;
    private LinearLayout ly_playlistName;
    private TextView TV_introduction_content;
    /**
     * 歌单名字
     */
    private String extra_name;
    /**
     *  封面
     */
    private String extra_cover;
    /**
     *  简介
     */
    private String extra_introduction;
    /**
     * 歌单id
     */
    private String extra_playlistID;

    /**
     * realPath is the local file of the last picked image. coverBase64 holds the Base64 text
     * uploaded as the cover.
     */
    private String realPath;
    private String coverBase64;
    /**
     * Set to true only after the server answers with result 0 to any of the three updates, and
     * never cleared. It decides whether leaving sends the playlist-info broadcast, so a screen
     * where nothing was saved closes without broadcasting.
     */
    private boolean playlistInfoHasChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_playlist_summary;
    }

    @Override
    public void findViews() {
        super.findViews();
        ly_playlistCover = (LinearLayout) findViewById(R.id.ly_playlistCover);
        // The two rows and the introduction text send their clicks to this activity's onClick,
        // which dispatches on the view id.
        ly_playlistCover.setOnClickListener(this);

        ly_playlistName = (LinearLayout) findViewById(R.id.ly_playlistName);
        ly_playlistName.setOnClickListener(this);

        IV_playlistCover = (ImageView) findViewById(R.id.ID_playlistCover);
        TV_playlistName = (TextView) findViewById(R.id.ID_playlistName);
        TV_introduction_content = (TextView) findViewById(R.id.ID_introduction_content);
        TV_introduction_content.setOnClickListener(this);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        // The toolbar back arrow repeats onBackPressed's logic: broadcast once if any update
        // succeeded, then finish. Both paths must stay in step, or whether the broadcast goes out
        // would depend on which back control was used.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistInfoHasChange){
                    BroadcastHelper.sendBroadcast("com.lannero.music.playlist.info");
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same check as the toolbar arrow; the broadcast goes out before super closes the
        // activity.
        if (playlistInfoHasChange){
            BroadcastHelper.sendBroadcast("com.lannero.music.playlist.info");
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The request codes passed to startActivityForResult come back in onActivityResult, where
        // they select which field the returned text updates.
        switch (v.getId()) {
            case R.id.ly_playlistCover:
                loadCover();
                break;
            case R.id.ly_playlistName:
                /**
                 * 跳到编辑页面（编辑歌单名字）
                 */
                Intent intentDetail = new Intent(this, EditPlaylistSummaryDetailActivity.class);
                Bundle bundle = new Bundle();
                // The changeType string "1" makes the detail screen show the name editor and
                // enforce its length limit, while "2" shows the introduction editor. The current
                // text goes along as "content" so the detail screen can tell whether anything
                // changed.
                bundle.putString("changeType", "1"); //changeType 传人一个值，用来判断改变什么东西 1：歌单名称 2：歌单简介
                bundle.putString("title", "歌单名称");
                bundle.putString("content", extra_name);
                intentDetail.putExtras(bundle);
                startActivityForResult(intentDetail, CHOOSE_PLAYLIST_TITLE);
                break;
            case R.id.ID_introduction_content:
                /**
                 * 跳到编辑页面（编辑歌单简介）
                 */
                Intent intentIntroduction = new Intent(this, EditPlaylistSummaryDetailActivity.class);
                Bundle bundle1 = new Bundle();
                bundle1.putString("changeType", "2");
                bundle1.putString("title", "歌单简介");
                // extra_introduction is either the value from the intent or the last value
                // returned here, since onActivityResult overwrites it.
                bundle1.putString("content", extra_introduction);
                intentIntroduction.putExtras(bundle1);
                startActivityForResult(intentIntroduction, CHOOSE_PLAYLIST_INTRO);
                break;
        }
    }

    @Override
    public void processExtraData() {
        // Writes into the views, so findViews must have run first. A missing extra leaves its
        // field null. A blank introduction leaves the introduction view untouched, and an empty
        // cover URL starts no image load.
        Intent intent = getIntent();
        extra_name = intent.getStringExtra("name");
        extra_cover = intent.getStringExtra("cover");
        extra_introduction = intent.getStringExtra("introduction");
        extra_playlistID = intent.getStringExtra("playlistID");
        TV_playlistName.setText(extra_name);
        if (!StringUtil.isBlank(extra_introduction)) {
            TV_introduction_content.setText(extra_introduction);
        }
        if (!StringUtil.isEmpty(extra_cover)) {
            // The placeholder drawable is shown while the remote cover loads.
            PicassoHelper.with().load(extra_cover).placeholder(R.drawable.album_cover_default).into(IV_playlistCover);
        }
    }

    /**
     * 加载本地图片
     */
    private void loadCover() {
       // The flag is persisted through DataManager, so after one full grant, later taps go
       // straight to the picker without asking again.
       boolean hasPermission  = DataManager.getInstance().getBoolean("hasPermission", false);
       if (hasPermission){
           if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
               intent.setType("image/*");
               startActivityForResult(intent,CHOOSE_PHOTO);
           } else {
               Intent intent = new Intent(Intent.ACTION_PICK,
                       MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
               /**
                * 判断系统中是否有处理该 Intent 的 Activity
                */
               PackageManager packageManager = getPackageManager();
               // Only handlers matching the default category are counted. An empty list means the
               // intent would have no target, so a long toast is shown instead.
               List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                       PackageManager.MATCH_DEFAULT_ONLY);
               if (list.size() != 0) {
                   startActivityForResult(intent, CHOOSE_PHOTO);  //打开系统图库
               } else {
                   Toast.makeText(EditPlaylistSummaryActivity.this, "没有找到相应相册", Toast.LENGTH_LONG)
                           .show();
               }
           }

       }else {
           // Asking for permission does not open the picker afterwards; the user has to tap the
           // cover row again once the flag is set.
           checkPermission();
       }

    }

    private void checkPermission() {
        XXPermissions.with(this)
                .permission("android.permission.MANAGE_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // all is true only when every requested permission was granted; then the
                        // flag is stored and the SDK initialisation runs. A partial grant stores
                        // false, so the next tap asks again.
                        if (all) {
                            ToastHelper.getInstance().showShortToast("获取存储权限成功");
                            DataManager.getInstance().putBoolean("hasPermission", true);
                            InitSDKUtil.initSDK(EditPlaylistSummaryActivity.this);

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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null Intent, as when the detail screen finishes without setResult because the text was
        // unchanged or the user backed out, causes no update at all.
        if (data != null) {
            switch (requestCode) {
                case CHOOSE_PLAYLIST_TITLE:
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        // The field is overwritten before the request, so the next edit opens with
                        // this text; the label itself changes only in the success callback.
                        extra_name = bundle.getString("content");
                        setPlaylistName(extra_name);
                    }
                    break;
                case CHOOSE_PLAYLIST_INTRO:
                    if (data!=null){
                        Bundle bundle = data.getExtras();
                        extra_introduction = bundle.getString("content");
                        setPlaylistIntroduction(extra_introduction);
                    }
                    break;
                case CHOOSE_PHOTO:
                    // For the cover, the picked item is resolved to a file path, a bitmap built
                    // with 200 x 200 arguments is shown, and then the same file is encoded with
                    // 300 x 300 arguments for upload.
                    realPath = ImagePathUtils.getRealPath(this, data); //获取真实路径
                    Bitmap resizeBitmap = ImageResizeUtils.getSmallBitmap(realPath, 200, 200);
                    IV_playlistCover.setImageBitmap(resizeBitmap);
                    /**
                     * 发送请求也需要规定一个尺寸
                     */
                    coverBase64 = ImageResizeUtils.bitmapToString(realPath, 300, 300);
                    setPlaylistCover(coverBase64);
                    break;
            }
        }
    }

    /**
     * 修改封面信息
     * @param coverBase64。图片转换成的Base64的String
     */
    private void setPlaylistCover(String coverBase64) {
        // The request body is the Gson JSON of a RequestPlaylistBean carrying the playlist id, the
        // account number and the Base64 cover; no other bean field is set here.
        String changePlaylistCoverUrl = HttpHelper.getChangePlaylistCoverUrl();
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setPlaylistID(extra_playlistID);
        requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
        requestPlaylistBean.setPlaylistCoverBase64(coverBase64);
        OkHttpClientManager.stringDFPostRequestForRaw(changePlaylistCoverUrl, "CHANGD_PLAYLIST_INTRO",
                new Gson().toJson(requestPlaylistBean),
                new OkHttpClientManager.StringResultCallBack() {
                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            // The response must be JSON with an int "result" and a string
                            // "massage", and result 0 means success. For example,
                            // {"result":2,"massage":"busy"} shows the failure toast ending in "2 ,
                            // busy". If either key is missing or the text is not JSON, the
                            // JSONException is only printed and no toast appears.
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            String massage = jsonObject.getString("massage");
                            if (result == 0){
                                Log.i(TAG, "setPlaylistIntroduction: successs");
                                ToastHelper.getInstance().showShortToast("更新成功");
                                // The cover view already shows the new image, so success only
                                // records the change.
                                playlistInfoHasChange = true;
                            }else {
                                ToastHelper.getInstance().showShortToast("更新失败: " + result+" , "+ massage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a transport failure, the toast shows the callback id and the
                        // exception message.
                        ToastHelper.getInstance().showShortToast("更新失败: " +id+" , "+ e.getMessage());
                    }
                });
    }

    /**
     * 修改歌单名字
     */
    public void setPlaylistName(String name) {
        // An empty name shows a toast and no request is sent.
        if (!StringUtil.isEmpty(name)){
            String changePlaylistNameUrl = HttpHelper.getChangePlaylistNameUrl();
            RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
            requestPlaylistBean.setPlaylistID(extra_playlistID);
            requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
            requestPlaylistBean.setPlaylistName(name);
            // The body carries the playlist id, the account number and the new name; the response
            // is read the same way as for the cover.
            OkHttpClientManager.stringDFPostRequestForRaw(changePlaylistNameUrl, "CHANGD_PLAYLIST_NAME",
                    new Gson().toJson(requestPlaylistBean),
                    new OkHttpClientManager.StringResultCallBack() {
                        @Override
                        public void onResponse(Call call, String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                int result = jsonObject.getInt("result");
                                String massage = jsonObject.getString("massage");
                                if (result == 0){
                                    Log.i(TAG, "setPlaylistName: successs");
                                    // Shows extra_name, which onActivityResult set to the
                                    // submitted name before this request, so the label changes
                                    // only after the server accepts it.
                                    TV_playlistName.setText(extra_name);
                                    ToastHelper.getInstance().showShortToast("更新歌单名字成功");
                                    playlistInfoHasChange = true;
                                }else {
                                    ToastHelper.getInstance().showShortToast("更新失败: " + result+" , "+ massage);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastHelper.getInstance().showShortToast("更新失败: " + id+" , "+ e.getMessage());
                        }
                    });
        }else {
            ToastHelper.getInstance().showShortToast("歌单名字不能为空");
        }

    }

    /**
     * 修改歌单简介
     */
    private void setPlaylistIntroduction(String content) {
        // Unlike the name, the introduction is sent even when it is empty, and the detail screen
        // returns an emptied introduction as an empty string.
        String changePlaylistIntroUrl = HttpHelper.getChangePlaylistIntroUrl();
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setPlaylistID(extra_playlistID);
        requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
        requestPlaylistBean.setPlaylistIntro(content);
        OkHttpClientManager.stringDFPostRequestForRaw(changePlaylistIntroUrl, "CHANGD_PLAYLIST_INTRO",
                new Gson().toJson(requestPlaylistBean),
                new OkHttpClientManager.StringResultCallBack() {
                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int result = jsonObject.getInt("result");
                            String massage = jsonObject.getString("massage");
                            if (result == 0){
                                Log.i(TAG, "setPlaylistIntroduction: successs");
                                // The introduction view updates only on result 0, using the value
                                // stored before the request.
                                TV_introduction_content.setText(extra_introduction);
                                ToastHelper.getInstance().showShortToast("更新成功");
                                playlistInfoHasChange = true;
                            }else {
                                ToastHelper.getInstance().showShortToast("更新失败: " + result+" , "+ massage);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("更新失败: " +id+" , "+ e.getMessage());
                    }
                });
    }

}
