package com.lannero.music.widget.slideview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.lannero.music.Network.PicassoHelper;
import com.squareup.picasso.RequestCreator;

/**
 * One slide of an InfiniteIndicatorLayout: an image URL, a picture shown while it loads or when
 * it is missing, a click listener and a Bundle for the caller's own data. Subclasses build the
 * slide's view; getView may be called more than once, each call giving a new view.
 */
public abstract class BaseSliderView {
    protected final Context mContext;
    private final Bundle mBundle = new Bundle();
    private String mUrl;
    private int mEmptyImageRes;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    public BaseSliderView showImageResForEmpty(int resId) {
        mEmptyImageRes = resId;
        return this;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract View getView();

    /**
     * Makes a tap on view report this slide, and loads the image into target.
     */
    protected void bindEventAndShow(View view, ImageView target) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
        if (TextUtils.isEmpty(mUrl)) {
            if (mEmptyImageRes != 0) {
                target.setImageResource(mEmptyImageRes);
            }
            return;
        }
        RequestCreator request = PicassoHelper.with().load(mUrl);
        if (mEmptyImageRes != 0) {
            request.placeholder(mEmptyImageRes).error(mEmptyImageRes);
        }
        request.into(target);
    }
}
