// Stand-in for the Baidu face SDK UI module's AccessToken (com.baidu.idl.face.platform.ui.uimodule):
// the token APIService.initAccessTokenWithAkSk answers with.
package com.baidu.idl.face.platform.ui.uimodule;

public class AccessToken {
    private final String accessToken;

    public AccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
