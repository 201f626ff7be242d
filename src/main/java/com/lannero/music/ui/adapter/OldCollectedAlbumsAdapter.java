/*
 * Backs a ListView-style AdapterView with a list of Album records, showing each album's name,
 * artists and cover image, and opening the album detail screen on tap. getView reuses recycled row
 * views through a ViewHolder stored in the view's tag, so findViewById runs only when a row is
 * first inflated.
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
import com.lannero.music.db.Album;
import com.lannero.music.ui.UIHelper;

import java.util.List;

public class OldCollectedAlbumsAdapter extends BaseAdapter {
    private List<Album> items;
    private final Context mContext;

    public OldCollectedAlbumsAdapter(Context context, List<Album> items) {
        this.items = items;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Recycled rows already carry their ViewHolder in the tag; new rows inflate the layout and
        // store a fresh holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_albumlist, parent, false);
            holder.albumCover = (ImageView) convertView
                    .findViewById(R.id.album_cover);
            holder.albumName = (TextView) convertView
                    .findViewById(R.id.album_name);
            holder.artist = (TextView) convertView.findViewById(R.id.artist);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Album item = items.get(position);
        holder.albumName.setText(item.getName());
        holder.artist.setText(item.getArtists());
        PicassoHelper
                .with()
                .load(item.getSmallimg() + "@!150")
                .placeholder(R.drawable.album_cover_default)
                .into(holder.albumCover);

        // A new listener is set on every bind, so a recycled row opens the album it now shows,
        // captured through the final item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIHelper.startAlbumDetailActivity(mContext,item.getId());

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
