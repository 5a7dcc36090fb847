/*
 * Shared helpers for the feed tests. launch builds MainActivity against the backend, settles, and
 * drains the intents started during startup. home fetches the home tab fragment from it. click
 * finds a view by its text and taps it, or its nearest ancestor that has a click listener.
 * shownPopup and openedPage read Robolectric's latest popup and next started activity; openedPage
 * consumes that intent, so successive calls check successive pages.
 */
package cn.fenvatec.huanzhe.feed;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.main.MainActivity;

import com.dalritec.core.base.FragmentContainerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The home tab as MainActivity hosts it, and the user's taps on what it shows. */
final class HomeTabs {

    private HomeTabs() {}

    static ActivityController<MainActivity> launch() {
        AppTestSupport.backend();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        AppTestSupport.settle(500);
        // Drains every intent started during launch, so tests see only the activities that their
        // own taps start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) { }
        return main;
    }

    static FirstHomeFragment home(ActivityController<MainActivity> main) {
        return tab(main.get(), MainActivity.TAB_HOME);
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the given text, or
     * null when none does.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing the text (or the nearest ancestor that takes taps). */
    static void click(View root, String text) {
        // Waits because lists fill asynchronously; the text itself is the failure message.
        assertTrue(text, AppTestSupport.waitFor(() -> findText(root, text) != null, 5000));
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        // Lets work posted by the tap, such as page starts or popups, run before the caller checks
        // the result.
        AppTestSupport.settle(100);
    }

    static PopupWindow popup() {
        // This is the latest popup even after it is dismissed, which is why shownPopup also checks
        // isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for the latest popup to show, and returns it. */
    static PopupWindow shownPopup() {
        assertTrue(AppTestSupport.waitFor(() -> popup() != null && popup().isShowing(), 5000));
        return popup();
    }

    /** The page opened last: its fragment class is checked, its URL returned. */
    static String openedPage(Class<?> fragment) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        // Pages open in FragmentContainerActivity, which names the hosted fragment class in its
        // "FragmentClass" extra.
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(fragment.getName(), intent.getStringExtra("FragmentClass"));
        return loadUrl(intent);
    }
}
