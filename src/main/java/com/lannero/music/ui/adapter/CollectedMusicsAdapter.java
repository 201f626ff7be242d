/*
 * Binds each stored RMusic to an item_collected_music row and colours the name of the track whose
 * id matches the playlist's playing id. The host drives multi-choice: setMulChoice switches the
 * row layout, setIsSelecteds hands in the array that row taps toggle, and mulChoiceListener is
 * told after each toggle. A tap outside multi-choice gives NetworkPlayHelper.playByNetworkType a
 * callback. That callback turns every stored row into an online RMusic, fills MusicService's
 * static fields and starts the service at the tapped track. Removing a track from the collection
 * deletes its database row and asks loadable to reload, so the refreshed list comes from the host.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.NetworkPlayHelper;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.db.RMusic;
import com.lannero.music.helper.DBManager;
import com.lannero.music.interf.Loadable;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.DownloadPopWindowListener;
import com.lannero.music.ui.adapter.listener.MenuAddToPlayListListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest's locally collected tracks (db.RMusic). A tap plays the whole list from that track; the
 * row menu removes the track from the collection or offers album, artist, share, add to playlist
 * and download. In multi-choice mode each row ticks isSelecteds[position] for the host's delete.
 */
public class CollectedMusicsAdapter extends BaseAdapter {
    private final Activity activity;
    private final Loadable loadable;
    /**
     * Held by reference, not copied; getCount, getView and play all read it at call time.
     */
    private final List<RMusic> items;
    private final ListView listView;
    private final LoginPopupWindow loginPopupWindow;
    private final OnMulChoiceItemClickListener mulChoiceListener;
    private boolean isMulChoice;
    /**
     * Indexed by row position; it is null until setIsSelecteds is called, and rows past its length
     * cannot be ticked.
     */
    private boolean[] isSelecteds;

    public interface OnMulChoiceItemClickListener {
        void onMulChoiceClick();
    }

    public CollectedMusicsAdapter(Activity activity, Loadable loadable, List<RMusic> items, ListView listView,
                                  LoginPopupWindow loginPopupWindow, OnMulChoiceItemClickListener mulChoiceListener) {
        this.activity = activity;
        this.loadable = loadable;
        this.items = items;
        this.listView = listView;
        this.loginPopupWindow = loginPopupWindow;
        this.mulChoiceListener = mulChoiceListener;
    }

    public void setMulChoice(boolean mulChoice) {
        isMulChoice = mulChoice;
    }

    public void setIsSelecteds(boolean[] isSelecteds) {
        this.isSelecteds = isSelecteds;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public RMusic getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes when rows above are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their old text, colours, visibility and listeners, so every one of
        // these is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_collected_music, parent, false);
        }
        final RMusic music = items.get(position);
        TextView num = (TextView) convertView.findViewById(R.id.tv_collected_num);
        TextView name = (TextView) convertView.findViewById(R.id.tv_collected_name);
        TextView artist = (TextView) convertView.findViewById(R.id.tv_collected_artist);
        final CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_collected_check);
        View more = convertView.findViewById(R.id.ll_collected_more);

        num.setText(String.valueOf(position + 1));
        name.setText(music.getName());
        artist.setText(music.getArtist());
        // A row without an id is never marked as playing.
        boolean isPlaying = music.getId() != null && music.getId() == PlayListManager.getInstance().getPlayingMusicId();
        name.setTextColor(activity.getResources().getColor(isPlaying ? R.color.common_basic_color : R.color.colorBlack));

        // The selection array is sized when multi-choice starts; a row added later has no slot.
        final boolean canSelect = isMulChoice && isSelecteds != null && position < isSelecteds.length;
        // Multi-choice hides the number and the menu button and shows the checkbox instead.
        num.setVisibility(isMulChoice ? View.GONE : View.VISIBLE);
        more.setVisibility(isMulChoice ? View.GONE : View.VISIBLE);
        check.setVisibility(isMulChoice ? View.VISIBLE : View.GONE);
        check.setChecked(canSelect && isSelecteds[position]);
        // The checkbox does not take taps itself; the row click toggles the array and the box
        // together, keeping them in step.
        check.setClickable(false);

        // The listener is replaced on each bind, so it captures this position and the canSelect
        // value from this bind.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is read at tap time, while canSelect is as of the last bind.
                if (isMulChoice) {
                    if (canSelect) {
                        isSelecteds[position] = !isSelecteds[position];
                        check.setChecked(isSelecteds[position]);
                        // Called after each toggle so the host can react to the new selection.
                        mulChoiceListener.onMulChoiceClick();
                    }
                } else {
                    play(music);
                }
            }
        });
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu(music, v);
            }
        });
        return convertView;
    }

    private void play(final RMusic start) {
        NetworkPlayHelper.playByNetworkType(activity, new NetworkPlayHelper.PlayMusicCall() {
            @Override
            public void play() {
                // The whole collection is rebuilt in list order on each tap, so playback continues
                // through the other tracks after the tapped one.
                List<AbstractMusic> playlist = new ArrayList<>();
                for (RMusic music : items) {
                    playlist.add(new com.lannero.music.bean.online.RMusic(music));
                }
                // MusicService's static fields are set before the service starts; the album id
                // fills both typeid and detailaurl.
                MusicService.type = "single";
                MusicService.typeid = String.valueOf(start.getAlbumid());
                MusicService.detailaurl = String.valueOf(start.getAlbumid());
                MusicService.musicid = String.valueOf(start.getId());
                // The tapped track's id picks the starting point within the new playlist.
                OnlinePlayer.getInstance().setPlaylist(playlist, start.getId());
                OnlinePlayer.getInstance().startPlayService();
                UIHelper.startPlayerActivity(activity, "jumpFromOther");
            }
        });
    }

    private void showMoreMenu(final RMusic music, View anchor) {
        // The shared menu listeners take the online RMusic type, so one wrapper is built and
        // passed to all of them.
        com.lannero.music.bean.online.RMusic track = new com.lannero.music.bean.online.RMusic(music);
        final OMoreMenu menu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), listView, "更 多");
        menu.disableCountdown();
        menu.setDeleteActionText("取消收藏");
        menu.setDeleteAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu.dismiss();
                // The menu is dismissed first, then the row is deleted by id and the host reloads
                // the list; items itself is not changed here.
                DBManager.getInstance().deleteRMusicById(music.getId());
                loadable.loadData();
            }
        });
        menu.setAlbumeAction(new AlbumClickListener(activity, track, menu));
        menu.setArtistAction(new ArtistClickListener(track, menu, activity));
        menu.setAddAction(new MenuAddToPlayListListener(track, menu, activity, loginPopupWindow));
        // ShareClickListener needs a BaseActivity; any other host gets the share entry disabled.
        if (activity instanceof BaseActivity) {
            menu.setShareAction(new ShareClickListener(menu, (BaseActivity) activity, listView, track, null));
        } else {
            menu.disableShare();
        }
        // Download uses the stored track id and anchors its popup on the row's menu button.
        menu.setDownloadAction(new DownloadPopWindowListener(activity, menu, music.getId(), loginPopupWindow, anchor));
        menu.show();
    }
}
