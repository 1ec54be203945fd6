/*
 * Shows the follow-ups of one lead, read from a JSON string passed in the launching Intent as
 * "data" and kept only where an entry's "lead_id" equals the Intent's "lead_id". One list,
 * mFollow_UpList, is shared with Specific_FollowUp_Adapter. onCreate, onResume,
 * displayReceivedData and the getFollowUps response each refill that list, then either notify the
 * adapter or build a new one over it. Picking a campaign row posts the agent id to getFollowUp.php
 * and narrows the rows to the chosen listing, swapping the lead panel for a listing panel that the
 * back button swaps back. Tapping a row shows its message as plain text, and tapping the
 * quiet-days header flips the sort order.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Specific_FollowUp extends AppCompatActivity implements Specific_FollowUp_Adapter.OnItemClickListener, Campaign_Adapter.OnItemClickListener {

    /**
     * The one list handed to every Specific_FollowUp_Adapter built here; rebuilds clear and refill
     * this same object so the adapter sees them, and adapter positions index straight into it.
     */
    private ArrayList<follow_up_item> mFollow_UpList;

    private RecyclerView mRecyclerView;
    private Specific_FollowUp_Adapter mFollowUpAdapter;
    /**
     * The lead whose follow-ups are kept; every parse except displayReceivedData drops entries
     * whose "lead_id" differs from it.
     */
    String lid_id;
    View view;
    /**
     * Kept as a field so getFollowUps can still read "agent_id" when Volley builds the request
     * body, long after onCreate has returned.
     */
    Bundle extras;
    ExtendedFloatingActionButton followupBack;
    RequestQueue queue;
    TextView fname;
    TextView listingName;
    LinearLayout linearLayoutFollowUpRecycle, linearLayoutfollowup;
    ProgressDialog progressDialog;
    Agent_Profile activity;
    FloatingActionButton floatingActionButton;
    private RecyclerView chooseRecycerView;
    private Campaign_Adapter mCampaignAdapter;
    private ArrayList<FollowUpCampaignItem> mCampaignList;
    RelativeLayout relativeLayoutTitle, relativeLayoutOriginalTitle;
    /**
     * The Intent's "data" JSON, with "agent_followups" at its top level; onResume parses it again
     * for as long as new_message is still empty.
     */
    String mydata;
    TextView txtquietdays;


    /**
     * Holds the last message given to displayReceivedData; once set, onResume rebuilds from it
     * instead of mydata. Its JSON nests "agent_followups" inside a "followup" object.
     */
    String new_message = "";

    /**
     * Direction for the next quiet-days tap: false, the starting value, means the next tap sorts
     * in reversed comparator order.
     */
    boolean quietDays = false;

    /**
     * Scratch list for displayReceivedData; filled there and then copied into mFollow_UpList in
     * one step.
     */
    private ArrayList<follow_up_item> ListTwo;


    String[] myDataFromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.specific_followup_dialog);

        mRecyclerView = findViewById(R.id.recyclerviewFollowUp);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));


        chooseRecycerView = findViewById(R.id.recyclerviewFollowUpChooser);
        chooseRecycerView.setHasFixedSize(true);
        chooseRecycerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

        mFollow_UpList = new ArrayList<>();
        ListTwo = new ArrayList<>();

        listingName = findViewById(R.id.textListingName);

        mCampaignList = new ArrayList<>();

        linearLayoutFollowUpRecycle = findViewById(R.id.linearfollowuplead);

        linearLayoutfollowup = findViewById(R.id.linearfollowup);
        followupBack = findViewById(R.id.fabFollowUpBack);
        relativeLayoutTitle = findViewById(R.id.relativeLayoutFragmentFollowUpTitle);
        relativeLayoutOriginalTitle = findViewById(R.id.relativeLayoutOriginalTitle);

        linearLayoutfollowup.setVisibility(View.INVISIBLE);
        queue = Volley.newRequestQueue(getApplicationContext());

        // Shared by onItemClick, which shows it, and both getFollowUps callbacks, which dismiss
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);

        extras = getIntent().getExtras();
        fname = findViewById(R.id.fname);
        fname.setText(extras.getString("name"));
        lid_id = extras.getString("lead_id");
        mydata = extras.getString("data");

          linearLayoutfollowup.setVisibility(View.VISIBLE);
        // Rows keep their index in the full array as their number: if only entries 0 and 2 match
        // lid_id, the rows read "1." and "3.". A missing field, or a "has_more" that is neither a
        // boolean nor the text true or false, throws JSONException and ends the loop; rows added
        // before it stay in the list, but no adapter is set.
        if (!(mydata == null)) {
            try {


                JSONObject jObj = new JSONObject(mydata);


                JSONArray jArray = jObj.getJSONArray("agent_followups");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject agent_followups = jArray.getJSONObject(i);

                    String follow_up_state = agent_followups.getString("fp_state");
                    String follow_up_type = agent_followups.getString("fp_type");
                    String follow_up_date = agent_followups.getString("fp_date");
                    String follow_up_message = agent_followups.getString("fp_message");
                    String follow_up_lead_name = agent_followups.getString("lead_name");
                    String follow_up_lead_id = agent_followups.getString("lead_id");
                    String quiet_days = agent_followups.getString("quiet days");
                    String agent_name = agent_followups.getString("agent_name");
                    boolean has_more = agent_followups.getBoolean("has_more");
                    String file_name = agent_followups.getString("file_name");




                    if (agent_followups.getString("lead_id").equals(lid_id)) {

                        mFollow_UpList.add(new follow_up_item(String.valueOf(i + 1), follow_up_type, follow_up_state, follow_up_date, follow_up_message, follow_up_lead_name, follow_up_lead_id,quiet_days,agent_name,has_more,file_name));

                    }
                }



                // The adapter gets mFollow_UpList itself, so later in-place sorts and refills show
                // once it is notified.
                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);

                // Row taps from this adapter come back to onItemClicks below, with the tapped
                // adapter position.
                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {


                JSONObject jObj = new JSONObject(mydata);


                JSONArray jArray = jObj.getJSONArray("agent_followups");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject agent_followups = jArray.getJSONObject(i);

                    String follow_up_state = agent_followups.getString("fp_state");
                    String follow_up_type = agent_followups.getString("fp_type");
                    String follow_up_date = agent_followups.getString("fp_date");
                    String follow_up_message = agent_followups.getString("fp_message");
                    String follow_up_lead_name = agent_followups.getString("lead_name");
                    String follow_up_lead_id = agent_followups.getString("lead_id");
                    String quiet_days = agent_followups.getString("quiet days");
                    String agent_name = agent_followups.getString("agent_name");
                    boolean has_more = agent_followups.getBoolean("has_more");
                    String file_name = agent_followups.getString("file_name");

                    if (agent_followups.getString("lead_id").equals(lid_id)) {

                        mFollow_UpList.add(new follow_up_item(String.valueOf(i + 1), follow_up_type, follow_up_state, follow_up_date, follow_up_message, follow_up_lead_name, follow_up_lead_id,quiet_days,agent_name,has_more,file_name));

                    }
                }

                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);

                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Back button: return from the listing follow-ups to the lead follow-ups
        followupBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listingName.setVisibility(View.GONE);
                relativeLayoutTitle.setVisibility(View.GONE);
                linearLayoutfollowup.setVisibility(View.GONE);
                relativeLayoutOriginalTitle.setVisibility(View.VISIBLE);
                linearLayoutFollowUpRecycle.setVisibility(View.VISIBLE);
                linearLayoutFollowUpRecycle.requestLayout();
                // The listing's rows are dropped.
                mFollow_UpList.clear();
                followupBack.setVisibility(View.GONE);
            }
        });
        // The quiet-days header doubles as the sort toggle.
        txtquietdays = findViewById(R.id.textView5);
        txtquietdays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterquietdays();
            }
        });

    }
    /**
     * With quietDays false at the start, the first tap sorts with DaysComparator reversed and
     * shows the expand-more icon, the second sorts in the comparator's own order with expand-less,
     * and so on. The sort is done in place on the adapter's own list, and filterList then redraws
     * it. A NullPointerException, as when no adapter has been set yet, is caught after the sort,
     * the icon and the flag have already changed, so the rows are not redrawn.
     */
    private void filterquietdays() {
        try {
            if (quietDays) {
                Collections.sort(mFollow_UpList, new follow_up_item.DaysComparator());
                txtquietdays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_less_white_quiet_24dp, 0);
                quietDays = false;
            } else {

                Collections.sort(mFollow_UpList, Collections.reverseOrder(new follow_up_item.DaysComparator()));
                txtquietdays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_expand_more_white_quiet_24dp, 0);
                quietDays = true;

            }


            filterList(mFollow_UpList);
        } catch (NullPointerException npe) {

        }

    }
    /**
     * The adapter keeps the list it was built with, so only changes to that same object appear
     * after this notify; filterquietdays passes mFollow_UpList itself, which keeps the two in
     * step.
     */
    public void filterList(ArrayList<follow_up_item> filteredList) {
        mFollow_UpList = filteredList;
        mFollowUpAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClicks(int position) {
        // The position comes from Specific_FollowUp_Adapter, which reads this same list, so it
        // indexes the tapped item.
        follow_up_item clickMessage = mFollow_UpList.get(position);

        String sourceString = clickMessage.getmMessage();
        // Converting to a String drops the HTML styling, so the dialog shows plain text, while the
        // adapter row keeps the formatted Spanned.
        String result = Html.fromHtml(sourceString).toString();

       // Not cancelable, so a back press or an outside tap leaves it open; only Ok closes it.
       BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(this)
                .setTitle("MESSAGE")
                .setMessage(result)
                .setCancelable(false)
                .setPositiveButton("Ok", new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).build();

        // Show Dialog
        mBottomSheetDialog.show();
    }

    @Override
    public void onItemAnalyse(int position) {
        follow_up_item clickMessage = mFollow_UpList.get(position);

        String lead_id = clickMessage.getmLead_Id();

        // Opens LeadAnalysis for the row's lead, passing its lead_id and lead_name as extras.
        Intent activity2Intent = new Intent(getApplicationContext(), LeadAnalysis.class);
        activity2Intent.putExtra("lead_id",lead_id);
        activity2Intent.putExtra("lead_name",clickMessage.getmName());
        startActivity(activity2Intent);
    }

    protected void displayReceivedData(String message) {
        // Storing the message makes every later onResume rebuild from it rather than from mydata.
        new_message = message;

        // Both lists are emptied first so a second message replaces the rows rather than adding to
        // them. A JSONException anywhere skips the copy and the notify at the end, leaving
        // mFollow_UpList empty while the screen still shows the old rows.
        mFollow_UpList.clear();
        if (!ListTwo.isEmpty()) {
            ListTwo.clear();
        }
        try {


            JSONObject jObj = new JSONObject(message);
            JSONObject followup = jObj.getJSONObject("followup");

            JSONArray agent_followups = followup.getJSONArray("agent_followups");

            // No lead_id filter applies here, so every entry is shown and numbered 1, 2, 3 without
            // gaps.
            for (int i = 0; i < agent_followups.length(); i++) {
                JSONObject object = agent_followups.getJSONObject(i);


                String follow_up_state = object.getString("fp_state");
                String follow_up_type = object.getString("fp_type");
                String follow_up_date = object.getString("fp_date");
                String follow_up_message = object.getString("fp_message");
                String follow_up_lead_name = object.getString("lead_name");
                String follow_up_lead_id = object.getString("lead_id");
                String quiet_days = object.getString("quiet days");
                String agent_name = object.getString("agent_name");
                boolean has_more = object.getBoolean("has_more");
                String file_name = object.getString("file_name");

                ListTwo.add(new follow_up_item(String.valueOf(i + 1), follow_up_type, follow_up_state, follow_up_date, follow_up_message, follow_up_lead_name, follow_up_lead_id,quiet_days,agent_name,has_more,file_name));
            }


            mFollow_UpList.addAll(ListTwo);

            // Expects an adapter already set over mFollow_UpList, as onCreate and onResume set
            // one.
            mFollowUpAdapter.notifyDataSetChanged();

        } catch (JSONException err) {

            err.printStackTrace();

        }


    }

    @Override
    public void onItemClick(int position) {
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        // Cancelling the dialog does not cancel the request; its callbacks still run and change
        // the panels when a response arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The position is the campaign row's index and is read from mCampaignList only when the
        // response arrives.
        getFollowUps(position);
    }

    /**
     * Posts staff_id to the base URL plus "getFollowUp.php". Volley calls both listeners on the
     * main thread, which lets them change views directly.
     */
    private void getFollowUps(final int position) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "getFollowUp.php", new Response.Listener<String>() {

            @Override
            public void onResponse(final String response) {

                mRecyclerView.removeAllViews();
                progressDialog.dismiss();

                // These visibility changes open the listing panel; the back button's handler in
                // onCreate reverses each of them.
                linearLayoutfollowup.setVisibility(View.VISIBLE);
                followupBack.setVisibility(View.VISIBLE);
                linearLayoutfollowup.requestLayout();
                linearLayoutFollowUpRecycle.setVisibility(View.GONE);
                relativeLayoutOriginalTitle.setVisibility(View.GONE);

                // If position is no longer inside mCampaignList, get throws
                // IndexOutOfBoundsException, which is not caught in this callback.
                FollowUpCampaignItem currentItem = mCampaignList.get(position);
                String listing_id = currentItem.getMlisting_id();

                listingName.setText(currentItem.getMlisting_titleItem());
                listingName.setVisibility(View.VISIBLE);
                relativeLayoutTitle.setVisibility(View.VISIBLE);
                relativeLayoutTitle.requestLayout();

                try {


                    JSONObject jObj = new JSONObject(response);
                    JSONObject followup = jObj.getJSONObject("followup");

                    JSONArray jArray = followup.getJSONArray("agent_followups");

                    // Two filters apply: listing_id must equal the picked listing, and lead_id
                    // must equal lid_id. Numbering again uses the full-array index. An entry
                    // without "listing_id" throws and stops the loop. Matches replace what
                    // mFollow_UpList held.
                    mFollow_UpList.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject agent_followups = jArray.getJSONObject(i);

                        if (agent_followups.getString("listing_id").equals(listing_id)){

                            String follow_up_state = agent_followups.getString("fp_state");
                            String follow_up_type = agent_followups.getString("fp_type");
                            String follow_up_date = agent_followups.getString("fp_date");
                            String follow_up_message = agent_followups.getString("fp_message");
                            String follow_up_lead_name = agent_followups.getString("lead_name");
                            String follow_up_lead_id = agent_followups.getString("lead_id");
                            String quiet_days = agent_followups.getString("quiet days");
                            String agent_name = agent_followups.getString("agent_name");
                            boolean has_more = agent_followups.getBoolean("has_more");
                            String file_name = agent_followups.getString("file_name");

                            if (agent_followups.getString("lead_id").equals(lid_id)) {

                                mFollow_UpList.add(new follow_up_item(String.valueOf(i + 1), follow_up_type, follow_up_state, follow_up_date, follow_up_message, follow_up_lead_name, follow_up_lead_id,quiet_days,agent_name,has_more,file_name));

                            }
                        }
                    }

                    // A fresh adapter over the refilled list replaces whichever adapter was set
                    // before.
                    mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);

                    mRecyclerView.setAdapter(mFollowUpAdapter);



                    mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);



                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The order matters: Volley's NoConnectionError is a subclass of NetworkError, so
                // it is tested first to get "No Network!" instead of "Network Error!". Any other
                // VolleyError type shows no toast, though the dialog is still dismissed.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(),
                            "No Network!", Toast.LENGTH_SHORT).show();

                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(),
                            "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(),
                            "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(),
                            "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(),
                            "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override

            protected Map<String, String> getParams() {

                // Creating Map String Params.
                Map<String, String> params = new HashMap<String, String>();

                // Adding All values to Params.
                params.put("staff_id", extras.getString("agent_id"));

                return params;
            }

        };

        // The request runs asynchronously, so getFollowUps returns at once and the list changes
        // only in the listeners above.
        queue.add(stringRequest);

    }


    @Override
    public void onResume() {
        // Also runs right after onCreate, so on first show the rows are parsed a second time and a
        // fresh adapter replaces the one from onCreate. Coming back from LeadAnalysis rebuilds
        // them again from mydata or new_message.
        super.onResume();

        // == compares references, so this branch runs while new_message still holds the "" literal
        // it started with, that is until displayReceivedData stores a message.
        if (new_message == "") {
            try {


                // Clearing first keeps the rows built in onCreate from being doubled.
                mFollow_UpList.clear();
                JSONObject jObj = new JSONObject(mydata);


                JSONArray jArray = jObj.getJSONArray("agent_followups");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject agent_followups = jArray.getJSONObject(i);

                    String follow_up_state = agent_followups.getString("fp_state");
                    String follow_up_type = agent_followups.getString("fp_type");
                    String follow_up_date = agent_followups.getString("fp_date");
                    String follow_up_message = agent_followups.getString("fp_message");
                    String follow_up_lead_name = agent_followups.getString("lead_name");
                    String follow_up_lead_id = agent_followups.getString("lead_id");
                    String quiet_days = agent_followups.getString("quiet days");
                    String agent_name = agent_followups.getString("agent_name");
                    boolean has_more = agent_followups.getBoolean("has_more");
                    String file_name = agent_followups.getString("file_name");

                    if (agent_followups.getString("lead_id").equals(lid_id)) {

                        mFollow_UpList.add(new follow_up_item(String.valueOf(i + 1), follow_up_type, follow_up_state, follow_up_date, follow_up_message, follow_up_lead_name, follow_up_lead_id,quiet_days,agent_name,has_more,file_name));

                    }
                }

                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);
                mRecyclerView.setAdapter(mFollowUpAdapter);

                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {


            try {


                // Here the entries are filtered by lid_id and numbered by full-array index, unlike
                // displayReceivedData, which shows them all; after a resume the list can therefore
                // hold fewer rows than before.
                mFollow_UpList.clear();
                JSONObject jObj = new JSONObject(new_message);
                JSONObject followup = jObj.getJSONObject("followup");

                JSONArray agent_followups = followup.getJSONArray("agent_followups");


                for (int i = 0; i < agent_followups.length(); i++) {
                    JSONObject agent_followups1 = agent_followups.getJSONObject(i);


                    String follow_up_state = agent_followups1.getString("fp_state");
                    String follow_up_type = agent_followups1.getString("fp_type");
                    String follow_up_date = agent_followups1.getString("fp_date");
                    String follow_up_message = agent_followups1.getString("fp_message");
                    String follow_up_lead_name = agent_followups1.getString("lead_name");
                    String follow_up_lead_id = agent_followups1.getString("lead_id");
                    String quiet_days = agent_followups1.getString("quiet days");
                    String agent_name = agent_followups1.getString("agent_name");
                    boolean has_more = agent_followups1.getBoolean("has_more");
                    String file_name = agent_followups1.getString("file_name");


                    if (agent_followups1.getString("lead_id").equals(lid_id)) {

                        mFollow_UpList.add(new follow_up_item(String.valueOf(i + 1), follow_up_type, follow_up_state, follow_up_date, follow_up_message, follow_up_lead_name, follow_up_lead_id,quiet_days,agent_name,has_more,file_name));

                    }
                }

                mFollowUpAdapter = new Specific_FollowUp_Adapter(getApplicationContext(), mFollow_UpList);

                mRecyclerView.setAdapter(mFollowUpAdapter);

                mFollowUpAdapter.setOnItemClickListener(Specific_FollowUp.this);

                mFollowUpAdapter.notifyDataSetChanged();

            } catch (JSONException err) {

                err.printStackTrace();

            }

        }
    }

    @Override
    public void onDeleteListings(int position) {

    }
}
