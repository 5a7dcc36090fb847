/*
 * Shows the user home screen: avatar, name, four counters and a set of entry points. Two requests
 * drive it: loadUserHomeUrl fetches page URLs that bindActionTags stores as view tags, and
 * loadUserHome, only when logged in, fetches profile and counts that bindUserInfo shows. Most
 * click handlers read the URL back from the clicked view's tag or use a fixed LoginConstants URL,
 * opening a web page when logged in and starting login otherwise. Both loads run at creation, on
 * "LoginSuccess" and on pull-to-refresh, while logout events reset the display to its defaults.
 */
package cn.fenvatec.huanzhe.uc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.common.ClickGuard;
import cn.fenvatec.common.view.UISwipeRefreshLayout;
import cn.fenvatec.huanzhe.R;
import cn.fenvatec.huanzhe.api.AppCBSApi;
import cn.fenvatec.huanzhe.base.HuanzheBaseFragment;
import cn.fenvatec.huanzhe.base.HuanzheSimpleWebFragment;
import cn.fenvatec.huanzhe.base.SP;
import cn.fenvatec.huanzhe.result.UserHomeResult;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.ImageLoader;

import java.util.HashMap;

import unnamed.ApiCall;
import unnamed.ItemClickListener;
import unnamed.LoginConstants;
import unnamed.ResponseCallback;
import unnamed.WxQrDialogFragment;

public class UCHomeFragment extends HuanzheBaseFragment {

    /**
     * Kept so every request callback can stop the pull-to-refresh spinner; null when the layout
     * has no refresh_layout.
     */
    public UISwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_home, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        refreshLayout = (UISwipeRefreshLayout) findView(R.id.refresh_layout);
        if (refreshLayout != null) {
            // A pull runs onRefresh, which restarts both loads and the message-tip request.
            refreshLayout.setOnRefreshListener(this::onRefresh);
        }

