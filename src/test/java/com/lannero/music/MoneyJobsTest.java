/*
 * Robolectric tests drive the app's money screens end to end against a shared backend server:
 * wallet, recharge, coupon, album purchase, VIP, bought list, WeChat sharing and web pages. Each
 * signed-in test makes a fresh account through the SMS login in signIn, then seeds balances,
 * gifts, VIP days or purchases through Seeds. Helpers find views by id or type, scroll
 * RecyclerViews until a matching row binds, and read the latest popup, dialog, toast or started
 * intent from Robolectric shadows. They poll with AppDriver.idleUntil so that network round trips
 * can finish. Web screens are driven by calling their JavaScript interfaces by reflection and by
 * handing URLs to their WebViewClients.
 */
package com.lannero.music;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.CookieManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.WechatShareMenu;
import com.lannero.music.ui.activity.ALiH5PayActivity;
import com.lannero.music.ui.activity.BaseWebActivity;
import com.lannero.music.ui.activity.BoughtListActivity;
import com.lannero.music.ui.activity.MagazineWebViewActivity;
import com.lannero.music.ui.activity.ToolbarCaptureActivity;
import com.lannero.music.ui.activity.VIPInfoActivity;
import com.lannero.music.ui.activity.VipWebViewActivity;
import com.lannero.music.ui.activity.WebUrlActivity;
import com.lannero.music.ui.activity.WebViewActivity;
import com.lannero.music.ui.popwindow.BoughtSuccessPopupWindow;
import com.lannero.music.ui.popwindow.LoginPopupWindow;
import com.lannero.music.ui.popwindow.PayWayPopupWindow;
import com.lannero.music.ui.activity.ActivateCouponActivity;
import com.lannero.music.ui.activity.AlbumDetailActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.MobileSMLoginActivity;
import com.lannero.music.ui.activity.ProfileActivity;
import com.lannero.music.ui.activity.WalletActivity;
import com.lannero.music.ui.activity.WalletPresentRecordActivity;
import com.lannero.music.ui.activity.WalletRechargeActivity;
import com.lannero.music.ui.activity.WalletTradeRecordActivity;
import com.lannero.music.util.DataManager;
import com.youzan.sdk.web.plugin.YouzanBrowser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import backend.Seeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Money jobs: wallet, coins, coupons, 24-bit purchases, VIP, bought list, sharing and web pages. */
@RunWith(RobolectricTestRunner.class)
public class MoneyJobsTest {
    /** Each test signs in with a new phone (137 5xxx xxxx), so it gets a new account on the shared server. */
    private static final AtomicInteger PHONES = new AtomicInteger();
    /**
     * Backend from AppDriver.backend(), read again before each test; tests read SMS codes from it,
     * seed data into it and build expected URLs from its base URL.
     */
    private BackendServer server;
    /**
     * Home screen from the latest launch, set by signIn or by a test's own launchHome;
     * openPricedAlbum, backFromWeChat and the taps on home's avatar navigate from it, so one of
     * those must run first.
     */
    private Main2Activity home;

    @Before
    public void setUp() {
        server = AppDriver.backend();
    }

    @After
    public void endTest() {
        // JUnit runs this after every test, whether it passed or failed, so AppDriver's teardown
        // always happens.
        AppDriver.endTest();
    }

    /** From the launcher: home, avatar, profile, login popup, SMS login with the code the server sent. */
    private ProfileActivity signIn() {
        // A fresh launch each time puts a new home screen in the field, and login starts from its
        // avatar.
        home = AppDriver.launchHome();
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        // Signed out, tapping the profile avatar shows the login popup; the test ticks its check
        // box, then picks phone login, which should start MobileSMLoginActivity.
        profile.findViewById(R.id.circleview).performClick();
        View popup = latestPopup().getContentView();
        popup.findViewById(R.id.check_box).performClick();
        popup.findViewById(R.id.phone_login).performClick();
        MobileSMLoginActivity login = AppDriver.follow(profile, MobileSMLoginActivity.class);
        // Counter value 1 gives 13750000001; the seven zero-padded digits keep every number at 11
        // digits up to 9,999,999 sign-ins, so each test gets a distinct account.
        String phone = String.format("1375%07d", PHONES.incrementAndGet());
        ((EditText) login.findViewById(R.id.edt_mobile_num)).setText(phone);
        login.findViewById(R.id.btn_get_code).performClick();
        // The code is read from the server, not typed by hand, and polling waits until the server
        // has recorded one for this phone after the app's request.
        AppDriver.idleUntil("sms code", () -> server.lastSmsCode(phone) != null);
        ((EditText) login.findViewById(R.id.edt_identifying_code)).setText(server.lastSmsCode(phone));
        login.findViewById(R.id.btn_login).performClick();
        // Login finishing its activity marks success; account() then reads the stored account, and
        // the profile returned is the one opened before login.
        AppDriver.idleUntil("signed in", login::isFinishing);
        return profile;
    }

