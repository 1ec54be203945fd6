/*
 * Shows an agent's leads grouped three ways, by lead state, by campaign or by tag, and lets the
 * agent search, filter, sort and edit them and create new tags. Each grouping and each leads list
 * comes from a POST Volley request to a server script, sent with the agent id and a bearer token
 * from encrypted shared preferences, and the JSON reply is parsed into item lists shown by
 * RecyclerView adapters. The fragment keeps shared state in fields. mLeadsList is the displayed
 * list and backUpmLeadsList is its unfiltered copy. The flags isAtState, isAtCampaign, isAtTags,
 * filtered and leadsOpen record the current screen, and reloadLeads re-runs whichever leads loader
 * was opened last. onAttach must bind the host as RemoveButton and onViewCreated must look up
 * views and create lists before any listener or loader runs, because the click handlers, text
 * watchers and response handlers all read those fields.
 */
package com.qualator.megna;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the single click target for four adapters and the callback target for three
 * dialogs, so every adapter position it receives is an index into whichever list that adapter was
 * built on at the time.
 */
public class Fragment_Leads extends Fragment implements Leads_Adapter.OnItemClickListener, Campaign_Adapter.OnItemClickListener, New_Lead_Dialog.SendLeads, Listing_Adapter.OnItemClickListener, New_Follow_Up_Dialog.SendMessage, EditLeadsDialog.UpdateLeads, Leads_State_Adapter.OnItemClickListener, Leads_Tags_Adapter.OnItemClickListener {
    private RecyclerView mRecyclerView;
    private Leads_Adapter mLeadsAdapter;
    private RecyclerView chooserRecyclerView;
    /**
     * The list the current Leads_Adapter is built on. Loaders clear and refill it in place, while
     * search and the chips rebuild it from backUpmLeadsList before narrowing it.
     */
    private ArrayList<LeadsItem> mLeadsList;
    private ArrayList<CampaignItem> mCampaignList;
    private Listing_Adapter mListingAdapter;
    private Campaign_Adapter mCampaignAdapter;
    private RecyclerView recyclerviewLeadStates;
    private RecyclerView recyclerviewLeadTags;
    FloatingActionButton floatingBack;
    EditText editSearch,editSearchCampaigns, edit_D_related_tag_description, edit_D_related_tag_name, edt_tag_description, edt_tag_name;
    AutoCompleteTextView spinner_tag_type, spinner_tag_relation;
    LinearLayout linearLayoutLeadsRecycle, linearLayoutlistinglead,linear_relation, linear_relation_top;
    View view;
    RequestQueue queue;
    ProgressDialog progressDialog;
    /**
     * Holds the view ids of relation cards removed in the open tag dialog. checker() appends the
     * matching EditText ids so the relation walks can skip them.
     */
    ArrayList<Integer> removedIds;
    TextView txtfilterResults, textfilterQuietDays, texttitle_no_of_leads_CampaignItem, listingNamed, txtRelatedWarning;
    RelativeLayout relativeLayoutlinearlistingleadTitle, relative_lead_states, relative_lead_tags;
    ExtendedFloatingActionButton addLeadFab, extFabAddTag;
    ImageView btnfilterLeadsFromCampaigns;
    CampaignItem campitem;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * The host activity cast in onViewCreated. It supplies the agent id for every request, the
     * fragment manager for dialogs, and the startup data array.
     */
    Agent_Profile activity;
    Bundle extras;
    Fragment_Leads fragment_leads;
    /**
     * True while a leads list is on screen. Swipe-to-refresh uses it to choose between reloading
     * the leads via reloadLeads and reloading the campaigns via loadData.
     */
    boolean leadsOpen = false;
    boolean backFabAgent;

