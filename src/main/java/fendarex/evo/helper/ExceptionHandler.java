/*
 * Crash logger. It appends each uncaught exception's time and stack trace to evotrack_log.txt,
 * then passes the crash on to the handler that was installed before it. The directory is a static
 * field that the latest constructor sets. appendLog can also be called directly, and falls back to
 * external storage when no instance exists yet.
 */
package fendarex.evo.helper;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static File logDir;
    private Thread.UncaughtExceptionHandler defaultHandler;

    public ExceptionHandler(Activity activity) {
        // Static, so every new instance overwrites the directory that all instances and appendLog
        // use.
        logDir = activity.getApplicationContext().getFilesDir();
        // hands on to the handler that was there before any ExceptionHandler, so a crash is logged once
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        defaultHandler = current instanceof ExceptionHandler ? ((ExceptionHandler) current).defaultHandler : current;
    }

    public static void appendLog(Throwable throwable) {
        File dir = logDir != null ? logDir : Environment.getExternalStorageDirectory();
        try {
            // The true flag opens the file for appending, so entries accumulate across crashes.
            PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "evotrack_log.txt"), true));
            writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            throwable.printStackTrace(writer);
            // A blank line separates entries.
            writer.println();
            writer.close();
        } catch (IOException e) {
            // A write failure is only printed; uncaughtException still goes on to the previous
            // handler.
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        appendLog(throwable);
        // With no earlier handler, the crash ends here after logging.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
