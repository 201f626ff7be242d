/*
 * Adapts a list of albums for an AdapterView, reusing recycled rows through a ViewHolder kept in
 * the view's tag. Each row shows the album name, artist and a cover loaded through PicassoHelper.
 * Tapping a row opens the album detail for its id and logs the tap.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannero.music.Network.PicassoHelper;
import com.lannero.music.R;
import com.lannero.music.bean.online.Album;
import com.lannero.music.ui.UIHelper;

import java.util.List;

@Deprecated
public class CategoryAlbumListAdapter extends BaseAdapter {
    /**
     * getView and getItem index this list directly, while getCount alone treats null as empty.
     */
    private final List<Album> items;
    private final Context mContext;

    private static final String TAG = "AlbumlistAdapter";

    public CategoryAlbumListAdapter(Context mContext, List<Album> items) {
        this.items = items;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public String getItem(int position) {
        // This returns the album's name, not the Album object.
        return items.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        final Album gridItem = items.get(position);

        // A new row is inflated and its holder is stored as the tag. A recycled row takes its
        // holder back from the tag, which skips the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_albumlist, parent, false);
            holder.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
            holder.albumName = (TextView) convertView.findViewById(R.id.album_name);
            holder.artist = (TextView) convertView.findViewById(R.id.artist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A non-null cn_name wins, even when it is empty; only null falls back to getName.
        if (gridItem.getCn_name() != null) {
            holder.albumName.setText(gridItem.getCn_name());
        } else {
            holder.albumName.setText(gridItem.getName());
        }
        holder.artist.setText(gridItem.getArtist());

        // The "@!150" suffix is appended to the small image path unchanged.
        PicassoHelper.with().load(gridItem.getSmallimg() + "@!150")
                .placeholder(R.drawable.album_cover_default)
                .into(holder.albumCover);
        // The listener is replaced on every bind, so a recycled view opens the album bound to it
        // now.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startAlbumDetailActivity(mContext, gridItem.getId());
                Log.d(TAG, "onClick: " + gridItem.getName() + gridItem.getId());
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView albumCover;
        TextView albumName;
        TextView artist;
    }
}
