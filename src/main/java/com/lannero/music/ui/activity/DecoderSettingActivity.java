/*
 * Lets the user pick a local or a third-party decoder by tapping one of two rows, and saves the
 * choice as the boolean preference "isUseLocalDecoder" in DataManager. Each row tap writes the
 * preference, redraws both checkboxes through refreshCheckbox, and restarts the play service when
 * OnlinePlayer is playing or paused. The checkboxes are made non-clickable, so they only show the
 * stored value.
 */
package com.lannero.music.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.lannero.music.R;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.util.DataManager;

public class DecoderSettingActivity extends TranslucentStatusBarPlayingBarActivity {

    private View rl_third_party_decoder ;
    private View rl_local_decoder ;
    private RelativeLayout toolbar_back;
    private CheckBox cb_local;
    private CheckBox cb_third_party;

    @Override
    public void findViews() {
        super.findViews();
        // onCreate uses cb_local and cb_third_party right after super.onCreate returns, so these
        // lookups must have run by then.
        rl_third_party_decoder = findViewById(R.id.rl_third_party_decoder);
        rl_local_decoder = findViewById(R.id.rl_local_decoder);
        cb_local = (CheckBox) findViewById(R.id.cb_local);
        cb_third_party = (CheckBox) findViewById(R.id.cb_third_party);
        toolbar_back = (RelativeLayout)findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void setViewListener() {
        super.setViewListener();
        rl_third_party_decoder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writing false selects the third-party decoder; refreshCheckbox reads the same
                // key back, so the write has to come first.
                DataManager.getInstance().putBoolean("isUseLocalDecoder",false);
                refreshCheckbox();
                // The service is stopped and started again only while a track is playing or
                // paused; when the player is idle the new setting is just saved.
                if(OnlinePlayer.getInstance().isPlaying() || OnlinePlayer.getInstance().isPaused()) {
                    OnlinePlayer.getInstance().stopService();
                    OnlinePlayer.getInstance().startPlayService();
                }
            }
        });
        rl_local_decoder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DataManager.getInstance().putBoolean("isUseLocalDecoder",true);
                refreshCheckbox();
                if(OnlinePlayer.getInstance().isPlaying() || OnlinePlayer.getInstance().isPaused()) {
                    OnlinePlayer.getInstance().stopService();
                    OnlinePlayer.getInstance().startPlayService();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_decoder_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置Checkbox
        cb_local.setClickable(false);
        cb_third_party.setClickable(false);

        // An unset preference reads as false, so on first launch the third-party box starts
        // checked.
        refreshCheckbox();
    }

    /**
     * Exactly one box is checked after each call, and which one comes from the stored key, not
     * from the row the user touched.
     */
    private void refreshCheckbox(){
        boolean isLocalDecoder = DataManager.getInstance().getBoolean("isUseLocalDecoder",false);
        if(isLocalDecoder){
            cb_local.setChecked(true);
            cb_third_party.setChecked(false);
        }else {
            cb_local.setChecked(false);
            cb_third_party.setChecked(true);
        }
    }
}
