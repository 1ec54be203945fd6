/*
 * Collects a new sales lead (client name, email, phone and message) together with a chosen
 * campaign and project, and POSTs it to the newlead.php script. The host activity must be an
 * Agent_Profile, which supplies the campaign JSON, the project JSON and the agent id; the fragment
 * fills both spinners from that data in onViewCreated. On submit, the fields are validated, each
 * spinner's selected name is mapped back to its id by scanning the same JSON, and the request is
 * sent. A true "success" flag in the reply clears the form.
 */
package com.qualator.megna;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as TextWatcher and editor-action listener for its own input fields once resizeViews
 * and setImeOptions register it.
 */
public class Fragment_New_Leads extends Fragment implements TextWatcher, TextView.OnEditorActionListener {
    View view;
    Spinner spinner_campaign;
    Spinner spinner_project;
    /**
     * Names shown in the spinners, kept in the same order as in the activity's JSON.
     */
    List<String> spinner_campaign_Array;
    List<String> spinner_project_Array;
    /**
     * Ids resolved from the current spinner selections just before each submit; when no name
     * matches, they keep their previous value.
     */
    private String campaign_id;
    private String project_id;
    Agent_Profile activityAgent;
    EditText clientName;
    EditText email;
    EditText phone;
    EditText clientMessage;
    Button subLead;
    TextView textwatchText;
    String newLeadUrl;
    RequestQueue queue;

