/*
 * Lets the user set a countdown of up to one hour by dragging a CountDownTimerView and runs it
 * inside MusicService. When a drag ends, setupTimer starts the countdown under a fresh random id
 * stored in DataManager. A local receiver, registered for the activity's whole lifetime, follows
 * "tick" broadcasts only while the user is not dragging and only for the current id, and it resets
 * the display on "finish". The cancel handler sends a stop action to the service.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.MusicService;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DateUtil;
import com.lannero.music.widget.CountDownTimerView;

public class CountdownActivity extends TranslucentStatusBarActivity {
    private static final String TAG = CountdownActivity.class.getSimpleName();
    /**
     * One hour in milliseconds (3,600,000), used as the dial's range; INTERVAL is sent to the
     * service as the countdown interval.
     */
    private static final long TOTAL = 1000 * 60 * 60;
    private static final long INTERVAL = 500;
    private TextView mLeftTime;
    private CountDownTimerView mCountDownTimerView;
    /**
     * True while a drag is in progress, so incoming ticks do not move the dial under the finger.
     */
    private boolean mIsTouching;
    private int currentClockId;
    private RelativeLayout toolbar_back;

    private CountDownTimerView.OnSeekChangeListener mOnSeekChangeListener = new CountDownTimerView.OnSeekChangeListener() {
        @Override
        public void onSeekChange(float currentCount, boolean isMove) {
            mIsTouching = isMove;
            if(currentCount > TOTAL - 500){
                mLeftTime.setText("60:00");
            }else {
                mLeftTime.setText(DateUtil.millsToClock((long) currentCount));
            }

            if(!isMove){
                setupTimer(Math.round(currentCount));
            }
        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "tick":
                    // Ticks carrying another id, such as those of a countdown replaced by a newer
                    // drag, are ignored; a missing id reads as 0.
                    if (!mIsTouching && DataManager.getInstance().getCurrentClockId() == intent.getIntExtra("extraCountDownCurrentId", 0)) {
                        long millisLeft = intent.getLongExtra("millisUntilFinished", 0);
                        // Rounds to whole seconds before display: 59,400 ms gives 59,000, and
                        // 59,600 ms gives 60,000.
                        long roundedMillis = Math.round((double) millisLeft / 1000) * 1000;
                        mCountDownTimerView.setProgress(roundedMillis);
                        if(roundedMillis > TOTAL - 500){
                            mLeftTime.setText("60:00");
                        }else {
                            mLeftTime.setText(DateUtil.millsToClock(roundedMillis));
                        }
                    }
                    break;

                case "finish":
                    // No id check here; any finish broadcast resets the dial and the label to
                    // zero.
                    mCountDownTimerView.setProgress(0);
                    mLeftTime.setText(DateUtil.millsToClock(0));
                    break;
            }

        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_countdown;
    }

    @Override
    public void findViews() {
        super.findViews();
        mLeftTime = (TextView) findViewById(R.id.tv_left_time);
        mCountDownTimerView = (CountDownTimerView) findViewById(R.id.count_down_timer_view);
        mCountDownTimerView.setOnSeekChangeListener(mOnSeekChangeListener);
        toolbar_back = (RelativeLayout) findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

   private LocalBroadcastManager mLocalBroadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so updates arrive even while the
        // activity is stopped.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("tick");
        intentFilter.addAction("finish");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);
        // mCountDownTimerView must already be bound by findViews during super.onCreate.
        mCountDownTimerView.setTotal(TOTAL);
    }

    public void setupTimer(long future) {
        // A new id in 0..99999 for every start. It is written to DataManager before the service is
        // started, so the first ticks of the new countdown already match.
        currentClockId = (int)( Math.random()*100000 );
        DataManager.getInstance().setCurrentClockId(currentClockId);
        Intent countDownStartIntent = new Intent(AppContext.getMyContext(), MusicService.class);
        countDownStartIntent.putExtra("extraCountDownFuture", future);
        countDownStartIntent.putExtra("extraCountDownInterval", INTERVAL);
        countDownStartIntent.putExtra("extraCountDownCurrentId", currentClockId);
        countDownStartIntent.setAction(MusicService.ACTION_COUNT_DOWN_START);
        AppContext.getMyContext().startService(countDownStartIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver and detaches the seek listener so neither outlives the
        // activity.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);

        mCountDownTimerView.setOnSeekChangeListener(null);
    }
    public void onCancleClick(View v) {
        // Asks the service to stop the countdown; the dial is not reset here and changes only
        // through broadcasts or dragging.
        Intent countDownStopIntent = new Intent(AppContext.getMyContext(), MusicService.class);
        countDownStopIntent.setAction(MusicService.ACTION_COUNT_DOWN_STOP);
        AppContext.getMyContext().startService(countDownStopIntent);
    }
}
