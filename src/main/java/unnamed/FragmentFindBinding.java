package unnamed;

import static unnamed.ActivityBinding.required;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.fenvatec.huanzhe.R;

/**
 * View binding for fragment_find, written by hand: each field is the view whose id is the field
 * name in snake case (refreshLayout is @id/refresh_layout and so on).
 */
public final class FragmentFindBinding {

    private final View rootView;

    public final SwipeRefreshLayout refreshLayout;

    public final NestedScrollView scrollView;

    public final TextView viewBg;

    private FragmentFindBinding(View rootView) {
        this.rootView = rootView;
        this.refreshLayout = required(rootView, R.id.refresh_layout);
        this.scrollView = required(rootView, R.id.scroll_view);
        this.viewBg = required(rootView, R.id.view_bg);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentFindBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_find, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentFindBinding(root);
    }
}
