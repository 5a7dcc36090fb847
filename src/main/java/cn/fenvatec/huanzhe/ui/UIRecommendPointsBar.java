/*
 * Draws a centred row of equal dots and highlights one of them; setCount resets the highlight to
 * the first dot and setCurrent moves it, each asking for a redraw, while onMeasure sizes the view
 * to fit the whole row plus padding.
 */
package cn.fenvatec.huanzhe.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.fenvatec.common.ClickGuard;

/**
 * Page points under the recommend pager: one point per page, the current one highlighted. With
 * one page or none, nothing is drawn.
 */
public class UIRecommendPointsBar extends View {
    private static final int POINT_COLOR = 0xFFDDDDDD;
    private static final int CURRENT_COLOR = 0xFF00C8C8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int pointSize;
    private final int pointSpacing;
    private int count;
    private int current;

    public UIRecommendPointsBar(Context context) {
        this(context, null);
    }

    public UIRecommendPointsBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIRecommendPointsBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Dot diameter and gap are both 6dp, converted to pixels once here.
        pointSize = ClickGuard.dp2px(context, 6);
        pointSpacing = ClickGuard.dp2px(context, 6);
    }

    /**
     * Sets the number of pages; the current page goes back to the first.
     */
    public void setCount(int count) {
        this.count = Math.max(0, count);
        this.current = 0;
        invalidate();
    }

    /**
     * Positions outside 0..count-1 are ignored.
     */
    public void setCurrent(int current) {
        // With count 0, before any setCount, every position is ignored.
        if (current < 0 || current >= count) {
            return;
        }
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For 3 dots of 18px with 18px gaps the row is 3*18 + 2*18 = 90px plus padding; with count
        // 0 the sum is -18, which the max turns into 0.
        int width = resolveSize(getPaddingLeft() + getPaddingRight()
                + Math.max(0, count * pointSize + (count - 1) * pointSpacing), widthMeasureSpec);
        int height = resolveSize(getPaddingTop() + getPaddingBottom() + pointSize, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 1) {
            return;
        }
        int total = count * pointSize + (count - 1) * pointSpacing;
        // Centres the row in the full width, padding ignored: a 200px view with a 90px row starts
        // at 55.
        float left = (getWidth() - total) / 2f;
        float cy = getHeight() / 2f;
        float r = pointSize / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? CURRENT_COLOR : POINT_COLOR);
            // The dot's centre sits one radius right of its left edge; left then advances one dot
            // and one gap.
            canvas.drawCircle(left + r, cy, r, paint);
            left += pointSize + pointSpacing;
        }
    }
}
