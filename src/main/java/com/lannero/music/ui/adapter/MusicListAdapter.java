/*
 * Shows up to three album group entries in a RecyclerView, each with a name, an artist and a
 * circular cover, and starts online playback when a row is tapped. Each bind sets a click listener
 * that calls playMusic with that row's item. playMusic fetches the track detail over HTTP. On
 * success it writes the MusicService static fields, then hands a one-track playlist to the
 * OnlinePlayer singleton before starting its play service.
 */
package com.lannero.music.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.bean.common.AbstractMusic;
import com.lannero.music.bean.online.AlbumGroupItemDetail;
import com.lannero.music.bean.online.MusicDetail;
import com.lannero.music.bean.online.RMusic;
import com.lannero.music.core.MusicService;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.glide.GlideHepler;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class MusicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied. A null list yields zero rows, and only the first three
     * entries are ever bound.
     */
    private List<AlbumGroupItemDetail> mData;

    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        private ImageView mLogoView;
        private TextView mNameView;
        private TextView mDescribeView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            mLogoView = (ImageView) itemView.findViewById(R.id.iv_music_logo);
            mNameView = (TextView) itemView.findViewById(R.id.tv_music_name);
            mDescribeView = (TextView) itemView.findViewById(R.id.tv_music_describe);
        }
    }

    public MusicListAdapter(List<AlbumGroupItemDetail> data) {
        super();
        mData = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_list_1_child, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlbumGroupItemDetail data = mData.get(position);
        // The listener is replaced on every bind, so a recycled holder always plays the item now
        // at this position rather than the one it showed before.
        holder.itemView.setOnClickListener(view -> playMusic(data));

        if(holder instanceof MusicViewHolder) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            musicViewHolder.mNameView.setText(data.getName());
            musicViewHolder.mDescribeView.setText(data.getArtist());
            GlideHepler.circleImage(musicViewHolder.mLogoView, data.getSmallimg(), R.drawable.album_cover_default);
        }
    }

    @Override
    public int getItemCount() {
        // Returns the smaller of the list size and 3: null gives 0, two items give 2, and five
        // items give 3.
        return mData == null ? 0 : mData.size() < 3 ? mData.size() : 3;
    }


    private void playMusic(AlbumGroupItemDetail item) {
        String musicDetailUri = HttpHelper.getMusicDetailUri(String.valueOf(item.getId()));
        // The request tag is built per item from a fixed prefix and the item id, e.g. id 42 gives
        // getmusicdetail42.
        OkHttpClientManager.gsonDFGetRequest(
                musicDetailUri,  "getmusicdetail" + item.getId(), new OkHttpClientManager.GsonResultCallback<MusicDetail>() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On failure no player or service state is touched; only a toast asks the
                        // user to retry.
                        ToastHelper.getInstance().showShortToast("获取网络信息失败，请重试...");
                    }

                    @Override
                    public void onResponse(Call call, MusicDetail response) {
                        // These static fields are written before the playlist is handed over.
                        // detailaurl receives the album id, the same value as typeid.
                        MusicService.type = "single";
                        MusicService.typeid = String.valueOf(response.getAlbumid());
                        MusicService.detailaurl = String.valueOf(response.getAlbumid());
                        MusicService.musicid = String.valueOf(response.getId());

                        List<AbstractMusic> playlist = new ArrayList<>();
                        RMusic music = new RMusic(response);
                        playlist.add(music);
                        // The one-track list is put in place before startPlayService is called, so
                        // the service is started only after the playlist is set.
                        OnlinePlayer.getInstance().setPlaylist(playlist);
                        OnlinePlayer.getInstance().startPlayService();
                    }
                });
    }
}
