/*
 * Drives a pull-to-zoom playlist detail list whose rows are, in order, a header with the cover and
 * action buttons, an introduction row, a shuffle/multi-choice bar, one row per track and a blank
 * footer spacer. calculateTotalCount derives the row count and the fixed row positions from the
 * DetailPlaylistBean, getViewTypeByPosition maps a position to an ItemType, and initType registers
 * one holder factory per type. The holders read shared adapter state (playlist, isMulChoice,
 * isMaskVisible, isUserPrivate) each time they bind, and report user actions through broadcasts,
 * toasts and a popup menu. The header's cover load also produces the small share bitmap that the
 * song rows' share action receives, and playback choices go through a network-type check before
 * playMusicsOnline.
 */
package com.lannero.music.ui.adapter;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.PlaylistMusic;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.DetailPlaylistBean;
import com.lannero.music.bean.playlist.TracksInfo;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.activity.UserPlaylistDetailActivity;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.MenuAddToPlayListListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.StringUtil;
import com.lannero.music.vipuserinfo.VipUserInfo;
import com.lannero.music.widget.pulltozoom.PullZoomRecyclerView;
import com.lannero.music.widget.pulltozoom.RecyclerListAdapter;

import java.util.List;

public class UserPlayListDetailAdapter extends RecyclerListAdapter{
    private final int NORMAL_VIEW = 0;
    private final int FOOTER_VIEW = NORMAL_VIEW + 1;
    private boolean isUserPrivate;
    private boolean isMulSeclcting;
    private boolean isSlided;
    private PullZoomRecyclerView recyclerView;
    private List<TracksInfo> playlist;
    private String imgUrl;
    private String introductionStr = "";
    private boolean isMaskVisible;
    private long playListId;
    private UserPlaylistDetailActivity activity;
    private boolean[] selectedList;
    private OnRefreshListener mOnRefreshListener;
    /**
     * Row indexes use -1 to mean "no such row", because real adapter positions start at 0 and
     * never match it.
     */
    private int deleteCount = 0;
    private boolean isFinishMode = false;
    private DetailPlaylistBean mPlaylistBean;
    /**
     * The ordinals of these constants double as the RecyclerView view-type ids, so initType and
     * getViewTypeByPosition must use the same enum and reordering it changes the ids.
     */
    enum ItemType {HEADER_TYPE, INTRODUCTION_TYPE, MUL_CHOICE_TYPE, SONG_TYPE, FOOTER_TYPE};
    /**
     * The introduction row is fixed at position 1, right after the header at position 0.
     */
    private int introduceItemIndex = 1;
    private int magazineItemIndex = -1;
    private int buy24bitItemIndex = -1;
    /**
     * Set to 2 only when a bean is present; song rows then start at position 3 and their number
     * and playlist index are both computed from this value.
     */
    private int mulChoiceItemIndex = -1;
    private int totalCount;
    private boolean isMulChoice = false;
    /**
     * Set by calculateTotalCount to the position after the last song; stays -1 while there is no
     * bean so no position is treated as the footer.
     */
    private int footerIndex = -1;
    /**
     * Scaled copies of the header cover made once it loads; sharebitmap is handed to each song's
     * share action, so it is null until the cover has arrived.
     */
    private Bitmap sharebitmap ,confirmBitmap ;
    private LoginPopupWindow loginPopupWindow;
    private UserPlaylistDetailActivity.BlurBackgroundListener blurBackgroundListener;
    /**
     * Lives on the adapter, not on a row, so every song row reads and writes the same value.
     */
    private long firstClickTime = 0;
    public void setFinishMode(boolean isFinishMode) {
        this.isFinishMode = isFinishMode;
    }

    public interface OnRefreshListener{
        void onRefersh();
    }

