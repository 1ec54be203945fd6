/*
 * Tests the Follow Up tab of Agent_Profile: listing, sorting by quiet days, the message sheet,
 * pull-to-refresh and the "more" button, attachment preview and download, and adding a follow-up
 * from a lead. They also cover the per-lead follow-up screen and failures of the network or the
 * server. Tab fragments are looked up by TAB plus their pager position, 1 for Leads and 2 for
 * Follow Up. Extra rows are written straight to the server's scripts through post(), so the app
 * sees them only after a refresh or a reload. Expected counts come from the server's tables rather
 * than fixed numbers where possible.
 */
package com.qualator.megna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

public class FollowUpTest extends AppTest {

    /**
     * ViewPagerAdapter keeps the default item ids, so each tab fragment's tag is this prefix
     * followed by its position.
     */
    private static final String TAB = "android:switcher:" + R.id.viewpager_id + ":";

    @Test
    public void followUpTabListsSortsAndShowsMessages() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        // The expected row count is taken from the server's follow-ups for agent 1.
        RecyclerView list = followUps(profile, server.where("followups", "agent_id", "1").size());
        View tab = profile.getSupportFragmentManager().findFragmentByTag(TAB + 2).getView();
        // latest recorded first, numbered; quiet days counted by the server from the lead's latest follow-up
        View first = row(list, 0);
        assertEquals("1.", text(first, R.id.numbering_followups));
        assertEquals("BOOKED", text(first, R.id.fp_state));
        assertEquals("Call", text(first, R.id.fp_type));
        assertEquals("20-02-2024 16:45", text(first, R.id.datefollowup));
        assertEquals("Daniel Mwangi", text(first, R.id.fp_name));
        // Quiet days depend on today's date, so the expected value is computed when the test runs
        // instead of being fixed.
        assertEquals(daysSince(2024, 2, 20), text(first, R.id.textQuietDaysFollowUpItem));
        assertEquals(View.GONE, first.findViewById(R.id.txt_file_attached_followup_item).getVisibility());
        View second = row(list, 1);
        assertEquals("WAITING", text(second, R.id.fp_state));
        assertEquals("Peter Kamau", text(second, R.id.fp_name));
        assertEquals("Sent the floor plan.", text(second, R.id.fpessagFollowUpItem));
        assertEquals(daysSince(2024, 3, 18), text(second, R.id.textQuietDaysFollowUpItem));
        assertEquals(View.VISIBLE, second.findViewById(R.id.txt_file_attached_followup_item).getVisibility());
        // With every follow-up already shown, the "more" button stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.extendbtnmorefollowUps).getVisibility());

        // quiet days: most first, then fewest first; "attached" stays with its follow-up
        tab.findViewById(R.id.textView5).performClick();
        // Sorting happens on the device with no request, so settle is enough.
        settle();
        assertEquals("Daniel Mwangi", text(row(list, 0), R.id.fp_name));
        assertEquals("Grace Wanjiru", text(row(list, 1), R.id.fp_name));
        // The attachment marker is checked on neighbouring rows after sorting. This shows it
        // follows its follow-up instead of staying at a row position.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.txt_file_attached_followup_item).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.txt_file_attached_followup_item).getVisibility());
        // A second click on the same header reverses the order.
        tab.findViewById(R.id.textView5).performClick();
        settle();
        assertEquals("Peter Kamau", text(row(list, 0), R.id.fp_name));
        assertEquals("Daniel Mwangi", text(row(list, 3), R.id.fp_name));

