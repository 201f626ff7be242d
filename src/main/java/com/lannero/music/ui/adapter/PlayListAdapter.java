/*
 * Shows the tracks of one online playlist, or of the user's collection when the playlist id is 0,
 * in a RecyclerView, and handles playing, selecting and deleting them. In normal mode the list is
 * a header row, one row per track and a loading footer. The header starts shuffled play and
 * switches a multi-select mode whose boolean array drives the check boxes and a batch delete. When
 * the static BaseActivity.comeFrom equals "addMusic", every row instead becomes an add/remove
 * toggle against BaseActivity.currentPlaylistId and BaseActivity.musicIdList. Playback goes
 * through a network-type check and then hands the whole list to OnlinePlayer and MusicService.
 * Batch deletes end by calling the owner's OnRefreshListener to reload.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.CommonPlaylistResult;
import com.lannero.music.bean.online.PlaylistMusic;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.bean.streammealinfo.AudioFile;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.DownloadTask;
import com.lannero.music.download.bean.DownloadState;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.common.CommonLoadingFooterViewHolder;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.DownloadPopWindowListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.Config;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DensityUtil;
import com.lannero.music.vipuserinfo.VipUserInfo;
import com.lannero.music.widget.CustomLoadingDailog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.fourthline.cling.model.XMLUtil;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter with four row types. Its mode is read from static BaseActivity fields on every call, so
 * those must be set before the list is bound.
 */
