package cn.fenvatec.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Guide pages that slide in one after another. Each child view is one page; only the current page
 * shows. A fling to the left slides the next page in, a fling to the right the previous one. The
 * listener hears when a slide starts and when a page has arrived, and whether that page is the
 * last (where the guide can be left).
 */
public class UIAnimationGuideView extends FrameLayout {

    public interface OnAnimationChangeListener {
        /** Page index has arrived; isLast tells whether it is the last page. */
        void onAnimationChanged(int index, boolean isLast);

        /** A slide has started; fromLast tells whether it leaves the last page. */
        void onAnimationStart(boolean fromLast);
    }

    public static final long SLIDE_DURATION_MS = 300;

    private OnAnimationChangeListener listener;
    private int current;
    private boolean sliding;
    private final GestureDetector gestures;

    public UIAnimationGuideView(Context context) {
        this(context, null);
    }

    public UIAnimationGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                if (velocityX < 0) next();
                else previous();
                return true;
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setVisibility(i == current ? VISIBLE : GONE);
    }

    /** Also reports the page shown now, so the listener starts in step. */
    public void setOnAnimationChangeListener(OnAnimationChangeListener listener) {
        this.listener = listener;
        if (listener != null) listener.onAnimationChanged(current, isLast(current));
    }

    public void next() {
        slideTo(current + 1);
    }

    public void previous() {
        slideTo(current - 1);
    }

    private boolean isLast(int index) {
        return index >= getChildCount() - 1;
    }

    private void slideTo(final int target) {
        if (sliding || target < 0 || target >= getChildCount() || target == current) return;
        final View from = getChildAt(current);
        final View to = getChildAt(target);
        int width = getWidth();
        int direction = target > current ? 1 : -1;
        sliding = true;
        if (listener != null) listener.onAnimationStart(isLast(current));
        to.setTranslationX(direction * width);
        to.setVisibility(VISIBLE);
        from.animate().translationX(-direction * width).setDuration(SLIDE_DURATION_MS).start();
        to.animate().translationX(0).setDuration(SLIDE_DURATION_MS).withEndAction(() -> {
            from.setVisibility(GONE);
            from.setTranslationX(0);
            current = target;
            sliding = false;
            if (listener != null) listener.onAnimationChanged(target, isLast(target));
        }).start();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
