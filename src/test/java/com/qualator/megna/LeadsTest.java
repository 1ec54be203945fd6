/*
 * Robolectric tests that drive the Leads tab of the signed-in agent screen against the test server
 * held by the base class, and check both what the lists show and what rows the server ends up
 * storing. Each test first calls openLeads, which fills the shared profile and leads fields; the
 * private helpers all read from those fields, so they cannot be used before it. Lists are read
 * through rows, column and assertRows, which poll until the laid-out rows show the expected texts.
 * Server data is changed in place through find(...).put before a refresh, and checked afterwards
 * through find and where.
 */
package com.qualator.megna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

/** A tall screen, so that every list row is laid out. */
@Config(qualifiers = "w400dp-h1600dp")
public class LeadsTest extends AppTest {

    /**
     * Set by openLeads to the activity returned from signing in; shared_fab, projectNames and
     * fragment lookups all go through it.
     */
    private Agent_Profile profile;
    /**
     * Root view of the Leads fragment; set by openLeads and searched by click, row and
     * assertLeads.
     */
    private View leads;

    /** Signs in and opens the Leads tab, waiting for its states. */
    private void openLeads(String email, String password) {
        // Must run before anything below, because the pager, fragment2 and the server session all
        // come from this activity.
        profile = signIn(email, password);
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(1);
        // Reading fragment2.getView() right after the page change could still give null, so the
        // method polls for it first.
        waitFor(() -> profile.fragment2.getView() != null);
        leads = profile.fragment2.getView();
        // The state list loads asynchronously, so this waits until at least one state row has
        // actually been laid out.
        waitFor(() -> rows(leads.findViewById(R.id.recyclerviewLeadStates)).size() > 0);
    }

    /**
     * Returns all rows of the list, or an empty list whenever they are not all laid out yet.
     */
    private static List<View> rows(RecyclerView recycler) {
        List<View> rows = new ArrayList<>();
        // The adapter is checked on each pass, so a list without an adapter gives an empty result
        // instead of throwing.
        for (int i = 0; recycler.getAdapter() != null && i < recycler.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(i);
            // A partly laid-out list counts as empty rather than short. For example, six items
            // with only four holders gives an empty list, so a waiting predicate keeps polling;
            // the tall screen in @Config is there so that every row can get a holder.
            if (holder == null) return new ArrayList<>();
            rows.add(holder.itemView);
        }
        return rows;
    }

