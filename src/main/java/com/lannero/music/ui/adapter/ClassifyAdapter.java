/*
 * Lists category groups; each row shows the group name and an ItemRecommend widget filled with
 * that group's albums. Albums come from a SparseArray keyed by row position that setAlbums
 * supplies later, and setAlbums triggers a redraw. Until then, or for positions it does not cover,
 * each widget is given null data.
 */
package com.lannero.music.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.bean.online.Album;
import com.lannero.music.bean.online.GroupItem;
import com.lannero.music.widget.ItemRecommend;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {

    private List<GroupItem> data;
    private Context context;
    /**
     * Keyed by row position; it stays null until setAlbums is called.
     */
    private SparseArray<List<Album>> albums;

    public ClassifyAdapter(List<GroupItem> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        // data must be non-null, since there is no null check here.
        return data.size();
    }

    @Override
    public GroupItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recommend_music, null);

            mHolder.tv_category_name = (TextView) convertView.findViewById(R.id.tv_category_name);
            mHolder.itemRecommend = (ItemRecommend) convertView.findViewById(R.id.custom_item);
            mHolder.ll_classify_title = convertView.findViewById(R.id.ll_classify_title);
            convertView.setTag(mHolder);
        }
        // Both new and recycled rows read their holder back from the tag at this point.
        mHolder = (ViewHolder) convertView.getTag();
        mHolder.tv_category_name.setText(getItem(position).getName());
        // albums may be unset or shorter than data; then the ItemRecommend is given null so a
        // recycled row drops its earlier data. SparseArray.get returns null for a missing key.
        if(albums!=null && albums.size() > position) {
            mHolder.itemRecommend.setDataSource(albums.get(position));
        } else {
            mHolder.itemRecommend.setDataSource(null);
        }
        // Position and data are handed to the widget before refreshDataSource is called.
        mHolder.itemRecommend.setSwitch(position);
        mHolder.itemRecommend.refreshDataSource();
        mHolder.ll_classify_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GroupItem item = data.get(position);
            }
        });
        return convertView;
    }

    /**
     * notifyDataSetChanged reruns getView for the visible rows, so each ItemRecommend picks up its
     * albums from the new array.
     */
    public void setAlbums(SparseArray<List<Album>> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tv_category_name;
        ItemRecommend itemRecommend;
        View ll_classify_title;
    }
}
