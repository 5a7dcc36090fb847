package com.dalritec.core.im;

import android.content.Context;

import com.dalritec.core.base.BaseApplication;

import java.io.File;

/**
 * The app's local instant-messaging store: preferences "IM" and the directory files/im.
 */
public class IM {
    private static final IM INSTANCE = new IM();

    public static IM getInstance() {
        return INSTANCE;
    }

    /** Drops every stored conversation and setting, e.g. before switching to another server. */
    public void clearAll() {
        Context context = BaseApplication.getAppContext();
        context.getSharedPreferences("IM", Context.MODE_PRIVATE).edit().clear().commit();
        delete(new File(context.getFilesDir(), "im"));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }
}
