/*
 * Lets a StaggeredGridLayoutManager size itself from its content when it is not given an exact
 * width and height. onMeasure measures each item through measureChild with an unspecified spec on
 * the scrolling axis, records the sizes, and simulates column packing: the first spanCount items
 * fill the columns in order and each later item goes to the currently shortest column. The tallest
 * column plus padding, capped by any AT_MOST limit, becomes the measured height. childSize is
 * shared scratch state holding the last measured item, seeded by initChildSize and cleared by
 * setOrientation. markLayoutParamsDirty uses reflection to force decoration insets to be
 * recomputed and switches itself off for every instance on the first failure.
 */
package cn.fenvatec.huanzhe.feed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.lang.reflect.Field;

public class FullyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public int spanCount = 0;
    /**
     * Holds the width and height of the most recently measured item; items that are not measured
     * reuse these values.
     */
    public final int[] childSize = new int[2];
    /**
     * When true, onMeasure measures nothing and every item takes the current childSize.
     */
    public boolean skipMeasure;
    /**
     * Per-item heights from the vertical pass, reallocated each measure; the horizontal pass
     * leaves them zero, and its packing result is not used for the height.
     */
    public int[] itemSizes;
    /**
     * Placeholder extent in pixels along the scrolling axis, used before any item has been
     * measured.
     */
    public int defaultSize = 100;
    /**
     * Scratch rect filled by calculateItemDecorationsForChild for each measured child.
     */
    public final Rect decorRect = new Rect();

    /**
     * The super constructor calls setOrientation before this class's field initializers run, which
     * is why setOrientation checks childSize for null.
     */
    public FullyStaggeredGridLayoutManager(Context context, AttributeSet attributeSet,
                                           int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // The span count comes from the layout (app:spanCount); onMeasure packs columns with it.
        spanCount = getSpanCount();
    }

    // 避免多次运算
    public static boolean reflectionEnabled = true;

    /**
     * Reflective handle to the private mInsetsDirty field, looked up once and shared by all
     * instances.
     */
    public static Field cachedField;

    public final void onSkipItem(int position) {
    }

    /**
     * Marks the params' cached decoration insets as stale so the next inset query recomputes them;
     * measureChild calls it before measuring and again before recycling so the real layout also
     * recomputes. The static reflectionEnabled flag turns this into a no-op for every instance
     * once disabled.
     */
    public static void markLayoutParamsDirty(final RecyclerView.LayoutParams params) {
        if (!reflectionEnabled) return;  // 禁用反射，直接返回

        try {
            if (cachedField == null) {
                cachedField = RecyclerView.LayoutParams.class.getDeclaredField("mInsetsDirty");
                cachedField.setAccessible(true);
            }
            cachedField.set(params, true);
        } catch (NoSuchFieldException e) {
            // If the field cannot be found or set, reflection is turned off for the whole process
            // and later calls return immediately.
            disableReflection();  // 捕获异常，禁用反射
        } catch (IllegalAccessException e) {
            disableReflection();  // 捕获异常，禁用反射
        }
    }


    /**
     * Size 0 with UNSPECIFIED lets a child take its desired size along that axis.
     */
    public static int unspecifiedMeasureSpec() {
        return View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
    }

    /**
     * Seeds childSize only while both entries are zero. For example, vertical with width 1080
     * gives 1080 by 100; horizontal with height 600 gives 100 by 600.
     */
    public final void initChildSize(int widthSize, int heightSize, boolean vertical) {
        if (childSize[0] == 0 && childSize[1] == 0) {
            if (vertical) {
                childSize[0] = widthSize;
                childSize[1] = defaultSize;
            } else {
                childSize[0] = defaultSize;
                childSize[1] = heightSize;
            }
        }
    }

    /**
     * Fetches the view for position, measures it with padding, margins and decoration insets
     * subtracted, and writes its full size including margins and decorations into childSize. If
     * the recycler throws IndexOutOfBoundsException, childSize is left as it was, so that item
     * reuses the previous size.
     */
    public final void measureChild(
            RecyclerView.Recycler recycler,
            int position,
            int widthSpec,
            int heightSpec,
            int[] childSize) {
        View child;
        try {
            child = recycler.getViewForPosition(position);
        } catch (IndexOutOfBoundsException e) {
            return;
        }

        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int hMargin = lp.leftMargin + lp.rightMargin;
        int vMargin = lp.topMargin + lp.bottomMargin;
        markLayoutParamsDirty(lp);
        calculateItemDecorationsForChild(child, this.decorRect);
        int hDecoration = getRightDecorationWidth(child) + getLeftDecorationWidth(child);
        int vDecoration = getTopDecorationHeight(child) + getBottomDecorationHeight(child);
        int childWidthSpec = getChildMeasureSpec(widthSpec, hPadding + hMargin + hDecoration, lp.width, this.canScrollHorizontally());
        int childHeightSpec = getChildMeasureSpec(heightSpec, vPadding + vMargin + vDecoration, lp.height, this.canScrollVertically());
        child.measure(childWidthSpec, childHeightSpec);
        childSize[0] = this.getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
        childSize[1] = this.getDecoratedMeasuredHeight(child) + lp.bottomMargin + lp.topMargin;
        markLayoutParamsDirty(lp);
        // Hands the view back so it can be reused by the real layout pass.
        recycler.recycleView(child);
    }

    /**
     * Exact sizes on both axes need no content measurement and go straight to the standard
     * measurement; any other mode derives the size from the items.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        boolean widthDefined = widthMode != View.MeasureSpec.UNSPECIFIED;
        boolean heightDefined = heightMode != View.MeasureSpec.UNSPECIFIED;
        boolean widthExactly = widthMode == View.MeasureSpec.EXACTLY;
        boolean heightExactly = heightMode == View.MeasureSpec.EXACTLY;
        int unspecifiedMeasure = unspecifiedMeasureSpec();
        if (widthExactly && heightExactly) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
        } else {
            boolean vertical = this.getOrientation() == StaggeredGridLayoutManager.VERTICAL;
            this.initChildSize(widthSize, heightSize, vertical);
            // Empties the recycler's scrap and cache before items are fetched by position for
            // measurement.
            recycler.clear();
            // Positions at or beyond the state's item count are not measured; they go to
            // onSkipItem and keep the previous childSize.
            int stateItemCount = state.getItemCount();
            int itemCount = this.getItemCount();
            this.itemSizes = new int[itemCount];
            int totalSize = 0;
            int verticalValue = 0;

            for (int i = 0; i < itemCount; ++i) {
                if (vertical) {
                    if (!this.skipMeasure) {
                        if (i < stateItemCount) {
                            this.measureChild(recycler, i, widthSize, unspecifiedMeasure, this.childSize);
                        } else {
                            this.onSkipItem(i);
                        }
                    }

                    // In the vertical pass each item records its height; the width comes from the
                    // first item alone.
                    this.itemSizes[i] = this.childSize[1];
                    if (i == 0) {
                        totalSize = this.childSize[0];
                    }

                    if (heightDefined && verticalValue >= heightSize) {
                        break;
                    }
                } else {
                    if (!this.skipMeasure) {
                        if (i < stateItemCount) {
                            this.measureChild(recycler, i, unspecifiedMeasure, heightSize, this.childSize);
                        } else {
                            this.onSkipItem(i);
                        }
                    }

                    // In the horizontal pass the widths add up until they reach a defined
                    // available width; the row height comes from the first item.
                    totalSize = totalSize + this.childSize[0];
                    if (i == 0) {
                        verticalValue = this.childSize[1];
                    }

                    if (widthDefined && totalSize >= widthSize) {
                        break;
                    }
                }
            }
            // 按列累加高度，之后的条目放入当前最短的列
            int maxSpanSize = 0;
            // Column packing example with spanCount 2 and heights 300, 200, 100, 250: columns
            // become 300 and 200, then 100 goes to the shorter second column (300), then 250 goes
            // to column 0 because ties keep the lowest index, giving 550 and 300.
            int[] spanSizes = new int[this.spanCount];
            for (int i = 0; i < itemCount; ++i) {
                int index = i % this.spanCount;
                if (i < this.spanCount) {
                    spanSizes[index] += this.itemSizes[i];
                } else if (index < this.spanCount) {
                    int firstSpanSize = spanSizes[0];
                    int minIndex = 0;

                    int swapIndex;
                    // A strict comparison finds the shortest column, keeping the first one on
                    // ties.
                    for (swapIndex = 0; swapIndex < this.spanCount; ++swapIndex) {
                        if (firstSpanSize > spanSizes[swapIndex]) {
                            firstSpanSize = spanSizes[swapIndex];
                            minIndex = swapIndex;
                        }
                    }

                    spanSizes[minIndex] += this.itemSizes[i];
                }
            }

            int tempPadding;
            // A descending bubble sort leaves the tallest column at index 0; tempPadding is only a
            // loop counter here and is reused below for the padded sizes.
            for (tempPadding = 0; tempPadding < this.spanCount; ++tempPadding) {
                for (int j = 0; j < this.spanCount - tempPadding - 1; ++j) {
                    if (spanSizes[j] < spanSizes[j + 1]) {
                        int temp = spanSizes[j];
                        spanSizes[j] = spanSizes[j + 1];
                        spanSizes[j + 1] = temp;
                    }
                }
            }

            maxSpanSize = spanSizes[0];
            //计算列的最高长度end
            if (!widthExactly) {
                // Width is the content width plus horizontal padding, capped by the spec size when
                // one is given (AT_MOST).
                tempPadding = totalSize + (getPaddingLeft() + getPaddingRight());
                widthSize = widthDefined ? Math.min(tempPadding, widthSize) : tempPadding;
            }

            if (!heightExactly) {
                // Horizontal rows are as tall as the first item, one row per span.
                tempPadding = (vertical ? maxSpanSize : verticalValue * this.spanCount) + (getPaddingTop() + getPaddingBottom());
                heightSize = heightDefined ? Math.min(tempPadding, heightSize) : tempPadding;
            }

            this.setMeasuredDimension(widthSize, heightSize);
        }
    }

    public static void disableReflection() {
        reflectionEnabled = false;
    }

    @Override
    public void setOrientation(int orientation) {
        // Clearing childSize on an orientation change lets initChildSize seed the placeholder
        // along the new scrolling axis.
        if (this.childSize != null && this.getOrientation() != orientation) {
            int[] size = this.childSize;
            size[0] = 0;
            size[1] = 0;
        }

        super.setOrientation(orientation);
    }
}
