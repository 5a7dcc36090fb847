/*
 * Robolectric test of the developer tool opened from the settings page. DevToolFragment lists the
 * newest log files from DataLogManager's log directory, opens a tapped one in
 * DevLogDetailFragment, and writes a diagnostics line to today's log. Choosing another environment
 * stores it in SP, ends the session, clears the "IM" preferences and restarts the app at
 * WelcomeActivity with a cleared task.
 */
package cn.fenvatec.huanzhe.develop;

import static cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragmentTest.loadUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.fenvatec.huanzhe.AppTestSupport;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.main.WelcomeActivity;
import cn.fenvatec.huanzhe.uc.UCSettingTest;

import com.dalritec.core.base.DataLogManager;
import com.dalritec.core.base.FragmentContainerActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dev tool from settings lists the newest logs and switches the environment, ends the session, clears IM and restarts. */
@RunWith(RobolectricTestRunner.class)
public class DevToolTest {

    @BeforeClass
    public static void backend() {
        AppTestSupport.backend();
    }

    @Test
    public void environmentSwitchRestartsTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SP.getInstance().saveLogin("t5-session");
        // A stored IM entry that the environment switch must clear.
        app.getSharedPreferences("IM", Context.MODE_PRIVATE).edit().putString("conversation", "x").commit();
        File logs = DataLogManager.getLogDir(app);
        logs.mkdirs();
        // Seven empty logs, "2099-01-01.log" to "2099-01-07.log", so the tool has more than it
        // lists and the newest ones are known.
        for (int day = 1; day <= 7; day++) new File(logs, "2099-01-0" + day + ".log").createNewFile();
        // Opens the settings page through UCSettingTest's helper; its dev entry starts the tool
        // page.
        FragmentContainerActivity settings = UCSettingTest.openSettings();
        settings.findViewById(R.id.dev_action).performClick();
        FragmentContainerActivity page = Robolectric.buildActivity(FragmentContainerActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        assertTrue(page.getPageFragment() instanceof DevToolFragment);
        // The five newest logs, newest first; a tap opens its file.
        LinearLayout rows = page.findViewById(R.id.log_container);
        // The list fills asynchronously, so the test waits up to 10 s for exactly five rows out of
        // the seven files.
        assertTrue(AppTestSupport.waitFor(() -> rows.getChildCount() == 5, 10000));
        // Rows are newest first, so the first shows "2099-01-07.log".
        TextView newest = rows.getChildAt(0).findViewById(R.id.name);
        assertEquals("2099-01-07.log", newest.getText().toString());
        newest.performClick();
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(DevLogDetailFragment.class.getName(), detail.getStringExtra("FragmentClass"));
        assertEquals("file://" + new File(logs, "2099-01-07.log").getAbsolutePath(),
                loadUrl(detail));
        // The log page shows the file's name in its toolbar.
        FragmentContainerActivity log = Robolectric.buildActivity(FragmentContainerActivity.class, detail).setup().get();
        // The toolbar is the first child of the first child of the container's root view.
        Toolbar toolbar = (Toolbar) ((ViewGroup) log.getRootContainer().getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals("2099-01-07.log", toolbar.getTitle().toString());
        // The diagnostics line in today's log names the app's version.
        File today = new File(logs, new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".log");
        // The diagnostics line is written asynchronously, so the test polls today's log for up to
        // 10 s.
        assertTrue(AppTestSupport.waitFor(() -> read(today).contains("Diagnostics: app=cn.fenvatec.huanzhe 1.1.75,"), 10000));

        RadioButton develop = page.findViewById(R.id.app_url_type_develop);
        // The test expects release to be the current environment when the page opens.
        assertTrue(((RadioButton) page.findViewById(R.id.app_url_type_release)).isChecked());

        // One click on another environment does everything at once: it stores the type, ends the
        // session, clears IM and restarts.
        develop.performClick();
        assertEquals("develop", SP.getInstance().getUrlType());
        assertFalse(SP.getInstance().isLoggedIn());
        assertTrue(app.getSharedPreferences("IM", Context.MODE_PRIVATE).getAll().isEmpty());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK on the restart intent drops the old activities, so the app
        // starts afresh.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    /**
     * Returns "" for a file that does not exist yet, so the polling above keeps waiting instead of
     * failing; a read error is rethrown unchecked.
     */
    private static String read(File file) {
        try {
            return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
