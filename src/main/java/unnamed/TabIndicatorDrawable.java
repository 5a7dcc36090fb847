package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Selected-tab indicator for a TabLayout: a rounded bar of a fixed width (in pixels) centred under
 * the selected tab, in one colour. TabLayout's indicator tint (setTint) does not change it.
 */
public class TabIndicatorDrawable extends Drawable {
    private final int width;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public TabIndicatorDrawable(int width, int color) {
        this.width = width;
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }
        // A bar wider than the tab is cut to the tab's width.
        float barWidth = Math.min(width, bounds.width());
        float left = bounds.exactCenterX() - barWidth / 2f;
        rect.set(left, bounds.top, left + barWidth, bounds.bottom);
        float radius = bounds.height() / 2f;
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    /**
     * The bar is a sixth of its width high (6 px for 36 px), unless the TabLayout sets an
     * indicator height of its own.
     */
    @Override
    public int getIntrinsicHeight() {
        return Math.max(1, width / 6);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
