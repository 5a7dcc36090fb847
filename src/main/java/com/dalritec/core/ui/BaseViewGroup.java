/*
 * Base ViewGroup whose every constructor enables drawing, then calls onInit, then calls
 * onAttributesParsed, with null attrs from the one-argument constructor. Both hooks run inside the
 * subclass's super call, so subclass field initializers have not run yet.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class BaseViewGroup extends ViewGroup {
    public BaseViewGroup(Context context) {
        super(context);
        initView();
        setupAttributes(null);
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setupAttributes(attrs);
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setupAttributes(attrs);
    }

    private void initView() {
        // ViewGroups skip drawing by default, and this lets subclass onDraw run.
        setWillNotDraw(false);
        onInit();
    }

    private void setupAttributes(AttributeSet attrs) {
        onAttributesParsed(attrs);
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
     * 0.5 = 5.
     */
    public int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    public void onInit() {}

    public void onAttributesParsed(AttributeSet attrs) {}

    /**
     * Children are not positioned unless a subclass overrides this.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {}
}
