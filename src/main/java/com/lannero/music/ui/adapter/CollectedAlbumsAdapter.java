/*
 * Shows the user's collected albums with name, artist and a cover loaded through PicassoHelper,
 * reusing rows through a ViewHolder kept in the view's tag. A tap either opens the screen for
 * choosing music to add to a playlist or opens the album detail. The choice depends on the global
 * BaseActivity.comeFrom.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.CollectedAlbum;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.base.BaseActivity;

import java.util.List;

public class CollectedAlbumsAdapter extends BaseAdapter {

    private List<CollectedAlbum> mCollectedAlbums;
    private final Context mContext;

    public CollectedAlbumsAdapter(Context mContext, List<CollectedAlbum> albumList) {
        this.mCollectedAlbums = albumList;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows. getItem and getView index the list without checking it.
        return mCollectedAlbums != null ? mCollectedAlbums.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mCollectedAlbums.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // The first use of a row inflates it and stores the holder as the tag; later uses take the
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_collected_albumlist, parent, false);
            holder.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
            holder.albumName = (TextView) convertView.findViewById(R.id.album_name);
            holder.artist = (TextView) convertView.findViewById(R.id.artist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CollectedAlbum gridItem = mCollectedAlbums.get(position);

        holder.albumName.setText(gridItem.getName());

        holder.artist.setText(gridItem.getArtistname());

        // The "@!150" suffix is appended to the image URL unchanged; the default cover shows until
        // the load finishes.
        PicassoHelper.with().load(gridItem.getImgurl() + "@!150")
                .placeholder(R.drawable.album_cover_default)
                .into(holder.albumCover);
        final CollectedAlbum item = gridItem;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // comeFrom is read at tap time, not bind time, so a change takes effect without
                // rebinding. equals is called on it, so it must be non-null.
                if (BaseActivity.comeFrom.equals("addMusic")) {
                    // When adding music, the album id is passed as a Long along with a fixed 0 to
                    // the chooser screen.
                    UIHelper.startChooseMusicToPlaylistActivity(mContext, Long.valueOf(item.getAlbumId()), 0);
                } else {
                    UIHelper.startAlbumDetailActivity(mContext, item.getAlbumId());
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        ImageView albumCover;
        TextView albumName;
        TextView artist;
    }
}
