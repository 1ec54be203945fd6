/*
 * Loads the specs of one listing from a server and shows them as a list. Row taps open a details
 * or edit fragment, and a button moves on to a price screen. onCreate reads the listing id, name
 * and agent id from the launching Intent, shows a progress dialog and calls getListingSpecs. The
 * Volley response then builds ListingSpecsItem rows and a new adapter. When the edit fragment
 * calls sendBack, the list is cleared and fetched again. The floating button passes the listing
 * id, agent id and the last "type" spec's values on to PriceAndTextActivity.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListingSpecsActivity extends AppCompatActivity implements ListingSpecsAdapter.OnItemClickListener, SpecsEditFragment.FragToActivity {
    /**
     * The Volley queue is created in onCreate, and getListingSpecs adds each request to it.
     */
    RequestQueue queue;
    private RecyclerView mRecyclerView;
    private ArrayList<ListingSpecsItem> mListingSpecsList;
    private ListingSpecsAdapter mListingSpecsAdapter;
    String listingID;
    String agentID;
    /**
     * This is set on each row tap or edit tap. The loop in getListingSpecs declares a local with
     * the same name, which does not touch this field.
     */
    String specs_id;
    /**
     * These three fields hold the number, name and type of the spec whose specs_type is "type".
     * getListingSpecs fills them and floatingButtonClicked reads them. They stay null until such a
     * spec arrives.
     */
    String specs_number_Sending;
    String specs_name_Sending;
    String specs_type_Sending;

    TextView txtProjectTitle;
    ProgressDialog progressDialog;
    FloatingActionButton floatingActionButton;

    /**
     * The endpoint is a base address from CentralizedCompanyUrls with the script name added to the
     * end.
     */
    String listingUrl = CentralizedCompanyUrls.getResponseData() + "getListingSpecs.php";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listing_specs);


        mRecyclerView = findViewById(R.id.recyclerviewlistingspecs);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        mListingSpecsList = new ArrayList<>();
        queue = Volley.newRequestQueue(this);
        listingID = getIntent().getStringExtra("listingID");
        txtProjectTitle = findViewById(R.id.text_activityListing_ProjectTitle);
        floatingActionButton = findViewById(R.id.fabListingSpecsNext);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("Loading Information");
        progressDialog.setMessage("Please Wait");
        // The dialog can be cancelled with back but not by touching outside it. The response and
        // error handlers both dismiss it.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Whoever starts this activity must supply the listing name and agent id as extras. The
        // listing id is read separately just above with getStringExtra.
        Bundle itemData = getIntent().getExtras();
        String project_name = itemData.getString("listing_name");
        txtProjectTitle.setText(project_name);
        agentID = itemData.getString("agentID");

        // The request runs asynchronously, so the list stays empty until the response arrives.
        getListingSpecs();


    }

    private void getListingSpecs() {
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, listingUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before parsing, so it closes even when the body cannot
                // be parsed.
                progressDialog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The body must be a JSON object with a specs array. A missing key or field
                    // throws JSONException, which is printed. In that case the list keeps the rows
                    // added so far and no adapter is set.
                    JSONArray jsonArray = jsonObject.getJSONArray("specs");

                    for (int i=0; i<jsonArray.length(); i++){
                        JSONObject jsonObjectList = jsonArray.getJSONObject(i);

                        String mSpecsListType = jsonObjectList.getString("specs_type");
                        String mSpecsListNumber = jsonObjectList.getString("specs_number");
                        String mSpecsListName = jsonObjectList.getString("specs_name");
                        // If several specs have type "type", the last one in the array wins.
                        if(mSpecsListType.equals("type")) {
                            specs_name_Sending = mSpecsListName;
                            specs_number_Sending = mSpecsListNumber;
                            specs_type_Sending = mSpecsListType;
                        }
                        String specs_detail = jsonObjectList.getString("specs_detail");
                        String specs_id = jsonObjectList.getString("specs_id");

                        // The display ordinal is the index plus one, so the first spec shows "1"
                        // whatever its specs_id is.
                        String ordinalNo = String.valueOf(i + 1);
                        mListingSpecsList.add(new ListingSpecsItem(specs_id, ordinalNo, mSpecsListType, mSpecsListName,specs_detail,mSpecsListNumber, "0"));
                    }

                    // Each response builds a new adapter that replaces the old one and wraps the
                    // same list object.
                    mListingSpecsAdapter = new ListingSpecsAdapter(ListingSpecsActivity.this, mListingSpecsList);
                    mRecyclerView.setAdapter(mListingSpecsAdapter);
                    mListingSpecsAdapter.setOnItemClickListener(ListingSpecsActivity.this);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the dialog is closed, and the list stays as it
                // was.
                progressDialog.dismiss();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // The map is sent as form fields in the POST body, with listing_id as the only
                // key.
                Map<String, String> mMap = new HashMap<String, String>();
                mMap.put("listing_id", listingID);
                return mMap;
            }
        };
        queue.add(mStringRequest);

    }

    @Override
    public void onItemClick(int position) {
        // position comes from the adapter over mListingSpecsList, so it indexes this same list.
        ListingSpecsItem currentItem = mListingSpecsList.get(position);
        specs_id = currentItem.getMspecs_id_ListingSpecsItem();

        Bundle arguments = new Bundle();
        // Only the detail text goes to the fragment, under the key "message".
        arguments.putString("message", currentItem.getMspecs_details_ListingSpecsItem());

        SpecsDetailsFragment specsDetailsFragment = new SpecsDetailsFragment();
        specsDetailsFragment.setArguments(arguments);
        specsDetailsFragment.show(getSupportFragmentManager(), "specs details");
    }

    @Override
    public void onEditClick(int position) {
        ListingSpecsItem currentItem = mListingSpecsList.get(position);
        specs_id = currentItem.getMspecs_id_ListingSpecsItem();

        // Every field of the row goes to the edit fragment, together with the listing id and agent
        // id, under the keys below.
        Bundle arguments = new Bundle();
        arguments.putString("specs_id", currentItem.getMspecs_id_ListingSpecsItem());
        arguments.putString("specs_type", currentItem.getMspecs_type_ListingSpecsItem());
        arguments.putString("specs_brief", currentItem.getMspecs_name_ListingSpecsItem());
        arguments.putString("specs_detail", currentItem.getMspecs_details_ListingSpecsItem());
        arguments.putString("specs_number", currentItem.getMspecs_number_ListingSpecsItem());
        arguments.putString("listing_id", listingID);
        arguments.putString("agent_id", agentID);

        SpecsEditFragment specsEditFragment = new SpecsEditFragment();
        specsEditFragment.setArguments(arguments);
        specsEditFragment.show(getSupportFragmentManager(), "specs edit");

    }

    public void backImageClicked(View view) {
        // Agent_Profile is started without finishing this activity, so this activity stays on the
        // back stack.
        startActivity(new Intent(getApplicationContext(), Agent_Profile.class));
    }

    public void floatingButtonClicked(View view) {
        // These extras come from the fields set in getListingSpecs. If the button is tapped before
        // the response arrives, the three spec values are null.
        Intent textAndPrice = new Intent(getApplicationContext(), PriceAndTextActivity.class);
        textAndPrice.putExtra("listing_id",listingID);
        textAndPrice.putExtra("agent_id", agentID);
        textAndPrice.putExtra("project_brief",specs_name_Sending);
        textAndPrice.putExtra("project_number",specs_number_Sending);
        textAndPrice.putExtra("propertyType",specs_type_Sending);
        startActivity(textAndPrice);
    }

    @Override
    public void sendBack(String message) {
        // The list is cleared first so the refetch does not add duplicate rows.
        // notifyDataSetChanged then shows the empty list until the new response replaces the
        // adapter.
        mListingSpecsList.clear();
        getListingSpecs();
        mListingSpecsAdapter.notifyDataSetChanged();
    }
}
