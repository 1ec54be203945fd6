/*
 * Dialog fragment that lets an agent edit one lead, add contact persons to it and attach or detach
 * tags, all through Volley POST requests. onCreateDialog reads the lead from the fragment
 * arguments, fills the form and starts the loads for listing types, the lead's contacts and its
 * tags. onStart then takes over the positive button, so a click runs a check and a request instead
 * of closing the dialog. The contacts toggle sets isAtContacts, and that flag decides whether the
 * button posts the lead update or the new contact cards. Contact cards are built at runtime with
 * sequential view ids, and removedIds with checker maps deleted cards back to their field ids
 * before submission. Every request carries a bearer token from encrypted shared preferences, and
 * results are reported through toasts or status text.
 */
package com.qualator.megna;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;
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
import com.eyalbira.loadingdots.LoadingDots;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the lead edit form, the contacts pane and the tag list in one AlertDialog, and receives
 * tag-row clicks from RelatedTagsAdapter through onAddbuttonClicked. The host activity must be an
 * Agent_Profile, since onCreateDialog casts it to read the agent id and the campaign list.
 */
public class EditLeadsDialog extends AppCompatDialogFragment implements RelatedTagsAdapter.OnItemClickListener{
    EditText clientName,editName,editMobile,editEmail,editTitle,phone,email,clientMessage,clientLocation,clientBudget;
    AutoCompleteTextView spinner_campaign,spinner_project;
    ScrollView scrollViewEdit,scrollViewContacts;
    View view;
    EditLeadsDialog.UpdateLeads updateLeadsTarget;
    RequestQueue queue;
    Agent_Profile activityAgent;
    LinearLayout parent_linearLayout;
    String budget;
    String newLeadUrl;
    AlertDialog.Builder builder;
    String location;
    TextView textWarning,txtleadName,text_campaignNameEditlead,txtDuplicate,txtIndicatingTags;
    List<ContactsItem> contactsListItem;
    List<RelatedTagItem> relatedTagItems;
    ContactsListsAdapter contactsListsAdapter;
    RelatedTagsAdapter relatedTagsAdapter;
    MaterialButtonToggleGroup toggleGroup;
    List<String> spinner_campaign_Array,spinner_project_Array,arrayListingType;
    RecyclerView recyclercontactsLists,recyclerRelatedTags;
    /**
     * Field ids read during the last contacts submit; a successful contact reply blanks each of
     * them. It is cleared at the start of every submit.
     */
    List<Integer> idsInt;
    LoadingDots loadingDoats;
    Bundle extras;
    MaterialButton btn_create_new_row;
    String lead_id,listing_type="";
    private String campaign_id,project_id;
    /**
     * lifecycleState becomes 3 once the dialog pauses or stops, which makes setSpinner_campaign
     * skip reloading campaigns. idEditTexts counts the field ids handed to runtime contact cards,
     * four per card starting at 1. idcardView is the id the next card's trash icon gets, starting
     * at 100 and rising by 100. So card n owns fields 4n-3 to 4n and trash id 100n.
     */
    int lifecycleState,idEditTexts=0,idcardView = 100;
    AlertDialog alertDialog;
    LinearLayout lin_scrollViewContacts,lin_layout_related,lin_tags, lin_update_details;
    StateVO stateVO;
    /**
     * Set by the toggle group; when true the positive button submits contact cards instead of the
     * lead update.
     */
    boolean isAtContacts = false;
    /**
     * Holds the trash-icon ids of deleted cards and, after checker runs, also the four field ids
     * of each such card. sendContactsDynamically skips every id found here. An id can appear more
     * than once, which the contains checks ignore.
     */
    ArrayList<Integer> removedIds;
    public static final String TAG = "EditLeadsDialog";
    Button subLead, btnShowTags;

    /**
     * Endpoint URLs are built from the shared base address when the fragment instance is created.
     */
    String getContactsUrl = CentralizedCompanyUrls.getResponseData() + "get_contacts.php";
    String getRelatedTagsUrl = CentralizedCompanyUrls.getResponseData() + "get_related_tags.php";
    String getUnRelatedTagsUrl = CentralizedCompanyUrls.getResponseData() + "get_unrelated_tags.php";
    String addLeadToTagTagsUrl = CentralizedCompanyUrls.getResponseData() + "add_lead_to_tag.php";
    String removeLeadFromTagUrl = CentralizedCompanyUrls.getResponseData() + "remove_lead_from_tag.php";
    Boolean isTagsShowing = false;
    /**
     * The framework recreates fragments through a public no-argument constructor, so all lead data
     * arrives through the arguments bundle instead.
     */
    public EditLeadsDialog(){}

