/*
 * Robolectric tests of a listing's SALES and CLIENTS tabs: selling a unit to existing or new
 * clients, building and checking its payment plan, editing a stored plan, and editing a client's
 * details and contacts. Each test reaches Riverside Apartments through listing() and taps a unit
 * card to start SaleProcessActivity under an ActivityController. Plan rows have numeric field ids
 * in groups of four (date, amount, months, percentage), so row n's date id is 4n−3. With
 * server.hold and leave, several tests destroy the screen while replies are held and check that
 * they are still stored.
 */
package com.qualator.megna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A listing's SALES tab (sale of a unit and its payment plan) and CLIENTS tab (details, contacts). */
public class SalesTest extends AppTest {

    /**
     * Set by sale() to the intent the unit card launched. It is passed to receiveResult so
     * Listing_Info gets the sale's outcome as the answer to that launch.
     */
    private Intent saleIntent;

    @Test
    public void sellUnitToExistingClients() throws Exception {
        Listing_Info listing = listing();
        SaleProcessActivity sale = openUnit(listing, "A2");
        View pick = page(sale, Fragment_existing_client.class).getView();
        MultiAutoCompleteTextView clients = pick.findViewById(R.id.spinner_clients);
        // Submitting with no client picked only shows this toast.
        pick.findViewById(R.id.btnsubmit_existingclient).performClick();
        assertEquals("Please Select At least One", ShadowToast.getTextOfLatestToast());
        waitFor(() -> clients.getAdapter() != null);
        // The dropdown offers two clients.
        assertEquals(2, clients.getAdapter().getCount());
        pickClient(clients, 0);
        pickClient(clients, 1);
        pick.findViewById(R.id.btnsubmit_existingclient).performClick();
        // Each picked client gets one unit_clients record for unit_id 2, the A2 unit, and the
        // unit's state becomes "1".
        waitFor(() -> server.where("unit_clients", "unit_id", "2").size() == 2);
        assertEquals("1", server.find("units", "unit_id", "2").getString("state"));

        View plan = page(sale, Fragment_Payment_Plan.class).getView();
        // Once clients are set, the tabs switch to the payment plan at position 2 without a tap.
        assertEquals(2, ((TabLayout) sale.findViewById(R.id.tab_layout_SalesProcess)).getSelectedTabPosition());
        assertEquals("Value : 4,500,000", text(plan, R.id.txtTitlepaymentplan));
        // pickDate takes a 0-based month, as DatePickerDialog does, so 0 is January.
        pickDate(sale, plan.findViewById(R.id.editdate_initial), 2025, 0, 15);
        type(plan, R.id.editamount_initial, "1500000");
        plan.findViewById(R.id.btn_create_new_row).performClick();
        // Row 1, with date id 1, asks for 3,000,000 over 12 months starting 30 June 2025.
        fillRow(sale, plan, 1, 2025, 5, 30, "3000000", "12");
        plan.findViewById(R.id.btn_verifypayplan).performClick();
        LinearLayout paydates = plan.findViewById(R.id.lin_verifiedPlan);
        // Verification lists 13 dates: the initial payment plus 12 monthly ones of 3,000,000 / 12
        // = 250,000. The summary has 8 fields, four per row.
        waitFor(() -> paydates.getChildCount() == 13 && texts(plan.findViewById(R.id.lin_verifiedPlan_pm)).split("\\|").length == 8);
        assertTrue(texts(paydates), texts(paydates).contains("15-01-2025|1,500,000|30-06-2025|250,000|"));
        // A month without the 30th uses its last day, so February 2026 shows 28-02-2026 and March
        // goes back to the 30th.
        assertTrue(texts(paydates).contains("28-02-2026|250,000|30-03-2026|250,000|"));
        // Each summary row reads date, amount, months and whole percent of 4,500,000. 1,500,000 is
        // 33.3% and shows as 33; 3,000,000 is 66.7% and shows as 66. The initial payment has no
        // months.
        assertEquals("15-01-2025|1,500,000||33|30-06-2025|3,000,000|12|66|", texts(plan.findViewById(R.id.lin_verifiedPlan_pm)));

        plan.findViewById(R.id.btn_sendpayplan).performClick();
        waitFor(sale::isFinishing);
        assertEquals("PaymentPlan Added", ShadowToast.getTextOfLatestToast());
        waitFor(() -> server.where("payment_plans", "unit_id", "2").size() == 2);
        // Stored amounts have no commas, and the initial payment is stored with 0 months.
        assertEquals(Arrays.asList("15-01-2025 1500000 0", "30-06-2025 3000000 12"), plan("2"));
        JSONObject unit = server.find("units", "unit_id", "2");
        // A finished sale moves the unit to state "2" and records sold_by "1".
        assertEquals("2 1", unit.getString("state") + " " + unit.getString("sold_by"));
        assertSold(listing, sale, "Joseph Kariuki|A2|Sold|", "Lakeview Holdings|A2|Sold|");
    }

