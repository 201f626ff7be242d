/*
 * Tests the app's start path under Robolectric: the launcher screen with its privacy dialog, the
 * intro slider, the splash screen with its boot ad, and the home screen with discover content. A
 * device flag read from the backend decides whether a launch goes to the device screen instead of
 * the home screen, and one test flips it and restores it. Other tests check that the splash starts
 * home only once and that a failed discover refresh shows a retry view. discover, discoverList and
 * assertDiscoverShown are shared helpers that PlayerJobsTest uses too.
 */
package com.lannero.music;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannero.music.fragment.ChosenFragment;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.ui.activity.DeviceActivity;
import com.lannero.music.ui.activity.IntroduceActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.SplashActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import backend.Seeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Start: launcher, privacy consent, intro, device flag, splash with the boot ad, home with discover content;
 * the device flag off opens the device screen instead.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    @Before
    public void setUp() {
        // Calls AppDriver.backend() before every test, so each one starts against the backend that
        // call provides.
        AppDriver.backend();
    }

    @After
    public void endTest() {
        // Ends the app work the test started.
        AppDriver.endTest();
    }

    @Test
    public void firstRunConsentsThenLaterRunsGoByTheDeviceFlag() {
        // The first launch shows the privacy dialog at once.
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        // Accepting must close the dialog before the intro goes on.
        privacy.findViewById(R.id.privacy_yes).performClick();
        assertTrue(!privacy.isShowing());

        // First run of this version: the intro slider; its last page asks for the device flag.
        ViewPager slider = intro.findViewById(R.id.viewpager);
        // Waits for the slider to have a page before clicking it.
        AppDriver.idleUntil("intro page", () -> slider.getChildCount() > 0);
        // A click on its first page leads to the home screen.
        slider.getChildAt(0).performClick();
        Main2Activity home = AppDriver.follow(intro, Main2Activity.class);
        assertDiscoverShown(home);

        // A later launch goes through the splash screen and its boot ad.
        IntroduceActivity again = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // A second launch is expected to go through the splash screen.
        SplashActivity splash = AppDriver.follow(again, SplashActivity.class);
        // Home follows once the skip button of the boot ad is shown.
        AppDriver.idleUntil("boot ad with its skip button", () -> AppDriver.shown(splash.findViewById(R.id.tv_skip)));
        assertDiscoverShown(AppDriver.follow(splash, Main2Activity.class));

        // With the flag off for the app's version, a launch opens the device screen with its settings.
        Seeds.deviceFlag(AppDriver.backend(), "1.3.8", 0);
        // The finally block puts the flag back to 1 even if the assertions fail, so later launches
        // go home.
        try {
            IntroduceActivity third = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
            DeviceActivity devices = AppDriver.follow(third, DeviceActivity.class);
            // The device screen must show its settings section.
            AppDriver.idleUntil("device settings", () -> AppDriver.shown(devices.findViewById(R.id.ll_setting)));
        } finally {
            Seeds.deviceFlag(AppDriver.backend(), "1.3.8", 1);
        }
    }

    @Test
    public void skippingTheBootAdStartsHomeOnce() {
        // launchHome runs first, so the next launch is not a first run and goes to the splash.
        AppDriver.launchHome();
        SplashActivity splash = AppDriver.follow(Robolectric.buildActivity(IntroduceActivity.class).setup().get(), SplashActivity.class);
        AppDriver.idleUntil("boot ad with its skip button", () -> AppDriver.shown(splash.findViewById(R.id.tv_skip)));
        // Skipping the ad starts the home screen at once.
        splash.findViewById(R.id.tv_skip).performClick();
        AppDriver.follow(splash, Main2Activity.class);
        // The system pauses the splash as it starts the home screen; its timed start is then dropped.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        // 4000 ms of idle gives the splash's timed start its chance to fire.
        AppDriver.idleFor(4000);
        // No second start of home must be queued.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void splashPausedAndResumedWhileStartingStartsHomeOnce() {
        // Same check as the skip test, with a pause and resume of the splash while its timed start
        // is pending.
        AppDriver.launchHome();
        SplashActivity splash = AppDriver.follow(Robolectric.buildActivity(IntroduceActivity.class).setup().get(), SplashActivity.class);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(splash);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(splash);
        AppDriver.follow(splash, Main2Activity.class);
        AppDriver.idleFor(4000);
        // After the pause and resume, only one start of home is expected.
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void serverErrorShowsRetryOnDiscover() {
        // Discover content must load once before the server is made to fail.
        Main2Activity home = AppDriver.launchHome();
        ChosenFragment discover = discover(home);
        AppDriver.idleUntil("discover content", () -> discoverList(discover).getAdapter().getItemCount() > 0);

        // Port 1 on the loopback address is where the discover refresh is now sent, so its
        // requests fail.
        HttpHelper.setServerUrl("http://127.0.0.1:1");
        // The refresh listener is read by reflection from mListener and called directly, as a
        // pull-to-refresh gesture would.
        SwipeRefreshLayout refresh = discover.getView().findViewById(R.id.swipe_refresh_layout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        // The failed refresh must show the retry view.
        AppDriver.idleUntil("retry view", () -> AppDriver.shown(discover.getView().findViewById(R.id.relood_network)));

        // AppDriver.backend() is called again before the retry tap; the retry view then must hide.
        AppDriver.backend();
        discover.getView().findViewById(R.id.relood_network).performClick();
        AppDriver.idleUntil("retry view gone", () -> !AppDriver.shown(discover.getView().findViewById(R.id.relood_network)));
    }

    static ChosenFragment discover(Main2Activity home) {
        // Finds the discover page among the home screen's fragments by type.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChosenFragment) {
                return (ChosenFragment) f;
            }
        }
        // Fails the test when no such fragment is present.
        throw new AssertionError("no discover page");
    }

    static RecyclerView discoverList(ChosenFragment discover) {
        // The discover page's outer list of rows.
        return discover.getView().findViewById(R.id.rv_list);
    }

    static void assertDiscoverShown(Main2Activity home) {
        ViewPager pager = home.findViewById(R.id.vp_container);
        // Page 1 of the home pager is the discover page.
        assertEquals(1, pager.getCurrentItem());
        ChosenFragment discover = discover(home);
        // Waits until the discover list has at least one row.
        AppDriver.idleUntil("discover content", () -> discoverList(discover).getAdapter().getItemCount() > 0);
    }
}
