package unnamed;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;

/**
 * Hears the drags of a category list: moves inside one group, moves into another group, and the
 * start of a drag on a row.
 */
public interface OnCategoryDragListener {

    void onCategoryMoved(int fromPosition, int toPosition);

    void onStartDrag(BaseViewHolder holder);

    void onCategoryMovedAcross(int fromPosition, int toPosition);
}
