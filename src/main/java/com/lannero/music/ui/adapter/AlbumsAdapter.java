/*
 * Lists album search results in an AdapterView, reusing each row's holder and loading covers
 * through Picasso. Tapping a row either starts choosing music for a playlist or opens the album
 * detail. The choice depends on the static BaseActivity.comeFrom value at the moment of the click.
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
import com.lannero.music.bean.online.search.Album;
import com.lannero.music.ui.UIHelper;
import com.lannero.music.ui.base.BaseActivity;

import java.util.List;

public class AlbumsAdapter extends BaseAdapter {
    private final Context mContext;
    private List<Album> items;

    public AlbumsAdapter(Context context, List<Album> items) {
        this.items = items;
        mContext = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any exception while inflating or binding is caught and discarded, and convertView is
        // returned as it stands at that point.
        try {
            final ViewHolder mHolder;
            // Only a fresh row inflates the layout and caches its child views; recycled rows carry
            // their holder as the tag.
            if (convertView == null) {
                mHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_albumlist, parent, false);
                mHolder.albumCover = (ImageView) convertView.findViewById(R.id.album_cover);
                mHolder.albumName = (TextView) convertView.findViewById(R.id.album_name);
                mHolder.artist = (TextView) convertView.findViewById(R.id.artist);
                convertView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            final Album item = items.get(position);

            mHolder.albumName.setText(item.getName());
            mHolder.albumName.setSelected(true);
            mHolder.artist.setText(item.getArtistname());
            // The cover URL gets a fixed suffix appended, and the default cover shows until the
            // image loads.
            PicassoHelper.with().load(item.getImgurl() + "@!150")
                    .placeholder(R.drawable.album_cover_default)
                    .into(mHolder.albumCover);

            // A new listener is set on every bind, so a recycled row acts on the album it now
            // shows, not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked when tapped, not when bound. With addMusic, the album's content id
                    // and 0 go to the playlist chooser; otherwise the id opens the album detail.
                    if (BaseActivity.comeFrom.equals("addMusic")) { // 从 ‘添加歌曲’ 点击进来
                        UIHelper.startChooseMusicToPlaylistActivity(mContext, item.getContentid(), 0);
                    } else {
                        UIHelper.startAlbumDetailActivity(mContext, item.getContentid());
                    }
                }
            });

        } catch (Exception e) {
        }
        return convertView;
    }

    class ViewHolder {
        ImageView albumCover;
        TextView albumName;
        TextView artist;
    }
}
