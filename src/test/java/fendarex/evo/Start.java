/*
 * A main method runs the Screens test through JUnit and exits with 0 on success and 1 on failure.
 * The test launches SplashActivity and prints its visible texts. It then waits for splash to start
 * another activity, builds that activity from the same Intent and prints its texts too.
 */
package fendarex.evo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.robolectric.Robolectric;

import fendarex.evo.evotrack.SplashActivity;

/** The README's start: the replacement server and SplashActivity in Robolectric; prints each screen reached. */
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screens.class);
        // runClasses prints nothing itself, so failures are printed here before the exit code is
        // set.
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static class Screens extends AppTest {
        @Test
        public void start() throws Exception {
            System.out.println("replacement server: " + server.baseUrl());
            Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            show(activity);
            final Activity splash = activity;
            // peek leaves the recorded intent in place, so getNextStartedActivity on the next line
            // can take it.
            waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The class comes from the intent's component name, so whichever screen splash chose
            // is built with that intent's extras.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, next).setup().get());
        }

        private static void show(Activity activity) {
            System.out.println("screen: " + activity.getClass().getName());
            texts(activity.getWindow().getDecorView());
        }

        /**
         * Walks the view tree depth first. Only a TextView's own visibility is checked, so
         * children of a hidden group are still visited. An empty text prints the hint in brackets,
         * e.g. an empty EditText with hint Name prints "EditText: [Name]".
         */
        private static void texts(View view) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                if (text.length() > 0 || hint != null) {
                    System.out.println("  " + view.getClass().getSimpleName() + ": " + (text.length() > 0 ? text : "[" + hint + "]"));
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
