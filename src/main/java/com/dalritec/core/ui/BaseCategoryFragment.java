/*
 * Shows a list of categories in a RecyclerView and lets the user reorder them by dragging. The
 * constructor builds the adapter over the shared categories list, with a callback that reorders
 * that list through moveCategory and then passes shifted positions on to an optional outside
 * listener. onViewCreated attaches the adapter and creates the ItemTouchHelper from the adapter's
 * touch callback. onStartDrag relies on that helper, so drags can only start after the view
 * exists.
 */
package com.dalritec.core.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalritec.core.R;
import com.dalritec.core.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseConfig;
import unnamed.OnCategoryDragListener;

public abstract class BaseCategoryFragment<Config extends BaseConfig> extends BaseFragment<Config> {

    /**
     * This is the list handed to the adapter in the constructor, and moveCategory reorders it in
     * place.
     */
    public List<Category> categories = new ArrayList<>();
    public CategoryAdapter adapter;
    public ItemTouchHelper itemTouchHelper;
    public OnCategoryDragListener dragListener;

    public BaseCategoryFragment() {
        adapter = new CategoryAdapter(categories, new OnCategoryDragListener() {
            @Override
            public void onCategoryMoved(int fromPosition, int toPosition) {
                moveCategory(fromPosition, toPosition);
                if (dragListener != null) {
                    // Positions reported outward are shifted: with getHeaderLayoutCount() returning
                    // 3, a move from 5 to 2 is reported as 1 to 1.
                    dragListener.onCategoryMoved(fromPosition - 1 - adapter.getHeaderLayoutCount(), toPosition - 1);
                }
            }

            @Override
            public void onStartDrag(BaseViewHolder holder) {
                itemTouchHelper.startDrag(holder);
            }

            @Override
            public void onCategoryMovedAcross(int fromPosition, int toPosition) {
                moveCategory(fromPosition, toPosition);
                if (dragListener != null) {
                    // Across moves use different offsets: with getHeaderLayoutCount() at 2, from 4
                    // to 7 is reported as 3 to 3.
                    dragListener.onCategoryMovedAcross(fromPosition - 1, toPosition - 2 - adapter.getHeaderLayoutCount());
                }
            }
        });
    }

    /**
     * The fragment framework attaches the returned view itself, which is why attachToRoot is
     * false.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        // itemTouchHelper stays null until this line runs.
        itemTouchHelper = new ItemTouchHelper(adapter.touchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Removal happens before insertion, so toPosition indexes the shortened list: moving 0 to 2 in
     * [A, B, C] gives [B, C, A]. Out-of-range positions throw from the list. notifyItemMoved lets
     * the adapter animate the move.
     */
    public final void moveCategory(int fromPosition, int toPosition) {
        Category category = categories.get(fromPosition);
        categories.remove(fromPosition);
        categories.add(toPosition, category);
        adapter.notifyItemMoved(fromPosition, toPosition);
    }

    public void setOnCategoryDragListener(OnCategoryDragListener l) {
        this.dragListener = l;
    }
}
