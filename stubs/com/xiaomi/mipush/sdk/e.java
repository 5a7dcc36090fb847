// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk, not served by any registry): the push
// client type (obfuscated name e) that a received token is handed to. Only what the app uses.
package com.xiaomi.mipush.sdk;

public class e {

    /** The last token handed to this client through i.c. */
    public String token;
}