        // the message sheet, on a follow-up without a file
        clickRow(list, "Grace Wanjiru");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Site visit at Riverside.", text(sheet.getWindow().getDecorView(), R.id.textMessageBottomSheet));
        assertEquals("By: Amina Njeri", text(sheet.getWindow().getDecorView(), R.id.textauthorMessageBottomSheet));
        assertEquals("Posted On: 11-03-2024 14:00", text(sheet.getWindow().getDecorView(), R.id.textpostdateMessageBottomSheet));
        // The follow-up chosen has no file, so the download link is hidden.
        assertEquals(View.GONE, sheet.findViewById(R.id.txt_download_message_bottomsheet).getVisibility());
    }

    @Test
    public void refreshReloadsAndMoreShowsTheFirstLimitFollowUps() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        RecyclerView list = followUps(profile, 4);
        View tab = profile.getSupportFragmentManager().findFragmentByTag(TAB + 2).getView();
        // 100 follow-ups are added behind the app's back. With the 4 seeded rows this gives the
        // agent 104.
        for (int i = 1; i <= 100; i++) {
            post("add_followup.php", "lead_id=2&listing_id=1&agent_id=1&type=Call&state=OPEN&date=01-04-2024&time=08:00&message=Call+" + i);
        }
        int total = server.where("followups", "agent_id", "1").size();

        pullToRefresh(tab.findViewById(R.id.swipeRefreshFollowUps));
        // A refresh brings back 100 rows, one page, with the newest posted follow-up first.
        waitFor(() -> list.getAdapter().getItemCount() == 100);
        assertEquals("Call 100", text(row(list, 0), R.id.fpessagFollowUpItem));
        View more = tab.findViewById(R.id.extendbtnmorefollowUps);
        assertEquals(View.VISIBLE, more.getVisibility());

        more.performClick();
        // "more" loads up to Fragment_Follow_Ups.limit rows. Math.min keeps the check valid
        // whatever that limit is.
        waitFor(() -> list.getAdapter().getItemCount() == Math.min(Fragment_Follow_Ups.limit, total));
        // The last row is numbered by the total and holds the oldest seeded follow-up.
        assertEquals(total + ".", text(row(list, total - 1), R.id.numbering_followups));
        assertEquals("Called: wants a 2 bedroom on a high floor.", text(row(list, total - 1), R.id.fpessagFollowUpItem));
        // Once every follow-up is shown, the button hides again.
        assertEquals(View.GONE, more.getVisibility());
    }

    @Test
    public void attachmentPreviewsAndDownloadsUnderItsName() throws Exception {
        // The file of follow-up 1 is renamed before sign-in, so the app loads the new name. It is
        // used later for a name without an extension.
        server.find("followups", "followup_id", "1").put("file_name", "brochure");
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        RecyclerView list = followUps(profile, 4);
        clickRow(list, "Peter Kamau");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Sent the floor plan.", text(sheet.getWindow().getDecorView(), R.id.textMessageBottomSheet));
        android.widget.ImageView preview = sheet.findViewById(R.id.image_bottom_sheet);
        // The drawable's class is checked so that a placeholder is not mistaken for the loaded
        // preview.
        waitFor(() -> preview.getDrawable() != null && preview.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));

        TextView download = sheet.findViewById(R.id.txt_download_message_bottomsheet);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        assertTrue(ShadowToast.showedToast("Downloading"));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) profile.getSystemService(DownloadManager.class));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        String file = server.find("followups", "followup_id", "3").getString("file_name");
        // The download URL is the server root plus "lead_files/" plus the file name, and the next
        // line checks that the server really serves it.
        assertEquals(server.root() + "lead_files/" + file, request.getUri().toString());
        assertEquals(200, ((HttpURLConnection) new URL(request.getUri().toString()).openConnection()).getResponseCode());
        assertEquals(file, request.getTitle().toString());
        assertEquals("image/png", request.getMimeType().toString());
        // The file is saved under the public Download folder with its own name as the title.
        assertTrue(request.getDestination().getPath().endsWith("/Download/" + file));

        // as on a device, Downloads sits in the external storage (Robolectric keeps the two apart)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Marking the request successful and broadcasting completion follows the same path as a
        // finished download on a device.
        profile.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        settle();
        assertTrue(ShadowToast.showedToast("Download Completed"));
        // On completion the app opens the file through its own content provider and grants read
        // access to the viewer.
        Intent view = started(profile);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.qualator.megna/downloads/" + file, view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // a file named without an extension
        row(list, 3).performClick();
        settle();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_download_message_bottomsheet)).performClick();
        // With no extension, the title is the bare name.
        assertEquals("brochure", shadowOf(downloads.getRequest(1)).getTitle().toString());
    }

    @Test
    public void newFollowUpFromALeadRowIsRecordedAndListed() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        RecyclerView list = followUps(profile, 4);
        leadRow(profile, 4).findViewById(R.id.imagemessage).performClick(); // the one booked lead
        New_Follow_Up_Dialog dialog = fragment(profile, "new follow_up");
        int before = server.rows("followups").size();
        // An empty form is refused with a toast, and no row reaches the server.
        dialog.btnSubmit.performClick();
        assertTrue(ShadowToast.showedToast("Message, date and time are required"));
        assertEquals(before, server.rows("followups").size());

        dialog.editMessage.setText("Agreed on the deposit.");
        dialog.btnDate.performClick();
        android.app.DatePickerDialog date = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months start at 0, so 3 is April; this becomes 02-04-2024 in the stored
        // row.
        date.updateDate(2024, 3, 2);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        dialog.btnTime.performClick();
        // The time picker is shown through a posted step, so the looper must run before it can be
        // fetched.
        settle();
        android.app.TimePickerDialog time = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 5);
        time.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The button shows the hour and minute unpadded, while the stored time is padded to 09:05.
        assertEquals("Hour: 9 Minute: 5", dialog.btnTime.getText().toString());
        dialog.btnSubmit.performClick();

        waitFor(() -> server.rows("followups").size() == before + 1);
        JSONObject added = server.rows("followups").get(before);
        assertEquals("Agreed on the deposit.", added.getString("message"));
        // The new row takes the lead and state of the lead it was opened from, and the signed-in
        // agent's id.
        assertEquals("3 1 BOOKED", added.getString("lead_id") + " " + added.getString("agent_id") + " " + added.getString("state"));
        assertEquals("02-04-2024 09:05", added.getString("date") + " " + added.getString("time"));
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(2);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        assertEquals("Agreed on the deposit.", text(row(list, 0), R.id.fpessagFollowUpItem));
        assertEquals("02-04-2024 09:05", text(row(list, 0), R.id.datefollowup));
    }

    @Test
    public void aLeadRowOpensThatLeadsFollowUpsOnly() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        leadRow(profile, 0).performClick(); // the one open lead
        // The lead row starts Specific_FollowUp, which is built here from the started intent.
        Specific_FollowUp screen = open(Specific_FollowUp.class, started(profile));
        assertEquals("Peter Kamau", text(screen.getWindow().getDecorView(), R.id.fname));
        RecyclerView list = screen.findViewById(R.id.recyclerviewFollowUp);
        waitFor(() -> list.getAdapter() != null);
        // Only the follow-ups of lead 1 are listed, counted from the server.
        assertEquals(server.where("followups", "lead_id", "1").size(), list.getAdapter().getItemCount());
        assertEquals("Sent the floor plan.", text(row(list, 0), R.id.fpessagSpecificFollowUpItem));
        assertEquals("Called: wants a 2 bedroom on a high floor.", text(row(list, 1), R.id.fpessagSpecificFollowUpItem));

        screen.findViewById(R.id.textView5).performClick();
        settle();
        row(list, 1).performClick();
        settle();
        // The sheet's text is searched as a whole because this sheet's ids are not read here.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Called: wants a 2 bedroom on a high floor."));
    }

    @Test
    public void unreachableServerSaysNoNetworkAndListsNothing() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        // Stopping the server makes every request fail to connect. The tab toasts "No Network!"
        // and never gets an adapter.
        server.stop();
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(2);
        waitFor(() -> ShadowToast.showedToast("No Network!"));
        RecyclerView list = profile.getSupportFragmentManager().findFragmentByTag(TAB + 2).getView().findViewById(R.id.recyclerviewFollowUp);
        assertNull(list.getAdapter());

        SwipeRefreshLayout swipe = profile.findViewById(R.id.swipeRefreshFollowUps);
        int toasts = ShadowToast.shownToastCount();
        // The spinner is set by hand because the pull is only simulated. A failed refresh must
        // still turn it off.
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void aFailedMoreSaysSoEvenWhenItsScreenIsGone() throws Exception {
        ActivityController<Agent_Profile> home = home("amina@megna.test", "amina123");
        Agent_Profile profile = home.get();
        followUps(profile, 4);
        Fragment_Follow_Ups tab = (Fragment_Follow_Ups) profile.getSupportFragmentManager().findFragmentByTag(TAB + 2);
        for (int i = 1; i <= 100; i++) {
            post("add_followup.php", "lead_id=2&listing_id=1&agent_id=1&type=Call&state=OPEN&date=01-04-2024&time=08:00&message=Call+" + i);
        }
        // A refresh pulls in the first 100 of the 104 rows, which makes "more" visible.
        pullToRefresh(tab.swipeRefreshFollowUps);
        waitFor(() -> tab.extendbtnmorefollowUps.getVisibility() == View.VISIBLE);

        // The script now answers 401. The tab reports "Authentication Error!" and closes its
        // progress dialog.
        server.fail("getnextFollowUps.php", 401);
        tab.extendbtnmorefollowUps.performClick();
        waitFor(() -> ShadowToast.showedToast("Authentication Error!"));
        assertFalse(tab.progressDialogNext.isShowing());

        // the agent leaves before the reply
        tab.extendbtnmorefollowUps.performClick();
        // The second request's reply arrives after the activity is destroyed. settle lets it land
        // so that any crash on a finished screen fails the test.
        home.pause().stop().destroy();
        settle();
    }

    // ---- helpers ----

    /** Opens the Follow Up tab and waits for its rows. */
    private static RecyclerView followUps(Agent_Profile profile, int rows) {
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(2);
        RecyclerView list = profile.getSupportFragmentManager().findFragmentByTag(TAB + 2).getView().findViewById(R.id.recyclerviewFollowUp);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return list;
    }

    /**
     * Each row is scrolled into view before it is read, since off-screen rows have no view. Fails
     * if no row shows the name.
     */
    private static void clickRow(RecyclerView list, String leadName) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (text(row(list, i), R.id.fp_name).equals(leadName)) {
                row(list, i).performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no row of " + leadName);
    }

    private static String daysSince(int year, int month, int day) {
        // Whole calendar days between the date and today.
        return String.valueOf(ChronoUnit.DAYS.between(LocalDate.of(year, month, day), LocalDate.now()));
    }

    /** In the Leads tab, the first lead of the state in the given row of the states list. */
    private static View leadRow(Agent_Profile profile, int stateRow) {
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(1);
        View leads = fragment(profile, TAB + 1).getView();
        RecyclerView states = leads.findViewById(R.id.recyclerviewLeadStates);
        // Tapping a state row filters the lead list to that state.
        row(states, stateRow).performClick();
        RecyclerView list = leads.findViewById(R.id.recyclerviewleads);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return row(list, 0);
    }

    /** Posts a form to a script of the server stand-in, as another session of the app would. */
    private void post(String script, String form) throws Exception {
        // The form goes to the same "api/" scripts the app calls.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.root() + "api/" + script).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        assertEquals(200, connection.getResponseCode());
        // The body is read to the end so the request completes before the test moves on.
        connection.getInputStream().readAllBytes();
    }
}
