/*
 * Binds DownloadAlbum items in a multitype list, showing cover, name, artists and a flag when
 * every track of the album is downloaded. An album with no download tasks still occupies a slot
 * but is set to GONE. Tapping the row opens either the choose-music screen or album detail,
 * depending on BaseActivity.comeFrom. Tapping the more area always opens album detail.
 */
package com.lannero.music.ui.adapter.binder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.db.DownloadAlbum;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.base.BaseActivity;

import me.drakeet.multitype.ItemViewBinder;

public class DownlaodAlbumBinder extends ItemViewBinder<DownloadAlbum, DownlaodAlbumBinder.ViewHolder> {

    private Context mContext;

    public DownlaodAlbumBinder(Context context) {
        this.mContext = context;
    }

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_downloaded_album, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, DownloadAlbum item) {

        // An album with an empty task list is hidden and left otherwise unbound, so its old
        // listeners and texts remain on the holder.
        if (item.getDownloadTaskList().size() == 0) {
            holder.itemView.setVisibility(View.GONE);
            return;
        }
        // Visibility must be restored on each bind because a recycled holder may have been hidden
        // for a previous empty album.
        holder.itemView.setVisibility(View.VISIBLE);

        // The cover loads through PicassoHelper with a default album placeholder shown until the
        // image arrives.
        PicassoHelper.with().load(item.getSmallimg() + "@!150").placeholder(R.drawable.album_cover_default)
                .into(holder.cover);
        holder.name.setText(item.getName());
        holder.artists.setText(item.getArtists());

        holder.more.setOnClickListener((View v) -> {
            UIHelper.startAlbumDetailActivity(mContext, item.getId());
        });

        holder.itemView.setOnClickListener(v -> {
            // equals is called on BaseActivity.comeFrom itself, so that static field must be
            // non-null when the row is tapped.
            if (BaseActivity.comeFrom.equals("addMusic")) {
                UIHelper.startChooseMusicToPlaylistActivity(mContext, item.getId(), 0);

            } else {
                UIHelper.startAlbumDetailActivity(mContext, item.getId());
            }
        });
        // The flag shows only when the task count equals getTotal exactly, for example 12 tasks of
        // 12 tracks; 11 of 12 hides it.
        if (item.getDownloadTaskList().size() == item.getTotal()) {
            holder.finishFlag.setVisibility(View.VISIBLE);
        } else {
            holder.finishFlag.setVisibility(View.GONE);
        }

    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView name;
        TextView artists;
        ImageView finishFlag;
        LinearLayout more;

        ViewHolder(View root) {
            super(root);
            cover = root.findViewById(R.id.album_cover);
            name = root.findViewById(R.id.album_name);
            artists = root.findViewById(R.id.artist);
            finishFlag = root.findViewById(R.id.iv_finish);
            more = root.findViewById(R.id.ll_more);
        }
    }
}
