/*
 * Runs the app's first-launch path under Robolectric. WelcomeActivity is set up first, and the
 * intent it starts opens GuideActivity; that activity's enter button starts MainActivity. Each hop
 * is taken from the shadow's next started activity. For each tab, the test selects it, runs the
 * main looper so replies can arrive, prints the visible texts of the decor view tree, and draws
 * that view into a bitmap saved as a PNG.
 */
package cn.fenvatec.huanzhe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.huanzhe.main.GuideActivity;
import cn.fenvatec.huanzhe.main.MainActivity;
import cn.fenvatec.huanzhe.main.WelcomeActivity;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): starts the app as the Android host does, here under Robolectric,
 * with the stand-in backend running: the launcher, the guide's Enter, then MainActivity; prints the
 * texts on screen and saves a PNG of each tab under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // backend() starts the server and sets the base URL system property, so this call comes
        // before any activity is built.
        System.out.println("Stand-in backend: " + AppTestSupport.backend().baseUrl());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.enter_action).performClick();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        TabLayout tabs = main.findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            // Running the looper for 2000 ms lets asynchronous replies reach the tab's views
            // before they are read and drawn.
            AppTestSupport.settle(2000);
            View root = main.getWindow().getDecorView();
            System.out.println("== Tab " + i + ": " + tabs.getTabAt(i).getText());
            printTexts(root);
            // The bitmap takes the decor view's laid-out size, so the view must already have been
            // laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws if
            // target/ does not exist.
            File png = new File("target/screen-tab" + i + ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   saved " + png.getAbsolutePath());
        }
    }

    private static void printTexts(View view) {
        // isShown also checks ancestors, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines are replaced so each text prints on one output line.
            System.out.println("   " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
