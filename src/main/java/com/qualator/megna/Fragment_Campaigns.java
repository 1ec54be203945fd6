/*
 * Shows an agent's listings grouped by zone. On every resume the zone list is fetched from the
 * server, and tapping a zone replaces it with the listings in that zone. getZones posts the login
 * taken from the fragment arguments, fills mZoneList and keeps the raw projects JSON in
 * projectnames. onzoneitemClick filters that JSON by zone name into mCampaignList, and the back
 * button set by sharesecondFab, or an edit result, brings the zone panel back. The host must be an
 * Agent_Profile that also implements RemoveButtonCampain, which is sent "buttonA" or "buttonR" as
 * the panels switch.
 */
package com.qualator.megna;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks from both adapters and receives the edit dialog's data. The panels layoutZone
 * and layoutAboveZone swap visibility, so only one of them shows at a time.
 */
public class Fragment_Campaigns extends Fragment implements Campaign_Adapter.OnItemClickListener, Fragment_Edit_Listings.FragmentEditToActivity, ZoneAdapter.OnItemClickListener{
    public static final String TAG = "Fragment_Campaigns";
    private RecyclerView mRecyclerView;
    private Campaign_Adapter mCampaignAdapter;
    /**
     * Rows currently shown. onItemClick and onDeleteListings index it by the clicked position, so
     * it must be the list behind the adapter that reported the click.
     */
    private ArrayList<CampaignItem> mCampaignList;
    private FloatingActionButton mSharedFab;
    FloatingActionButton floatingActionButton;
    Agent_Profile activity;
    Intent intent;
    View view;
    Bundle extras;
    /**
     * Holds a single empty string until onViewCreated replaces it with the host activity's data.
     */
    String[] myDataFromActivity = {""};

    /**
     * Fragment arguments. getZones reads "email" and "password" from them, so they must be set
     * before the fragment first resumes.
     */
    Bundle extrasTwo;
    private RecyclerView recyclerViewZone;
    /**
     * Zones in server order, one per distinct name. onzoneitemClick indexes it by the tapped
     * adapter position.
     */
    private ArrayList<ZoneItem> mZoneList;
    private ZoneAdapter mZoneAdapter;
    private LinearLayout layoutZone;
    /**
     * Set once an edit result arrives; stringAdapter keeps that result's raw text.
     */
    boolean check_Adapter = false;
    private RelativeLayout layoutAboveZone;
    private LinearLayout rootlayout;
    /**
     * A new Volley queue is made for each view in onViewCreated and stopped in onDestroyView.
     */
    RequestQueue queue;
    /**
     * Key under which the message text is stored, both as an Intent extra and as a preference.
     * newIntent, onActivityResult and the preference listener all use it.
     */
    final private static String EXTRA_GREETING_MESSAGE = "message";
    /**
     * Request code that ties the edit dialog's result to the branch in onActivityResult.
     */
    private static final int TARGET_FRAGMENT_REQUEST_CODE = 1;
    String stringAdapter;

    TextView txtprojectZoneTitle;
    /**
     * The host activity seen through the callback interface; assigned in onAttach.
     */
    RemoveButtonCampain RM;

    float dX;
    float dY;
    int lastAction;
    TextView textpayplan;
    TextView userTitle;
    /**
     * When the "refreshed" preference key changes, shows the stored message as a toast. Changes to
     * any other key are ignored.
     */
    SharedPreferences.OnSharedPreferenceChangeListener sharedPreferenceChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

