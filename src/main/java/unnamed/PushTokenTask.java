/*
 * Pulls a token from a "~"-separated payload. When one is found, it passes the token with the
 * context and client to i.c, then calls i.a_5, and logs whether the token was usable.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.e;
import com.xiaomi.mipush.sdk.i;

public final class PushTokenTask implements Runnable {

    public final e pushClient;
    public final String payload;
    public final Context context;

    public PushTokenTask(String payload, Context context, e pushClient) {
        this.payload = payload;
        this.context = context;
        this.pushClient = pushClient;
    }

    @Override
    public void run() {
        // A null or empty payload does nothing and logs nothing.
        if (!TextUtils.isEmpty(payload)) {
            String token = "";
            // The first part starting with "token:" is used, and the token is the text after its
            // first colon. So "a~token:xyz~b" gives "xyz", while a bare "token:" gives an empty
            // token that is logged as incorrect.
            String[] parts = payload.split("~");
            for (String part : parts) {
                if (!TextUtils.isEmpty(part) && part.startsWith("token:")) {
                    int index = part.indexOf(":");
                    token = part.substring(index + 1);
                    break;
                }
            }
            if (!TextUtils.isEmpty(token)) {
                PushLog.log("ASSEMBLE_PUSH : receive correct token");
                i.c(context, pushClient, token);
                i.a_5(context);
            } else {
                PushLog.log("ASSEMBLE_PUSH : receive incorrect token");
            }
        }
    }
}
