/*
 * Drives sign-in, the forced password change, the settings dialog, the home screen's lifecycle,
 * log out and the commission dialog against the test server, using the real activities. Each test
 * signs in with signIn or home. It then uses waitFor when a Volley reply is expected and settle
 * when nothing should arrive. Accounts live in the server's tables, so several tests check both
 * the screen and the server's rows. findText walks the view tree depth first so a button can be
 * clicked by its label.
 */
package com.qualator.megna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @Test
    public void signInShowsTheAgentsHomeAndKeepsItsToken() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        View root = profile.getWindow().getDecorView();
        // The welcome text is filled only when the profile reply lands, after the first layout, so
        // the test waits for it before reading.
        waitFor(() -> text(root, R.id.textProjectName).startsWith("Welcome"));

        assertEquals("Welcome, Amina Njeri", text(root, R.id.textProjectName));
        assertEquals(2, ((ViewFlipper) root.findViewById(R.id.v_flipperOne)).getChildCount());
        assertEquals(2, ((ViewPager) root.findViewById(R.id.pager)).getAdapter().getCount());
        TabLayout tabs = root.findViewById(R.id.tablayout_id);
        // The tab titles are checked in order, together with an icon on each tab, so a reordered
        // or unlabelled tab fails here.
        String[] titles = {"Listing", "Leads", "Follow Up", "Tasks"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        RecyclerView zones = root.findViewById(R.id.recyclerviewListingZone);
        // Rows exist only once the adapter is set and a layout pass has run, so both conditions
        // are awaited before reading the children.
        waitFor(() -> zones.getAdapter() != null && zones.getChildCount() == 2);
        assertEquals("Westlands", text(zones.getChildAt(0), R.id.textZoneName));
        assertEquals("Kitengela", text(zones.getChildAt(1), R.id.textZoneName));
        // The token is read back from encrypted preferences. The server maps it to agent 1, which
        // shows that the stored token is the one issued to this agent.
        String token = SharedPrefs.getEncryptedSharedPreferences(profile).getString("token", "");
        assertEquals("1", server.agentOf(token).optString("agent_id"));
        // Signing in also schedules a job that carries the agent id. get(0) requires at least one
        // pending job.
        JobInfo job = ((JobScheduler) profile.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        assertEquals("1", job.getExtras().getString("agent_id"));
    }

    @Test
    public void signInRefusesEmptyFieldsAndWrongPasswords() {
        // The empty-field messages are read right after the click, with no waiting, so this check
        // happens on the device before any request is sent.
        MainActivity main = typeSignIn("", "amina123");
        assertEquals("Enter your email", main.textMessage.getText().toString());
        // Only the password is empty this time, so the second message replaces the first.
        main = typeSignIn("amina@megna.test", "");
        assertEquals("Enter your password", main.textMessage.getText().toString());

        // A wrong password is only known from the server's reply, so the test waits for it and
        // then checks that no next screen was started.
        MainActivity wrong = typeSignIn("amina@megna.test", "wrong");
        waitFor(() -> wrong.textMessage.getText().toString().equals("Wrong email or password"));
        assertNull(shadowOf(wrong).getNextStartedActivity());
    }

    /**
     * The second agent has never changed the password. On sign-in the settings dialog opens by
     * itself under the tag "tag", and its close button is disabled and relabelled.
     */
    @Test
    public void firstSignInForcesAPasswordChangeThenTheNewPasswordSignsIn() {
        Agent_Profile profile = signIn("brian@megna.test", "brian123");
        DialogFragment settings = fragment(profile, "tag");
        View dialog = settings.getView();
        MaterialButton close = dialog.findViewById(R.id.fullscreen_dialog_close);
        MaterialButton submit = dialog.findViewById(R.id.submit);
        assertEquals("CHANGE PASSWORD FOR YOU TO EXIT", close.getText().toString());
        assertFalse(close.isEnabled());

        ((EditText) dialog.findViewById(R.id.editCurrentPassword)).setText("brian123");
        ((EditText) dialog.findViewById(R.id.editNewPassword)).setText("river456");
        EditText confirm = dialog.findViewById(R.id.editConfirmPassword);
        // A confirmation that differs by one character sets an error on the field and keeps submit
        // disabled. The check may be posted, hence waitFor.
        confirm.setText("river45");
        waitFor(() -> confirm.getError() != null);
        assertEquals("Passwords don't match", confirm.getError().toString());
        assertFalse(submit.isEnabled());
        confirm.setText("river456");
        // Once the two new passwords match, submit becomes enabled.
        waitFor(submit::isEnabled);

        submit.performClick();
        waitFor(() -> text(dialog, R.id.textResponse).equals("Password changed"));
        // A successful change sends the agent back to MainActivity, and the server now stores the
        // new password.
        assertEquals(MainActivity.class.getName(), started(profile).getComponent().getClassName());
        assertEquals("river456", server.find("agents", "agent_id", "2").optString("password"));

        Agent_Profile again = signIn("brian@megna.test", "river456");
        // settle rather than waitFor: the forced dialog must not appear once the password has been
        // changed.
        settle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("tag"));
        // The old password no longer works.
        MainActivity old = typeSignIn("brian@megna.test", "brian123");
        waitFor(() -> old.textMessage.getText().toString().equals("Wrong email or password"));
    }

    @Test
    public void settingsIconOpensTheDialogUnlockedAndCloseDismissesIt() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("tag"));
        // Opened from the icon, the dialog is not forced, so close is enabled and dismisses it.
        profile.findViewById(R.id.imgSettings).performClick();
        DialogFragment settings = fragment(profile, "tag");
        MaterialButton close = settings.getView().findViewById(R.id.fullscreen_dialog_close);
        assertTrue(close.isEnabled());
        close.performClick();
        settle();
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("tag"));
    }

    @Test
    public void passwordReplyAfterTheDialogIsClosedChangesThePasswordAndNothingElse() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        profile.findViewById(R.id.imgSettings).performClick();
        DialogFragment settings = fragment(profile, "tag");
        View dialog = settings.getView();
        ((EditText) dialog.findViewById(R.id.editCurrentPassword)).setText("amina123");
        ((EditText) dialog.findViewById(R.id.editNewPassword)).setText("lake789");
        ((EditText) dialog.findViewById(R.id.editConfirmPassword)).setText("lake789");
        MaterialButton submit = dialog.findViewById(R.id.submit);
        waitFor(submit::isEnabled);
        // hold keeps the server's reply back until the dialog has been dismissed.
        server.hold();
        submit.performClick();
        settings.dismiss();
        settle();
        server.release();
        // The server still applies the change after the dialog has gone.
        waitFor(() -> server.find("agents", "agent_id", "1").optString("password").equals("lake789"));
        settle();
        // The late reply must not start MainActivity, because the dialog that sent the request is
        // already closed.
        assertNull(shadowOf(profile).getNextStartedActivity());
    }

    @Test
    public void leavingTheHomeStopsItsSlideshow() {
        // The count is taken before sign-in, because timer threads left over from earlier tests
        // are counted too. The home screen's slideshow adds exactly one timer, and destroying the
        // screen must end it.
        long before = slideshowTimers();
        ActivityController<Agent_Profile> home = home("amina@megna.test", "amina123");
        waitFor(() -> slideshowTimers() == before + 1);
        home.pause().stop().destroy();
        waitFor(() -> slideshowTimers() == before);
    }

    @Test
    public void rotatedHomeKeepsItsTabs() {
        ActivityController<Agent_Profile> home = home("amina@megna.test", "amina123");
        // recreate runs the same destroy-and-create path as a rotation. The welcome text and the
        // zone list must load again.
        home.recreate();
        View root = home.get().getWindow().getDecorView();
        waitFor(() -> text(root, R.id.textProjectName).startsWith("Welcome"));
        RecyclerView zones = root.findViewById(R.id.recyclerviewListingZone);
        waitFor(() -> zones.getAdapter() != null && zones.getChildCount() == 2);
        assertEquals("Westlands", text(zones.getChildAt(0), R.id.textZoneName));
    }

    private static long slideshowTimers() {
        // java.util.Timer names its threads "Timer-" followed by a number. Every live such thread
        // in the JVM is counted.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void logOutReturnsToSignIn() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        // The button is found by its visible label rather than by an id.
        clickText(profile.getWindow().getDecorView(), "Log Out");
        assertEquals(MainActivity.class.getName(), started(profile).getComponent().getClassName());
        // Log out returns to the sign-in screen and shows a toast.
        assertEquals("Logged Out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void commissionIsTheAgentsRateOnTheUnitsTheySold() {
        Agent_Profile amina = signIn("amina@megna.test", "amina123");
        // The first agent opens the dialog from the menu; the second, further down, opens it from
        // the "My Commission" text. Both show the dialog under the tag "new commission".
        shadowOf(amina).clickMenuItem(R.id.my_commission);
        DialogFragment dialog = fragment(amina, "new commission");
        waitFor(() -> text(dialog.getView(), R.id.textCommission).startsWith("Units"));
        // The figure is grouped with commas and has two decimals, and comes after the count of
        // units sold.
        assertEquals("Units sold: 2\nCommission: 210,000.00", text(dialog.getView(), R.id.textCommission));
        dialog.getView().findViewById(R.id.btnCloseCommission).performClick();
        settle();
        assertNull(amina.getSupportFragmentManager().findFragmentByTag("new commission"));

        // A second agent gets different figures, so the dialog must be reading that agent's own
        // sales.
        Agent_Profile brian = signIn("brian@megna.test", "brian123");
        clickText(brian.getWindow().getDecorView(), "My Commission");
        DialogFragment other = fragment(brian, "new commission");
        waitFor(() -> text(other.getView(), R.id.textCommission).startsWith("Units"));
        assertEquals("Units sold: 1\nCommission: 22,500.00", text(other.getView(), R.id.textCommission));
    }

    /** Clicks the visible view under root that shows the text. */
    private static void clickText(View root, String label) {
        View found = findText(root, label);
        assertNotNull(label, found);
        found.performClick();
    }

    /**
     * Depth-first and in child order: the view itself is tested first and the first match wins.
     * The whole text must match exactly. Returns null when nothing under the view matches.
     */
    private static View findText(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