            if(s.equals("refreshed")){
                Toast.makeText(getContext(), sharedPreferences.getString(EXTRA_GREETING_MESSAGE, ""), Toast.LENGTH_SHORT).show();
            }
        }
    };
    /**
     * Built once, when the fragment is constructed, from the shared base URL plus the zones script
     * path.
     */
    String getZonesUrl= CentralizedCompanyUrls.getResponseData()+"get_zones.php";

    @Nullable
    @Override
    public View onCreateView(@NonNull @NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        view =  inflater.inflate(R.layout.campaign_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // getView() already returns the tree inflated in onCreateView, so these lookups search the
        // same views as the view parameter.
        mRecyclerView= getView().findViewById(R.id.recyclerviewcampaign);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mCampaignList= new ArrayList<>();


        floatingActionButton = getView().findViewById(R.id.fabCampaign);

        txtprojectZoneTitle = getView().findViewById(R.id.textProjectZoneTitle); //text title in camps
        layoutAboveZone = getView().findViewById(R.id.layoutAboveListingZonr);  //layou above the zoneslist
        recyclerViewZone = getView().findViewById(R.id.recyclerviewListingZone); recyclerViewZone.setHasFixedSize(true); recyclerViewZone.setLayoutManager(new LinearLayoutManager(getContext())); //get Zones list rv
        mZoneList= new ArrayList<>(); //create the zone list aray
        layoutZone = getView().findViewById(R.id.layoutListingZones); //layout of zones


        rootlayout =getView().findViewById(R.id.rootlayoutCampaignFragment);

         // This cast throws ClassCastException unless the host is Agent_Profile. The activity is
         // used later for the agent id, the access level and the fragment manager.
         activity = (Agent_Profile)getActivity();
        queue = Volley.newRequestQueue(getContext());

        myDataFromActivity = activity.getMyData();

        extrasTwo = getArguments();

        new CountDownTimer(2000,1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

            }
        }.start();


    }


    /**
     * Posts the login to the zones script and, while a progress dialog shows, turns the reply into
     * the zone list. onResume clears mZoneList before calling it, so zones already listed stay
     * out.
     */
    public void getZones(){

        // The dialog is dismissed in both the success listener and the error listener, so it
        // closes whatever the outcome.
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Getting...");
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, getZonesUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();


                try {

                    // Expects an object with a "zones" array and a "projects" object. A missing
                    // key throws JSONException, which is caught below: parsing stops at that point
                    // and no new adapter is set.
                    JSONObject main_object = new JSONObject(response);

                    JSONArray zoneArray = main_object.getJSONArray("zones");

                    // Keeps the projects object as text so that a zone tap can filter it later
                    // without another request.
                    projectnames = String.valueOf(main_object.getJSONObject("projects"));



                    for (int i = 0; i < zoneArray.length(); i++) {

                        JSONObject zonesobj = zoneArray.getJSONObject(i);
                        String zone_name = zonesobj.getString("li_zonename");
                        String project_no = zonesobj.getString("project_no");
                        String total_units = zonesobj.getString("total_units");

                        // A row whose zone name is already listed is skipped, so repeats collapse
                        // into the first one. The number given is the row's index plus one, so
                        // numbers can skip: rows A, A, B give A the number 1 and B the number 3.
                        boolean listed = false;
                        for (ZoneItem zoneItem : mZoneList) {
                            listed = listed || zoneItem.getZone_name().equals(zone_name);
                        }
                        if(!listed){
                            mZoneList.add(new ZoneItem(zone_name, String.valueOf(i+1), project_no, total_units));
                        }


                    }

                    // Copies the list into a new one in the same order. Whether anything more is
                    // dropped here depends on how ZoneItem defines equality.
                    LinkedHashSet<ZoneItem> hashSet = new LinkedHashSet<>(mZoneList);
                    ArrayList<ZoneItem> newZonelist = new ArrayList<>(hashSet);

                    mZoneAdapter = new ZoneAdapter(getContext(), newZonelist);
                    recyclerViewZone.setAdapter(mZoneAdapter);

                    // The click listener is attached only when at least one zone exists.
                    if(!newZonelist.isEmpty()){
                        mZoneAdapter.setOnItemClickListener(Fragment_Campaigns.this);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();

                // No toast appears once the fragment is detached. NoConnectionError is tested
                // before NetworkError because it is a subclass, so it reports "No Network!" rather
                // than "Network Error!". Error types not listed here show nothing.
                if(getContext()!=null){
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();

                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();

                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();

                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();

                    }
                }


            }
        }) {
            @Override
            protected Map<String, String> getParams() {


                Map<String, String> map = new HashMap<>();

                // Sent as form fields; both values come from the fragment arguments.
                map.put("email", extrasTwo.getString("email"));
                map.put("password", extrasTwo.getString("password"));




                return map;
            }
        };


        request.setRetryPolicy(new DefaultRetryPolicy(
                0,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(request);

    }

    /** The queue made in onViewCreated goes with the view; the next view makes its own. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        queue.stop();
    }

    /** Loads the zones afresh each time the tab shows again, so a listing added meanwhile is there. */
    @Override
    public void onResume() {
        super.onResume();
        mZoneList.clear();
        getZones();
    }

    /**
     * Called by Campaign_Adapter with the tapped row. When a network is connected, it opens
     * Listing_Info with the listing's name, type and id plus the agent's id and access level.
     */
    @Override
    public void onItemClick(int position) {
        if(checkInternetConnection()){
            CampaignItem clickedItem = mCampaignList.get(position);
            String list_id = clickedItem.getMlisting_id();
            Intent intent = new Intent(getContext(), Listing_Info.class);
            intent.putExtra("listing_name", clickedItem.getMlisting_titleItem());
            intent.putExtra("listing_type", clickedItem.getName());
            intent.putExtra("listingID", list_id);
            intent.putExtra("agentID", activity.sendAgentID());
            intent.putExtra("accessLevel", activity.sendAccessLevel());

            startActivity(intent);
        }else{
            // With no network a snackbar appears instead. Its CLOSE action does nothing itself,
            // because tapping a snackbar action already dismisses it.
            Snackbar snackbar = Snackbar.make(rootlayout, "Make Sure You Have Internet Connection", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light));
            snackbar.show();

        }

    }

    /**
     * True only when an active network exists and is both available and connected; a null active
     * network counts as offline.
     */
    public boolean checkInternetConnection()
    {
        // get Connectivity Manager object to check connection
        ConnectivityManager connec =  (ConnectivityManager) getActivity().getSystemService(Activity.CONNECTIVITY_SERVICE);

        // Check for network connections
        return connec.getActiveNetworkInfo() != null && connec.getActiveNetworkInfo().isAvailable() && connec.getActiveNetworkInfo().isConnected();
    }

    /**
     * Opens Fragment_Edit_Listings as a dialog for the tapped listing, passing the listing's
     * fields and the agent id as arguments.
     */
    @Override
    public void onDeleteListings(int position) {

        CampaignItem deleteItem = mCampaignList.get(position);
        Fragment_Edit_Listings fragment_edit_listings = new Fragment_Edit_Listings();
        extras= new Bundle();
        extras.putString("listing_id", deleteItem.getMlisting_id());
        extras.putString("listing_name", deleteItem.getMlisting_titleItem());
        extras.putString("listing_type", deleteItem.getMlisting_typeItem());
        extras.putString("listing_category", deleteItem.getMlisting_categoryItem());
        extras.putString("listing_for", deleteItem.getMlisting_for());
        extras.putString("listing_unitTypes", deleteItem.getMlisting_unitTypes());
        extras.putString("listing_totalUnits", deleteItem.getMlisting_TotalUnits());
        extras.putString("listing_Country", deleteItem.getMlisting_Country());
        extras.putString("listing_town", deleteItem.getMlisting_Town());
        extras.putString("listing_county", deleteItem.getMlisting_County());
        extras.putString("listing_latitude", deleteItem.getMlisting_latitude());
        extras.putString("listing_longitude", deleteItem.getMlisting_longitude());
        extras.putString("agent_id", activity.sendAgentID());

        fragment_edit_listings.setArguments(extras);

        // With this fragment as target and TARGET_FRAGMENT_REQUEST_CODE set, a result sent to the
        // target arrives in onActivityResult under that code.
        fragment_edit_listings.setTargetFragment(Fragment_Campaigns.this, TARGET_FRAGMENT_REQUEST_CODE);
        fragment_edit_listings.show(activity.getSupportFragmentManager(), Fragment_Edit_Listings.TAG);
    }



    /**
     * Rebuilds the shown rows from a full reply without filtering by zone. Every entry under
     * projects.project_name becomes a row, numbered from 1 in array order. The list is cleared
     * first, so a parse failure still leaves it emptied.
     */
    @Override
    public void sendFragData(String result) {

        try {
            mCampaignList.clear();
            JSONObject obj = new JSONObject(result);

            JSONObject Objprojects = obj.getJSONObject("projects");

            JSONArray array = Objprojects.getJSONArray("project_name");

            for(int i=0; i<array.length(); i++){
                JSONObject projobj = array.getJSONObject(i);

                String listingTitle = projobj.getString("li_title");
                String listingType = projobj.getString("li_type");
                String listingCategory = projobj.getString("li_category");
                String listingID = projobj.getString("listing_id");
                String li_for = projobj.getString("li_for");
                String listingUnits = projobj.getString("li_units");
                String listingTotal = projobj.getString("li_total");
                String listing_Country = projobj.getString("li_countrycode");
                String listing_Town = projobj.getString("li_town");
                String listing_County = projobj.getString("li_county");
                String listingLatitude = projobj.getString("li_latitude");
                String listingLongtude = projobj.getString("li_longtude");
                String totalAvailable = projobj.getString("total_available");
                String totalBookings = projobj.getString("total_bookings");
                String totalSold = projobj.getString("total_sold");
                String totalBlocked = projobj.getString("total_blocked");
                String totalPending = projobj.getString("total_pending");
                String projectName = projobj.getString("name");

                // Each row here carries the whole projects JSON as text, whereas rows built from a
                // zone tap carry an empty string.
                mCampaignList.add(new CampaignItem(String.valueOf(i+1), listingTitle,listingType, listingCategory, listingID,li_for,  listingUnits, listingTotal,
                        listing_Country, listing_Town, listing_County, listingLatitude, listingLongtude, activity.sendAccessLevel(), Objprojects.toString(),totalAvailable,totalBookings,totalSold,totalBlocked,projectName,totalPending));
            }

                mCampaignAdapter = new Campaign_Adapter(getContext(), mCampaignList);
                mRecyclerView.setAdapter(mCampaignAdapter);

                if(!mCampaignList.isEmpty()){
                    mCampaignAdapter.setOnItemClickListener(Fragment_Campaigns.this);

                }
                mCampaignAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the edit dialog's result. Only RESULT_OK together with the edit request code is
     * acted on; data is then read without a null check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(resultCode !=Activity.RESULT_OK){
            return;
        }
        if(requestCode==TARGET_FRAGMENT_REQUEST_CODE){

            check_Adapter=true;
            stringAdapter = data.getStringExtra(EXTRA_GREETING_MESSAGE);

            try {

                // The message must be JSON with a "projects" object. Its projects replace
                // projectnames, the shown rows are cleared and the zone panel returns, so the user
                // picks a zone again.
                JSONObject campaignObject = new JSONObject(data.getStringExtra(EXTRA_GREETING_MESSAGE));
                JSONObject Objprojects = campaignObject.getJSONObject("projects");
                // The next zone tap filters these listings, the edited one among them.
                projectnames = Objprojects.toString();
                mCampaignList.clear();

                // CHANGING transitions are off by default in LayoutTransition; enabling them
                // animates the resize as the panels swap. This needs rootlayout to carry a
                // LayoutTransition, otherwise getLayoutTransition() returns null.
                rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

                layoutAboveZone.setVisibility(View.GONE);
                layoutZone.setVisibility(View.VISIBLE);

            }catch (JSONException e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Wraps a message in an Intent under the key that onActivityResult reads, for a sender to
     * return as a result.
     */
    public static Intent newIntent(String message){

        Intent intent = new Intent();
        intent.putExtra(EXTRA_GREETING_MESSAGE, message);
        return intent;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mSharedFab=null;
    }
    /**
     * Takes over a floating button held elsewhere for adding a listing: it sets the add icon, and
     * a tap opens NewListing with the agent id. Passing null removes the listener from the button
     * shared earlier. This method and sharesecondFab both write mSharedFab, so whichever is called
     * last owns the button.
     */
    public void shareFab(FloatingActionButton fab) {
        if (fab == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = fab;

            mSharedFab.setImageResource(R.drawable.ic_add_black_24dp);
            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewListing.class);
                    intent.putExtra("agent_id", activity.sendAgentID());
                    startActivity(intent);
                }
            });

        }


    }

    /**
     * Same hand-over, but the button becomes a back arrow. A tap sends "buttonR" to the host,
     * hides layoutAboveZone, shows the zones again and empties the rows. It calls
     * mCampaignAdapter, which exists only after a zone tap or sendFragData has created one.
     */
    public void sharesecondFab(FloatingActionButton fab) {

        if (fab == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = fab;
            mSharedFab.setImageResource(R.drawable.ic_arrow_back_black_24dp);

            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RM.removeButtonCampaign("buttonR");

                    rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
                    layoutAboveZone.setVisibility(View.GONE);
                    layoutZone.setVisibility(View.VISIBLE);
                    mCampaignList.clear();
                    mCampaignAdapter.notifyDataSetChanged();


                }
            });

        }


    }

    /**
     * Text of the last "projects" object, stored by getZones or onActivityResult and read by
     * onzoneitemClick. It stays empty until one of those has run.
     */
    String projectnames="";

    /**
     * The host must implement RemoveButtonCampain; otherwise attaching fails with a
     * ClassCastException carrying a generic message.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            RM = (RemoveButtonCampain) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    /**
     * Called by ZoneAdapter. Keeps only the stored projects whose "lizone" equals the tapped
     * zone's name, numbering each from the current row count plus one, then shows them and sends
     * "buttonA" to the host.
     */
    @Override
    public void onzoneitemClick(int position) {

        ZoneItem zoneclickItem = mZoneList.get(position);

        try{
            // While projectnames is still empty, parsing it throws. The catch then leaves the rows
            // untouched, but the panels still switch below.
            JSONObject Objprojects = new JSONObject(projectnames);

            JSONArray array = Objprojects.getJSONArray("project_name");

            for(int i=0; i<array.length(); i++){
                JSONObject projobj = array.getJSONObject(i);

                // Every field is read before the zone test, so one entry missing a key ends the
                // loop and skips the adapter update, even when that entry belongs to another zone.
                String listingTitle = projobj.getString("li_title");
                String listingType = projobj.getString("li_type");
                String listingCategory = projobj.getString("li_category");
                String listingID = projobj.getString("listing_id");
                String li_for = projobj.getString("li_for");
                String listingUnits = projobj.getString("li_units");
                String listingTotal = projobj.getString("li_total");
                String listing_Country = projobj.getString("li_countrycode");
                String listing_Town = projobj.getString("li_town");
                String listing_County = projobj.getString("li_county");
                String listingLatitude = projobj.getString("li_latitude");
                String listingLongtude = projobj.getString("li_longtude");
                String totalAvailable = projobj.getString("total_available");
                String totalBookings = projobj.getString("total_bookings");
                String totalSold = projobj.getString("total_sold");
                String totalBlocked = projobj.getString("total_blocked");
                String totalPending = projobj.getString("total_pending");
                String projectName = projobj.getString("name");

                if(zoneclickItem.getZone_name().equals(projobj.getString("lizone"))){
                    mCampaignList.add(new CampaignItem(String.valueOf(mCampaignList.size()+1), listingTitle,listingType, listingCategory, listingID,li_for,  listingUnits, listingTotal,
                            listing_Country, listing_Town, listing_County, listingLatitude, listingLongtude, activity.sendAccessLevel(), "",totalAvailable,totalBookings,totalSold,totalBlocked,projectName,totalPending));

                }


            }

            mCampaignAdapter = new Campaign_Adapter(getContext(), mCampaignList);
            mRecyclerView.setAdapter(mCampaignAdapter);

            if(!mCampaignList.isEmpty()){
                mCampaignAdapter.setOnItemClickListener(Fragment_Campaigns.this);

            }

        }catch (JSONException e){
            e.printStackTrace();
        }


        // This runs after the try, so the panels swap and the host hears "buttonA" even when
        // parsing failed.
        rootlayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        layoutZone.setVisibility(View.GONE);
        layoutAboveZone.setVisibility(View.VISIBLE);
        RM.removeButtonCampaign("buttonA");

    }
    /**
     * Callback the host implements. This fragment sends "buttonA" when a zone opens and "buttonR"
     * when the back button returns to the zones.
     */
    interface RemoveButtonCampain{

        public void removeButtonCampaign(String value);
    }
}
