package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

/**
 * The frame every BaseActivity puts around its content: a toolbar with a divider line above the
 * content, an overlay for pages pushed as dialogs, and a loading indicator on top.
 */
public class ActivityBinding implements BaseConfig {
    /** Fixed ids (outside the resource range), so fragments find their containers again after a recreation. */
    public static final int CONTENT_ID = 0x00fe0001;
    public static final int OVERLAY_ID = 0x00fe0002;

    public final FrameLayout root;
    public final Toolbar toolbar;
    public final View divider;
    public final FrameLayout content;
    public final FrameLayout overlay;
    public final ProgressBar loading;

    private ActivityBinding(FrameLayout root, Toolbar toolbar, View divider, FrameLayout content,
                           FrameLayout overlay, ProgressBar loading) {
        this.root = root;
        this.toolbar = toolbar;
        this.divider = divider;
        this.content = content;
        this.overlay = overlay;
        this.loading = loading;
    }

    public static ActivityBinding inflate(Context context) {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        int wrap = ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout root = new FrameLayout(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(context);
        toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        View divider = new View(context);
        divider.setBackgroundColor(0x1f000000);
        FrameLayout content = new FrameLayout(context);
        content.setId(CONTENT_ID);
        column.addView(toolbar, new LinearLayout.LayoutParams(match, wrap));
        column.addView(divider, new LinearLayout.LayoutParams(match, 1));
        column.addView(content, new LinearLayout.LayoutParams(match, 0, 1f));
        root.addView(column, new FrameLayout.LayoutParams(match, match));
        // Dims the page under a pushed dialog and keeps touches from reaching it.
        FrameLayout overlay = new FrameLayout(context);
        overlay.setId(OVERLAY_ID);
        overlay.setBackgroundColor(0x99000000);
        overlay.setClickable(true);
        overlay.setVisibility(View.GONE);
        root.addView(overlay, new FrameLayout.LayoutParams(match, match));
        ProgressBar loading = new ProgressBar(context);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(wrap, wrap, Gravity.CENTER));
        return new ActivityBinding(root, toolbar, divider, content, overlay, loading);
    }

    /** The view with that id under rootView, for the view bindings; a missing one is an error naming the id. */
    static <T extends View> T required(View rootView, int id) {
        T view = rootView.findViewById(id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }
        return view;
    }
}
