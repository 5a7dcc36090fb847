package com.dalritec.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import unnamed.ActivityBinding;

/**
 * Hosts one fragment as a page: the class named by the extra "FragmentClass", with the Bundle in
 * "FragmentArgs" as its arguments. Back goes to the fragment's onBackPressed first and closes the
 * page when the fragment does not consume it.
 */
public class FragmentContainerActivity extends BaseActivity<ActivityBinding> {
    public static final String EXTRA_FRAGMENT_CLASS = "FragmentClass";
    public static final String EXTRA_FRAGMENT_ARGS = "FragmentArgs";
    private static final String PAGE_TAG = "FragmentContainerActivity.Page";

    public static void start(Context context, Class<? extends Fragment> fragmentClass, Bundle args) {
        Intent intent = new Intent(context, FragmentContainerActivity.class);
        intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass.getName());
        if (args != null) intent.putExtra(EXTRA_FRAGMENT_ARGS, args);
        BaseApplication.startFrom(context, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager has put the page back already.
        if (savedInstanceState != null) return;
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT_CLASS);
        if (name == null) {
            finish();
            return;
        }
        Fragment page = Fragment.instantiate(this, name, getIntent().getBundleExtra(EXTRA_FRAGMENT_ARGS));
        getSupportFragmentManager().beginTransaction().add(ActivityBinding.CONTENT_ID, page, PAGE_TAG).commitNow();
    }

    /** The hosted page, or null before it is added. */
    public Fragment getPageFragment() {
        return getSupportFragmentManager().findFragmentByTag(PAGE_TAG);
    }

    @Override
    public void onBackPressed() {
        if (handleBackInPushDialog()) return;
        Fragment page = getPageFragment();
        if (page instanceof BaseFragment && ((BaseFragment<?>) page).onBackPressed()) return;
        finish();
    }
}
