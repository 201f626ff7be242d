/*
 * Inflates its layout and gives its RecyclerView a vertical linear layout manager; no adapter is
 * attached and the base-class hooks are empty, so the list stays blank.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.R;
import com.lannero.music.ui.base.BaseFragment;

public class UserDataFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_userdata,container,false);
        // The RecyclerView is looked up here rather than in findViews, which stays empty.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.dataInfo);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        return view;
    }

    @Override
    public void setViewListener() {

    }

    @Override
    public void findViews() {

    }

    @Override
    public void processExtraData() {

    }
}
