package cn.fenvatec.huanzhe;

import android.content.Context;
import android.content.Intent;

import cn.fenvatec.huanzhe.base.SP;

import com.dalritec.core.base.BaseApplication;

/**
 * The patient app. Login state lives in SP; these calls change it and tell every page through
 * the events LoginSuccess and LogoutSuccess.
 */
public class YLHuanzheApplication extends BaseApplication {

    public static YLHuanzheApplication getInstance() {
        return (YLHuanzheApplication) BaseApplication.getInstance();
    }

    @Override
    public String getToken() {
        return SP.getInstance().getToken();
    }

    /** Stores the session of a finished login and sends LoginSuccess. */
    public static void onLoginSuccess(String token) {
        SP.getInstance().saveLogin(token);
        SP.getInstance().syncLoginCookie();
        BaseApplication.getInstance().sendEvent("LoginSuccess", null);
    }

    /** Ends the session on this device without asking the server, and sends LogoutSuccess. */
    public static void logoutQuietly() {
        SP.getInstance().clearLogin();
        SP.getInstance().syncLoginCookie();
        BaseApplication.getInstance().sendEvent("LogoutSuccess", null);
    }

    /** Starts the app anew from its launcher page in a fresh task, e.g. after an environment switch. */
    public static void restartApp() {
        Context context = BaseApplication.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        // A new process, so that what was built on the old environment (LoginConstants' URLs) is built anew.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
