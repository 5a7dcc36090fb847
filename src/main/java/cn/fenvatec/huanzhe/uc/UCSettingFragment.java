/*
 * Builds the user-center settings screen: it inflates the settings layout, shows the toolbar and
 * attaches a handler to each row found in the layout. Most rows open web pages, the
 * customer-service entry, the version check or the logoff dialog. The rows that depend on login
 * are shown or hidden by refreshLoginState. That method runs once at setup and again whenever a
 * LoginSuccess or LogoutSuccess event arrives. A LogoffSuccess event closes the screen.
 */
package cn.fenvatec.huanzhe.uc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.YLHuanzheApplication;
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.develop.DevToolFragment;
import cn.fenvatec.huanzhe.main.GuideActivity;

import java.util.Locale;

import unnamed.AppConfig;
import unnamed.LoginConstants;
import unnamed.LogoffDialog;

/**
 * 用户中心 > 设置
 */
public class UCSettingFragment extends HuanzheBaseFragment {

    @Override
    public void onContentViewCreated(View view, Bundle bundle) {
        super.onContentViewCreated(view, bundle);

        showToolbar();
        setToolbarTitle(R.string.uc_setting_title);

        // 开发工具（线上环境不显示）
        View dev_action = findView(R.id.dev_action);
        if (dev_action != null) {
            // Release builds hide the developer tools row; other builds show it, and a tap opens
            // DevToolFragment.
            dev_action.setVisibility(AppConfig.isRelease() ? View.GONE : View.VISIBLE);
            dev_action.setOnClickListener(this::openDevTool);
        }

        // 用户协议
        View terms_click = findView(R.id.terms_click);
        if (terms_click != null) {
            terms_click.setOnClickListener(v -> {
                openTermsPage(LoginConstants.termsUrl);
            });
        }

        // 隐私协议
        View privacy_click = findView(R.id.privacy_click);
        if (privacy_click != null) {
            privacy_click.setOnClickListener(v -> {
                openPrivacyPage(LoginConstants.privacyUrl);
            });
        }

        // 关于我们
        View about_click = findView(R.id.about_click);
        if (about_click != null) {
            about_click.setOnClickListener(v -> {
                openAboutPage(LoginConstants.aboutUrl);
            });
        }

        // 关于我们（长按，强制显示引导页）
        if (about_click != null) {
            // The about row has two handlers: a tap opens the about page and a long press starts
            // the guide screen.
            about_click.setOnLongClickListener(this::showGuideOnly);
        }

        // 联系客服
        View service_click = findView(R.id.service_click);
        if (service_click != null) {
            service_click.setOnClickListener(this::onServiceClick);
        }

        // 版本信息
        TextView version_text = (TextView) findView(R.id.version_text);
        if (version_text != null) {
            // Release builds show only the version. Other builds show the version and build time
            // on two lines, and Html.fromHtml turns the HTML line break into a real one.
            if (AppConfig.isRelease()) {
                version_text.setText("1.1.75");
            } else {
                String html = String.format(Locale.CHINESE, "%s<br/>(%s)", "1.1.75", "2025.06.10 17:12");
                version_text.setText(Html.fromHtml(html));
            }
        }
        View version_click = findView(R.id.version_click);
        if (version_click != null) {
            version_click.setOnClickListener(this::onVersionClick);
        }

        // 退出登录
        View exit_action = findView(R.id.exit_action);
        if (exit_action != null) {
            // exitApp is static and only calls the application-wide logout, so the tapped view is
            // ignored.
            exit_action.setOnClickListener(UCSettingFragment::exitApp);
        }

        // 注销账号
        View logoff_click = findView(R.id.logoff_click);
        if (logoff_click != null) {
            logoff_click.setOnClickListener(this::showLogoffDialog);
        }

        // 备案登记
        TextView tv_icp = (TextView) findView(R.id.tv_icp);
        SpannableString spannableString = new SpannableString("京ICP备" + "16049935" + "号-15A");
        // The underline span covers the whole registration text, from index 0 to its length, so
        // the full line looks like a link.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        tv_icp.setText(spannableString);
        tv_icp.setOnClickListener(this::openBeianPage);

        // 状态：登录、未登录
        refreshLoginState();
    }

    /**
     * Reads the login flag from SP on each call and switches the logoff and exit rows together:
     * logged in shows both, logged out sets both to GONE so they take no space.
     */
    public final void refreshLoginState() {
        // 是否显示【注销用户】、【退出登录】按钮
        boolean isLogin = SP.getInstance().isLoggedIn();
        View logoff = findView(R.id.logoff);
        if (logoff != null) {
            logoff.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
        View exitAction = findView(R.id.exit_action);
        if (exitAction != null) {
            exitAction.setVisibility(isLogin ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onReceiveEvent(String key, Bundle data) {
        super.onReceiveEvent(key, data);

        // Login and logout refresh row visibility in place, while a logoff closes the screen.
        if ("LoginSuccess".equals(key) || "LogoutSuccess".equals(key)) {
            refreshLoginState();
        } else if ("LogoffSuccess".equals(key)) {
            finish();
        }
    }

    private void openDevTool(View view) {
        startFragment(DevToolFragment.class);
    }

    /**
     * The terms, privacy and about pages all open through HuanzheSimpleWebFragment and differ only
     * in the URL taken from LoginConstants.
     */
    private void openTermsPage(String url) {
        HuanzheSimpleWebFragment.startWebFragment(this, url);
    }

    private void openPrivacyPage(String url) {
        HuanzheSimpleWebFragment.startWebFragment(this, url);
    }

    private void openAboutPage(String url) {
        HuanzheSimpleWebFragment.startWebFragment(this, url);
    }

    private void openBeianPage(View view) {
        // The record-filing page opens in the plain SimpleWebFragment, not in the app-specific
        // subclass used for the other pages.
        SimpleWebFragment.startWebFragment(this, "https://beian.miit.gov.cn/#/Integrated/index");
    }

    private void showLogoffDialog(View view) {
        // The dialog is shown through the child fragment manager, so it belongs to this fragment;
        // the tag names it in that manager.
        new LogoffDialog().show(getChildFragmentManager(), "UCLogoffDialog");
    }

    public static void exitApp(View view) {
        YLHuanzheApplication.logoutQuietly();
    }

    private void onVersionClick(View view) {
        SP.getInstance().checkVersionFromFragment(this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_setting, container, false);
    }

    private void onServiceClick(View view) {
        SP.getInstance().openCustomerService(this);
    }

    private boolean showGuideOnly(View view) {
        Intent intent = new Intent(view.getContext(), GuideActivity.class);
        // Starts the guide screen with the boolean extra OnlyShow set to true.
        intent.putExtra("OnlyShow", true);
        startActivity(intent);
        // The long press is consumed, so no click follows when the finger lifts.
        return true;
    }
}