        View msg = findView(R.id.uc_msg);
        if (msg != null) {
            msg.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (SP.getInstance().isLoggedIn()) {
                        // The tag is the message URL from bindActionTags; it stays "" until
                        // loadUserHomeUrl succeeds.
                        String url = (String) view.getTag();
                        HuanzheSimpleWebFragment.startWebFragment(UCHomeFragment.this, url);
                        trackEvent("MY_userimformation");
                    } else {
                        SP.getInstance().startLogin(view.getContext(), "");
                    }
                }
            });
        }

        View setting = findView(R.id.uc_setting);
        if (setting != null) {
            setting.setOnClickListener(new ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Settings opens with no login check, unlike the other entries on this screen.
                    startFragment(UCSettingFragment.class);
                    trackEvent("MY_set");
                }
            });
        }

        View wxSetup = findView(R.id.uc_kp_wx_setup);
        if (wxSetup != null) {
            // The QR code URL reaches onWxQrClick through this view's tag.
            wxSetup.setOnClickListener(this::onWxQrClick);
        }
        View avatarImage = findView(R.id.avatar_image);
        if (avatarImage != null) {
            // The avatar image, name and login-success views each get their own handler but share
            // the user info URL as their tag.
            avatarImage.setOnClickListener(this::onAvatarClick);
        }
        View avatarName = findView(R.id.avatar_name);
        if (avatarName != null) {
            avatarName.setOnClickListener(this::onAvatarNameClick);
        }
        View avatarLogin = findView(R.id.avatar_login_success);
        if (avatarLogin != null) {
            avatarLogin.setOnClickListener(this::onAvatarLoginClick);
        }

        View uc_orders = findView(R.id.uc_orders);
        if (uc_orders != null) {
            uc_orders.setOnClickListener(this::onOrdersClick);
        }
        View uc_preses = findView(R.id.uc_preses);
        if (uc_preses != null) {
            uc_preses.setOnClickListener(this::onPrescriptionClick);
        }
        View uc_bingli = findView(R.id.uc_bingli);
        if (uc_bingli != null) {
            uc_bingli.setOnClickListener(this::onMedicalRecordClick);
        }
        View uc_jianyi = findView(R.id.uc_jianyi);
        if (uc_jianyi != null) {
            uc_jianyi.setOnClickListener(this::onAdviceClick);
        }

        View uc_kp_read_action = findView(R.id.uc_kp_read_action);
        if (uc_kp_read_action != null) {
            uc_kp_read_action.setOnClickListener(this::onReadClick);
        }
        View uc_kp_follow_action = findView(R.id.uc_kp_follow_action);
        if (uc_kp_follow_action != null) {
            uc_kp_follow_action.setOnClickListener(this::onFollowClick);
        }
        View uc_kp_comment_action = findView(R.id.uc_kp_comment_action);
        if (uc_kp_comment_action != null) {
            uc_kp_comment_action.setOnClickListener(this::onCommentClick);
        }
        View uc_kp_share_action = findView(R.id.uc_kp_share_action);
        if (uc_kp_share_action != null) {
            uc_kp_share_action.setOnClickListener(this::onShareClick);
        }

        // Defaults go in before any request, so a tap before a response finds "" rather than no
        // tag, and the screen shows the default avatar, name and zero counts.
        bindActionTags(null);

        bindUserInfo(null);

        // The two requests update separate views, so either may finish first; loadUserHome returns
        // at once when logged out.
        loadUserHomeUrl();

        loadUserHome();
    }

    @Override
    public void onReceiveEvent(String action, Bundle bundle) {
        if ("LoginSuccess".equals(action)) {
            // After login both requests rerun, so the tags and the profile display match the new
            // session.
            loadUserHomeUrl();
            loadUserHome();
        } else if ("LogoutSuccess".equals(action) || "LogoffSuccess".equals(action)) {
            // Logout resets only the display; the URL tags from the last load stay on the views.
            bindUserInfo(null);
        } else if ("RefreshMsgTip".equals(action)) {

            TextView msgCount = (TextView) findView(R.id.uc_msg_count);
            if (msgCount != null) {
                // The badge follows the "UCMsgShow" flag; a null bundle or a missing flag hides
                // it.
                boolean msgShow = bundle != null && bundle.getBoolean("UCMsgShow", false);
                msgCount.setVisibility(msgShow ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * The first callback to arrive stops the spinner; when logged out only the URL request runs,
     * so it alone ends the refresh.
     */
    private void onRefresh() {
        loadUserHomeUrl();
        loadUserHome();
        SP.getInstance().requestMsgTipFromFragment(this);
    }

    private void onWxQrClick(View view) {
        Bundle args = new Bundle();
        // An empty tag is passed on as is, so the dialog receives "" before the URL load succeeds.
        args.putString("QRCodeUrl", (String) view.getTag());
        WxQrDialogFragment fragment = new WxQrDialogFragment();
        fragment.setArguments(args);
        // The dialog goes in the child fragment manager under the tag "UCWxQrDialog".
        fragment.show(getChildFragmentManager(), "UCWxQrDialog");
        trackEvent("MY_weixinset");
    }

    private void onFollowClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            String url = (String) view.getTag();
            HuanzheSimpleWebFragment.startWebFragment(this, url);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        // Tracking fires whether or not the user is logged in; read, follow, comment and share all
        // log "MY_healthcontent".
        trackEvent("MY_healthcontent");
    }

    private void onCommentClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            String url = (String) view.getTag();
            HuanzheSimpleWebFragment.startWebFragment(this, url);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        trackEvent("MY_healthcontent");
    }

    private void onShareClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            String url = (String) view.getTag();
            HuanzheSimpleWebFragment.startWebFragment(this, url);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        trackEvent("MY_healthcontent");
    }

    private void onAvatarClick(View view) {
        // ClickGuard drops rapid repeat taps keyed on "avatar_image"; in this screen only this
        // handler has that guard, and it logs no tracking event.
        if (ClickGuard.isFastClick("avatar_image")) return;
        if (SP.getInstance().isLoggedIn()) {
            String url = (String) view.getTag();
            // Both avatar handlers open the page through launchWebPageFromFragment with true, not
            // through startWebFragment.
            HuanzheSimpleWebFragment.launchWebPageFromFragment(this, url, true);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
    }

    private void onAvatarNameClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            String url = (String) view.getTag();
            HuanzheSimpleWebFragment.launchWebPageFromFragment(this, url, true);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        trackEvent("MY_userimformation");
    }

    private void onAvatarLoginClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            String url = (String) view.getTag();
            HuanzheSimpleWebFragment.startWebFragment(this, url);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        // Tracked under the same "MY_userimformation" event as the message entry and the avatar
        // name.
        trackEvent("MY_userimformation");
    }

    private void onOrdersClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            // The URL comes from LoginConstants, not from the tag bindActionTags places on
            // uc_orders.
            HuanzheSimpleWebFragment.startWebFragment(this, LoginConstants.ORDER_URL);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        trackEvent("MY_myorder");
    }

    private void onPrescriptionClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            // The URL comes from LoginConstants, not from the tag bindActionTags places on
            // uc_preses.
            HuanzheSimpleWebFragment.startWebFragment(this, LoginConstants.PRESCRIPTION_URL);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        trackEvent("MY_myPrescriptionlist");
    }

    private void onMedicalRecordClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            HuanzheSimpleWebFragment.startWebFragment(this, LoginConstants.MEDICAL_RECORD_URL);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        // Medical record, advice and prescription share the "MY_myPrescriptionlist" event;
        // bindActionTags sets no tag on uc_bingli or uc_jianyi.
        trackEvent("MY_myPrescriptionlist");
    }

    private void onAdviceClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            HuanzheSimpleWebFragment.startWebFragment(this, LoginConstants.ADVICE_URL);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        trackEvent("MY_myPrescriptionlist");
    }

    private void onReadClick(View view) {
        if (SP.getInstance().isLoggedIn()) {
            String url = (String) view.getTag();
            HuanzheSimpleWebFragment.startWebFragment(this, url);
        } else {
            SP.getInstance().startLogin(view.getContext(), "");
        }
        trackEvent("MY_healthcontent");
    }

    /**
     * Null gives the logged-out display: default avatar drawable, the uc_home_24 string as name
     * and "0" in every counter. With a result, a read count of 12 is boxed and String.valueOf
     * turns it into "12".
     */
    public final void bindUserInfo(UserHomeResult result) {
        String avatar = result == null ? "" : result.getUserAvatar();
        SimpleDraweeView imageView = (SimpleDraweeView) findView(R.id.avatar_image);
        if (!TextUtils.isEmpty(avatar)) {
            ImageLoader.getInstance().display(imageView, avatar);
        } else {
            ImageLoader.getInstance().display(imageView, "res:///" + R.drawable.uc_avatar_default);
        }
        TextView avatarName = (TextView) findView(R.id.avatar_name);
        if (avatarName != null) {
            avatarName.setText(result == null ? getResString(R.string.uc_home_24) : result.getUserName());
        }
        TextView uc_kp_read = (TextView) findView(R.id.uc_kp_read);
        if (uc_kp_read != null) {
            uc_kp_read.setText(String.valueOf(result == null ? "0" : result.getReadNum()));
        }
        TextView uc_kp_follow = (TextView) findView(R.id.uc_kp_follow);
        if (uc_kp_follow != null) {
            uc_kp_follow.setText(String.valueOf(result == null ? "0" : result.getFollowNum()));
        }
        TextView uc_kp_comment = (TextView) findView(R.id.uc_kp_comment);
        if (uc_kp_comment != null) {
            uc_kp_comment.setText(String.valueOf(result == null ? "0" : result.getCommentNum()));
        }
        TextView uc_kp_share = (TextView) findView(R.id.uc_kp_share);
        if (uc_kp_share != null) {
            uc_kp_share.setText(String.valueOf(result == null ? "0" : result.getShareNum()));
        }
    }

    /**
     * Stores each page URL as its view's tag so the click handlers read it at tap time; a null
     * result sets every tag to "". The avatar image, name and login-success views all take
     * getUserInfoUrl.
     */
    public final void bindActionTags(UserHomeResult result) {
        View msg = findView(R.id.uc_msg);
        if (msg != null) {
            msg.setTag(result == null ? "" : result.getMsgUrl());
        }
        View avatarImage = findView(R.id.avatar_image);
        if (avatarImage != null) {
            avatarImage.setTag(result == null ? "" : result.getUserInfoUrl());
        }
        View avatarName = findView(R.id.avatar_name);
        if (avatarName != null) {
            avatarName.setTag(result == null ? "" : result.getUserInfoUrl());
        }
        View avatarLogin = findView(R.id.avatar_login_success);
        if (avatarLogin != null) {
            avatarLogin.setTag(result == null ? "" : result.getUserInfoUrl());
        }
        View uc_orders = findView(R.id.uc_orders);
        if (uc_orders != null) {
            uc_orders.setTag(result == null ? "" : result.getOrderInfoUrl());
        }
        View uc_preses = findView(R.id.uc_preses);
        if (uc_preses != null) {
            uc_preses.setTag(result == null ? "" : result.getPresInfoUrl());
        }
        View uc_kp_read_action = findView(R.id.uc_kp_read_action);
        if (uc_kp_read_action != null) {
            uc_kp_read_action.setTag(result == null ? "" : result.getReadUrl());
        }
        View uc_kp_follow_action = findView(R.id.uc_kp_follow_action);
        if (uc_kp_follow_action != null) {
            uc_kp_follow_action.setTag(result == null ? "" : result.getFollowUrl());
        }
        View uc_kp_comment_action = findView(R.id.uc_kp_comment_action);
        if (uc_kp_comment_action != null) {
            uc_kp_comment_action.setTag(result == null ? "" : result.getCommentUrl());
        }
        View uc_kp_share_action = findView(R.id.uc_kp_share_action);
        if (uc_kp_share_action != null) {
            uc_kp_share_action.setTag(result == null ? "" : result.getShareUrl());
        }
        View wxSetup = findView(R.id.uc_kp_wx_setup);
        if (wxSetup != null) {
            wxSetup.setTag(result == null ? "" : result.getQRCodeUrl());
        }
    }

    /**
     * Runs without a login check, unlike loadUserHome. Success stores the URLs as tags; a
     * non-success result toasts the server message; a null result or a failure toasts the network
     * error; no network toasts dialog_text_m2. Each of these outcomes stops the spinner, while
     * onRequest and onWaiting do nothing.
     */
    public final void loadUserHomeUrl() {
        request(AppCBSApi.class, "getUserHomeUrl", new HashMap<>(), new ResponseCallback<UserHomeResult>() {
            @Override
            public void onRequest(ApiCall<UserHomeResult> call) {  }
            @Override
            public void onWaiting(ApiCall<UserHomeResult> call) {  }
            @Override
            public void onResponse(ApiCall<UserHomeResult> call, UserHomeResult result) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (result != null) {
                    if (result.isSuccess()) {
                        // Only the tags change here; counts and profile come from loadUserHome.
                        bindActionTags(result);
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }
            @Override
            public void onFailure(ApiCall<UserHomeResult> call, Throwable throwable) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                toast(getResString(R.string.error_network_error_tip));
            }
            @Override
            public void onNoNetwork(ApiCall<UserHomeResult> call) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }

    public final void loadUserHome() {
        // Logged-out users send no request, so the defaults from bindUserInfo(null) stay on
        // screen.
        if (!SP.getInstance().isLoggedIn()) return;
        request(AppCBSApi.class, "getUserHomeData", new HashMap<>(), new ResponseCallback<UserHomeResult>() {
            @Override
            public void onRequest(ApiCall<UserHomeResult> call) {  }
            @Override
            public void onWaiting(ApiCall<UserHomeResult> call) {  }
            @Override
            public void onResponse(ApiCall<UserHomeResult> call, UserHomeResult result) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                if (result != null) {
                    if (result.isSuccess()) {
                        // Only the profile and counters change here; the URL tags come from
                        // loadUserHomeUrl.
                        bindUserInfo(result);
                    } else {
                        toast(result.getMsg());
                    }
                } else {
                    toast(getResString(R.string.error_network_error_tip));
                }
            }
            @Override
            public void onFailure(ApiCall<UserHomeResult> call, Throwable throwable) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                toast(getResString(R.string.error_network_error_tip));
            }
            @Override
            public void onNoNetwork(ApiCall<UserHomeResult> call) {
                if (refreshLayout != null) {
                    refreshLayout.setRefreshing(false);
                }
                // Same handling as loadUserHomeUrl: stop the spinner, then toast dialog_text_m2.
                toast(getResString(R.string.dialog_text_m2));
            }
        });
    }
}
