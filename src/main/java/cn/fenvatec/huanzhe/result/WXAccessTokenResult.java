package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Reply of getWXAccessToken: data {access_token, openid}, as WeChat gives them for an
 * authorization code.
 */
public class WXAccessTokenResult extends YLResult {
    private Data data;

    public static class Data {
        private String access_token;
        private String openid;
    }

    public String getAccessToken() {
        return data == null ? null : data.access_token;
    }

    public String getOpenId() {
        return data == null ? null : data.openid;
    }
}
