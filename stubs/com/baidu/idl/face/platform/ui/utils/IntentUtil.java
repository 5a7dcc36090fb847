// Stand-in for the Baidu face SDK UI module's IntentUtil (com.baidu.idl.face.platform.ui.utils): it
// holds the captured images between screens, since they are too large for an intent.
package com.baidu.idl.face.platform.ui.utils;

public class IntentUtil {
    private static final IntentUtil INSTANCE = new IntentUtil();

    private String base64Img;
    private String secBase64Img;

    public static IntentUtil getInstance() {
        return INSTANCE;
    }

    public String getBase64Img() {
        return base64Img;
    }

    public void setBase64Img(String value) {
        base64Img = value;
    }

    public String getSecBase64Img() {
        return secBase64Img;
    }

    public void setSecBase64Img(String value) {
        secBase64Img = value;
    }
}
