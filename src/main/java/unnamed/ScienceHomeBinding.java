package unnamed;

import static unnamed.ActivityBinding.required;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.huanzhe.R;

/**
 * View binding for science_home, written by hand: each field is the view whose id is the field
 * name in snake case (recyclerViewScience is @id/recycler_view_science).
 */
public final class ScienceHomeBinding {

    private final View rootView;

    public final RecyclerView recyclerViewScience;

    private ScienceHomeBinding(View rootView) {
        this.rootView = rootView;
        this.recyclerViewScience = required(rootView, R.id.recycler_view_science);
    }

    public View getRoot() {
        return rootView;
    }

    public static ScienceHomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.science_home, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ScienceHomeBinding(root);
    }
}
