/*
 * Hosts the shop SDK's web browser, loads a fixed storefront page and wires three SDK events to
 * the app. A login event fetches a token from the app's server and syncs it into the browser. A
 * chooser event starts an activity for a result, which onActivityResult hands back to the browser.
 * A share event sends the item's text through a plain-text ACTION_SEND intent. The isShield
 * argument, passed through newInstance and read in onCreate, only removes the browser's bottom
 * margin.
 */
package com.lannero.music.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.R;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.base.BaseFragment;
import com.youzan.sdk.YouzanToken;
import com.youzan.sdk.event.AbsAuthEvent;
import com.youzan.sdk.event.AbsChooserEvent;
import com.youzan.sdk.event.AbsShareEvent;
import com.youzan.sdk.model.goods.GoodsShareModel;
import com.youzan.sdk.web.plugin.YouzanBrowser;
import com.youzan.sdk.web.plugin.YouzanClient;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class YZShopFragment extends BaseFragment {

    private static final String TAG = YZShopFragment.class.getSimpleName();
    private static final String ARGS_IS_SHILED = "isShield";
    private boolean isShieldMode;
    private YouzanBrowser mYzBrowser;
    private YouzanToken token;

    /**
     * The flag travels in the arguments Bundle so it is restored when the system recreates the
     * fragment; onCreate reads it back.
     */
    public static YZShopFragment newInstance(boolean isShield) {
        YZShopFragment fragment = new YZShopFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARGS_IS_SHILED, isShield);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments isShieldMode stays false and the layout's margin is kept.
        if (null != args) {
            isShieldMode = args.getBoolean(ARGS_IS_SHILED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_yzshop, container, false);
        mYzBrowser = (YouzanBrowser) view.findViewById(R.id.webview);
        if (isShieldMode) {
            // The cast requires the browser's parent in the layout to be a FrameLayout;
            // setLayoutParams must be called again for the changed margin to take effect.
            FrameLayout.LayoutParams mYzBrowserParams = (FrameLayout.LayoutParams) mYzBrowser.getLayoutParams();
            mYzBrowserParams.bottomMargin = 0;
            mYzBrowser.setLayoutParams(mYzBrowserParams);
        }
        // The subscriptions are made before the page loads, so events raised by the page already
        // have handlers.
        setupYouzanView(mYzBrowser);
        String url = "https://wap.koudaitong.com/v2/showcase/homepage?alias=YOUR_SHOP_ALIAS";
        mYzBrowser.loadUrl(url);
        return view;
    }

    private void setupYouzanView(YouzanClient youzanClient) {
        youzanClient.subscribe(new AbsAuthEvent() {
            /**
             * 用户登录事件处理，需要连接自己的服务器执行和有赞账号的登录或者注册操作
             */
            @Override
            public void call(final View view, boolean b) {
                // The login URL is fetched with GET, and the response body is parsed as JSON into
                // a token that is stored in the token field and synced into the view that raised
                // the event. A failed request does nothing, and JSON that cannot be parsed is only
                // printed.
                String url = HttpHelper.getYouZanLoginUrl();
                Log.e(TAG, "onCreateView: "+url );
                OkHttpClientManager.stringGetRequest(url, "youzanlogin", new OkHttpClientManager.StringResultCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(Call call, String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            token = new YouzanToken(jsonObject);
                            YouzanClient browser = (YouzanClient) view;
                            browser.sync(token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        youzanClient.subscribe(new AbsChooserEvent() {
            @Override
            public void call(View view, Intent chooserIntent,
                             int requestCode) throws ActivityNotFoundException {
                // Throws ActivityNotFoundException when no app handles the chooser intent. It is
                // declared here rather than caught. The result comes back in onActivityResult.
                startActivityForResult(chooserIntent, requestCode);
            }
        });
        youzanClient.subscribe(new AbsShareEvent() {
            @Override
            public void call(View view, GoodsShareModel goodsShareModel) {
                // Joins description and link with one space, so a description D and a link L give
                // "D L" as the shared text.
                String extShareContent = String.format("%s %s",
                        goodsShareModel.getDesc(), goodsShareModel.getLink());
                // 通过 Intent.Action_SEND 进行分享
                Intent extShareIntent = new Intent();
                extShareIntent.setAction(Intent.ACTION_SEND);
                extShareIntent.putExtra(Intent.EXTRA_TEXT, extShareContent);
                extShareIntent.putExtra(Intent.EXTRA_SUBJECT, goodsShareModel.getTitle());
                // FLAG_ACTIVITY_NEW_TASK starts the share target in a task of its own.
                extShareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                extShareIntent.setType("text/plain");
                startActivity(extShareIntent);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The browser hands a chosen file back to the page that asked for it.
        mYzBrowser.isReceiveFileForWebView(requestCode, data);
    }

    /**
     * Returns what pageGoBack reports, so the outcome depends on whether the browser page could
     * step back in its own history.
     */
    @Override
    public boolean onBackPressed() {
        return mYzBrowser.pageGoBack();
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
