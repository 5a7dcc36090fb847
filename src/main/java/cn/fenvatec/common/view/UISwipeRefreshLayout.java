/*
 * A SwipeRefreshLayout subclass that adds no behaviour; each constructor hands its arguments
 * straight to the library class.
 */
package cn.fenvatec.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh container.
 */
public class UISwipeRefreshLayout extends SwipeRefreshLayout {
    public UISwipeRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Used when the view is inflated from layout XML.
     */
    public UISwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
