/*
 * Keeps the pager and the point row in step: setItems refills the list and resets both to the
 * first item. Each page the pager selects goes through onPageChanged, which moves the highlighted
 * point, redraws and tells the page listener. dispatchDraw paints the points over the pages on
 * every draw. Each bind builds a fresh view for its page through the create-item-view listener, so
 * that listener must be set before any page binds.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.fenvatec.common.ClickGuard;
import cn.fenvatec.huanzhe.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerItem;
import unnamed.OnBannerCreateItemViewListener;
import unnamed.OnBannerItemClickListener;

/**
 * Banner: a sideways pager with one page per item and a row of points at the bottom, one per item,
 * the current one drawn in the selected colour (and mWidth wide when set). The height follows
 * the width by the given width:height ratio. Each page's view comes from the create-item-view
 * listener; the item's picture is loaded into its SimpleDraweeView with the id banner_image (the
 * view itself or a child). A tap on a page reports its item to
 * the click listener; a page change reports the new page's 1-based point number.
 */
public class UIBannerLayout2<T extends BannerItem> extends FrameLayout {

    public interface OnBannerItemChangePageListener {
        /**
         * currentPoint counts from 1: the first item is point 1.
         */
        void onBannerItemChangePage(int currentPoint);
    }

    private final ViewPager2 pager;
    private final PageAdapter adapter = new PageAdapter();
    private final List<T> items = new ArrayList<>();
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF pointRect = new RectF();
    /**
     * Both the diameter of an unselected point and the height of every point; pointSpacing is the
     * gap between neighbouring points. Both are 6dp converted to pixels.
     */
    private final int pointSize;
    private final int pointSpacing;

    private OnBannerItemClickListener clickListener;
    private OnBannerCreateItemViewListener<T> createItemViewListener;
    private OnBannerItemChangePageListener changePageListener;
    private float givenRatio;
    private int indicatorPaddingBottom;
    /**
     * Colour of the unselected points; setPointColor replaces both colours at once.
     */
    private int pointColor = 0x88FFFFFF;
    private int pointSelectedColor = 0xFFFFFFFF;
    private int mWidth;
    /**
     * Index of the highlighted point. onPageChanged keeps it matched to the pager, and setItems
     * resets it to 0.
     */
    private int current;

    public UIBannerLayout2(Context context) {
        this(context, null);
    }

    public UIBannerLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        pointSize = ClickGuard.dp2px(context, 6);
        pointSpacing = ClickGuard.dp2px(context, 6);

        pager = new ViewPager2(context);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the items and shows the first one. Null entries are skipped.
     */
    @SafeVarargs
    public final void setItems(T... items) {
        this.items.clear();
        if (items != null) {
            for (T item : items) {
                if (item != null) {
                    this.items.add(item);
                }
            }
        }
        // Set directly, not through onPageChanged, so going back to the first item is not reported
        // to the page listener.
        current = 0;
        adapter.notifyDataSetChanged();
        // false jumps straight to the page with no scroll animation.
        pager.setCurrentItem(0, false);
        invalidate();
    }

    public void setGivenRatio(float widthToHeight) {
        this.givenRatio = widthToHeight;
        requestLayout();
    }

    public void setIndicatorPaddingBottom(int px) {
        this.indicatorPaddingBottom = px;
        invalidate();
    }

    public void setPointColor(int color, int selectedColor) {
        this.pointColor = color;
        this.pointSelectedColor = selectedColor;
        invalidate();
    }

    /**
     * Width of the current point in pixels; 0 draws it as round as the others.
     */
    public void setMwidth(int width) {
        this.mWidth = width;
        invalidate();
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnBannerCreateItemViewListener(OnBannerCreateItemViewListener<T> listener) {
        this.createItemViewListener = listener;
        adapter.notifyDataSetChanged();
    }

    public void setOnBannerItemChangePageListener(OnBannerItemChangePageListener listener) {
        this.changePageListener = listener;
    }

    private void onPageChanged(int position) {
        // Drops out-of-range positions and a repeat of the current page, so the listener hears
        // only real changes.
        if (position < 0 || position >= items.size() || position == current) {
            return;
        }
        current = position;
        invalidate();
        if (changePageListener != null) {
            // Converts to the 1-based point number: position 0 is point 1.
            changePageListener.onBannerItemChangePage(position + 1);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of 0 or less, which is the default, keeps the parent's specs.
        if (givenRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, a width of 1080 with a ratio of 2.0 gives a height of 540. The width
            // spec's mode is dropped and both sides become exact.
            int height = Math.round(width / givenRatio);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the points land on top of the pages.
        super.dispatchDraw(canvas);
        int count = items.size();
        // No points are drawn for zero or one item.
        if (count <= 1) {
            return;
        }
        int selectedWidth = mWidth > 0 ? mWidth : pointSize;
        // For example, 3 items with pointSize 18, spacing 18 and mWidth 40 give a total of 2 * 36
        // + 40 = 112. On a 1080-wide view the row then starts at left (1080 - 112) / 2 = 484.
        int total = (count - 1) * (pointSize + pointSpacing) + selectedWidth;
        float left = (getWidth() - total) / 2f;
        float bottom = getHeight() - indicatorPaddingBottom;
        // The row's bottom edge sits indicatorPaddingBottom above the view's bottom.
        float top = bottom - pointSize;
        // Half the height as corner radius makes each point round and stretches a wider current
        // point into a pill.
        float radius = pointSize / 2f;
        for (int i = 0; i < count; i++) {
            int width = i == current ? selectedWidth : pointSize;
            pointPaint.setColor(i == current ? pointSelectedColor : pointColor);
            pointRect.set(left, top, left + width, bottom);
            canvas.drawRoundRect(pointRect, radius, radius, pointPaint);
            left += width + pointSpacing;
        }
    }

    private void loadImage(View view, T item) {
        // findViewById also matches the view itself, so banner_image may be the root of the item
        // view.
        SimpleDraweeView image = view.findViewById(R.id.banner_image);
        image.setImageURI(item.getImageUrl());
    }

    private class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // One page per item, with no wrap-around from the last page to the first.
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout page = new FrameLayout(parent.getContext());
            // ViewPager2 pages must fill the pager.
            page.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout page = (FrameLayout) holder.itemView;
            // Pages are reused between positions, so the earlier item's view is removed before the
            // new one is added.
            page.removeAllViews();
            T item = items.get(position);
            // The listener is asked for a new view on every bind, not only when the page is
            // created.
            View view = createItemViewListener.onCreateItemView(page, position, item);
            page.addView(view);
            loadImage(view, item);
            // The click reports the item captured in this bind, so a reused page always reports
            // its current item.
            view.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onBannerItemClick(item);
                }
            });
        }
    }
}
