/*
 * Shows a music video in a player above its title, description, comment box and share button.
 * onCreate reads the intent extras, wires the player to a receiver group and binds the views. Each
 * onResume calls initData, which fetches the video info once hasStart is still false; a background
 * thread then resolves the stream address, and the UI thread starts playback through the app
 * proxy. Orientation changes resize the player and publish isLandscape in the receiver group's
 * shared values. The video view event handler turns controller requests into stop, back,
 * orientation toggling and the userPause flag that onResume checks.
 */
package com.lannero.music.ui.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.ijkplayer.ReceiverGroupManager;
import com.lannero.music.entity.VideoInfo;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.WxApiHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.WechatShareMenu;
import com.lannero.music.ui.adapter.MVCommentAdapter;
import com.lannero.music.util.TDevice;
import com.kk.taurus.playerbase.assist.InterEvent;
import com.kk.taurus.playerbase.assist.OnVideoViewEventHandler;
import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.receiver.ReceiverGroup;
import com.kk.taurus.playerbase.widget.BaseVideoView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class MVActivity extends AppCompatActivity implements OnPlayerEventListener, View.OnClickListener {

    public static final String PARAM_MV_ID = "param_mv_id";
    public static final String PARAM_MV_NAME = "param_mv_name";
    public static final String PARAM_MV_INTRODUCE = "param_mv_introduce";
    /**
     * Portrait height is screen width times this ratio, e.g. 1080 px wide gives (int) 604.8 = 604
     * px.
     */
    private final double VIDEO_SIZE_DIMENSION_RATIO = 0.56;

    private RecyclerView mCommentView;
    private EditText mEditCommentView;
    private TextView mSendView;
    // MV Info
    private TextView mMVTitleView;
    private TextView mMVDescribeView;
    private TextView mShareView;
    // parameters
    private Long mvId;
    private String name;
    private String introduce;
    // PlayerView
    private BaseVideoView mPlayer;
    private ReceiverGroup mReceiverGroup;
    /**
     * Set only on the UI thread right after start(), so later resumes do not fetch the video
     * again.
     */
    private boolean hasStart;
    private boolean isLandscape;
    /**
     * Tracks pause and resume requests from the controller so onResume does not undo a pause the
     * user chose.
     */
    private boolean userPause;

    private MVCommentAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        setContentView(R.layout.activity_mv);
        // Keeps the screen awake for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initPlayer();
        initViews();
        setupInfos();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 6: playback complete
        if (mPlayer.getState() == IPlayer.STATE_PLAYBACK_COMPLETE)
            return;
        // A prepared or playing video is paused and can continue later; any other state is stopped
        // outright.
        if (mPlayer.isInPlaybackState()) {
            mPlayer.pause();
        } else {
            mPlayer.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 6: playback complete
        if (mPlayer.getState() == IPlayer.STATE_PLAYBACK_COMPLETE)
            return;
        if (mPlayer.isInPlaybackState()) {
            // Resumes only if the pause came from onPause and not from the user.
            if (!userPause)
                mPlayer.resume();
        } else {
            // Anything not in a playback state, such as after the stop in onPause, restarts from
            // position 0.
            mPlayer.rePlay(0);
        }
        // Called on every resume but guarded by hasStart, so it issues the request only until
        // playback has started.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player when the activity goes away.
        mPlayer.stopPlayback();
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        Log.i(getClass().getSimpleName(), "code = " + eventCode);
    }

    @Override
    public void onBackPressed() {
        if (isLandscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
            updateVideo(true);
        } else {
            isLandscape = false;
            updateVideo(false);
        }
        // Receivers in the group read this shared value to adapt their layout to the orientation.
        mReceiverGroup.getGroupValue().putBoolean("isLandscape", isLandscape);
    }

    private void initPlayer() {
        // The group must exist and carry its values before setReceiverGroup attaches it to the
        // view.
        mReceiverGroup = ReceiverGroupManager.getInstance().getReceiverGroup(this);
        mReceiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        mPlayer = (BaseVideoView) findViewById(R.id.videoView);
        mPlayer.setReceiverGroup(mReceiverGroup);
        mPlayer.setEventHandler(onVideoViewEventHandler);
        mPlayer.setOnPlayerEventListener(this);
    }

    private void initViews() {
        mMVTitleView = (TextView) findViewById(R.id.tv_mv_title);
        mMVDescribeView = (TextView) findViewById(R.id.tv_mv_describe);
        mShareView = (TextView) findViewById(R.id.tv_mv_share);

        mCommentView = (RecyclerView) findViewById(R.id.rv_comment);
        mEditCommentView = (EditText) findViewById(R.id.edit_comment);
        mSendView = (TextView) findViewById(R.id.tv_comment_send);

        mShareView.setOnClickListener(this);
        mSendView.setOnClickListener(this);
    }

    private void updateVideo(boolean fullscreen) {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) mPlayer.getLayoutParams();
        if (fullscreen) {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = ConstraintLayout.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.width = ConstraintLayout.LayoutParams.MATCH_PARENT;
            // Height is derived from the current display width, so it follows the new width after
            // rotating back to portrait.
            layoutParams.height = (int) (TDevice.getDisplay(this).widthPixels * VIDEO_SIZE_DIMENSION_RATIO);
        }
        mPlayer.setLayoutParams(layoutParams);
    }

    private void initData() {
        // Both a null and a zero id skip the request.
        if (!hasStart && (mvId != null && mvId != 0)) {
            OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMVUrl(mvId), "loadMV", new OkHttpClientManager.GsonResultCallback<VideoInfo>() {
                @Override
                public void onError(Call request, Exception e, int requestFailedTimes) {
                }
                @Override
                public void onResponse(Call call, VideoInfo response) {
                    // A missing response or empty play URL leaves the player without a source.
                    if (response != null && !TextUtils.isEmpty(response.getPlayurl())) {
                        // getRealUrl makes a blocking network call, so it runs on its own thread
                        // rather than the callback's.
                        new Thread(() -> getRealUrl(response.getPlayurl())).start();
                    }
                }
            });
        }
    }

    private void getRealUrl(String originalUrl){
        String uri = HttpHelper.getMVStreamUri(originalUrl);
        try {
            // The address returned by getMVStreamUri is requested, and only the response's request
            // URL is used.
            Response response = OkHttpClientManager.getInstance()
                    .getDFOkHttpHeadResponseWithTag(uri, "getRealMVURL");
            // OkHttp's response.request() is the last request made, so this is the address after
            // any redirects.
            String realUrl = response.request().url().toString();
            if (!TextUtils.isEmpty(realUrl)) {
                // The player must be touched on the UI thread, so the data source is set and
                // started there.
                runOnUiThread(() -> {
                    // Playback goes through the app-wide proxy URL instead of the resolved address
                    // directly.
                    String url = AppContext.getProxy().getProxyUrl(realUrl);
                    DataSource ds = new DataSource(url);
                    ds.setTitle(name);
                    mPlayer.setDataSource(ds);
                    mPlayer.start();
                    hasStart = true;
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private OnVideoViewEventHandler onVideoViewEventHandler = new OnVideoViewEventHandler() {
        @Override
        public void onAssistHandle(BaseVideoView assist, int eventCode, Bundle bundle) {
            super.onAssistHandle(assist, eventCode, bundle);
            switch (eventCode){
                // stop playback
                case ReceiverGroupManager.EVENT_CODE_REQUEST_STOP:
                    mPlayer.stop();
                    break;
                // back: leave fullscreen or close
                case ReceiverGroupManager.EVENT_CODE_REQUEST_BACK:
                    if (isLandscape) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        finish();
                    }
                    break;
                // toggle fullscreen
                case ReceiverGroupManager.EVENT_CODE_REQUEST_TOGGLE_SCREEN:
                    // Requests the opposite orientation; onConfigurationChanged then updates
                    // isLandscape and the layout.
                    int orientation = isLandscape
                            ?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                            :ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    setRequestedOrientation(orientation);
                    break;
                // paused by the user
                case InterEvent.CODE_REQUEST_PAUSE:
                    userPause = true;
                    break;
                // resumed by the user
                case InterEvent.CODE_REQUEST_RESUME:
                    userPause = false;
                    break;
            }
        }

        @Override
        public void requestRetry(BaseVideoView assist, Bundle args) {
            // Retries only while this activity is the top of the running task, so a hidden screen
            // does not restart playback.
            if (isActivityTop(MVActivity.class)) {
                super.requestRetry(assist, args);
            }
        }
    };

    private boolean isActivityTop(Class mvActivityClass) {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) returns the most recent task, and its top activity's class name is
        // compared with the given class.
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        return cn.getClassName().equals(mvActivityClass.getName());
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id between the share button and the comment send button.
        switch (view.getId()) {
            case R.id.tv_mv_share:
                onShare(view);
                break;
            case R.id.tv_comment_send:
                // The send button only shows a short toast; the typed comment is not read.
                ToastUtils.showShort("即将上线");
                break;
        }
    }

    private void getIntentData() {
        mvId = getIntent().getLongExtra(PARAM_MV_ID, 0);
        name = getIntent().getStringExtra(PARAM_MV_NAME);
        introduce = getIntent().getStringExtra(PARAM_MV_INTRODUCE);
    }

    private void setupInfos() {
        // Null or empty name and introduction both become an empty string on screen.
        mMVTitleView.setText(TextUtils.isEmpty(name)?"":name);
        mMVDescribeView.setText(!TextUtils.isEmpty(introduce)?introduce:"");
    }

    private void onShare(View anchor) {
        // Sharing requires the WeChat app to be installed and its API to be supported; each
        // failing check shows a long toast and returns.
        if(!WxApiHelper.isWxInstalled()){
            ToastHelper.getInstance().showLongToast("未安装微信...");
            return ;
        }
        if(!WxApiHelper.isWxSupportAPI()){
            ToastHelper.getInstance().showLongToast("你安装的微信版本不支持当前API...");
            return ;
        }
        // The share menu is anchored to the clicked view and shown after its left and right
        // listeners are set.
        WechatShareMenu menu = new WechatShareMenu(this, WechatShareMenu.getLayoutView(this), anchor);
        menu.setLeftOnClickListener(v -> {
        });
        menu.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        menu.show();
    }
}