    /**
     * Rebuilds the row layout from mPlaylistBean and returns the item count; it also refreshes
     * playlist, mulChoiceItemIndex and footerIndex as side effects, so it must run whenever the
     * bean changes. Example with 5 tracks and an empty introduction: songs sit at positions 3..7,
     * footerIndex is 2+5+1 = 8, and the count is 5+2+1 = 8. With a non-empty introduction the
     * count is 5+3+1 = 9, which brings the footer at 8 into range.
     */
    private int calculateTotalCount(){
        if(mPlaylistBean!=null){
            playlist = mPlaylistBean.getData().getTracksInfo();
            mulChoiceItemIndex = 2;
            footerIndex = mulChoiceItemIndex + playlist.size() + 1;
            int introductionSize = StringUtil.isEmpty(introductionStr) ? 2 : 3;
            return playlist.size()+introductionSize + 1;
        }
        // Without a bean only the header row at position 0 is shown.
        return 1;
    }

    /**
     * The row count is computed from the bean before initType runs; activity is assigned first
     * because the factories registered in initType inflate layouts through it.
     */
    public UserPlayListDetailAdapter(UserPlaylistDetailActivity activity, DetailPlaylistBean
            playlistBean, PullZoomRecyclerView
                                             recyclerView,
                                     long playListId,
                                     boolean isUserPrivate,
                                     UserPlaylistDetailActivity.BlurBackgroundListener blurBackgroundListener) {
        this.activity = activity;
        this.mPlaylistBean = playlistBean;
        this.recyclerView = recyclerView;
        this.playListId = playListId;
        this.isUserPrivate = isUserPrivate;
        totalCount = calculateTotalCount();
        this.blurBackgroundListener = blurBackgroundListener;
        initType();
    }

    /**
     * Returns the value cached by the last calculateTotalCount call, not a fresh count, so the
     * list size changes only when one of the setters recomputes it.
     */
    @Override
    public int getItemCount() {
        return totalCount;
    }

    @Override
    public TracksInfo getItem(int position) {
        // Song rows index playlist from the row after the multi-choice bar; other rows get null.
        // playlist is assigned only by
        // calculateTotalCount when a bean is present, so it is null before that.
        if (getViewTypeByPosition(position) != ItemType.SONG_TYPE.ordinal()) {
            return null;
        }
        // Example: position 3 with mulChoiceItemIndex 2 gives playlist index 0, the first track.
        return playlist.get(position - mulChoiceItemIndex - 1);
    }

    /**
     * The checks run in a fixed order and SONG_TYPE is the default, so any position that is not 0,
     * 1, the bar index or the footer index is a song. While there is no bean, both -1 indexes
     * never match.
     */
    @Override
    public int getViewTypeByPosition(int position) {
        ItemType type = ItemType.SONG_TYPE;
        if (position == 0) {
            type = ItemType.HEADER_TYPE;
        } else if (position == introduceItemIndex) {
            type = ItemType.INTRODUCTION_TYPE;
        } else if (position == mulChoiceItemIndex) {
            type = ItemType.MUL_CHOICE_TYPE;
        } else if (position == footerIndex){
            type = ItemType.FOOTER_TYPE;
        }
        return type.ordinal();
    }

    /**
     * Forwards to the registered OnRefreshListener.
     */
    private void refresh() {
        mOnRefreshListener.onRefersh();
    }

    /**
     * Takes effect only when the header is next bound, because PullZoomHeaderHolder.bind reads
     * this flag to show or hide the mask and the button group.
     */
    public void setMaskVisible(boolean isMaskVisible) {
        this.isMaskVisible = isMaskVisible;
    }

    public void setDataSource(List<PlaylistMusic> datas) {
    }

    /**
     * Registers one view-holder factory per ItemType ordinal; RecyclerListAdapter creates holders
     * for a row through the factory whose key equals that row's getViewTypeByPosition value.
     */
    public void initType(){
        addViewType(ItemType.HEADER_TYPE.ordinal(), new ViewHolderFactory<PullZoomHeaderHolder>() {
            @Override
            public PullZoomHeaderHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomHeaderHolder(parent);
            }
        });