    @Test
    public void sellUnitToNewClient() throws Exception {
        Listing_Info listing = listing();
        SaleProcessActivity sale = openUnit(listing, "A2");
        ((TabLayout) sale.findViewById(R.id.tab_layout_SalesProcess)).getTabAt(1).select();
        // Tab 1 holds the new-client form.
        View add = page(sale, Fragment_New_Client.class).getView();
        add.findViewById(R.id.btnsubmit_newclient).performClick();
        assertEquals("Enter the client's name", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_name_newclient, "Wanjiku Mutua");
        type(add, R.id.edt_phone_newclient, "0744555666");
        add.findViewById(R.id.btnsubmit_newclient).performClick();
        waitFor(() -> server.find("clients", "client_name", "Wanjiku Mutua") != null);
        // Saving a new client sets the unit's state to "1", as picking existing clients does.
        assertEquals("1", server.find("units", "unit_id", "2").getString("state"));

        View plan = page(sale, Fragment_Payment_Plan.class).getView();
        waitFor(() -> ((TabLayout) sale.findViewById(R.id.tab_layout_SalesProcess)).getSelectedTabPosition() == 2);
        pickDate(sale, plan.findViewById(R.id.editdate_initial), 2025, 2, 1);
        // A 100 percent initial payment covers the whole value, so the plan is the single date
        // 01-03-2025 for 4,500,000; month 2 is March.
        type(plan, R.id.editpercentage_initial, "100");
        plan.findViewById(R.id.btn_verifypayplan).performClick();
        waitFor(() -> texts(plan.findViewById(R.id.lin_verifiedPlan)).equals("01-03-2025|4,500,000|"));
        plan.findViewById(R.id.btn_sendpayplan).performClick();
        waitFor(sale::isFinishing);
        assertEquals(Arrays.asList("01-03-2025 4500000 0"), plan("2"));
        assertSold(listing, sale, "Wanjiku Mutua|A2|Sold|");
    }

    @Test
    public void editStoredPlan() throws Exception {
        SaleProcessActivity sale = openUnit(listing(), "A1");
        // A1 is already sold, so the sale flow shows only the payment plan page.
        assertEquals(1, ((ViewPager) sale.findViewById(R.id.viewpager_SalesProcess)).getAdapter().getCount());
        View plan = page(sale, Fragment_Payment_Plan.class).getView();
        // Once field id 4 exists, the stored rows have been rebuilt as editable fields.
        waitFor(() -> plan.findViewById(4) != null);
        // The initial row shows its stored date and amount with empty months and percentage; row 1
        // shows 12 months.
        assertEquals("15-01-2024|1,500,000|||", texts((View) plan.findViewById(R.id.editdate_initial).getParent()));
        assertEquals("15-01-2025|3,000,000|12||", texts((View) plan.findViewById(1).getParent()));
        // Row 1's amount drops to 2,500,000, and a new row at date id 5 adds 500,000. The total is
        // still 1,500,000 + 2,500,000 + 500,000 = 4,500,000.
        type(plan, 2, "2500000");
        plan.findViewById(R.id.btn_create_new_row).performClick();
        fillRow(sale, plan, 5, 2026, 0, 15, "500000", "");
        plan.findViewById(R.id.btn_verifypayplan).performClick();
        // Three rows of four summary fields give 12.
        waitFor(() -> texts(plan.findViewById(R.id.lin_verifiedPlan_pm)).split("\\|").length == 12);
        plan.findViewById(R.id.btn_sendpayplan).performClick();
        waitFor(sale::isFinishing);
        waitFor(() -> server.where("payment_plans", "unit_id", "1").size() == 3);
        // The new row's blank months field is stored as 0.
        assertEquals(Arrays.asList("15-01-2024 1500000 0", "15-01-2025 2500000 12", "15-01-2026 500000 0"), plan("1"));
    }