    /**
     * Builds the dialog: inflates the layout, binds views, reads the lead from the arguments and
     * fires the network loads. The arguments must be present and carry lead_id, campaign_name and
     * lead_name. The view fields assigned here are used by every later method, so nothing else may
     * run before this.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        builder = new AlertDialog.Builder(getActivity());

        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();

        view = inflater.inflate(R.layout.editleadsdialog, null);

        final Animation myAnim = AnimationUtils.loadAnimation(getContext(), R.anim.custom_anim);
        view.setAnimation(myAnim);
        view.startAnimation(myAnim);

        // The Cancel button's empty listener still closes the dialog through AlertDialog's default
        // handling. The UPDATE listener is only a placeholder so that the button exists.
        builder.setView(view)
                // Add action buttons
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                })
                .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // handled in onStart so the dialog is not closed automatically
                    }
                });

        //initialize views
        clientName = view.findViewById(R.id.editClientNameyEditLeads);
        phone = view.findViewById(R.id.editPhoneyEditLeads);
        email = view.findViewById(R.id.editEmailyEditLeads);
        clientMessage = view.findViewById(R.id.editMessageyEditLeads);
        spinner_campaign = view.findViewById(R.id.spinnerCampaignyEditLeads);
        spinner_project = view.findViewById(R.id.spinnerProjectyEditLeads);

        // One request queue per dialog; every request in this class goes through it.
        queue = Volley.newRequestQueue(getContext());

        activityAgent = ((Agent_Profile) getActivity());
        clientLocation = view.findViewById(R.id.editLocationayEditLeads);
        clientBudget = view.findViewById(R.id.editBudgetyEditLeads);
        txtleadName = view.findViewById(R.id.textleadnameEditLead);
        text_campaignNameEditlead = view.findViewById(R.id.text_campaignNameEditlead);
        // updateLead.php receives the edited lead fields from submitLead.
        newLeadUrl = CentralizedCompanyUrls.getResponseData() + "updateLead.php";
        textWarning = view.findViewById(R.id.textWarning);

        toggleGroup = view.findViewById(R.id.toggleGroup);
        scrollViewEdit = view.findViewById(R.id.scrollViewEdit);
        scrollViewContacts = view.findViewById(R.id.scrollViewContacts);
        btn_create_new_row =  view.findViewById(R.id.btn_create_new_row);
        txtDuplicate = view.findViewById(R.id.txtDuplicate);
        removedIds = new ArrayList<>();

        //get data from the previous fragment
        extras = getArguments();
        // lead_id is sent with every contact, tag and update request, so the arguments must supply
        // it.
        lead_id = extras.getString("lead_id");
        //get the campaign name associated with this particular lead to be edited
        text_campaignNameEditlead.setText(extras.getString("campaign_name"));
        txtleadName.setText(extras.getString("lead_name"));
        idsInt = new ArrayList<>();

        //initiate and connect the loader object,the list(ArrayList) ,the recyclerview and its adapter!
        recyclercontactsLists  = view.findViewById(R.id.recyclercontactsLists);
        recyclercontactsLists.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerRelatedTags = view.findViewById(R.id.recyclerRelatedTags);
        recyclerRelatedTags.setLayoutManager(new LinearLayoutManager(getContext()));

        // The response handlers clear and refill these same list objects after they are passed to
        // the adapters, and never reassign them.
        contactsListItem = new ArrayList<>();
        relatedTagItems = new ArrayList<>();

        contactsListsAdapter = new ContactsListsAdapter(getContext(),contactsListItem);
        relatedTagsAdapter = new RelatedTagsAdapter(getContext(), relatedTagItems);

        loadingDoats = view.findViewById(R.id.loadingDoats);

        //tag starts
        lin_layout_related = view.findViewById(R.id.lin_layout_related);
        lin_tags = view.findViewById(R.id.lin_tags);
        btnShowTags = view.findViewById(R.id.btnShowTags);

        lin_update_details = view.findViewById(R.id.lin_update_details);

        //indicate unrelated tags
        txtIndicatingTags = view.findViewById(R.id.txtIndicatingTags);

        //tag ends

        //set views from arguments
        setViews();

        //Initialize this arraylist
        arrayListingType = new ArrayList<>();

        //set up the two dropdowns
        setSpinner_campaign();
        // Starts the listing-type request. The project dropdown is filled when the reply arrives,
        // after setViews has already filled the text fields.
        setSpinner_project();

        //show contacts
        toggleBehaviour();

        //show tags
        toggleTags();

        //get contacts lists
        getContacts();

        //get tags
        getNonRelatedTags();

        //create new row dynamically
        btn_create_new_row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Each click adds one empty contact card until the id limit in
                    // createLayoutDynamically is reached.
                    createLayoutDynamically();

            }
        });

        // The positive button only exists once the dialog is shown, so its click handling is
        // attached in onStart rather than here.
        alertDialog = builder.create();

        return alertDialog;
    }

    /**
     * Switches between the edit form and the contacts pane. Besides swapping the visible scroll
     * view, it sets isAtContacts, which onStart's button handler reads, and relabels the positive
     * button SUBMIT or UPDATE to match.
     */
    public void toggleBehaviour(){
        toggleGroup.addOnButtonCheckedListener(new MaterialButtonToggleGroup.OnButtonCheckedListener() {
            @Override
            public void onButtonChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
                AlertDialog dialog = null;
                switch (checkedId){
                    case R.id.buttonContacts:
                        isAtContacts = true;
                        scrollViewEdit.setVisibility(View.GONE);
                        scrollViewContacts.setVisibility(View.VISIBLE);
                        // getDialog returns null when no dialog exists, so the relabel is guarded.
                        dialog = (AlertDialog) getDialog();
                        if(dialog != null) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("SUBMIT");

                        }
                        break;
                    case R.id.buttonEdit:
                        isAtContacts = false;
                        scrollViewEdit.setVisibility(View.VISIBLE);
                        scrollViewContacts.setVisibility(View.GONE);
                        dialog = (AlertDialog) getDialog();
                        if(dialog != null) {
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText("UPDATE");
                        }
                        break;
                    default:
                        break;

                }

            }
        });
    }

    /**
     * Posts the edited lead, showing a progress dialog until the reply arrives. The reply string
     * goes to sendResult before parsing, so the target fragment receives it even when success is
     * false or the JSON is malformed. On success the contact fields are then blanked. Network
     * failures map to one toast per Volley error type, shown only while the fragment still has a
     * context.
     */
    public void submitLead(){

        final ProgressDialog loading = new ProgressDialog(getContext());
        loading.setMessage("Updating...");
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, newLeadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.dismiss();
                // sendResult dismisses the dialog when a target fragment is set, so in that case
                // the field clearing below acts on a dialog that is already closing.
                sendResult(response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws when success is missing, which lands in the catch with no
                    // toast.
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(activityAgent, "Recorded", Toast.LENGTH_SHORT).show();
                        // Only the four contact fields are blanked; location and budget keep their
                        // text.
                        email.setText("");
                        phone.setText("");
                        clientMessage.setText("");
                        clientName.setText("");

                    } else {
                        Toast.makeText(activityAgent, "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                if(getContext() != null) {
                    // TimeoutError and NoConnectionError are checked first. NoConnectionError is a
                    // subclass of NetworkError, so the later NetworkError branch only sees other
                    // network failures.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                // Form fields are read when Volley builds the body, not when submitLead is called.
                // Whitespace is stripped from the email the same way validate does, project_id is
                // always sent as 0, and words is passed through unchanged from the arguments.
                Map<String, String> params = new HashMap<>();

                    params.put("client_name", clientName.getText().toString());
                    params.put("email", email.getText().toString().replaceAll("\\s",""));
                    params.put("phone", phone.getText().toString());
                    params.put("message", clientMessage.getText().toString());
                    params.put("project_id", "0");
                    params.put("location_spec", clientLocation.getText().toString());
                    params.put("budget_spec", clientBudget.getText().toString());
                    params.put("agent_id", activityAgent.sendAgentID());
                    params.put("lead_id",lead_id);
                    params.put("words", extras.getString("words"));

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                // Each request reads the token at send time from encrypted shared preferences and
                // falls back to an empty token string when none is stored.
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };

        // Add the request to the RequestQueue.

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The retry policy set just above uses a zero initial timeout with Volley's default retry
        // count and backoff multiplier; every request in this class is configured the same way.
        queue.add(stringRequest);
    }
    /**
     * Hands the server reply to the target fragment through onActivityResult with RESULT_OK and
     * the request code it was registered with, then closes the dialog. With no target fragment it
     * returns early and the dialog stays open.
     */
    private void sendResult(String info){

        if (getTargetFragment() == null)
            return;
        Intent info_result_intent = Fragment_Leads.newIntent(info);
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, info_result_intent);

        dismiss();
    }

    /**
     * Fills the campaign dropdown. getCampaign rebuilds the list only while lifecycleState is not
     * 3. After a pause or stop the previously built list is reused, so spinner_campaign_Array must
     * have been built at least once by then.
     */
    public void setSpinner_campaign(){
        if(lifecycleState != 3)
            getCampaign();
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, spinner_campaign_Array);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_campaign.setAdapter(spinnerAdapter);
    }

    public void setSpinner_project(){

        getSpinnerProjectType();

    }

    /**
     * Rebuilds the campaign names from the JSON array the activity provides, taking each element's
     * camp_name. The placeholder is always added first, so dropdown index 0 is never a real
     * campaign. A JSON error stops the loop and keeps the entries added so far.
     */
    private void getCampaign(){

        spinner_campaign_Array = new ArrayList<>();
        spinner_campaign_Array.add("Select Campaign");

        try {
            JSONArray campaigns = new JSONArray(activityAgent.sendCampaignsToNewLeads());
            for(int i = 0; i < campaigns.length(); i++) {
                JSONObject campaignObject = campaigns.getJSONObject(i);
                String campName = campaignObject.getString("camp_name");
                spinner_campaign_Array.add(campName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private boolean validate(){
        String _email = email.getText().toString().replaceAll("\\s","");
        String _phone = phone.getText().toString();

        boolean valid = true;

        if (!_email.isEmpty() && !Patterns.EMAIL_ADDRESS.matcher(_email).matches()) {
            email.setError("enter a valid email address");
            valid = false;
        } else {
            email.setError(null);
        }

        //check that any one value has been filled!
        if(_email.isEmpty() && _phone.isEmpty()){
            textWarning.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            textWarning.setVisibility(View.GONE);
        }

        return valid;
    }

    /**
     * Callback type that onAttach casts the target fragment to.
     */
    interface UpdateLeads{
        void sendUpdatedData(String data);
    }

    /**
     * Marks the dialog as paused, so a later setSpinner_campaign keeps the existing campaign list;
     * onStop sets the same state.
     */
    @Override
    public void onPause() {
        super.onPause();
        lifecycleState = 3;
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycleState = 3;
    }

    /**
     * Adapter callback for a tag row. The row's isTagged flag decides whether the click removes
     * the lead from the tag or adds it, and both paths reload the tag list on success.
     */
    @Override
    public void onAddbuttonClicked(int position) {
        RelatedTagItem relatedTagItem = relatedTagItems.get(position);
        if(relatedTagItem.getTagged()){
            Toast.makeText(getContext(), "Removing...", Toast.LENGTH_SHORT).show();
            remove_lead_from_tag(relatedTagItem.getTag_id());
        }else{
            add_lead_to_tag(relatedTagItem.getTag_id());
        }
    }

    /**
     * The target fragment must implement UpdateLeads. A wrong type is rethrown with a user-facing
     * message, while a missing target casts to null without error.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try{
            updateLeadsTarget = (UpdateLeads) getTargetFragment();
        } catch(ClassCastException e){
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }

    /**
     * Loads the listing types into the project dropdown. Names are appended to arrayListingType
     * without clearing it first, so the list grows each time this runs. The dropdown text is then
     * set to the lead's current type from the arguments, with filtering off so the suggestion list
     * does not pop open.
     */
    private void getSpinnerProjectType() {
        String getSpinnerProjectsUrl = CentralizedCompanyUrls.getResponseData() + "getListingType.php";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getSpinnerProjectsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("type");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject proObj = jsonArray.getJSONObject(i);
                        String type_name = proObj.getString("type_name");
                        arrayListingType.add(type_name);
                    }

                    // The reply can arrive after the fragment is detached, when getContext returns
                    // null and no adapter can be built.
                    if(getContext() != null){
                        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, arrayListingType);
                        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_project.setAdapter(typeAdapter);
                        spinner_project.setText(extras.getString("type","") , false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // The request has no body fields; only the authorization header goes with it.
                return new HashMap<>();
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Returns false with a toast when no listing types have loaded, and false when both budget and
     * location are blank. One of the two being filled is enough, so a budget with an empty
     * location passes.
     */
    private boolean checkValues(){

        if(!arrayListingType.isEmpty()){

            if(clientBudget.getText().toString().equals("") && clientLocation.getText().toString().equals(""))
                return false;
        }else{
            Toast.makeText(getContext(),"Fill all fields",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Prefills the form. The message comes from the field on the Fragment_Leads instance; the rest
     * comes from the arguments, with an empty string for any missing key.
     */
    private void setViews(){
        //get message that was sent to the view
        String lead_message = Fragment_Leads.getInstance().lead_message;

        clientMessage.setText(lead_message);
        clientName.setText(extras.getString("lead_name",""));

        phone.setText(extras.getString("phone",""));
        email.setText(extras.getString("email",""));

        clientLocation.setText(extras.getString("location",""));
        clientBudget.setText(extras.getString("budget",""));
    }

    /**
     * Sizes the window to wrap its content in width and fill the height, then installs the
     * positive button's handler. super.onStart shows the dialog, and getButton returns a button
     * only after that, which is why this runs here and after the super call.
     */
    @Override
    public void onStart() {
        super.onStart();
        final AlertDialog dialog = (AlertDialog) getDialog();
        if(dialog != null)
        {
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);

            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In the contacts pane the cards are sent without the form check; in the edit
                    // pane nothing is sent unless validate passes.
                    if(isAtContacts){
                        sendContactsDynamically();
                    }
                    else if(validate()){
                        // The dialog stays open until the reply has been passed to the target
                        // fragment (sendResult dismisses it).
                        submitLead();
                    }

                }
            });

        }

    }

    /**
     * Adds one contact card with Name, Mobile, Email and Title fields and a trash icon. Field ids
     * continue from idEditTexts, and sendContactsDynamically tells the fields apart by their hint
     * text, so the hints and the four-field order must stay in step with it. Once idEditTexts
     * reaches 44, after eleven cards, no card is added and the limit message is shown instead.
     */
    private void createLayoutDynamically(){

        if(idEditTexts<44) {

            if(getContext() != null){
                // The container is looked up only while a context is available.
                lin_scrollViewContacts = view.findViewById(R.id.lin_scrollViewContacts);
            }

            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.weight = 1;
            LinearLayout.LayoutParams editTextLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            editTextLayoutParam.rightMargin = 10;
            editTextLayoutParam.weight = 1;


            final LinearLayout linearLayout = new LinearLayout(getContext());

            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setWeightSum(1);
            linearLayout.setLayoutParams(linearLayoutParam);

            //create contact person name editText
            idEditTexts+=1;
            // Each field takes the next id, so the first card's four fields get 1, 2, 3 and 4. The
            // random UUID tag differs for every field.
            editName = new EditText(getContext());
            editName.setTextSize(15);
            editName.setInputType(InputType.TYPE_CLASS_TEXT);
            editName.setId(idEditTexts);
            editName.setTag(UUID.randomUUID().toString());
            editName.setHint("Name");
            LinearLayout.LayoutParams nameLinearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            TextInputLayout layoutName = new TextInputLayout(getContext());
            LinearLayout.LayoutParams layoutParamsName = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutName.setLayoutParams(layoutParamsName);
            layoutName.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

            layoutName.setPadding(10,10,10,10);
            layoutName.setHint("Name");

            linearLayout.addView(editName);

            idEditTexts+=1;
            TextInputLayout layoutMobile = new TextInputLayout(getContext());
            editMobile = new EditText(getContext());
            editMobile.setTextSize(15);
            editMobile.setInputType(InputType.TYPE_CLASS_PHONE);
            editMobile.setId(idEditTexts);
            editMobile.setTag(UUID.randomUUID().toString());
            editMobile.setHint("Mobile");
            layoutMobile.setLayoutParams(layoutParamsName);
            layoutMobile.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

            layoutMobile.setPadding(10,10,10,10);
            layoutMobile.setHint("Mobile");

            linearLayout.addView(editMobile);

            idEditTexts+=1;
            TextInputLayout layoutEmail = new TextInputLayout(getContext());
            editEmail = new EditText(getContext());
            editEmail.setTextSize(15);
            editEmail.setInputType(InputType.TYPE_CLASS_TEXT);
            editEmail.setId(idEditTexts);
            editEmail.setTag(UUID.randomUUID().toString());
            editEmail.setHint("Email");
            layoutEmail.setLayoutParams(layoutParamsName);
            layoutEmail.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

            layoutEmail.setPadding(10,10,10,10);
            layoutEmail.setHint("Email");

            linearLayout.addView(editEmail);

            idEditTexts+=1;
            TextInputLayout layoutTitle = new TextInputLayout(getContext());
            editTitle =  new EditText(getContext());
            editTitle.setTextSize(15);
            editTitle.setInputType(InputType.TYPE_CLASS_TEXT);
            editTitle.setId(idEditTexts);
            editTitle.setTag(UUID.randomUUID().toString());
            editTitle.setHint("Title");
            layoutTitle.setLayoutParams(layoutParamsName);
            layoutTitle.setBoxCornerRadii(8.0f,8.0f,8.0f,8.0f);
            layoutTitle.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);

            layoutTitle.setPadding(10,10,10,10);
            layoutTitle.setHint("Title");

            linearLayout.addView(editTitle);

            final ImageView removeCard = new ImageView(getContext());
            removeCard.setPadding(10,10,10,10);
            removeCard.setImageResource(R.drawable.ic_baseline_restore_from_trash_24);
            // The trash icon id encodes the card: 100 for the first card, 200 for the second, and
            // so on. checker relies on this to find the card's fields.
            removeCard.setId(idcardView);
            idcardView = idcardView + 100;

            linearLayout.addView(removeCard);

            final CardView cardview = new CardView(getContext());
            ViewGroup.LayoutParams cardViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            cardview.setLayoutParams(cardViewParams);
            cardview.setRadius(15); //set card corner radius
            cardview.setPadding(25,25,25,25); // set padding in pixels
            cardview.setCardBackgroundColor(Color.parseColor("#F5F5F5")); //set card background color
            cardview.setMaxCardElevation(30); //set card max elevation
            cardview.setMaxCardElevation(6);

            //add everything to the card!
            cardview.addView(linearLayout);

            View divider = new View(getContext());
            LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,20);
            divider.setLayoutParams(dividerLayout);
            divider.setBackgroundColor(Color.parseColor("#ffffff"));
            // A 20-pixel white spacer is added before each card; removing the card leaves the
            // spacer in place.
            lin_scrollViewContacts.addView(divider);

            //add card to the layout!
            lin_scrollViewContacts.addView(cardview);

            //remove card on click of the image view!
            removeCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the trash id is recorded here; checker expands it to the four field ids
                    // at submit time. The removed fields can no longer be found by id, which is
                    // why the submit loop must skip them.
                    removedIds.add(removeCard.getId());
                    lin_scrollViewContacts.removeView(cardview);
                }
            });

        }else{
            txtDuplicate.setText("Can only submit 10 new contacts at a time");
            Toast.makeText(getContext(),"Can only submit 10 new contacts at a time",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns an opaque colour whose red, green and blue are each drawn from 0 to 255.
     */
    public int getRandomColor() {
        Random rnd = new Random();
        return Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
    }

    /**
     * Posts one contact for this lead and reports the outcome in txtDuplicate. The contacts list
     * is reloaded as soon as any reply arrives, before the reply is parsed. On success the banner
     * turns green and every field in idsInt is blanked; otherwise the banner shows the server's
     * values field after "Duplicate for :". Because one request is sent per card, each successful
     * reply clears the fields of all submitted cards.
     */
    private void sendContact(final String name, final String email, final String mobile, final String title){
        txtDuplicate.setVisibility(View.GONE);
        final ProgressDialog progressContact = new ProgressDialog(getContext());
        progressContact.setMessage("Submitting");
        progressContact.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "add_leads_contacts.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                getContacts();
                progressContact.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if(jsonObject.getBoolean("success")){
                        txtDuplicate.setVisibility(View.VISIBLE);
                        txtDuplicate.setTextColor(Color.parseColor("#ffffff"));
                        txtDuplicate.setBackgroundColor(Color.parseColor("#006400"));
                        txtDuplicate.setText("Submitted Successfully");
                        scrollViewContacts.fullScroll(ScrollView.FOCUS_UP);

                        // idsInt holds only the ids of cards still on screen, so each lookup finds
                        // a field.
                        for(int id : idsInt){
                            EditText editText = view.findViewById(id);
                            editText.setText("");
                        }

                    }else{
                        txtDuplicate.setVisibility(View.VISIBLE);
                        txtDuplicate.setText("Duplicate for :" + jsonObject.getString("values"));
                        scrollViewContacts.fullScroll(ScrollView.FOCUS_UP);

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressContact.dismiss();
                // Failures show the raw Volley error text rather than the per-type messages
                // submitLead uses.
                Toast.makeText(activityAgent, error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                params.put("lead_id",lead_id);
                // user_id must be present in the arguments.
                params.put("user_id",extras.getString("user_id"));
                params.put("name",name);
                params.put("email",email);
                params.put("mobile",mobile);
                params.put("title",title);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Walks field ids 1 to idEditTexts, reads each surviving field by its hint, and sends a
     * contact when a card's fourth field is reached. checker runs first so that deleted cards'
     * field ids are already in removedIds. start marks the id that closes the current card and
     * moves ahead by four in both branches, keeping the boundaries aligned when a card is skipped.
     * Example: with three cards and the second deleted, ids 5 to 8 are skipped and contacts go out
     * at i = 4 and i = 12.
     */
    private void sendContactsDynamically(){

        checker();
        idsInt.clear();

        // x advances with i, so both always hold the same id.
        int x = 0;
        String name = "";
        String email = "";
        String mobile = "";
        String title = "";
        //id of the last field of the current card
        int start = 4;

        for(int i=1 ;i<= idEditTexts; i++){
           x+=1;

           if(!removedIds.contains(i)) {

               EditText editText = view.findViewById(x);

               // Every field ID read is kept so that a successful send can clear that field. The
               // list is emptied at each submit, so it holds only the fields of cards still shown.
               idsInt.add(x);

               // Fields are told apart by the hint text set in createLayoutDynamically.
               if (editText.getHint().equals("Name"))
                   name = editText.getText().toString();
               if (editText.getHint().equals("Mobile"))
                   mobile = editText.getText().toString();
               if (editText.getHint().equals("Email"))
                   email = editText.getText().toString();
               if (editText.getHint().equals("Title"))
                   title = editText.getText().toString();

               // The fourth field closes a card; for card n that is id 4n. A card whose four
               // fields are all empty sends nothing.
               if(i == start){

                   if(!name.equals("") || !email.equals("") || !mobile.equals("") || !title.equals("") )
                   sendContact(name,email,mobile,title);

                   start = i + 4;
               }

           }
           else{

               // A skipped card still moves the boundary on by four.
               if(i == start){

                   start = i + 4;
               }

           }



       }
    }

    /**
     * Maps each deleted card's trash id to its four field ids: trash id 100n means fields 4n-3 to
     * 4n, so 300 adds 9, 10, 11 and 12. Only trash ids 100 to 1100 are handled, which covers the
     * eleven cards createLayoutDynamically allows. Running it on every submit adds the same ids
     * again, which does not change the contains checks.
     */
    public void checker(){

        if(removedIds.contains(100)){
            //when the card view with ID = 100 is found to have been deleted, mark its four fields as removed
            int tempId = 1;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(200)){
            int tempId = 5;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(300)){
            int tempId = 9;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(400)){
            int tempId = 13;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(500)){
            int tempId = 17;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(600)){
            int tempId = 21;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(700)){
            int tempId = 25;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(800)){
            int tempId = 29;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(900)){
            int tempId = 33;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(1000)){
            int tempId = 37;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }
        if(removedIds.contains(1100)){
            int tempId = 41;
            for(int i = 0; i < 4; i++,tempId++){
                removedIds.add(tempId);
            }
        }


    }

    /**
     * Loads this lead's contacts into the contacts list, numbering them from 1 in reply order. The
     * loading dots are hidden only after a successful parse, so they stay visible after a parse or
     * network failure.
     */
    private void getContacts(){
        loadingDoats.setVisibility(View.VISIBLE);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getContactsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                contactsListItem.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("contacts");
                    JSONArray jsonArray = jsonObject1.getJSONArray("Mycontacts");

                    int counter = 0;

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                        //get contacts lists data
                        String contact_name = jsonObject2.getString("contact_name");
                        String contact_phone = jsonObject2.getString("contact_phone");
                        String contact_email = jsonObject2.getString("contact_email");
                        String contact_id = jsonObject2.getString("contact_id");
                        String contact_title = jsonObject2.getString("contact_title");
                        counter++;

                        // The counter becomes the serial shown for each row; for example the third
                        // contact in the array gets "3".
                        contactsListItem.add(new ContactsItem(String.valueOf(counter), contact_id, contact_name, contact_email, contact_phone, contact_title));


                    }
                    //set the recycler with data
                    recyclercontactsLists.setAdapter(contactsListsAdapter);
                    contactsListsAdapter.notifyDataSetChanged();

                    loadingDoats.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures show the raw Volley error text.
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("lead_id", lead_id);
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Builds the related-tags section by hand inside lin_layout_related rather than through an
     * adapter. The reply's Mytags object maps each key to an array of tags. Each tag becomes a
     * card with its name and an ADD or REMOVE button, and each key group ends with a "By :" line
     * and a divider. When all groups are drawn it chains into getNonRelatedTags.
     */
    private void getTags(){

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getRelatedTagsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Clearing both the list and the layout first keeps a repeated call from
                // duplicating rows.
                relatedTagItems.clear(); //clear the arraylist
                lin_layout_related.removeAllViews(); //clear the layout!

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObject1 = jsonObject.getJSONObject("Mytags");

                    //This is an object not an array so iterate through its keys
                    Iterator<String> keys = jsonObject1.keys();
                    while (keys.hasNext()) {
                        String currentKey = keys.next();
                        JSONArray jsonArray = jsonObject1.getJSONArray(currentKey);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                            String tag_name = jsonObject2.getString("tag_name");
                            String tag_id = jsonObject2.getString("tag_id");
                            Boolean isTagged = jsonObject2.getBoolean("isTagged");

                            //display tags, loop through this & add the layout
                            CardView cardView = new CardView(getContext());
                            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            linearLayoutParam.bottomMargin = 10;
                            cardView.setLayoutParams(linearLayoutParam);
                            cardView.setCardBackgroundColor(getResources().getColor(R.color.md_blue_400)); //set card background color

                            LinearLayout linearLayout = new LinearLayout(getContext());
                            LinearLayout.LayoutParams linearLayoutLayParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            linearLayout.setLayoutParams(linearLayoutLayParam);
                            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayout.setWeightSum(3);
                            linearLayout.setGravity(Gravity.CENTER);

                            final TextView textView2 = new TextView(getContext());
                            LinearLayout.LayoutParams linearLayoutParam2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
                            textView2.setLayoutParams(linearLayoutParam2);
                            textView2.setText(tag_name);
                            // The tag id is stored as the name view's id so the button listeners
                            // can read it back. tag_id must therefore parse as an integer.
                            textView2.setId(Integer.parseInt(tag_id));
                            textView2.setTextColor(getResources().getColor(R.color.white));
                            textView2.setPadding(15,5,5,5);

                            Button button = new Button(getContext());
                            LinearLayout.LayoutParams linearLayoutParam3 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                            button.setLayoutParams(linearLayoutParam3);
                            button.setTextColor(Color.parseColor("#ffffff"));

                            // The button's action follows the server's isTagged flag at the moment
                            // the row is drawn.
                            if(isTagged){
                                button.setBackgroundColor(Color.parseColor("#FF0000"));
                                button.setText("REMOVE - ");
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Toast.makeText(getContext(), "Removing...", Toast.LENGTH_SHORT).show();
                                        remove_lead_from_tag(String.valueOf(textView2.getId()));
                                    }
                                });
                            }else {
                                button.setBackgroundColor(Color.parseColor("#4CAF50"));
                                button.setText("+ ADD");
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        add_lead_to_tag(String.valueOf(textView2.getId()));
                                    }
                                });

                            }

                            linearLayout.addView(textView2);
                            linearLayout.addView(button);
                            cardView.addView(linearLayout);

                            lin_layout_related.addView(cardView);
                        }

                        //add the author name at the bottom!
                        TextView textView = new TextView(getContext());
                        textView.setTextColor(Color.parseColor("#000000"));
                        textView.setTypeface(null, Typeface.ITALIC);
                        // Only the text after the first colon is shown, so key "7:Sales" gives "By
                        // : Sales". A key with no colon leaves the line empty but still adds it.
                        int positionOfColon = currentKey.indexOf(":");
                        if(positionOfColon != -1){
                            textView.setText("By : " + currentKey.substring((positionOfColon + 1)));
                        }
                        lin_layout_related.addView(textView);

                        //separate next set of tags!
                        View divider = new View(getContext());
                        LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,4);
                        dividerLayout.topMargin = 20;
                        dividerLayout.bottomMargin = 20;
                        divider.setLayoutParams(dividerLayout);
                        divider.setBackgroundColor(getResources().getColor(R.color.colorGray));
                        lin_layout_related.addView(divider);

                    }
                    // Reloads the adapter-backed tag list after the manual section is drawn; a
                    // JSON error above skips this.
                    getNonRelatedTags();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("agent_id",activityAgent.sendAgentID());
                params.put("lead_id",lead_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);

    }

    /**
     * Loads the tag list shown through RelatedTagsAdapter, with a progress dialog until the reply
     * arrives. The list is cleared only after the reply parses as JSON, so a bad reply keeps the
     * old rows. The click listener is registered only when at least one tag arrived. On failure
     * the indicator text is given the error message.
     */
    private void getNonRelatedTags(){

        final ProgressDialog progressTags = new ProgressDialog(getContext());
        progressTags.setMessage("Please w...");
        progressTags.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, getUnRelatedTagsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressTags.dismiss();
                txtIndicatingTags.setVisibility(View.GONE);

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    relatedTagItems.clear();

                    JSONObject jsonObject1 = jsonObject.getJSONObject("tags");
                    JSONArray jsonArray = jsonObject1.getJSONArray("Mytags");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject2 = jsonArray.getJSONObject(i);

                        String tag_id = jsonObject2.getString("tag_id");
                        String tag_name = jsonObject2.getString("tag_name");
                        String tag_description = jsonObject2.getString("tag_description");
                        String tag_state = jsonObject2.getString("tag_state");
                        String tag_type = jsonObject2.getString("tag_type");
                        String tag_relation = jsonObject2.getString("tag_relation");
                        String author_id = jsonObject2.getString("author_id");
                        String post_date = jsonObject2.getString("post_date");
                        String author_name = jsonObject2.getString("author_name");

                        Boolean isTagged = jsonObject2.getBoolean("isTagged");

                        // The whole tag record is kept so that onAddbuttonClicked can read the tag
                        // id and isTagged by position.
                        relatedTagItems.add(new RelatedTagItem(tag_id, tag_name, tag_description, tag_state, tag_type, tag_relation, author_id, post_date, author_name, isTagged));

                    }
                    //set the recycler with data
                    recyclerRelatedTags.setAdapter(relatedTagsAdapter);
                    if(!relatedTagItems.isEmpty())
                        relatedTagsAdapter.setOnItemClickListener(EditLeadsDialog.this);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressTags.dismiss();
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                // The error text stays in the indicator until a later successful load hides it.
                txtIndicatingTags.setText(error.getLocalizedMessage() + "\nClose and try again!");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("agent_id",activityAgent.sendAgentID());
                params.put("lead_id",lead_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // This clears every cached response in this queue, not only the one for this URL.
        queue.getCache().clear();
        queue.add(stringRequest);

    }

    /**
     * Links the lead to a tag. The server's message is always shown, and when success is true the
     * tag list is reloaded so the row's button flips. Called from both the adapter callback and
     * the buttons built in getTags.
     */
    private void add_lead_to_tag(final String tag_id){
        final ProgressDialog progressAddTagRelation = new ProgressDialog(getContext());
        progressAddTagRelation.setMessage("Please wait...");
        progressAddTagRelation.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, addLeadToTagTagsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressAddTagRelation.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws when message is missing, so in that case success is not
                    // checked and the list is not reloaded.
                    Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                    boolean add_success = jsonObject.getBoolean("success");
                    if(add_success){
                        getNonRelatedTags();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressAddTagRelation.dismiss();
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                txtIndicatingTags.setText(error.getLocalizedMessage() + "\nClose and try again!");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("agent_id",activityAgent.sendAgentID());
                params.put("lead_id",lead_id);
                params.put("tag_id",tag_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Same flow as add_lead_to_tag against the remove endpoint, with the same params, the same
     * message toast and the same reload on success.
     */
    private void remove_lead_from_tag(final String tag_id){

        final ProgressDialog progressAddTagRelation = new ProgressDialog(getContext());
        progressAddTagRelation.setMessage("Please wait...");
        progressAddTagRelation.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, removeLeadFromTagUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressAddTagRelation.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(getContext(),jsonObject.getString("message"),Toast.LENGTH_SHORT).show();

                    boolean remove_success = jsonObject.getBoolean("success");
                    if(remove_success){
                        getNonRelatedTags();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressAddTagRelation.dismiss();
                Toast.makeText(getContext(),error.toString(),Toast.LENGTH_SHORT).show();
                txtIndicatingTags.setText(error.getLocalizedMessage() + "\nClose and try again!");
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("agent_id",activityAgent.sendAgentID());
                params.put("lead_id",lead_id);
                params.put("tag_id",tag_id);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String,String> headers  = new HashMap<>();
                headers.put("Authorization", "Bearer " + SharedPrefs.getEncryptedSharedPreferences(getContext()).getString("token", ""));
                return headers;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Show and hide switch for the tag panels. isTagsShowing starts false, so the first click
     * shows lin_tags and lin_layout_related and labels the button HIDE TAGS; the next click hides
     * both again.
     */
    private void toggleTags(){

        btnShowTags.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTagsShowing = !isTagsShowing;

                if(isTagsShowing){
                    btnShowTags.setText("HIDE TAGS");
                    lin_tags.setVisibility(View.VISIBLE);
                    lin_layout_related.setVisibility(View.VISIBLE);
                }
                else{
                    btnShowTags.setText("SHOW TAGS");
                    lin_tags.setVisibility(View.GONE);
                    lin_layout_related.setVisibility(View.GONE);
                }

            }
        });
    }

}