    /**
     * Starts as element 2 of the activity's data array. sendDatas later overwrites it with the
     * string form of a follow-up JSON object.
     */
    String data2;
    /**
     * Cleared by the campaign and lead loaders. The chip handlers append the filtered
     * campaign-search copy to it and then narrow it by state.
     */
    private ArrayList<LeadsItem> newLeadList;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container. The root is kept in the view field so the
        // Snackbar calls can find the swipe layout inside it.
        view = inflater.inflate(R.layout.leads_fragment, container, false);
        return view;
    }

    /**
     * Replaced by activity.getMyData() in onViewCreated. When element 0 is non-null the code also
     * reads element 2, so the array must then hold at least three entries.
     */
    String[] myDataFromActivity = {""};
    String fromNewLead = "false";
    /**
     * Static reference to the most recently created view's fragment. getInstance returns null
     * until onViewCreated has run once.
     */
    private static Fragment_Leads instance;
    /**
     * Key under which newIntent stores the reply text and under which onActivityResult reads it
     * back.
     */
    private static final String EXTRA_GREETING_MESSAGE = "message";
    /**
     * Set to true whenever the leads list is rebuilt from an edit dialog's reply, in
     * onActivityResult or sendUpdatedData.
     */
    boolean check_Adapter = false;
    /**
     * Scratch list filled by the text search in filter() and handed to the adapter, so typing
     * never changes backUpmLeadsList.
     */
    ArrayList<LeadsItem> filteredList;
    /**
     * Holds the leads returned by the campaign word search. While filtered is true, the quiet-days
     * sort sorts this list instead of mLeadsList.
     */
    private ArrayList<LeadsItem> filterList;
    /**
     * Unfiltered copy of the leads last loaded for a campaign, state or tag. It holds separate
     * LeadsItem objects from mLeadsList, so each search keystroke or chip tap can restore the full
     * list before narrowing it.
     */
    private ArrayList<LeadsItem> backUpmLeadsList;
    /**
     * Second copy of the campaign-search results, built alongside filterList and appended to
     * newLeadList by the chip handlers.
     */
    private ArrayList<LeadsItem> filteredbackUpmLeadList;
    /**
     * True while campaign word-search results are displayed. onEditLeads, onActivityResult and
     * sendUpdatedData check it to re-run the search instead of reloading a single group.
     */
    boolean filtered = false;
    /**
     * Returns the static instance set in onViewCreated, or null before any view has been created.
     */
    public static Fragment_Leads getInstance(){
        return instance;
    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        instance = this;

        // Each RecyclerView gets a fixed size and a vertical LinearLayoutManager. The five lists
        // are main leads, campaign-search results, campaigns, states and tags.
        mRecyclerView = getView().findViewById(R.id.recyclerviewleads);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerViewLeadsFilter = getView().findViewById(R.id.recyclerviewleadsFilter);
        recyclerViewLeadsFilter.setHasFixedSize(true);
        recyclerViewLeadsFilter.setLayoutManager(new LinearLayoutManager(getContext()));

        chooserRecyclerView = getView().findViewById(R.id.recyclerviewLeadsChooser);
        chooserRecyclerView.setHasFixedSize(true);
        chooserRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerviewLeadStates = getView().findViewById(R.id.recyclerviewLeadStates);
        recyclerviewLeadStates.setHasFixedSize(true);
        recyclerviewLeadStates.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerviewLeadTags = getView().findViewById(R.id.recyclerviewLeadTags);
        recyclerviewLeadTags.setHasFixedSize(true);
        recyclerviewLeadTags.setLayoutManager(new LinearLayoutManager(getContext()));

        linearLayoutfilterLeads = getView().findViewById(R.id.layoutFilterLeads);

        // mLeadsList is created before mLeadsAdapter so that the adapter and the fragment share
        // this one list object, and in-place refills followed by notifyDataSetChanged show up.
        mLeadsList = new ArrayList<>();

        leadStates = new ArrayList<>();
        leadTags = new ArrayList<>();

        backUpmLeadsList = new ArrayList<>();
        filteredbackUpmLeadList = new ArrayList<>();

        // The leads adapter starts on the empty list so search, sort and chips can call it before
        // any leads load. Each leads loader later builds a new adapter.
        mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

        // The state and tag adapters are created once over leadStates and leadTags. getLeadStates
        // and getLeadTags only clear and refill those lists and re-set the same adapters.
        leads_state_adapter = new Leads_State_Adapter(getContext(), leadStates);

        leads_tags_adapter = new Leads_Tags_Adapter(getContext(), leadTags);

        // Arguments bundle. loadData reads the email and password from it, so it must be set
        // whenever a campaign refresh can happen.
        extras = getArguments();
        newLeadList = new ArrayList<>();

        txtfilterResults = getView().findViewById(R.id.textResults);
        textfilterQuietDays = getView().findViewById(R.id.textanalysistitleleadsFragment);
        filteredList = new ArrayList<>();
        texttitle_no_of_leads_CampaignItem = getView().findViewById(R.id.texttitle_no_of_leads_CampaignItem);
        filteredCampList = new ArrayList<>();
        filterList = new ArrayList<>();
        floatingBack = getView().findViewById(R.id.fabLeadsBack);
        editSearch = getView().findViewById(R.id.editSearchLeads);
        editSearchCampaigns = getView().findViewById(R.id.editSearchLeadsCampaign);
        // The host must be Agent_Profile or this cast throws ClassCastException. getMyData
        // supplies the startup JSON data read just below.
        activity = (Agent_Profile) getActivity();

        myDataFromActivity = activity.getMyData();
        mCampaignList = new ArrayList<>();
        swipeRefreshLayout = getView().findViewById(R.id.swiperefreshlayout);

        linearLayoutLeadsRecycle = getView().findViewById(R.id.leadsrecyclerLayout);
        linearLayoutlistinglead = getView().findViewById(R.id.linearlistinglead);

        relativeLayoutlinearlistingleadTitle = getView().findViewById(R.id.relatitlelinearlistinglead);
        listingNamed = getView().findViewById(R.id.textListing_leads_Name);
        // The leads list stays hidden until a campaign, state or tag is opened.
        linearLayoutLeadsRecycle.setVisibility(View.INVISIBLE);

        // One Volley queue per view creation. Every request in the fragment is added to this
        // queue.
        queue = Volley.newRequestQueue(getContext());
        // Shared progress dialog. onItemClick, onItemLeadStateClicks, onItemLeadTagsClicks and the
        // campaign search show it, and their response or error handlers dismiss it. Touches
        // outside it do not cancel it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCanceledOnTouchOutside(false);
        btnfilterLeadsFromCampaigns = getView().findViewById(R.id.buttonfilterLeadsCampaigns);

        chipGroup = getView().findViewById(R.id.chipGroup);
        horizontalScrollView = getView().findViewById(R.id.horizontalScrollView);
        btnFilterOptions = getView().findViewById(R.id.btnFilterOptions);
        extFabAddTag = getView().findViewById(R.id.extFabAddTag);
        addLeadFab = getView().findViewById(R.id.addLeadFab);
        toggleGroup = getView().findViewById(R.id.toggleGroup);
        relative_lead_states = getView().findViewById(R.id.relative_lead_states);
        relative_lead_tags = getView().findViewById(R.id.relative_lead_tags);
        buttonStates = getView().findViewById(R.id.buttonStates);
        buttonCampaigns = getView().findViewById(R.id.buttonCampaigns);
        buttonTags = getView().findViewById(R.id.buttonTags);

        // The search watcher makes this button visible. A tap re-runs the last opened leads
        // loader, which reloads the full list from the server and hides the button again.
        btnFilterOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadLeads.run();
            }
        });

        // Seeds the campaign list from the activity's startup JSON instead of a network call.
        // Listing ids are numbered from 1 in array order, so three campaigns become "1", "2", "3".
        // A JSON error leaves the list empty and the adapter unset.
        if(myDataFromActivity[0] != null){
            try {
                // data2 is read before parsing, so it is set even when the JSON in element 0 fails
                // to parse.
                data2 = myDataFromActivity[2];
                JSONObject jsonObject = new JSONObject(myDataFromActivity[0]);
                JSONArray details = jsonObject.getJSONArray("agent_campaigns");
                int listingid = 1;
                for (int i = 0; i < details.length(); i++) {
                    JSONObject details_listings = details.getJSONObject(i);
                    String camp_name = details_listings.getString("camp_name");
                    String camp_state = details_listings.getString("camp_state");
                    String camp_id = details_listings.getString("camp_id");
                    String leads_no = details_listings.getString("leads_no");
                    mCampaignList.add(new CampaignItem(String.valueOf(listingid++),
                             camp_name, leads_no, camp_state, camp_id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                }
                mListingAdapter = new Listing_Adapter(getContext(), mCampaignList);
                chooserRecyclerView.setAdapter(mListingAdapter);
                // The click listener is attached only when there is at least one campaign. An
                // empty list gets an adapter with no listener.
                if (!mCampaignList.isEmpty()) {
                    mListingAdapter.setOnItemClickListener(Fragment_Leads.this);
                }
                mListingAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // When a leads list is open, a refresh re-runs reloadLeads. Otherwise it reloads campaigns
        // through loadData, whose handler stops the spinner on both success and error.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            if(leadsOpen){
                Toast.makeText(getContext(), "Refreshing Leads", Toast.LENGTH_SHORT).show();
                reloadLeads.run();
            }else{
                Toast.makeText(getContext(), "Refreshing Campaigns", Toast.LENGTH_SHORT).show();
                loadData();
            }

        });

        fragment_leads = new Fragment_Leads();
        // Starts the server-side word search across the agent's campaigns using the text in
        // editSearchCampaigns. The string "buttonR" is passed to the host's RemoveButton callback
        // first, and the shared progress dialog is left cancelable.
        btnfilterLeadsFromCampaigns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.setTitle("Searching...");
                progressDialog.setMessage("Please Wait");
                progressDialog.setCancelable(true);
                RM.removeButton("buttonR");
                progressDialog.show();
                filterLeadsFromCampaigns();
            }
        });

        // Returns from a leads list to the campaign list by toggling visibility only. No request
        // is made, and filtered is cleared so later edits reload a single campaign again.
        floatingBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listingNamed.setVisibility(View.GONE);
                linearLayoutLeadsRecycle.setVisibility(View.GONE);
                txtfilterResults.setVisibility(View.GONE);
                linearLayoutlistinglead.setVisibility(View.VISIBLE);
                btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                editSearchCampaigns.setVisibility(View.VISIBLE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.VISIBLE);
                RM.removeButton("buttonA");
                filtered = false;
            }
        });

        // These calls only register listeners, so nothing here depends on data having loaded yet.
        search();
        searchQuiet();
        filterChips();
        initiateTags();
        addNewLead();
        toggleBehaviour();

        // isAtState starts true, so lead states are the first grouping loaded and shown.
        getLeadStates();

        // The swipe helper is built but never attached to a RecyclerView
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(
                0,
                ItemTouchHelper.LEFT |
                        ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView,
                                  @NonNull RecyclerView.ViewHolder viewHolder,
                                  @NonNull RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                String id = mLeadsAdapter.getLeadsAt(viewHolder.getAdapterPosition()).getMlead_id();
                Toast.makeText(getContext(),id,Toast.LENGTH_SHORT).show();
            }

        });

        // Listens for local broadcasts with the action "custom-event-", which make
        // mMessageReceiver reload the campaigns. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("custom-event-"));
    }

    /**
     * The extended tag button opens the tag-creation dialog.
     */
    private void initiateTags(){

        extFabAddTag.setOnClickListener(view ->{
            showCustomDialog();
        });
    }

    private Leads_State_Adapter leads_state_adapter;
    private Leads_Tags_Adapter leads_tags_adapter;

    /**
     * Checks connectivity before opening the new-lead dialog, and shows a Snackbar on the swipe
     * layout when offline. The dialog's target request code is 0, which differs from
     * TARGET_FRAGMENT_REQUEST_CODE (1), so onActivityResult ignores any result delivered under
     * that code.
     */
    private void addNewLead(){

        addLeadFab.setOnClickListener(view ->{
            if (checkInternetConnection()) {
                try {
                    New_Lead_Dialog newLeadDialog = new New_Lead_Dialog();
                    newLeadDialog.setTargetFragment(Fragment_Leads.this, 0);
                    newLeadDialog.show(activity.getSupportFragmentManager(), "new lead");
                }catch (NullPointerException ignored){

                }
            } else {
                Snackbar.make(Fragment_Leads.this.view.findViewById(R.id.swiperefreshlayout), "Make Sure You Have Internet Connection", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
            }
        });
    }

    /**
     * Number of relation EditTexts created in the open tag dialog, which is also the last id
     * assigned to one. Ids run 1, 2, 3, and so on, in name/description pairs.
     */
    int idEditTexts = 0;
    /**
     * Receives each EditText id that the relation walks visit. It is recreated each time the
     * dialog opens.
     */
    List<Integer> idsInt;
    /**
     * Id for the next relation card's remove icon. It starts at 100 and grows by 100 per card, so
     * card k gets id 100·k, the value that checker() maps back to EditText ids 2k−1 and 2k.
     */
    int idcardView = 100;

    /**
     * Builds the tag dialog and resets the relation counters, so ids restart at 1 and 100 for each
     * dialog. The fields point at this dialog's views, and submitTag and the relation walks read
     * them.
     */
    private void showCustomDialog() {
        AlertDialog.Builder builder =new AlertDialog.Builder(getContext());
        View view = getLayoutInflater().inflate(R.layout.dialog_alert,null);
        linear_relation_top = view.findViewById(R.id.linear_relation_top);
        linear_relation= view.findViewById(R.id.linear_relation);
        spinner_tag_type = view.findViewById(R.id.spinner_tag_type);
        spinner_tag_relation = view.findViewById(R.id.spinner_tag_relation);
        edt_tag_name = view.findViewById(R.id.edt_tag_name);
        edt_tag_description = view.findViewById(R.id.edt_tag_description);
        txtRelatedWarning = view.findViewById(R.id.txtRelatedWarning);
        idEditTexts = 0;
        idcardView = 100;
        removedIds = new ArrayList<>();
        idsInt = new ArrayList<>();
        builder.setView(view);
        builder.setCancelable( true);
        AlertDialog dialog = builder.create();
        Button btn_dismiss= view.findViewById(R.id.dialog_dismiss);

        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button btn_dialog_add_row= view.findViewById(R.id.dialog_add_row);
        btn_dialog_add_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewRelation();
            }
        });
        Button btn_dialog_submit= view.findViewById(R.id.dialog_submit);
        // Submit checks the required fields first. With relation RELATED, at least one surviving
        // related row must have a non-empty name, otherwise the warning text is shown and the
        // dialog stays open. Any other relation value submits directly.
        btn_dialog_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(verify_tags_inputs()){
                    if(spinner_tag_relation.getText().toString().equals("RELATED")){
                        if(checkIsRelatedValid()){
                            txtRelatedWarning.setVisibility(View.GONE);
                            submitTag(dialog);
                        }else{
                            txtRelatedWarning.setVisibility(View.VISIBLE);
                        }
                    }else{
                        submitTag(dialog);
                    }

                }else {
                    Toast.makeText(getContext(), "Fill all required fields marked with * ",Toast.LENGTH_LONG).show();
                }
            }
        });
        // The type options are fixed. The relation options depend on a server rights check, so
        // they appear only after that request returns.
        getspinner_tag_type();
        getspinner_tag_relation();

        spinner_tag_relation_behavior(linear_relation);
        dialog.show();
    }

    // Relation edit texts come in name/description pairs; each pair is checked at its second id
    private boolean checkIsRelatedValid(){
        int extra = 0;
        int order = 2;
        String name = "";
        String description = "";
        boolean isRelatedValid = false;
        // Expands removed card ids into their EditText ids before the walk. Calling it more than
        // once only adds duplicates, which contains() ignores.
        checker();
        for(int i = 1; i <= idEditTexts; i++){
            extra++;

            if(!removedIds.contains(i)){
                EditText relationText = linear_relation.findViewById(extra);
                idsInt.add(extra);

                // The hint text is the only thing that tells a name field from a description
                // field, so changing either hint string would change what this walk reads.
                if(relationText.getHint().equals("Related Tag Name")){
                    name = relationText.getText().toString();
                }

                if(relationText.getHint().equals("Related Tag Description")){
                    description = relationText.getText().toString();
                }

                // An even id closes a name/description pair. order moves to the next even id and
                // the pair counts as valid when its name is non-empty. One valid pair is enough to
                // make the result true.
                if (i == order) {
                    order = order + 2;
                    isRelatedValid = isRelatedValid || !name.equals("");
                }
            }else{
                // A removed even id still advances order, so the pairs after it stay aligned on
                // their even ids.
                if (i == order) {
                    order = order+2;
                }
            }
        }

        return isRelatedValid;
    }

    /**
     * Shows the related-rows area and its header only when RELATED is picked. Picking anything
     * else also hides the related warning, since a submit with that value no longer checks rows.
     */
    private void spinner_tag_relation_behavior(LinearLayout linear_relation) {

        spinner_tag_relation.setOnItemClickListener((adapterView, view, i, l) -> {
            if(spinner_tag_relation.getText().toString().equals("RELATED")){
                linear_relation.setVisibility(View.VISIBLE);
                linear_relation_top.setVisibility(View.VISIBLE);
            }else {
                linear_relation.setVisibility(View.GONE);
                linear_relation_top.setVisibility(View.GONE);
                txtRelatedWarning.setVisibility(View.GONE);
            }
        });

    }

    /**
     * The tag type options are fixed to PRIVATE and PUBLIC, shown through a simple list adapter.
     */
    private void getspinner_tag_type(){

        String[] tag_type = new String[] {
                "PRIVATE",
                "PUBLIC"
        };

        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, tag_type);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_tag_type.setAdapter(arrayAdapter);
    }

    /**
     * Asks check_right.php whether this agent has the "lead_forward" right. A reply of right "1"
     * offers both RELATED and NORELATION. Any other value offers only RELATED, so such agents must
     * supply at least one named related row to submit a tag. If the request fails or the JSON
     * cannot be parsed, no adapter is set and the relation drop-down stays empty, which blocks
     * submit through verify_tags_inputs.
     */
    private void getspinner_tag_relation(){
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "check_right.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String success = jsonObject.getString("right");
                            if(success.equals("1")){
                                String[] tag_relation = new String[] {
                                        "RELATED",
                                        "NORELATION"
                                };

                                ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, tag_relation);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner_tag_relation.setAdapter(arrayAdapter);

                            }else{

                                String[] tag_relation = new String[] {
                                        "RELATED"
                                };

                                ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, tag_relation);
                                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spinner_tag_relation.setAdapter(arrayAdapter);


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are mapped to toasts only while the fragment still has a context. Any
                // other VolleyError subclass shows nothing.
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                hashMap.put("right_name","lead_forward");
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                // Bearer token taken from encrypted shared preferences on each request. An empty
                // string is sent when no token is stored.
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        // Initial timeout 0 ms, at most one retry, backoff multiplier 1. Volley's HTTP stack
        // passes the timeout to the connection, where zero means no time limit, so the request
        // waits for the server rather than timing out.
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Adds one name/description card to the dialog. Each call uses two EditText ids, so the limit
     * of 20 ids allows 10 cards, which the toast text reports. The third card, for example, gets
     * EditText ids 5 and 6 and remove-icon id 300.
     */
    private void createNewRelation() {
        if(idEditTexts < 20){
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1.0f;
            LinearLayout layout = new LinearLayout(getContext());

            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setWeightSum(1f);
            layout.setLayoutParams(params);

            idEditTexts++;
            edit_D_related_tag_name  = new EditText(getContext());

            edit_D_related_tag_name.setTextSize(15);
            edit_D_related_tag_name.setInputType(InputType.TYPE_CLASS_TEXT);
            // These small integer ids are what the relation walks pass to findViewById on
            // linear_relation, so they must stay unique within that layout.
            edit_D_related_tag_name.setId(idEditTexts);
            edit_D_related_tag_name.setTag(UUID.randomUUID().toString());
            // The hint doubles as the marker the relation walks compare against to tell a name
            // field from a description field.
            edit_D_related_tag_name.setHint("Related Tag Name");

            layout.addView(edit_D_related_tag_name);

            idEditTexts++;
            edit_D_related_tag_description = new EditText(getContext());

            edit_D_related_tag_description.setTextSize(15);
            edit_D_related_tag_description.setInputType(InputType.TYPE_CLASS_TEXT);
            edit_D_related_tag_description.setId(idEditTexts);
            edit_D_related_tag_description.setTag(UUID.randomUUID().toString());
            edit_D_related_tag_description.setHint("Related Tag Description");

            layout.addView(edit_D_related_tag_description);

            ImageView removeCard = new ImageView(getContext());

            int imageLink = R.drawable.ic_baseline_restore_from_trash_24;

            removeCard.setPadding(10,10,10,10);
            removeCard.setImageResource(imageLink);
            // After use the card-id counter moves on by 100. Removed ids are never reused, so each
            // card's EditText ids keep their place in the pair order.
            removeCard.setId(idcardView);
            idcardView = idcardView + 100;

            layout.addView(removeCard);

            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT ,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            // Setting the parameters
            params1.rightMargin = 20;  //Right Margin
            params1.leftMargin = 20;    // Left Margin
            params1.bottomMargin = 20;
            CardView cardview = new CardView(getContext());
            cardview.setLayoutParams(params1);

            cardview.setRadius(15);
            cardview.setPadding(25,25,25,25);
            cardview.setCardBackgroundColor(Color.parseColor("#F5F5F5"));
            cardview.setMaxCardElevation(30);
            cardview.setMaxCardElevation(6);
            cardview.addView(layout);
            linear_relation.addView(cardview);
            // Removing a card records its icon id and drops the card view. idEditTexts is not
            // lowered, so the walks still loop over the removed ids and must skip them.
            removeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    removedIds.add(removeCard.getId());
                    linear_relation.removeView(cardview);
                }
            });

        } else {
            Toast.makeText(getContext(), "Can only submit 10 new relations at a time", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps each removed card's icon id to the two EditText ids it contained: card id 100·k adds
     * 2k−1 and 2k. Removing the second card (id 200), for example, adds 3 and 4. It appends
     * without checking, so repeated calls add duplicate entries.
     */
    public void checker(){
        if(removedIds.contains(100)){
            removedIds.add(1);
            removedIds.add(2);
        }
        if(removedIds.contains(200)){
            removedIds.add(3);
            removedIds.add(4);
        }
        if(removedIds.contains(300)){
            removedIds.add(5);
            removedIds.add(6);
        }
        if(removedIds.contains(400)){
            removedIds.add(7);
            removedIds.add(8);
        }
        if(removedIds.contains(500)){
            removedIds.add(9);
            removedIds.add(10);
        }
        if(removedIds.contains(600)){
            removedIds.add(11);
            removedIds.add(12);
        }
        if(removedIds.contains(700)){
            removedIds.add(13);
            removedIds.add(14);
        }
        if(removedIds.contains(800)){
            removedIds.add(15);
            removedIds.add(16);
        }
        if(removedIds.contains(900)){
            removedIds.add(17);
            removedIds.add(18);
        }
        if(removedIds.contains(1000)){
            removedIds.add(19);
            removedIds.add(20);
        }
        if(removedIds.contains(1100)){
            removedIds.add(21);
            removedIds.add(22);
        }
    }

    /**
     * Walks the relation EditTexts the same way checkIsRelatedValid does, but sends one
     * add_lead_tag_relation.php request per surviving pair whose name is non-empty, all tied to
     * the new tag_id. With two rows named "A" and "", for example, one request goes out.
     */
    private void sendTagRelationsDynamically(String tag_id){
        checker();
        int extra = 0;
        int order = 2;
        String name = "";
        String description = "";
        for(int i = 1; i <= idEditTexts; i++){
            extra++;

            if(!removedIds.contains(i)){
                EditText relationText = linear_relation.findViewById(extra);
                idsInt.add(extra);

                if(relationText.getHint().equals("Related Tag Name")){
                    name = relationText.getText().toString();
                }

                if(relationText.getHint().equals("Related Tag Description")){
                    description = relationText.getText().toString();
                }

                // The name read at the odd id pairs with the description read at this even id. A
                // pair with a blank name is not sent even when its description has text.
                if (i == order) {
                    order = order + 2;
                    if (!name.equals("")) {
                        submitTagRelation(name, description, tag_id);
                    }
                }
            }else{
                if (i == order) {
                    order = order+2;
                }
            }

        }
    }

    /**
     * The name, type and relation fields are required and the description is optional. An empty
     * drop-down selection also fails the check.
     */
    private Boolean verify_tags_inputs(){
        boolean passed = true;

        if(edt_tag_name.getText().toString().isEmpty()) passed = false;
        if(spinner_tag_type.getText().toString().isEmpty()) passed = false;
        if(spinner_tag_relation.getText().toString().isEmpty()) passed = false;

        if(passed) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Posts the new tag. Only after a success reply carrying tag_id are the related rows sent,
     * since each relation request needs that id. The tag list is then reloaded and the dialog
     * closed. A false success leaves the dialog open so the agent can retry, and a JSON error
     * shows nothing.
     */
    public void submitTag(AlertDialog alertDialog) {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Please wait..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "add_lead_tag.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean success = jsonObject.getBoolean("success");

                    if (success) {
                        sendTagRelationsDynamically(jsonObject.getString("tag_id"));
                        Toast.makeText(getContext(), "Tags added ", Toast.LENGTH_LONG).show();
                        getLeadTags();

                        alertDialog.dismiss();
                    } else {
                        Toast.makeText(getContext(), "Tag not added,try again" , Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();

                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                // Volley calls getParams when it builds the request body, so the field values are
                // read then rather than when the request is queued.
                hashMap.put("tag_description", edt_tag_description.getText().toString());
                hashMap.put("tag_name", edt_tag_name.getText().toString());
                hashMap.put("tag_type", spinner_tag_type.getText().toString());
                hashMap.put("tag_relation", spinner_tag_relation.getText().toString());

                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Sends one related name/description for the tag_id. The parent tag's fields are read again
     * from the still-open dialog views and included in the same body. Each call opens its own
     * progress dialog, which its response or error dismisses.
     */
    public void submitTagRelation(final String related_tag_name, final String related_tag_description, String tag_id) {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Please wait..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "add_lead_tag_relation.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                hashMap.put("tag_description", edt_tag_description.getText().toString());
                hashMap.put("tag_name", edt_tag_name.getText().toString());
                hashMap.put("tag_type", spinner_tag_type.getText().toString());
                hashMap.put("tag_relation", spinner_tag_relation.getText().toString());
                hashMap.put("related_tagname", related_tag_name);
                hashMap.put("relatedtagdescription", related_tag_description);
                hashMap.put("tag_id", tag_id);

                return hashMap;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    @Override
    public void onItemCalls(int position) {
        LeadsItem clickedRecycle = mLeadsAdapter.getLeadsAt(position);
        String phone = clickedRecycle.getMinpurpose_LeadsItem();
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getContext());
        bottomSheetDialog.setContentView(R.layout.custom_social);

        Button btnCall = bottomSheetDialog.findViewById(R.id.btnCall);
        Button btnWhatsApp = bottomSheetDialog.findViewById(R.id.btnWhatsApp);

        btnCall.setOnClickListener(view -> {
            // ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
            // permission is needed.
            Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
            startActivity(i);
            bottomSheetDialog.dismiss();
        });

        btnWhatsApp.setOnClickListener(view -> {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // Opens the public chat-link URL with the phone value appended unchanged as the phone
            // query parameter.
            String msg = "https://api.whatsapp.com/send?phone=" + phone;
            i.setData(Uri.parse(msg));
            startActivity(i);
            bottomSheetDialog.dismiss();
        });
        bottomSheetDialog.show();
    }
    @Override
    public void onAnalyseCalls(int position) {
        LeadsItem clickedRecycle = mLeadsAdapter.getLeadsAt(position);
        String lead_id = clickedRecycle.getMlead_id();
        Intent intent = new Intent(getContext(), LeadAnalysis.class);
        intent.putExtra("lead_id", lead_id);
        intent.putExtra("lead_name", clickedRecycle.getMname_LeadsItem());
        startActivity(intent);
    }

    @Override
    public void onEditLeads(int position) {
        if (checkInternetConnection()) {
            if(filtered){
                // While filtered, mLeadsAdapter is the adapter filterLeadsFromCampaigns built over
                // filterList, so the position indexes the search results.
                LeadsItem clickedRecycle = mLeadsAdapter.getLeadsAt(position);
                // Keeps the tapped lead's message in a field for later use by the fragment.
                lead_message = clickedRecycle.getMessage();
                String lead_id = clickedRecycle.getMlead_id();
                Bundle bundle = new Bundle();
                bundle.putString("lead_id", lead_id);
                bundle.putString("lead_name", clickedRecycle.getMname_LeadsItem());
                bundle.putString("email", clickedRecycle.getMemail());
                bundle.putString("campaign_name", clickedRecycle.getMinlook_for_LeadsItem());
                bundle.putString("phone", clickedRecycle.getMinpurpose_LeadsItem());
                bundle.putString("location", clickedRecycle.getMlocation());
                bundle.putString("budget", clickedRecycle.getMbudget());
                bundle.putString("type", clickedRecycle.getMtype());
                bundle.putString("user_id", activity.sendAgentID());
                bundle.putString("words", editSearchCampaigns.getText().toString());
                EditLeadsDialog editLeadsDialog = new EditLeadsDialog();
                editLeadsDialog.setArguments(bundle);
                editLeadsDialog.setTargetFragment(Fragment_Leads.this, TARGET_FRAGMENT_REQUEST_CODE);
                editLeadsDialog.show(activity.getSupportFragmentManager(), EditLeadsDialog.TAG);
            }else{
                LeadsItem clickedRecycle = mLeadsAdapter.getLeadsAt(position);
                String lead_id = clickedRecycle.getMlead_id();
                lead_message = clickedRecycle.getMessage();
                Bundle bundle = new Bundle();
                bundle.putString("lead_id", lead_id);
                bundle.putString("lead_name", clickedRecycle.getMname_LeadsItem());
                bundle.putString("email", clickedRecycle.getMemail());
                bundle.putString("campaign_name", clickedRecycle.getMinlook_for_LeadsItem());
                bundle.putString("phone", clickedRecycle.getMinpurpose_LeadsItem());
                bundle.putString("location", clickedRecycle.getMlocation());
                bundle.putString("budget", clickedRecycle.getMbudget());
                bundle.putString("type", clickedRecycle.getMtype());
                bundle.putString("user_id", activity.sendAgentID());
                bundle.putString("words", "nope");
                EditLeadsDialog editLeadsDialog = new EditLeadsDialog();
                editLeadsDialog.setArguments(bundle);
                editLeadsDialog.setTargetFragment(Fragment_Leads.this, TARGET_FRAGMENT_REQUEST_CODE);
                editLeadsDialog.show(activity.getSupportFragmentManager(), EditLeadsDialog.TAG);
            }

        } else {
            Snackbar.make(view.findViewById(R.id.swiperefreshlayout), "Make sure you have internet connection", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
        }
    }

    @Override
    public void onDeleteListings(int position) {
    }

    /** Opens the lead's follow-ups: the agent's follow-ups from getFollowUp.php, which Specific_FollowUp filters by lead_id. */
    @Override
    public void onItemClicks(int position) {
        LeadsItem lead = mLeadsAdapter.getLeadsAt(position);
        // No retry policy is set on this request, so Volley's default timeout and retry apply. A
        // failure shows nothing and opens nothing.
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getFollowUp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Intent intent = new Intent(getContext(), Specific_FollowUp.class);
                    intent.putExtra("name", lead.getMname_LeadsItem());
                    intent.putExtra("lead_id", lead.getMlead_id());
                    intent.putExtra("agent_id", activity.sendAgentID());
                    intent.putExtra("data", new JSONObject(response).getJSONObject("followup").toString());
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("staff_id", activity.sendAgentID());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        queue.add(request);
    }

    @Override
    public void onMessageClicks(int position) {
        if (checkInternetConnection()) {
            LeadsItem lead = mLeadsAdapter.getLeadsAt(position);
            Bundle bundle = new Bundle();
            bundle.putString("lead_id", lead.getMlead_id());
            bundle.putString("listing_id", lead.getMlisting_id());
            bundle.putString("name", lead.getMname_LeadsItem());
            bundle.putString("state", lead.getMstate_LeadsItem());
            bundle.putString("phone", lead.getMemail());
            New_Follow_Up_Dialog newFollow_upDialog = new New_Follow_Up_Dialog();
            newFollow_upDialog.setArguments(bundle);
            newFollow_upDialog.show(activity.getSupportFragmentManager(), "new follow_up");
        } else {
            Snackbar.make(view.findViewById(R.id.swiperefreshlayout), "Make Sure You Have Internet Connection", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == TARGET_FRAGMENT_REQUEST_CODE) {
            if(filtered){
                filterLeadsFromCampaigns();
            }else if(!isAtCampaign){
                reloadLeads.run();
            }else{
                check_Adapter = true;
                // The raw reply JSON is kept in stringAdapter before parsing.
                stringAdapter = data.getStringExtra(EXTRA_GREETING_MESSAGE);
                try {
                    mLeadsList.clear();
                    mLeadsAdapter.notifyDataSetChanged();
                    JSONObject jsonObject = new JSONObject(data.getStringExtra(EXTRA_GREETING_MESSAGE));

                    JSONObject leads = jsonObject.getJSONObject("leads");
                    JSONArray details = leads.getJSONArray("agent_leads");
                    int listingid = 0;
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_listings = details.getJSONObject(i);
                        String in_type = details_listings.getString("in_type");
                        // Only leads whose in_type equals listingidcheck, the open campaign's id,
                        // are kept, and they are renumbered from 1. For in_type values "3", "5",
                        // "3" with listingidcheck "3", two items numbered 1 and 2 result.
                        if(in_type.equals(listingidcheck)){
                            listingid = listingid + 1;
                            String lookfor = details_listings.getString("in_lookfor");
                            String in_fname = details_listings.getString("in_fname");
                            String in_state = details_listings.getString("in_state");
                            String in_id = details_listings.getString("in_id");
                            String listing_name = details_listings.getString("in_listing");
                            String contact = details_listings.getString("in_phone");
                            String email = details_listings.getString("in_email");
                            String camp_name = details_listings.getString("camp_name");
                            String location = details_listings.getString("location");
                            String budget = details_listings.getString("budget");
                            String type = details_listings.getString("type");
                            String quiet_days = details_listings.getString("quiet days");
                            String in_message = details_listings.getString("in_message");
                            // Every item gets the current shared totalFollowUps value, so all
                            // leads in one batch show the same follow-up count.
                            mLeadsList.add(new LeadsItem(String.valueOf(listingid), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                        }
                    }
                    // A new adapter is built over the same mLeadsList object, and the click
                    // listener is attached only when the list is non-empty.
                    mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                    mRecyclerView.setAdapter(mLeadsAdapter);


                    if (!mLeadsList.isEmpty()) {
                        mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    mLeadsAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Builds the reply Intent that onActivityResult unpacks, with the message stored under
     * EXTRA_GREETING_MESSAGE.
     */
    public static Intent newIntent(String message) {
        Intent i = new Intent();
        i.putExtra(EXTRA_GREETING_MESSAGE, message);
        return i;
    }

    /**
     * Sort direction flag for the campaign lead-count header. Each tap flips it.
     */
    boolean no_of_leads_filter = false;
    // Reloads the leads list last opened, from a campaign, a state or a tag
    Runnable reloadLeads;

    @Override
    public void onItemClick(int position) {
        leadsOpen = true;
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();
        RM.removeButton("buttonR");
        CampaignItem clickeditems = mListingAdapter.getListingAt(position);
        campitem = mListingAdapter.getListingAt(position);
        reloadLeads = () -> getNewLeads(clickeditems);
        getNewLeads(clickeditems);
    }

    /**
     * Shows the given text as a short toast.
     */
    public void themessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads all of the agent's leads and keeps those whose in_type equals the given position's
     * string value. It switches to the leads layout with the given title, refreshes campaigns in
     * the background and dismisses both progress dialogs. Unlike getNewLeads, it does not refill
     * backUpmLeadsList, and it uses "0" when a lead has no "quiet days" key.
     */
    public void geads(final int position,final String title) {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Please wait..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getNewLeads.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // Campaign counts are refreshed on every reply, so the campaign list matches the
                // leads just loaded.
                updateCampaigns();
                //here we clear
                mRecyclerView.removeAllViews();
                mLeadsList.clear();
                newLeadList.clear();
                // The new adapter is created before the list is refilled. Because it holds the
                // same mLeadsList object, setting it after the loop shows the new rows.
                mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                mLeadsAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
                fromNewLead= response;
                editSearch.setVisibility(View.VISIBLE);
                linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                linearLayoutlistinglead.setVisibility(View.GONE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                editSearchCampaigns.setVisibility(View.GONE);
                btnfilterLeadsFromCampaigns.setVisibility(View.GONE);
                // The position's string form is stored as the id the edit-result handlers later
                // compare in_type against.
                listingidcheck = String.valueOf(position);
                listingNamed.setText(title);
                listingNamed.setVisibility(View.VISIBLE);
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(fromNewLead);
                    JSONObject leads = jsonObject.getJSONObject("leads");
                    JSONArray details = leads.getJSONArray("agent_leads");
                    int listingid = 0;

                    for (int cur_position = 0; cur_position < details.length(); cur_position++) {
                        JSONObject details_listings = details.getJSONObject(cur_position);
                        String in_type = details_listings.getString("in_type");
                        if(in_type.equals(listingidcheck)){
                            listingid = listingid + 1;
                            String lookfor = details_listings.getString("in_lookfor");
                            String in_fname = details_listings.getString("in_fname");
                            String in_state = details_listings.getString("in_state");

                            String in_id = details_listings.getString("in_id");
                            String listing_name = details_listings.getString("in_listing");
                            String contact = details_listings.getString("in_phone");
                            String email = details_listings.getString("in_email");
                            String camp_name = details_listings.getString("camp_name");
                            String location = details_listings.getString("location");
                            String budget = details_listings.getString("budget");
                            String type = details_listings.getString("type");
                            String duration = "0";
                            if(details_listings.has("quiet days")){
                                duration = details_listings.getString("quiet days");
                            }

                            String in_message = details_listings.getString("in_message");

                            mLeadsList.add(new LeadsItem(String.valueOf(listingid), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, duration, String.valueOf(totalFollowUps), in_message));
                        }
                    }
                    mRecyclerView.setAdapter(mLeadsAdapter);

                    if(!mLeadsList.isEmpty()){
                        mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    try {
                        mLeadsAdapter.notifyDataSetChanged();
                    } catch (NullPointerException ignored){

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                pd.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Loads one campaign's leads, sending the campaign's listing id as in_type, and filters the
     * reply again on the client by in_type equality. The kept rows fill both mLeadsList and
     * backUpmLeadsList so search and chips can narrow and restore them. The chip bar is shown and
     * the filter-options button hidden. The layout switches to the leads list only in campaign
     * mode.
     */
    private void getNewLeads(final CampaignItem clickedItem) {
        horizontalScrollView.setVisibility(View.VISIBLE);
        btnFilterOptions.setVisibility(View.GONE);

        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getNewLeads.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //stop refreshing
                swipeRefreshLayout.setRefreshing(false);

                // Refreshing campaigns here issues a second request with its own progress dialog.
                updateCampaigns();
                //here we clear
                mRecyclerView.removeAllViews();
                mLeadsList.clear();
                newLeadList.clear();
                // The backup is cleared with the visible list, so chips and search afterwards work
                // only on this campaign's leads.
                backUpmLeadsList.clear();
                mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                mLeadsAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
                fromNewLead= response;
                // Outside campaign mode the containers are left as they are, so the layout does
                // not jump when another mode is active.
                if(isAtCampaign){
                    editSearch.setVisibility(View.VISIBLE);
                    linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                    linearLayoutlistinglead.setVisibility(View.GONE);
                    relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                    editSearchCampaigns.setVisibility(View.GONE);
                    btnfilterLeadsFromCampaigns.setVisibility(View.GONE);
                }

                String listing_id = clickedItem.getMlisting_id();
                // Remembered so that onActivityResult and sendUpdatedData keep only this
                // campaign's leads when they rebuild the list from a dialog reply.
                listingidcheck = listing_id;
                listingNamed.setText(clickedItem.getMlisting_titleItem());
                listingNamed.setVisibility(View.VISIBLE);
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(fromNewLead);
                    JSONObject leads = jsonObject.getJSONObject("leads");
                    JSONArray details = leads.getJSONArray("agent_leads");
                    int count = 0;
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_listings = details.getJSONObject(i);
                        String in_type = details_listings.getString("in_type");
                        if(in_type.equals(listing_id)){
                            // count numbers the kept rows from 1 regardless of their position in
                            // the reply. A lead at reply index 4 that is the second match gets
                            // "2".
                            count++;
                            String lookfor = details_listings.getString("in_lookfor");
                            String in_fname = details_listings.getString("in_fname");
                            String in_state = details_listings.getString("in_state");

                            String in_id = details_listings.getString("in_id");
                            String listing_name = details_listings.getString("in_listing");
                            String contact = details_listings.getString("in_phone");
                            String email = details_listings.getString("in_email");
                            String camp_name = details_listings.getString("camp_name");
                            String location = details_listings.getString("location");
                            String budget = details_listings.getString("budget");
                            String type = details_listings.getString("type");
                            String quiet_days = details_listings.getString("quiet days");

                            String in_message = details_listings.getString("in_message");
                            // Two separate LeadsItem objects are built so that removing or sorting
                            // entries in mLeadsList never touches the backup.
                            backUpmLeadsList.add(new LeadsItem(String.valueOf(count), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));

                            mLeadsList.add(new LeadsItem(String.valueOf(count), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                        }
                    }
                    // The adapter is set only after the loop, and the listener only when rows
                    // exist. A JSON error leaves the list empty and the new adapter unset.
                    mRecyclerView.setAdapter(mLeadsAdapter);
                    if(!mLeadsList.isEmpty()){
                        mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    try {
                        mLeadsAdapter.notifyDataSetChanged();
                    } catch (NullPointerException ignored){

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                hashMap.put("in_type", clickedItem.getMlisting_id());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }
    // Counts the follow-ups recorded for the given lead
    private void checkNumberofFollowUps(final String lead_id) {
        // The count exists only after the reply arrives. Items built before then get whatever
        // value totalFollowUps already had.
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getFollowUp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ////this will call the follow ups and check which one matches the lead_id and increment our variable
                totalFollowUps = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject followups = jsonObject.getJSONObject("followup");
                    JSONArray details = followups.getJSONArray("agent_followups");

                    for (int cur_position = 0; cur_position < details.length(); cur_position++) {
                        JSONObject details_listings = details.getJSONObject(cur_position);
                        String lead_id_check = details_listings.getString("lead_id");
                        if (lead_id_check.equals(lead_id)) {
                            totalFollowUps = totalFollowUps + 1;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("staff_id", activity.sendAgentID());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }
    /**
     * On every change the full list is restored from backUpmLeadsList before filtering, so
     * deleting characters widens the results again. The chip bar is hidden and the filter-options
     * button shown, which reloads from the server.
     */
    private void search() {
        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                mLeadsList.clear();
                mLeadsList.addAll(backUpmLeadsList);
                filter(s.toString());
                hasFiltered = true;
                btnFilterOptions.setVisibility(View.VISIBLE);
                horizontalScrollView.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
    boolean hasFiltered = false;
    /**
     * Keeps leads whose getMinlook_for_LeadsItem or name contains the text, ignoring case, and
     * hands them to the adapter's filterList. Empty text matches every lead, because contains("")
     * is true. A null field in any lead throws a NullPointerException, which is swallowed and
     * leaves the adapter showing its previous rows.
     */
    private void filter(String text) {
        try {
            filteredList.clear();
            mLeadsAdapter.notifyDataSetChanged();
            // running a for loop to compare elements.
            for (LeadsItem item : mLeadsList) {
                if (item.getMinlook_for_LeadsItem().toLowerCase().contains(text.toLowerCase()) || item.getMname_LeadsItem().toLowerCase().contains(text.toLowerCase())) {
                    filteredList.add(item);
                }
            }
            mLeadsAdapter.filterList(filteredList);
        } catch (NullPointerException ignored){

        }

    }
    boolean quietDays = false;
    /**
     * Each tap on the quiet-days header flips the sort by LeadsItem.DaysComparator. The first tap
     * (quietDays false) sorts in reverse order and shows the expand-more arrow, and the next tap
     * sorts in comparator order with the expand-less arrow. While filtered, filterList is sorted.
     * Otherwise mLeadsList is sorted in place, and the next search or chip rebuilds it in backup
     * order.
     */
    private void searchQuiet() {
        textfilterQuietDays.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                try{
                    if(filtered){
                        filteredList.clear();
                        mLeadsAdapter.notifyDataSetChanged();
                        if(quietDays){
                            Collections.sort(filterList, new LeadsItem.DaysComparator());
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_less_white_quiet_24dp,0);
                            quietDays = false;
                        }else{
                            Collections.sort(filterList, Collections.reverseOrder(new LeadsItem.DaysComparator()));
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_more_white_quiet_24dp,0);
                            quietDays = true;
                        }
                        mLeadsAdapter.filterList(filterList);
                    }else{
                        filteredList.clear();
                        mLeadsAdapter.notifyDataSetChanged();
                        if(quietDays){
                            Collections.sort(mLeadsList, new LeadsItem.DaysComparator());
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_less_white_quiet_24dp,0);
                            quietDays = false;
                        }else{
                            Collections.sort(mLeadsList, Collections.reverseOrder(new LeadsItem.DaysComparator()));
                            textfilterQuietDays.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_more_white_quiet_24dp,0);
                            quietDays = true;
                        }
                        mLeadsAdapter.filterList(mLeadsList);
                    }
                }catch (NullPointerException ignored){

                }

            }
        });

        // The same two-state sort applied to the campaign list using CampaignItem.DaysComparator,
        // with no_of_leads_filter as the direction flag. The sorted list is then passed to the
        // listing adapter's filterList.
        texttitle_no_of_leads_CampaignItem.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                if(no_of_leads_filter){
                    Collections.sort(mCampaignList, new CampaignItem.DaysComparator());
                    texttitle_no_of_leads_CampaignItem.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_less_white_quiet_24dp,0);
                    no_of_leads_filter = false;
                }else{
                    Collections.sort(mCampaignList, Collections.reverseOrder(new CampaignItem.DaysComparator()));
                    texttitle_no_of_leads_CampaignItem.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.ic_expand_more_white_quiet_24dp,0);
                    no_of_leads_filter = true;
                }
                mListingAdapter.filterList(mCampaignList);
            }
        });
    }

    /**
     * Reloads the agent's campaigns from getAgentCampaigns.php under its own progress dialog. The
     * list is cleared and refilled with ids numbered from 1, and the listing adapter is rebuilt
     * over it. Earlier rows are cleared before parsing, so a JSON error leaves the list empty.
     */
    private void updateCampaigns() {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Loading Campaigns..");
        pd.show();
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getAgentCampaigns.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                mCampaignList.clear();
                // Views are removed and the old adapter notified before parsing, so stale rows
                // disappear even if the reply cannot be parsed.
                chooserRecyclerView.removeAllViews();
                if(mListingAdapter != null){
                    mListingAdapter.notifyDataSetChanged();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    JSONObject campaigns = jsonObject.getJSONObject("campaigns");

                    JSONArray details = campaigns.getJSONArray("agent_campaigns");
                    int listingid = 1;
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_listings = details.getJSONObject(i);
                        String camp_name = details_listings.getString("camp_name");
                        String camp_state = details_listings.getString("camp_state");
                        String camp_id = details_listings.getString("camp_id");
                        String leads_no = details_listings.getString("leads_no");
                        mCampaignList.add(new CampaignItem(String.valueOf(listingid++),
                                camp_name, leads_no, camp_state, camp_id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                        // A new adapter and listener are set for each parsed campaign. The last
                        // one built, over the full list, is the one left in place.
                        mListingAdapter = new Listing_Adapter(getContext(), mCampaignList);
                        chooserRecyclerView.setAdapter(mListingAdapter);
                        mListingAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    mListingAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Here the progress dialog is dismissed only while a context exists.
                if (getContext() != null) {
                    pd.dismiss();
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Campaigns matched by filterCampaigns. It is only ever added to, so matches from earlier
     * search texts stay in it.
     */
    ArrayList<CampaignItem> filteredCampList;
    /**
     * For each campaign, queues a getLeads request and then checks the campaign against the leads
     * mLeadsList holds at that moment. The request is asynchronous, so the check sees the list as
     * it was before that campaign's reply arrives.
     */
    private void filterCampaign(String text) {
        for(int i = 0; i < mCampaignList.size(); i++){
            CampaignItem filteredModel = mCampaignList.get(i);
            getLeads(filteredModel);
            filterCampaigns(text, filteredModel);
        }

    }

    /**
     * Attaches the campaign-name search watcher, which re-runs filterCampaign on every text
     * change.
     */
    private void searchCampaigns() {
        editSearchCampaigns.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                filterCampaign(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }
    /**
     * Adds the campaign once if any current lead's name contains the text, ignoring case, and
     * shows a "Matches" toast for every matching lead. The accumulated list is passed to the
     * listing adapter. A NullPointerException from that call is swallowed.
     */
    private void filterCampaigns(String text, CampaignItem campaignItem) {
        if(!mLeadsList.isEmpty()){
            for (LeadsItem item : mLeadsList) {
                if (item.getMname_LeadsItem().toLowerCase().contains(text.toLowerCase())) {
                    if(!filteredCampList.contains(campaignItem)){
                        filteredCampList.add(campaignItem);
                    }
                    Toast.makeText(getActivity(), "Matches", Toast.LENGTH_SHORT).show();
                }
            }
        }
        try {
            mListingAdapter.filterCampaignList(filteredCampList);

        }catch (NullPointerException ignored){

        }


    }

    /**
     * Loads all of the agent's leads, sending listing_id, and keeps those whose in_type equals the
     * campaign's listing id. Unlike getNewLeads, it refills only mLeadsList, reuses the existing
     * adapter and changes no visibility. It also overwrites listingidcheck with this campaign's
     * id.
     */
    private void getLeads(final CampaignItem clickedItem) {
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getNewLeads.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //here we clear
                mLeadsList.clear();
                mRecyclerView.removeAllViews();

                progressDialog.dismiss();
                fromNewLead= response;
                String listing_id = clickedItem.getMlisting_id();
                listingidcheck = listing_id;
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(fromNewLead);
                    JSONObject leads = jsonObject.getJSONObject("leads");
                    JSONArray details = leads.getJSONArray("agent_leads");
                    int count = 0;
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_listings = details.getJSONObject(i);
                        String in_type = details_listings.getString("in_type");
                        if(in_type.equals(listing_id)){
                            count++;
                            String lookfor = details_listings.getString("in_lookfor");
                            String in_fname = details_listings.getString("in_fname");
                            String in_state = details_listings.getString("in_state");

                            String in_id = details_listings.getString("in_id");
                            String listing_name = details_listings.getString("in_listing");
                            String contact = details_listings.getString("in_phone");
                            String email = details_listings.getString("in_email");
                            String camp_name = details_listings.getString("camp_name");
                            String location = details_listings.getString("location");
                            String budget = details_listings.getString("budget");
                            String type = details_listings.getString("type");
                            String quiet_days = details_listings.getString("quiet days");

                            String in_message = details_listings.getString("in_message");

                            mLeadsList.add(new LeadsItem(String.valueOf(count), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                        }
                    }
                    mRecyclerView.setAdapter(mLeadsAdapter);
                    if(!mLeadsList.isEmpty()){
                        mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    try {
                        mLeadsAdapter.notifyDataSetChanged();
                    } catch (NullPointerException ignored){

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());

                hashMap.put("listing_id", clickedItem.getMlisting_id());

                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Runs the server-side word search over all campaigns. Every returned lead is kept with no
     * in_type check, numbered from 1, and copied into filterList and filteredbackUpmLeadList. The
     * results go into a separate RecyclerView, and mLeadsAdapter is replaced by an adapter over
     * filterList, so later edit, call and follow-up taps index the search results.
     */
    private void filterLeadsFromCampaigns() {
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "filterLeadsCampaign.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                linearLayoutfilterLeads.setVisibility(View.VISIBLE);
                // Set at the start of the reply, so edits made from these results re-run the
                // search instead of reloading a campaign.
                filtered = true;
                progressDialog.dismiss();
                recyclerViewLeadsFilter.removeAllViews();
                newLeadList.clear();
                filteredList.clear();
                filterList.clear();
                filteredbackUpmLeadList.clear();
                mLeadsList.clear();

                progressDialog.dismiss();
                editSearch.setVisibility(View.GONE);
                txtfilterResults.setVisibility(View.VISIBLE);
                // The header repeats the search text as it reads when the reply arrives.
                txtfilterResults.setText("Results For :" + editSearchCampaigns.getText().toString());
                linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                linearLayoutlistinglead.setVisibility(View.GONE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                relative_lead_states.setVisibility(View.GONE);
                relative_lead_tags.setVisibility(View.GONE);
                editSearchCampaigns.setVisibility(View.GONE);
                btnfilterLeadsFromCampaigns.setVisibility(View.GONE);

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);
                    JSONObject leads = jsonObject.getJSONObject("leads");
                    JSONArray details = leads.getJSONArray("agent_leads");

                    int count = 0;
                    for (int i = 0; i < details.length(); i++) {
                        count++;
                        JSONObject details_listings1 = details.getJSONObject(i);
                        String lookfor = details_listings1.getString("in_lookfor");
                        String in_fname = details_listings1.getString("in_fname");
                        String in_state = details_listings1.getString("in_state");

                        String in_id = details_listings1.getString("in_id");
                        String listing_name = details_listings1.getString("in_listing");
                        String contact = details_listings1.getString("in_phone");
                        String email = details_listings1.getString("in_email");
                        String camp_name = details_listings1.getString("camp_name");
                        String location = details_listings1.getString("location");
                        String budget = details_listings1.getString("budget");
                        String type = details_listings1.getString("type");
                        String quiet_days = details_listings1.getString("quiet days");

                        String in_message = details_listings1.getString("in_message");
                        filterList.add(new LeadsItem(String.valueOf(count), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                        filteredbackUpmLeadList.add(new LeadsItem(String.valueOf(count), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                    }
                    // Built over filterList, not mLeadsList. Chip taps and text search, which
                    // notify this adapter, leave these results as they are.
                    mLeadsAdapter = new Leads_Adapter(getContext(), filterList);
                    try{
                        mLeadsAdapter.notifyDataSetChanged();

                    }catch (NullPointerException ignored){

                    }
                    recyclerViewLeadsFilter.setAdapter(mLeadsAdapter);


                    if(!filterList.isEmpty()){
                        mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                hashMap.put("words", editSearchCampaigns.getText().toString());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);

    }

    @Override
    public void sendDatas(String addedFollowUps) {
        try {
            JSONObject jsonObject = new JSONObject(addedFollowUps);
            JSONObject followups = jsonObject.getJSONObject("followup");
            data2 = String.valueOf(followups);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    String lead_message = "";

    @Override
    public void sendData(String message, String title) {

    }

    /**
     * Shared follow-up count copied into every LeadsItem built. Only checkNumberofFollowUps
     * changes it.
     */
    int totalFollowUps = 0;

    /**
     * Request code given to EditLeadsDialog. onActivityResult acts only on results with this code.
     */
    private static final int TARGET_FRAGMENT_REQUEST_CODE = 1;

    /**
     * Id of the campaign whose leads are open. Set by getNewLeads, geads and getLeads, and
     * compared against each lead's in_type when rebuilding from dialog replies.
     */
    String listingidcheck;
    /**
     * The host activity viewed as RemoveButton, bound in onAttach. The fragment sends it "buttonR"
     * when opening leads and "buttonA" when going back.
     */
    RemoveButton RM;


    @Override
    public void onDestroy() {
        super.onDestroy();
        mSharedFab = null;

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Callback the host activity must implement. It receives a string key naming a button, either
     * "buttonR" or "buttonA".
     */
    interface RemoveButton{
        void removeButton(String removebtn);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        try {
            RM = (RemoveButton) getActivity();
        }catch (ClassCastException e){
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }
    /**
     * FAB owned by the host and lent through shareFab or sharesecondFab. The two methods rebind
     * its icon and click.
     */
    private FloatingActionButton mSharedFab;

    /**
     * Null releases the host's FAB by clearing its click listener. Otherwise the FAB is hidden and
     * given the people icon, both add buttons are shown, and its click opens the new-lead dialog
     * after a connectivity check. getView() must be non-null when this is called.
     */
    public void shareFab(FloatingActionButton floatingActionButton) {
        if (floatingActionButton == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = floatingActionButton;
            mSharedFab.hide();
            mSharedFab.setImageResource(R.drawable.ic_people_white_24dp);
            extFabAddTag = getView().findViewById(R.id.extFabAddTag);
            extFabAddTag.setVisibility(View.VISIBLE);
            addLeadFab.setVisibility(View.VISIBLE);
            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkInternetConnection()) {
                        try {
                            New_Lead_Dialog newLeadDialog = new New_Lead_Dialog();
                            newLeadDialog.setTargetFragment(Fragment_Leads.this, 0);
                            newLeadDialog.show(activity.getSupportFragmentManager(), "new lead");
                        }catch (NullPointerException ignored){

                        }
                    } else {
                        Snackbar.make(view.findViewById(R.id.swiperefreshlayout), "Make Sure You Have Internet Connection", Snackbar.LENGTH_LONG).setAction("CLOSE", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light)).show();
                    }
                }
            });
        }
    }

    /**
     * True only when there is an active network that reports both available and connected. With no
     * active network the first check fails, so the later calls are never reached. getActivity()
     * must be non-null.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Makes the host's FAB a visible back arrow and hides both add buttons. Its click returns to
     * the group list of the current mode and clears filtered and leadsOpen. The campaign branch
     * leaves both add buttons hidden, while the state and tag branches show them again.
     */
    public void sharesecondFab(FloatingActionButton floatingActionButton) {
        if (floatingActionButton == null) {
            if (mSharedFab != null) {
                mSharedFab.setOnClickListener(null);
            }
            mSharedFab = null;
        } else {
            mSharedFab = floatingActionButton;
            mSharedFab.show();
            mSharedFab.setImageResource(R.drawable.ic_arrow_back_black_24dp);
            extFabAddTag.setVisibility(View.GONE);
            addLeadFab.setVisibility(View.GONE);
            mSharedFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isAtCampaign){
                        RM.removeButton("buttonA");
                        listingNamed.setVisibility(View.GONE);
                        linearLayoutLeadsRecycle.setVisibility(View.GONE);
                        txtfilterResults.setVisibility(View.GONE);
                        linearLayoutlistinglead.setVisibility(View.VISIBLE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                        editSearchCampaigns.setVisibility(View.VISIBLE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.VISIBLE);
                        filtered = false;
                        leadsOpen = false;
                    }else if(isAtState)
                    {
                        RM.removeButton("buttonA");
                        relative_lead_states.setVisibility(View.VISIBLE);
                        linearLayoutlistinglead.setVisibility(View.GONE);
                        relative_lead_tags.setVisibility(View.GONE);
                        listingNamed.setVisibility(View.GONE);
                        linearLayoutLeadsRecycle.setVisibility(View.GONE);
                        txtfilterResults.setVisibility(View.GONE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                        editSearchCampaigns.setVisibility(View.VISIBLE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                        extFabAddTag.setVisibility(View.VISIBLE);
                        addLeadFab.setVisibility(View.VISIBLE);
                        filtered = false;
                        leadsOpen = false;
                    }else if(isAtTags){
                        RM.removeButton("buttonA");
                        relative_lead_tags.setVisibility(View.VISIBLE);
                        linearLayoutlistinglead.setVisibility(View.GONE);
                        listingNamed.setVisibility(View.GONE);
                        linearLayoutLeadsRecycle.setVisibility(View.GONE);
                        txtfilterResults.setVisibility(View.GONE);
                        btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                        editSearchCampaigns.setVisibility(View.VISIBLE);
                        relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                        extFabAddTag.setVisibility(View.VISIBLE);
                        addLeadFab.setVisibility(View.VISIBLE);
                        filtered = false;
                        leadsOpen = false;
                    }
                }
            });
        }
    }

    /**
     * Last reply JSON received from the edit dialog, stored before parsing.
     */
    String stringAdapter;
    @Override
    public void sendUpdatedData(String message) {
        if(filtered){
            filterLeadsFromCampaigns();
        }else{
            check_Adapter = true;
            stringAdapter = message;
            try {
                mLeadsList.clear();
                mLeadsAdapter.notifyDataSetChanged();
                JSONObject jsonObject = new JSONObject(message);

                JSONObject leads = jsonObject.getJSONObject("leads");
                JSONArray details = leads.getJSONArray("agent_leads");
                int listingid = 0;
                // Kept rows are renumbered from 1 in reply order and receive the shared
                // totalFollowUps value.
                for (int i = 0; i < details.length(); i++) {
                    JSONObject details_listings = details.getJSONObject(i);
                    String in_type = details_listings.getString("in_type");
                    if(in_type.equals(listingidcheck)){
                        listingid = listingid + 1;
                        String lookfor = details_listings.getString("in_lookfor");
                        String in_fname = details_listings.getString("in_fname");
                        String in_state = details_listings.getString("in_state");
                        String in_id = details_listings.getString("in_id");
                        String listing_name = details_listings.getString("in_listing");
                        String contact = details_listings.getString("in_phone");
                        String email = details_listings.getString("in_email");
                        String camp_name = details_listings.getString("camp_name");
                        String location = details_listings.getString("location");
                        String budget = details_listings.getString("budget");
                        String type = details_listings.getString("type");
                        String quiet_days = details_listings.getString("quiet days");
                        String in_message = details_listings.getString("in_message");
                        mLeadsList.add(new LeadsItem(String.valueOf(listingid), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                    }
                }
                mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);

                mRecyclerView.setAdapter(mLeadsAdapter);


                if (!mLeadsList.isEmpty()) {
                    mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                }
                mLeadsAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On every "custom-event-" broadcast, clears the campaign list and requests it again. The
     * broadcast's message extra is only logged.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            Log.d("receiver", "Got message: " + message);
            mCampaignList.clear();
            updateCampaigns();
            // The adapter is notified right after clearing, so the campaign list shows empty until
            // the reload's reply fills it.
            mListingAdapter.notifyDataSetChanged();
            editSearchCampaigns.setText("Works");

        }
    };

    /**
     * Mode flags. Each toggle button sets exactly one of them true. States mode is the default,
     * matching the getLeadStates call in onViewCreated.
     */
    Boolean isAtCampaign = false;
    Boolean isAtState = true;
    Boolean isAtTags = false;

    ChipGroup chipGroup;
    private RecyclerView recyclerViewLeadsFilter;
    LinearLayout linearLayoutfilterLeads;
    HorizontalScrollView horizontalScrollView;
    MaterialButton btnFilterOptions, buttonStates, buttonCampaigns, buttonTags;
    MaterialButtonToggleGroup toggleGroup;

    /**
     * Each chip restores mLeadsList from backUpmLeadsList and then removes every lead whose
     * lowercased state does not contain the chip's keyword, so a state such as "Meeting Scheduled"
     * stays under the meeting chip. The All chip restores the full backup. The body runs only on
     * API 24 or higher, where List.removeIf exists, so on older devices the chips do nothing.
     */
    public void filterChips() {
        Chip chipBooked = getView().findViewById(R.id.chipBooked);
        Chip chipSealed = getView().findViewById(R.id.chipSealed);
        Chip chipPotential = getView().findViewById(R.id.chipPotential);
        Chip chipOpen = getView().findViewById(R.id.chipOpen);
        Chip chipAll = getView().findViewById(R.id.chipAll);
        Chip chipWaiting = getView().findViewById(R.id.chipWaiting);
        Chip chipMeeting = getView().findViewById(R.id.chipMeeting);

        chipWaiting.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.addAll(filteredbackUpmLeadList);
                // Matching is a substring test. A state containing any of the words, such as
                // "reopened" containing "open", also passes.
                mLeadsList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("waiting"));
                newLeadList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("waiting"));
                // Notifies whichever adapter is current. The leads loaders build it over
                // mLeadsList, so the narrowed list shows without creating a new adapter.
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        chipMeeting.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.addAll(filteredbackUpmLeadList);
                mLeadsList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("meeting"));
                newLeadList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("meeting"));
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        chipBooked.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.addAll(filteredbackUpmLeadList);
                mLeadsList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("booked"));
                newLeadList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("booked"));
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        chipSealed.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.addAll(filteredbackUpmLeadList);
                mLeadsList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("sealed"));
                newLeadList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("sealed"));
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        chipPotential.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.addAll(filteredbackUpmLeadList);
                mLeadsList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("potential"));
                newLeadList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("potential"));
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        chipOpen.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.addAll(filteredbackUpmLeadList);
                mLeadsList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("open"));
                newLeadList.removeIf(leads_state -> !leads_state.getMstate_LeadsItem().toLowerCase().contains("open"));
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
        chipAll.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                mLeadsList.clear();
                filteredList.clear();
                filteredList.addAll(backUpmLeadsList);
                mLeadsList.addAll(backUpmLeadsList);
                newLeadList.addAll(filteredbackUpmLeadList);
                mLeadsAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Campaign refresh used by swipe-to-refresh when no leads are open. It posts the email and
     * password from the arguments bundle and reads the "campaigns" object from the reply. The
     * campaign list is cleared before parsing and rebuilt with ids from 1, and the spinner is
     * stopped on both success and error.
     */
    private void loadData() {
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "_updated_login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                mCampaignList.clear();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);

                    JSONObject campaigns = jsonObject.getJSONObject("campaigns");

                    JSONArray details = campaigns.getJSONArray("agent_campaigns");
                    int listingid = 1;
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_listings = details.getJSONObject(i);
                        String camp_name = details_listings.getString("camp_name");
                        String camp_state = details_listings.getString("camp_state");
                        String camp_id = details_listings.getString("camp_id");
                        String leads_no = details_listings.getString("leads_no");
                        mCampaignList.add(new CampaignItem(String.valueOf(listingid++),
                                camp_name, leads_no, camp_state, camp_id, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""));
                    }
                    mListingAdapter = new Listing_Adapter(getContext(), mCampaignList);
                    chooserRecyclerView.setAdapter(mListingAdapter);
                    if (!mCampaignList.isEmpty()) {
                        mListingAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    mListingAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getContext(),"No Network!", Toast.LENGTH_LONG).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            //here we pass params
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // extras must be non-null here, since getString is called on it directly when the
                // body is built.
                params.put("email", extras.getString("email"));
                params.put("password", extras.getString("password"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Binds the three mode buttons. States reloads the states, Campaigns reloads the campaigns and
     * Tags reloads the tags. Each handler sets the mode flags and container visibility at once,
     * and the request's reply fills the list afterwards.
     */
    public void toggleBehaviour(){
        buttonStates.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is queued before the flags change. Its reply only refills the states
                // list and does not read the flags.
                getLeadStates();
                isAtState = true;
                isAtCampaign = false;
                isAtTags = false;
                filtered = false;
                leadsOpen = false;
                relative_lead_states.setVisibility(View.VISIBLE);
                linearLayoutlistinglead.setVisibility(View.GONE);
                relative_lead_tags.setVisibility(View.GONE);
                listingNamed.setVisibility(View.GONE);
                linearLayoutLeadsRecycle.setVisibility(View.GONE);
                txtfilterResults.setVisibility(View.GONE);
                btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                editSearchCampaigns.setVisibility(View.VISIBLE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                extFabAddTag.setVisibility(View.VISIBLE);
                addLeadFab.setVisibility(View.VISIBLE);
            }
        } );

        buttonCampaigns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isAtCampaign = true;
                isAtState = false;
                isAtTags = false;
                // Campaign mode reuses the loaded campaigns and refreshes them. The add buttons
                // keep whatever visibility they already had.
                updateCampaigns();
                relative_lead_states.setVisibility(View.GONE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.VISIBLE);
                linearLayoutlistinglead.setVisibility(View.VISIBLE);
                linearLayoutLeadsRecycle.setVisibility(View.GONE);
                relative_lead_tags.setVisibility(View.GONE);
                leadsOpen = false;
                filtered = false;
            }
        } );

        buttonTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLeadTags();
                isAtTags = true;
                isAtCampaign = false;
                isAtState = false;
                relative_lead_states.setVisibility(View.GONE);
                linearLayoutlistinglead.setVisibility(View.GONE);
                relative_lead_tags.setVisibility(View.VISIBLE);
                listingNamed.setVisibility(View.GONE);
                linearLayoutLeadsRecycle.setVisibility(View.GONE);
                txtfilterResults.setVisibility(View.GONE);
                btnfilterLeadsFromCampaigns.setVisibility(View.VISIBLE);
                editSearchCampaigns.setVisibility(View.VISIBLE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                extFabAddTag.setVisibility(View.VISIBLE);
                addLeadFab.setVisibility(View.VISIBLE);
                filtered = false;
                leadsOpen = false;
            }
        } );
    }


    /**
     * Loads the agent's lead states from get_lead_states.php. Each entry in "cycle" gives a
     * cycle_name and a lead count. The list is cleared and refilled in place, and the adapter
     * created in onViewCreated is set again.
     */
    public void getLeadStates() {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Loading States..");
        pd.show();

        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "get_lead_states.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                leadStates.clear();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray details = jsonObject.getJSONArray("cycle");
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_listings = details.getJSONObject(i);
                        String cycle_name = details_listings.getString("cycle_name");
                        String leads_no = details_listings.getString("leads");

                        leadStates.add(new LeadState(cycle_name, leads_no));
                    }
                    recyclerviewLeadStates.setAdapter(leads_state_adapter);

                    // The click listener is attached only when at least one state exists.
                    if (!leadStates.isEmpty()) {
                        leads_state_adapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    try{
                        leads_state_adapter.notifyDataSetChanged();
                    }catch (NullPointerException ignored){

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }
    /**
     * State rows shown by leads_state_adapter. onItemLeadStateClicks reads the tapped row's state
     * name from this list.
     */
    private ArrayList<LeadState> leadStates;

    @Override
    public void onItemLeadStateClicks(int position){
        leadsOpen = true;
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();
        RM.removeButton("buttonR");
        String state = leadStates.get(position).getState_name();
        reloadLeads = () -> getLeadsWithStates(state);
        getLeadsWithStates(state);
    }

    /**
     * Loads the leads in one state from get_leads_with_state.php. Every returned lead is kept and
     * numbered from 1, and each goes into both mLeadsList and the backup. The chip bar and the
     * filter-options button are hidden before the request, so state chips are not offered on a
     * list that is already one state.
     */
    private void getLeadsWithStates(final String state) {
        horizontalScrollView.setVisibility(View.GONE);
        btnFilterOptions.setVisibility(View.GONE);
        linearLayoutfilterLeads.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "get_leads_with_state.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                mLeadsList.clear();
                // The backup is replaced along with the visible list, so a later search narrows
                // only this state's leads.
                backUpmLeadsList.clear();

                mRecyclerView.removeAllViews();

                editSearch.setVisibility(View.VISIBLE);

                linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                linearLayoutlistinglead.setVisibility(View.GONE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                editSearchCampaigns.setVisibility(View.GONE);
                btnfilterLeadsFromCampaigns.setVisibility(View.GONE);
                relative_lead_states.setVisibility(View.GONE);

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);
                    JSONObject leads = jsonObject.getJSONObject("leads");
                    JSONArray details = leads.getJSONArray("agent_leads");

                    // i1 counts from 1 in reply order, and it is the number shown for each lead.
                    int i1 = 0;
                    for (int i = 0; i < details.length(); i++) {
                        i1 = i1 + 1;
                        JSONObject details_listings = details.getJSONObject(i);
                        String lookfor = details_listings.getString("in_lookfor");
                        String in_fname = details_listings.getString("in_fname");
                        String in_state = details_listings.getString("in_state");

                        String in_id = details_listings.getString("in_id");
                        String listing_name = details_listings.getString("in_listing");
                        String contact = details_listings.getString("in_phone");
                        String email = details_listings.getString("in_email");
                        String camp_name = details_listings.getString("camp_name");
                        String location = details_listings.getString("location");
                        String budget = details_listings.getString("budget");
                        String type = details_listings.getString("type");
                        String quiet_days = details_listings.getString("quiet days");

                        String in_message = details_listings.getString("in_message");
                        backUpmLeadsList.add(new LeadsItem(String.valueOf(i1), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));

                        mLeadsList.add(new LeadsItem(String.valueOf(i1), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                    }
                    mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);
                    mRecyclerView.setAdapter(mLeadsAdapter);

                    if (!mLeadsList.isEmpty()) {
                        mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    try {
                        mLeadsAdapter.notifyDataSetChanged();
                    } catch (NullPointerException ignored){

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                hashMap.put("state", state);
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Loads the agent's tags from get_lead_tags.php. Each "tags" entry gives an id, a name and a
     * lead count. The list is refilled in place, and the adapter created in onViewCreated is set
     * again.
     */
    public void getLeadTags() {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Loading Tags..");
        pd.show();

        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "get_lead_tags.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                leadTags.clear();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                    JSONArray details = jsonObject.getJSONArray("tags");
                    for (int i = 0; i < details.length(); i++) {
                        JSONObject details_listings = details.getJSONObject(i);
                        String tag_name = details_listings.getString("tag_name");
                        String tag_leads = details_listings.getString("leads");
                        String tag_id = details_listings.getString("tag_id");

                        leadTags.add(new LeadTags(tag_id, tag_name, tag_leads));
                    }
                    recyclerviewLeadTags.setAdapter(leads_tags_adapter);

                    if (!leadTags.isEmpty()) {
                        leads_tags_adapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    try{
                        leads_tags_adapter.notifyDataSetChanged();
                    } catch (NullPointerException ignored){

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

    /**
     * Tag rows shown by leads_tags_adapter. onItemLeadTagsClicks reads the tapped row's tag_id
     * from this list.
     */
    ArrayList<LeadTags> leadTags;

    @Override
    public void onItemLeadTagsClicks(int position){
        leadsOpen = true;
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();
        RM.removeButton("buttonR");
        String tag_id = leadTags.get(position).getTag_id();
        reloadLeads = () -> getLeadsWithTags(tag_id);
        getLeadsWithTags(tag_id);
    }

    /**
     * Like getLeadsWithStates but for get_leads_with_tag.php with a tag_id. Here the chip bar
     * stays visible so the agent can narrow tagged leads by state, and both the states and tags
     * containers are hidden when the reply arrives.
     */
    private void getLeadsWithTags(final String tag_id) {
        horizontalScrollView.setVisibility(View.VISIBLE);
        btnFilterOptions.setVisibility(View.GONE);
        linearLayoutfilterLeads.setVisibility(View.GONE);
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "get_leads_with_tag.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                swipeRefreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                mRecyclerView.removeAllViews();
                mLeadsList.clear();
                backUpmLeadsList.clear();

                editSearch.setVisibility(View.VISIBLE);

                linearLayoutLeadsRecycle.setVisibility(View.VISIBLE);
                linearLayoutlistinglead.setVisibility(View.GONE);
                relativeLayoutlinearlistingleadTitle.setVisibility(View.GONE);
                editSearchCampaigns.setVisibility(View.GONE);
                btnfilterLeadsFromCampaigns.setVisibility(View.GONE);
                relative_lead_states.setVisibility(View.GONE);
                relative_lead_tags.setVisibility(View.GONE);

                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);
                    JSONObject leads = jsonObject.getJSONObject("leads");
                    JSONArray details = leads.getJSONArray("agent_leads");

                    int i1 = 0;
                    for (int i = 0; i < details.length(); i++) {
                        // Leads are numbered from 1 in reply order. The backup and visible lists
                        // get separate objects, so chips and search can narrow mLeadsList and
                        // later restore it.
                        i1 = i1 + 1;
                        JSONObject details_listings = details.getJSONObject(i);
                        String lookfor = details_listings.getString("in_lookfor");
                        String in_fname = details_listings.getString("in_fname");
                        String in_state = details_listings.getString("in_state");

                        String in_id = details_listings.getString("in_id");
                        String listing_name = details_listings.getString("in_listing");
                        String contact = details_listings.getString("in_phone");
                        String email = details_listings.getString("in_email");
                        String camp_name = details_listings.getString("camp_name");
                        String location = details_listings.getString("location");
                        String budget = details_listings.getString("budget");
                        String type = details_listings.getString("type");
                        String quiet_days = details_listings.getString("quiet days");

                        String in_message = details_listings.getString("in_message");
                        backUpmLeadsList.add(new LeadsItem(String.valueOf(i1), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));


                        mLeadsList.add(new LeadsItem(String.valueOf(i1), in_id, camp_name, contact, in_fname, in_state, listing_name, email, location, budget, type, quiet_days, String.valueOf(totalFollowUps), in_message));
                    }
                    mLeadsAdapter = new Leads_Adapter(getContext(), mLeadsList);
                    mRecyclerView.setAdapter(mLeadsAdapter);
                    if (!mLeadsList.isEmpty()) {
                        mLeadsAdapter.setOnItemClickListener(Fragment_Leads.this);
                    }
                    try {
                        mLeadsAdapter.notifyDataSetChanged();
                    } catch (NullPointerException ignored){

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),"No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(),"Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(),"Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(),"Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),"Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("agent_id", activity.sendAgentID());
                hashMap.put("tag_id", tag_id);
                return hashMap;
            }
            @Override
            public Map<String, String> getHeaders() {
                Map<String,String> params = new HashMap<>();
                params.put("Authorization", "Bearer "+ SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token",""));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(0,1,1f));
        queue.add(request);
    }

}
