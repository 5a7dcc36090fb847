/*
 * Abstract base for the app's activities, typed to ActivityBinding.
 */
package cn.fenvatec.huanzhe.base;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityBinding;

public abstract class HuanzheBaseActivity extends BaseActivity<ActivityBinding> {
}
