/*
 * Lays out a row of selectable tag views built from Flag data, with an icon pinned to the right
 * edge. In collapsed or non-expandable mode the tags sit with spacers inside a horizontal scroll
 * view that fills the width left of the icon. In expanded mode they become direct children,
 * wrapped into rows by onMeasure, which records each one's rectangle in viewBounds for onLayout.
 * setFlags inflates one view per flag, rebuildChildren moves the views into the parent the current
 * mode needs, and an icon tap switches the mode and rebuilds. Selecting a tag clears all others,
 * records a scroll offset that centres it and notifies the select listener.
 */
package cn.fenvatec.huanzhe.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvatec.huanzhe.R;

import com.dalritec.core.ui.BaseViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 【可展开标签容器】<br>
 * 横向滑动自适应内容（标签）<br>
 * 右侧可扩展区域不滑动<br>
 */
public class UIExpandFlagContainer extends BaseViewGroup {
    // LayoutInflater
    public LayoutInflater inflater;

    // 标签列表(数据)
    public List<Flag> flags = new ArrayList<>();

    // 标签容器
    public LinearLayout contentLayout;
    /**
     * The scroll view is the only parent of contentLayout and fills the width left of the icon in
     * collapsed and non-expandable modes.
     */
    public HorizontalScrollView scrollView;

    // 扩展、收缩图标
    public ImageView expandIcon;
    /**
     * Icon drawables are read from attributes with bounds set to their intrinsic size; updateIcon
     * chooses expandedIcon, collapsedIcon or fixedIcon from expandable and expanded.
     */
    public Drawable iconBackground;
    public Drawable expandedIcon;
    public Drawable collapsedIcon;
    public Drawable fixedIcon;

    // 正在显示的标签视图
    public List<View> visibleViews = new ArrayList<>();
    // 准备从容器中移除的标签视图
    public List<View> removedViews = new ArrayList<>();
    // 标签视图测量、布局矩形
    public Map<View, Rect> viewBounds = new HashMap<>();
    // 横向滚动容器布局矩形
    public Rect scrollBounds = new Rect();
    // 扩展、收缩图标区域矩形
    public Rect iconBounds = new Rect();

    // 滚动容器滚动位置
    public int scrollX = 0;

    // 参数属性
    public int flagItemLayout;    // 标签布局文件
    public int startPadding;    // 标签起始间距
    public int itemSpacing;    // 标签左右间距
    public int rowSpacing;        // 标签上下间距(扩展时有效)
    /**
     * When false, the icon shows fixedIcon and a tap on it goes to noExpandClickListener instead
     * of switching the mode.
     */
    public boolean expandable;    // 是否支持扩展
    /**
     * Only read while expandable is true; changing it needs updateIcon and a rebuild, as
     * onIconClick does.
     */
    public boolean expanded;        // 扩展、收缩状态
    /**
     * Called for each new tag view after its default text and selection are set, so it can
     * override them.
     */
    public OnFlagItemBindDataListener bindDataListener = null;
    // 选中标签监听器
    public OnFlagItemSelectListener selectListener = null;
    // 禁止展开时["..."点击事件]监听器
    public OnNoExpandableRightClickListener noExpandClickListener = null;

    public UIExpandFlagContainer(Context context) {
        super(context);
    }

