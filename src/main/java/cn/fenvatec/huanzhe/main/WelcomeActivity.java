package cn.fenvatec.huanzhe.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.fenvatec.huanzhe.base.HuanzheBaseActivity;

import com.dalritec.core.base.BaseActivity;

/**
 * The launcher. The first start opens the guide (whose Enter goes on to MainActivity); every later
 * start opens MainActivity. The guide counts as shown once it has been opened, kept in the
 * preferences file PREFS under KEY_GUIDE_SHOWN.
 */
public class WelcomeActivity extends HuanzheBaseActivity {

    public static final String PREFS = "Welcome";
    public static final String KEY_GUIDE_SHOWN = "GuideShown";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);

        SharedPreferences prefs = getSharedPreferences(PREFS, MODE_PRIVATE);
        Intent intent;
        if (prefs.getBoolean(KEY_GUIDE_SHOWN, false)) {
            intent = new Intent(this, MainActivity.class);
        } else {
            prefs.edit().putBoolean(KEY_GUIDE_SHOWN, true).apply();
            intent = new Intent(this, GuideActivity.class);
        }
        startActivity(intent);
        finish();
        overridePendingTransition(0, 0);
    }
}
