/*
 * Shop screen that shows the shop fragment to logged-in users and a plain web page otherwise.
 * onCreate picks the fragment only when the container is empty, and a dismissPopupWindow broadcast
 * swaps in the shop fragment. When the web view fragment reports a click a login popup opens, and
 * onResume closes it again.
 */
package com.lannero.music.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import com.lannero.music.R;
import com.lannero.music.app.Status;
import com.lannero.music.fragment.NormalWebviewFragment;
import com.lannero.music.fragment.YZShopFragment;
import com.lannero.music.ui.base.BaseFragment;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.util.ActivityUtils;

public class ShopActivity extends TranslucentStatusBarPlayingBarActivity implements NormalWebviewFragment.OnWebViewClickListener {
    private LoginPopupWindow loginPopupWindow;

    /**
     * On the dismissPopupWindow action the container is switched to the shop fragment, whatever it
     * showed before.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.lannero.music.receiver.dismissPopupWindow":
                    replaceFragment();
                    break;
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentManager fragmentManager = getSupportFragmentManager();
        // A fragment restored into the container after recreation is kept, so a second one is
        // never stacked on top of it.
        if (fragmentManager.findFragmentById(R.id.container) == null) {
            BaseFragment shopFragment;
            String url;
            if (Status.hasLogined()) {
                shopFragment = YZShopFragment.newInstance(false);
            } else {
                // Logged-out users get a fixed shop web page in a plain web view fragment.
                url = "https://wap.koudaitong.com/v2/showcase/homepage?alias=73yxe5jv";
                shopFragment = NormalWebviewFragment.newInstance(url, false);
            }
            ActivityUtils.addFragmentToActivity(getSupportFragmentManager(), shopFragment,
                    R.id.container);
        }
        // The popup is built once per onCreate and then reused by onWebViewClick and onResume.
        loginPopupWindow = new LoginPopupWindow(activity, background_layout, pg);
    }

    private void replaceFragment() {
        BaseFragment shopFragment;
        shopFragment = YZShopFragment.newInstance(false);
        ActivityUtils.replaceFragment(getSupportFragmentManager(), shopFragment,
                R.id.container);
    }

    @Override
    public void onWebViewClick() {
        if(loginPopupWindow != null){
            loginPopupWindow.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(loginPopupWindow != null){
            // Coming back to this screen always closes any login popup that was left open.
            loginPopupWindow.disMiss();
        }
    }
}
