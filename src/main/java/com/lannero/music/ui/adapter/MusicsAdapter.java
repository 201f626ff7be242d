/*
 * Backs a ListView of online tracks in one of two modes, chosen on every getView by
 * BaseActivity.comeFrom. In the add-to-playlist mode each row shows whether the track id is in
 * BaseActivity.musicIdList. Tapping such a row posts a JSON add or delete request for
 * BaseActivity.currentPlaylistId; on success the shared id list is updated and
 * notifyDataSetChanged redraws the icons. In the other mode rows show a cover and a more menu. A
 * tap there goes through playByNetworkType, an optional mobile-data dialog and playMusicsOnline,
 * which fetches the track detail, loads it into OnlinePlayer as a one-disk list and opens the
 * player screen.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.Disk;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.online.search.Music;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.fragment.SettingFragment;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.OMoreMenu;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.adapter.listener.AlbumClickListener;
import com.lannero.music.ui.adapter.listener.ArtistClickListener;
import com.lannero.music.ui.adapter.listener.DownloadPopWindowListener;
import com.lannero.music.ui.adapter.listener.MenuAddToPlayListListener;
import com.lannero.music.ui.adapter.listener.ShareClickListener;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicsAdapter extends BaseAdapter {

    private static final String TAG = MusicsAdapter.class.getSimpleName();
    /**
     * Held by reference. A null list gives zero rows, but getItem and getView index it directly.
     */
    private List<RMusic> items;
    private final Activity activity;
    /**
     * Passed to the more menu and to the share listener as their host view.
     */
    private ListView listView;
    /**
     * Not used here directly; it is handed to the add-to-playlist and download listeners of the
     * more menu.
     */
    private LoginPopupWindow loginPopupWindow;
    private boolean isAdd = false;

    public MusicsAdapter(Activity activity, List<RMusic> items, ListView listView, LoginPopupWindow loginPopupWindow) {
        this.items = items;
        this.activity = activity;
        this.listView = listView;
        this.loginPopupWindow = loginPopupWindow;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it does not follow a track if the list is reordered.
        return position;
    }

    /**
     * Holds the views of the normal row layout. It is stored as the row's tag, so a reused
     * convertView skips findViewById.
     */
    class ViewHolder {
        ImageView albumCover;
        TextView albumName;
        TextView artist;
        View ll_more;
        ImageView iv_more;
    }

    /**
     * Holds the views of the add-to-playlist row layout, which has no cover but adds a quality
     * badge and an add icon.
     */
    class CtrlViewHolder {
        TextView albumName;
        TextView artist;
        ImageView iv_add;
        LinearLayout ll_ctrl;
        ImageView iv_category;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final RMusic item = items.get(position);
        View view;
        // The mode is checked on each call. Each branch stores its own holder type in the view tag
        // and casts it back from convertView.
        if (BaseActivity.comeFrom.equals("addMusic")) {

            final CtrlViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new CtrlViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_albumlist_for_addtoplaylist, parent, false);
                viewHolder.albumName = (TextView) view.findViewById(R.id.album_name);
                viewHolder.artist = (TextView) view.findViewById(R.id.artist);
                viewHolder.iv_add = (ImageView) view.findViewById(R.id.iv_add);
                viewHolder.ll_ctrl = (LinearLayout) view.findViewById(R.id.ll_ctrl);
                viewHolder.iv_category = (ImageView) view.findViewById(R.id.iv_category);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (CtrlViewHolder) view.getTag();
            }

            viewHolder.albumName.setText(item.getName());
            viewHolder.albumName.setSelected(true);
            viewHolder.artist.setText(item.getArtist());
            // The 16-bit check wins over the 24-bit one. If neither holds, the badge is cleared,
            // so a reused row does not keep the previous track's badge.
            if (item.is16bit()) {
                viewHolder.iv_category.setImageResource(R.drawable.alert_16bit_logo);
            } else if (item.is24Bit()) {
                viewHolder.iv_category.setImageResource(R.drawable.alert_24bit_logo);
            } else {
                viewHolder.iv_category.setImageDrawable(null);
            }

            // The icon and the flag are reset to not-added before the scan, because a recycled row
            // and the item may still carry an older state. The scan then matches the id as a
            // string, e.g. id 1203 matches the entry "1203", and stops at the first hit.
            viewHolder.iv_add.setImageResource(R.drawable.add_before);
            item.setAddToPlaylist(false);
            for (int i = 0; i < BaseActivity.musicIdList.size(); i++) {
                if (String.valueOf(item.getId()).equals(BaseActivity.musicIdList.get(i))) {
                    viewHolder.iv_add.setImageResource(R.drawable.add_after);
                    item.setAddToPlaylist(true);
                    break;
                }
            }

            // The click reads the flag set just above, so a tap toggles: an added track is deleted
            // and any other track is added. The icon changes only after the server answers and the
            // list is redrawn.
            viewHolder.ll_ctrl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isAddToPlaylist()) {
                        delMusicFromPlaylist(BaseActivity.currentPlaylistId, String.valueOf(item.getId()));
                    } else {
                        addMusicToPlaylist(BaseActivity.currentPlaylistId, String.valueOf(item.getId()));
                    }
                }
            });

        } else {

            final ViewHolder viewHolder;

            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(R.layout.item_albumlist, parent, false);
                viewHolder.albumCover = (ImageView) view.findViewById(R.id.album_cover);
                viewHolder.albumName = (TextView) view.findViewById(R.id.album_name);
                viewHolder.artist = (TextView) view.findViewById(R.id.artist);
                viewHolder.ll_more = view.findViewById(R.id.ll_more);
                viewHolder.iv_more = (ImageView) view.findViewById(R.id.iv_more);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }

            viewHolder.albumName.setText(item.getName());
            viewHolder.albumName.setSelected(true);
            viewHolder.artist.setText(item.getArtist());

            // A fixed suffix is appended to the cover URL. The placeholder shows while loading and
            // also replaces the previous image of a reused row.
            PicassoHelper
                    .with()
                    .load(item.getAlbumimg() + "@!150")
                    .placeholder(R.drawable.album_cover_default)
                    .into(viewHolder.albumCover);

            viewHolder.ll_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new menu is built on every tap. Delete and countdown are disabled, and
                    // every action listener is bound to this row's item.
                    OMoreMenu menu = new OMoreMenu(activity, OMoreMenu.getLayoutView(activity), listView, "更 多");

                    menu.disableDelete();
                    menu.disableCountdown();

                    menu.setShareAction(new ShareClickListener(menu, (BaseActivity) activity, listView, item, null));
                    menu.setArtistAction(new ArtistClickListener(item, menu, activity));
                    menu.setAddAction(new MenuAddToPlayListListener(item, menu, activity, loginPopupWindow));
                    menu.setAlbumeAction(new AlbumClickListener(activity, item, menu));
                    menu.setDownloadAction(new DownloadPopWindowListener(activity, menu, item.getId().longValue(), loginPopupWindow, v));
                    menu.show();
                }
            });

            // The arrow is reset on every bind, so a reused row always starts with the down arrow.
            viewHolder.iv_more.setImageResource(R.drawable.arrow_down);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Wraps the item in a Music; playMusicsOnline later uses its content id to
                    // fetch the track detail.
                    playByNetworkType(new Music(item));
                }
            });
        }

        return view;
    }


    /**
     * Serialises the account key, playlist id and track id into JSON with Gson and posts it as a
     * raw body. The reply's result code decides the outcome: 0 means added, -1001 gets its own
     * message about 24-bit tracks, and any other code shows the server's massage text and then a
     * generic failure toast.
     */
    private void addMusicToPlaylist(String playlistId, final String trackID) {
        RequestPlaylistBean bean = new RequestPlaylistBean();
        bean.setAccountNo(HttpHelper.getApikey());
        bean.setPlaylistID(playlistId);
        bean.setTrackID(trackID);
        String beanJson = new Gson().toJson(bean);

        //添加歌曲
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getAddTracklUrl(),
                "ADD_PLAYLIST_TRACK", beanJson, new OkHttpClientManager.StringResultCallBack() {
                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            // Both "result" and "massage" must be present. A missing key throws
                            // JSONException, which shows a failure toast, so even a successful add would
                            // then leave the list and icon unchanged.
                            int result = object.getInt("result");
                            String massage = object.getString("massage");

                            //添加成功
                            if (result == 0) {
                                BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.add");
                                // The id is added to the shared list before the refresh, so the
                                // rebind finds it and switches the row to the added icon and flag.
                                BaseActivity.musicIdList.add(trackID);
                                notifyDataSetChanged();
                            } else if (result == -1001) {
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
                        // A transport error only shows a toast with the callback id appended; the
                        // list and the icon stay as they were.
                        ToastHelper.getInstance().showShortToast("添加失败" + id);
                    }
                });
    }

    /**
     * Mirrors addMusicToPlaylist but uses the delete URL. Only result 0 counts as success, and any
     * other code shows the server's massage text.
     */
    private void delMusicFromPlaylist(String playlistId, final String trackID) {
        RequestPlaylistBean bean = new RequestPlaylistBean();
        bean.setAccountNo(HttpHelper.getApikey());
        bean.setPlaylistID(playlistId);
        bean.setTrackID(trackID);
        String beanJson = new Gson().toJson(bean);

        //删除歌曲
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getDeleteTrackUrl(),
                "DEL_PLAYLIST_TRACK", beanJson, new OkHttpClientManager.StringResultCallBack() {
                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            int result = object.getInt("result");
                            String massage = object.getString("massage");

                            //删除成功
                            if (result == 0) {
                                BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.delete");
                                // trackID is a String, so this resolves to remove(Object) and
                                // drops the first equal entry rather than an index. After the
                                // refresh the row returns to the not-added icon.
                                BaseActivity.musicIdList.remove(trackID);
                                notifyDataSetChanged();
                            } else {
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
     * 按网络类型播放：移动网络先检查播放开关，4 为移动网络，5 为 WiFi，0 为无网络
     */
    private void playByNetworkType(final Music music) {
        // The type code comes from HttpHelper. Codes other than 4, 5 and 0 match no case, so the
        // tap then does nothing.
        int netWorkType = HttpHelper.getNetWorkType(activity);
        switch (netWorkType) {
            case 4:
                showAllowMobileDialog(music);
                break;
            case 5:
                playMusicsOnline(music);
                break;
            case 0:
                ToastHelper.getInstance().showShortToast("当前网络不可用");
                break;
        }
    }

    /**
     * 2G/3G/4G播放提醒
     */
    private void showAllowMobileDialog(final Music item) {
        // If mobile play is already allowed, the track plays at once; otherwise playback waits for
        // the dialog.
        boolean isAllow = SettingFragment.isAllowMobilePlay(activity);
        if (!isAllow) {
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
                            // The setting is saved before playing, so later taps on mobile data
                            // skip the dialog. Cancel leaves the setting off and plays nothing.
                            SettingFragment.setAllowMobilePlay(activity, true);
                            playMusicsOnline(item);
                        }
                    }).create();
            dialog.show();
        } else {
            playMusicsOnline(item);
        }
    }


    private void playMusicsOnline(final Music music) {
        // The progress dialog is shown before the request and dismissed on both the success path
        // and the error path.
        final ProgressDialog pd = new ProgressDialog(activity);
        pd.show();

        // Concatenating with an empty string turns the content id into text, e.g. 88 gives "88".
        String detailUri = HttpHelper.getMusicDetailUri(music.getContentid() + "");
        Log.e(TAG, "playMusicsOnline: " + detailUri);

        OkHttpClientManager.gsonDFGetRequest(
                detailUri,
                "getMusicDetailTask",
                new OkHttpClientManager.GsonResultCallback<MusicDetail>() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showLongToast("播放链接加载失败");
                        pd.dismiss();
                    }

                    @Override
                    public void onResponse(Call call, MusicDetail response) {
                        // Sets the same static play context as MusicListAdapter: type single, the
                        // album id for typeid and detailaurl, and the track id for musicid.
                        MusicService.type = "single";
                        MusicService.typeid = String.valueOf(response.getAlbumid());
                        MusicService.detailaurl = String.valueOf(response.getAlbumid());
                        MusicService.musicid = String.valueOf(response.getId());

                        RMusic rMusic = new RMusic(response);
                        List<RMusic> addList = new ArrayList<>();
                        addList.add(rMusic);
                        // The track is wrapped twice, first into a one-item list and then into a
                        // one-disk list, because setPlayDiskList takes disks.
                        ArrayList<Disk> playlist = new ArrayList<>();
                        playlist.add(new Disk(addList));
                        OnlinePlayer.getInstance().setPlayDiskList(playlist, false);
                        // The player is set to Stopped before startPlayService. The player screen
                        // then opens with the jumpFromOther marker, and only after that is the
                        // progress dialog dismissed.
                        OnlinePlayer.getInstance().setPlayState(OnlinePlayer.State.Stopped);
                        OnlinePlayer.getInstance().startPlayService();
                        UIHelper.startPlayerActivity(activity, "jumpFromOther");
                        pd.dismiss();
                    }
                });
    }
}
