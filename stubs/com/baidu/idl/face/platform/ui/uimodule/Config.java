// Stand-in for the Baidu face SDK UI module's Config (com.baidu.idl.face.platform.ui.uimodule): the
// console keys and licence names the app passes to the SDK. The values name this stand-in, not a
// real account: the licence check refuses them and the identity-check stand-in derives its token
// from them.
package com.baidu.idl.face.platform.ui.uimodule;

public class Config {
    public static String apiKey = "huanzhe-face-api-key";
    public static String secretKey = "huanzhe-face-secret-key";
    public static String licenseID = "huanzhe-face-android";
    public static String licenseFileName = "idl-license.face-android";
}
