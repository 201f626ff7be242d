/*
 * Binds a Footer item to the shared loading footer layout. The footer's isLoading() decides which
 * of two views is visible.
 */
package com.lannero.music.ui.adapter.binder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lannero.music.R;
import com.lannero.music.bean.common.Footer;

import me.drakeet.multitype.ItemViewBinder;

public class FooterBinder extends ItemViewBinder<Footer, FooterBinder.ViewHolder> {


    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_common_footer_loading, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, Footer footer) {
        // Exactly one of the two views is visible after each bind. Both are set every time, since
        // a recycled holder may keep the previous footer's state.
        if (footer.isLoading()) {
            holder.loadingView.setVisibility(View.VISIBLE);
            holder.barPlaceView.setVisibility(View.GONE);
        } else {
            holder.loadingView.setVisibility(View.GONE);
            holder.barPlaceView.setVisibility(View.VISIBLE);
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout loadingView;
        View barPlaceView;

        ViewHolder(View root) {
            super(root);
            loadingView = root.findViewById(R.id.ll_loading);
            barPlaceView = root.findViewById(R.id.view_bar_place);

        }
    }
}
