/*
 * Lists AlbumGroupItemDetail entries as either subject cards or channel album cards, chosen by the
 * isSubject flag fixed at construction. Each bind loads the cover, sets the name and artist, and
 * wires a click. In subject mode the click fetches that item's music detail over HTTP and plays it
 * as a one-track playlist. Otherwise it opens the album detail screen or the choose-to-playlist
 * screen, depending on BaseActivity.comeFrom. The list passed in is shared with the caller, and
 * setDataSource refills that same list.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.AlbumGroupItemDetail;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.NetworkPlayHelper;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.util.glide.GlideHepler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AlbumGroupItemDetailAdapter extends RecyclerView.Adapter<AlbumGroupItemDetailAdapter.ViewHolder> {

    /**
     * The same list object the caller passed in; setDataSource clears and refills it in place.
     */
    private List<AlbumGroupItemDetail> albumGroupItemDetails;
    private Activity activity;

    private String TAG = getClass().getSimpleName();
    private TypedValue typedValue;
    /**
     * Fixed for the adapter's lifetime. It selects both the row layout and what a click does.
     */
    private boolean isSubject = false;

    public AlbumGroupItemDetailAdapter(Activity activity, List<AlbumGroupItemDetail> albumGroupItemDetails) {
        this.activity = activity;
        this.albumGroupItemDetails = albumGroupItemDetails;
    }

    public AlbumGroupItemDetailAdapter(Activity activity, List<AlbumGroupItemDetail> albumGroupItemDetails, boolean isSubject) {
        this.activity = activity;
        this.albumGroupItemDetails = albumGroupItemDetails;
        this.isSubject = isSubject;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (isSubject) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_slider_type_subject_album, parent, false);
        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_channel_album, parent, false);
        }
        // The selectableItemBackground attribute is resolved from the activity's theme for each
        // created row and set as the row background.
        typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        view.setBackgroundResource(typedValue.resourceId);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Matches getItemCount, which reports 0 for a null or empty list.
        if(albumGroupItemDetails == null || albumGroupItemDetails.isEmpty())
            return;

        holder.itemView.setClickable(true);

        // Returning false leaves long presses unconsumed.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        final AlbumGroupItemDetail detail = albumGroupItemDetails.get(position);
        if (detail != null) {
            // With no source type, the cover URL is smallimg with "@!250" appended, and a fixed
            // host is put in front if the result does not start with "http". For example,
            // "covers/a.jpg" becomes "covers/a.jpg@!250" and then gets the prefix.
            if(TextUtils.isEmpty(detail.getSourceType())) {
                String imgUrl = detail.getSmallimg() + "@!250";
                // The appended suffix makes the string at least five characters long, so
                // substring(0, 4) cannot run out of range.
                if (!imgUrl.substring(0, 4).equals("http")) {
                    imgUrl = "http://pic.example/" + imgUrl;
                }
                PicassoHelper.with().load(imgUrl).placeholder(R.drawable.album_cover_default).into(holder.iv_album_small);
            }else{
                if(detail.getSourceType().equals("gif")){
                    // Both branches use the helper's no-memory-cache load, with the default cover
                    // as placeholder and error image.
                    GlideHepler.loadImageNoMemoryCache(holder.iv_album_small,detail.getGifUrl(),R.drawable.album_cover_default,R.drawable.album_cover_default);
                }else{
                    GlideHepler.loadImageNoMemoryCache(holder.iv_album_small,detail.getImgUrl(),R.drawable.album_cover_default,R.drawable.album_cover_default);
                }
            }
        } else {
            // A null entry clears every bound view and the click listener, so a recycled row keeps
            // nothing from its previous item.
            holder.iv_album_small.setImageResource(R.drawable.album_cover_default);
            holder.tv_album_name.setText("");
            holder.tv_artist_name.setText("");
            holder.itemView.setOnClickListener(null);
            return;
        }

        holder.tv_album_name.setText(detail.getName());
        holder.tv_artist_name.setText(detail.getArtist());

        if (isSubject) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is handed to NetworkPlayHelper as a callback rather than started
                    // directly from the click.
                    NetworkPlayHelper.playByNetworkType(activity, new NetworkPlayHelper.PlayMusicCall() {
                        @Override
                        public void play() {
                            playMusic(detail);
                        }
                    });
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        // The "addMusic" route opens the choose-to-playlist screen with the album
                        // id and 0. Any other value opens the album detail screen.
                        if (BaseActivity.comeFrom.equals("addMusic")) {
                            UIHelper.startChooseMusicToPlaylistActivity(activity, detail.getId(), 0);
                        } else {
                            UIHelper.startAlbumDetailActivity(activity, detail.getId());
                        }
                    }
                });
        }
    }

    @Override
    public int getItemCount() {
        return albumGroupItemDetails == null || albumGroupItemDetails.isEmpty()?0:albumGroupItemDetails.size();
    }

    /**
     * Does not notify the RecyclerView, so callers must call a notify method after refilling. The
     * constructor's list must be non-null for clear to work.
     */
    public void setDataSource(List<AlbumGroupItemDetail> datas) {
        this.albumGroupItemDetails.clear();
        this.albumGroupItemDetails.addAll(datas);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_album_small;
        TextView tv_album_name;
        TextView tv_artist_name;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_album_small = itemView.findViewById(R.id.iv_album_small);
            tv_album_name = itemView.findViewById(R.id.tv_album_name);
            tv_artist_name = itemView.findViewById(R.id.tv_artist_name);
        }
    }

    /**
     * [获取单曲详情并作为单曲播放]
     */
    private void playMusic(final AlbumGroupItemDetail item) {
        // The request is tagged with "getmusicdetail" followed by the item id.
        OkHttpClientManager.gsonDFGetRequest(HttpHelper.getMusicDetailUri(item.getId()+""),
                "getmusicdetail"+item.getId(),
                new OkHttpClientManager.GsonResultCallback<MusicDetail>() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                    }

                    @Override
                    public void onResponse(Call call, MusicDetail response) {
                        Log.e(TAG, "onResponse: "+response );
                        // The static MusicService fields are set before the playlist is handed
                        // over. The album id fills both typeid and detailaurl.
                        MusicService.type = "single";
                        MusicService.typeid = response.getAlbumid()+"";
                        MusicService.detailaurl = response.getAlbumid()+"";
                        MusicService.musicid = response.getId()+"";

                        List<AbstractMusic> mList = new ArrayList<>();
                        // A one-item playlist, so only the fetched track is queued.
                        mList.add(new RMusic(response));

                        // The playlist is set before the play service starts, so the service
                        // starts with this track already in place.
                        OnlinePlayer.getInstance().setPlaylist(mList);
                        OnlinePlayer.getInstance().startPlayService();

                    }
                }
        );

    }
}