    private static String account() {
        // Account number of the signed-in user as DataManager holds it; tests use it to seed
        // server data and to check web headers and cookies.
        return DataManager.getInstance().getAccountno();
    }

    /**
     * Clicks the view, then waits through AppDriver.follow for the given activity to be started
     * from the source activity, and returns that new screen.
     */
    private static <T extends Activity> T tap(Activity from, int id, Class<T> to) {
        from.findViewById(id).performClick();
        return AppDriver.follow(from, to);
    }

    private static PopupWindow latestPopup() {
        // Latest PopupWindow the application showed, even if it has been dismissed since; callers
        // check isShowing or its type where that matters.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void waitText(View root, int id, String expected) {
        // The null check keeps polling while the view is not inflated yet; equals, not contains,
        // keeps "5.00" from matching inside "35.00".
        AppDriver.idleUntil(expected, () -> root.findViewById(id) != null && text(root, id).equals(expected));
    }

    private static void waitToast(String expected) {
        // Calling equals on expected means a null latest toast, when none has been shown yet, just
        // keeps polling instead of throwing.
        AppDriver.idleUntil("toast " + expected, () -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls the list until a row holds a view with the id (and the text, if given); returns that view. */
    private static View inList(RecyclerView list, int id, String text) {
        // A one-slot array lets the lambda pass the found view back out, since a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        // Each poll rescans the whole list, so rows that arrive with a later server answer are
        // still found.
        AppDriver.idleUntil("row with " + text, () -> (found[0] = scan(list, id, text)) != null);
        return found[0];
    }

    private static View scan(RecyclerView list, int id, String text) {
        // The adapter is read again at every step because it is null until one is set, and its
        // count may change during the scan.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to the position and idling 100 ms lets layout bind a holder for it; a
            // position still without a holder is skipped.
            list.scrollToPosition(i);
            AppDriver.idleFor(100);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            View view = holder == null ? null : holder.itemView.findViewById(id);
            // With text null any view with the id matches; otherwise the view is cast to TextView,
            // so the id must name a TextView.
            if (view != null && (text == null || text.equals(((TextView) view).getText().toString()))) {
                return view;
            }
        }
        // Null makes inList poll again.
        return null;
    }

    /**
     * Matches the first bound row that has a view with the id, whatever its text.
     */
    private static View inList(RecyclerView list, int id) {
        return inList(list, id, null);
    }

    /** The first view of the type under root. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself is tested first, then each child in index
        // order, so the result is the first match in layout order.
        if (type.isInstance(root)) {
            return (T) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // A leaf that is not of the type, or a group with no match, gives null.
        return null;
    }

    /** The host's part: a WeChat app on the device, signed and versioned as the WeChat SDK checks. */
    private static void installWeChat() {
        // Registers a package in the shadow PackageManager so the app sees WeChat installed; the
        // signature is read by reflection from the SDK's own WX_APP_SIGNATURE constant, so it
        // equals whatever the SDK compares against.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(MoneyJobsTest.class.getClassLoader(), "com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // The version meta-data is the SDK's own Build.SDK_INT, so an installed-version check
        // against this SDK passes.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", com.tencent.mm.opensdk.constants.Build.SDK_INT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The web engine of a screen (the system WebView, also inside the X5 one). */
    private static android.webkit.WebView engine(Activity screen) {
        // Searching from the decor view covers the whole window, toolbar and content alike.
        return find(screen.getWindow().getDecorView(), android.webkit.WebView.class);
    }

    /** Calls a method of a page's JavaScript interface, as the page's script would. */
    private static void pageCalls(android.webkit.WebView engine, String bridge, String method, String... args) {
        // Every argument is passed as a String parameter, so only interface methods whose
        // parameters are all Strings, such as send and doAction here, can be called.
        ClassParameter<?>[] params = new ClassParameter<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            params[i] = ClassParameter.from(String.class, args[i]);
        }
        // Looks up the object the app registered under the bridge name with addJavascriptInterface
        // and invokes the method on it by reflection, as the page script would.
        ReflectionHelpers.callInstanceMethod(shadowOf(engine).getJavascriptInterface(bridge), method, params);
    }

    private static Intent nextStarted() {
        Intent[] next = new Intent[1];
        // Reading the next started intent removes it from the shadow's queue, so each started
        // activity is returned once; polling waits for one to appear.
        AppDriver.idleUntil("an activity started", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Home, discover page, the "母带专区" row (albums 102 高山流水 at 30 coins, 104, 107): its first album. */
    private AlbumDetailActivity openPricedAlbum() {
        // Finds the category title by its text in the discover list, then climbs two parents to
        // the row container that holds the row's own album list.
        View title = inList(StartJobTest.discoverList(StartJobTest.discover(home)), R.id.tv_album_category_name, "母带专区");
        RecyclerView albums = ((View) title.getParent().getParent()).findViewById(R.id.rv_album);
        // The nested list fills after its own layout, so the test waits for a child before
        // clicking the first album.
        AppDriver.idleUntil("albums of the row", () -> albums.getChildCount() > 0);
        albums.getChildAt(0).performClick();
        // The detail screen is started from home, so follow watches home rather than the discover
        // page.
        return AppDriver.follow(home, AlbumDetailActivity.class);
    }

    // ---------------------------------------------------------------- wallet

    @Test
    public void walletShowsBalanceTradesAndGifts() {
        // Seeds come after sign in because only then does the account exist; 30 paid coins plus 5
        // gift coins make the 35.00 total, shown beside 30.00 bought and 5.00 present.
        ProfileActivity profile = signIn();
        Seeds.balance(server, account(), 30);
        Seeds.gift(server, account(), 5, 10);
        WalletActivity wallet = tap(profile, R.id.cl_wallet, WalletActivity.class);
        View screen = wallet.getWindow().getDecorView();
        // Polls because the wallet loads its balances from the server after opening.
        waitText(screen, R.id.tv_balance_count, "35.00");
        assertEquals("30.00", text(screen, R.id.tv_bought_count));
        assertEquals("5.00", text(screen, R.id.tv_present_count));

        WalletTradeRecordActivity trades = tap(wallet, R.id.rl_trade_record, WalletTradeRecordActivity.class);
        // The seeded 30.00 appears as a trade row, and the gift appears in the present record as
        // "活动赠送".
        inList(trades.findViewById(R.id.recycler_view), R.id.tv_goods_price, "30.00");
        WalletPresentRecordActivity gifts = tap(wallet, R.id.rl_present_record, WalletPresentRecordActivity.class);
        inList(gifts.findViewById(R.id.recycler_view), R.id.tv_goods_name, "活动赠送");
    }

    @Test
    public void newAccountSeesEmptyTradeRecords() {
        WalletActivity wallet = tap(signIn(), R.id.cl_wallet, WalletActivity.class);
        WalletTradeRecordActivity trades = tap(wallet, R.id.rl_trade_record, WalletTradeRecordActivity.class);
        // A new account has no trades, so the list's empty view must become visible.
        AppDriver.idleUntil("empty view", () -> AppDriver.shown(trades.findViewById(R.id.rl_empty)));
    }

    @Test
    public void guestWalletTapAsksToSignIn() {
        // No sign-in here, so there is no account and the wallet tap shows the login popup instead
        // of opening the wallet.
        home = AppDriver.launchHome();
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        profile.findViewById(R.id.cl_wallet).performClick();
        assertTrue(latestPopup() instanceof LoginPopupWindow && latestPopup().isShowing());
        // Idling 100 ms gives any delayed start time to happen before asserting that none did.
        AppDriver.idleFor(100);
        assertEquals(null, shadowOf(profile).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- top up (unpaid)

    @Test
    public void topUpByAlipayEndsUnpaid() {
        WalletActivity wallet = tap(signIn(), R.id.cl_wallet, WalletActivity.class);
        // Waits until the wallet has stored the fetched balance 0 under "CB"; the -1 default means
        // nothing stored yet.
        AppDriver.idleUntil("wallet loaded", () -> DataManager.getInstance().getFloat("CB", -1) == 0);
        WalletRechargeActivity recharge = tap(wallet, R.id.tv_recharge, WalletRechargeActivity.class);
        RecyclerView grid = recharge.findViewById(R.id.recycler_view);
        // Picks the tile showing 32 coins; findContainingItemView climbs from the count text to
        // the clickable tile, whose price the sheet then shows as 30.00.
        grid.findContainingItemView(inList(grid, R.id.tv_hifi_coin_count, "32")).performClick();
        inList(grid, R.id.tv_buy_now).performClick();
        View sheet = latestPopup().getContentView();
        assertEquals("30.00", text(sheet, R.id.tv_price));
        sheet.findViewById(R.id.iv_ali_pay).performClick();
        ALiH5PayActivity pay = AppDriver.follow(recharge, ALiH5PayActivity.class);
        android.webkit.WebView page = engine(pay);
        // The order page comes from the test server, and its URL carries the order number after
        // "order=".
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/web/pay/alipay?order="));
        // The order page hands over to Alipay's cashier; the Alipay stand-in answers unpaid.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://mclient.alipay.com/cashier/mobilepay.htm");
        // The failure is toasted, and the pay screen stays open afterwards.
        waitToast("支付失败");
        assertFalse(pay.isFinishing());
    }

    @Test
    public void weChatPayNeedsWeChatThenHandsOverToIt() {
        WalletActivity wallet = tap(signIn(), R.id.cl_wallet, WalletActivity.class);
        AppDriver.idleUntil("wallet loaded", () -> DataManager.getInstance().getFloat("CB", -1) == 0);
        WalletRechargeActivity recharge = tap(wallet, R.id.tv_recharge, WalletRechargeActivity.class);
        inList(recharge.findViewById(R.id.recycler_view), R.id.tv_buy_now).performClick();
        latestPopup().getContentView().findViewById(R.id.iv_wx_pay).performClick();
        // Without a WeChat package the tap only toasts; idling 500 ms then shows that no activity
        // was started.
        waitToast("未安装微信...");
        AppDriver.idleFor(500);
        assertEquals(null, shadowOf(recharge).getNextStartedActivity());

        // Once WeChat is installed, the same taps go on to the WeChat pay web page.
        installWeChat();
        inList(recharge.findViewById(R.id.recycler_view), R.id.tv_buy_now).performClick();
        latestPopup().getContentView().findViewById(R.id.iv_wx_pay).performClick();
        WebViewActivity pay = AppDriver.follow(recharge, WebViewActivity.class);
        assertEquals("微信支付", text(pay.getWindow().getDecorView(), R.id.tv_toolbar_title));
        com.tencent.smtt.sdk.WebView web = pay.findViewById(R.id.webView);
        android.webkit.WebView engine = engine(pay);
        assertTrue(shadowOf(engine).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/web/pay/wx?order="));
        // The pay page request carries the server base URL as its Referer header.
        assertEquals(server.getBaseUrl(), shadowOf(engine).getLastAdditionalHttpHeaders().get("Referer"));
        // A weixin: URL handed to the WebViewClient starts an activity with that URI, and the pay
        // screen finishes.
        web.getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=wx1");
        assertEquals("weixin", nextStarted().getData().getScheme());
        assertTrue(pay.isFinishing());
    }

    // ---------------------------------------------------------------- coupon (refused)

    @Test
    public void couponIsRefused() {
        WalletActivity wallet = tap(signIn(), R.id.cl_wallet, WalletActivity.class);
        ActivateCouponActivity coupon = tap(wallet, R.id.rl_active_coupon, ActivateCouponActivity.class);
        View confirm = coupon.findViewById(R.id.btn_confirm);
        // Keeps the latest dialog from before the empty-code tap; assertSame then shows that the
        // tap opened no new dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        confirm.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
        ((EditText) coupon.findViewById(R.id.edt_coupon_num)).setText("HIFI-2024-0001");
        // A code the server doesn't know makes the dialog's tips read "兑换码无效或已被使用".
        confirm.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitText(dialog.getWindow().getDecorView(), R.id.tv_tips, "兑换码无效或已被使用");
        // No answer from the server: the dialog reports the failure itself.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        confirm.performClick();
        Dialog failed = ShadowDialog.getLatestDialog();
        waitText(failed.getWindow().getDecorView(), R.id.tv_tips, "充值失败");
        // The failure dialog dismisses itself, so the test polls for it to close.
        AppDriver.idleUntil("dialog closes after 2 s", () -> !failed.isShowing());
    }

    // ---------------------------------------------------------------- buy a 24-bit album with coins

    @Test
    public void seededCoinsBuyTheAlbum() {
        // Finishing the profile leaves home on top for openPricedAlbum; coins are seeded after
        // sign in because the account exists only then.
        signIn().finish();
        Seeds.balance(server, account(), 50);
        AlbumDetailActivity album = openPricedAlbum();
        // The album screen's RecyclerView sits somewhere under android.R.id.list and is found by
        // type.
        RecyclerView list = find(album.findViewById(android.R.id.list), RecyclerView.class);
        inList(list, R.id.tv_buy_now).performClick();
        View confirm = latestPopup().getContentView();
        // The statement fills in once the balance arrives; 50.00 seeded covers the 30.00 price.
        AppDriver.idleUntil("balance in the statement", () -> text(confirm, R.id.tv_statement).contains("50.00"));
        assertEquals("30.00", text(confirm, R.id.tv_price));
        confirm.findViewById(R.id.rl_buy_now).performClick();
        waitToast("购买成功");
        // After the success toast a BoughtSuccessPopupWindow follows, carrying its own title text.
        AppDriver.idleUntil("ad popup after buying", () -> latestPopup() instanceof BoughtSuccessPopupWindow);
        assertEquals("购买成功！添加客服领取专辑小卡", text(latestPopup().getContentView(), R.id.tv_activity_title));
    }

    @Test
    public void shortBalanceGoesToRecharge() {
        // No coins are seeded, so the statement shows 0.00, below the 30.00 price; buying then
        // opens recharge and closes the confirm popup.
        signIn().finish();
        AlbumDetailActivity album = openPricedAlbum();
        inList(find(album.findViewById(android.R.id.list), RecyclerView.class), R.id.tv_buy_now).performClick();
        View confirm = latestPopup().getContentView();
        AppDriver.idleUntil("balance in the statement", () -> text(confirm, R.id.tv_statement).contains("0.00"));
        confirm.findViewById(R.id.rl_buy_now).performClick();
        AppDriver.follow(album, WalletRechargeActivity.class);
        assertFalse(latestPopup().isShowing());
    }

    @Test
    public void vipBuysAtTheVipPrice() {
        signIn().finish();
        // VIP for 30 days plus 30 coins: the album's 25.00 VIP price is charged, leaving 30 - 25 =
        // 5.00 in the wallet.
        Seeds.vip(server, account(), 30);
        Seeds.balance(server, account(), 30);
        // Opening the profile lets the app fetch the VIP status, and tv_xufei shows once it has,
        // before the album screen opens.
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        AppDriver.idleUntil("VIP known", () -> AppDriver.shown(profile.findViewById(R.id.tv_xufei)));
        profile.finish();
        AlbumDetailActivity album = openPricedAlbum();
        inList(find(album.findViewById(android.R.id.list), RecyclerView.class), R.id.tv_buy_now).performClick();
        View confirm = latestPopup().getContentView();
        assertEquals("25.00", text(confirm, R.id.tv_vip_price));
        // With VIP the two-button group is hidden, so the purchase goes through rl_buy_now_long
        // instead.
        assertEquals(View.INVISIBLE, confirm.findViewById(R.id.ll_button_group).getVisibility());
        AppDriver.idleUntil("balance in the statement", () -> text(confirm, R.id.tv_statement).contains("30.00"));
        confirm.findViewById(R.id.rl_buy_now_long).performClick();
        waitToast("购买成功");
        // Goes back through home, profile and wallet to read the new balance.
        WalletActivity wallet = tap(tap(home, R.id.iv_user_face, ProfileActivity.class), R.id.cl_wallet, WalletActivity.class);
        waitText(wallet.getWindow().getDecorView(), R.id.tv_balance_count, "5.00");
    }

    @Test
    public void guestBuyAsksToSignIn() {
        home = AppDriver.launchHome();
        AlbumDetailActivity album = openPricedAlbum();
        inList(find(album.findViewById(android.R.id.list), RecyclerView.class), R.id.tv_buy_now).performClick();
        // With no account, the buy tap shows the login popup.
        assertTrue(latestPopup() instanceof LoginPopupWindow && latestPopup().isShowing());
    }

    // ---------------------------------------------------------------- VIP page and status

    @Test
    public void vipPageChoosesAMealAndOpensThePaySheet() {
        VIPInfoActivity info = tap(signIn(), R.id.iv_vip, VIPInfoActivity.class);
        // For a new account the button settles on "开通", unlike the "续费" that
        // seededVipShowsItsStatus expects for a VIP.
        waitText(info.getWindow().getDecorView(), R.id.tv_kaitong_xufei, "开通");
        VipWebViewActivity vip = tap(info, R.id.tv_kaitong_xufei, VipWebViewActivity.class);
        android.webkit.WebView engine = engine(vip);
        // The VIP page URL is loaded later, and onPageFinished is then called by hand because no
        // real page finishes loading; that lets the bridge deliver its data to the page.
        AppDriver.idleUntil("VIP page", () -> shadowOf(engine).getLastLoadedUrl() != null);
        BridgeWebView web = vip.findViewById(R.id.webView);
        web.getWebViewClient().onPageFinished(web, shadowOf(engine).getLastLoadedUrl());
        // Once loaded, the page gets the meals (连续包月 701, 年卡 702) through its "testJavascriptHandler".
        String delivered = shadowOf(engine).getLastEvaluatedJavascript();
        assertTrue(delivered.contains("testJavascriptHandler") && delivered.contains("702"));
        // The page's buy button: its script calls the app's "testObjcCallback" with the product.
        pageCalls(engine, "__jsbridge__", "send", "{\"handlerName\":\"testObjcCallback\",\"data\":{\"productid\":\"701\"}}");
        AppDriver.idleUntil("pay sheet", () -> latestPopup() instanceof PayWayPopupWindow && latestPopup().isShowing());
        View sheet = latestPopup().getContentView();
        // Product 701 is priced 15.00, and the iv_hifibi_pay option is GONE on this sheet.
        assertEquals("15.00", text(sheet, R.id.tv_price));
        assertEquals(View.GONE, sheet.findViewById(R.id.iv_hifibi_pay).getVisibility());
        sheet.findViewById(R.id.iv_ali_pay).performClick();
        ALiH5PayActivity pay = AppDriver.follow(vip, ALiH5PayActivity.class);
        android.webkit.WebView page = engine(pay);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/web/pay/alipay?order="));
    }

    @Test
    public void seededVipShowsItsStatus() {
        signIn().finish();
        // Thirty VIP days from today give an end date of today plus 30 in ISO form, followed by
        // "到期".
        Seeds.vip(server, account(), 30);
        Seeds.balance(server, account(), 40);
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        AppDriver.idleUntil("VIP days on the profile", () -> AppDriver.shown(profile.findViewById(R.id.tv_xufei)));
        VIPInfoActivity info = tap(profile, R.id.tv_xufei, VIPInfoActivity.class);
        View screen = info.getWindow().getDecorView();
        waitText(screen, R.id.tv_kaitong_xufei, "续费");
        assertEquals(LocalDate.now().plusDays(30) + "到期", text(screen, R.id.tv_vip_end_date));
        // Both usage counters read 100, as the server reports them for the seeded VIP.
        assertEquals("100", text(screen, R.id.tv_vip_used));
        waitText(screen, R.id.tv_zengliangbao_left_song, "100");
        // The VIP flag is also cached in DataManager under "isVip".
        assertTrue(DataManager.getInstance().getBoolean("isVip", false));
        // Back on the screen, its summary shows the balance it has fetched.
        AppDriver.settle();
        // After settling, pause and resume make the screen fetch again; the balance 40 then shows
        // as "40.0", one decimal unlike the wallet's two.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
        waitText(screen, R.id.tv_balance, "40.0");
    }

    // ---------------------------------------------------------------- bought albums

    @Test
    public void boughtListSearchesLocallyAndOpensAnAlbum() {
        signIn().finish();
        // Albums 102 and 104 are seeded as bought, so the profile counts 2 before the list opens.
        Seeds.purchase(server, account(), 102);
        Seeds.purchase(server, account(), 104);
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        waitText(profile.getWindow().getDecorView(), R.id.tv_bought_count, "2");
        BoughtListActivity bought = tap(profile, R.id.ll_more_bought, BoughtListActivity.class);
        RecyclerView grid = bought.findViewById(R.id.rv_bought_list);
        AppDriver.idleUntil("two albums", () -> grid.getAdapter().getItemCount() == 2);
        ((EditText) bought.findViewById(R.id.search_textview)).setText("午夜");
        // Search filters the loaded list with no wait: "午夜" leaves one album, "午夜爵士".
        bought.findViewById(R.id.search_image).performClick();
        assertEquals(1, grid.getAdapter().getItemCount());
        View found = inList(grid, R.id.tv_album_name);
        assertEquals("午夜爵士", ((TextView) found).getText().toString());
        // Clicking the row opens that album's detail screen.
        grid.findContainingItemView(found).performClick();
        AppDriver.follow(bought, AlbumDetailActivity.class);
    }

    @Test
    public void emptyBoughtListReportsFailedSync() {
        // With nothing bought, opening the list syncs and toasts "同步失败".
        signIn().finish();
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        BoughtListActivity bought = tap(profile, R.id.ll_more_bought, BoughtListActivity.class);
        waitToast("同步失败");
        // A sync tap with nothing bought, then with the server unreachable: its dialog closes each time.
        ShadowToast.reset();
        bought.findViewById(R.id.iv_sync_bought_list).performClick();
        Dialog sync = ShadowDialog.getLatestDialog();
        waitToast("同步失败");
        assertFalse(sync.isShowing());
        // With the server unreachable, the second sync fails with "网络错误" instead.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        bought.findViewById(R.id.iv_sync_bought_list).performClick();
        Dialog retry = ShadowDialog.getLatestDialog();
        waitToast("网络错误");
        assertFalse(retry.isShowing());
    }

    // ---------------------------------------------------------------- share to WeChat

    @Test
    public void albumSharedToWeChatCreditsTheShareTask() {
        // Installing WeChat first makes the share tap open the menu rather than toast "未安装微信...".
        installWeChat();
        signIn().finish();
        AppDriver.idleUntil("recommended album", () -> home.findViewById(R.id.iv_share) != null);
        home.findViewById(R.id.iv_share).performClick();
        View menu = latestPopup().getContentView();
        // The menu's left option shares to WeChat, and backFromWeChat checks the rest.
        menu.findViewById(R.id.left_layout).performClick();
        backFromWeChat(home);
    }

    @Test
    public void trackSharedToMomentsWithItsCoverLoadedCreditsTheShareTask() {
        installWeChat();
        signIn().finish();
        AlbumDetailActivity album = PlaybackJobsTest.openBannerAlbum(home);
        ImageView cover = album.findViewById(R.id.album_cover);
        // Sharing waits until the cover drawable is set.
        AppDriver.idleUntil("cover loaded", () -> cover.getDrawable() != null);
        // Track 10101's more-options button opens a menu; its share item opens the share menu, and
        // the right option is chosen.
        DownloadJobsTest.trackRow(album, 10101).findViewById(R.id.song_more_opt).performClick();
        latestPopup().getContentView().findViewById(R.id.share_layout).performClick();
        latestPopup().getContentView().findViewById(R.id.right_layout).performClick();
        backFromWeChat(album);
    }

    /** WeChat opens; back from it the screen restarts, the share task is posted and counted on the profile. */
    private void backFromWeChat(Activity screen) {
        // The started intent targets the WeChat package, showing the share handed over to it.
        assertEquals("com.tencent.mm", nextStarted().getComponent().getPackageName());
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Pause, stop and restart mimic coming back from WeChat; after the restart the screen
        // posts the share task and toasts "分享成功".
        system.callActivityOnPause(screen);
        system.callActivityOnStop(screen);
        system.callActivityOnRestart(screen);
        waitToast("分享成功");
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        // The profile then shows one share.
        waitText(profile.getWindow().getDecorView(), R.id.tv_share_times, "1");
    }

    @Test
    public void shareWithoutWeChatSaysSo() {
        home = AppDriver.launchHome();
        AppDriver.idleUntil("recommended album", () -> home.findViewById(R.id.iv_share) != null);
        home.findViewById(R.id.iv_share).performClick();
        // Without WeChat the toast comes at once, and no share menu is left showing.
        assertEquals("未安装微信...", ShadowToast.getTextOfLatestToast());
        assertFalse(latestPopup() instanceof WechatShareMenu && latestPopup().isShowing());
    }

    // ---------------------------------------------------------------- web pages and the shop

    @Test
    public void missionCentrePageCarriesTheAccount() {
        // The mission page request carries the account number in an "accountno" header.
        MagazineWebViewActivity web = tap(signIn(), R.id.cl_mission, MagazineWebViewActivity.class);
        assertEquals("任务中心", text(web.getWindow().getDecorView(), R.id.tv_toolbar_title));
        android.webkit.WebView engine = engine(web);
        assertTrue(shadowOf(engine).getLastLoadedUrl().startsWith(server.getBaseUrl() + "/web/mission"));
        assertEquals(account(), shadowOf(engine).getLastAdditionalHttpHeaders().get("accountno"));
    }

    @Test
    public void scannedShopLinkOpensTheShopSignedIn() {
        ProfileActivity profile = signIn();
        // The scan menu item must start ToolbarCaptureActivity, checked by class name.
        shadowOf(profile).clickMenuItem(R.id.action_scan);
        Intent scan = nextStarted();
        assertEquals(ToolbarCaptureActivity.class.getName(), scan.getComponent().getClassName());
        String shop = "https://h5.youzan.com/v2/showcase/homepage?alias=73yxe5jv";
        // The camera's part: the scanner reads a shop link and returns it.
        shadowOf(profile).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "yzshop://" + shop));
        BaseWebActivity page = AppDriver.follow(profile, BaseWebActivity.class);
        YouzanBrowser browser = page.findViewById(R.id.webview);
        assertEquals(shop, shadowOf(browser).getLastLoadedUrl());
        // The shop script asks for user info with login needed; the app answers by setting an
        // open_cookie_ cookie for this account on the shop URL.
        pageCalls(browser, "YouzanJSBridge", "doAction", "getUserInfo", "{\"needLogin\":true}");
        // String.valueOf turns a missing cookie into "null", so contains keeps polling instead of
        // throwing.
        AppDriver.idleUntil("shop login", () -> String.valueOf(CookieManager.getInstance().getCookie(shop)).contains("open_cookie_" + account()));
    }

    @Test
    public void privacyLinkOpensTheDocumentPage() {
        home = AppDriver.launchHome();
        ProfileActivity profile = tap(home, R.id.iv_user_face, ProfileActivity.class);
        profile.findViewById(R.id.circleview).performClick();
        // The privacy text holds clickable spans; the first is clicked directly, as a tap would,
        // and should open WebUrlActivity on a page ending in privacy.html.
        TextView links = latestPopup().getContentView().findViewById(R.id.privacy);
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[0].onClick(links);
        WebUrlActivity page = AppDriver.follow(profile, WebUrlActivity.class);
        android.webkit.WebView engine = engine(page);
        assertTrue(shadowOf(engine).getLastLoadedUrl().endsWith("privacy.html"));
    }
}
