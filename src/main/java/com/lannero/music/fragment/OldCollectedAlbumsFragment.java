/*
 * Lists the albums returned by DBManager.getAllAlbums in a ListView through
 * OldCollectedAlbumsAdapter, which is given the fragment's own items list. The root view is
 * inflated once and kept when the view is recreated. loadData runs on each resume: it refills the
 * same list in place, hides the progress container and notifies the adapter.
 */
package com.lannero.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lannero.music.R;
import com.lannero.music.db.Album;
import com.lannero.music.helper.DBManager;
import com.lannero.music.interf.Loadable;
import com.lannero.music.ui.adapter.OldCollectedAlbumsAdapter;
import com.lannero.music.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A guest's collected albums, kept in the local database (db.Album). The list is read again on
 * every resume, so albums collected or removed elsewhere show when the user comes back; after a
 * login CollectedMusicsActivity uploads them and shows the server's list instead.
 */
public class OldCollectedAlbumsFragment extends BaseFragment implements Loadable {
    private ListView listView;
    private LinearLayout progressContainer;
    /**
     * The adapter holds this same list, so it is cleared and refilled rather than replaced;
     * notifyDataSetChanged only shows data that went into this instance.
     */
    private final List<Album> items = new ArrayList<>();
    private OldCollectedAlbumsAdapter adapter;

    public static OldCollectedAlbumsFragment newInstance() {
        return new OldCollectedAlbumsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates the view and lets BaseFragment set it up. Later calls reuse the
        // kept view, detaching it from its old parent first, because a view with a parent cannot
        // be added again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collected_albums, container, false);
            super.onCreateView(inflater, container, savedInstanceState);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void findViews() {
        progressContainer = (LinearLayout) rootView.findViewById(R.id.progress_container);
        listView = (ListView) rootView.findViewById(android.R.id.list);
        // The adapter wraps items directly, so every change loadData makes to the list is what it
        // displays.
        adapter = new OldCollectedAlbumsAdapter(getActivity(), items);
        listView.setAdapter(adapter);
    }

    @Override
    public void setViewListener() {
    }

    @Override
    public void processExtraData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs the views from findViews; this holds because onResume follows onCreateView.
        loadData();
    }

    @Override
    public void loadData() {
        // A synchronous database read on the calling thread, which here is the main thread.
        List<Album> albums = DBManager.getInstance().getAllAlbums();
        items.clear();
        // A null result leaves the list empty instead of failing.
        if (albums != null) {
            items.addAll(albums);
        }
        // The spinner is hidden even when no albums were found.
        progressContainer.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
