/*
 * Connects the app to the WeChat Open SDK: static helpers send requests such as mini-program
 * launches through one shared IWXAPI, and the activity receives WeChat's callback intents and
 * handles the responses. Each entry point registers that IWXAPI on the application context first
 * if the field is still null, so callers need no setup step. onCreate and onNewIntent hand intents
 * to handleIntent, which calls back onResp, and every onResp branch finishes the activity.
 */
package cn.fenvatec.huanzhe.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import cn.fenvatec.huanzhe.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import unnamed.ActivityBinding;

public class WXEntryActivity extends BaseActivity<ActivityBinding> implements IWXAPIEventHandler {
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";

    /**
     * Shared by the static helpers and every activity instance; it stays null until the first
     * registerWXApi call.
     */
    public static IWXAPI api = null;

    public static boolean isWXAppInstalled() {
        if (api == null) WXEntryActivity.registerWXApi(BaseApplication.getInstance());
        return api.isWXAppInstalled();
    }

    public static void launchMiniProgram(Bundle bundle) {
        if (bundle == null) return;

        String wx_mp_name = bundle.getString("wx_mp_name", "");
        String wx_mp_type = bundle.getString("wx_mp_type", "");
        String wx_mp_path = bundle.getString("wx_mp_path", "");

        // Without a mini-program name no request is built or sent.
        if (TextUtils.isEmpty(wx_mp_name)) return;

        // A missing or non-numeric type falls back to 0, e.g. "" or "abc" gives 0 while "2" gives
        // 2.
        int wxType = 0;
        try {
            wxType = Integer.parseInt(wx_mp_type);
        } catch (Exception ignored) {}

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = wx_mp_name;
        req.miniprogramType = wxType;
        req.path = wx_mp_path;
        sendRequest(req);
    }

    public static void sendRequest(BaseReq request) {
        if (request != null) {
            if (api == null) WXEntryActivity.registerWXApi(BaseApplication.getInstance());
            api.sendReq(request);
        }
    }

    /**
     * Each call creates and registers a new IWXAPI and replaces the shared field.
     */
    public static void registerWXApi(BaseApplication baseApp) {
        api = WXAPIFactory.createWXAPI(baseApp.getApplicationContext(),
                WX_APP_ID, false);
        api.registerApp(WX_APP_ID);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (api == null) WXEntryActivity.registerWXApi(BaseApplication.getInstance());
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls return it instead of the one the activity
        // was first created with.
        setIntent(intent);

        if (api == null) WXEntryActivity.registerWXApi(BaseApplication.getInstance());
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) // 启动小程序
            finish();
        else if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { // 授权
            // An auth response posts a WXAuthSuccess event only when it carries a non-empty code,
            // but it finishes the activity either way.
            if (baseResp instanceof SendAuth.Resp) {
                SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
                String code = authResp.code;
                if (!TextUtils.isEmpty(code)) {
                    Bundle arg = new Bundle();
                    arg.putString("Code", code);
                    sendEvent("WXAuthSuccess", arg);
                }
            }
            finish();
        } else {
            // Any other response type lands here; 0 means no toast, so only the unsupported and
            // auth-denied error codes show a message.
            int errResId = 0;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    errResId = R.string.tip_wx_errcode_unsupported;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    errResId = R.string.tip_wx_errcode_deny;
                    break;
                default:
                    break;
            }
            if (errResId != 0) Toast.makeText(this, errResId, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
