/*
 * Binds recent-play rows in a multitype RecyclerView list and picks one of two row layouts by the
 * shared BaseActivity.comeFrom flag. When the flag is "addMusic", each row shows an add icon whose
 * state is worked out against BaseActivity.musicIdList, and taps on it go to the host activity to
 * update a playlist. Otherwise rows tint the track that is playing, send taps to the host, and
 * open a more-menu with delete, album, share, artist and download actions. Callbacks are found by
 * checking which listener interfaces the constructor's Activity implements. The flag must stay the
 * same between creating and binding a holder, because binding casts back to the holder type that
 * creation chose.
 */
package com.lannero.music.ui.adapter.binder;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.db.RecentPlayMusic;
import com.lannero.music.helper.DBManager;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.DownloadPopWindowListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

import me.drakeet.multitype.ItemViewBinder;

public class RecentPlayMusicViewBinder extends ItemViewBinder<RecentPlayMusic, RecentPlayMusicViewBinder.ViewHolder> {

    /**
     * Implemented by the host activity to receive a tap on a row in the normal layout.
     */
    public interface OnItemClickListener {
        void onItemClick(RecentPlayMusic recentPlayMusic);
    }

    private Activity mContext;

    private OnItemClickListener mOnItemClickListener;

    /**
     * Set only when the activity implements OnRefreshDataListener, and called after a delete so
     * the host can reload the list.
     */
    OnRefreshDataListener mRefreshDataListener;

    public interface OnRefreshDataListener {
        void onRefreshData();
    }

    private OnUpdatePlaylistListener mOnUpdatePlaylistListener;

    /**
     * Receives the row tapped in "addMusic" mode; the item passed in carries the addToPlaylist
     * flag set during binding.
     */
    public interface OnUpdatePlaylistListener {
        void onUpdatePlaylist(RecentPlayMusic recentPlayMusic);
    }

    private RecyclerView mRecyclerView;
    private LoginPopupWindow mLoginPopupWindow;

