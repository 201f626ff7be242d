package com.lannero.music.ui.adapter.common;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannero.music.R;

/**
 * Footer row of a paged RecyclerView, built from item_common_footer_loading. Adapters show its
 * loading view while more pages may come and hide it once the list is complete.
 */
public class CommonLoadingFooterViewHolder extends RecyclerView.ViewHolder {
    private final View loadingView;

    public CommonLoadingFooterViewHolder(View itemView) {
        super(itemView);
        loadingView = itemView.findViewById(R.id.ll_loading);
    }

    public View getLoadingView() {
        return loadingView;
    }
}