    public UIExpandFlagContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UIExpandFlagContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the data, queues the old views for removal and builds one view per flag from
     * flagItemLayout. Each view is tagged with its Flag, so clicks and layout can find it. A null
     * list leaves the container empty. An exception while building a flag is swallowed, so the
     * remaining flags are still built; if bindData throws, that view has already been added.
     */
    public void setFlags(List<Flag> flags) {
        this.flags.clear();
        if (flags != null) this.flags.addAll(flags);

        removedViews.addAll(visibleViews);
        visibleViews.clear();
        viewBounds.clear();
        for (Flag flag : this.flags) {
            try {
                // Inflated against contentLayout only to get its layout params; attachToRoot false
                // leaves the view without a parent until rebuildChildren adds it.
                View view = inflater.inflate(flagItemLayout, contentLayout, false);
                view.setTag(flag);
                view.setSelected(flag.isSelected());
                view.setOnClickListener(itemClickListener);

                // A layout whose view is not a TextView gets no default text or bold state and
                // depends on bindDataListener for its content.
                if (view instanceof TextView) {
                    ((TextView) view).setText(flag.getName());
                    ((TextView) view).setTypeface(null, flag.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
                }
                visibleViews.add(view);

                // 数据绑定事件
                if (bindDataListener != null) {
                    bindDataListener.bindData(view, flag);
                }
            } catch (Exception e) {
            }
        }
        rebuildChildren();
    }

    /**
     * Moves every view in visibleViews into the parent the current mode needs. Old views must
     * leave their parent first, because an Android view that already has a parent cannot be added
     * to another. Direct children left from expanded mode are removed through removedViews, and
     * everything inside contentLayout is cleared by removeAllViews.
     */
    public final void rebuildChildren() {
        for (View view : removedViews) {
            removeView(view);
        }
        removedViews.clear();
        contentLayout.removeAllViews();

        if (expandable) {
            // Expanded tags go straight into this container with no spacers; their positions come
            // from viewBounds, which onMeasure fills.
            if (expanded) {
                for (View view : visibleViews) {
                    addView(view); // 先添加的显示在屏幕下方
                }
            } else {
                // Collapsed tags go into the scrolling row with a spacer of itemSpacing width
                // between neighbours and none after the last, so 3 tags give 5 children.
                final int size = visibleViews.size();
                for (int index = 0; index < size; ++index) {
                    View view = visibleViews.get(index);
                    ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.MATCH_PARENT);
                    contentLayout.addView(view, layoutParams);

                    if (index < size - 1) {
                        LinearLayout placeholder = new LinearLayout(contentLayout.getContext());
                        ViewGroup.LayoutParams placeholderParams = new LinearLayout.LayoutParams(
                                itemSpacing, LinearLayout.LayoutParams.MATCH_PARENT);
                        contentLayout.addView(placeholder, placeholderParams);
                    }
                }
            }
        } else {
            // Only the non-expandable row gets a leading spacer of startPadding; after it, the
            // tags follow in the same order as in the collapsed row.
            if (startPadding > 0) {
                LinearLayout placeholder = new LinearLayout(contentLayout.getContext());
                ViewGroup.LayoutParams placeholderParams = new LinearLayout.LayoutParams(
                        startPadding, LinearLayout.LayoutParams.MATCH_PARENT);
                contentLayout.addView(placeholder, placeholderParams);
            }

            final int size = visibleViews.size();
            for (int index = 0; index < size; ++index) {
                View view = visibleViews.get(index);
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                contentLayout.addView(view, layoutParams);

                if (index < size - 1) {
                    LinearLayout placeholder = new LinearLayout(contentLayout.getContext());
                    ViewGroup.LayoutParams placeholderParams = new LinearLayout.LayoutParams(
                            itemSpacing, LinearLayout.LayoutParams.MATCH_PARENT);
                    contentLayout.addView(placeholder, placeholderParams);
                }
            }
        }

        // Asks for a new measure and layout so onMeasure can compute bounds for the new children.
        requestLayout();
    }

    /**
     * Created once per container, so every tag and the icon share the same listener objects.
     */
    public View.OnClickListener itemClickListener = this::onItemClick;
    public View.OnClickListener iconClickListener = this::onIconClick;

    @Override
    public void onInit() {
        super.onInit();

        inflater = LayoutInflater.from(getContext());

        // The scroll view and the icon are created here and added as children once; later rebuilds
        // only change what they hold.
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setHorizontalScrollBarEnabled(false);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        // contentLayout wraps its content horizontally inside the scroll view, so it can grow
        // wider than the visible width and be scrolled.
        scrollView.addView(contentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView);

        expandIcon = new ImageView(getContext());
        expandIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(expandIcon);
    }

