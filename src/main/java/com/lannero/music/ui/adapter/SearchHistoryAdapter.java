package com.lannero.music.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannero.music.R;
import com.lannero.music.db.SearchHistory;

import java.util.ArrayList;
import java.util.List;

/**
 * The search-history grid of SearchActivity: one keyword per cell. SearchActivity searches the
 * tapped keyword and clears the history; this adapter only shows it.
 */
public class SearchHistoryAdapter extends BaseAdapter {
    private final Context mContext;
    private List<SearchHistory> items;

    public SearchHistoryAdapter(Context context, List<SearchHistory> items) {
        this.mContext = context;
        this.items = items;
    }

    /**
     * Shows the given list itself, so the caller's later changes to it (e.g. clear) show on the
     * next notifyDataSetChanged.
     */
    public void setDataSource(List<SearchHistory> items) {
        this.items = items == null ? new ArrayList<SearchHistory>() : items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public SearchHistory getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_history, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_search_history)).setText(items.get(position).getHistory());
        return convertView;
    }
}
