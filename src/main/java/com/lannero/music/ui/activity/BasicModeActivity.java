/*
 * Shows a reduced home screen. On create it fetches the discover index, sorts the menus by display
 * order and takes the first slider content of the second menu. It then loads that pack's detail
 * into a vertical list, with the pack name as the title. The loading view and the list swap
 * visibility while requests run. The all-in-one button opens a privacy dialog. Agreeing clears the
 * basic-mode flags, stops online playback, initialises the video player, stores the permission
 * state and moves on to Main2Activity. Declining only records that the local decoder is used and
 * stays on this screen.
 */
package com.lannero.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.app.AppContext;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.Index;
import com.lannero.music.bean.online.Menu;
import com.lannero.music.bean.online.SliderContent;
import com.lannero.music.bean.online.recommend.Subject;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.core.ijkplayer.IjkPlayer;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.BasicModeAdapter;
import com.lannero.music.ui.dialog.PrivacyDialog;
import com.lannero.music.umeng.SharedPreferencesHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.InitSDKUtil;
import com.kk.taurus.playerbase.config.PlayerConfig;
import com.kk.taurus.playerbase.config.PlayerLibrary;
import com.kk.taurus.playerbase.record.PlayRecordManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

public class BasicModeActivity extends AppCompatActivity {
    /**
     * Replaced wholesale by the menus from the discover response, and cleared when that request
     * fails.
     */
    private List<Menu> menuList = new ArrayList<>();
    private ViewStub no_network;
    private TextView all_in_one;
    private TextView title;
    private RecyclerView mRecyclerView;
    private BasicModeAdapter basicModeAdapter;
    private LinearLayout ll_loading;
    private AlbumDetail albumDetail;
    private SharedPreferencesHelper sharedPreferencesHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic_mode_activity);
        // The "HiFiMusic" preferences are where doCofirm persists comeFromBasicMode.
        sharedPreferencesHelper = new SharedPreferencesHelper(this, "HiFiMusic");
        findViews();
        startLoadData();
    }

    private void findViews() {
        title = findViewById(R.id.title);
        mRecyclerView = findViewById(R.id.dataInfo);
        LinearLayoutManager linearLayoutManager =
            new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        ll_loading = findViewById(R.id.ll_loading);
        no_network = findViewById(R.id.no_network);
        all_in_one = findViewById(R.id.all_in_one);
        all_in_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrivacyDialog(BasicModeActivity.this);
            }
        });
    }

    private void startLoadData() {
        // Hides the no-network view before loading so that only the progress view shows.
        if (no_network != null) {
            no_network.setVisibility(View.GONE);
        }
        showProgress(true);
        OkHttpClientManager.getInstance();
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getDiscoverUrl(),
            "discover", new OkHttpClientManager.GsonResultCallback<Index>() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // On failure the list becomes visible again without a new adapter, and the
                    // menus are emptied.
                    showProgress(false);
                    if (menuList != null) {
                        menuList.clear();
                    }
                }

                @Override
                public void onResponse(Call call, Index index) {
                    menuList = index.getMenus();
                    // Menus are sorted ascending by display order. Ties return 0, so equal
                    // menus keep their order.
                    Collections.sort(menuList, (menu, t1) -> {
                        if(menu.getDisplayorder() > t1.getDisplayorder()) {
                            return 1;
                        }
                        if(menu.getDisplayorder() < t1.getDisplayorder()) {
                            return -1;
                        }
                        return 0;
                    });
                    // Takes the second menu after sorting (index 1) and its first slider item.
                    // Example: display orders 3, 1, 2 sort to 1, 2, 3, so the menu with order 2
                    // supplies the content ID.
                    Long contentID = menuList.get(1).getSliderContent().get(0).getContentId();
                    loadOneSliderData(contentID);
                }
            });
    }

    private void loadOneSliderData(Long id) {
        // The request tag joins the text "getPackDetailUri" with the API key.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getPackDetailUri(id),
                "getPackDetailUri" + HttpHelper.getApikey(),
                new OkHttpClientManager.GsonResultCallback<Subject>() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showProgress(false);
            }

            @Override
            public void onResponse(Call call, Subject subject) {
                showProgress(false);
                // The subject is wrapped in an AlbumDetail, which supplies both the title text and
                // the adapter's data.
                albumDetail = new AlbumDetail(subject);
                title.setText(albumDetail.getName());
                // A new adapter is built for each successful response, replacing any earlier one.
                basicModeAdapter = new BasicModeAdapter(BasicModeActivity.this, albumDetail);
                mRecyclerView.setAdapter(basicModeAdapter);
                basicModeAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showProgress(boolean isLoading){
        // Exactly one of the loading view and the list is visible at any time.
        ll_loading.setVisibility(isLoading?View.VISIBLE:View.GONE);
        mRecyclerView.setVisibility(isLoading?View.GONE:View.VISIBLE);
    }

    private void showPrivacyDialog(Context context) {
        // The span from 0 to 3 covers all three characters of the "disagree" label, colouring the
        // cancel text.
        SpannableStringBuilder style = new SpannableStringBuilder("不同意");
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#62839A")),
            0, 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        final PrivacyDialog privacyDialog = new PrivacyDialog(context, "同意", style);
        privacyDialog.show();
        // Not cancelable, so back and outside taps are ignored and the user must pick one of the
        // two buttons.
        privacyDialog.setCancelable(false);
        privacyDialog.setClickListener(new PrivacyDialog.ClickInterface() {
            @Override
            public void doCofirm() {
                // Both the stored preference and the in-memory AppContext flag are cleared, so
                // this session and later launches agree that basic mode is left.
                sharedPreferencesHelper.put("comeFromBasicMode", false);
                AppContext.comeFromBasicMode = false;
                DataManager.getInstance().putBoolean("isUseLocalDecoder", false);
                // The online playback service is stopped only if something is playing.
                if (OnlinePlayer.getInstance().isPlaying()) {
                    OnlinePlayer.getInstance().stopService();
                }
                // The video player is set up before checkPermission, which starts Main2Activity
                // and finishes this activity.
                initVideoPlayer();
                checkPermission();
                privacyDialog.dismiss();
            }

            @Override
            public void doCancel() {
                // Declining keeps the user in basic mode and records that the local decoder is to
                // be used.
                DataManager.getInstance().putBoolean("isUseLocalDecoder", true);
                privacyDialog.dismiss();
            }
        });
    }

    private void initVideoPlayer() {
        PlayerConfig.setUseDefaultNetworkEventProducer(true);
        PlayerLibrary.init(this);
        IjkPlayer.init(this);
        PlayerConfig.playRecord(true);
        // Play records are kept for at most 100 items.
        PlayRecordManager.setRecordConfig(new PlayRecordManager.RecordConfig.Builder().setMaxRecordCount(100).build());
    }

    private void checkPermission() {
        // From Android M, hasPermission is stored as false and SDK initialisation is not run here.
        // On older versions it is stored as true and the SDKs are initialised immediately. Both
        // branches open Main2Activity and finish this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            DataManager.getInstance().putBoolean("hasPermission", false);
            Intent intent = new Intent(this, Main2Activity.class);
            startActivity(intent);
            finish();
        } else {
            DataManager.getInstance().putBoolean("hasPermission", true);
            InitSDKUtil.initSDK(this);
            Intent intent = new Intent(this, Main2Activity.class);
            startActivity(intent);
            finish();
        }
    }
}
