/*
 * Shows the stored nickname and avatar, refreshed on every resume, and lets the user change
 * either. The nickname row opens a separate change screen. The avatar row opens an image picker
 * once a stored permission flag is set, and otherwise requests storage access, which sets that
 * flag. A picked image's URI is resolved to a file path through MediaStore, compressed, saved and
 * posted as multipart form data with OkHttp. The asynchronous callbacks move to the UI thread,
 * where they close the progress dialog and, on success, show and store the new image URL.
 */
package com.lannero.music.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.RequestResult;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.UploadResult;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.helper.image.ImageHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.InitSDKUtil;
import com.lannero.music.util.StringUtil;
import com.lannero.music.widget.CircleImageView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EditInfoActivity extends TranslucentStatusBarPlayingBarActivity {

    private static final String TAG = EditInfoActivity.class.getSimpleName();
    /**
     * Request code shared by both picker launches and checked in onActivityResult.
     */
    private static final int IMAGE = 1;
    /**
     * MIME type given to the uploaded file part.
     */
    private static final String TYPE = "image/*";
    private View mNickNameLayout;
    private TextView mNickName;
    private View mHeadImgLayout;
    private CircleImageView mHeadImg;
    /**
     * Created in onActivityResult just before uploadImage; the missing-file path and both
     * callbacks dismiss it, so it must be assigned before uploadImage runs.
     */
    private ProgressDialog mProgressDialog;
    private RelativeLayout toolbar_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on each resume so that a nickname changed on the other screen, or an avatar URL
        // stored after upload, shows on return.
        mNickName.setText(DataManager.getInstance().getString("nickname", ""));
        String headimgurl = DataManager.getInstance().getString("headimgurl", "");
        // With no stored URL, the image view keeps whatever the layout gives it.
        if (headimgurl != null && !"".equals(headimgurl)) {
            Picasso.with(AppContext.getMyContext()).load(headimgurl).into(mHeadImg);
        }
    }

    @Override
    public void findViews() {
        super.findViews();
        mNickNameLayout = findViewById(R.id.ll_nickname);
        mHeadImgLayout = findViewById(R.id.ll_headimg);
        mNickName = (TextView) findViewById(R.id.tv_nickname);
        mHeadImg = (CircleImageView) findViewById(R.id.iv_head_img);
        //返回按钮
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        // The back listener is set here, in findViews, rather than in setViewListener.
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditInfoActivity.this.finish();
            }
        });
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        mNickNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIHelper.startChangeNickNameActivity(activity);
            }
        });
        mHeadImgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written only by checkPermission, so without it a click just starts
                // the permission request and the user must click again to pick an image.
                if (DataManager.getInstance().getBoolean("hasPermission", false)) {
                    // On API 30 and above, a generic image content chooser is used. Older versions
                    // pick from external images and first check that some activity can handle the
                    // pick intent, showing a toast when none can.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");//选择图片
                        startActivityForResult(intent, IMAGE);
                    } else {
                        //获取图库所有内容
                        Intent intent1 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent1, PackageManager.MATCH_DEFAULT_ONLY);
                        if (infos.size() == 0) {
                            Toast.makeText(EditInfoActivity.this, "没有找到相应相册", Toast.LENGTH_LONG).show();
                        } else {
                            //跳转到系统的图库
                            startActivityForResult(intent1, IMAGE);
                        }
                    }
                } else {
                    checkPermission();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks or results without data are ignored.
        if (requestCode == IMAGE && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData(); //获取系统返回的照片的Uri
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor query = EditInfoActivity.this.getContentResolver().query(selectedImage,
                    filePathColumn, null, null, null); //从系统表中查询指定Uri对应的照片
            int columnIndex = query.getColumnIndex(filePathColumn[0]);
            // The path is empty when the cursor has no row or no DATA column; a blank path ends
            // the flow after the cursor is closed, with no dialog or upload.
            String imagePath = query.moveToFirst() && columnIndex >= 0 ? query.getString(columnIndex) : ""; //获取照片路径
            Log.e(TAG, "onActivityResult: " + imagePath);
            if (StringUtil.isBlank(imagePath)) {
                query.close();
                return;
            }
            query.close();

            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgressDialog.setCancelable(true);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setTitle("提示");
            mProgressDialog.setMessage("正在上传头像...");
            mProgressDialog.show();

            // Runs on the UI thread only up to the enqueue; the network work and its result arrive
            // later on a background thread.
            uploadImage(imagePath);
        }

    }

    private void uploadImage(String imagePath) {
        final String url = HttpHelper.getUploadHeadimgUrl();
        File imgFile = new File(imagePath);
        // A missing file gets a toast and closes the dialog already shown, with no request sent.
        if (!imgFile.exists()) {
            ToastHelper.getInstance().showShortToast("文件不存在");
            mProgressDialog.dismiss();
            return;
        }
        // The compressed copy saved at path is what gets uploaded, while the form part's file name
        // comes from the original file.
        String path = ImageHelper.saveMyBitmap(imgFile.getName(), ImageHelper.compressImage(imgFile));
        File file = new File(path);
        RequestBody fileBody = RequestBody.create(MediaType.parse(TYPE), file);
        RequestBody requestBody = new MultipartBody.Builder().addFormDataPart("filename", imgFile.getName(), fileBody).build();
        Request request = new Request.Builder().url(url).post(requestBody).build();
        Call call = OkHttpClientManager.getInstance().getOkHttpClient().newCall(request);
        // OkHttp calls these methods off the main thread, so all UI and dialog work goes through
        // successCallBack and failCallBack, which post to the UI thread.
        call.enqueue(new Callback() {
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx response has its body closed and is reported with the generic failure
                // text.
                if (!response.isSuccessful()) {
                    response.body().close();
                    failCallBack(null);
                    return;
                }
                // Success is checked at two levels: the wrapper code must be 200, and the parsed
                // UploadResult must carry result 0. For example, code 200 with result 1 calls
                // failCallBack with the server's message.
                RequestResult requestResult = OkHttpClientManager.getRequestResult(response);
                int code = requestResult.getCode();
                if (code == 200) {
                    try {
                        Gson gson = new Gson();
                        Log.e(TAG, "onResponse: " + requestResult.getResult());
                        UploadResult uploadResult = gson.fromJson(requestResult.getResult(), UploadResult.class);
                        if (uploadResult != null) {
                            Log.e(TAG, "onResponse: " + uploadResult.toString());
                            int uploadCode = uploadResult.getResult();
                            if (uploadCode == 0) {
                                successCallBack(uploadResult.getMsg(), uploadResult.getImgurl());
                            } else {
                                failCallBack(uploadResult.getMsg());
                            }
                        } else {
                            failCallBack(null);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                        failCallBack(null);
                    }
                } else {
                    failCallBack(null);
                }

            }

            public void onFailure(Call call, IOException e) {
                failCallBack(null);
            }
        });

    }

    /**
     * Final copies let the Runnable capture the values; storing the URL means the next onResume
     * shows the new avatar too.
     */
    private void successCallBack(String msg, String path) {
        final String msg1 = msg;
        final String path1 = path;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Picasso.with(AppContext.getMyContext()).load(path1).into(mHeadImg);
                ToastHelper.getInstance().showShortToast(msg1);
                DataManager.getInstance().putString("headimgurl", path1);
                mProgressDialog.dismiss();
            }
        });
    }

    /**
     * A null message falls back to the default failure text; the dialog is closed in every case.
     */
    private void failCallBack(String msg) {
        final String msg1 = msg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressDialog.dismiss();
                if (msg1 != null) {
                    ToastHelper.getInstance().showShortToast(msg1);
                } else {
                    ToastHelper.getInstance().showShortToast("上传失败");
                }
            }
        });
    }

    /**
     * Only a full grant stores the flag as true and initialises the SDK; a partial grant stores
     * false. Nothing in onDenied changes the flag.
     */
    private void checkPermission() {
        XXPermissions.with(this)
                .permission(Permission.MANAGE_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            ToastHelper.getInstance().showShortToast("获取存储权限成功");
                            DataManager.getInstance().putBoolean("hasPermission", true);
                            InitSDKUtil.initSDK(EditInfoActivity.this);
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
