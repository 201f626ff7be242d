/*
 * Feeds a ListView from a mixed list: each GroupItem becomes a tappable row whose click listener,
 * set in getView, sends album groups to the album list and every other group to the artist group
 * screen. Any other object is shown as its text and cannot be tapped. The list is held by
 * reference, so the caller's changes show after notifyDataSetChanged.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.GroupItem;
import com.lannero.music.ui.UIHelper;

import java.util.ArrayList;

/**
 * Rows of the category page (CategoryActivity): one catalogue group per row. An album group
 * (type 4, set by CategoryActivity) opens its album list; any other group is an artist group and
 * opens its artists.
 */
public class DiscoverListAdapter extends BaseAdapter {
    /**
     * Only this exact value leads to the album list; every other type, including unknown ones, is
     * treated as an artist group.
     */
    public static final int TYPE_ALBUM_GROUP = 4;
    private final Context mContext;
    private final ArrayList<Object> items;

    public DiscoverListAdapter(Context context, ArrayList<Object> items) {
        this.mContext = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is never asked for a position.
        return items == null ? 0 : items.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_discover_group, parent, false);
        }
        Object item = items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_discover_group_name);
        if (!(item instanceof GroupItem)) {
            name.setText(String.valueOf(item));
            // A recycled row may still carry an earlier group's listener; clearing it stops a
            // plain-text row from opening that group.
            convertView.setOnClickListener(null);
            return convertView;
        }
        final GroupItem group = (GroupItem) item;
        name.setText(group.getName());
        // The listener is rebuilt on every bind so it captures this position's group, not the
        // group the recycled view was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (group.getType() == TYPE_ALBUM_GROUP) {
                    UIHelper.startCategoryAlbumListActivity(mContext, group.getId(), group.getName(), "Album", false);
                } else {
                    UIHelper.startArtistGroupDetailActivity(mContext, group);
                }
            }
        });
        return convertView;
    }
}
