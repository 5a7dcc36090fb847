package cn.fenvatec.huanzhe.feed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scroll indicator under the horizontal rank cards: a grey track with a teal thumb. The thumb is
 * the track width divided by the number of cards, and it moves from the left end (progress 0) to
 * the right end (progress 1).
 */
public class EntryProgressBar extends View {
    private static final int TRACK_COLOR = 0xFFE5E5E5;
    private static final int THUMB_COLOR = 0xFF00C8C8;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int totalCount = 1;
    private float progress;

    public EntryProgressBar(Context context) {
        this(context, null);
    }

    public EntryProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EntryProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Counts below 1 count as 1, a thumb as wide as the track.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = Math.max(1, totalCount);
        invalidate();
    }

    /**
     * Clamped to 0..1.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (trackWidth <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;
        paint.setColor(TRACK_COLOR);
        rect.set(left, top, left + trackWidth, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        float thumbWidth = trackWidth / totalCount;
        float thumbLeft = left + (trackWidth - thumbWidth) * progress;
        paint.setColor(THUMB_COLOR);
        rect.set(thumbLeft, top, thumbLeft + thumbWidth, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