        addViewType(ItemType.INTRODUCTION_TYPE.ordinal(), new ViewHolderFactory<PullZoomIntroductionItemHolder>() {
            @Override
            public PullZoomIntroductionItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomIntroductionItemHolder(parent);
            }
        });
        addViewType(ItemType.MUL_CHOICE_TYPE.ordinal(), new ViewHolderFactory<PullZoomMulChoiceHolder>() {
            @Override
            public PullZoomMulChoiceHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomMulChoiceHolder(parent);
            }
        });

        addViewType(ItemType.SONG_TYPE.ordinal(), new ViewHolderFactory<PullZoomMusicItemHolder>() {
            @Override
            public PullZoomMusicItemHolder onCreateViewHolder(ViewGroup parent) {
                return new PullZoomMusicItemHolder(parent);
            }
        });
        addViewType(ItemType.FOOTER_TYPE.ordinal(), new ViewHolderFactory<FooterHolder>() {
            @Override
            public FooterHolder onCreateViewHolder(ViewGroup parent) {
                // The footer is a bare View, 0 wide and as tall as the playing-bar dimension, so
                // the list ends with empty space of that height.
                View view = new View(activity);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, activity.getResources().getDimensionPixelOffset(R.dimen.height_playing_bar));
                view.setLayoutParams(params);
                return new FooterHolder(view);
            }
        });
    }

    /**
     * Chooses how to start playback from the code returned by HttpHelper.getNetWorkType: 0 shows a
     * no-network toast, 5 plays at once, 4 goes through showAllowMobileDialog, and any other code
     * does nothing.
     */
    private void playByNetworkType(long id) {
        switch (HttpHelper.getNetWorkType(activity)){
            case 0:
                ToastHelper.getInstance().showShortToast("当前网络不可用");
                break;
            case 5:
                playMusicsOnline(id);
                break;
            case 4:
                showAllowMobileDialog(id);
                break;
        }
    }

    /**
     * Asks for confirmation only when the stored SettingFragment flag forbids mobile playback;
     * once allowed, it plays with no dialog.
     */
    private void showAllowMobileDialog(final long id) {
        if (!SettingFragment.isAllowMobilePlay(activity)) {
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle("是否打开2G/3G/4G播放开关")
                    .setMessage("当前网络环境为2G/3G/4G，播放会消耗流量。")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("打开播放开关", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is saved before playing, so later calls skip the dialog.
                            // Cancelling leaves the flag unchanged and starts nothing.
                            SettingFragment.setAllowMobilePlay(activity, true);
                            playMusicsOnline(id);
                        }
                    }).create();
            dialog.show();
        } else {
            playMusicsOnline(id);
        }
    }

    /**
     * Each setter recomputes totalCount through calculateTotalCount but calls no notify method
     * itself.
     */
    public void setPlayListId(long playListId) {
        this.playListId = playListId;
        totalCount = calculateTotalCount();
    }

    public void setisUserPrivate(boolean isPrivate) {
        isUserPrivate = isPrivate;
        totalCount = calculateTotalCount();
    }

    /**
     * Replacing the bean also replaces playlist and the row indexes inside calculateTotalCount; a
     * null bean collapses the count to 1.
     */
    public void setPlaylistBean(DetailPlaylistBean playlistBean) {
        mPlaylistBean = playlistBean;
        totalCount = calculateTotalCount();
    }

    private void playMusicsOnline(long id) {
    }

    /**
     * Binds nothing; its only job is to hold the spacer view built by the FOOTER_TYPE factory.
     */
    class FooterHolder extends ViewHolder<Object>{

        public FooterHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(Object object, int position) {
        }
    }


    /**
     * Holder for the bar at mulChoiceItemIndex, which switches between a
     * shuffle-and-enter-multi-choice layout and a select-all-and-cancel layout depending on
     * isMulChoice.
     */
    private class PullZoomMulChoiceHolder extends RecyclerListAdapter.ViewHolder<Object> {
        private LinearLayout ll_mul_choice_random_play;
        private TextView tv_mul_choice_total_song;
        private LinearLayout ll_mul_choice_select_cancel;
        private CheckBox cb_mul_choice_select_cancel;
        private TextView tv_mul_choice_select_cancel;
        private LinearLayout ll_mul_choice_mulchoice;
        private LinearLayout ll_mul_choice_cancel;
        private ImageView iv_mul_choice_download;
        private TextView tv_mul_choice_cancel_mulchoice;
        private MulChoiceClickListener mulChoiceClickListener;

        public PullZoomMulChoiceHolder(View view) {
            super(view);
            ll_mul_choice_random_play = (LinearLayout) view.findViewById(R.id.ll_mul_choice_random_play);
            tv_mul_choice_total_song = (TextView) view.findViewById(R.id.tv_mul_choice_total_song);
            ll_mul_choice_select_cancel = (LinearLayout) view.findViewById(R.id.ll_mul_choice_select_cancel);
            cb_mul_choice_select_cancel = (CheckBox) view.findViewById(R.id.cb_mul_choice_select_cancel);
            tv_mul_choice_select_cancel = (TextView) view.findViewById(R.id.tv_mul_choice_select_cancel);
            ll_mul_choice_mulchoice = (LinearLayout) view.findViewById(R.id.ll_mul_choice_more_option);
            ll_mul_choice_cancel = (LinearLayout) view.findViewById(R.id.ll_mul_choice_download_cancel);
            iv_mul_choice_download = (ImageView) view.findViewById(R.id.iv_mul_choice_download);
            tv_mul_choice_cancel_mulchoice = (TextView) view.findViewById(R.id.tv_mul_choice_cancel);
            mulChoiceClickListener = new MulChoiceClickListener();
        }

        public PullZoomMulChoiceHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity)
                    .inflate(R.layout.item_donwload_mul_choice, parent, false));

        }

        /**
         * Visibility is set in both branches on every bind, because a recycled holder may arrive
         * in either layout.
         */
        @Override
        public void bind(Object object, int position) {
            if (isMulChoice) {
                ll_mul_choice_random_play.setVisibility(View.GONE);
                ll_mul_choice_select_cancel.setVisibility(View.VISIBLE);
                ll_mul_choice_mulchoice.setVisibility(View.GONE);
                ll_mul_choice_cancel.setVisibility(View.VISIBLE);
                // In multi-choice mode the download icon shows its disabled image and is made
                // unclickable.
                iv_mul_choice_download.setImageResource(R.drawable.icon_mulchoice_download_no);
                iv_mul_choice_download.setClickable(false);
            } else {
                // The shuffle label shows the track count from playlist, so this branch needs
                // playlist to be set.
                tv_mul_choice_total_song.setText("随机播放（" + playlist.size() + "首）");
                ll_mul_choice_random_play.setVisibility(View.VISIBLE);
                ll_mul_choice_select_cancel.setVisibility(View.GONE);
                ll_mul_choice_mulchoice.setVisibility(View.VISIBLE);
                ll_mul_choice_cancel.setVisibility(View.GONE);
            }
            ll_mul_choice_random_play.setOnClickListener(mulChoiceClickListener);
            ll_mul_choice_mulchoice.setOnClickListener(mulChoiceClickListener);
            tv_mul_choice_cancel_mulchoice.setOnClickListener(mulChoiceClickListener);
            cb_mul_choice_select_cancel.setOnClickListener(mulChoiceClickListener);
            iv_mul_choice_download.setOnClickListener(mulChoiceClickListener);

            // This replaces the shared listener set on the checkbox just above, so checkbox clicks
            // send the select-all or cancel-all broadcast based on the state after the click.
            cb_mul_choice_select_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_mul_choice_select_cancel.isChecked()) {
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.selectall");
                    } else {
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.cancelall");
                    }
                }
            });
            // Every bind resets the bar to the checked, "cancel all" state, whatever was selected
            // before.
            cb_mul_choice_select_cancel.setChecked(true);
            tv_mul_choice_select_cancel.setText("取消全选");
        }

        /**
         * Shared by the bar's clickable views and told apart by view id; only the more-option and
         * cancel ids send broadcasts, and the remaining ids fall through without an action.
         */
        class MulChoiceClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.ll_mul_choice_more_option:
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.onclick");
                        break;
                    case R.id.ll_mul_choice_random_play:
                        break;
                    case R.id.ll_mul_choice_download_cancel:
                        break;
                    case R.id.tv_mul_choice_cancel:
                        BroadcastHelper.sendBroadcast("com.lannero.mulchoice.mulchoice.cancel.onclick");
                        break;
                    case R.id.iv_mul_choice_download:
                        break;
                }
            }
        }
    }

    /**
     * Holder for the position-0 header: it hands the cover view and container to the pull-to-zoom
     * RecyclerView, then fills in the title, mask and action buttons.
     */
    private class PullZoomHeaderHolder extends RecyclerListAdapter.ViewHolder<Object> {
        private ImageView zoomView;
        private TextView artist;
        private TextView albumName;
        /**
         * Per-holder guard so the cover bitmap is applied and blurred only once, even if bind runs
         * again and reloads the image.
         */
        private boolean isInitedGlassBg = false;
        private ViewGroup zoomHeaderContainer;
        private ImageView playAlbum;
        private View view_masking;
        private View ll_button_group;
        private View rl_comment;
        private TextView tv_comment_count;
        private ImageView rl_collect_cover;
        private View rl_collect;
        private TextView tv_collect_count;
        private View rl_share;
        private TextView tv_share_count;

        public PullZoomHeaderHolder(View itemView) {
            super(itemView);
            zoomView = (ImageView) itemView.findViewById(R.id.album_cover);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            zoomHeaderContainer = (ViewGroup) itemView.findViewById(R.id.zoom_header_container);
            view_masking = itemView.findViewById(R.id.view_masking);
            ll_button_group = itemView.findViewById(R.id.ll_button_group);
            rl_comment = itemView.findViewById(R.id.rl_comment);
            tv_comment_count = (TextView) itemView.findViewById(R.id.tv_comment_count);
            rl_collect_cover = (ImageView) itemView.findViewById(R.id.rl_collect_cover);
            rl_collect = itemView.findViewById(R.id.rl_collect);
            tv_collect_count = (TextView) itemView.findViewById(R.id.tv_collect_count);
            rl_share = itemView.findViewById(R.id.rl_share);
        }

        public PullZoomHeaderHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity)
                    .inflate(R.layout.item_pull_zoom_header_playlist, parent, false));
        }

        @Override
        public void bind(Object object, int position) {
            // These calls run on every bind so that PullZoomRecyclerView always points at the
            // views of the current header holder.
            recyclerView.setZoomView(zoomView);
            recyclerView.setHeaderContainer(zoomHeaderContainer);
            // With no tracks the header keeps its inflated defaults and gets no click handlers or
            // cover load.
            if (playlist != null && playlist.size() > 0) {
                // The header is bound at position 0, so this shows the first track's name as the
                // title.
                albumName.setText(playlist.get(position).getTrackName());
                albumName.setSelected(true);

                // For a private list the collect cover is hidden and the collect button is made
                // clickable; otherwise the cover is shown and clicks are turned off.
                if (isUserPrivate) {
                    rl_collect_cover.setVisibility(View.GONE);
                    rl_collect.setClickable(true);
                } else {
                    rl_collect_cover.setVisibility(View.VISIBLE);
                    rl_collect.setClickable(false);
                }
                tv_comment_count.setText("999+");

                // 磨砂层
                if (isMaskVisible) {
                    view_masking.setVisibility(View.VISIBLE);
                    ll_button_group.setVisibility(View.VISIBLE);
                } else {
                    view_masking.setVisibility(View.INVISIBLE);
                    ll_button_group.setVisibility(View.INVISIBLE);
                }

                // The collect, share and comment buttons only show toasts.
                rl_collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastHelper.getInstance().showShortToast("点击了收藏");
                    }
                });

                rl_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastHelper.getInstance().showShortToast("点击整张歌单分享");
                    }
                });

                rl_comment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastHelper.getInstance().showShortToast("点击整张歌单评论");
                    }
                });

                if (!StringUtil.isEmpty(imgUrl)) {
                    // Requests a 520x257 decode of the cover; the success callback is the only
                    // place confirmBitmap and sharebitmap are set, so a failed or skipped load
                    // leaves them null.
                    PicassoHelper.loadBitmap(imgUrl, 520, 257, new PicassoHelper.BitmapCallBack() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap) {
                            // 这里避免重复操作
                            if (!isInitedGlassBg) {
                                zoomView.setImageBitmap(bitmap);
                                // Passes the loaded cover to the activity's listener to build the
                                // blurred background, then makes the 320x320 and 90x90 copies.
                                blurBackgroundListener.onBlurBackground(bitmap);
                                confirmBitmap = Bitmap.createScaledBitmap(bitmap,320,320,true);
                                sharebitmap = Bitmap.createScaledBitmap(bitmap,90,90,true);
                                isInitedGlassBg = true;
                            }
                        }

                        @Override
                        public void onBitmapFailed() {

                        }
                    });
                }
            }
        }
    }

    /**
     * Holder for the introduction row; it shows introductionStr under a fixed title and toggles
     * between collapsed and full text when tapped.
     */
    private class PullZoomIntroductionItemHolder extends RecyclerListAdapter.ViewHolder<Object> {
        private TextView introduction;
        private TextView TV_title ;
        /**
         * Number of lines the introduction keeps when it is collapsed.
         */
        private static final int LINE_NUM = 2;
        private View.OnClickListener listener = new ClickListener();

        public PullZoomIntroductionItemHolder(View view) {
            super(view);
            introduction = ((TextView) view.findViewById(R.id.introductions));
            TV_title = (TextView)view.findViewById(R.id.ID_titleTV);
            view.setOnClickListener(listener);
        }

        public PullZoomIntroductionItemHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_introduction, parent, false));
        }

        @Override
        public void bind(Object object, int position) {
            introduction.setText(introductionStr);
            TV_title.setText("歌单详情");
        }

        /**
         * The presence of an ellipsize mode is used as the collapsed-state marker: clearing it
         * expands the text, and setting END with LINE_NUM max lines collapses it again. The
         * starting state comes from the inflated layout.
         */
        private class ClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (introduction.getEllipsize() != null) {//展开
                    introduction.setEllipsize(null);
                    introduction.setSingleLine(false);
                } else {//缩放
                    introduction.setEllipsize(TextUtils.TruncateAt.END);
                    introduction.setMaxLines(LINE_NUM);
                }
            }
        }

    }

    /**
     * Holder for one track row; it shows the name, artist, sequence number and quality icon, and
     * marks the track that is playing now.
     */
    private class PullZoomMusicItemHolder extends RecyclerListAdapter.ViewHolder<RMusic> {
        private TextView musicName;
        private TextView artist;
        private View moreOpt;
        private ImageView iv_category;
        private CheckBox cb_to_downloaded;
        private TextView seriesNo;
        private View dividerLine;
        private View v_indicator;
        private VipUserInfo vipUserInfo;
        private View.OnClickListener listener = new ClickListener();

        public PullZoomMusicItemHolder(View view) {
            super(view);
            musicName = ((TextView) view.findViewById(R.id.music_name));
            artist = ((TextView) view.findViewById(R.id.artist));
            cb_to_downloaded = (CheckBox) view.findViewById(R.id.cb_mul_choice_todownload);
            seriesNo = ((TextView) view.findViewById(R.id.series_no));
            moreOpt = view.findViewById(R.id.song_more_opt);
            dividerLine = view.findViewById(R.id.music_divider_line);
            v_indicator = view.findViewById(R.id.v_indicator);
            iv_category = (ImageView) view.findViewById(R.id.iv_category);
            view.setOnClickListener(listener);
            vipUserInfo = new VipUserInfo();
            moreOpt.setOnClickListener(listener);
        }

        public PullZoomMusicItemHolder(ViewGroup parent) {
            this(LayoutInflater.from(activity).inflate(R.layout.item_pull_zoom_song, parent, false));
        }

        @Override
        public void bind(final RMusic object, int position) {
            // The RMusic is stored as the tag of both the more button and the root view, which is
            // how ClickListener gets the track back on a click.
            moreOpt.setTag(object);
            musicName.setText(object.getName().trim());
            artist.setText(object.getArtist().trim());
            // Example: the first song at position 3 with the bar at 2 shows "1".
            seriesNo.setText((position - mulChoiceItemIndex) + "");

            // The 16-bit check comes first, so a track flagged as both shows the 16-bit icon;
            // anything else gets the mp3 icon.
            if (object.is16bit()) {
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_16bit_selected);
            } else if (object.is24Bit()) {
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_24bit_selected);
            } else {
                iv_category.setVisibility(View.VISIBLE);
                iv_category.setImageResource(R.drawable.icon_quality_mp3_selected);
            }
            // Multi-choice mode swaps the sequence number and more button for the download
            // checkbox.
            if (isMulChoice) {
                cb_to_downloaded.setVisibility(View.VISIBLE);
                seriesNo.setVisibility(View.GONE);
                moreOpt.setVisibility(View.GONE);
            } else {
                cb_to_downloaded.setVisibility(View.GONE);
                seriesNo.setVisibility(View.VISIBLE);
                moreOpt.setVisibility(View.VISIBLE);
            }

            // The last song sits at mulChoiceItemIndex + playlist.size(), e.g. 2 + 5 = 7, and
            // hides its divider.
            if (position == mulChoiceItemIndex + playlist.size()) {
                dividerLine.setVisibility(View.INVISIBLE);
            } else {
                dividerLine.setVisibility(View.VISIBLE);
            }
            getRootView().setTag(object);
            // Compares against the PlayListManager singleton's playing id at bind time, so the
            // highlight updates only when the row is bound again.
            if (object.getId().longValue() == PlayListManager.getInstance().getPlayingMusicId()) {
                v_indicator.setVisibility(View.VISIBLE);
                artist.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                musicName.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                seriesNo.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
            } else {
                artist.setTextColor(activity.getResources().getColor(R.color.abc_secondary_text_material_dark));
                musicName.setTextColor(activity.getResources().getColor(android.R.color.white));
                seriesNo.setTextColor(activity.getResources().getColor(R.color.abc_secondary_text_material_dark));
                v_indicator.setVisibility(View.INVISIBLE);
            }


            // Writes the selection into the RMusic object itself, so it lasts across recycling,
            // and broadcasts that an item's download selection changed.
            cb_to_downloaded.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cb_to_downloaded.isChecked()) {
                        object.setToDownload(true);
                    } else {
                        object.setToDownload(false);
                    }
                    BroadcastHelper.sendBroadcast("com.lannero.mulchoice.item.checkbox.selectorcancel.todownload");
                }
            });

            // Restores the checkbox from the model after the listener is set; setChecked does not
            // fire an OnClickListener, so this does not send the broadcast.
            if (object.isToDownload()) {
                cb_to_downloaded.setChecked(true);
            } else {
                cb_to_downloaded.setChecked(false);
            }
        }

        /**
         * One instance handles both the more button and the whole row, told apart by view id.
         */
        private class ClickListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {
                if(v.getId() == R.id.song_more_opt){
                    RMusic music = (RMusic) v.getTag();
                    // Builds a fresh menu on each tap with album and delete turned off; the share
                    // action gets the adapter's current sharebitmap, which may still be null.
                    OMoreMenu menu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), recyclerView, "更 多");
                    if(String.valueOf(music.getId())!=null){
                        String.valueOf(music.getId());
                    }
                    menu.disableAlbume();
                    menu.disableDelete();
                    menu.setShareAction(new ShareClickListener(menu,activity,recyclerView,music,sharebitmap));
                    menu.setArtistAction(new ArtistClickListener(music,menu,activity));
                    menu.setAddAction(new MenuAddToPlayListListener(music,menu,activity,loginPopupWindow));
                    menu.show();
                }else {
                    // A row tap records the time only while firstClickTime is still 0, and this
                    // branch never sets it back to 0.
                    if(firstClickTime==0){
                        firstClickTime = System.currentTimeMillis();
                        RMusic music = (RMusic) getRootView().getTag();
                    }
                }
            }
        }
    }

    /**
     * Plain RecyclerView holder that looks up and caches the views of a song row layout by id.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder{
        TextView music_name;
        TextView artist;
        View iv_is_downloaded;
        ImageView iv_category_logo;
        View ll_more;
        CheckBox check_box;
        LinearLayout ll_music_info;

        public SongViewHolder(View itemView) {
            super(itemView);
            music_name = (TextView) itemView.findViewById(R.id.music_name);
            artist = (TextView) itemView.findViewById(R.id.artist);
            ll_more = itemView.findViewById(R.id.ll_more);
            iv_is_downloaded = itemView.findViewById(R.id.iv_is_downloaded);
            iv_category_logo = (ImageView) itemView.findViewById(R.id.iv_category_logo);
            check_box = (CheckBox) itemView.findViewById(R.id.check_box);
            ll_music_info = (LinearLayout) itemView.findViewById(R.id.ll_music_info);
        }
    }

}
