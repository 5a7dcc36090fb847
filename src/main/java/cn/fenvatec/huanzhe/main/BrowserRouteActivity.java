package cn.fenvatec.huanzhe.main;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import cn.fenvatec.huanzhe.base.SP;

import com.dalritec.core.base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityBinding;
import unnamed.AppConfig;

public final class BrowserRouteActivity extends BaseActivity<ActivityBinding> {
    /**
     * A missing intent, URI, scheme or host ends the activity at once without starting anything.
     * The four path checks compare against distinct literals, so at most one branch runs. A URI
     * with any other path, or a null path, starts nothing and falls through to the final finish.
     */
    public final void handleRouteIntent(Intent intent) {
        if (intent == null) {
            finishWithoutTransition();
            return;
        }

        Uri data = intent.getData();
        if (data == null) {
            finishWithoutTransition();
            return;
        }

        String scheme = data.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            finishWithoutTransition();
            return;
        }

        String host = data.getHost();
        if (TextUtils.isEmpty(host)) {
            finishWithoutTransition();
            return;
        }

        String path = data.getPath();
        // Only the /push/sys branch reads the extras, as a fallback when the URI carries no
        // targetId.
        Bundle extras = intent.getExtras();

        if ("yl".equals(scheme) && "huanzhe".equals(host) && "/welcome".equals(path)) {
            Intent mainIntent = new Intent(this, WelcomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }

        if ("yl".equals(scheme) && "huanzhe".equals(host) && "/push/default".equals(path)) {
            Intent mainIntent = new Intent(this, WelcomeActivity.class);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainIntent);
        }

        // If there is a targetId but no logged-in user, this branch starts no activity and the
        // route simply finishes.
        if ("yl".equals(scheme) && "huanzhe".equals(host) && "/push/im".equals(path)) {
            String targetId = data.getQueryParameter("targetId");
            if (TextUtils.isEmpty(targetId)) {
                Intent mainIntent = new Intent(this, WelcomeActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            } else {
                SP sp = SP.getInstance();
                if (sp.isLoggedIn()) {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.putExtra("PushType", "IM");
                    mainIntent.putExtra("PushTargetId", targetId);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                }
            }
            AppConfig.log("BrowserRouteActivity", "Push TargetId: " + targetId);
        }

        if ("yl".equals(scheme) && "huanzhe".equals(host) && "/push/sys".equals(path)) {
            String targetId = data.getQueryParameter("targetId");
            String pushData = data.getQueryParameter("pushData");
            // The fallback parses the options extra as JSON and takes rc.fromUserId. For example,
            // options {"rc":{"fromUserId":"u1"}} gives targetId u1. Malformed JSON throws, the
            // exception is swallowed and targetId stays empty, so the welcome screen opens
            // instead.
            if (TextUtils.isEmpty(targetId) && extras != null) {
                try {
                    String options = extras.getString("options", "{}");
                    JSONObject jo = new JSONObject(options);
                    jo = jo.optJSONObject("rc");
                    if (jo != null) {
                        String fromUserId = jo.optString("fromUserId", "");
                        if (!TextUtils.isEmpty(fromUserId)) {
                            targetId = fromUserId;
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
            if (TextUtils.isEmpty(targetId)) {
                Intent mainIntent = new Intent(this, WelcomeActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            } else {
                SP sp = SP.getInstance();
                if (sp.isLoggedIn()) {
                    Intent mainIntent = new Intent(this, MainActivity.class);
                    mainIntent.putExtra("PushType", "SYS");
                    mainIntent.putExtra("PushTargetId", targetId);
                    // PushData is added only when the query parameter is non-empty, so
                    // MainActivity gets no extra rather than an empty string.
                    if (!TextUtils.isEmpty(pushData)) {
                        mainIntent.putExtra("PushData", pushData);
                    }
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(mainIntent);
                }
            }
            AppConfig.log("BrowserRouteActivity", "Push TargetId: " + targetId);
        }

        // Every matching and non-matching path reaches this call, so the activity only routes and
        // never stays on screen.
        finishWithoutTransition();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UI
        setStatusBarColor(Color.TRANSPARENT);
        // The root view is hidden so nothing is shown while routing runs and the activity
        // finishes.
        View contentView = getRootContainer();
        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }

        // RouteIntent
        handleRouteIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest link when the activity is reused
        // instead of recreated.
        setIntent(intent);
        handleRouteIntent(intent);
    }

    public final void finishWithoutTransition() {
        finish();
        // Passing 0 for both animations right after finish drops the exit transition, so the hop
        // through this activity is not visible.
        overridePendingTransition(0, 0);
    }
}
