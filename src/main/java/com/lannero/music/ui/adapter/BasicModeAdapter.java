/*
 * Binds every track of the album's first disk to a row that shows album name, artist, track name
 * and cover. A row is drawn red with the playing animation when the player is playing and the
 * track id matches the player's current music. Tapping a row plays that one track through
 * playMusic, and tapping the same row again stops the service. viewList and lastPosion are shared
 * between onBindViewHolder, the click handlers and reflashItem, and they track which holders need
 * repainting when the selection changes.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lannero.music.R;
import com.lannero.music.bean.online.AlbumDetail;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.widget.PlayingAnimateView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BasicModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private AlbumDetail albumDetail;
    /**
     * Holders drawn as playing or just tapped. reflashItem trims this list to holders tagged with
     * the tapped position, and a repeat tap resets them all.
     */
    private List<HeaderViewHolder> viewList = new ArrayList<>();
    /**
     * Adapter position of the row whose last tap started playback. -1 means none, so the first tap
     * on any row (position 0 or more) takes the play branch.
     */
    private int lastPosion = -1;

    public BasicModeAdapter(Activity activity, AlbumDetail albumDetail) {
        this.activity = activity;
        this.albumDetail = albumDetail;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // There is only one view type, so every row is an item_basicmode_header wrapped in a
        // HeaderViewHolder.
        return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_basicmode_header, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int posion) {
        // The cast holds because onCreateViewHolder only ever creates HeaderViewHolder instances.
        final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
        // Every row reads from disk index 0, so getDisks() must hold at least one disk. posion
        // stays within that disk's music list because getItemCount uses the same list.
        headerViewHolder.ID_albumname.setText(albumDetail.getDisks().get(0).getMusics().get(posion).getAlbumname());
        headerViewHolder.ID_artist.setText(albumDetail.getDisks().get(0).getMusics().get(posion).getArtist());
        headerViewHolder.ID_name.setText(" - " + albumDetail.getDisks().get(0).getMusics().get(posion).getName());
        // Both conditions are needed: a track that matches but is paused or stopped is drawn
        // white. equals is called on the row's id, so that id must be non-null.
        if (OnlinePlayer.getInstance().isPlaying() && albumDetail.getDisks().get(0).getMusics().get(posion).getId().equals(OnlinePlayer.getInstance().getPlayingMusic().getId())) {
            headerViewHolder.ID_albumname.setTextColor(activity.getResources().getColor(R.color.red));
            headerViewHolder.ID_artist.setTextColor(activity.getResources().getColor(R.color.red));
            headerViewHolder.ID_name.setTextColor(activity.getResources().getColor(R.color.red));
            headerViewHolder.playSwingView.setVisibility(View.VISIBLE);
            // The tag lets reflashItem match this holder to posion, and adding it to viewList lets
            // a later tap repaint it.
            headerViewHolder.contentLayout.setTag("onclick_"+posion);
            viewList.add(headerViewHolder);
        } else {
            headerViewHolder.ID_albumname.setTextColor(activity.getResources().getColor(R.color.color_white));
            headerViewHolder.ID_artist.setTextColor(activity.getResources().getColor(R.color.color_white));
            headerViewHolder.ID_name.setTextColor(activity.getResources().getColor(R.color.color_white));
            headerViewHolder.playSwingView.setVisibility(View.GONE);
            // removeAll with a singleton drops every copy of this holder. The playing branch and
            // the click handler can each add it again, and remove(Object) would drop only the
            // first copy.
            viewList.removeAll(Collections.singleton(headerViewHolder));
        }
        // skipMemoryCache(true) makes each bind bypass Glide's memory cache. The default cover
        // shows while loading and replaces a failed load.
        Glide.with(activity)
                .load(albumDetail.getDisks().get(0).getMusics().get(posion).getAlbumImage())
                .skipMemoryCache(true)
                .placeholder(R.drawable.album_cover_default)
                .error(R.drawable.album_cover_default)
                .into(headerViewHolder.ID_imgCover);

        // The listener captures this holder and the bind-time posion; rebinding the holder
        // installs a new listener with the new position.
        headerViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag and add come before the branch, so viewList always holds the tapped
                // holder below.
                headerViewHolder.contentLayout.setTag("onclick_"+posion);
                viewList.add(headerViewHolder);
                // A second tap on the same row stops the service, draws every tracked holder as
                // idle and clears all tracking state.
                if (lastPosion== posion) {
                    OnlinePlayer.getInstance().stopService();
                    for (HeaderViewHolder h : viewList) {
                        h.ID_albumname.setTextColor(activity.getResources().getColor(R.color.color_white));
                        h.ID_artist.setTextColor(activity.getResources().getColor(R.color.color_white));
                        h.ID_name.setTextColor(activity.getResources().getColor(R.color.color_white));
                        h.playSwingView.setVisibility(View.GONE);
                    }
                    lastPosion =-1;
                    viewList.clear();
                } else {
                    // Example: with lastPosion -1, tapping row 2 plays track 2, sets lastPosion to
                    // 2, and reflashItem(2) turns holders tagged "onclick_2" red and drops the
                    // rest. A second tap on row 2 then takes the stop branch.
                    playMusic(albumDetail.getDisks().get(0).getMusics().get(posion));
                    lastPosion = posion;
                    reflashItem(posion);
                }
            }
        });
    }

    // Highlights the item tagged with the given position and drops all other holders from viewList
    private void reflashItem(int posion) {
        // The loop runs backwards so that remove(i) cannot shift entries not yet visited. getTag
        // is non-null for every entry, because both places that add to viewList set the tag first.
        for (int i = viewList.size() - 1; i >= 0; i--) {
            if (viewList.get(i).contentLayout.getTag().equals("onclick_"+posion)) {
                viewList.get(i).ID_albumname.setTextColor(activity.getResources().getColor(R.color.red));
                viewList.get(i).ID_artist.setTextColor(activity.getResources().getColor(R.color.red));
                viewList.get(i).ID_name.setTextColor(activity.getResources().getColor(R.color.red));
                viewList.get(i).playSwingView.setVisibility(View.VISIBLE);
            } else {
                viewList.get(i).ID_albumname.setTextColor(activity.getResources().getColor(R.color.color_white));
                viewList.get(i).ID_artist.setTextColor(activity.getResources().getColor(R.color.color_white));
                viewList.get(i).ID_name.setTextColor(activity.getResources().getColor(R.color.color_white));
                viewList.get(i).playSwingView.setVisibility(View.GONE);
                viewList.remove(i);
            }
        }
    }

    @Override
    public int getItemCount() {

        // The row count is the size of disk 0's music list; no other disk is shown.
        return albumDetail.getDisks().get(0).getMusics().size();
    }

    /**
     * Builds a one-disk play list holding only the given track. type is set to "single", and
     * typeid and detailaurl both get the track's album id. All static fields and the list are set,
     * and the state is put to Stopped, before startPlayService is called.
     */
    private void playMusic(RMusic music) {
        MusicService.type = "single";
        MusicService.typeid = String.valueOf(music.getAlbumid());
        MusicService.detailaurl = String.valueOf(music.getAlbumid());
        List<RMusic> li = new ArrayList<>();
        li.add(music);
        ArrayList<Disk> disks = new ArrayList<>();
        disks.add(new Disk(li));
        OnlinePlayer.getInstance().setPlayDiskList(disks, false);
        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
        OnlinePlayer.getInstance().startPlayService();
    }

    /**
     * Caches the row's views after one lookup per inflated row. contentLayout is both the click
     * target and the carrier of the position tag.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView ID_albumname, ID_artist, ID_name;
        ImageView ID_imgCover;
        RelativeLayout contentLayout;
        PlayingAnimateView playSwingView;


        public HeaderViewHolder(View view) {
            super(view);
            ID_albumname = (TextView) view.findViewById(R.id.ID_albumname);
            ID_artist = (TextView) view.findViewById(R.id.ID_artist);
            ID_name = (TextView) view.findViewById(R.id.ID_name);
            ID_imgCover = (ImageView) view.findViewById(R.id.ID_imgCover);
            contentLayout = (RelativeLayout) view.findViewById(R.id.contentLayout);
            playSwingView = (PlayingAnimateView) view.findViewById(R.id.play_swing);
        }
    }

}
