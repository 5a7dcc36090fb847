// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): the helper
// (obfuscated name i) that stores a push client's token and sends it on. It records what it was
// handed instead of talking to the push service. Only the members the app calls.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class i {

    /** The last token handed to c, and its client. */
    public static String lastToken;
    public static e lastClient;
    /** How many times a_5 asked for the stored token to be sent. */
    public static int sendCount;

    public static void c(Context context, e client, String token) {
        lastClient = client;
        lastToken = token;
        if (client != null) {
            client.token = token;
        }
    }

    public static void a_5(Context context) {
        sendCount++;
    }
}
