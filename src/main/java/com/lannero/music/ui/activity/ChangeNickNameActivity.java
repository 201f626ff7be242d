/*
 * Lets the user edit the nickname stored in DataManager and save it to the server from the
 * action-bar save item. The field is prefilled from the stored value in onCreate. Saving posts the
 * new name, and only a server result of 0 stores it locally and closes the screen.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.online.UploadResult;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.MenuUtil;
import com.lannero.music.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public class ChangeNickNameActivity extends TranslucentStatusBarPlayingBarActivity {
    private static final String TAG = ChangeNickNameActivity.class.getSimpleName();
    private EditText mNickNameEditText;
    private View mDeleteView;
    private RelativeLayout toolbar_back;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_nick_name;
    }

    @Override
    public void findViews() {
        super.findViews();
        mNickNameEditText = (EditText) findViewById(R.id.edt_nickname);
        // Clears the text field only; nothing is saved until the save action.
        mDeleteView = findViewById(R.id.iv_delete_text);

        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        mDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mNickNameEditText.setText("");
            }
        });

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on super.onCreate having already run findViews, the only place mNickNameEditText
        // is assigned; otherwise the field is still null here.
        mNickNameEditText.setText(DataManager.getInstance().getString("nickname", ""));
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_change_nickname, menu);
        // Recolors the save item black through MenuUtil after the menu is inflated.
        MenuUtil.changeItemColor(new int[]{R.id.action_save}, menu, getResources().getColor(R.color.colorBlack));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_save:
                // Declared final so the response callback can store exactly this text if the save
                // succeeds.
                final String name = mNickNameEditText.getText().toString();
                // A blank name is refused on the device, and no request is sent.
                if (StringUtil.isBlank(name)) {
                    ToastHelper.getInstance().showShortToast("用户名不能为空");
                } else {
                    String uploadUrl = HttpHelper.getUploadNicknameUrl();
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("nickname", name);

                    OkHttpClientManager.gsonDFPostRequest(uploadUrl, "changeNickName", paramsMap, new OkHttpClientManager.GsonResultCallback<UploadResult>() {
                        @Override
                        public void onResponse(Call call, UploadResult response) {
                            // A null response is ignored. Otherwise the server's message is shown,
                            // and only result 0 updates the stored nickname and finishes. Any
                            // other result keeps the screen open with the edit intact.
                            if (response != null) {
                                ToastHelper.getInstance().showShortToast(response.getMsg());
                                if (response.getResult() == 0) {
                                    DataManager.getInstance().putString("nickname", name);
                                    finish();
                                }
                            }
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // On a network failure the stored nickname stays unchanged.
                            ToastHelper.getInstance().showShortToast("昵称保存失败，请检查网络");
                        }
                    });
                }
                // The save item is reported as handled whether or not a request was sent.
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
