/*
 * Displays the current song's lyrics in one of two modes, chosen by how the cached lyric file
 * starts: timed rows in mLrcView or plain lines in lv_static_lrc, with a tip shown when no file
 * exists. initLyricList reads the song's lyric URL from PlayListManager, readLyricURL loads the
 * cached file on QueryTask's executor, and parseLyric classifies and parses it there before
 * posting the view switch to the UI thread. For timed lyrics, a 100 ms handler loop copies the
 * player position into mPlayerSeekBar, and that bar's change listener scrolls mLrcView. Dragging
 * the bar or the lyric view seeks the local player or a remote device, and D-pad up and down
 * preview the lyrics 3 s at a time until a 5 s idle timer clears the preview.
 */
package com.lannero.music.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.QueryTask;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.dmc.DMCControl;
import com.lannero.music.dlna.util.Utils;
import com.lannero.music.entity.FeedBack;
import com.lannero.music.helper.DialogHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.lyric.DefaultLrcParser;
import com.lannero.music.lyric.LrcListView;
import com.lannero.music.lyric.LrcRow;
import com.lannero.music.lyric.LrcRowText;
import com.lannero.music.lyric.LrcView;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.util.DFMd5FileNameGenerator;
import com.lannero.music.util.StringUtil1;
import com.lannero.music.util.TextUtils;
import com.lannero.music.util.common.StorageUtils;
import com.lannero.music.util.common.WeakHandler;
import com.lannero.music.widget.BoxTextView;
import com.lannero.music.widget.HandScrollLyricView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.List;
import java.util.concurrent.ConcurrentSkipListMap;

import okhttp3.Call;

import okio.Okio;

/**
 * Shows the current song's lyrics in one of two modes. Timed lyrics go in mLrcView and follow the
 * player. Plain-text lyrics go in the static list. Both reload whenever the service broadcasts a
 * song switch or a downloaded lyric file.
 */
public class PagerLyricFragment extends BaseFragment {
    public static final String TAG = PagerLyricFragment.class.getSimpleName();
    private LrcListView lv_static_lrc;
    /**
     * Plain-text rows keyed by row position; assigned on the UI thread just before LrcAdapter is
     * set, and read by that adapter.
     */
    private ConcurrentSkipListMap<Integer, LrcRowText> lyricListMap;
    private HandScrollLyricView lyricViewText;

