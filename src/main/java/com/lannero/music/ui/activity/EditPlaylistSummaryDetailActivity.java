/*
 * Edits one text value, either a playlist name or its introduction, for
 * EditPlaylistSummaryActivity. processExtraData reads content, title and changeType from the
 * extras and shows the matching editor with the old text and the cursor at its end. It then opens
 * the soft keyboard 500 ms later through a Timer. Submit returns the new text under "content" with
 * RESULT_OK only when it differs from the old text; otherwise the screen just finishes and the
 * caller gets no result data.
 */
package com.lannero.music.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.util.SoftInputUtil;
import com.lannero.music.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class EditPlaylistSummaryDetailActivity extends TranslucentStatusBarPlayingBarActivity {
    private RelativeLayout toolbar_back;
    private TextView TV_submit;
    private TextView TV_cancle;
    private EditText Ed_content;
    private EditText Ed_IntroContent;
    private String content;
    private TextView toobar_title;
    private String title;
    private RelativeLayout ly_playlist;
    private String changeType;
    /**
     * Holds the delayed keyboard task; onDestroy cancels it so the task cannot fire after the
     * screen is gone.
     */
    private Timer timer;
    // 歌单名字的最大字数
    private final int MAX_LENGTH = 13;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // 确定
            case R.id.ID_submit:
                // Name mode checks in this order: unchanged text finishes with no result, blank
                // text is refused, and text longer than MAX_LENGTH is refused. For example, a
                // 14-character name shows the limit toast and the screen stays open, while 13
                // characters pass. length() counts UTF-16 code units.
                if (changeType.equals("1")) {   //修改歌单名称
                    String value = Ed_content.getText().toString();
                    if (!value.equals(content)) {
                        if (!StringUtil.isBlank(value)) {
                            if (value.length() > MAX_LENGTH) {
                                ToastHelper.getInstance().showShortToast("歌单名字不能多于" + MAX_LENGTH + "个字");
                                return;
                            }
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("content", value);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            ToastHelper.getInstance().showShortToast("歌单名字不能为空");
                        }

                    } else {
                        finish();
                    }
                } else if (changeType.equals("2")) {
                    // Introduction mode has no blank or length check, so an emptied introduction
                    // is returned as an empty string.
                    String value = Ed_IntroContent.getText().toString();
                    if (!value.equals(content)) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("content", value);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        finish();
                    }
                }
                break;
            // 取消
            case R.id.ID_cancle:
                // Cancel only empties the name field and restores its hint; the screen stays open.
                Ed_content.setText("");
                Ed_content.setHint("编辑歌单名称");
                break;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        // timer is null when changeType matched neither mode, so no task was scheduled.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }
    @Override
    protected int getLayoutId(){
        return R.layout.activity_edit_playlist_summary_detail;
    }
    @Override
    public void findViews() {
        super.findViews();
        ly_playlist = (RelativeLayout) findViewById(R.id.ly_playlist);

        toobar_title = (TextView) findViewById(R.id.ID_titleTV);
        TV_submit = (TextView) findViewById(R.id.ID_submit);
        TV_submit.setOnClickListener(this);
        TV_cancle = (TextView) findViewById(R.id.ID_cancle);
        TV_cancle.setOnClickListener(this);

        Ed_content = (EditText) findViewById(R.id.ID_content);
        Ed_IntroContent = (EditText) findViewById(R.id.ID_IntroContent);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void setViewListener() {}

    @Override
    public void processExtraData() {
        Bundle extras = getIntent().getExtras();
        // content must be non-null in either mode, since its length places the cursor, and
        // changeType must be non-null because equals is called on it.
        content = extras.getString("content");
        title = extras.getString("title");
        changeType = extras.getString("changeType");
        toobar_title.setText(title);
        if (changeType.equals("1")) {
            ly_playlist.setVisibility(View.VISIBLE);
            Ed_IntroContent.setVisibility(View.GONE);

            Ed_content.setText(content);
            // For example, content "Road Trip" has length 9, so the cursor lands after the last
            // character.
            Ed_content.setSelection(content.length());
            Ed_content.setFocusable(true);
            Ed_content.setFocusableInTouchMode(true);
            Ed_content.requestFocus(); // 获取焦点
            timer = new Timer();
            // The keyboard is requested 500 ms after focus instead of at once; java.util.Timer
            // runs this task on its own background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SoftInputUtil.setSoftInputVisible(Ed_content, true);
                }
            }, 500);
        } else if (changeType.equals("2")) {
            ly_playlist.setVisibility(View.GONE);
            Ed_IntroContent.setVisibility(View.VISIBLE);

            Ed_IntroContent.setText(content);
            Ed_IntroContent.setSelection(content.length());
            Ed_IntroContent.setFocusable(true);
            Ed_IntroContent.setFocusableInTouchMode(true);
            Ed_IntroContent.requestFocus(); // 获取焦点
            timer = new Timer();
            // Same delayed keyboard request as in name mode, aimed at the introduction field.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    SoftInputUtil.setSoftInputVisible(Ed_IntroContent, true);
                }
            }, 500);
        }
    }


}
