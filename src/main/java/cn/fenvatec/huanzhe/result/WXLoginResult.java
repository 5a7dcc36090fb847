package cn.fenvatec.huanzhe.result;

import cn.fenvatec.common.result.YLResult;

/**
 * Reply of wxLogin: data {is_login, token, url}. A WeChat account bound to a user logs in
 * (is_login true, token); an unbound one gets the path of the bind-phone page (url, to be put
 * after the base URL).
 */
public class WXLoginResult extends YLResult {
    private Data data;

    public static class Data {
        private boolean is_login;
        private String token;
        private String url;
    }

    public boolean isLogin() {
        return data != null && data.is_login;
    }

    public String getToken() {
        return data == null ? null : data.token;
    }

    public String getUrl() {
        return data == null ? null : data.url;
    }
}
