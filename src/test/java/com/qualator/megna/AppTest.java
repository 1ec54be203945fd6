package com.qualator.megna;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.qualator.megna.server.StubServer;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: a fresh server stand-in per test, signing in through MainActivity, and waiting for
 * Volley's replies, which land on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy mode draws Material buttons very slowly
public abstract class AppTest {

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer().start();
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.release();
        server.stop();
    }

    /**
     * Runs the main looper, its clock moving on as a device's would (so layout passes happen), until the
     * condition holds (10 s at most).
     */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Idles the main looper for a while: long enough for replies the test expects nothing from. */
    protected static void settle() {
        long until = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** The sign-in screen with the credentials typed and SIGN IN pressed. */
    protected static MainActivity typeSignIn(String email, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.editEmail.setText(email);
        main.editPassword.setText(password);
        main.btnSignIn.performClick();
        return main;
    }

    /**
     * Signs in and opens what MainActivity starts: Agent_Profile, once its tabs stand. Its data arrive after
     * its first layout, as on a device.
     */
    protected Agent_Profile signIn(String email, String password) {
        return home(email, password).get();
    }

    /** What signIn opens, with its controller, to take it through its lifecycle. */
    protected ActivityController<Agent_Profile> home(String email, String password) {
        MainActivity main = typeSignIn(email, password);
        Intent next = started(main);
        server.hold();
        ActivityController<Agent_Profile> home = Robolectric.buildActivity(Agent_Profile.class, next).setup();
        settle();
        server.release();
        waitFor(() -> ((androidx.viewpager.widget.ViewPager) home.get().findViewById(R.id.viewpager_id)).getAdapter() != null);
        return home;
    }

    /** The next activity an activity started, waiting for it. */
    protected static Intent started(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** A fragment by tag in an activity, waiting for it to show. */
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T fragment(AppCompatActivity activity, String tag) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> (found[0] = activity.getSupportFragmentManager().findFragmentByTag(tag)) != null && found[0].getView() != null);
        return (T) found[0];
    }

    /** A list's row, scrolled to and laid out. */
    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Every text under a view, in order, each followed by "|". */
    protected static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** What a pull-down on a list ends in: the layout's refresh listener (Robolectric can't drag). */
    protected static void pullToRefresh(SwipeRefreshLayout swipe) {
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
