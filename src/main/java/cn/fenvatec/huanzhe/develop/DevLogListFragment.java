/*
 * Lists data log files and opens the tapped one in the detail page.
 */
package cn.fenvatec.huanzhe.develop;

import android.text.TextUtils;

import com.dalritec.core.base.BaseDataLogFileListFragment;
import com.dalritec.core.base.DataLogManager.LogFileItem;

import java.util.Locale;

import unnamed.ActivityBinding;

public class DevLogListFragment extends BaseDataLogFileListFragment<ActivityBinding> {
    @Override
    public void onItemClick(LogFileItem item) {
        if (item == null) return;
        String path = item.path;
        if (TextUtils.isEmpty(path)) return;
        String url = String.format(Locale.CHINESE, "file://%s", path);
        DevLogDetailFragment.openDetail(this, item.name, url);
    }
}