public class PlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int HEADER_VIEW = 0;
    private final int NORMAL_VIEW = 1;
    private final int FOOTER_VIEW = 2;
    private final int PLAYLIST_VIEW = 3;

    private Activity activity;
    private List<PlaylistMusic> musics;
    /**
     * A value of 0 sends deletes to the collection endpoint with type argument 2. Any other value
     * sends them to the playlist-track endpoint with this id. It is also used as the playlist id
     * and detail URL handed to MusicService.
     */
    private long playListId;// 0是我收藏的
    /**
     * True while the header shows the delete bar and each song row shows a check box. Row clicks
     * then toggle selection instead of starting playback.
     */
    boolean isMulSeclcting;
    private RecyclerView recyclerView;
    private LoginPopupWindow loginPopupWindow;
    private OnRefreshListener mOnRefreshListener;
    private boolean isFinishMode = false;
    /**
     * Set to true by the first song row bound in multi-select mode and reset on entering or
     * leaving that mode. Both branches that read it apply the same translation, so it only chooses
     * the log message.
     */
    private boolean isSlided;
    /**
     * Selection flags indexed like musics (adapter position minus 1). The array is allocated on
     * entering multi-select only when it is null or its length differs from musics.size(), so
     * ticks survive a cancel if the list length is unchanged.
     */
    boolean[] selectedList;
    /**
     * Number of batch-delete requests still awaiting a reply. It is shared by all callbacks of one
     * batch.
     */
    int deleteCount = 0;

    /**
     * Only stores the flag. The footer picks it up on its next bind, so the caller must notify the
     * adapter to hide or show the spinner right away.
     */
    public void setFinishMode(boolean finishMode) {
        isFinishMode = finishMode;
    }

    /**
     * Keeps references only and makes no copy of the list. Later edits to the caller's list, or
     * removals made here, affect both sides.
     */
    public PlayListAdapter(Activity activity, List<PlaylistMusic> musics, RecyclerView recyclerView,
                           LoginPopupWindow loginPopupWindow, long playListId, OnRefreshListener onRefreshListener) {
        this.activity = activity;
        this.musics = musics;
        this.recyclerView = recyclerView;
        this.loginPopupWindow = loginPopupWindow;
        this.playListId = playListId;
        this.mOnRefreshListener = onRefreshListener;

    }


    /**
     * In "addMusic" mode every position is a PLAYLIST_VIEW row with no header or footer.
     * Otherwise, with 3 tracks, position 0 is the header, positions 1 to 3 are songs and position
     * 4 (size + 1) is the footer.
     */
    @Override
    public int getItemViewType(int position) {
        if (BaseActivity.comeFrom.equals("addMusic")) {
            return PLAYLIST_VIEW;
        }
        if (position == 0) {
            return HEADER_VIEW;
        } else {
            if (position == musics.size() + 1) {
                return FOOTER_VIEW;
            }
            return NORMAL_VIEW;
        }

    }

    @Override
    public int getItemCount() {
        // A null or empty list yields no rows at all, so the header (and its shuffle button)
        // appears only when there is at least one track.
        if (musics == null || musics.isEmpty()) {
            return 0;
        }
        if (BaseActivity.comeFrom.equals("addMusic")) {
            return musics.size();
        }
        // One extra row for the header and one for the footer. For example, 3 tracks give 5 rows.
        return musics.size() + 1 + 1;
    }

    /**
     * Each view type maps to its own layout and holder. An id outside the four constants would
     * return null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case HEADER_VIEW:
                viewHolder = new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_play_list_header, parent, false));
                break;
            case NORMAL_VIEW:
                viewHolder = new SongViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_play_list_song, parent, false));
                break;
            case FOOTER_VIEW:
                viewHolder = new CommonLoadingFooterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_common_footer_loading, parent, false));
                break;
            case PLAYLIST_VIEW:
                viewHolder = new CtrlViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_albumlist_for_addtoplaylist, parent, false));
                break;
        }


        return viewHolder;
    }

    /**
     * Re-attaches every listener on each bind because holders are recycled. Each lambda captures
     * the position and realIndex of that bind.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == HEADER_VIEW) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header's count text is rebuilt from the current list size on each bind.
            headerViewHolder.tv_ramdom_play_song.setText("随机播放歌曲（" + musics.size() + "首）");
            headerViewHolder.tv_ramdom_play_song.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // -1 is the sentinel that playMusicsOnline treats as shuffled play starting
                    // from the first track.
                    playByNetworkType(-1);
                }
            });
            // The header swaps between the multi-choice button and the delete bar according to the
            // current mode.
            if (isMulSeclcting) {
                headerViewHolder.ll_mul_choice.setVisibility(View.GONE);
                headerViewHolder.ll_delete.setVisibility(View.VISIBLE);
            } else {
                headerViewHolder.ll_mul_choice.setVisibility(View.VISIBLE);
                headerViewHolder.ll_delete.setVisibility(View.GONE);
            }
            //多选
            headerViewHolder.ll_mul_choice.setOnClickListener(view -> {
                isMulSeclcting = true;
                isSlided=false;
                // Reallocating only on a length change keeps the array aligned with musics.
                // Without it, realIndex could run past the array end after the list grows.
                if (selectedList == null || selectedList.length != musics.size()) {
                    selectedList = new boolean[musics.size()];
                }
                // A full rebind is needed because every song row must show its check box and shift
                // its info block.
                notifyDataSetChanged();
            });
            //取消多选
            headerViewHolder.tv_cancel.setOnClickListener(view -> {
                // Leaving multi-select does not clear selectedList, so earlier ticks reappear when
                // the mode is entered again on a list of the same length.
                isMulSeclcting = false;
                isSlided=false;
                notifyDataSetChanged();
            });
            //删除
            headerViewHolder.iv_delete.setOnClickListener(view -> {
                CustomLoadingDailog customLoadingDailog = new CustomLoadingDailog(activity);
                // Counts every selected entry: each delete reply or failure counts down, and the
                // last one closes the dialog and reloads.
                for (boolean isSelect : selectedList) {
                    if (isSelect) {
                        deleteCount++;
                    }
                }
                // With nothing ticked the click does nothing. No dialog is shown and deleteCount
                // stays 0, so a later batch starts from a clean count.
                if (deleteCount > 0) {
                    customLoadingDailog.setTitle("删除中");
                    customLoadingDailog.show();
                } else {

                    return;
                }
                // Sends one request per ticked index. All requests are in flight at once, and
                // completion is detected only through deleteCount reaching 0 in the callbacks.
                for (int i = 0; i < selectedList.length; i++) {
                    if (selectedList[i]) {
                        PlaylistMusic playlistMusic = musics.get(i);
                        if (playListId == 0) {
                            // The request tag embeds the track id, so each request in the batch
                            // gets its own tag.
                            OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDeleteAlbumMusicCollectionUrl(), "delete collection" + playlistMusic.getTrackId(), Config.getDeleteMusicOrAlbumCollectionParams(playlistMusic.getTrackId(), 2), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {

                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastHelper.getInstance().showShortToast("删除失败");
                                    // A failed request counts down too, so the last reply still
                                    // closes the dialog and reloads.
                                    deleteCount--;
                                    if (deleteCount == 0) {
                                        customLoadingDailog.dismiss();
                                        refresh();
                                    }
                                }

                                @Override
                                public void onResponse(Call call, CommonPlaylistResult response) {
                                    // The result code in the response is not checked here; any
                                    // reply counts as done. Only the reply that brings the count
                                    // to 0 closes the dialog, asks the owner to reload and shows
                                    // the success toast.
                                    deleteCount--;
                                    if (deleteCount == 0) {
                                        customLoadingDailog.dismiss();
                                        deleteCount = 0;
                                        refresh();
                                        ToastHelper.getInstance().showShortToast("删除成功");
                                    }
                                }
                            });
                        } else {
                            // Same countdown scheme as the collection branch, but it targets the
                            // playlist-track endpoint with playListId and the track id.
                            OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDeleteMusicFromPlaylistUrl(), "delete" + playlistMusic.getTrackId(), Config.getDeleteMusicFromPlaylistParams(playListId, playlistMusic.getTrackId()), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    ToastHelper.getInstance().showShortToast("删除失败");
                                    // A failed request counts down too, so the last reply still
                                    // closes the dialog and reloads.
                                    deleteCount--;
                                    if (deleteCount == 0) {
                                        customLoadingDailog.dismiss();
                                        refresh();
                                    }
                                }

                                @Override
                                public void onResponse(Call call, CommonPlaylistResult response) {
                                    deleteCount--;
                                    if (deleteCount == 0) {
                                        customLoadingDailog.dismiss();
                                        deleteCount = 0;
                                        refresh();
                                        ToastHelper.getInstance().showShortToast("删除成功");
                                    }
                                }
                            });
                        }
                    }
                }

            });
            // Picks the delete icon on each header bind. If any entry is ticked it sets the active
            // icon and returns immediately. This works because the header branch has nothing after
            // this block. With no ticks it shows the inactive icon.
            if (isMulSeclcting) {
                for (boolean isSelected : selectedList) {
                    if (isSelected) {
                        headerViewHolder.iv_delete.setImageResource(R.drawable.delete);
                        return;
                    }
                }
                headerViewHolder.iv_delete.setImageResource(R.drawable.delete_no);
            }
        } else if (getItemViewType(position) == NORMAL_VIEW) {
            // The header occupies position 0, so position 1 maps to musics[0] and position n to
            // musics[n - 1].
            int realIndex = position - 1;
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            if (musics == null || musics.isEmpty()) {
                return;
            }
            final PlaylistMusic music = musics.get(realIndex);
            songViewHolder.music_name.setText(music.getName());
            songViewHolder.artist.setText(music.getArtistname());

            // Builds a fresh more-menu on each click. Its actions work on an RMusic wrapper of
            // this row's track.
            songViewHolder.ll_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final RMusic selectedMusic = new RMusic(music);
                    final OMoreMenu moreMenu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), recyclerView, "更 多");
                    // Adding to a playlist and the countdown entry are disabled for rows in this
                    // list.
                    moreMenu.disableAdd();
                    moreMenu.disableCountdown();
                    moreMenu.setDeleteAction(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            moreMenu.dismiss();
                            // A single-track delete uses the same endpoint choice as the batch
                            // delete. Unlike the batch delete, it checks isResultCode() and
                            // removes the row locally instead of asking the owner to reload.
                            if (playListId==0){
                                OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDeleteAlbumMusicCollectionUrl(), "delete collection" + selectedMusic.getId(), Config.getDeleteMusicOrAlbumCollectionParams(selectedMusic.getId(), 2), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {

                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastHelper.getInstance().showShortToast("删除失败");
                                    }

                                    @Override
                                    public void onResponse(Call call, CommonPlaylistResult response) {
                                        if (response.isResultCode()) {
                                            ToastHelper.getInstance().showShortToast("删除成功");
                                            // realIndex is the index captured when this row was
                                            // bound. The row is removed from the shared list and
                                            // then the whole list is rebound.
                                            musics.remove(realIndex);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastHelper.getInstance().showShortToast("删除失败");
                                        }
                                    }
                                });
                            }else{
                                OkHttpClientManager.gsonDFPostRequest(HttpHelper.getDeleteMusicFromPlaylistUrl(), "delete" + selectedMusic.getId(), Config.getDeleteMusicFromPlaylistParams(playListId, selectedMusic.getId()), new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastHelper.getInstance().showShortToast("删除失败");
                                    }

                                    @Override
                                    public void onResponse(Call call, CommonPlaylistResult response) {
                                        if (response.isResultCode()) {
                                            ToastHelper.getInstance().showShortToast("删除成功");
                                            musics.remove(realIndex);
                                            notifyDataSetChanged();
                                        } else {
                                            ToastHelper.getInstance().showShortToast("删除失败");
                                        }
                                    }
                                });
                            }
                        }
                    });
                    moreMenu.setAlbumeAction(new AlbumClickListener(activity, selectedMusic, moreMenu));
                    moreMenu.setShareAction(new ShareClickListener(moreMenu, (BaseActivity) activity, recyclerView, selectedMusic, null));
                    moreMenu.setArtistAction(new ArtistClickListener(selectedMusic, moreMenu, activity));
                    VipUserInfo vipUserInfo = new VipUserInfo();
                    String id = String.valueOf(selectedMusic.getId());
                    if (id != null && id != "") {
                        // The download entry is given the track id, the login popup and the
                        // clicked view.
                        moreMenu.setDownloadAction(new DownloadPopWindowListener(activity, moreMenu, selectedMusic.getId(), loginPopupWindow, v));
                    }
                    moreMenu.show();
                }
            });
            // Highlights the row whose track id matches the id PlayListManager reports as playing.
            // Every other row gets the default colours, which matters because holders are
            // recycled.
            if (music.getTrackId() == PlayListManager.getInstance().getPlayingMusicId()) {
                songViewHolder.artist.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
                songViewHolder.music_name.setTextColor(activity.getResources().getColor(R.color.common_basic_color));
            } else {
                songViewHolder.artist.setTextColor(activity.getResources().getColor(R.color.colorBlack3));
                songViewHolder.music_name.setTextColor(activity.getResources().getColor(R.color.colorBlack));
            }
            // A track counts as downloaded only when the database has a task for it whose state
            // equals the FINISH ordinal.
            DownloadTask downloadTask = DBManager.getInstance().getDownloadTaskByMusicId(music.getTrackId());
            if (downloadTask != null && downloadTask.getDownloadState() == DownloadState.FINISH.ordinal()) {
                songViewHolder.iv_is_downloaded.setVisibility(View.VISIBLE);
            } else {
                songViewHolder.iv_is_downloaded.setVisibility(View.GONE);
            }

            // The badge follows the bit depth derived from the audio category: "24" and "16" get
            // their logos, and anything else clears the image so a recycled row does not keep an
            // old badge.
            if (AudioFile.getBitDepthByAudioCategoryId(music.getAudioCategoryId()).equals("24")) {
                songViewHolder.iv_category_logo.setImageResource(R.drawable.alert_24bit_logo);
            } else if (AudioFile.getBitDepthByAudioCategoryId(music.getAudioCategoryId()).equals("16")) {
                songViewHolder.iv_category_logo.setImageResource(R.drawable.alert_16bit_logo);
            } else {
                songViewHolder.iv_category_logo.setImageDrawable(null);
            }
            // The check box is made non-clickable so the whole row handles the toggle. Its checked
            // state is always taken from selectedList.
            if (isMulSeclcting) {
                songViewHolder.check_box.setClickable(false);
                songViewHolder.check_box.setVisibility(View.VISIBLE);
                songViewHolder.check_box.setChecked(selectedList[realIndex]);

                // Both branches shift the info block 40 dp to make room for the check box. The
                // first bind after a mode change only flips isSlided.
                if (!isSlided) {
                    Log.e("666", "onBindViewHolder: isMulSeclcting slide" + realIndex);
                    isSlided = true;
                    songViewHolder.ll_music_info.setTranslationX(DensityUtil.getInstance().dp2px(40));
                } else {
                    Log.e("666", "onBindViewHolder: isMulSeclcting already slide" + realIndex);
                    songViewHolder.ll_music_info.setTranslationX(DensityUtil.getInstance().dp2px(40));
                }
                // Toggling rebinds this row to update its check box. It also rebinds position 0 so
                // the header can switch between the active and inactive delete icons.
                songViewHolder.itemView.setOnClickListener(view -> {
                    if (selectedList[realIndex]) {
                        selectedList[realIndex] = false;
                    } else {
                        selectedList[realIndex] = true;
                    }
                    notifyItemChanged(position);
                    notifyItemChanged(0);
                });

            } else {
                // Outside multi-select the check box is hidden and the translation reset to 0, so
                // a recycled holder that was shifted is not left offset.
                songViewHolder.check_box.setVisibility(View.GONE);
                if (!isSlided) {
                    Log.e("666", "onBindViewHolder: !isMulSeclcting slide" + realIndex);
                    songViewHolder.ll_music_info.setTranslationX(0);
                } else {
                    Log.e("666", "onBindViewHolder: !isMulSeclcting already slide" + realIndex);
                    songViewHolder.ll_music_info.setTranslationX(0);
                }
                // In normal mode a row click starts playback with this track first.
                songViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks are ignored while the player is Preparing, so taps during that
                        // state do not restart playback.
                        if (OnlinePlayer.getPlayState() == OnlinePlayer.State.Preparing) {
                            return;
                        }
                        // A finished download skips the network check and plays directly. Any
                        // other track goes through playByNetworkType first.
                        DownloadTask downloadTask = DBManager.getInstance().getDownloadTaskByMusicId(music.getTrackId());
                        if (downloadTask != null && downloadTask.getDownloadState() == DownloadState.FINISH.ordinal()) {
                            //播放本地音的
                            playMusicsOnline(music.getTrackId());
                        } else {
                            //播放在线歌曲
                            playByNetworkType(music.getTrackId());
                        }

                    }
                });
            }
        } else if (getItemViewType(position) == FOOTER_VIEW) {
            ((CommonLoadingFooterViewHolder) holder).getLoadingView().setVisibility(isFinishMode ? View.GONE : View.VISIBLE);
        } else if (getItemViewType(position) == PLAYLIST_VIEW) {
            //添加到歌单的item
            CtrlViewHolder viewHolder = (CtrlViewHolder) holder;
            // In "addMusic" mode there is no header, so position indexes musics directly.
            if (musics == null || musics.isEmpty()) {
                return;
            }
            final PlaylistMusic music = musics.get(position);
            viewHolder.albumName.setText(music.getName());
            viewHolder.albumName.setSelected(true);
            viewHolder.artist.setText(music.getArtistname());
            if (AudioFile.getBitDepthByAudioCategoryId(music.getAudioCategoryId()).equals("24")) {
                viewHolder.iv_category.setImageResource(R.drawable.alert_24bit_logo);
            } else if (AudioFile.getBitDepthByAudioCategoryId(music.getAudioCategoryId()).equals("16")) {
                viewHolder.iv_category.setImageResource(R.drawable.alert_16bit_logo);
            } else {
                viewHolder.iv_category.setImageDrawable(null);
            }
            // Resets the icon and the flag before searching, because holders and PlaylistMusic
            // objects are reused across binds. The track id is compared as a string against
            // BaseActivity.musicIdList.
            viewHolder.iv_add.setImageResource(R.drawable.add_before);
            music.setAddToPlaylist(false);
            for (int i = 0; i < BaseActivity.musicIdList.size(); i++) {
                if (String.valueOf(music.getTrackId()).equals(BaseActivity.musicIdList.get(i))) {
                    viewHolder.iv_add.setImageResource(R.drawable.add_after);
                    music.setAddToPlaylist(true);
                    break;
                } else {
                    viewHolder.iv_add.setImageResource(R.drawable.add_before);
                    music.setAddToPlaylist(false);
                }
            }
            // The flag set during bind decides the action. A listed track is removed from
            // BaseActivity.currentPlaylistId, and any other track is added to it.
            viewHolder.ll_ctrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (music.isAddToPlaylist()) {
                        delMusicFromPlaylist(BaseActivity.currentPlaylistId, String.valueOf(music.getTrackId()));
                    } else {
                        addMusicToPlaylist(BaseActivity.currentPlaylistId, String.valueOf(music.getTrackId()));
                    }
                }
            });
        }
    }

    /**
     * Asks the owner to reload the data. mOnRefreshListener must be non-null whenever a batch
     * delete can finish.
     */
    final void refresh() {
        mOnRefreshListener.onRefersh();
    }

    /**
     * Holds the header's shuffle text, the multi-choice button, and the delete bar with its cancel
     * text and delete icon.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tv_ramdom_play_song;
        LinearLayout ll_mul_choice;
        LinearLayout ll_delete;
        TextView tv_cancel;
        ImageView iv_delete;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tv_ramdom_play_song = (TextView) itemView.findViewById(R.id.tv_ramdom_play_song);
            ll_mul_choice = (LinearLayout) itemView.findViewById(R.id.ll_mul_choice);
            ll_delete = (LinearLayout) itemView.findViewById(R.id.ll_delete);
            tv_cancel = (TextView) itemView.findViewById(R.id.tv_cancel);
            iv_delete = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * ll_music_info is the block shifted sideways in multi-select mode. check_box is shown only in
     * that mode.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView music_name;
        TextView artist;
        View ll_more;
        View iv_is_downloaded;
        ImageView iv_category_logo;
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

    /**
     * Row used in "addMusic" mode. iv_add shows whether the track is already in the target
     * playlist, and ll_ctrl takes the toggle click.
     */
    public class CtrlViewHolder extends RecyclerView.ViewHolder {
        TextView albumName;
        TextView artist;
        ImageView iv_add;
        LinearLayout ll_ctrl;
        ImageView iv_category;

        public CtrlViewHolder(View itemView) {
            super(itemView);
            albumName = (TextView) itemView.findViewById(R.id.album_name);
            artist = (TextView) itemView.findViewById(R.id.artist);
            iv_add = (ImageView) itemView.findViewById(R.id.iv_add);
            ll_ctrl = (LinearLayout) itemView.findViewById(R.id.ll_ctrl);
            iv_category = (ImageView) itemView.findViewById(R.id.iv_category);
        }
    }

    /**
     * Only replaces the reference. The caller must notify the adapter, and selectedList is resized
     * only on the next entry into multi-select.
     */
    public void setDataSource(List<PlaylistMusic> musics) {
        this.musics = musics;
    }

    /**
     * Posts a JSON body serialized by Gson from RequestPlaylistBean, carrying the API key as the
     * account number plus the playlist and track ids.
     */
    private void addMusicToPlaylist(String playListId, final String trackID) {
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
        requestPlaylistBean.setPlaylistID(playListId);
        requestPlaylistBean.setTrackID(trackID);
        String params = new Gson().toJson(requestPlaylistBean);

        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getAddTracklUrl(), "ADD_PLAYLIST_TRACK", params, new OkHttpClientManager.StringResultCallBack() {

            @Override
            public void onResponse(Call call, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws if "massage" is absent. The catch then shows a failure
                    // toast, so even a result of 0 is not applied.
                    int resultCode = jsonObject.getInt("result");
                    String massage = jsonObject.getString("massage");
                    // Result 0 broadcasts the add, records the track id in musicIdList and
                    // rebinds, so that row's icon switches to the added state. -1001 gets its own
                    // message. Any other code shows the server message followed by a generic
                    // failure toast.
                    if (resultCode == 0) {
                        BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.add");
                        ToastHelper.getInstance().showShortToast("添加成功");
                        BaseActivity.musicIdList.add(trackID);
                        notifyDataSetChanged();
                    } else if (resultCode == -1001) {
                        ToastHelper.getInstance().showShortToast("添加失败,24bit歌曲请先购买再添加歌单");
                    } else {
                        ToastHelper.getInstance().showShortToast(massage);
                        ToastHelper.getInstance().showShortToast("添加失败");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().showShortToast("添加失败");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("删除失败" + id);
            }
        });
    }

    /**
     * Mirrors addMusicToPlaylist with the delete-track URL and its own request tag.
     */
    private void delMusicFromPlaylist(String playListId, final String trackID) {
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        requestPlaylistBean.setAccountNo(HttpHelper.getApikey());
        requestPlaylistBean.setPlaylistID(playListId);
        requestPlaylistBean.setTrackID(trackID);
        String params = new Gson().toJson(requestPlaylistBean);
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeleteTrackUrl(), "DEL_PLAYLIST_TRACK", params, new OkHttpClientManager.StringResultCallBack() {

            @Override
            public void onResponse(Call call, String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.getInt("result");
                    // As in the add path, a reply lacking "massage" throws and falls to the
                    // failure toast even when the result is 0.
                    String massage = jsonObject.getString("massage");
                    if (resultCode == 0) {
                        BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.delete");
                        ToastHelper.getInstance().showShortToast("歌曲删除成功");
                        // trackID is a String, so List.remove(Object) applies and drops the first
                        // equal id. The following rebind then shows the row as not added.
                        BaseActivity.musicIdList.remove(trackID);
                        notifyDataSetChanged();
                    } else {
                        // Any nonzero result shows only the server's message.
                        ToastHelper.getInstance().showShortToast(massage);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastHelper.getInstance().showShortToast("歌曲删除失败");
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ToastHelper.getInstance().showShortToast("歌曲删除失败" + id);
            }
        });
    }

    /**
     * Dispatches on the network type from HttpHelper. Type 0 only shows a toast, 4 goes through
     * the mobile-play check, 5 plays directly, and any other value does nothing.
     */
    private void playByNetworkType(long musicId) {
        int type = HttpHelper.getNetWorkType(activity);
        switch (type) {
            case 0:
                ToastHelper.getInstance().showShortToast("当前网络不可用");
                break;
            case 4:
                //移动网络，检查是否允许2G/3G/4G播放
                showAllowMobileDialog(musicId);
                break;
            case 5:
                playMusicsOnline(musicId);
                break;
        }
    }

    /**
     * When the mobile-play setting is off, a dialog asks first. Its positive button saves the
     * setting as on and then plays, and its negative button does nothing. When the setting is
     * already on, playback starts at once.
     */
    private void showAllowMobileDialog(final long id) {
        if (!SettingFragment.isAllowMobilePlay(activity)) {
            new AlertDialog.Builder(activity).setTitle("是否打开2G/3G/4G播放开关").setMessage("当前网络环境为2G/3G/4G，播放会消耗流量。").setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).setPositiveButton("打开播放开关", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    SettingFragment.setAllowMobilePlay(activity, true);
                    playMusicsOnline(id);
                }
            }).create().show();
        } else {
            playMusicsOnline(id);
        }
    }

    /**
     * Wraps every track of the current list as RMusic, stops the player, then publishes the
     * playlist type, id, XML-escaped detail URL and start track in MusicService's static fields
     * before starting.
     */
    private void playMusicsOnline(long musicId) {
        List<AbstractMusic> musicsCommon = new ArrayList<>();
        for (PlaylistMusic music : musics) {
            musicsCommon.add(new RMusic(music));
        }
        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
        MusicService.type = "playlist";
        MusicService.typeid = String.valueOf(playListId);
        MusicService.detailaurl = XMLUtil.encodeText(HttpHelper.getGetPlayListByIdUrl(playListId));

        //随机播放
        if (musicId == -1) {
            // Reaching here with -1 implies a non-empty list, because the header that sends -1
            // only exists when musics has at least one entry. The first track is the start point,
            // and the random mode is both applied and stored under "playMode".
            MusicService.musicid = String.valueOf(musicsCommon.get(0).getId());
            OnlinePlayer.getInstance().changePlayMode(PlayListManager.MODE_RANDOM_PLAY);
            OnlinePlayer.getInstance().setPlaylist(musicsCommon, musicsCommon.get(0).getId());
            DataManager.getInstance().putInt("playMode", PlayListManager.MODE_RANDOM_PLAY);
        } else {
            // A specific id keeps the current play mode and starts the full list at that track.
            MusicService.musicid = String.valueOf(musicId);
            OnlinePlayer.getInstance().setPlaylist(musicsCommon, musicId);
        }
        // The service is started after the playlist and static fields are set, and then the player
        // screen opens.
        OnlinePlayer.getInstance().startPlayService();
        UIHelper.startPlayerActivity(activity, "jumpFromOther");
    }

    /**
     * Implemented by the owner to reload the playlist after a batch delete finishes.
     */
    public interface OnRefreshListener {
        void onRefersh();
    }
}
