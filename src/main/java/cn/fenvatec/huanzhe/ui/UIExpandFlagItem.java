/*
 * Draws a text tag that, while selected, paints a small rounded bar in the accent colour, centred
 * near its bottom edge. initIndicator sets the bar's size, margin and paint in every constructor.
 * onDraw adds the bar after the normal text drawing, so the bar is painted over the text.
 */
package cn.fenvatec.huanzhe.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import cn.fenvatec.common.ClickGuard;
import cn.fenvatec.huanzhe.R;

/**
 * 可展开标签容器项<br>
 * 选中时在底部绘制指示器<br>
 */
public class UIExpandFlagItem extends AppCompatTextView {
    // 底部指示器区域
    public Paint paint = null;
    public int indicatorHeight;
    public int indicatorWidth;
    public int indicatorMargin;
    public int indicatorRadius;

    public UIExpandFlagItem(Context context) {
        super(context);

        initIndicator(context);
    }

    public UIExpandFlagItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        initIndicator(context);
    }

    public UIExpandFlagItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initIndicator(context);
    }

    public final void initIndicator(Context context) {
        indicatorWidth = ClickGuard.dpToPx(context, 20.0F); // 20dp
        indicatorHeight = ClickGuard.dpToPx(context, 2.0F); // 2dp
        // Half the bar height, so each end cap is a circle exactly as tall as the bar.
        indicatorRadius = indicatorHeight / 2;
        indicatorMargin = ClickGuard.dpToPx(context, 3.0F); // 3dp

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.colorAccent));
    }

    /**
     * The DrawAllocation suppression silences the lint warning for the two RectF objects created
     * on each draw of a selected tag.
     */
    @Override
    @SuppressLint("DrawAllocation")
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (canvas == null) return;

        // The bar is a rectangle with a circle on each end, so its full span is indicatorWidth
        // plus one indicatorHeight. With a width of 40 px, a height of 4 px and a margin of 6 px
        // in a view 100 by 50, the rectangle covers 30 to 70 across and 40 to 44 down. The end
        // caps extend it to 28 to 72.
        if (isSelected()) {
            int save = canvas.save();
            // 绘制底部指示器
            float left = getWidth() / 2.0f - indicatorWidth / 2.0f;
            float top = getHeight() - indicatorMargin - indicatorHeight;
            float right = left + indicatorWidth;
            float bottom = top + indicatorHeight;
            // 中间区域
            canvas.drawRect(left, top, right, bottom, paint);
            // 左半圆
            canvas.drawOval(new RectF(left - indicatorRadius, top, left + indicatorRadius, top + indicatorHeight), paint);
            // 右半圆
            canvas.drawOval(new RectF(right - indicatorRadius, top, right + indicatorRadius, top + indicatorHeight), paint);

            canvas.restoreToCount(save);
        }
    }
}
