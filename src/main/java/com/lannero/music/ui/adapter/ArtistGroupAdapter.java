/*
 * Shows a plain list of artist group names, one text row per group, reusing row views through a
 * holder stored in each view's tag.
 */
package com.lannero.music.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.ArtistGroupItem;

import java.util.List;

public class ArtistGroupAdapter extends BaseAdapter {
    private List<ArtistGroupItem> items;
    private Activity activity;

    public ArtistGroupAdapter(Activity activity, List<ArtistGroupItem> items) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // items must be non-null; there is no empty fallback as in the null-checking adapters.
        return items.size();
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
        ViewHolder holder;
        // A fresh row inflates the layout and caches its name view in a holder. A recycled row
        // reuses that holder, so only the text changes per position.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_artist_group, parent, false);
            holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = items.get(position).getName();
        holder.tv_group_name.setText(name);
        return convertView;

    }

    class ViewHolder {
        TextView tv_group_name;
    }
}