    /**
     * One entry per row: the text of the child textId, in adapter order.
     */
    private static List<String> column(View root, int recyclerId, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(root.findViewById(recyclerId))) texts.add(text(row, textId));
        return texts;
    }

    /** Waits until the list's rows show the expected texts under textId. */
    private static void assertRows(List<String> expected, View root, int recyclerId, int textId) {
        // The expected list must match exactly, including order and size, so an empty expected
        // list waits for the list to be empty.
        try {
            waitFor(() -> column(root, recyclerId, textId).equals(expected));
        } catch (AssertionError e) {
            // If waitFor gives up with an AssertionError, the column is read once more and
            // compared with assertEquals, so the failure message shows both lists.
            assertEquals(expected, column(root, recyclerId, textId));
        }
    }

    /**
     * Compares the first-name column of the main leads list; passing no names asserts an empty
     * list.
     */
    private void assertLeads(String... names) {
        assertRows(List.of(names), leads, R.id.recyclerviewleads, R.id.in_fname);
    }

    /**
     * Throws if the list is not fully laid out, because rows then returns an empty list.
     */
    private View row(int recyclerId, int i) {
        return rows(leads.findViewById(recyclerId)).get(i);
    }

    private void click(int id) {
        leads.findViewById(id).performClick();
    }

    /**
     * Counts the days from the given day of the month and year fixed here up to today. The result
     * changes every day, so tests build the expected quiet-days text from it instead of writing a
     * number.
     */
    private static long quietSince(String date) {
        return ChronoUnit.DAYS.between(LocalDate.of(2024, 3, Integer.parseInt(date)), LocalDate.now());
    }

    /**
     * Generic lookup so callers can assign the result to any view type without a cast; a wrong
     * type fails with ClassCastException at the call site.
     */
    private static <T extends View> T in(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Covers the state summary, the leads of one state, local search, a server refresh and the
     * back button.
     */
    @Test
    public void leadsByStateWithSearchAndBack() throws Exception {
        openLeads("amina@megna.test", "amina123");
        // States are expected in this fixed order; the counts on the next line line up with them
        // row by row.
        assertRows(List.of("Open", "Potential", "Waiting", "Meeting", "Booked", "Sealed"), leads, R.id.recyclerviewLeadStates, R.id.text_state_name);
        assertRows(List.of("1 lead(s)", "1 lead(s)", "0 lead(s)", "0 lead(s)", "1 lead(s)", "0 lead(s)"), leads, R.id.recyclerviewLeadStates, R.id.text_leads_no);

        // Row 1 is Potential in the order checked above, and it holds only Grace.
        row(R.id.recyclerviewLeadStates, 1).performClick();
        assertLeads("Grace Wanjiru");
        View grace = row(R.id.recyclerviewleads, 0);
        assertEquals("0711000002", text(grace, R.id.in_contact));
        assertEquals("grace@example.test", text(grace, R.id.in_email));
        assertEquals("Riverside Launch", text(grace, R.id.in_lookfor));
        assertEquals(String.valueOf(quietSince("11")), text(grace, R.id.textquietdays));
        // The state label's text colour is part of what the test pins down for this state.
        assertEquals(Color.parseColor("#FFA500"), ((TextView) grace.findViewById(R.id.leadState)).getCurrentTextColor());

        ((EditText) leads.findViewById(R.id.editSearchLeads)).setText("zzz");
        assertLeads();
        ((EditText) leads.findViewById(R.id.editSearchLeads)).setText("riverside");
        assertLeads("Grace Wanjiru");
        // The name is changed only in the server's stored row; the list shows it only after the
        // refresh re-fetches it, and the search term typed above still applies.
        server.find("leads", "lead_id", "2").put("name", "Grace W. Wanjiru");
        pullToRefresh(leads.findViewById(R.id.swiperefreshlayout));
        assertLeads("Grace W. Wanjiru");
        // The shared button belongs to the activity, not the fragment, yet it brings back the
        // state summary and hides the leads list.
        profile.findViewById(R.id.shared_fab).performClick();
        assertEquals(View.VISIBLE, leads.findViewById(R.id.relative_lead_states).getVisibility());
        assertEquals(View.GONE, leads.findViewById(R.id.leadsrecyclerLayout).getVisibility());
    }

    /**
     * Covers the campaign chooser and its sort, then the state chips, the quiet-days sort,
     * refresh, search and a re-fetch triggered by the filter button.
     */
    @Test
    public void leadsByCampaignWithChipsSortsAndRefresh() throws Exception {
        server.find("followups", "followup_id", "3").put("date", "01-03-2024"); // Peter's latest follow-up is then 4 March
        openLeads("amina@megna.test", "amina123");
        click(R.id.buttonCampaigns);
        // Chooser rows show each campaign's lead count, largest first.
        assertRows(List.of("2", "1"), leads, R.id.recyclerviewLeadsChooser, R.id.textlistingleadsitem_type);
        assertRows(List.of("Riverside Launch", "Hilltop Offer"), leads, R.id.recyclerviewLeadsChooser, R.id.textlistingleadsitem_title);
        // Two taps on the count header give ascending order; the third tap, two lines below,
        // returns to descending.
        click(R.id.texttitle_no_of_leads_CampaignItem);
        click(R.id.texttitle_no_of_leads_CampaignItem);
        assertRows(List.of("Hilltop Offer", "Riverside Launch"), leads, R.id.recyclerviewLeadsChooser, R.id.textlistingleadsitem_title);
        click(R.id.texttitle_no_of_leads_CampaignItem);
        assertRows(List.of("Riverside Launch", "Hilltop Offer"), leads, R.id.recyclerviewLeadsChooser, R.id.textlistingleadsitem_title);

        // Row 0 is Riverside Launch, which holds both Peter and Grace.
        row(R.id.recyclerviewLeadsChooser, 0).performClick();
        assertLeads("Peter Kamau", "Grace Wanjiru");
        click(R.id.chipPotential);
        assertLeads("Grace Wanjiru");
        // chipAll must undo the Potential filter before the sort below is checked on both leads.
        click(R.id.chipAll);
        // After two taps on this header the leads are in ascending quiet days: Grace's count since
        // the 11th is smaller than Peter's since the 4th, so Grace comes first; the third tap
        // reverses it.
        click(R.id.textanalysistitleleadsFragment);
        click(R.id.textanalysistitleleadsFragment);
        assertLeads("Grace Wanjiru", "Peter Kamau");
        assertRows(List.of(String.valueOf(quietSince("11")), String.valueOf(quietSince("4"))), leads, R.id.recyclerviewleads, R.id.textquietdays);
        click(R.id.textanalysistitleleadsFragment);
        assertLeads("Peter Kamau", "Grace Wanjiru");

        // A refresh must keep both the chosen campaign and the current sort order.
        server.find("leads", "lead_id", "2").put("name", "Grace W. Wanjiru");
        pullToRefresh(leads.findViewById(R.id.swiperefreshlayout));
        assertLeads("Peter Kamau", "Grace W. Wanjiru");
        ((EditText) leads.findViewById(R.id.editSearchLeads)).setText("grace");
        assertLeads("Grace W. Wanjiru");
        // The state changes only on the server, so the sealed label can appear only if the filter
        // button fetches the leads again.
        server.find("leads", "lead_id", "1").put("state", "sealed");
        click(R.id.btnFilterOptions);
        waitFor(() -> text(row(R.id.recyclerviewleads, 0), R.id.leadState).equals("sealed"));
    }

    /**
     * Tag rows carry per-tag lead counts; the Booked chip then narrows the chosen tag's leads.
     */
    @Test
    public void leadsByTag() {
        openLeads("amina@megna.test", "amina123");
        click(R.id.buttonTags);
        assertRows(List.of("Hot", "Investor"), leads, R.id.recyclerviewLeadTags, R.id.text_tag_name);
        assertRows(List.of("2 lead(s)", "1 lead(s)"), leads, R.id.recyclerviewLeadTags, R.id.text_leads_no);
        row(R.id.recyclerviewLeadTags, 0).performClick();
        assertLeads("Peter Kamau", "Daniel Mwangi");
        click(R.id.chipBooked);
        assertLeads("Daniel Mwangi");
    }

    /**
     * This search goes to the server across campaigns and fills a separate results list with its
     * own header text.
     */
    @Test
    public void serverSearchAcrossCampaigns() {
        openLeads("amina@megna.test", "amina123");
        ((EditText) leads.findViewById(R.id.editSearchLeadsCampaign)).setText("westlands");
        click(R.id.buttonfilterLeadsCampaigns);
        assertRows(List.of("Peter Kamau", "Grace Wanjiru"), leads, R.id.recyclerviewleadsFilter, R.id.in_fname);
        assertEquals("Results For :westlands", text(leads, R.id.textResults));
        click(R.id.textanalysistitleleadsFragment);
        assertRows(List.of("Grace Wanjiru", "Peter Kamau"), leads, R.id.recyclerviewleadsFilter, R.id.in_fname);
        // The shared button leaves the results before the second search, which must replace the
        // first result set instead of adding to it.
        profile.findViewById(R.id.shared_fab).performClick();
        ((EditText) leads.findViewById(R.id.editSearchLeadsCampaign)).setText("plot road");
        click(R.id.buttonfilterLeadsCampaigns);
        assertRows(List.of("Daniel Mwangi"), leads, R.id.recyclerviewleadsFilter, R.id.in_fname);
    }

    /**
     * Checks the new-lead form's email check, the stored row, and that the lead then appears under
     * its campaign.
     */
    @Test
    public void newLeadIsListedUnderItsCampaign() {
        openLeads("amina@megna.test", "amina123");
        click(R.id.addLeadFab);
        View form = fragment(profile, "new lead").getView();
        waitFor(() -> form.findViewById(R.id.clientName) != null);
        ((Spinner) form.findViewById(R.id.spinner_campaign)).setSelection(1);
        ((Spinner) form.findViewById(R.id.spinner_project)).setSelection(1);
        ((EditText) form.findViewById(R.id.clientName)).setText("Ruth Atieno");
        ((EditText) form.findViewById(R.id.email)).setText("ruth@example");
        ((EditText) form.findViewById(R.id.phone)).setText("0711000009");
        ((EditText) form.findViewById(R.id.clientMessage)).setText("A plot near the school.");
        // The email lacks a domain ending, so the form must refuse it without sending anything;
        // the null lookup below proves nothing reached the server.
        form.findViewById(R.id.subLead).performClick();
        settle();
        assertNull(server.find("leads", "name", "Ruth Atieno"));
        assertEquals("enter a valid email address", String.valueOf(((EditText) form.findViewById(R.id.email)).getError()));

        ((EditText) form.findViewById(R.id.email)).setText("ruth@example.test");
        form.findViewById(R.id.subLead).performClick();
        // The "Recorded" toast marks a stored lead; the cleared name field shows that the form
        // resets for another entry.
        waitFor(() -> "Recorded".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(form, R.id.clientName));
        JSONObject lead = server.find("leads", "name", "Ruth Atieno");
        // Spinner position 1 maps to campaign and listing id 2 in this data, agent_id comes from
        // the signed-in agent, and a new lead starts in the open state.
        assertEquals(List.of("2", "2", "1", "open"), List.of(lead.optString("camp_id"), lead.optString("listing_id"),
                lead.optString("agent_id"), lead.optString("state")));

        ((androidx.fragment.app.DialogFragment) fragment(profile, "new lead")).dismiss();
        click(R.id.buttonCampaigns);
        // The chooser is reloaded after the dialog closes; waiting for two rows avoids reading a
        // stale or half-laid-out list.
        waitFor(() -> rows(leads.findViewById(R.id.recyclerviewLeadsChooser)).size() == 2);
        // Row 1 must now list Daniel together with the new lead.
        row(R.id.recyclerviewLeadsChooser, 1).performClick();
        assertLeads("Daniel Mwangi", "Ruth Atieno");
    }

    /** Opens the Open state's leads and taps the first lead's name, waiting for the edit dialog. */
    private AlertDialog editFirstOpenLead() {
        openLeads("amina@megna.test", "amina123");
        row(R.id.recyclerviewLeadStates, 0).performClick();
        assertLeads("Peter Kamau");
        return editFirstLead();
    }

    /**
     * Tapping the name opens the edit dialog; the wait checks both the dialog type and a field
     * inside it, because another dialog may be the latest one.
     */
    private AlertDialog editFirstLead() {
        row(R.id.recyclerviewleads, 0).findViewById(R.id.in_fname).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.editClientNameyEditLeads) != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Checks that the dialog is filled from the lead and that saving updates both the list and the
     * server row.
     */
    @Test
    public void editLeadChangesTheListedLead() {
        AlertDialog dialog = editFirstOpenLead();
        assertEquals("Riverside Launch", ((TextView) in(dialog, R.id.text_campaignNameEditlead)).getText().toString());
        assertEquals("Looking for a 2 bedroom near town.", ((EditText) in(dialog, R.id.editMessageyEditLeads)).getText().toString());
        AutoCompleteTextView types = in(dialog, R.id.spinnerProjectyEditLeads);
        waitFor(() -> types.getAdapter() != null);
        // The project-type box must offer three choices and preselect the lead's own type.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("APARTMENT", types.getText().toString());

        ((EditText) in(dialog, R.id.editClientNameyEditLeads)).setText("Peter K. Kamau");
        ((EditText) in(dialog, R.id.editBudgetyEditLeads)).setText("5500000");
        // The positive button sends the edit; the list must then show the new name without a
        // manual refresh.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertLeads("Peter K. Kamau");
        assertEquals("5500000", server.find("leads", "lead_id", "1").optString("budget"));
        assertEquals("Recorded", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Switches the edit dialog to its contacts mode and checks adding a contact, refusing a
     * duplicate number and switching back to edit.
     */
    @Test
    public void editLeadAddsContacts() {
        AlertDialog dialog = editFirstOpenLead();
        in(dialog, R.id.buttonContacts).performClick();
        // In contacts mode the positive button turns into SUBMIT.
        assertEquals("SUBMIT", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertRows(List.of("Jane Kamau"), dialog.getWindow().getDecorView(), R.id.recyclercontactsLists, R.id.text_name_contacts);
        // The new row's fields are found by the numeric ids 1, 2 and 4; the stored row shows that
        // 1 holds the name, 2 the phone and 4 the title.
        in(dialog, R.id.btn_create_new_row).performClick();
        ((EditText) in(dialog, 1)).setText("Tom Kamau");
        ((EditText) in(dialog, 2)).setText("0722000002");
        ((EditText) in(dialog, 4)).setText("Brother");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertRows(List.of("Jane Kamau", "Tom Kamau"), dialog.getWindow().getDecorView(), R.id.recyclercontactsLists, R.id.text_name_contacts);
        assertEquals("Submitted Successfully", ((TextView) in(dialog, R.id.txtDuplicate)).getText().toString());
        assertEquals("Brother", server.find("lead_contacts", "contact_name", "Tom Kamau").optString("contact_title"));

        ((EditText) in(dialog, 2)).setText("0722000001");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) in(dialog, R.id.txtDuplicate)).getText().toString().equals("Duplicate for :0722000001"));
        assertEquals(2, server.where("lead_contacts", "lead_id", "1").size());
        // buttonEdit returns to editing the lead, and the positive button turns back into UPDATE.
        in(dialog, R.id.buttonEdit).performClick();
        assertEquals("UPDATE", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void editLeadAddsAndRemovesTags() {
        AlertDialog dialog = editFirstOpenLead();
        in(dialog, R.id.btnShowTags).performClick();
        View root = dialog.getWindow().getDecorView();
        assertRows(List.of("Hot", "Investor"), root, R.id.recyclerRelatedTags, R.id.tag_name);
        assertRows(List.of("REMOVE - ", "+ ADD"), root, R.id.recyclerRelatedTags, R.id.btnAddRelatedTag);

        rows(in(dialog, R.id.recyclerRelatedTags)).get(1).findViewById(R.id.btnAddRelatedTag).performClick();
        assertRows(List.of("REMOVE - ", "REMOVE - "), root, R.id.recyclerRelatedTags, R.id.btnAddRelatedTag);
        rows(in(dialog, R.id.recyclerRelatedTags)).get(0).findViewById(R.id.btnAddRelatedTag).performClick();
        assertRows(List.of("+ ADD", "REMOVE - "), root, R.id.recyclerRelatedTags, R.id.btnAddRelatedTag);
        List<String> tags = new ArrayList<>();
        for (JSONObject link : server.where("lead_tags", "lead_id", "1")) tags.add(link.optString("tag_id"));
        assertEquals(List.of("2"), tags);
    }

    /**
     * Covers three cases: a save whose reply comes back after the dialog has closed, contact rows
     * added one after another, and a submit made while the server is down.
     */
    @Test
    public void editLeadSurvivesClosingRemovedCardsAndFailures() throws Exception {
        AlertDialog dialog = editFirstOpenLead();
        // With the lead moved to another agent, the save is expected to fail with the failure
        // toast.
        server.find("leads", "lead_id", "1").put("agent_id", "2");
        // The order here, hold, submit, close with the neutral button, release, is what the test
        // checks: the reply has to be handled with the dialog already gone.
        server.hold();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        settle();
        server.release();
        waitFor(() -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertLeads(); // the reply still reloads the list: Peter is no longer this agent's lead

        // Giving the lead back to this agent makes it reappear after the refresh, so the contacts
        // part below can open it again.
        server.find("leads", "lead_id", "1").put("agent_id", "1");
        pullToRefresh(leads.findViewById(R.id.swiperefreshlayout));
        assertLeads("Peter Kamau");
        AlertDialog contacts = editFirstLead();
        in(contacts, R.id.buttonContacts).performClick();
        in(contacts, R.id.btn_create_new_row).performClick();
        ((EditText) in(contacts, 1)).setText("Tom Kamau");
        ((EditText) in(contacts, 2)).setText("0722000002");
        contacts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // An emptied name field is the sign that the first contact went through before the next
        // one is added.
        waitFor(() -> ((EditText) in(contacts, 1)).getText().length() == 0);
        in(contacts, 100).performClick();
        // The second new row is read by the ids 5 and 6.
        in(contacts, R.id.btn_create_new_row).performClick();
        ((EditText) in(contacts, 5)).setText("Ann Kamau");
        ((EditText) in(contacts, 6)).setText("0722000003");
        contacts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((EditText) in(contacts, 5)).getText().length() == 0);
        assertNotNull(server.find("lead_contacts", "contact_name", "Ann Kamau"));

        ((EditText) in(contacts, 5)).setText("Joe Kamau");
        // With the server stopped, the submit must still close its progress dialog and report the
        // connection error in a toast.
        server.stop();
        contacts.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Dialog submitting = ShadowDialog.getLatestDialog();
        waitFor(() -> !submitting.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("NoConnectionError"));
    }

    /**
     * Checks a new lead submitted just before its form is dismissed, then the form opened with no
     * project list at all.
     */
    @Test
    public void newLeadAfterLeavingTheFormAndWithoutProjects() {
        openLeads("amina@megna.test", "amina123");
        click(R.id.addLeadFab);
        View form = fragment(profile, "new lead").getView();
        waitFor(() -> form.findViewById(R.id.clientName) != null);
        ((EditText) form.findViewById(R.id.clientName)).setText("Ruth Atieno");
        ((EditText) form.findViewById(R.id.email)).setText("ruth@example.test");
        ((EditText) form.findViewById(R.id.phone)).setText("0711000009");
        ((EditText) form.findViewById(R.id.clientMessage)).setText("A plot near the school.");
        // The form is dismissed while the request is held back, yet the lead must still be stored
        // and the toast shown once the reply is released.
        server.hold();
        form.findViewById(R.id.subLead).performClick();
        settle();
        ((androidx.fragment.app.DialogFragment) fragment(profile, "new lead")).dismiss();
        settle();
        server.release();
        waitFor(() -> "Recorded".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(server.find("leads", "name", "Ruth Atieno"));

        profile.projectNames = null; // a sign-in reply without projects
        click(R.id.addLeadFab);
        View empty = fragment(profile, "new lead").getView();
        waitFor(() -> empty.findViewById(R.id.clientName) != null);
        ((EditText) empty.findViewById(R.id.clientName)).setText("Tom Otieno");
        ((EditText) empty.findViewById(R.id.email)).setText("tom@example.test");
        ((EditText) empty.findViewById(R.id.phone)).setText("0711000010");
        ((EditText) empty.findViewById(R.id.clientMessage)).setText("A house.");
        // No assertion follows: the test passes as long as submitting with no project list throws
        // nothing while settling.
        empty.findViewById(R.id.subLead).performClick();
        settle();
    }

    /** Opens the add-tag dialog, waiting for its relation choices. */
    private Dialog tagDialog() {
        // Waits for the relation choices because they are filled in after the dialog is shown.
        click(R.id.extFabAddTag);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> ((AutoCompleteTextView) in(dialog, R.id.spinner_tag_relation)).getAdapter() != null);
        return dialog;
    }

    /**
     * Checks the required-field rule, then a tag with two relation rows stored under the new tag's
     * id.
     */
    @Test
    public void addTagWithRelations() {
        openLeads("amina@megna.test", "amina123");
        click(R.id.buttonTags);
        assertRows(List.of("Hot", "Investor"), leads, R.id.recyclerviewLeadTags, R.id.text_tag_name);
        Dialog dialog = tagDialog();
        assertEquals(2, ((AutoCompleteTextView) in(dialog, R.id.spinner_tag_relation)).getAdapter().getCount());
        in(dialog, R.id.dialog_submit).performClick();
        // Submitting with the required fields empty only shows this toast.
        assertEquals("Fill all required fields marked with * ", ShadowToast.getTextOfLatestToast());

        ((EditText) in(dialog, R.id.edt_tag_name)).setText("Diaspora");
        ((EditText) in(dialog, R.id.edt_tag_description)).setText("Buys from abroad");
        ((AutoCompleteTextView) in(dialog, R.id.spinner_tag_type)).setText("PUBLIC", false);
        ((AutoCompleteTextView) in(dialog, R.id.spinner_tag_relation)).setText("RELATED", false);
        // Each tap adds one relation card; the two cards' text fields are read by the ids 1 and 3.
        in(dialog, R.id.dialog_add_row).performClick();
        in(dialog, R.id.dialog_add_row).performClick();
        ((EditText) in(dialog, 1)).setText("Remittance");
        ((EditText) in(dialog, 3)).setText("Video viewing");
        in(dialog, R.id.dialog_submit).performClick();
        assertRows(List.of("Hot", "Investor", "Diaspora"), leads, R.id.recyclerviewLeadTags, R.id.text_tag_name);
        JSONObject tag = server.find("tags", "tag_name", "Diaspora");
        assertEquals(List.of("PUBLIC", "RELATED", "1"), List.of(tag.optString("tag_type"), tag.optString("tag_relation"), tag.optString("author_id")));
        // The relation rows are waited for separately, because they can be stored after the tag
        // row itself.
        waitFor(() -> server.where("tag_relations", "tag_id", tag.optString("tag_id")).size() == 2);
        List<String> relations = new ArrayList<>();
        for (JSONObject relation : server.where("tag_relations", "tag_id", tag.optString("tag_id"))) relations.add(relation.optString("related_tagname"));
        // Sorted so the check does not depend on the order in which the rows were stored.
        relations.sort(null);
        assertEquals(List.of("Remittance", "Video viewing"), relations);
        assertFalse(dialog.isShowing());
    }

    /** Taps the trash icon of the relation card holding the field with this id. */
    private static void removeCard(Dialog dialog, int fieldId) {
        ((ViewGroup) in(dialog, fieldId).getParent()).getChildAt(2).performClick();
    }

    /**
     * Returns an empty list while the tag does not exist yet, so this can be polled from waitFor
     * right after a submit.
     */
    private List<String> relations(String tagName) {
        List<String> names = new ArrayList<>();
        JSONObject tag = server.find("tags", "tag_name", tagName);
        for (JSONObject relation : tag == null ? List.<JSONObject>of() : server.where("tag_relations", "tag_id", tag.optString("tag_id"))) {
            names.add(relation.optString("related_tagname"));
        }
        return names;
    }

    /**
     * Each pass adds three cards, fills two, removes the second and leaves the third empty; only
     * the first relation may be stored. Running twice checks that a freshly opened dialog starts
     * from clean cards.
     */
    @Test
    public void addTagAfterRemovingRelationCards() {
        openLeads("amina@megna.test", "amina123");
        click(R.id.buttonTags);
        for (String[] tag : new String[][]{{"Diaspora", "Remittance"}, {"Church", "Choir"}}) {
            Dialog dialog = tagDialog();
            ((EditText) in(dialog, R.id.edt_tag_name)).setText(tag[0]);
            ((AutoCompleteTextView) in(dialog, R.id.spinner_tag_type)).setText("PUBLIC", false);
            ((AutoCompleteTextView) in(dialog, R.id.spinner_tag_relation)).setText("RELATED", false);
            in(dialog, R.id.dialog_add_row).performClick();
            in(dialog, R.id.dialog_add_row).performClick();
            in(dialog, R.id.dialog_add_row).performClick();
            ((EditText) in(dialog, 1)).setText(tag[1]);
            ((EditText) in(dialog, 3)).setText("Video viewing");
            removeCard(dialog, 3);
            in(dialog, R.id.dialog_submit).performClick();
            waitFor(() -> relations(tag[0]).equals(List.of(tag[1])) && !dialog.isShowing());
        }
    }

    /**
     * The contact field opens a chooser; the test reads the intent each button starts instead of
     * leaving the app.
     */
    @Test
    public void callOrWhatsAppALead() {
        openLeads("amina@megna.test", "amina123");
        click(R.id.buttonTags);
        assertRows(List.of("Hot", "Investor"), leads, R.id.recyclerviewLeadTags, R.id.text_tag_name);
        row(R.id.recyclerviewLeadTags, 0).performClick();
        assertLeads("Peter Kamau", "Daniel Mwangi");
        row(R.id.recyclerviewleads, 0).findViewById(R.id.in_contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCall).performClick();
        Intent call = started(profile);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:0711000001", call.getDataString());
        // Row 1 is Daniel, whose number the WhatsApp link must carry.
        row(R.id.recyclerviewleads, 1).findViewById(R.id.in_contact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnWhatsApp).performClick();
        Intent whatsApp = started(profile);
        assertEquals(Intent.ACTION_VIEW, whatsApp.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=0711000003", whatsApp.getDataString());
    }

    /**
     * Opens the analysis for Peter, checks each project's score, then the criterion breakdown of
     * one project.
     */
    @Test
    public void leadAnalysisScoresTheProjects() {
        openLeads("amina@megna.test", "amina123");
        row(R.id.recyclerviewLeadStates, 0).performClick();
        assertLeads("Peter Kamau");
        row(R.id.recyclerviewleads, 0).findViewById(R.id.imageAnalysis).performClick();
        Intent intent = started(profile);
        assertEquals("Peter Kamau", intent.getStringExtra("lead_name"));
        // The analysis screen is started from the captured intent, so it gets exactly the extras
        // the list sent.
        LeadAnalysis analysis = open(LeadAnalysis.class, intent);
        View screen = analysis.getWindow().getDecorView();
        assertRows(List.of("Riverside", "Hilltop", "Garden Court"), screen, R.id.recyclerviewleadAnalysis, R.id.txtprojectNameAnalyse);
        assertRows(List.of("91.6", "45", "50"), screen, R.id.recyclerviewleadAnalysis, R.id.txtScoreAnalyse);

        // Row 1 is Hilltop, whose list score of 45 must match the 45% total in the dialog.
        rows(screen.findViewById(R.id.recyclerviewleadAnalysis)).get(1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.textType) != null);
        Dialog scores = ShadowDialog.getLatestDialog();
        // The pay-plan value is filled last, so the wait requires it to be all digits before any
        // of the ten values is read.
        waitFor(() -> !((TextView) in(scores, R.id.textPayplan)).getText().toString().isEmpty()
                && ((TextView) in(scores, R.id.textPayplan)).getText().toString().matches("\\d+"));
        List<String> values = new ArrayList<>();
        for (int id : new int[]{R.id.textType, R.id.textBudget, R.id.textLocation, R.id.textRooms, R.id.textSize,
                R.id.textParking, R.id.textSecurity, R.id.textAmenity, R.id.textReadiness, R.id.textPayplan}) {
            values.add(((TextView) in(scores, id)).getText().toString());
        }
        assertEquals(List.of("0", "100", "0", "0", "0", "50", "100", "50", "100", "50"), values);
        assertEquals("45%", ((TextView) in(scores, R.id.leadtotaldialog)).getText().toString());
    }

    /**
     * Checks the edit rules, a refused save, and a duplicate tag name that differs only in case.
     */
    @Test
    public void editAndTagRulesRefuseMistakes() throws Exception {
        AlertDialog dialog = editFirstOpenLead();
        ((EditText) in(dialog, R.id.editPhoneyEditLeads)).setText("");
        ((EditText) in(dialog, R.id.editEmailyEditLeads)).setText("");
        // With both phone and email empty the save is refused with the warning text.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, in(dialog, R.id.textWarning).getVisibility());
        ((EditText) in(dialog, R.id.editEmailyEditLeads)).setText("peter@");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A malformed email sets a field error; the dialog stays open and the stored email is
        // unchanged.
        assertNotNull(((EditText) in(dialog, R.id.editEmailyEditLeads)).getError());
        settle();
        assertTrue(dialog.isShowing());
        assertEquals("peter@example.test", server.find("leads", "lead_id", "1").optString("email"));
        // Moving the lead to another agent makes the valid save fail, and the list empties because
        // the lead is no longer this agent's.
        server.find("leads", "lead_id", "1").put("agent_id", "2");
        ((EditText) in(dialog, R.id.editEmailyEditLeads)).setText("peter@example.test");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Something Went Wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertLeads();

        Dialog tag = tagDialog();
        ((EditText) in(tag, R.id.edt_tag_name)).setText("hot");
        ((AutoCompleteTextView) in(tag, R.id.spinner_tag_type)).setText("PRIVATE", false);
        ((AutoCompleteTextView) in(tag, R.id.spinner_tag_relation)).setText("NORELATION", false);
        // The name "hot" clashes with the existing Hot tag and must be refused, so the tag count
        // stays at three.
        in(tag, R.id.dialog_submit).performClick();
        waitFor(() -> "Tag not added,try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, server.rows("tags").size());
    }

    /**
     * This agent is offered a single relation choice, against the two shown to the first agent in
     * addTagWithRelations.
     */
    @Test
    public void agentWithoutTheRightOnlyRelatesTags() {
        openLeads("brian@megna.test", "brian123");
        Dialog dialog = tagDialog();
        assertEquals(1, ((AutoCompleteTextView) in(dialog, R.id.spinner_tag_relation)).getAdapter().getCount());
    }
}
