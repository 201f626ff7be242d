/*
 * Binds a header that shows how many songs a RandomPlayHeader holds and starts random playback
 * when its text or play icon is tapped. Starting playback sets static fields on MusicService from
 * the first song and switches OnlinePlayer to random mode. It then loads the whole list with the
 * first song's id, saves the mode under "playMode" and starts the play service.
 */
package com.lannero.music.ui.adapter.binder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.common.RandomPlayHeader;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.util.DataManager;

import me.drakeet.multitype.ItemViewBinder;

public class RandomPlayHeaderViewBinder extends ItemViewBinder<RandomPlayHeader, RandomPlayHeaderViewBinder.ViewHolder> {

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_random_play_header, parent, false);
        return new ViewHolder(root);
    }


    @Override
    protected void onBindViewHolder(ViewHolder holder, RandomPlayHeader item) {
        // The label embeds the list size, so a 20-song list shows 20.
        holder.mPlayText.setText("随机播放歌曲（" + item.getMusicList().size() + "首）");
        // Text and icon share one handler, so either tap starts the same playback.
        holder.mPlayText.setOnClickListener((v) -> randomPlayMusics(item));
        holder.mPlayView.setOnClickListener(v -> {
            randomPlayMusics(item);
        });
    }

    private void randomPlayMusics(RandomPlayHeader item) {
        // A null or empty list makes the tap do nothing.
        if (item.getMusicList() != null && item.getMusicList().size() > 0) {
            // The first song supplies every value: its album id goes into typeid and detailaurl,
            // and its own id into musicid.
            MusicService.type = "single";
            MusicService.typeid = String.valueOf(item.getMusicList().get(0).getAlbumid());
            MusicService.detailaurl = String.valueOf(item.getMusicList().get(0).getAlbumid());
            MusicService.musicid = String.valueOf(item.getMusicList().get(0).getId());
            // 3 is the random play mode
            OnlinePlayer.getInstance().changePlayMode(PlayListManager.MODE_RANDOM_PLAY);
            // The whole list is handed over together with the first song's id.
            OnlinePlayer.getInstance().setPlaylist(item.getMusicList(), item.getMusicList().get(0).getId());
            // Stores the same mode constant under "playMode" so DataManager holds the mode just
            // set on the player.
            DataManager.getInstance().putInt("playMode", PlayListManager.MODE_RANDOM_PLAY);
            // Runs last, after the mode and playlist are in place.
            OnlinePlayer.getInstance().startPlayService();
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView mPlayView;
        TextView mPlayText;

        ViewHolder(View root) {
            super(root);
            mPlayView = root.findViewById(R.id.iv_play);
            mPlayText = root.findViewById(R.id.tv_play);
        }
    }
}