    @Test
    public void planMustAddUpToUnitValue() throws Exception {
        Listing_Info listing = listing();
        SaleProcessActivity sale = openUnit(listing, "A2");
        MultiAutoCompleteTextView clients = page(sale, Fragment_existing_client.class).getView().findViewById(R.id.spinner_clients);
        clients.setText("Jos");
        // Typed text that is not a picked client is refused with this toast.
        clients.getRootView().findViewById(R.id.btnsubmit_existingclient).performClick();
        assertEquals("Enter existing client or Add a new one", ShadowToast.getTextOfLatestToast());
        clients.setText("");
        waitFor(() -> clients.getAdapter() != null);
        pickClient(clients, 0);
        clients.getRootView().findViewById(R.id.btnsubmit_existingclient).performClick();

        View plan = page(sale, Fragment_Payment_Plan.class).getView();
        pickDate(sale, plan.findViewById(R.id.editdate_initial), 2025, 0, 15);
        // 20 percent of 4,500,000 makes the initial payment 900,000.
        type(plan, R.id.editpercentage_initial, "20");
        plan.findViewById(R.id.btn_create_new_row).performClick();
        fillRow(sale, plan, 1, 2025, 6, 1, "3000000", "6");
        plan.findViewById(R.id.btn_verifypayplan).performClick();
        waitFor(() -> plan.findViewById(R.id.btn_sendpayplan).getVisibility() == View.VISIBLE);
        plan.findViewById(R.id.btn_sendpayplan).performClick();
        // On send, 900,000 + 3,000,000 = 3,900,000 falls short of the value. The toast shows that
        // total and a message follows, nothing is stored, and the state stays "1".
        assertEquals("Total Added: 3900000.0", ShadowToast.getTextOfLatestToast());
        waitFor(() -> texts(sale.getWindow().getDecorView()).contains("The amount assigned is not equal to the total unit value"));
        settle();
        assertEquals(new ArrayList<String>(), plan("2"));
        assertEquals("1", server.find("units", "unit_id", "2").getString("state"));

        // Id 4 is row 1's percentage. At 80 percent the row becomes 3,600,000, and 900,000 +
        // 3,600,000 equals the value, so the same send now goes through.
        type(plan, 4, "80");
        plan.findViewById(R.id.btn_sendpayplan).performClick();
        waitFor(sale::isFinishing);
        waitFor(() -> plan("2").size() == 2);
        assertEquals(Arrays.asList("15-01-2025 900000 0", "01-07-2025 3600000 6"), plan("2"));
        assertEquals("2", server.find("units", "unit_id", "2").getString("state"));
    }

