package com.dalritec.core.base;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's data log: one text file per day (yyyy-MM-dd.log) under files/datalog. Writing and
 * listing run in order on one background thread.
 */
public class DataLogManager {

    /** One log file. */
    public static class LogFileItem {
        public final String name;
        public final String path;

        public LogFileItem(String name, String path) {
            this.name = name;
            this.path = path;
        }
    }

    public interface Callback {
        void onLogFileItems(List<LogFileItem> items);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DataLogManager");
        thread.setDaemon(true);
        return thread;
    });

    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    public static File getLogDir(Context context) {
        return new File(context.getFilesDir(), "datalog");
    }

    /** Appends "time tag: message" to today's file. Does nothing before the application exists. */
    public static void write(String tag, String message) {
        final Context context = BaseApplication.getAppContext();
        if (context == null) return;
        final Date now = new Date();
        EXECUTOR.execute(() -> {
            // The formats are shared: only this one log thread uses them.
            String line = TIME.format(now) + " " + tag + ": " + message + "\n";
            String fileName = DAY.format(now) + ".log";
            File dir = getLogDir(context);
            if (!dir.isDirectory() && !dir.mkdirs()) return;
            try (Writer writer = new FileWriter(new File(dir, fileName), true)) {
                writer.write(line);
            } catch (IOException ignored) {
                // the log is best effort; a full disk must not break the app
            }
        });
    }

    /** Lists the log files, newest first; the callback runs on the log thread. */
    public static void getLogFileItems(final Callback callback) {
        final Context context = BaseApplication.getAppContext();
        EXECUTOR.execute(() -> {
            List<LogFileItem> items = new ArrayList<>();
            File[] files = getLogDir(context).listFiles(File::isFile);
            if (files != null) {
                Arrays.sort(files, (a, b) -> b.getName().compareTo(a.getName()));
                for (File f : files) items.add(new LogFileItem(f.getName(), f.getAbsolutePath()));
            }
            callback.onLogFileItems(items);
        });
    }
}