    @Override
    public void onAttributesParsed(AttributeSet attrs) {
        super.onAttributesParsed(attrs);

        // Defaults: item spacing 12dp, row spacing 8dp, expandable true, collapsed.
        TypedArray ta = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UIExpandFlagContainer, 0, 0);
        try {
            // 布局文件
            flagItemLayout = ta.getResourceId(R.styleable.UIExpandFlagContainer_flagItemLayout, 0);
            // 标签起始间距
            startPadding = ta.getDimensionPixelSize(R.styleable.UIExpandFlagContainer_flagStartPadding, 0);
            // 标签左右间距
            itemSpacing = ta.getDimensionPixelSize(R.styleable.UIExpandFlagContainer_flagItemSpacing, dpToPx(12.0F));
            // 标签上下间距(扩展时有效)
            rowSpacing = ta.getDimensionPixelSize(R.styleable.UIExpandFlagContainer_flagRowSpacing, dpToPx(8.0F));
            // 是否支持扩展
            expandable = ta.getBoolean(R.styleable.UIExpandFlagContainer_flagExpandable, true);
            // 默认扩展、收缩状态
            expanded = ta.getBoolean(R.styleable.UIExpandFlagContainer_flagExpanded, false);
            // 扩展、收缩图标背景
            iconBackground = ta.getDrawable(R.styleable.UIExpandFlagContainer_flagIconBackground);
            // A missing attribute leaves its drawable null, and updateIcon then clears that
            // background or image.
            if (iconBackground != null) iconBackground.setBounds(0, 0,
                    iconBackground.getIntrinsicWidth(), iconBackground.getIntrinsicHeight());
            // 收缩状态图标
            collapsedIcon = ta.getDrawable(R.styleable.UIExpandFlagContainer_flagCollapsedIcon);
            if (collapsedIcon != null) collapsedIcon.setBounds(0, 0,
                    collapsedIcon.getIntrinsicWidth(), collapsedIcon.getIntrinsicHeight());
            // 扩展状态图标
            expandedIcon = ta.getDrawable(R.styleable.UIExpandFlagContainer_flagExpandedIcon);
            if (expandedIcon != null) expandedIcon.setBounds(0, 0,
                    expandedIcon.getIntrinsicWidth(), expandedIcon.getIntrinsicHeight());
            // 不可扩展状态图标
            fixedIcon = ta.getDrawable(R.styleable.UIExpandFlagContainer_flagFixedIcon);
            if (fixedIcon != null) fixedIcon.setBounds(0, 0,
                    fixedIcon.getIntrinsicWidth(), fixedIcon.getIntrinsicHeight());

            // expandIcon must already exist here, since onInit creates it; the attributes read
            // above decide the first icon shown.
            updateIcon();
        } finally {
            ta.recycle();
        }
    }

    public final void updateIcon() {
        expandIcon.setBackground(iconBackground);
        Drawable drawable;
        if (expandable) drawable = expanded ? expandedIcon : collapsedIcon;
        else drawable = fixedIcon;
        expandIcon.setImageDrawable(drawable);
    }

    /**
     * Places children at the rectangles computed in onMeasure, then recomputes scrollX from the
     * selected tag's position. The formula centres that tag in the scroll view. A tag at left 400
     * that is 80 wide, in a scroll view 300 wide, gives 400 - 150 + 40 = 290. That puts the tag's
     * centre, 440, midway through the visible range 290 to 590. If several flags report selected,
     * the last one wins.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (expandable) {
            if (expanded) {
                for (View view : visibleViews) {
                    Rect bounds = viewBounds.get(view);
                    if (view != null && bounds != null) {
                        view.layout(bounds.left, bounds.top, bounds.right, bounds.bottom);
                    }
                }
            } else {
                // In collapsed mode only the scroll view is placed; contentLayout lays out the
                // tags inside it.
                scrollView.layout(scrollBounds.left, scrollBounds.top, scrollBounds.right, scrollBounds.bottom);
            }
            expandIcon.layout(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom);
            expandIcon.setOnClickListener(iconClickListener);

            // 恢复滚动位置记录
            if (!expanded) {
                // Only collapsed mode needs scrollX, because expanded tags do not scroll.
                for (View view : visibleViews) {
                    Object flagTag = view.getTag();
                    if (flagTag instanceof Flag && ((Flag) flagTag).isSelected()) {
                        scrollX = view.getLeft() - scrollBounds.width() / 2 + (view.getRight() - view.getLeft()) / 2;
                    }
                }
            }
        } else {
            scrollView.layout(scrollBounds.left, scrollBounds.top, scrollBounds.right, scrollBounds.bottom);
            expandIcon.layout(iconBounds.left, iconBounds.top, iconBounds.right, iconBounds.bottom);
            expandIcon.setOnClickListener(iconClickListener);

            // 恢复滚动位置记录
            for (View view : visibleViews) {
                Object flagTag = view.getTag();
                if (flagTag instanceof Flag && ((Flag) flagTag).isSelected()) {
                    scrollX = view.getLeft() - scrollBounds.width() / 2 + (view.getRight() - view.getLeft()) / 2;
                }
            }
        }
    }

    /**
     * Uses the width from the spec as given. The height of the first tag, measured against a loose
     * 60000-pixel limit, becomes the height of every row, of the icon and of the scroll view. With
     * no tags, the spec height is kept. The icon is measured as a square of that height and pinned
     * to the top right, and the width left over goes to the tags.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int maxHeight = height;
        if (visibleViews.size() > 0) {
            View view = visibleViews.get(0);
            view.measure(
                    MeasureSpec.makeMeasureSpec(60000, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(60000, MeasureSpec.AT_MOST));
            maxHeight = view.getMeasuredHeight();
        }

        if (expandable) {
            if (expanded) {
                int left = 0;
                int top = 0;
                height = maxHeight;
                if (visibleViews.size() > 0) {
                    // In expanded mode the icon is sized only when there are tags, and rows wrap
                    // at the icon's left edge, not at the full width.
                    expandIcon.measure(
                            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
                    iconBounds.set(width - expandIcon.getMeasuredWidth(), 0, width, expandIcon.getMeasuredHeight());

                    for (int index = 0; index < visibleViews.size(); ++index) {
                        View view = visibleViews.get(index);
                        view.measure(
                                MeasureSpec.makeMeasureSpec(60000, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));

                        Rect bounds = viewBounds.get(view);
                        // A view's rectangle is reused across passes; setFlags clears the map, so
                        // new views get fresh ones.
                        if (bounds == null) bounds = new Rect();

                        int right = left + view.getMeasuredWidth();
                        // Wraps to a new row when the tag would cross into the icon. With width
                        // 300, icon 40, spacing 12 and tag widths 100, 100 and 80, the first two
                        // tags sit at 0 to 100 and 112 to 212. The third would end at 304, past
                        // 260, so it moves to left 0 on the second row. The height becomes two
                        // rows plus rowSpacing.
                        if (right > width - iconBounds.width()) {
                            top += maxHeight + rowSpacing;
                            left = 0;
                            right = left + view.getMeasuredWidth();
                            height += rowSpacing + maxHeight;
                        }

                        bounds.set(left, top, right, top + maxHeight);
                        viewBounds.put(view, bounds);

                        // Spacing is added after each tag, so the next tag starts itemSpacing to
                        // the right.
                        left = right + itemSpacing;
                    }
                }
            } else {
                expandIcon.measure(
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
                iconBounds.set(width - expandIcon.getMeasuredWidth(), 0, width, expandIcon.getMeasuredHeight());

                // The scroll view gets exactly the width left of the icon and at most the row
                // height.
                scrollView.measure(
                        MeasureSpec.makeMeasureSpec(width - iconBounds.width(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
                scrollBounds.set(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());

                // Collapsed and non-expandable modes are one row tall, however many tags there
                // are.
                height = maxHeight;
            }
        } else {
            expandIcon.measure(
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY));
            iconBounds.set(width - expandIcon.getMeasuredWidth(), 0, width, expandIcon.getMeasuredHeight());

            scrollView.measure(
                    MeasureSpec.makeMeasureSpec(width - iconBounds.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            scrollBounds.set(0, 0, scrollView.getMeasuredWidth(), scrollView.getMeasuredHeight());

            height = maxHeight;
        }

        setMeasuredDimension(width, height);
    }

    private void scrollToCurrent() {
        scrollView.smoothScrollTo(scrollX, 0);
    }

    /**
     * When expandable, switches the mode, swaps the icon and moves all tags to their new parent;
     * otherwise passes the tap to noExpandClickListener if one is set.
     */
    private void onIconClick(View v) {
        if (expandable) {
            expanded = !expanded;
            updateIcon();
            removedViews.addAll(visibleViews);
            rebuildChildren();

            // 滚动到当前标签
            if (!expanded) {
                // Posted 100 ms later so the layout requested by rebuildChildren can run, and
                // onLayout can refresh scrollX, before scrolling to the selected tag.
                scrollView.postDelayed(this::scrollToCurrent, 100);
            }
        } else {
            if (noExpandClickListener != null) noExpandClickListener.onClick(v);
        }
    }

    private void scrollToSelectedItem() {
        scrollView.smoothScrollTo(scrollX, 0);
    }

    /**
     * Only an unselected tag reacts, so tapping the current tag does nothing. The tapped flag is
     * selected and made bold, every other flag and view is set to unselected and normal weight,
     * the scroll offset is recorded and the select listener is called.
     */
    private void onItemClick(View view) {
        Object tag = view.getTag();
        if (tag instanceof Flag) {
            Flag flag = (Flag) tag;
            if (!flag.isSelected()) {
                // The flag is known to be unselected here, so this call always selects it.
                flag.select(!flag.isSelected());
                view.setSelected(flag.isSelected());
                boolean isTextView = view instanceof TextView;
                if (isTextView) {
                    ((TextView) view).setTypeface(null, Typeface.BOLD);
                }

                for (Flag f : flags) {
                    if (f != flag) f.select(false);
                }
                for (View v : visibleViews) {
                    if (v != view) {
                        v.setSelected(false);
                        // The tapped view's type is applied to all other views, since every tag
                        // comes from the same flagItemLayout.
                        if (isTextView) {
                            ((TextView) v).setTypeface(null, Typeface.NORMAL);
                        }
                    }
                }

                // 计算滚动位置并记录
                scrollX = view.getLeft() - scrollBounds.width() / 2 + (view.getRight() - view.getLeft()) / 2;
                // Uses the same centring formula as onLayout; the scroll is posted only while the
                // scroll view is the one showing tags.
                if (!expandable || !expanded) {
                    scrollView.postDelayed(this::scrollToSelectedItem, 100);
                }

                // 回调选中事件
                if (flag.isSelected() && selectListener != null) {
                    selectListener.onSelected(flag);
                }
            }
        }
    }

    /**
     * 标签数据接口
     */
    public interface Flag {
        /**
         * 返回标签Id
         */
        String getId();

        /**
         * 返回标签名
         */
        String getName();

        /**
         * 标签是否选中
         */
        boolean isSelected();

        /**
         * 设置标签选中状态
         */
        void select(boolean selected);
    }

    /**
     * 标签容器项数据绑定器
     */
    public interface OnFlagItemBindDataListener {
        /**
         * 绑定数据接口
         */
        void bindData(View view, Flag flag);
    }

    /**
     * 标签容器项选中回调
     */
    public interface OnFlagItemSelectListener {
        /**
         * 标签项选中
         */
        void onSelected(Flag flag);
    }

    /**
     * 禁止展开的点击事件监听
     */
    public interface OnNoExpandableRightClickListener extends View.OnClickListener {
    }

    public void setOnFlagItemBindDataListener(OnFlagItemBindDataListener listener) {
        bindDataListener = listener;
    }

    public void setOnFlagItemSelectListener(OnFlagItemSelectListener listener) {
        selectListener = listener;
    }

    /**
     * Only used while expandable is false.
     */
    public void setOnNoExpanableRightClickListener(OnNoExpandableRightClickListener listener) {
        noExpandClickListener = listener;
    }
}
