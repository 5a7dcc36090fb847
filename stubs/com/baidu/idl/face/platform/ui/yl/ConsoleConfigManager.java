// Stand-in for the Baidu face SDK UI module's ConsoleConfigManager (com.baidu.idl.face.platform.ui.yl):
// it reads the console's JSON file assets/console_config.json once. A missing or unreadable file
// gives a null config.
package com.baidu.idl.face.platform.ui.yl;

import android.content.Context;

import com.baidu.idl.face.platform.ui.uimodule.ConsoleConfig;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Loads the config once, on the first getInstance, using the application context. A failed load
 * stays null for the life of the process and is never retried.
 */
public class ConsoleConfigManager {
    private static ConsoleConfigManager instance;

    private final ConsoleConfig config;

    private ConsoleConfigManager(Context context) {
        config = load(context);
    }

    public static synchronized ConsoleConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConsoleConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    public ConsoleConfig getConfig() {
        return config;
    }

    private static ConsoleConfig load(Context context) {
        try (InputStream in = context.getAssets().open("console_config.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return ConsoleConfig.parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
