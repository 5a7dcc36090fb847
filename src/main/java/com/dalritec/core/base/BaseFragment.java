package com.dalritec.core.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.Map;

import cn.fenvatec.common.ClickGuard;
import unnamed.AppConfig;
import unnamed.ResponseCallback;

/**
 * Fragment base of the framework. Subclasses build their view in onCreateContentView and set it
 * up in onContentViewCreated. A fragment is either a page (in FragmentContainerActivity, or a tab)
 * or a dialog pushed with BaseActivity.showPushDialog; finish() closes whichever it is. It listens
 * on the application's event bus from onCreate to onDestroy.
 */
public class BaseFragment<B> extends Fragment implements BaseApplication.EventListener {

    /** Set by BaseActivity.showPushDialog. */
    boolean pushedAsDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addEventListener(this);
        onCreateFragment(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        BaseApplication.getInstance().removeEventListener(this);
        super.onDestroy();
    }

    /** Hook called from onCreate. */
    public void onCreateFragment(Bundle savedInstanceState) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateContentView(inflater, container, savedInstanceState);
    }

    /** Hook: the fragment's view. */
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onContentViewCreated(view, savedInstanceState);
        onInitData(savedInstanceState);
    }

    /** Hook: sets up the view made by onCreateContentView. */
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    /** Hook run after onContentViewCreated, for the first loading of data. */
    public void onInitData(Bundle savedInstanceState) {
    }

    // ---- pause and resume, also when a tab is hidden or shown ----

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) onResume(getArguments());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) onPause(getArguments());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) return;
        if (hidden) onPause(getArguments());
        else onResume(getArguments());
    }

    /** Hook: the fragment became visible to the user (resumed and not hidden); gets the arguments. */
    public void onResume(Bundle data) {
    }

    /** Hook: the fragment stopped being visible to the user; gets the arguments. */
    public void onPause(Bundle data) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /** Hook: the answer to one requested permission. */
    public void onPermissionResult(String permission, boolean granted) {
    }

    // ---- views and resources ----

    public View findView(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    public String getResString(int resId) {
        return BaseApplication.getAppContext().getString(resId);
    }

    public int dp2px(float dp) {
        return ClickGuard.dp2px(BaseApplication.getAppContext(), dp);
    }

    public void toast(String message) {
        Toast.makeText(BaseApplication.getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    /** Records a user action (its tracking key) in the app's data log. */
    public void trackEvent(String eventId) {
        AppConfig.log("TrackEvent", eventId);
    }

    // ---- toolbar of the hosting activity ----

    private BaseActivity<?> baseActivity() {
        FragmentActivity activity = getActivity();
        return activity instanceof BaseActivity ? (BaseActivity<?>) activity : null;
    }

    public void setToolbarType(BaseActivity.ToolbarType type) {
        BaseActivity<?> activity = baseActivity();
        if (activity != null) activity.setToolbarType(type);
    }

    public void showToolbar() {
        setToolbarType(BaseActivity.ToolbarType.TOP);
    }

    public void hideToolbar() {
        setToolbarType(BaseActivity.ToolbarType.HIDE);
    }

    public void setToolbarDividerVisible(boolean visible) {
        BaseActivity<?> activity = baseActivity();
        if (activity != null) activity.setToolbarDividerVisible(visible);
    }

    /** Sets the title and shows the toolbar, so that the title is seen. */
    public void setToolbarTitle(CharSequence title) {
        showToolbar();
        BaseActivity<?> activity = baseActivity();
        if (activity != null) activity.setToolbarTitle(title);
    }

    public void setToolbarTitle(int resId) {
        setToolbarTitle(getResString(resId));
    }

    // ---- pages ----

    public void startFragment(Class<? extends Fragment> fragmentClass) {
        startFragment(fragmentClass, null);
    }

    /** Opens the fragment as a page of its own in FragmentContainerActivity. */
    public void startFragment(Class<? extends Fragment> fragmentClass, Bundle args) {
        Context context = getActivity() != null ? getActivity() : BaseApplication.getAppContext();
        FragmentContainerActivity.start(context, fragmentClass, args);
    }

    /** Closes this fragment: a pushed dialog leaves its activity, a page closes its activity. */
    public void finish() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        if (pushedAsDialog && activity instanceof BaseActivity) ((BaseActivity<?>) activity).closePushDialog(this);
        else activity.finish();
    }

    /** Closes the page with RESULT_OK and the data as the result intent's extras. */
    public void finishWithResult(Bundle data) {
        FragmentActivity activity = getActivity();
        if (activity != null && !pushedAsDialog) {
            activity.setResult(Activity.RESULT_OK, data == null ? null : new Intent().putExtras(data));
        }
        finish();
    }

    /** Hook: Back on this page; return true when consumed, false to let the page close. */
    public boolean onBackPressed() {
        return false;
    }

    // ---- requests and events ----

    public <T> void request(Class<?> api, String method, Map<String, ?> params, ResponseCallback<T> callback) {
        request(api, method, params, false, callback);
    }

    /** Calls the API method of that name with the params; see ApiManager.request. */
    public <T> void request(Class<?> api, String method, Map<String, ?> params, boolean showLoading, ResponseCallback<T> callback) {
        ApiManager.getInstance().request(getActivity(), api, method, params, showLoading, callback);
    }

    public void sendEvent(String key, Bundle data) {
        BaseApplication.getInstance().sendEvent(key, data);
    }

    /** Hook: every event sent on the application's bus while this fragment lives. */
    @Override
    public void onReceiveEvent(String key, Bundle data) {
    }
}
