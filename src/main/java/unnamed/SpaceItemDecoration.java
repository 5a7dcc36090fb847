package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between list items, in two forms:
 * <ul>
 * <li>SpaceItemDecoration(context, spaceDp): every item gets spaceDp on each side (the staggered
 * recommend cards);</li>
 * <li>SpaceItemDecoration(spanCount, spacingPx, includeEdge): a grid of spanCount columns with
 * spacingPx between columns and rows, and also along the outer edges when includeEdge.</li>
 * </ul>
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    public SpaceItemDecoration(Context context, int spaceDp) {
        this.spanCount = 0;
        this.spacing = DensityUtil.dp2px(context, spaceDp);
        this.includeEdge = true;
    }

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanCount <= 0) {
            outRect.set(spacing, spacing, spacing, spacing);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            outRect.set(0, 0, 0, 0);
            return;
        }
        int column = position % spanCount;
        // Each column gives up the same share of the spacing, so all columns stay equally wide.
        // Example with 4 columns, 12 px, edges included: column 0 gets left 12 and right 9.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
