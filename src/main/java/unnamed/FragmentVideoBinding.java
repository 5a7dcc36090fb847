package unnamed;

import static unnamed.ActivityBinding.required;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.huanzhe.R;

/**
 * View binding for fragment_video, written by hand: each field is the view whose id is the field
 * name in snake case (viewPager is @id/view_pager).
 */
public final class FragmentVideoBinding {

    private final View rootView;

    public final ViewPager2 viewPager;

    private FragmentVideoBinding(View rootView) {
        this.rootView = rootView;
        this.viewPager = required(rootView, R.id.view_pager);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentVideoBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_video, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new FragmentVideoBinding(root);
    }
}