    /**
     * Each instanceof check leaves its listener null when the activity lacks that interface. The
     * recycler view and login popup are only handed on to the more-menu and download listener.
     */
    public RecentPlayMusicViewBinder(Activity context, RecyclerView recyclerView, LoginPopupWindow loginPopupWindow) {
        mContext = context;
        if (mContext instanceof OnItemClickListener) {
            mOnItemClickListener = (OnItemClickListener) mContext;
        }
        if (mContext instanceof OnRefreshDataListener) {
            mRefreshDataListener = (OnRefreshDataListener) mContext;
        }
        if (mContext instanceof OnUpdatePlaylistListener) {
            mOnUpdatePlaylistListener = (OnUpdatePlaylistListener) mContext;
        }
        mRecyclerView = recyclerView;
        mLoginPopupWindow = loginPopupWindow;

    }


    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater layoutInflater, @NonNull ViewGroup viewGroup) {
        // CtrlViewHolder extends ViewHolder, so both layouts fit the declared return type;
        // onBindViewHolder reads the same static flag to cast the holder back.
        if (BaseActivity.comeFrom.equals("addMusic")) {
            View root = layoutInflater.inflate(R.layout.item_albumlist_for_addtoplaylist, viewGroup, false);
            return new CtrlViewHolder(root);
        }
       View root = layoutInflater.inflate(R.layout.item_recent_play_music, viewGroup, false);
        return new ViewHolder(root);
    }


    /**
     * Row views for the normal recent-play layout, looked up once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView musicName;

        TextView artists;

        ImageView iv_category;

        LinearLayout moreLayout;

        ViewHolder(View view) {
            super(view);
            musicName = (TextView) view.findViewById(R.id.tv_music_name);
            artists = (TextView) view.findViewById(R.id.tv_artist);
            moreLayout = (LinearLayout) view.findViewById(R.id.ll_more);
            iv_category = (ImageView) view.findViewById(R.id.iv_category);
        }
    }

    /**
     * Row for the add-to-playlist layout. Its own iv_category field hides the parent's, so bind
     * code that goes through a CtrlViewHolder reference uses this lookup.
     */
    class CtrlViewHolder extends ViewHolder {
        TextView albumName;
        TextView artist;
        ImageView iv_add;
        LinearLayout ll_ctrl;
        ImageView iv_category;


        CtrlViewHolder(View convertView) {
            super(convertView);
            albumName = (TextView) convertView.findViewById(R.id.album_name);
            artist = (TextView) convertView.findViewById(R.id.artist);
            iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            ll_ctrl = (LinearLayout) convertView.findViewById(R.id.ll_ctrl);
            iv_category = (ImageView) convertView.findViewById(R.id.iv_category);
        }

    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder viewHolder, @NonNull final RecentPlayMusic recentPlayMusic) {
        if (BaseActivity.comeFrom.equals("addMusic")) {
            CtrlViewHolder ctrlViewHolder = (CtrlViewHolder) viewHolder;
            ctrlViewHolder.albumName.setText(recentPlayMusic.getName());
            ctrlViewHolder.albumName.setSelected(true);
            ctrlViewHolder.artist.setText(recentPlayMusic.getArtist());
            // A non-null category makes the badge visible; only "2" and "4" set a specific image,
            // for 16-bit and 24-bit.
            if (recentPlayMusic.getAudioCategoryId() != null) {
                ctrlViewHolder.iv_category.setVisibility(View.VISIBLE);
                if (recentPlayMusic.getAudioCategoryId().equals("2")) {
                    ctrlViewHolder.iv_category.setImageResource(R.drawable.alert_16bit_logo);
                } else if (recentPlayMusic.getAudioCategoryId().equals("4")) {
                    ctrlViewHolder.iv_category.setImageResource(R.drawable.alert_24bit_logo);
                }

            } else {
                ctrlViewHolder.iv_category.setVisibility(View.GONE);
            }
            // The row counts as added when its id, turned into a string, appears in musicIdList,
            // and the loop stops at the first match. If musicIdList is empty, the loop never runs,
            // so the icon and the flag keep the "not added" state set just before it.
            ctrlViewHolder.iv_add.setImageResource(R.drawable.add_before);
            recentPlayMusic.setAddToPlaylist(false);
            for (int i = 0; i < BaseActivity.musicIdList.size(); i++) {
                if (String.valueOf(recentPlayMusic.getId()).equals(BaseActivity.musicIdList.get(i))) {
                    ctrlViewHolder.iv_add.setImageResource(R.drawable.add_after);
                    recentPlayMusic.setAddToPlaylist(true);
                    break;
                } else {
                    ctrlViewHolder.iv_add.setImageResource(R.drawable.add_before);
                    recentPlayMusic.setAddToPlaylist(false);
                }

            }
            // The listener is set again on every bind, so a recycled holder passes on the item it
            // currently shows.
            ctrlViewHolder.ll_ctrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mOnUpdatePlaylistListener != null) {
                        mOnUpdatePlaylistListener.onUpdatePlaylist(recentPlayMusic);
                    }
                }
            });
        } else {

            // Selecting the text views lets them scroll if their layout uses marquee ellipsizing.
            viewHolder.musicName.setSelected(true);
            viewHolder.artists.setSelected(true);
            viewHolder.musicName.setText(recentPlayMusic.getName());
            viewHolder.artists.setText(recentPlayMusic.getArtist());

            if (recentPlayMusic.getAudioCategoryId() != null) {
                viewHolder.iv_category.setVisibility(View.VISIBLE);
                if (recentPlayMusic.getAudioCategoryId().equals("2")) {
                    viewHolder.iv_category.setImageResource(R.drawable.alert_16bit_logo);
                } else if (recentPlayMusic.getAudioCategoryId().equals("4")) {
                    viewHolder.iv_category.setImageResource(R.drawable.alert_24bit_logo);
                }

            } else {
                viewHolder.iv_category.setVisibility(View.GONE);
            }

            // The row of the track that is playing gets the basic colour. All other rows are reset
            // to black, so a recycled holder does not keep an old highlight.
            if (recentPlayMusic.getId() == PlayListManager.getInstance().getPlayingMusicId()) {
                viewHolder.musicName.setTextColor(mContext.getResources().getColor(R.color.common_basic_color));
                viewHolder.artists.setTextColor(mContext.getResources().getColor(R.color.common_basic_color));
            } else {
                viewHolder.musicName.setTextColor(mContext.getResources().getColor(R.color.colorBlack));
                viewHolder.artists.setTextColor(mContext.getResources().getColor(R.color.colorBlack3));
            }

            // With no host listener the tap is ignored.
            viewHolder.itemView.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(recentPlayMusic);
                }
            });

            // A new menu is built on each tap. The row is wrapped as an RMusic for the listeners
            // that take online music, the add and countdown entries are turned off, and the delete
            // entry is relabelled.
            viewHolder.moreLayout.setOnClickListener(v -> {
                final RMusic music = new RMusic(recentPlayMusic);
                View root = OMoreMenu.getLayoutView(mContext);
                final TextView deleteLabel = (TextView) root.findViewById(R.id.delete_label);
                final OMoreMenu menu = new OMoreMenu(mContext, root, mRecyclerView, "更 多");
                deleteLabel.setText("删除");
                menu.disableAdd();
                menu.disableCountdown();
                // Deletes the recent-play record by id from the database, then asks the host to
                // refresh. The adapter's items are not changed here, so without a refresh listener
                // the row stays on screen.
                menu.setDeleteAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        menu.dismiss();

                        DBManager.getInstance().deleteRecentPlayMusicByKey(recentPlayMusic.getId());

                        if (mRefreshDataListener != null) {
                            mRefreshDataListener.onRefreshData();
                        }
                    }
                });
                menu.setAlbumeAction(new AlbumClickListener(mContext, music, menu));
                // The share listener takes a BaseActivity, so the constructor's Activity must be
                // one, or this cast throws when the menu opens.
                menu.setShareAction(new ShareClickListener(menu, (BaseActivity) mContext, mRecyclerView, music, null));
                menu.setArtistAction(new ArtistClickListener(music, menu, mContext));
                if (String.valueOf(music.getId()) != null && String.valueOf(music.getId()) != "") {
                    menu.setDownloadAction(new DownloadPopWindowListener(mContext, menu, music.getId(), mLoginPopupWindow, v));
                }
                menu.show();

            });
        }
    }


}
