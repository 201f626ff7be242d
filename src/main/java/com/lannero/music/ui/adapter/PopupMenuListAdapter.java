/*
 * Draws the play queue as name and artist rows and colours the row whose position equals
 * OnlinePlayer's current queue index. setData swaps the whole list and turns null into an empty
 * list, so getCount and getView never index a null list. The highlight is read from the player
 * singleton on each bind, so calling notifyDataSetChanged after the track changes moves it.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.core.OnlinePlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the play-queue popup (PlayListPopupWindow): one track per row, the playing one
 * highlighted. The popup reloads the queue through setData each time it is shown.
 */
public class PopupMenuListAdapter extends BaseAdapter {
    private final Activity activity;
    private List<AbstractMusic> musics;

    public PopupMenuListAdapter(Activity activity, List<AbstractMusic> musics) {
        this.activity = activity;
        // Null becomes an empty list so getCount can call size without a check.
        this.musics = musics == null ? new ArrayList<AbstractMusic>() : musics;
    }

    public void setData(List<AbstractMusic> musics) {
        this.musics = musics == null ? new ArrayList<AbstractMusic>() : musics;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musics.size();
    }

    @Override
    public AbstractMusic getItem(int position) {
        return musics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_popup_play_list, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.tv_play_list_name);
        TextView artist = (TextView) convertView.findViewById(R.id.tv_play_list_artist);
        AbstractMusic music = musics.get(position);
        name.setText(music.getName());
        // A null artist shows an empty string rather than " - null". Otherwise the text is
        // prefixed, e.g. artist "Singer" shows as " - Singer" after the name.
        artist.setText(music.getArtist() == null ? "" : " - " + music.getArtist());
        // Both colours are set on every bind, so a recycled view that was highlighted returns to
        // black at other positions.
        int color = activity.getResources().getColor(position == OnlinePlayer.getInstance().getPlayingListMusicCurPos()
                ? R.color.common_basic_color : R.color.colorBlack);
        name.setTextColor(color);
        artist.setTextColor(color);
        return convertView;
    }
}
