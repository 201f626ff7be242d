/*
 * Collects a name for a new playlist, shows a live length counter, and posts the name to the
 * create-playlist endpoint. On a result of 0, it parses the new playlist id from the reply's data
 * field, returns it in the "playListId" extra with result code 434, and finishes. Other results
 * and request errors show a failure toast and keep the screen open. The keyboard is raised half a
 * second after the views are set up.
 */
package com.lannero.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.StringUtil;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddPlayListActivity extends TranslucentStatusBarPlayingBarActivity {

    private EditText edt_playlist_name;

    /**
     * Limit measured with String.length, i.e. UTF-16 units. Past it, the counter switches colour
     * and submission is refused.
     */
    private final int MAX_LENGTH = 13;

    private TextView tv_text_count;


    private RelativeLayout toolbar_back;

    private View tv_finish;

    @Override
    public void findViews() {
        super.findViews();

        edt_playlist_name = (EditText) findViewById(R.id.edt_playlist_name);
        edt_playlist_name.setFocusable(true);
        edt_playlist_name.setFocusableInTouchMode(true);
        // Focus is requested first because the delayed showSoftInput call acts on this view.
        edt_playlist_name.requestFocus();

        // The keyboard request runs once, 500 ms later, on the Timer's own thread. The task
        // cancels the timer after firing, so that thread ends.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                setSoftInputVisible(edt_playlist_name, true);
                timer.cancel();
            }
        }, 500);

        tv_text_count = (TextView) findViewById(R.id.tv_text_count);

        edt_playlist_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the whole field length, not the count parameter. "abc" gives "3/13"; at 14
                // characters the counter turns common_basic_color.
                int length = edt_playlist_name.getText().length();
                tv_text_count.setText("" + length + "/" + MAX_LENGTH);
                if (length > MAX_LENGTH) {
                    tv_text_count.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                } else {
                    tv_text_count.setTextColor(activity.getResources().getColor(R.color.text_color_material_dark));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        tv_finish = findViewById(R.id.tv_finish);
        tv_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNewPlaylistClick(v);
            }
        });

        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void onNewPlaylistClick(View v) {
        String playListName = edt_playlist_name.getText().toString();
        // Blank names, as judged by StringUtil.isBlank, are ignored with no toast.
        if (!StringUtil.isBlank(playListName)) {
            // A 14-character name gets the toast and sends nothing; exactly 13 is accepted.
            if (playListName.length() > MAX_LENGTH) {
                ToastHelper.getInstance().showShortToast("歌单名字不能多于" + MAX_LENGTH + "个字");
                return;
            }

            String url = HttpHelper.getUserPlaylistCreatelUrl();

            RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
            requestPlaylistBean.setAccountNo(DataManager.getInstance().getAccountno());
            requestPlaylistBean.setPlaylistName(playListName);

            OkHttpClientManager.stringDFPostRequestForRaw(url, "CREATE_PLAYLIST", new Gson().toJson(requestPlaylistBean), new OkHttpClientManager.StringResultCallBack() {
                @Override
                public void onResponse(Call call, String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // If "result" is missing or not numeric, getInt throws JSONException; the
                        // catch below only logs it, so no toast appears.
                        int result = jsonObject.getInt("result");
                        if (result == 0) {
                            // create success
                            Intent intent = new Intent();
                            // The new id arrives as a string in data and is parsed to a long.
                            long playListId = Long.parseLong(jsonObject.getString("data"));
                            intent.putExtra("playListId", playListId);
                            // 434 is the result code that AddToPlayListActivity.onActivityResult
                            // checks before reloading its playlists.
                            setResult(434, intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showShortToast("创建歌单失败");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int responseCode) {
                    ToastHelper.getInstance().showShortToast("创建歌单失败");
                }
            });
        }
    }

    /**
     * Shows the keyboard for the given view, or hides it using that view's window token.
     */
    private void setSoftInputVisible(View focusedView, boolean KeyboardOfVisibility) {
        InputMethodManager inputManager = (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (KeyboardOfVisibility) {
            inputManager.showSoftInput(focusedView, 0);
        } else {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_play_list;
    }
}