    @Test
    public void editClientDetailsAndContacts() throws Exception {
        Listing_Info listing = listing();
        ((ViewPager) listing.findViewById(R.id.viewpager_ListingInfo)).setCurrentItem(2);
        // Pager page 2 is CLIENTS. Each row shows the client's number, name, unit and state.
        RecyclerView listed = listing.findViewById(R.id.recyclerView_Clients);
        assertEquals("1.|Joseph Kariuki|A1|Sold|", texts(row(listed, "Joseph Kariuki")));
        // Tapping a client opens the dialog tagged "edit client", whose form fills in once its
        // reply arrives.
        row(listed, "Lakeview Holdings").performClick();
        DialogFragment[] edit = new DialogFragment[1];
        waitFor(() -> (edit[0] = (DialogFragment) listing.getSupportFragmentManager().findFragmentByTag("edit client")) != null
                && edit[0].getDialog() != null);
        AlertDialog dialog = (AlertDialog) edit[0].getDialog();
        View form = dialog.findViewById(R.id.rootLayout);
        waitFor(() -> text(form, R.id.edt_Name_PersonalDetails).equals("Lakeview Holdings"));
        assertEquals("Company CPR/2015/1234 Upper Hill", text(form, R.id.spinner_salutes) + " "
                + text(form, R.id.edt_ID_PersonalDetails) + " " + text(form, R.id.edt_Residence_PersonalDetails));

        form.findViewById(R.id.buttonClientContacts).performClick();
        RecyclerView contacts = form.findViewById(R.id.recycler_client_contactsLists);
        // Waits for the client's existing contact before any rows are added.
        row(contacts, "Ruth Wambui");
        form.findViewById(R.id.btn_create_new_row).performClick();
        form.findViewById(R.id.btn_create_new_row).performClick();
        List<String> values = Arrays.asList("Paul Kamau", "0722000444", "paul@lakeview.test", "Finance", "", "",
                "Sara Chebet", "0722000555", "", "Legal");
        // The new rows' fields take ids from 1 up, and empty values are skipped. Id 6 is left
        // untyped because it is the signatory checkbox.
        for (int id = 1; id <= values.size(); id++) {
            if (!values.get(id - 1).isEmpty()) type(form, id, values.get(id - 1));
        }
        ((CheckBox) form.findViewById(6)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        row(contacts, "Sara Chebet");
        row(contacts, "Paul Kamau");
        assertEquals("Submitted Successfully", text(form, R.id.txtDuplicate));
        // The first new contact is signatory and the second is not, so the checkbox at id 6
        // belongs to the first new row.
        assertEquals("Yes No", server.find("client_contacts", "contact_name", "Paul Kamau").getString("contact_signatory")
                + " " + server.find("client_contacts", "contact_name", "Sara Chebet").getString("contact_signatory"));
        // Sending the same rows again is refused as duplicates by phone number, and the client
        // keeps 3 contacts: the old one plus the two new ones.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(form, R.id.txtDuplicate).startsWith("Duplicate for :0722000"));
        assertEquals(3, server.where("client_contacts", "client_id", "2").size());

        // Switches the dialog to the client's personal details.
        form.findViewById(R.id.buttonEditClient).performClick();
        type(form, R.id.edt_Email_PersonalDetails, "info at lakeview");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An email without an address form is refused on the field.
        assertEquals("enter a valid email address", ((EditText) form.findViewById(R.id.edt_Email_PersonalDetails)).getError());
        type(form, R.id.edt_Email_PersonalDetails, "sales@lakeview.test");
        type(form, R.id.edt_Name_PersonalDetails, " ");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A blank name gets past the form but is not stored: the dialog stays open with this
        // message, and the stored name is unchanged.
        waitFor(() -> text(form, R.id.txtupdating_editclient).equals("Something Went Wrong, Try Again"));
        assertTrue(dialog.isShowing());
        assertEquals("Lakeview Holdings", server.find("clients", "client_id", "2").getString("client_name"));
        type(form, R.id.edt_Name_PersonalDetails, "Lakeview Holdings Ltd");
        ((AutoCompleteTextView) form.findViewById(R.id.spinner_salutes)).setText("Individual", false);
        // "Individual" as the salutation is stored as client_type "ind".
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        JSONObject client = server.find("clients", "client_id", "2");
        assertEquals("Lakeview Holdings Ltd sales@lakeview.test ind", client.getString("client_name") + " "
                + client.getString("client_email") + " " + client.getString("client_type"));
        // The renamed client's row shows the new name and keeps its number and unit A3.
        assertEquals("2.|Lakeview Holdings Ltd|A3|Sold|", texts(row(listed, "Lakeview Holdings Ltd")));
    }

    @Test
    public void planOfPercentagesEndsOnlyWhenEveryRowIsStored() throws Exception {
        Listing_Info listing = listing();
        ActivityController<SaleProcessActivity> controller = sale(listing, "A2");
        SaleProcessActivity sale = controller.get();
        MultiAutoCompleteTextView clients = page(sale, Fragment_existing_client.class).getView().findViewById(R.id.spinner_clients);
        waitFor(() -> clients.getAdapter() != null);
        pickClient(clients, 0);
        clients.getRootView().findViewById(R.id.btnsubmit_existingclient).performClick();
        View plan = page(sale, Fragment_Payment_Plan.class).getView();
        pickDate(sale, plan.findViewById(R.id.editdate_initial), 2025, 0, 15);
        type(plan, R.id.editpercentage_initial, "14");
        plan.findViewById(R.id.btn_create_new_row).performClick();
        pickDate(sale, plan.findViewById(1), 2025, 6, 1);
        type(plan, 4, "5");
        plan.findViewById(R.id.btn_create_new_row).performClick();
        // The three rows' percentages come to 14 + 5 + 81 = 100.
        type(plan, 8, "81"); // its date not yet picked
        plan.findViewById(R.id.btn_verifypayplan).performClick();
        waitFor(() -> plan.findViewById(R.id.btn_sendpayplan).getVisibility() == View.VISIBLE);
        plan.findViewById(R.id.btn_sendpayplan).performClick();
        // A row without a date stops the send with this toast, and the screen stays open.
        waitFor(() -> "No pay date".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertFalse(sale.isFinishing());
        // With replies held, a verify is sent and the screen is destroyed before its reply lands.
        server.hold();
        plan.findViewById(R.id.btn_verifypayplan).performClick();
        leave(controller);

        // the stored part edited (its initial amount is not whole), the screen left while it loads and once sent
        shadowOf(listing).receiveResult(saleIntent, 2, new Intent());
        // Result code 2 is handed back directly, and the A2 card turns red as after a sale.
        RecyclerView units = listing.findViewById(R.id.recyclerView_Sales);
        waitFor(() -> ((CardView) row(units, "A2")).getCardBackgroundColor().getDefaultColor() == Color.parseColor("#ff0000"));
        server.hold();
        // This sale screen is opened and left while the server holds its load reply.
        leave(sale(listing, "A2"));
        // A fresh sale screen loads the stored rows. A new row at date id 5 with 81 percent is
        // sent while held, and then the screen is left.
        controller = sale(listing, "A2");
        SaleProcessActivity edit = controller.get();
        View stored = page(edit, Fragment_Payment_Plan.class).getView();
        waitFor(() -> stored.findViewById(4) != null);
        stored.findViewById(R.id.btn_create_new_row).performClick();
        pickDate(edit, stored.findViewById(5), 2025, 9, 1);
        type(stored, 8, "81");
        stored.findViewById(R.id.btn_verifypayplan).performClick();
        waitFor(() -> stored.findViewById(R.id.btn_sendpayplan).getVisibility() == View.VISIBLE);
        server.hold();
        stored.findViewById(R.id.btn_sendpayplan).performClick();
        leave(controller);
        // All three rows end up stored, even though the screen was destroyed before the reply.
        waitFor(() -> plan("2").size() == 3);
        settle();
    }

    @Test
    public void clientPicksAndContactCardsHoldUntilTheirReplies() throws Exception {
        Listing_Info listing = listing();
        // recreate() rebuilds the activity after setup, so the picks run on the new instance.
        ActivityController<SaleProcessActivity> controller = sale(listing, "A2").recreate();
        SaleProcessActivity sale = controller.get();
        MultiAutoCompleteTextView clients = page(sale, Fragment_existing_client.class).getView().findViewById(R.id.spinner_clients);
        waitFor(() -> clients.getAdapter() != null);
        pickClient(clients, 0);
        pickClient(clients, 1);
        pickClient(clients, 0);
        // The text is overwritten so the first client appears twice and the second is gone. Only
        // one unit_clients record results, so both the repeat and the removed pick are dropped.
        clients.setText("Joseph Kariuki (0712345678), Joseph Kariuki (0712345678), "); // Lakeview deleted
        clients.getRootView().findViewById(R.id.btnsubmit_existingclient).performClick();
        View plan = page(sale, Fragment_Payment_Plan.class).getView();
        // The plan page shows "set" in its debug text once the clients are stored.
        waitFor(() -> text(plan, R.id.txtdebug_payplan_clientset).equals("set"));
        assertEquals(1, server.where("unit_clients", "unit_id", "2").size());

        pickClient(clients, 1);
        server.hold();
        // Picking the second client again and submitting under hold, then leaving, still ends with
        // two unit_clients records.
        clients.getRootView().findViewById(R.id.btnsubmit_existingclient).performClick();
        leave(controller);
        waitFor(() -> server.where("unit_clients", "unit_id", "2").size() == 2);
        settle();

        // a contact card added before the client's details arrive
        ((ViewPager) listing.findViewById(R.id.viewpager_ListingInfo)).setCurrentItem(2);
        row(listing.findViewById(R.id.recyclerView_Clients), "Joseph Kariuki").performClick();
        // Running the pending transactions creates the dialog now, before any reply is handled, so
        // the contact card is added while the client's details are still loading.
        listing.getSupportFragmentManager().executePendingTransactions(); // no reply handled yet
        AlertDialog dialog = (AlertDialog) ((DialogFragment) listing.getSupportFragmentManager().findFragmentByTag("edit client")).getDialog();
        View form = dialog.findViewById(R.id.rootLayout);
        form.findViewById(R.id.buttonClientContacts).performClick();
        form.findViewById(R.id.btn_create_new_row).performClick();
        // The new card's name field has id 1.
        type(form, 1, "Peter Otieno");
        waitFor(() -> text(form, R.id.edt_Name_PersonalDetails).equals("Joseph Kariuki"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Submitting after the details arrive stores the contact added before them.
        waitFor(() -> server.find("client_contacts", "contact_name", "Peter Otieno") != null);
    }

    // ---- helpers ----

    /** Riverside Apartments' Listing_Info, reached from the Listing tab: the Westlands zone, then the listing. */
    private Listing_Info listing() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        View tab = profile.fragment1.getView();
        row(tab.findViewById(R.id.recyclerviewListingZone), "Westlands").performClick();
        row(tab.findViewById(R.id.recyclerviewcampaign), "Riverside Apartments").performClick();
        Listing_Info listing = open(Listing_Info.class, started(profile));
        ((ViewPager) listing.findViewById(R.id.viewpager_ListingInfo)).setCurrentItem(1);
        return listing;
    }

    /** Taps the unit's card in the SALES tab and opens the sale flow it starts. */
    private SaleProcessActivity openUnit(Listing_Info listing, String unit) {
        return sale(listing, unit).get();
    }

    /** Taps the unit's card in the SALES tab and starts the sale flow it opens, to be driven through its lifecycle. */
    private ActivityController<SaleProcessActivity> sale(Listing_Info listing, String unit) {
        row(listing.findViewById(R.id.recyclerView_Sales), unit).performClick();
        saleIntent = started(listing);
        // setup takes the activity through create, start and resume. The controller is returned so
        // callers can pause, stop, destroy or recreate it.
        return Robolectric.buildActivity(SaleProcessActivity.class, saleIntent).setup();
    }

    /** Leaves the sale flow while the server holds its replies, which land afterwards. */
    private void leave(ActivityController<SaleProcessActivity> controller) {
        // The screen is torn down before release, so held replies reach a destroyed activity;
        // settle then lets them be handled.
        controller.pause().stop().destroy();
        server.release();
        settle();
    }

    /** Hands the finished sale's result back to Listing_Info; the unit's card turns red and its clients show. */
    private void assertSold(Listing_Info listing, SaleProcessActivity sale, String... clients) {
        // The sale's own result code and data are handed to Listing_Info as the answer to
        // saleIntent.
        shadowOf(listing).receiveResult(saleIntent, shadowOf(sale).getResultCode(), shadowOf(sale).getResultIntent());
        RecyclerView units = listing.findViewById(R.id.recyclerView_Sales);
        // Only card A2 is checked for red, the unit that every caller sells.
        waitFor(() -> ((CardView) row(units, "A2")).getCardBackgroundColor().getDefaultColor() == Color.parseColor("#ff0000"));
        RecyclerView listed = listing.findViewById(R.id.recyclerView_Clients);
        for (String client : clients) {
            row(listed, client);
        }
    }

    /** The unit's recorded plan, "date amount months" per payment. */
    private List<String> plan(String unit) {
        List<String> rows = new ArrayList<>();
        for (JSONObject row : server.where("payment_plans", "unit_id", unit)) {
            // optString gives "" for a field the record lacks.
            rows.add(row.optString("pay_date") + " " + row.optString("a_topay") + " " + row.optString("total_months"));
        }
        // Rows start with "dd-MM-yyyy", so characters 6–10 are the year and 3–5 the month. A year
        // difference is multiplied by 100 so it outweighs any month difference, which is at most
        // 9. For example, "15-01-2026" vs "15-01-2025" gives 100, and "30-06-2025" vs "15-01-2025"
        // gives 5. The day is not compared.
        rows.sort((a, b) -> a.substring(6, 10).compareTo(b.substring(6, 10)) * 100 + a.substring(3, 5).compareTo(b.substring(3, 5)));
        return rows;
    }

    /** The row of a list whose texts hold the given text, once shown. */
    private static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        waitFor(() -> {
            // Every adapter position is scanned on each pass, and a position without a holder is
            // scrolled to so a later pass can read it. If several rows match, the last one wins.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder == null) list.scrollToPosition(i);
                // The match is a substring of the row's joined texts.
                if (holder != null && texts(holder.itemView).contains(text)) found[0] = holder.itemView;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(AppCompatActivity activity, Class<T> type) {
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, so callers can read its views at
                // once. With several matches, the last one listed wins.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Fills the plan row whose date field has the given id: date, amount, months. */
    private static void fillRow(AppCompatActivity sale, View plan, int dateId, int year, int month, int day, String amount, String months) {
        pickDate(sale, plan.findViewById(dateId), year, month, day);
        // The amount and months fields follow the date's id by 1 and 2.
        type(plan, dateId + 1, amount);
        type(plan, dateId + 2, months);
    }

    /** Picks a client from the dropdown as a tap on its line does. */
    private static void pickClient(MultiAutoCompleteTextView clients, int position) {
        clients.showDropDown();
        ListView lines = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        waitFor(() -> lines.getChildCount() > position);
        // The click goes through the popup's ListView, so the item listener runs as it would on a
        // real tap. Waiting for the child first ensures the line exists.
        lines.performItemClick(lines.getChildAt(position), position, lines.getItemIdAtPosition(position));
    }

    /** Taps a date field and sets the date in the picker it opens. */
    private static void pickDate(AppCompatActivity activity, View field, int year, int month, int day) {
        field.performClick();
        DialogFragment[] picker = new DialogFragment[1];
        waitFor(() -> (picker[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("date picker")) != null
                && picker[0].getDialog() != null);
        android.app.DatePickerDialog dialog = (android.app.DatePickerDialog) picker[0].getDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting until the picker fragment is gone keeps the next pickDate from finding this one
        // still attached.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("date picker") == null);
    }
}
