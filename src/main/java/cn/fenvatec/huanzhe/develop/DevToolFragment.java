/*
 * Builds a developer screen with three parts: radio buttons that switch the server environment, a
 * short list of recent data log files, and an entry to the full log list. All three are hidden in
 * release builds through AppConfig.isRelease. Picking an environment stores it in SP, clears IM
 * data and restarts the app, so the new base url applies from a fresh start. Log files arrive
 * through a DataLogManager callback and are posted to the main thread before their rows are
 * inflated.
 */
package cn.fenvatec.huanzhe.develop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.base.SP;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseFragment;
import com.dalritec.core.base.DataLogManager.LogFileItem;
import com.dalritec.core.im.IM;

import java.util.List;
import java.util.Locale;

import unnamed.ActivityBinding;
import unnamed.ActivityTask;
import unnamed.AppConfig;
import unnamed.TaskExecutor;

public class DevToolFragment extends BaseFragment<ActivityBinding> {
    private void openLogList(View v) {
        startFragment(DevLogListFragment.class);
    }

    private void onLogItemClick(View v) {
        // The tag is set in addLogItems, so a click on a row name carries its own file item.
        LogFileItem item = (LogFileItem) v.getTag();
        if (item != null) {
            DevLogDetailFragment.openDetail(this, item.name, String.format(Locale.CHINESE, "file://%s", item.path));
        }
    }

    /**
     * Each row's name view gets the item as tag and a click listener; a row layout without a name
     * view is still added but does nothing on tap.
     */
    private void addLogItems(LinearLayout log_container, List<LogFileItem> items) {
        LayoutInflater inflater = LayoutInflater.from(log_container.getContext());
        for (final LogFileItem item : items) {
            View view = inflater.inflate(R.layout.view_log_file_item, log_container, false);
            TextView name = view.findViewById(R.id.name);
            if (name != null) {
                name.setText(item.name);
                name.setTag(item);
                name.setOnClickListener(this::onLogItemClick);
            }
            log_container.addView(view);
        }
    }

    /**
     * Caps the shown rows at max: with max 5, a list of 12 items shows the first 5 and a list of 3
     * shows all 3. A null list posts nothing.
     */
    private void postLogItems(int max, Handler mainHandler, LinearLayout log_container, List<LogFileItem> items) {
        if (items == null) return;
        int size = items.size();
        int last = size < max ? size : max;
        List<LogFileItem> subItems = items.subList(0, last);
        // Rows are added through the main-looper handler, because views must be changed on the UI
        // thread.
        mainHandler.post(() -> addLogItems(log_container, subItems));
    }

    /**
     * Each environment handler acts only if its button is checked, then stores the choice, clears
     * IM data and restarts the app.
     */
    public static void onDevelopSelected(RadioButton develop, View view) {
        if (develop.isChecked()) {
            SP.getInstance().switchToDevelop();
            IM.getInstance().clearAll();
            YLHuanzheApplication.restartApp();
        }
    }

    public static void onTestSelected(RadioButton test, View view) {
        if (test.isChecked()) {
            SP.getInstance().switchToTest();
            IM.getInstance().clearAll();
            YLHuanzheApplication.restartApp();
        }
    }

    public static void onReleaseSelected(RadioButton release, View view) {
        if (release.isChecked()) {
            SP.getInstance().switchToRelease();
            IM.getInstance().clearAll();
            YLHuanzheApplication.restartApp();
        }
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        // Reloads the log rows once storage write access is granted; loadLogFiles clears old rows
        // first, so the list is not doubled.
        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            if (granted) {
                loadLogFiles(5);
            }
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();

        setToolbarTitle("Dev Tool");

        setupUrlTypeRadios();

        // Shows at most five log files here; the full list opens from the log action.
        loadLogFiles(5);

        setupLogAction();

        setupDiagnostics();
    }

    /**
     * Runs an ActivityTask through TaskExecutor only when hosted by a BaseActivity, which the
     * task's constructor takes.
     */
    public final void setupDiagnostics() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof BaseActivity)) return;
        ActivityTask task = new ActivityTask((BaseActivity) activity);
        TaskExecutor.execute(task);
    }

    @SuppressLint("SetTextI18n")
    public final void setupUrlTypeRadios() {
        View app_url_type = findView(R.id.app_url_type);
        if (app_url_type == null) return;
        if (AppConfig.isRelease()) {
            app_url_type.setVisibility(View.GONE);
            return;
        }
        app_url_type.setVisibility(View.VISIBLE);
        // The stored url type decides the checked button; a value matching none of the four leaves
        // all unchecked.
        String type = SP.getInstance().getUrlType();
        RadioButton develop = app_url_type.findViewById(R.id.app_url_type_develop);
        if (develop != null) {
            develop.setText("http://dev.app.example");
            develop.setChecked("develop".equals(type));
            develop.setOnClickListener(v -> onDevelopSelected(develop, v));
        }
        RadioButton test = app_url_type.findViewById(R.id.app_url_type_test);
        if (test != null) {
            test.setText("http://test.app.example");
            test.setChecked("test".equals(type));
            test.setOnClickListener(v -> onTestSelected(test, v));
        }
        RadioButton sandbox = app_url_type.findViewById(R.id.app_url_type_sandbox);
        if (sandbox != null) {
            sandbox.setText("http://sandbox.app.example");
            sandbox.setChecked("sandbox".equals(type));
            // Same steps as the static handlers, written inline for the sandbox choice.
            sandbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (sandbox.isChecked()) {
                        SP.getInstance().switchToSandbox();
                        IM.getInstance().clearAll();
                        YLHuanzheApplication.restartApp();
                    }
                }
            });
        }
        RadioButton release = app_url_type.findViewById(R.id.app_url_type_release);
        if (release != null) {
            release.setText("https://app.example");
            release.setChecked("release".equals(type));
            release.setOnClickListener(v -> onReleaseSelected(release, v));
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dev_tool, container, false);
    }

    public final void setupLogAction() {
        View log_action = findView(R.id.log_action);
        if (log_action == null) return;
        if (AppConfig.isRelease()) {
            log_action.setVisibility(View.GONE);
            return;
        }
        log_action.setVisibility(View.VISIBLE);
        log_action.setOnClickListener(this::openLogList);
    }

    /**
     * Fills log_container with up to max file rows; in release builds it hides the container and
     * loads nothing.
     */
    public final void loadLogFiles(int max) {
        LinearLayout log_container = (LinearLayout) findView(R.id.log_container);
        if (log_container == null) return;
        if (AppConfig.isRelease()) {
            log_container.setVisibility(View.GONE);
            return;
        }

        // Old rows are removed first so repeated calls, such as after a permission grant, start
        // from an empty list.
        log_container.removeAllViews();
        log_container.setVisibility(View.VISIBLE);
        // The DataLogManager callback hands its items to postLogItems, which adds the rows through
        // this main-looper handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());

        // data logs files
        com.dalritec.core.base.DataLogManager.getLogFileItems(items -> postLogItems(max, mainHandler, log_container, items));
    }
}
