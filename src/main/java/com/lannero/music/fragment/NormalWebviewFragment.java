/*
 * Builds a fragment from a URL and a shield flag stored in its arguments, then shows that URL in a
 * NeverClickWebView with JavaScript and DOM storage turned on. onAttach takes the click listener
 * from the host, and onCreate reads the arguments. findViews looks up the web view from rootView,
 * and setViewListener and processExtraData both use it, so findViews must run before them.
 * onDestroyView destroys the web view.
 */
package com.lannero.music.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.lannero.music.R;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.widget.NeverClickWebView;

/**
 * A web page the user can look at but not use (the shop for a guest): the page keeps no touches
 * and a tap is reported to the host's OnWebViewClickListener, which asks the user to log in.
 * In shield mode the page also covers the space of the playing bar.
 */
public class NormalWebviewFragment extends BaseFragment {
    /**
     * Keys under which newInstance stores the arguments and onCreate reads them back.
     */
    private static final String ARGS_URL = "url";
    private static final String ARGS_IS_SHIELD = "isShield";
    private String url;
    private boolean isShieldMode;
    private NeverClickWebView mWebView;
    /**
     * Stays null when the host does not implement the interface; taps are then dropped.
     */
    private OnWebViewClickListener mListener;

    public interface OnWebViewClickListener {
        void onWebViewClick();
    }

    public static NormalWebviewFragment newInstance(String url, boolean isShield) {
        NormalWebviewFragment fragment = new NormalWebviewFragment();
        Bundle args = new Bundle();
        args.putString(ARGS_URL, url);
        args.putBoolean(ARGS_IS_SHIELD, isShield);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements OnWebViewClickListener becomes the listener.
        if (context instanceof OnWebViewClickListener) {
            mListener = (OnWebViewClickListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // A fragment created without newInstance has no arguments, so url stays null and
        // isShieldMode stays false.
        if (args != null) {
            url = args.getString(ARGS_URL);
            isShieldMode = args.getBoolean(ARGS_IS_SHIELD);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is the BaseFragment field that findViews reads, so it is assigned before
        // delegating to super.
        rootView = inflater.inflate(R.layout.fragment_normal_webview, container, false);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void findViews() {
        mWebView = (NeverClickWebView) rootView.findViewById(R.id.wv_normal);
        if (isShieldMode) {
            // The cast requires the web view's parent in the layout to be a FrameLayout; any other
            // parent makes it throw ClassCastException.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mWebView.getLayoutParams();
            // Clearing the margin set by the layout lets the page reach the bottom of the
            // container.
            params.bottomMargin = 0;
            mWebView.setLayoutParams(params);
        }
    }

    @Override
    public void setViewListener() {
        mWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onWebViewClick();
                }
            }
        });
    }

    @Override
    public void processExtraData() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this view, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // With a null url the web view is set up but stays blank.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        // Destroys the web view to release its resources; mWebView must not be used after this.
        mWebView.destroy();
        super.onDestroyView();
    }
}
