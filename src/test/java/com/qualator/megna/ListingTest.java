/*
 * Robolectric tests that drive the agent app's Listing tab and the screens it leads to: the zone
 * and listing lists, the new-listing form and its price-and-text step, the listing edit dialog, a
 * listing's spec rows, map location picking, campaign sorting and what an access level hides. Each
 * test signs in, acts through clicks and setText, then polls with waitFor until the asynchronous
 * replies reach the views. It then checks both the rows on screen and the records held by the
 * inherited server. The private helpers join a row's TextViews into one space-separated string, so
 * each row is compared against a single expected string.
 */
package com.qualator.megna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.MapView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;

/** A tall screen, so that every row of the tab's lists is laid out. */
@Config(qualifiers = "w360dp-h1600dp")
public class ListingTest extends AppTest {

    @Test
    public void zonesListTheirListingsWithUnitCountsAndBackReturns() {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        View tab = tab(profile);
        RecyclerView zones = tab.findViewById(R.id.recyclerviewListingZone);
        // A zone row reads name, listing count and unit count. The 9 is the sum of its two
        // listings' state counts below: Riverside has 1 available and 2 sold, and Garden Court has
        // 1+1+1+2+1.
        assertEquals("Westlands 2 9", zoneRow(zones, 0));
        assertEquals("Kitengela 1 1", zoneRow(zones, 1));

        View listings = openZone(profile, 0);
        // Each listing row joins its title with the available, booked, sold, blocked and pending
        // counts. Labels such as "Av:" are part of the shown texts.
        assertEquals("Riverside Apartments Av: 1 Bo :0 So: 2 Bl :0 Pe :0", listingRow(listings, 0));
        assertEquals("Garden Court Av: 1 Bo :1 So: 1 Bl :2 Pe :1", listingRow(listings, 1));
        // Opening a zone hides the zones layout, so only the listing list stays on screen.
        assertEquals(View.GONE, tab.findViewById(R.id.layoutListingZones).getVisibility());

        // While a zone is open, the shared floating button works as back: it shows the zones
        // layout again and keeps the layout above it hidden.
        profile.findViewById(R.id.shared_fab).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.layoutListingZones).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layoutAboveListingZonr).getVisibility());
        listings = openZone(profile, 1);
        // The list is rebuilt for the second zone, not added to, so only the one Kitengela listing
        // is left.
        assertEquals(1, ((RecyclerView) listings).getAdapter().getItemCount());
        assertEquals("Hilltop Plots Av: 0 Bo :0 So: 1 Bl :0 Pe :0", listingRow(listings, 0));
    }

    @Test
    public void newListingIsStoredGetsPriceAndTextAndShowsUnderItsZone() throws Exception {
        // Fine location is granted before sign-in, so the form's map accepts the tap at once,
        // without the prompt that mapTapsPickTheLocationOnceThePromptIsAllowed has to allow first.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        waitFor(() -> tab(profile).findViewById(R.id.recyclerviewListingZone).isShown());
        FloatingActionButton fab = profile.findViewById(R.id.shared_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        NewListing form = open(NewListing.class, started(profile));

        // Submitting before anything is filled sends nothing: it shows a "Not Sent" toast and sets
        // a "Cant Be Empty" error on the name field.
        form.findViewById(R.id.btnsubmitbasicinfo).performClick();
        assertEquals("Not Sent", ShadowToast.getTextOfLatestToast());
        assertEquals("Cant Be Empty", ((EditText) form.findViewById(R.id.editlistingPropertyName)).getError());

        // fill types the name, unit type and total and sets the four spinners to index 1. Town and
        // county are typed separately because fill leaves them out.
        fill(form);
        type(form, R.id.editlistingTown, "Nairobi");
        type(form, R.id.editlistingCounty, "Nairobi");
        // North-west of every listing: nearer the Westlands ones than the Kitengela one.
        tap(form.findViewById(R.id.mapView3));
        form.findViewById(R.id.btnsubmitbasicinfo).performClick();
        // The next screen is started only after a successful submit, and its intent carries the
        // new record's listing_id.
        Intent next = started(form);
        assertEquals("Sent Successfully", ShadowToast.getTextOfLatestToast());
        JSONObject stored = server.find("listings", "li_title", "Parkview Towers");
        assertEquals(stored.getString("listing_id"), next.getStringExtra("listing_id"));
        // No zone is typed on the form, yet the record is filed under Westlands, which matches the
        // tapped point lying nearer the Westlands listings.
        assertEquals("Westlands", stored.getString("lizone"));
        // Index 1 on the spinners gives type LAND and country Kenya. Total and unit type are
        // stored as typed, and agent_id is the signed-in agent's.
        assertEquals("LAND 12 Studio Kenya 1", stored.getString("li_type") + " " + stored.getString("li_total") + " "
                + stored.getString("li_units") + " " + stored.getString("li_countrycode") + " " + stored.getString("agent_id"));
        // The latitude comes from tap, a third of the way down the map, which gives about 30; the
        // check allows a margin of 2.
        assertEquals(30, stored.getDouble("li_latitude"), 2);

        PriceAndTextActivity priceAndText = open(PriceAndTextActivity.class, next);
        // settle lets the activity finish loading before its fields are typed into.
        settle();
        type(priceAndText, R.id.edit_price, "9800000");
        type(priceAndText, R.id.edit_text_listing, "Towers by the park");
        priceAndText.findViewById(R.id.btn_save_price_and_text).performClick();
        // Saving closes the activity, so waiting on isFinishing marks the point where both spec
        // records have been sent.
        waitFor(priceAndText::isFinishing);
        // The price is stored in specs_number and the text in specs_detail, as two spec records
        // for the listing, in that order.
        List<JSONObject> specs = server.where("specs", "listing_id", stored.getString("listing_id"));
        assertEquals("price 9800000", specs.get(0).getString("specs_type") + " " + specs.get(0).getString("specs_number"));
        assertEquals("text Towers by the park", specs.get(1).getString("specs_type") + " " + specs.get(1).getString("specs_detail"));

        // Back on the Listing tab: the zones are loaded again.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, profile, "performPause");
        // The hidden performResume takes a boolean and a reason string, so both parameter types
        // are given to the reflective call.
        ReflectionHelpers.callInstanceMethod(android.app.Activity.class, profile, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
        RecyclerView zones = profile.fragment1.getView().findViewById(R.id.recyclerviewListingZone);
        // Westlands now has 3 listings but still 9 units. The new listing's state counts are all
        // 0, and its li_total of 12 is not added to the zone.
        waitFor(() -> zoneRow(zones, 0).equals("Westlands 3 9"));
        // The new listing is the zone's third row, after the two older ones.
        assertEquals("Parkview Towers Av: 0 Bo :0 So: 0 Bl :0 Pe :0", listingRow(openZone(profile, 0), 2));
    }

    @Test
    public void editedListingIsStoredAndShownAfterTheUpdate() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        RecyclerView listings = openZone(profile, 0);
        // Row 1 is Garden Court, and its dialog opens with the stored title.
        Fragment_Edit_Listings edit = openEdit(profile, listings, 1);
        assertEquals("Garden Court", ((EditText) edit.getDialog().findViewById(R.id.editprojectTitleDialog)).getText().toString());
        type(edit.getDialog(), R.id.editprojectTitleDialog, "Garden Court II");
        type(edit.getDialog(), R.id.editprojectTotalUnitsDialog, "8");
        ((Spinner) edit.getDialog().findViewById(R.id.spinnerprojectCountryDialog)).setSelection(2);
        ((AlertDialog) edit.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // After the update the tab returns to the zones layout; the test uses that to know the
        // reply was handled. Spinner index 2 is stored as Uganda.
        View tab = profile.fragment1.getView();
        waitFor(() -> tab.findViewById(R.id.layoutListingZones).getVisibility() == View.VISIBLE);
        assertEquals("UPDATED", ShadowToast.getTextOfLatestToast());
        // Garden Court's listing_id is 3. Only that record changes, and listing 1 keeps its title.
        JSONObject stored = server.find("listings", "listing_id", "3");
        assertEquals("Garden Court II 8 Uganda Westlands", stored.getString("li_title") + " " + stored.getString("li_total")
                + " " + stored.getString("li_countrycode") + " " + stored.getString("lizone"));
        assertEquals("Riverside Apartments", server.find("listings", "listing_id", "1").getString("li_title"));

        listings = openZone(profile, 0);
        // The zone still holds two listings, and the edited row keeps its unit counts; the new
        // total of 8 does not change them.
        assertEquals(2, listings.getAdapter().getItemCount());
        assertEquals("Riverside Apartments Av: 1 Bo :0 So: 2 Bl :0 Pe :0", listingRow(listings, 0));
        assertEquals("Garden Court II Av: 1 Bo :1 So: 1 Bl :2 Pe :1", listingRow(listings, 1));
    }

    @Test
    public void listingSpecsShowAndAreUpdatedAndDeleted() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        RecyclerView listings = openZone(profile, 0);
        // Tapping a listing row launches Listing_Info for that listing.
        listings.findViewHolderForAdapterPosition(0).itemView.performClick();
        Listing_Info info = open(Listing_Info.class, started(profile));
        // The header joins the listing title and a place name with " - ".
        assertEquals("Riverside Apartments - Riverside", text(info.getWindow().getDecorView(), R.id.text_project_name));
        ViewPager pager = info.findViewById(R.id.viewpager_ListingInfo);
        // The pager has these three pages in this order.
        assertEquals("SPECS SALES CLIENTS", pager.getAdapter().getPageTitle(0) + " " + pager.getAdapter().getPageTitle(1)
                + " " + pager.getAdapter().getPageTitle(2));
        View specsTab = info.fragment_listingSpecs.getView();
        // The specs page fills in asynchronously, so the test waits for the address text before it
        // reads the land title.
        waitFor(() -> text(specsTab, R.id.textaddressFragmentListingDetails).equals("Riverside Developers"));
        assertEquals("Nairobi/Block 12/345", text(specsTab, R.id.textlandtitleNameFragmentListingDetails));
        RecyclerView specs = specsTab.findViewById(R.id.recyclerviewFragmentListingSpecs);
        // Waiting for the holder at position 2 ensures all three spec rows are laid out.
        waitFor(() -> specs.getAdapter() != null && specs.findViewHolderForAdapterPosition(2) != null);
        // A spec row reads type, name and number; row 1 is the price spec.
        assertEquals("price Price 4500000", specRow(specs, 1));

        // A tapped row opens its details and closes the row opened before.
        row(specs, 0).performClick();
        row(specs, 2).performClick();
        waitFor(() -> details(specs, 2).equals("Riverside apartments a short walk from the town centre."));
        // The tap on row 2 closed row 0's panel, so details reports "" for row 0.
        assertEquals("", details(specs, 0));

        // Row 1's edit icon opens the spec edit dialog. The new number is stored on specs_id 2,
        // and the row is redrawn from the reply.
        SpecsEditFragment edit = openSpecEdit(info, specs, 1);
        type(edit.getDialog(), R.id.editNumberSpecEditDialog, "4750000");
        edit.getDialog().findViewById(R.id.btnUpdateSpecDialog).performClick();
        waitFor(() -> "UPDATED".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4750000", server.find("specs", "specs_id", "2").getString("specs_number"));
        waitFor(() -> specs.findViewHolderForAdapterPosition(1) != null && specRow(specs, 1).equals("price Price 4750000"));
        // The dialog is dismissed by hand before the next one opens.
        edit.dismiss();

        edit = openSpecEdit(info, specs, 2);
        // Deleting row 2 removes specs_id 3. The listing is left with two specs, and the list
        // shrinks to two rows.
        edit.getDialog().findViewById(R.id.btnDeleteSpecDialog).performClick();
        waitFor(() -> specs.getAdapter().getItemCount() == 2 && specs.findViewHolderForAdapterPosition(1) != null);
        assertEquals("DELETED", ShadowToast.getTextOfLatestToast());
        assertNull(server.find("specs", "specs_id", "3"));
        assertEquals(2, server.where("specs", "listing_id", "1").size());
        // The delete leaves the first row untouched.
        assertEquals("type APARTMENT 3", specRow(specs, 0));

        // The dialog is closed before the update's reply comes: the update is stored all the same.
        edit = openSpecEdit(info, specs, 1);
        type(edit.getDialog(), R.id.editNumberSpecEditDialog, "4800000");
        // From here the server keeps its replies back, so the negative button closes the dialog
        // while the update is still in flight.
        server.hold();
        edit.getDialog().findViewById(R.id.btnUpdateSpecDialog).performClick();
        ((AlertDialog) edit.getDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        settle();
        // Releasing lets the held reply through after the dialog is gone. The toast and the stored
        // number show it was still handled.
        server.release();
        waitFor(() -> "UPDATED".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4800000", server.find("specs", "specs_id", "2").getString("specs_number"));
    }

    @Test
    public void mapTapsPickTheLocationOnceThePromptIsAllowed() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        waitFor(() -> tab(profile).findViewById(R.id.recyclerviewListingZone).isShown());
        profile.findViewById(R.id.shared_fab).performClick();
        NewListing form = open(NewListing.class, started(profile));
        fill(form);
        // No location picked yet: the form says so.
        form.findViewById(R.id.btnsubmitbasicinfo).performClick();
        // With no location picked, the form refuses to submit and shows this toast.
        assertTrue(ShadowToast.showedToast("Select Location On The Map"));
        // The prompt is allowed after the map is ready; a tap then picks the location.
        settle();
        // allowPrompt answers the permission request the form made once its map was ready.
        allowPrompt(form);
        tap(form.findViewById(R.id.mapView3));
        form.findViewById(R.id.btnsubmitbasicinfo).performClick();
        waitFor(() -> "Sent Successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The tap is now accepted and stores a latitude of about 30, as in the other test.
        assertEquals(30, server.find("listings", "li_title", "Parkview Towers").getDouble("li_latitude"), 2);

        // The same in the edit dialog, asked afresh: the tap moves the listing's pin.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Location is denied again before the edit dialog opens, so the dialog must ask afresh.
        // Its request goes through the profile activity, which is why allowPrompt is given the
        // profile.
        Fragment_Edit_Listings edit = openEdit(profile, openZone(profile, 0), 0);
        settle();
        allowPrompt(profile);
        tap(edit.getDialog().findViewById(R.id.mapView4));
        ((Spinner) edit.getDialog().findViewById(R.id.spinnerprojectCountryDialog)).setSelection(1);
        ((AlertDialog) edit.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // A country is set first because the dialog refuses its "Select Country" starting value,
        // as editingRulesByAccessLevelAndForm shows.
        waitFor(() -> "UPDATED".equals(ShadowToast.getTextOfLatestToast()));
        // Listing 1's latitude moves to about 30, the tapped point.
        assertEquals(30, server.find("listings", "listing_id", "1").getDouble("li_latitude"), 2);
    }

    @Test
    public void campaignStateColoursStayWithTheirRowsWhenSorted() throws Exception {
        // The campaign is marked paused on the server before sign-in, so the leads page loads it
        // in that state.
        server.find("campaigns", "camp_id", "2").put("camp_state", "paused");
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(1);
        // fragment2's view exists only once the pager has built page 1.
        waitFor(() -> profile.fragment2.getView() != null);
        View leads = profile.fragment2.getView();
        leads.findViewById(R.id.buttonCampaigns).performClick();
        // Loading the campaigns shows a dialog, and its closing marks the list as filled.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView campaigns = leads.findViewById(R.id.recyclerviewLeadsChooser);
        assertEquals("Riverside Launch", text(row(campaigns, 0), R.id.textlistingleadsitem_title));
        // Two clicks on the leads-count header re-sort the list so that Hilltop Offer comes first.
        leads.findViewById(R.id.texttitle_no_of_leads_CampaignItem).performClick();
        leads.findViewById(R.id.texttitle_no_of_leads_CampaignItem).performClick();
        waitFor(() -> text(row(campaigns, 0), R.id.textlistingleadsitem_title).equals("Hilltop Offer"));
        TextView state = row(campaigns, 0).findViewById(R.id.text_listingleadsitem_category);
        // The moved row's state text has the same colour as its type text and no background. This
        // shows its colour moved with the row and did not stay at the row's old position.
        assertEquals("paused", state.getText().toString());
        assertEquals(((TextView) row(campaigns, 0).findViewById(R.id.textlistingleadsitem_type)).getCurrentTextColor(),
                state.getCurrentTextColor());
        assertNull(state.getBackground());
    }

    @Test
    public void editingRulesByAccessLevelAndForm() throws Exception {
        // Access level 1: no new-listing button, no edit icons on listings or specs.
        Agent_Profile brian = signIn("brian@megna.test", "brian123");
        // At access level 1 the floating button is hidden, so the test waits until it is not
        // shown.
        waitFor(() -> !brian.findViewById(R.id.shared_fab).isShown());
        // The level-1 account opens the second zone, where the listing row hides its edit icon.
        RecyclerView listings = openZone(brian, 1);
        assertEquals(View.GONE, listings.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgEditListings).getVisibility());
        listings.findViewHolderForAdapterPosition(0).itemView.performClick();
        Listing_Info info = open(Listing_Info.class, started(brian));
        RecyclerView specs = info.fragment_listingSpecs.getView().findViewById(R.id.recyclerviewFragmentListingSpecs);
        waitFor(() -> specs.getAdapter() != null && specs.findViewHolderForAdapterPosition(0) != null);
        // Spec rows still show for this account, but without their edit icon.
        assertEquals("type LAND 1", specRow(specs, 0));
        assertEquals(View.GONE, specs.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageIcon_listingSpecs).getVisibility());

        // The edit dialog opens on "Select Country" and refuses it, then an empty title; nothing is sent.
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        // Signing in again switches to the first account, where edit icons are shown.
        Fragment_Edit_Listings edit = openEdit(profile, openZone(profile, 0), 0);
        ((AlertDialog) edit.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // With the country still at its starting value, the positive button only shows this toast.
        assertEquals("Select Country", ShadowToast.getTextOfLatestToast());
        type(edit.getDialog(), R.id.editprojectTitleDialog, "");
        ((AlertDialog) edit.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // With the title emptied, the same button sets an error on the title field.
        assertEquals("Cant Be Empty", ((EditText) edit.getDialog().findViewById(R.id.editprojectTitleDialog)).getError());
        settle();
        // After settling, the dialog is still up and listing 1 keeps its title, so neither refusal
        // sent anything.
        assertTrue(edit.getDialog().isShowing());
        assertEquals("Riverside Apartments", server.find("listings", "listing_id", "1").getString("li_title"));
    }

    // ---- helpers ----

    /** The Listing tab's view, once it stands. */
    private static View tab(Agent_Profile profile) {
        // The wait covers both fragment1 being assigned and its view being created, since either
        // can lag behind signIn.
        waitFor(() -> profile.fragment1 != null && profile.fragment1.getView() != null);
        return profile.fragment1.getView();
    }

    /** Taps the zone row at the position once the zones are shown; returns the listing list. */
    private static RecyclerView openZone(Agent_Profile profile, int position) {
        RecyclerView zones = tab(profile).findViewById(R.id.recyclerviewListingZone);
        // Waiting for the holder at the position keeps the click from landing on a row that is not
        // yet laid out.
        waitFor(() -> zones.isShown() && zones.findViewHolderForAdapterPosition(position) != null);
        zones.findViewHolderForAdapterPosition(position).itemView.performClick();
        RecyclerView listings = profile.fragment1.getView().findViewById(R.id.recyclerviewcampaign);
        // The wait ends only when the last row's holder exists, so every listing row can be read;
        // this relies on the tall screen set on the class.
        waitFor(() -> listings.getAdapter() != null && listings.getAdapter().getItemCount() > 0
                && listings.findViewHolderForAdapterPosition(listings.getAdapter().getItemCount() - 1) != null);
        return listings;
    }

    /**
     * Opens the edit dialog through a listing row's edit icon and returns its fragment once the
     * dialog exists.
     */
    private static Fragment_Edit_Listings openEdit(Agent_Profile profile, RecyclerView listings, int position) {
        listings.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgEditListings).performClick();
        // A one-element array lets the lambda store the fragment it found, because a lambda cannot
        // assign a local variable.
        Fragment_Edit_Listings[] edit = new Fragment_Edit_Listings[1];
        waitFor(() -> (edit[0] = (Fragment_Edit_Listings) profile.getSupportFragmentManager()
                .findFragmentByTag(Fragment_Edit_Listings.TAG)) != null && edit[0].getDialog() != null);
        return edit[0];
    }

    /**
     * Works like openEdit, but for a spec row's icon and the fragment tagged "specs edit" in
     * Listing_Info.
     */
    private static SpecsEditFragment openSpecEdit(Listing_Info info, RecyclerView specs, int position) {
        specs.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageIcon_listingSpecs).performClick();
        SpecsEditFragment[] edit = new SpecsEditFragment[1];
        waitFor(() -> (edit[0] = (SpecsEditFragment) info.getSupportFragmentManager().findFragmentByTag("specs edit")) != null
                && edit[0].getDialog() != null);
        return edit[0];
    }

    private static String zoneRow(RecyclerView zones, int position) {
        // This waits first because zone rows can still be on their way after a reload.
        waitFor(() -> zones.findViewHolderForAdapterPosition(position) != null);
        View row = zones.findViewHolderForAdapterPosition(position).itemView;
        return text(row, R.id.textZoneName) + " " + text(row, R.id.textTotalProjectsZ) + " " + text(row, R.id.textTotalUnitsZ);
    }

    private static String listingRow(View listings, int position) {
        // Accepts a View so callers can pass openZone's result whatever its declared type. It
        // reads the row without waiting.
        View row = ((RecyclerView) listings).findViewHolderForAdapterPosition(position).itemView;
        return text(row, R.id.textcamp_type) + " " + text(row, R.id.textTotalAvailableUnitsC) + " " + text(row, R.id.textTotalBookedUnitsC)
                + " " + text(row, R.id.textTotalSoldUnitsC) + " " + text(row, R.id.textTotalBlockedUnitsC) + " " + text(row, R.id.textTotalPendingUnitsC);
    }

    private static String specRow(RecyclerView specs, int position) {
        View row = specs.findViewHolderForAdapterPosition(position).itemView;
        return text(row, R.id.specs_type) + " " + text(row, R.id.specs_name) + " " + text(row, R.id.specs_number);
    }

    /** A spec row's details as shown: "" while its panel is closed. */
    private static String details(RecyclerView specs, int position) {
        View panel = row(specs, position).findViewById(R.id.layoutListingSpecItem);
        // The details text counts only while the row's panel is visible.
        return panel.getVisibility() == View.VISIBLE ? text(panel, R.id.textMoreDetailsListingSpecsItem) : "";
    }

    /** The user allows the permission prompt the activity showed last. */
    private static void allowPrompt(android.app.Activity activity) {
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // The requested permissions are granted on the application so later permission checks
        // pass. The result is then delivered to the activity with a granted code.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(prompt.requestedPermissions);
        activity.onRequestPermissionsResult(prompt.requestCode, prompt.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        settle();
    }

    /** The new-listing form's name, units and total typed, and each of its choices set. */
    private static void fill(NewListing form) {
        type(form, R.id.editlistingPropertyName, "Parkview Towers");
        type(form, R.id.editlistingUnitTypes, "Studio");
        type(form, R.id.editlistingTotalUnits, "12");
        // Each of the four choice spinners is set to index 1.
        for (int id : new int[]{R.id.spinnerlistingPropertyType, R.id.spinnerlistingPropertyCategory,
                R.id.spinnerlistingPropertyFor, R.id.spinnerlistingCountry}) {
            ((Spinner) form.findViewById(id)).setSelection(1);
        }
    }

    /** A tap a third of the way down the map: latitude 30. */
    private static void tap(MapView map) {
        // Before layout the map's height is 0, and the tap would land at its top edge.
        waitFor(() -> map.getHeight() > 0);
        // A single ACTION_UP event at the horizontal centre and a third of the height, with
        // downTime 0 and no meta state.
        map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                map.getWidth() / 2f, map.getHeight() / 3f, 0));
    }

    private static void type(android.app.Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * A dialog has its own view tree, so its fields are found through the dialog, not the
     * activity.
     */
    private static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }
}
