package com.lannero.music.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.lannero.music.R;

/**
 * The footer row of a paged ListView: a spinner with "loading" while more pages may come
 * (Status.loading); in finish mode (Status.finish) the row is empty.
 */
public class ListFooter {

    public enum Status {
        loading, finish
    }

    private final View content;
    private Status status = Status.loading;

    private ListFooter(View footerView) {
        content = footerView.findViewById(R.id.ll_footer_loading);
    }

    /**
     * Adds a new footer, in loading mode, to the list.
     */
    public static ListFooter initListFooter(Context context, ListView listView) {
        View footerView = LayoutInflater.from(context).inflate(R.layout.list_footer, listView, false);
        listView.addFooterView(footerView, null, false);
        ListFooter footer = new ListFooter(footerView);
        footer.setLoadingMode();
        return footer;
    }

    public void setLoadingMode() {
        status = Status.loading;
        content.setVisibility(View.VISIBLE);
    }

    public void setFinishMode() {
        status = Status.finish;
        content.setVisibility(View.GONE);
    }

    public Status getStatus() {
        return status;
    }
}