    /**
     * Offset in ms, positive or negative, added to the player position while the D-pad previews
     * lyrics; cleared by runnable and onDestroyView.
     */
    private int cachePosition = 0;
    /**
     * Step in ms that each D-pad press adds to or removes from cachePosition.
     */
    private int cacheSeekTime = 3000;
    /**
     * Position the preview would reach, player position plus cachePosition, recomputed at the
     * start of each onKeyDown for the bound checks.
     */
    private long setPosition = 0;
    /**
     * True when parseLyric judged the file plain text; onKeyDown then forwards D-pad keys to
     * lyricViewText instead of moving mLrcView.
     */
    private boolean isText = false;
    /**
     * One filter reused for every registration; assignReceiver adds the same two actions to it on
     * each onCreateView.
     */
    private IntentFilter filter = new IntentFilter();
    private boolean exists = false;
    /**
     * Reloads lyrics on a song switch or when a lyric file finishes downloading, which is how
     * lyrics appear after readLyricURL found no cached file.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String action = intent.getAction();
                Log.e(TAG, "onReceive: get action");
                if (action != null) {
                    if ("com.lannero.music.core.MusicService.switchSong".equals(action) || "com.lannero.music.core.MusicService.lyricDownloaded".equals(action)) {
                        Log.e(TAG, "onReceive: ");
                        initLyricList();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private List<LrcRowText> lrcRowTextList;

    private View navView;
    private BoxTextView LrcTips;
    private List<LrcRow> lrcRowList;
    private ImageView ivback;
    /**
     * Static, so shared by every instance: while true, progress changes of mPlayerSeekBar no
     * longer move mLrcView, leaving the D-pad preview on screen.
     */
    public static boolean isPress = false;
    /**
     * Called when the user scrolls mLrcView to a time in ms. A local device seeks OnlinePlayer
     * directly, while a remote device gets whole seconds, e.g. 75500 ms becomes 75 s before
     * Utils.secToTime formats it, and the player state is set to Preparing.
     */
    LrcView.OnSeekToListener onSeekToListener = new LrcView.OnSeekToListener() {
        @Override
        public void onSeekTo(int progress) {
            AppContext.getMyContext();
            if (AppContext.isLocalDevice()) {
                OnlinePlayer.getInstance().seekTo(progress);
            } else {
                OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Preparing);
                String targetTime = Utils.secToTime(progress / 1000);
                DMCControl.getInstance().seekBarPosition(targetTime);
            }

        }
    };
    /**
     * Polling loop on message what 0: each run copies duration and position in ms into
     * mPlayerSeekBar and reschedules itself 100 ms later. Setting the progress fires
     * onProgressChanged with fromUser false, which is how mLrcView follows playback;
     * removeMessages(0) stops the loop and sending 0 restarts it.
     */
    WeakHandler handler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mPlayerSeekBar.setMax(OnlinePlayer.getInstance().getDurationMS());
            mPlayerSeekBar.setProgress(OnlinePlayer.getInstance().getCurrentPositionMS());
            handler.sendEmptyMessageDelayed(0, 100L);
            return true;
        }
    });
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar == mPlayerSeekBar) {
                // Skipped during a D-pad preview so a progress change cannot pull mLrcView back to
                // the real position.
                if (!isPress) {
                    mLrcView.seekTo(progress, true, fromUser);
                }
            } else if (seekBar == mLrcSeekBar) {
                // Inverse of the mapping in findViews: progress 50 gives 0.5 + 50/100 = 1.0.
                mLrcView.setLrcScalingFactor(0.5F + (progress * 1.0F / 100));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            if (seekBar == mPlayerSeekBar) {
                // Pauses polling so the loop does not overwrite the thumb while the user drags it.
                handler.removeMessages(0);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (seekBar == mPlayerSeekBar) {
                // Seeks once on release, with the same local-versus-remote split as
                // onSeekToListener, then resumes polling.
                AppContext.getMyContext();
                if (AppContext.isLocalDevice()) {
                    OnlinePlayer.getInstance().seekTo(seekBar.getProgress());
                } else {
                    OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Preparing);
                    String targetTime = Utils.secToTime(seekBar.getProgress() / 1000);
                    DMCControl.getInstance().seekBarPosition(targetTime);
                }
                handler.sendEmptyMessageDelayed(0, 100L);
            }
        }
    };
    /**
     * Main-thread handler used only to delay runnable, which ends a D-pad preview.
     */
    Handler jumphandler = new Handler();
    /**
     * Ends a preview: isPress is cleared before the posted message runs, so the restarted polling
     * moves mLrcView back to the real player position.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(0);
            cachePosition = 0;
            isPress = false;
        }
    };
    private SeekBar mPlayerSeekBar;
    public LrcView mLrcView;
    private SeekBar mLrcSeekBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so inflation and super.onCreateView
        // happen only once, while the calls below still run each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.pagerlyric, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        }
        findResources();
        Log.e(TAG, "onCreateView: ");

        // initLyricList dereferences mLrcView, LrcTips and the other lyric views, so they must
        // already be bound by findViews at this point.
        initLyricList();
        // Registered on every view creation and unregistered in onDestroyView, keeping the two
        // paired.
        assignReceiver();
        return rootView;
    }

    private void assignReceiver() {
        try {
            filter.addAction("com.lannero.music.core.MusicService.switchSong");
            filter.addAction("com.lannero.music.core.MusicService.lyricDownloaded");
            // Priority affects only ordered broadcasts.
            filter.setPriority(889);
            getActivity().registerReceiver(musicReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findResources() {

    }

    @Override
    public void processExtraData() {

    }


    @Override
    public void setViewListener() {

    }

    @Override
    public void findViews() {
        // LrcTips is shown when no lyrics exist; textClickable is given this fragment as listener,
        // so a tap reaches onClick and sends lyric feedback.
        LrcTips = (BoxTextView) findViewById(R.id.ID_LrcTips);
        TextUtils.textClickable(LrcTips, getString(R.string.fail_lrc), 8,
                ContextCompat.getColor(getContext(), R.color.commom_white),
                ContextCompat.getColor(getContext(), R.color.colorHightLight), this);
        mLrcView = (LrcView) findViewById(R.id.lrcView);
        mLrcView.setOnSeekToListener(onSeekToListener);
        mPlayerSeekBar = (SeekBar) findViewById(R.id.include_player_seekbar);
        mLrcSeekBar = (SeekBar) findViewById(R.id.include_lrc_seekbar);
        mLrcSeekBar.setMax(100);
        // progress 0..100 maps to a lyric scaling factor of 0.5..1.5
        mLrcSeekBar.setProgress((int) ((mLrcView.getmCurScalingFactor() - 0.5F) / 1.0F * 100.0F));
        mLrcSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mPlayerSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        lyricViewText = (HandScrollLyricView) findViewById(R.id.lyricView);
        lv_static_lrc = (LrcListView) findViewById(R.id.lv_static_lrc);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ID_LrcTips) {
            requestFeedBack();
        }
    }

    private void initLyricList() {
        Log.e(TAG, "initLyricList: ");
        // Clears the previous song's rows before loading the new one.
        mLrcView.reset();
        mLrcView.isPageLyric = true;
        // With no current song nothing is loaded, and view visibilities stay as they were.
        if (PlayListManager.getInstance().getCurrentMusicDetail() != null)
            readLyricURL(PlayListManager.getInstance().getCurrentMusicDetail().getLyrics());

    }

    private void initViews() {
        // Starts the polling loop; called once timed rows have been set.
        handler.sendEmptyMessageDelayed(0, 100L);

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Each key release restarts a 5 s timer, so the preview ends 5 s after the last key.
        jumphandler.removeCallbacks(runnable);
        jumphandler.postDelayed(runnable, 5 * 1000);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: player at 10000 ms with no offset; UP gives setPosition 10000, 10000 - 3000 >=
        // 0, so cachePosition becomes -3000 and mLrcView shows 7000 ms. A second UP soon after,
        // player near 10100, gives setPosition 7100 and 4100 >= 0, so the view shows about 4100
        // ms. A step that would pass 0 or the duration is ignored.
        setPosition = OnlinePlayer.getInstance().getCurrentPositionMS() + cachePosition;
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (isText) {//如果是滚动歌词的话

                // Plain-text mode hands only the key code to lyricViewText; no time offset is
                // kept.
                lyricViewText.seekTo(keyCode);

            } else {//如果是逐行歌词的话
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (setPosition - cacheSeekTime >= 0) {
                        cachePosition -= cacheSeekTime;
                        isPress = true;
                        // Polling stops so it does not overwrite the preview position.
                        handler.removeMessages(0);
                        mLrcView.seekTo(OnlinePlayer.getInstance().getCurrentPositionMS() + cachePosition, true, true);
                    }
                } else {
                    if (setPosition + cacheSeekTime <= OnlinePlayer.getInstance().getDurationMS()) {
                        cachePosition += cacheSeekTime;
                        isPress = true;
                        handler.removeMessages(0);
                        mLrcView.seekTo(OnlinePlayer.getInstance().getCurrentPositionMS() + cachePosition, true, true);

                    }
                }
            }


        } else {
            // Any other key clears the flag at once, though cachePosition keeps its value until
            // runnable runs.
            isPress = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 根据当前进度获取当前时间

    private String formatTimeFromProgress(int currentPos) {
        // Truncates to whole seconds: 125900 ms gives 125 s, 2 min 5 s, formatted as 02:05.
        // Minutes are not capped, so 3600000 ms gives 60:00.
        int totalSeconds = currentPos / 1000;
        int min = totalSeconds / 60;
        int sec = totalSeconds % 60;

        return (min < 10 ? "0" + min : min + "")
                + ":"
                + (sec < 10 ? "0" + sec : sec + "");
    }

    public void readLyricURL(final String urlLryric) {
        // A blank URL shows the tip and hides every lyric view without touching the file system.
        if (StringUtil1.isBlank(urlLryric)) {
            LrcTips.setVisibility(View.VISIBLE);
            mLrcView.setVisibility(View.GONE);
            lyricViewText.setVisibility(View.GONE);
            lv_static_lrc.setVisibility(View.GONE);
        } else {
            // File reads run on QueryTask's executor, so every view change from here on is posted
            // back with runOnUiThread.
            QueryTask.executorService.execute(new Runnable() {
                @Override
                public void run() {
                    try {

                        DFMd5FileNameGenerator md5Generator = new DFMd5FileNameGenerator();
                        // The cache file name is derived from the URL alone.
                        String cachedFileName = md5Generator.generate(urlLryric);
                        File file = StorageUtils.getLyricCacheFile(cachedFileName);
                        // File.length() is 0 both for a missing file and an empty one, so either
                        // case shows the tip; nothing is downloaded here, and a later
                        // lyricDownloaded broadcast re-runs initLyricList.
                        if (file.length() == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LrcTips.setVisibility(View.VISIBLE);
                                    mLrcView.setVisibility(View.GONE);
                                    lyricViewText.setVisibility(View.GONE);
                                    lv_static_lrc.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            InputStream is = Okio.buffer(Okio.source(file)).inputStream();
                            // The stream is closed in finally even if parsing throws; parseLyric
                            // catches its own IOExceptions.
                            try {
                                parseLyric(is, "utf-8");
                            } finally {
                                is.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Runs on the worker thread. Reads the whole stream into one string, each line ending in \n,
     * checks its head to pick a mode, then parses that string with DefaultLrcParser and posts the
     * result to the UI thread.
     */
    private void parseLyric(InputStream flyric, String encode) {

        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(flyric,
                    encode));
            String line;
            StringBuffer sb = new StringBuffer();
            try {
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                System.out.println(sb.toString());
                BufferedReader headReader = new BufferedReader(new StringReader(sb.toString()));

                // Lyrics without a leading "[" in the first lines are plain text
                int plainLinesSeen = 0;
                // Stops at the first line beginning with "[", which marks timed lyrics, or after
                // five plain lines. Example: "Title", "Artist", "[00:01.00]Hello" gives two plain
                // lines then a timed one, so isText ends false; isText stays true only when the
                // first five lines, or every line of a shorter file, lack "[".
                while (plainLinesSeen < 5) {
                    String row = headReader.readLine();
                    if (row == null) {
                        break;
                    }
                    if (!row.startsWith("[")) {
                        plainLinesSeen++;
                        isText = true;
                    } else {
                        isText = false;
                        plainLinesSeen = 5;
                    }
                }
                if (isText) {
                    //滚动歌词

                    final ConcurrentSkipListMap<Integer, LrcRowText> parsedMap = DefaultLrcParser.getIstance().getlyricListMap(sb.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Assigned here, on the UI thread, before the adapter that reads it is
                            // created.
                            lyricListMap = parsedMap;
                            LrcTips.setVisibility(View.GONE);
                            mLrcView.setVisibility(View.GONE);
                            lyricViewText.setVisibility(View.GONE);
                            lv_static_lrc.setAdapter(new LrcAdapter());
                            lv_static_lrc.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    // Parsed on the worker thread; the UI runnable below reads this field.
                    lrcRowList = DefaultLrcParser.getIstance().getLrcRows(sb.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lv_static_lrc.setVisibility(View.GONE);
                            LrcTips.setVisibility(View.GONE);
                            mLrcView.setVisibility(View.VISIBLE);
                            lyricViewText.setVisibility(View.GONE);
                            mLrcView.setLrcRows(lrcRowList);
                            // Starts the polling loop so the new rows follow playback.
                            initViews();
                        }
                    });
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private final String TAG_FEEDBACK = "lyricsFeedBack";

    private void requestFeedBack() {
        // Does nothing without a current song. The request carries TAG_FEEDBACK so onStop can
        // cancel it if the fragment stops first.
        if (PlayListManager.getInstance().getCurrentMusicDetail() == null)
            return;
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getLyricsFeedback(
                PlayListManager.getInstance().getCurrentMusicDetail().getId()), TAG_FEEDBACK,
                new OkHttpClientManager.GsonResultCallback<FeedBack>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        DialogHelper.getMessageDialog(getContext(), "反馈失败，请稍候重试", (dialog, which) -> dialog.dismiss())
                                .show();
                    }

                    @Override
                    public void onResponse(Call call, FeedBack response) {
                        // Shows the server message only when code is 1 and the message is
                        // non-empty; any other response, including null, gets the default
                        // thank-you text.
                        DialogHelper.getMessageDialog(getContext(),
                                response != null && response.getCode() == 1 && !android.text.TextUtils.isEmpty(response.getMsg()) ? response.getMsg() : "感谢您的反馈，我们会尽快补充歌词",
                                (dialog, which) -> dialog.dismiss()).show();
                    }
                });
    }

    @Override
    public void onStop() {
        super.onStop();
        OkHttpClientManager.cancel(TAG_FEEDBACK);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes onCreateView: unregisters the receiver, drops a pending preview end, stops
        // polling and clears the preview state, including the static isPress. The try block covers
        // unregisterReceiver, which throws if the receiver is not registered.
        try {
            getActivity().unregisterReceiver(musicReceiver);
            jumphandler.removeCallbacks(runnable);
            cachePosition = 0;
            isPress = false;
            handler.removeMessages(0);
            mLrcView.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            isResumed();
        }
    }

    /**
     * Lists plain-text rows; lyricListMap keys must be the consecutive positions 0 to size-1,
     * since get(position) must find a row for every position below getCount.
     */
    class LrcAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return lyricListMap.size();
        }

        @Override
        public Object getItem(int position) {
            return lyricListMap.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //优化listView，对于view进行复用是优化它的一个方法
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                //减少inflate次数,加载指定布局
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_static_lrc_row, parent, false);
                holder.tv_lrc_row = (TextView) convertView.findViewById(R.id.tv_lrc_row);
                //一个view对象对应一个ViewHolder对象
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv_lrc_row.setText(lyricListMap.get(position).getContent());

            return convertView;
        }

        class ViewHolder {
            TextView tv_lrc_row;
        }
    }

}
