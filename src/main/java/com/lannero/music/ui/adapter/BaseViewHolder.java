/*
 * Base RecyclerView holder that caches child view lookups by id and leaves binding to subclasses
 * through setUpView.
 */
package com.lannero.music.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public abstract class BaseViewHolder<T> extends RecyclerView.ViewHolder{
    public View mItemView;
    private SparseArray<View> views;

    public BaseViewHolder(View itemView) {
        super(itemView);
        views=new SparseArray<View>();
        mItemView=itemView;
    }

    /**
     * The first request for an id searches the item view and stores the result; later requests
     * return the cached view.
     */
    public View getView(int id){
        View v=views.get(id);
        if (v==null){
            v=mItemView.findViewById(id);
            views.put(id, v);
        }
        return v;
    }

    public abstract void setUpView(T item,int position,RecyclerView.Adapter adapter);

}
