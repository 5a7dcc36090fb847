package com.dalritec.core.base;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ActivityBinding;
import unnamed.ResponseCallback;

/**
 * Activity base of the framework. It wraps the content in its own frame (toolbar, overlay for
 * pushed dialogs, loading indicator; see ActivityBinding), colours the status bar, listens on the
 * application's event bus while it lives and forwards pause and resume to the Bundle hooks.
 */
public class BaseActivity<B> extends AppCompatActivity implements BaseApplication.EventListener {

    public enum ToolbarType { HIDE, TOP }

    private ActivityBinding frame;
    private final List<BaseFragment<?>> pushedDialogs = new ArrayList<>();
    private int loadingCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fullWindow();
        setStatusBarColor(giveStatusBarColor());
        frame = ActivityBinding.inflate(this);
        frame.toolbar.setNavigationOnClickListener(v -> onBackPressed());
        super.setContentView(frame.root);
        setToolbarType(ToolbarType.HIDE);
        BaseApplication.getInstance().addEventListener(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        onResume(getIntent() == null ? null : getIntent().getExtras());
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPause(getIntent() == null ? null : getIntent().getExtras());
    }

    /** Hook called from the real onResume with the intent's extras. */
    public void onResume(Bundle data) {
    }

    /** Hook called from the real onPause with the intent's extras. */
    public void onPause(Bundle data) {
    }

    // ---- content and toolbar ----

    @Override
    public void setContentView(int layoutResID) {
        frame.content.removeAllViews();
        getLayoutInflater().inflate(layoutResID, frame.content, true);
    }

    @Override
    public void setContentView(View view) {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        frame.content.removeAllViews();
        frame.content.addView(view, params);
    }

    /** The frame around the page: toolbar, content, dialog overlay and loading indicator. */
    public ViewGroup getRootContainer() {
        return frame == null ? null : frame.root;
    }

    /** TOP lays the toolbar out above the content; HIDE takes it away (the default). */
    public void setToolbarType(ToolbarType type) {
        boolean top = type == ToolbarType.TOP;
        frame.toolbar.setVisibility(top ? View.VISIBLE : View.GONE);
        frame.divider.setVisibility(top ? View.VISIBLE : View.GONE);
    }

    /** The divider only shows while the toolbar does. */
    public void setToolbarDividerVisible(boolean visible) {
        frame.divider.setVisibility(visible && frame.toolbar.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    public void setToolbarTitle(CharSequence title) {
        frame.toolbar.setTitle(title);
    }

    // ---- status and navigation bars ----

    /** Hook run in onCreate before the frame is set: pages that draw behind the system bars set up the window here. */
    public void fullWindow() {
    }

    /** Hook: the status bar colour of this page, applied in onCreate. */
    public int giveStatusBarColor() {
        return BaseApplication.getInstance().getStatusBarColor();
    }

    /**
     * Colours the status bar. An opaque colour also picks dark icons on a light colour and light
     * icons on a dark one; a transparent colour leaves the icons as they are.
     */
    public void setStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
        if (Color.alpha(color) != 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (ColorUtils.calculateLuminance(color | 0xff000000) > 0.5) flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            else flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }

    /** True when the screen keeps part of itself for a navigation bar. */
    public boolean hasNavigationBar() {
        Point[] sizes = displaySizes();
        return !sizes[0].equals(sizes[1]);
    }

    /** True when the navigation bar takes height (it sits at the bottom), not width. */
    public boolean isNavigationBarBottom() {
        Point[] sizes = displaySizes();
        return sizes[0].y > sizes[1].y;
    }

    /** The display's real size and the size left to the app. */
    private Point[] displaySizes() {
        Point real = new Point();
        Point usable = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getRealSize(real);
        display.getSize(usable);
        return new Point[] {real, usable};
    }

    /** The navigation bar's height for an orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE), 0 if unknown. */
    public int getNavigationBarHeight(int orientation) {
        String name = orientation == Configuration.ORIENTATION_LANDSCAPE ? "navigation_bar_height_landscape" : "navigation_bar_height";
        int id = getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- pages, dialogs, messages ----

    /** Opens the fragment as a page of its own in FragmentContainerActivity. */
    public void startFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        FragmentContainerActivity.start(this, fragmentClass, args);
    }

    /**
     * Shows a fragment as a dialog over this page, on a dimmed overlay. The fragment's finish()
     * closes it again, and so does Back when the fragment's onBackPressed does not consume it.
     */
    public void showPushDialog(BaseFragment<?> fragment) {
        fragment.pushedAsDialog = true;
        pushedDialogs.add(fragment);
        frame.overlay.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().add(ActivityBinding.OVERLAY_ID, fragment).commitAllowingStateLoss();
    }

    void closePushDialog(BaseFragment<?> fragment) {
        pushedDialogs.remove(fragment);
        getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        if (pushedDialogs.isEmpty()) frame.overlay.setVisibility(View.GONE);
    }

    /** Gives Back to the top pushed dialog; returns false when there is none. */
    boolean handleBackInPushDialog() {
        if (pushedDialogs.isEmpty()) return false;
        BaseFragment<?> top = pushedDialogs.get(pushedDialogs.size() - 1);
        if (!top.onBackPressed()) closePushDialog(top);
        return true;
    }

    @Override
    public void onBackPressed() {
        if (handleBackInPushDialog()) return;
        super.onBackPressed();
    }

    void showLoading() {
        if (frame == null) return;
        loadingCount++;
        frame.loading.setVisibility(View.VISIBLE);
    }

    void hideLoading() {
        if (frame == null || loadingCount == 0) return;
        if (--loadingCount == 0) frame.loading.setVisibility(View.GONE);
    }

    public void toast(String message) {
        Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    // ---- requests and events ----

    /** Calls the API method of that name with the params; see ApiManager.request. */
    public <T> void request(Class<?> api, String method, Map<String, ?> params, boolean showLoading, ResponseCallback<T> callback) {
        ApiManager.getInstance().request(this, api, method, params, showLoading, callback);
    }

    public void sendEvent(String key, Bundle data) {
        BaseApplication.getInstance().sendEvent(key, data);
    }

    /** Hook: every event sent on the application's bus while this activity lives. */
    @Override
    public void onReceiveEvent(String key, Bundle data) {
    }
}
