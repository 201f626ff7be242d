package com.lannero.music.ui.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannero.music.interf.BaseViewInterface;

/**
 * Base fragment. A subclass sets rootView (usually once, and keeps it across view recreation) and
 * then calls super.onCreateView, which runs findViews, setViewListener and processExtraData on
 * that view.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener, BaseViewInterface {

    protected View rootView;
    protected Activity mAttachedActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mAttachedActivity = (Activity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView != null) {
            findViews();
            setViewListener();
            processExtraData();
        }
        return rootView;
    }

    /**
     * Inflates a layout with no parent, e.g. a list header.
     */
    protected View inflateView(int resId) {
        return LayoutInflater.from(getActivity()).inflate(resId, null);
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /**
     * Posts to the main thread through the attached activity; does nothing once detached.
     */
    public void runOnUiThread(Runnable action) {
        Activity activity = mAttachedActivity != null ? mAttachedActivity : getActivity();
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }

    public Application getApplication() {
        Activity activity = mAttachedActivity != null ? mAttachedActivity : getActivity();
        return activity == null ? null : activity.getApplication();
    }

    /**
     * Called by a host that hands its back key on; true means the fragment consumed it.
     */
    public boolean onBackPressed() {
        return false;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Subclasses that register themselves as click listener override this.
     */
    @Override
    public void onClick(View v) {
    }
}