    // Set to 3 once the fragment has been paused; the spinner data is then not reloaded
    int lifecycleState;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_new_leads, container, false);
        spinner_campaign = view.findViewById(R.id.spinner_campaign);
        spinner_project = view.findViewById(R.id.spinner_project);
        clientName = view.findViewById(R.id.clientName);
        email = view.findViewById(R.id.email);
        phone = view.findViewById(R.id.phone);
        clientMessage = view.findViewById(R.id.clientMessage);
        subLead = view.findViewById(R.id.subLead);
        textwatchText = view.findViewById(R.id.textwatchText);
        // The queue is created together with the view, so each recreated view gets a new queue.
        queue = Volley.newRequestQueue(getContext());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the host to be an Agent_Profile; any other activity throws
        // ClassCastException here.
        activityAgent = (Agent_Profile) getActivity();


        newLeadUrl = CentralizedCompanyUrls.getResponseData()+"newlead.php";

        // The spinners are filled synchronously from the activity's data; no network request is
        // involved.
        setSpinner_campaign();
        setSpinner_project();

        subLead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the live text preview before validation runs.
                textwatchText.setVisibility(View.GONE);
                if(validate()){

                    // Ids are resolved only after validation passes, at submit time, so they
                    // follow the user's latest selections.
                    onSpinnerSelect();
                    onSpinnerProjectSelect();
                    submitLead();
                }
            }
        });




    }

    public void submitLead(){
        // POSTs the form and expects a JSON object with a boolean "success": true clears the four
        // text fields, false shows a generic toast. The success path toasts through the activity,
        // while the error path uses getContext().
        StringRequest leadRequest = new StringRequest(Request.Method.POST, newLeadUrl ,new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                JSONObject leadJsonObject = null;

                try {
                    leadJsonObject = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or is neither a
                    // boolean nor a "true"/"false" string; the exception is only logged.
                    boolean isLead = leadJsonObject.getBoolean("success");

                    if(isLead){
                        Toast.makeText(activityAgent,"Recorded",Toast.LENGTH_SHORT).show();
                        email.setText("");
                        phone.setText("");
                        clientMessage.setText("");
                        clientName.setText("");
                    }
                    else {
                        Toast.makeText(activityAgent,"Something Went Wrong",Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }



        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {


                // NoConnectionError must stay ahead of its superclass NetworkError for "No
                // Network!" to show; unmatched error types show nothing.
                if (getContext()!= null){

                    if(error instanceof TimeoutError || error instanceof NoConnectionError){
                        Toast.makeText(getContext(),"No Network!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof AuthFailureError){
                        Toast.makeText(getContext(),"Authentication Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof ServerError){
                        Toast.makeText(getContext(),"Server Side Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof NetworkError){
                        Toast.makeText(getContext(),"Network Error!",Toast.LENGTH_SHORT).show();
                    }
                    else if(error instanceof ParseError){
                        Toast.makeText(getContext(),"Parse Error!",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        }){
            @Override
            protected Map<String, String> getParams(){


                // Values are read when Volley builds the body, not when submitLead is called;
                // campaign_id and project_id are null if no selected name has ever matched.
                Map<String, String> params = new HashMap<String, String>();
                params.put("camp_id", campaign_id);
                params.put("client_name", clientName.getText().toString());
                params.put("email", email.getText().toString());
                params.put("phone", phone.getText().toString());
                params.put("message", clientMessage.getText().toString());
                params.put("project_id", project_id);
                // The agent id is fetched from the host activity at send time.
                params.put("agent_id", activityAgent.sendAgentID());


                return params;
            }
        };

        queue.add(leadRequest);
    }

    public void setSpinner_campaign(){
        // Before onPause has run, the list is rebuilt from the activity's JSON on every call;
        // afterwards the list built earlier is reused.
        if (lifecycleState != 3){
           getCampaign();
        }
        // The adapter wraps the list field directly, so the spinner shows whatever getCampaign
        // last produced.
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, spinner_campaign_Array);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_campaign.setAdapter(spinnerArrayAdapter);

    }

    public void setSpinner_project(){
        if (lifecycleState != 3){
            getProjectNames();
        }
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, spinner_project_Array);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_project.setAdapter(spinnerArrayAdapter);

    }

    /**
     * Expects a JSON array string of objects that carry camp_name; on a parse error the list keeps
     * only the names added before the failure.
     */
    private void getCampaign(){
        spinner_campaign_Array = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(activityAgent.sendCampaignsToNewLeads());
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject camp_jsonobject = jsonArray.getJSONObject(i);
                String camp_name = camp_jsonobject.getString("camp_name");
                spinner_campaign_Array.add(camp_name);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void getProjectNames(){
        spinner_project_Array = new ArrayList<>();
        // Project data is optional; without it the list stays empty and the spinner has no items.
        if(activityAgent.sendProjectNames() != null){
            try {
                // Expects an object whose "project_name" key holds an array of objects, each with
                // project_name and project_id.
                JSONObject project_names_jsonObject = new JSONObject(activityAgent.sendProjectNames());
                JSONArray jsonArray = project_names_jsonObject.getJSONArray("project_name");
                for(int i = 0; i < jsonArray.length(); i++){
                    JSONObject project_name_jsonobject = jsonArray.getJSONObject(i);
                    String project_name = project_name_jsonobject.getString("project_name");
                    spinner_project_Array.add(project_name);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


    }
    private void onSpinnerSelect(){
        // The selected label is matched by name against the campaign JSON; if two campaigns share
        // a name, the later one's camp_id wins.
        String spinner_pos = spinner_campaign.getSelectedItem().toString();

        try {
            JSONArray jsonArray = new JSONArray(activityAgent.sendCampaignsToNewLeads());
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject camp_jsonobject = jsonArray.getJSONObject(i);
                String camp_name = camp_jsonobject.getString("camp_name");

                if(camp_name.equals(spinner_pos)){
                    campaign_id = camp_jsonobject.getString("camp_id");
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void onSpinnerProjectSelect(){
        // Without project data the spinner is empty, and project_id keeps its value.
        if(spinner_project.getSelectedItem() == null || activityAgent.sendProjectNames() == null)
            return;
        String spinner_pos = spinner_project.getSelectedItem().toString();

        try {

            JSONObject project_names_jsonObject = new JSONObject(activityAgent.sendProjectNames());
            JSONArray jsonArray = project_names_jsonObject.getJSONArray("project_name");
            for(int i = 0; i < jsonArray.length(); i++){
                JSONObject project_name_jsonobject = jsonArray.getJSONObject(i);
                String project_name = project_name_jsonobject.getString("project_name");
                // Matches by name, as for campaigns; a duplicate name resolves to the last
                // matching project_id.
                if(project_name.equals(spinner_pos)){

                    project_id = project_name_jsonobject.getString("project_id");

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private boolean validate() {

        boolean valid = false;
        String emailC = email.getText().toString();
        String phoneC = phone.getText().toString();
        String client_name = clientName.getText().toString();
        String client_message = clientMessage.getText().toString();


        if (!(emailC.isEmpty())&&(Patterns.EMAIL_ADDRESS.matcher(emailC).matches())){
            valid = true;
            email.setError(null);
        }
        else {
            valid = false;
            email.setError("enter a valid email address");

        }

        // This branch overrides a valid email and puts an error on phone, name and message even
        // when they are filled; the email field's error comes only from the check above.
        if(emailC.isEmpty()||phoneC.isEmpty()||client_name.isEmpty()||client_message.isEmpty()){
            valid = false;
            Toast.makeText(getContext(), "No fields can be empty", Toast.LENGTH_SHORT).show();
            phone.setError("No fields can be empty");
            clientName.setError("No fields can be empty");
            clientMessage.setError("No fields can be empty");

        }
        else {
            // The email error is cleared again only when the address passed the first check.
            if(valid)
                email.setError(null);
            phone.setError(null);
            clientName.setError(null);
            clientMessage.setError(null);

        }
        return valid;
    }

    public void resizeViews(){
        // After registration, each edit to these fields is echoed into textwatchText by
        // onTextChanged.
        phone.addTextChangedListener(this);
        clientName.addTextChangedListener(this);
        phone.addTextChangedListener(this);
        email.addTextChangedListener(this);
        clientMessage.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the full current text of whichever field changed, without tracking which field
        // that was.
        textwatchText.setVisibility(View.VISIBLE);
        textwatchText.setText(s);

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public void setImeOptions(){
        // Lets pressing the keyboard's next action hide the preview label.
        phone.setOnEditorActionListener(this);
        clientMessage.setOnEditorActionListener(this);
        email.setOnEditorActionListener(this);
        clientName.setOnEditorActionListener(this);

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the action unconsumed, so the keyboard's default next-field
        // handling still runs after the preview is hidden.
        if(actionId == EditorInfo.IME_ACTION_NEXT){
            textwatchText.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nothing in the fragment resets this value, so once paused the spinners keep the lists
        // they first built, even if the activity's campaign or project data changes.
        lifecycleState = 3;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

}
