/*
 * Shows a picker for adding one song: a header row at position 0, followed by the user's
 * playlists. Tapping the header posts a collect request with type 2 when the user is logged in;
 * otherwise it saves the song to the local database through DBManager. Either way the screen
 * closes, except when the request fails. Tapping a playlist serialises a RequestPlaylistBean with
 * the API key, playlist ID and track ID to JSON and posts it. The outcome is reported with toasts,
 * plus a broadcast on success. A Handler also maps three message codes to toasts.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.bean.online.CommonPlaylistResult;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.bean.playlist.AllPlaylistData;
import com.lannero.music.bean.playlist.RequestPlaylistBean;
import com.lannero.music.helper.BroadcastHelper;
import com.lannero.music.helper.DBManager;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.adapter.common.CommonLoadingFooterViewHolder;
import com.lannero.music.util.Config;
import com.lannero.music.util.StringUtil;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSongToPlayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = AddSongToPlayListAdapter.class.getSimpleName();
    /**
     * These are message codes compared against msg.what in the handler. Only the fact that they
     * differ from each other matters to the code.
     */
    private static final int ADD_FAILED = 0x009a;
    private static final int ADD_SUCCEED = 0x011c;
    private static final int ALREADY_HAS = 0x01a6;
    private List<AllPlaylistData> mPlaylistItems;
    private final int HEADER_VIEW = 0;
    private final int NORMAL_VIEW = 1;
    private final int FOOTER_VIEW = 2;
    private Activity activity;
    private RMusic music;
    private boolean isFinishMode = false;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates the
     * adapter. Messages are therefore handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_SUCCEED:
                    ToastHelper.getInstance().showShortToast("添加成功");
                    // msg.obj must be a Long. The cast unboxes it, so a null obj throws
                    // NullPointerException and any other type throws ClassCastException.
                    long pid = (long) msg.obj;
                    syncSinglePlayList(pid);
                    activity.finish();
                    break;
                case ALREADY_HAS:
                    ToastHelper.getInstance().showShortToast("歌曲已存在");
                    break;
                case ADD_FAILED:
                    ToastHelper.getInstance().showShortToast("添加失败");
                    break;
            }

        }
    };

    /**
     * music must be non-null before any row is tapped, because both click paths read
     * music.getId().
     */
    public AddSongToPlayListAdapter(Activity activity, List<AllPlaylistData> mPlaylistItems, RMusic music) {
        this.activity = activity;
        this.mPlaylistItems = mPlaylistItems;
        this.music = music;
    }

    @Override
    public int getItemCount() {
        if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
            return 0;
        }
        // Adds one header row in front of the playlists. For example, 3 playlists give 4 rows,
        // with 0 as the header and 1–3 as playlists. An empty list shows no header either.
        return mPlaylistItems.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header and position size+1 is the footer type. Every other position is
        // a playlist row.
        if (position == 0) {
            return HEADER_VIEW;
        } else if (position == mPlaylistItems.size() + 1) {
            return FOOTER_VIEW;
        } else {
            return NORMAL_VIEW;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_VIEW:
                return new HeaderViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_play_list_header_favourite, parent, false));
            case NORMAL_VIEW:
                return new ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_user_playlist, parent, false));
            case FOOTER_VIEW:
                return new CommonLoadingFooterViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_common_footer_loading, parent, false));
        }
        // Returns null for any viewType other than the three declared ones.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == HEADER_VIEW) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header reuses a layout that has a count view, so the count is hidden here.
            headerViewHolder.tv_music_count.setVisibility(View.GONE);
            headerViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The logged-in path closes the screen only after a response, whether it
                    // reports success or not. If the request errors, only a toast is shown and the
                    // screen stays open.
                    if (Status.hasLogined()) {
                        OkHttpClientManager.gsonDFPostRequest(HttpHelper.getCollectAlbumOrMusicUrl(),
                                "collect" + music.getId(), Config.getCollectMusicOrAlbumParams(music.getId(), 2),
                                new OkHttpClientManager.GsonResultCallback<CommonPlaylistResult>() {
                                    @Override
                                    public void onError(Call call, Exception e, int id) {
                                        ToastHelper.getInstance().showShortToast("添加失败");
                                    }

                                    @Override
                                    public void onResponse(Call call, CommonPlaylistResult response) {
                                        if (response.isResultCode()) {
                                            ToastHelper.getInstance().showShortToast("添加成功");
                                        } else {
                                            ToastHelper.getInstance().showShortToast("添加失败");
                                        }
                                        activity.finish();
                                    }
                                });
                    } else {
                        // The logged-out path stores the song in the local database, built from
                        // the online RMusic. It then closes the screen immediately without a
                        // toast.
                        DBManager.getInstance().insert(new com.lannero.music.db.RMusic(music));
                        activity.finish();
                    }
                }
            });

        } else if (getItemViewType(position) == NORMAL_VIEW) {

            // Guards against the list being emptied after the item count was taken.
            if (mPlaylistItems == null || mPlaylistItems.isEmpty()) {
                return;
            }
            //第0项是头部，歌单下标需减一
            int pos = position - 1;
            // pos is effectively final, so the click listener below captures it. For example,
            // position 1 maps to list index 0, the first playlist.
            ItemViewHolder normalHolder = (ItemViewHolder) holder;
            normalHolder.itemView.setClickable(true);
            Log.i("xxcvb", "Add: pos -->" + pos);
            normalHolder.tv_playlist_name.setText(mPlaylistItems.get(pos).getName());
            normalHolder.tv_music_count.setText(String.valueOf(mPlaylistItems.get(pos).getTotal()) + "首歌");
            String url = "";
            if (!mPlaylistItems.get(pos).getCoverUrl().isEmpty()) {
                url = mPlaylistItems.get(pos).getCoverUrl();
            } else if (!mPlaylistItems.get(pos).getDefaultCoverUrl().isEmpty()) {
                url = mPlaylistItems.get(pos).getDefaultCoverUrl();
            }
            // Blank URLs fall back to the default drawable. A URL not starting with "http" gets
            // the image server prefix added in front.
            if (!StringUtil.isBlank(url)) {
                //相对路径补全图片服务器地址
                if (!url.substring(0, 4).equals("http")) {
                    url = "http://pic.cdn.example/" + url;
                }
                PicassoHelper.with().load(url).placeholder(R.drawable.album_cover_default)
                        .into(normalHolder.iv_album_small);
            } else {
                normalHolder.iv_album_small.setImageResource(R.drawable.album_cover_default);
            }

            // Restores the plain row state: the check box is hidden and there is no sideways
            // offset.
            normalHolder.check_box.setVisibility(View.GONE);
            normalHolder.ly_album_cover.setTranslationX(0);
            normalHolder.music_info.setTranslationX(0);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The song ID is sent as a String, and the playlist ID is passed as stored,
                    // without parsing.
                    addMusicToPlaylist(mPlaylistItems.get(pos).getPlaylistID(), String.valueOf(music.getId()));
                }
            });

        } else {
            // Any position that is neither header nor playlist row is bound as the loading footer.
            // Its visibility follows isFinishMode.
            View loadingView = ((CommonLoadingFooterViewHolder) holder).getLoadingView();
            loadingView.setVisibility(isFinishMode ? View.GONE : View.VISIBLE);
        }

    }

    /**
     * Sends the add request as a raw JSON string rather than form parameters. The account number
     * field carries the API key, and "ADD_PLAYLIST_TRACK" is the request tag.
     */
    private void addMusicToPlaylist(String playlistId, String musicId) {
        RequestPlaylistBean requestPlaylistBean = new RequestPlaylistBean();
        String apiKey = HttpHelper.getApikey();
        requestPlaylistBean.setAccountNo(apiKey);
        requestPlaylistBean.setPlaylistID(playlistId);
        requestPlaylistBean.setTrackID(musicId);
        Gson gson = new Gson();
        String params = gson.toJson(requestPlaylistBean);
        OkHttpClientManager.stringDFPostRequestForRaw(HttpHelper.getAddTracklUrl(), "ADD_PLAYLIST_TRACK", params, new OkHttpClientManager.StringResultCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // The toast appends the callback's id value after the failure text.
                ToastHelper.getInstance().showShortToast("添加失败" + id);
            }

            @Override
            public void onResponse(Call call, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // "result" and "massage" are both read before branching. If either key is
                    // missing, the JSONException path runs: a failure toast and no broadcast, even
                    // on success.
                    int result = jsonObject.getInt("result");
                    String massage = jsonObject.getString("massage");
                    // Only result 0 sends the single-song-add broadcast. Code -1001 gets a
                    // specific toast about 24-bit songs, and any other code shows the server's
                    // message.
                    if (result == 0) {
                        BroadcastHelper.sendBroadcast("com.lannero.music.playlist.single.song.add");
                        ToastHelper.getInstance().showShortToast("添加成功");
                    } else if (result == -1001) {
                        ToastHelper.getInstance().showShortToast("添加失败,24bit歌曲请先购买再添加歌单");
                    } else {
                        ToastHelper.getInstance().showShortToast("添加失败: " + massage);
                    }
                } catch (JSONException e) {
                    // Parse failures are printed and reported to the user as a failed add.
                    e.printStackTrace();
                    ToastHelper.getInstance().showShortToast("添加失败");
                }
            }

        });
    }

    //设置数据源
    public void setDataSource(List<AllPlaylistData> playlistItems) {
        // Only replaces the reference. The caller must notify the adapter for the list to change.
        mPlaylistItems = playlistItems;
    }

    /**
     * Takes effect the next time the footer row is bound.
     */
    public void setFinishMode(boolean flag) {
        isFinishMode = flag;
    }

    //Item ViewHolder类
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_small;
        TextView tv_playlist_name;
        TextView tv_music_count;
        CheckBox check_box;
        View ly_album_cover;
        View music_info;

        public ItemViewHolder(View view) {
            super(view);
            iv_album_small = (ImageView) view.findViewById(R.id.iv_album_small);
            tv_playlist_name = (TextView) view.findViewById(R.id.tv_playlist_name);
            tv_music_count = (TextView) view.findViewById(R.id.tv_music_count);
            check_box = (CheckBox) view.findViewById(R.id.check_box);
            ly_album_cover = view.findViewById(R.id.ly_album_cover);
            music_info = view.findViewById(R.id.music_info);
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_small;
        TextView tv_playlist_name;
        TextView tv_music_count;

        public ViewHolder(View view) {
            super(view);
            iv_album_small = (ImageView) view.findViewById(R.id.iv_album_small);
            tv_playlist_name = (TextView) view.findViewById(R.id.tv_playlist_name);
            tv_music_count = (TextView) view.findViewById(R.id.tv_music_count);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        /**
         * Typed as View although it is cast to TextView, since only its visibility is changed.
         */
        View tv_music_count;

        public HeaderViewHolder(View view) {
            super(view);
            tv_music_count = (TextView) view.findViewById(R.id.tv_music_count);
        }
    }
    private  void syncSinglePlayList(long playlistId) {

    }


}
