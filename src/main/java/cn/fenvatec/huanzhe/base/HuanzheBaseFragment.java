/*
 * Abstract base for the app's fragments, typed to ActivityBinding.
 */
package cn.fenvatec.huanzhe.base;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityBinding;

public abstract class HuanzheBaseFragment extends BaseFragment<ActivityBinding> {
}
