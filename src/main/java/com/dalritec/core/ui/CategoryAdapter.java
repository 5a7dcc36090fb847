package com.dalritec.core.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

import unnamed.OnCategoryDragListener;

/**
 * Shows the categories as text rows that can be dragged: a long press starts the drag through the
 * listener's onStartDrag, and every step of a drag goes to onCategoryMoved, or to
 * onCategoryMovedAcross when it lands on a category of another group (the moved one joins that
 * group). Positions handed to the listener are indices into the list.
 */
public class CategoryAdapter extends BaseQuickAdapter<Category, BaseViewHolder> {

    public final OnCategoryDragListener dragListener;

    /**
     * The callback for an ItemTouchHelper on the adapter's RecyclerView; drags start only from
     * onStartDrag, not from the helper's own long press.
     */
    public final ItemTouchHelper.Callback touchCallback = new ItemTouchHelper.Callback() {
        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            if (listIndex(viewHolder) < 0) {
                return 0;
            }
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN
                    | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            return makeMovementFlags(dragFlags, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                              RecyclerView.ViewHolder target) {
            int from = listIndex(source);
            int to = listIndex(target);
            if (from < 0 || to < 0) {
                return false;
            }
            Category moved = getData().get(from);
            Category onto = getData().get(to);
            if (moved.group != onto.group) {
                moved.group = onto.group;
                dragListener.onCategoryMovedAcross(from, to);
            } else {
                dragListener.onCategoryMoved(from, to);
            }
            return true;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    };

    public CategoryAdapter(List<Category> categories, OnCategoryDragListener dragListener) {
        super(0, categories);
        this.dragListener = dragListener;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        BaseViewHolder holder = createBaseViewHolder(textView);
        textView.setOnLongClickListener(v -> {
            dragListener.onStartDrag(holder);
            return true;
        });
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder holder, Category category) {
        ((TextView) holder.itemView).setText(category.name);
    }

    /**
     * The list index of a row, or -1 for a header, footer or a row being removed.
     */
    private int listIndex(RecyclerView.ViewHolder holder) {
        int index = holder.getBindingAdapterPosition() - getHeaderLayoutCount();
        return index >= 0 && index < getData().size() ? index : -1;
    }
}
