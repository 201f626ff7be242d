/*
 * Runs the app twice in one test, first as a new user and then as a returning one, printing and
 * saving each screen it reaches. The first pass builds IntroduceActivity, accepts the privacy
 * dialog, taps the first intro page and follows the start of Main2Activity. The second pass builds
 * IntroduceActivity again while the first pass's state is still in place, and expects it to start
 * SplashActivity, which in turn hands over to Main2Activity. Each screen goes through show, which
 * numbers it, lists its visible texts and draws its view tree into a PNG file.
 */
package com.lannero.music;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannero.music.ui.activity.IntroduceActivity;
import com.lannero.music.ui.activity.Main2Activity;
import com.lannero.music.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the app under Robolectric against the backend stand-in, from the
 * launcher through the app's own navigation to the home screen, printing each screen reached with
 * what it shows and saving a screenshot of each under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Shared by both show overloads and incremented before printing, so the first screen is 1; the
     * same number prefixes the file name, which keeps the files in the order the screens were
     * visited.
     */
    private int screen;

    @Test
    public void start() throws IOException {
        // backend() must run before any activity is built, because it is what points HttpHelper at
        // the in-JVM server.
        System.out.println("backend stand-in at " + AppDriver.backend().getBaseUrl());
        IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        // Taken right after setup, while the privacy dialog is still the latest one, so that its
        // own decor view can be captured before the click closes it.
        Dialog privacy = ShadowDialog.getLatestDialog();
        show("IntroduceActivity, privacy consent", privacy.getWindow().getDecorView());
        privacy.findViewById(R.id.privacy_yes).performClick();
        ViewPager slider = intro.findViewById(R.id.viewpager);
        // The pager may have no child right after the click; without this wait, getChildAt(0)
        // below could return null.
        AppDriver.idleUntil("intro page", () -> slider.getChildCount() > 0);
        show("IntroduceActivity, intro", intro);
        slider.getChildAt(0).performClick();
        Main2Activity home = AppDriver.follow(intro, Main2Activity.class);
        AppDriver.idleUntil("discover content", () -> StartJobTest.discoverList(StartJobTest.discover(home)).getAdapter().getItemCount() > 0);
        show("Main2Activity (home, discover page)", home);

        // With the first pass's state still in place, this launch must start SplashActivity;
        // follow fails the test if anything else is started.
        IntroduceActivity again = Robolectric.buildActivity(IntroduceActivity.class).setup().get();
        SplashActivity splash = AppDriver.follow(again, SplashActivity.class);
        AppDriver.idleUntil("boot ad", () -> AppDriver.shown(splash.findViewById(R.id.tv_skip)));
        // Once the skip view shows, another 500 ms of posted work runs so that the ad screen is
        // settled before it is captured.
        AppDriver.idleFor(500);
        show("SplashActivity (boot ad)", splash);
        Main2Activity home2 = AppDriver.follow(splash, Main2Activity.class);
        AppDriver.idleUntil("discover content", () -> StartJobTest.discoverList(StartJobTest.discover(home2)).getAdapter().getItemCount() > 0);
        show("Main2Activity (home, discover page)", home2);
    }

    private void show(String name, Activity activity) throws IOException {
        show(name, activity.getWindow().getDecorView());
    }

    private void show(String name, View root) throws IOException {
        // Runs pending layout and posted updates first, so the texts and pixels read below match
        // what the screen would show.
        AppDriver.idleFor(100);
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + (++screen) + ": " + name);
        System.out.println("  shows: " + String.join(" | ", texts));
        // Clamped to at least 1 because Bitmap.createBitmap rejects a zero size; a root that has
        // not been laid out (0×0) gives a 1×1 image instead of an exception.
        int w = Math.max(root.getWidth(), 1), h = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // For example, screen 3 named "SplashActivity (boot ad)" becomes
        // 03-SplashActivity_boot_ad_.png, since each run of non-alphanumeric characters turns into
        // one underscore.
        File file = new File(dir, String.format("%02d-%s.png", screen, name.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file.getPath());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Depth-first walk that skips every hidden view, including all children of a hidden group,
        // and stops adding once 40 texts are held; since the cap is checked on entry, the list
        // never exceeds 40.
        if (!view.isShown() || texts.size() >= 40) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are dropped, and newlines become spaces so that each text stays on the
            // single " | "-joined output line.
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
