package com.qualator.megna;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qualator.megna.server.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: under Robolectric, the host the app runs in here, it starts the server stand-in,
 * points the app's setting at it, starts MainActivity and prints the text on screen. Not part of the test run.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The text of every visible TextView (buttons and fields included) under a view, one a line. */
    static String screenText(View view) {
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText().length() > 0 ? ((TextView) view).getText() : ((TextView) view).getHint();
            if (shown != null && shown.length() > 0) text.append(shown).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(screenText(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void start() throws Exception {
            StubServer server = new StubServer().start();
            Robolectric.setupContentProvider(PicassoProvider.class);
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("Server stand-in at " + server.root());
            System.out.println("--- " + activity.getClass().getSimpleName() + " ---");
            System.out.print(screenText(activity.getWindow().getDecorView()));
            server.stop();
        }
    }
}
