package com.lannero.music;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lannero.music.Network.OkHttpClientManager;
import com.lannero.music.app.AppContext;
import com.lannero.music.core.MyPlayStatus;
import com.lannero.music.core.OnlinePlayer;
import com.lannero.music.dlna.dmc.DMCControl;
import com.lannero.music.download.core.DownloadTaskManager;
import com.lannero.music.fragment.SearchResultFragment;
import com.lannero.music.playassistant.PlayListManager;
import com.lannero.music.helper.ConnectionHelper;
import com.lannero.music.helper.ToastHelper;
import com.lannero.music.helper.http.HttpHelper;
import com.lannero.music.util.DataManager;
import com.lannero.music.util.DensityUtil;
import com.lannero.music.ui.activity.IntroduceActivity;
import com.lannero.music.ui.base.BaseActivity;
import com.lannero.music.ui.activity.Main2Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import okhttp3.Dispatcher;

/**
 * Test support: runs the backend stand-in in this JVM, points the app at it, drives the main looper
 * until the network callbacks arrive, follows the activities the app starts, and ends each test's work
 * before the next test.
 */
public final class AppDriver {
    private static BackendServer server;
    private static android.app.Application app;

    private AppDriver() {
    }

    /**
     * Starts the backend stand-in once and points the app at it. Each test gets a fresh app (a new
     * Application, empty preferences and storage), but classes stay loaded between tests, so the
     * singletons that hold the previous app's context or preferences are forgotten here too.
     */
    public static synchronized BackendServer backend() {
        if (RuntimeEnvironment.getApplication() != app) {
            app = RuntimeEnvironment.getApplication();
            forgetPreviousApp();
        }
        if (server == null) {
            server = BackendServer.start(0);
        }
        HttpHelper.setServerUrl(server.getBaseUrl());
        return server;
    }

    private static void forgetPreviousApp() {
        // Answers still on their way to the previous test's app are dropped.
        OkHttpClientManager.getInstance().getOkHttpClient().dispatcher().cancelAll();
        IntroduceActivity.iwxapi = null;
        AppContext.comeFromBasicMode = false;
        BaseActivity.comeFrom = "";
        SearchResultFragment.currentKeyword = "";
        SearchResultFragment.lastKeyword = "";
        for (Class<?> singleton : new Class<?>[]{DataManager.class, ToastHelper.class, DensityUtil.class, OnlinePlayer.class,
                MyPlayStatus.class, DMCControl.class, ConnectionHelper.class, DownloadTaskManager.class}) {
            for (java.lang.reflect.Field field : singleton.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        ReflectionHelpers.setStaticField(OnlinePlayer.class, "mState", OnlinePlayer.State.Stopped);
        PlayListManager fresh = ReflectionHelpers.callConstructor(PlayListManager.class);
        for (java.lang.reflect.Field field : PlayListManager.class.getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                ReflectionHelpers.setField(PlayListManager.getInstance(), field.getName(),
                        ReflectionHelpers.getField(fresh, field.getName()));
            }
        }
        AppContext.upnpService = null;
        AppContext.upnpServiceConnection = null;
        AppContext.dmrDeviceItem = null;
        AppContext.dmrList.clear();
    }

    /**
     * The end of every test: waits until the app's requests and background threads have ended and
     * runs what they posted (all but an activity's own threads, which only its close stops), so that
     * no broadcast or callback is left queued for a view the close detaches; then destroys the
     * activities the test started (their onDestroy stops their timers and progress threads) and
     * waits for the requests and every thread again, so that nothing of this test's app reaches the
     * next test's main looper.
     */
    public static void endTest() {
        DMCControl renderer = ReflectionHelpers.getStaticField(DMCControl.class, "mDmcControl");
        if (renderer != null) {
            renderer.stopProgressUpdate();
        }
        awaitAppWork(true);
        for (Stage stage : Stage.values()) {
            if (stage != Stage.DESTROYED) {
                for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                    ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(activity), "controller");
                    controller.close();
                }
            }
        }
        awaitAppWork(false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app's requests are answered and their callbacks have run. */
    public static void settle() {
        Dispatcher calls = OkHttpClientManager.getInstance().getOkHttpClient().dispatcher();
        idleUntil("requests answered", () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        idleFor(100);
    }

    /**
     * Runs the main looper until no request is running or queued and no other thread runs the app's
     * code; while the activities are open, a thread of an activity's own Thread class (PlayerActivity's
     * progress poller) is left to their close.
     */
    private static void awaitAppWork(boolean activitiesOpen) {
        Dispatcher calls = OkHttpClientManager.getInstance().getOkHttpClient().dispatcher();
        BooleanSupplier ended = () -> calls.runningCallsCount() + calls.queuedCallsCount() == 0 && !appThreadRunning(activitiesOpen);
        do {
            idleUntil("the app's requests and background threads to end", ended);
            idleFor(100);
        } while (!ended.getAsBoolean());
    }

    /**
     * Whether a thread other than this one runs the app's code (QueryTask's pool, MusicService's
     * RunManager threads, the DownloadOperator executor...). A task that loops a Looper of its own
     * (the service's sleep timer) ends when that looper is quit.
     */
    private static boolean appThreadRunning(boolean activitiesOpen) {
        boolean running = false;
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            Class<?> owner = thread.getKey().getClass().getEnclosingClass();
            boolean closedWithItsActivity = owner != null && Activity.class.isAssignableFrom(owner);
            if (thread.getKey() != Thread.currentThread() && !(activitiesOpen && closedWithItsActivity) && Arrays.stream(thread.getValue())
                    .anyMatch(frame -> frame.getClassName().startsWith("com.lannero.music."))) {
                for (Looper looper : ShadowLooper.getAllLoopers()) {
                    if (looper.getThread() == thread.getKey()) {
                        looper.quit();
                    }
                }
                running = true;
            }
        }
        return running;
    }

    /** Runs the main looper (and posted delays of up to 100 ms a step) until the condition holds. */
    public static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs posted work, including delays up to the given time. */
    public static void idleFor(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits for the activity to start another one, and starts that one as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent[] next = new Intent[1];
        idleUntil(from.getClass().getSimpleName() + " to start " + expected.getSimpleName(), () -> {
            next[0] = Shadows.shadowOf(from).getNextStartedActivity();
            return next[0] != null;
        });
        String started = next[0].getComponent().getClassName();
        if (!started.equals(expected.getName())) {
            throw new AssertionError("started " + started + ", expected " + expected.getName());
        }
        return (T) Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /**
     * Starts the app from its launcher as a first-time user who accepts the privacy terms, and
     * follows it through the intro to the home screen.
     */
    public static Main2Activity launchHome() {
        backend();
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_yes).performClick();
        ViewPager slider = intro.findViewById(R.id.viewpager);
        idleUntil("intro page", () -> slider.getChildCount() > 0);
        slider.getChildAt(0).performClick();
        return follow(intro, Main2Activity.class);
    }

    /** Waits until the app has shown a toast with this text (among all toasts shown, not just the latest). */
    public static void toastShown(String text) {
        idleUntil("toast " + text, () -> ShadowToast.showedToast(text));
    }

    public static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
