/*
 * Tests that ExceptionHandler writes dated stack traces to a log file in the activity's files
 * directory. They also test that, when installed as the default uncaught-exception handler, it
 * records a crash once and then hands it to the handler that was the default before. Each test
 * builds a bare Robolectric activity only to get a files directory, then reads the whole log back
 * through log() and checks the entries.
 */
package fendarex.evo.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;

import fendarex.evo.AppTest;

public class ExceptionHandlerTest extends AppTest {
    /**
     * Matches one log entry: a date-time line, then the exception class and message on the next
     * line, then the start of the first stack frame; group 1 captures the message.
     */
    private static final Pattern ENTRY = Pattern.compile(
            "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\njava.lang.IllegalStateException: (\\w+)\\n\\tat ");

    private static String log(Activity activity) throws Exception {
        // Reads the whole log as UTF-8; if no entry was ever written the file is absent and the
        // read throws, failing the test.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), "evotrack_log.txt").toPath()), "UTF-8");
    }

    @Test
    public void appendLogAppendsDatedStackTraces() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The handler is built first because appendLog is static and takes no context, so the
        // activity can only reach it through this constructor.
        new ExceptionHandler(activity);
        ExceptionHandler.appendLog(new IllegalStateException("first"));
        ExceptionHandler.appendLog(new IllegalStateException("second"));
        // Line endings are normalised so the literal newlines in ENTRY match either form; two
        // successive find() calls also check that "first" precedes "second".
        Matcher entries = ENTRY.matcher(log(activity).replace("\r\n", "\n"));
        assertTrue(entries.find());
        assertEquals("first", entries.group(1));
        assertTrue(entries.find());
        assertEquals("second", entries.group(1));
    }

    @Test
    public void crashAfterTwoScreensIsLoggedOnceAndHandedToThePreviousDefault() throws Exception {
        // The current default is saved and restored in finally so that the handlers installed here
        // do not outlive this test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        final Object[] handed = new Object[2];
        Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {
                handed[0] = thread;
                handed[1] = throwable;
            }
        };
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Throwable crash = new IllegalStateException("crash");
        try {
            Thread.setDefaultUncaughtExceptionHandler(previous);
            // Two handlers are installed in turn on top of previous, as two screens would do; the
            // assertions require that the crash still reaches previous unchanged and is written
            // only once.
            Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(activity));
            ExceptionHandler handler = new ExceptionHandler(activity);
            Thread.setDefaultUncaughtExceptionHandler(handler);
            handler.uncaughtException(Thread.currentThread(), crash);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertSame(Thread.currentThread(), handed[0]);
        assertSame(crash, handed[1]);
        // The occurrence count is pieces minus one; the text after the one match holds the stack
        // frames and is not empty, so split keeps it. One match gives 2 pieces and a count of 1; a
        // second write would give 3 pieces.
        assertEquals(1, log(activity).split("IllegalStateException: crash").length - 1);
    }
}
