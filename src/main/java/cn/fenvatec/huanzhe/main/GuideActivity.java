/*
 * Shows a paged guide animation over the full window and leads into MainActivity when the user
 * taps the enter button. onCreate attaches a UIAnimationGuideView listener so the enter button is
 * visible only on the last page. It also pads the button container clear of a bottom navigation
 * bar and sends the button's click to skipToMain. fullWindow and giveStatusBarColor lay the window
 * out behind the system bars, which is why that bottom padding is needed.
 */
package cn.fenvatec.huanzhe.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import cn.fenvatec.common.view.UIAnimationGuideView;
import cn.fenvatec.huanzhe.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.ActivityBinding;
import unnamed.AppConfig;

public class GuideActivity extends BaseActivity<ActivityBinding> {
    /**
     * When the launch intent has OnlyShow set to true, the guide just finishes and returns to
     * whatever started it. Otherwise it opens MainActivity and closes without an exit animation,
     * so the switch looks immediate.
     */
    private void skipToMain(View view) {
        boolean show = false;
        if (getIntent() != null) {
            show = getIntent().getBooleanExtra("OnlyShow", false);
        }
        if (show) {
            finish();
        } else {
            Intent intent = new Intent(GuideActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    @Override
    public void fullWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags &= ~(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setAttributes(attributes);
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        decorView.setSystemUiVisibility(option);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        setContentView(R.layout.activity_guide);
        // The listener is attached only if the layout contains the guide view. Without it, the
        // enter button keeps whatever visibility the layout defines.
        UIAnimationGuideView uiAnimationGuideView = findViewById(R.id.anim);
        if (uiAnimationGuideView != null) {
            uiAnimationGuideView.setOnAnimationChangeListener(new UIAnimationGuideView.OnAnimationChangeListener() {
                @Override
                public void onAnimationChanged(int index, boolean isLast) {
                    // The enter button follows isLast. INVISIBLE keeps its space, so the
                    // layout does not shift.
                    View view = findViewById(R.id.enter_action);
                    if (view != null) {
                        view.setVisibility(isLast ? View.VISIBLE : View.INVISIBLE);
                    }
                    AppConfig.log("GuideActivity", "onAnimationChanged");
                }

                @Override
                public void onAnimationStart(boolean fromLast) {
                    // Only a transition leaving the last page hides the button at its start.
                    // onAnimationChanged then sets the button's visibility for the page that is
                    // reached.
                    if (fromLast) {
                        View view = findViewById(R.id.enter_action);
                        if (view != null) {
                            view.setVisibility(View.INVISIBLE);
                        }
                    }
                    AppConfig.log("GuideActivity", "onAnimationStart: " + fromLast);
                }
            });
        }

        // 按钮布局
        FrameLayout enterContainer = findViewById(R.id.enter_container);
        if (enterContainer != null) {
            int bottomPadding = 0;
            // Because fullWindow lays content out under the navigation bar, the container is
            // lifted by the portrait bar height when that bar sits at the bottom. Otherwise the
            // padding stays 0.
            if (hasNavigationBar() && isNavigationBarBottom()) {
                bottomPadding = getNavigationBarHeight(Configuration.ORIENTATION_PORTRAIT);
            }
            enterContainer.setPadding(0, 0, 0, bottomPadding);
        }

        // onClick
        View enterAction = findViewById(R.id.enter_action);
        // The click reference ignores the view and only triggers skipToMain.
        if (enterAction != null) {
            enterAction.setOnClickListener(this::skipToMain);
        }
    }

    @Override
    public int giveStatusBarColor() {
        return Color.TRANSPARENT;
    }
}
