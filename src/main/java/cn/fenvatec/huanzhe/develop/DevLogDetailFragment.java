/*
 * Shows a log file or other url as a web page under a titled toolbar; openDetail packs the url and
 * title into the arguments that onContentViewCreated reads back.
 */
package cn.fenvatec.huanzhe.develop;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseFragment;

import unnamed.ActivityBinding;

public class DevLogDetailFragment extends SimpleWebFragment {
    /**
     * Does nothing when there is no host fragment or the url is empty.
     */
    public static void openDetail(BaseFragment<ActivityBinding> fragment, String name, String url) {
        if (fragment != null && !TextUtils.isEmpty(url)) {
            Bundle args = new Bundle();
            args.putString("BaseWebFragment.LoadUrl", url);
            args.putString("Title", name);
            fragment.startFragment(DevLogDetailFragment.class, args);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Falls back to "Log" when no title was passed.
            String title = args.getString("Title", "Log");
            setToolbarTitle(title);
        }
    }
}
