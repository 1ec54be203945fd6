/*
 * Lists the projects the server scores at 30 or more for one lead, and opens a detail dialog for
 * the tapped project. onCreate reads lead_id and lead_name from the intent, shows a progress
 * dialog and posts the lead id to leadAnalyse.php. The response fills mLeadsAnalysisList, which is
 * handed to a new LeadAnalyseAdapter with this activity as its click listener. A tap passes that
 * row's ids, score and project name to LeadBroaderAnalysisDialog.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadAnalysis extends AppCompatActivity implements LeadAnalyseAdapter.OnItemClickListener{

    private RecyclerView mRecyclerView;
    private LeadAnalyseAdapter mLeadsAnalyseAdapter;
    private ArrayList<LeadsItemAnalysis> mLeadsAnalysisList;
    RequestQueue queue;
    /**
     * analysis_response keeps the raw body of the response and reads "none" until one arrives.
     * lead_id and lead_name come from the intent.
     */
    String analysis_response = "none",lead_id, lead_name;
    ProgressDialog progressDialog;
    TextView textEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lead_analysis);

        mRecyclerView = findViewById(R.id.recyclerviewleadAnalysis);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLeadsAnalysisList = new ArrayList<>();

        progressDialog = new ProgressDialog(this);
        // Touches outside the dialog don't dismiss it, but setCancelable(true) below still lets
        // the back key close it.
        progressDialog.setCanceledOnTouchOutside(false);
        textEmpty = findViewById(R.id.textEmpty);


        //initializing dialog
        progressDialog.setTitle("Retrieving data");
        progressDialog.setMessage("Please Wait");
        progressDialog.setCancelable(true);
        progressDialog.show();

        queue = Volley.newRequestQueue(this);

        // getExtras() must be non-null and carry lead_id and lead_name.
        Bundle extras = getIntent().getExtras();

        lead_id = extras.getString("lead_id");
        lead_name = extras.getString("lead_name");

        // fetching the project scores for this lead
        getAnalysis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the activity is destroyed, so it processes no further
        // requests.
        queue.stop();
    }

    private void getAnalysis(){
        String myUrl = CentralizedCompanyUrls.getResponseData()+"leadAnalyse.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                analysis_response = response;
                // The dialog is dismissed on a response before parsing, so a parse failure still
                // clears it. The error path dismisses it too.
                progressDialog.dismiss();
                // count numbers only the rows that are kept, so the numbering runs 1, 2, 3 with no
                // gaps.
                int count = 0;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray = jsonObject.getJSONArray("analysis");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject step = jsonArray.getJSONObject(i);
                        String project = step.getString("name");
                        String score = step.getString("total");
                        // This lead_id is read from each entry and shadows the field, so the row,
                        // and later the dialog, use the server's value.
                        String lead_id = step.getString("lead_id");
                        String listing_id = step.getString("listing_id");

                        // only projects scoring at least 30 are listed
                        if(!score.isEmpty() && Double.parseDouble(score) >= 30) {
                            count++;
                            LeadsItemAnalysis item = new LeadsItemAnalysis(String.valueOf(count), project, lead_name, score, lead_id, listing_id);
                            mLeadsAnalysisList.add(item);
                        }
                    }

                    // The adapter is built only after the loop. It wraps the same list object that
                    // onItemClicks later indexes.
                    mLeadsAnalyseAdapter = new LeadAnalyseAdapter(LeadAnalysis.this, mLeadsAnalysisList);
                    mRecyclerView.setAdapter(mLeadsAnalyseAdapter);
                    mLeadsAnalyseAdapter.setOnItemClickListener(LeadAnalysis.this);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // textEmpty is shown only when parsing fails. Rows gathered before the failure
                    // stay in the list, but no adapter is set.
                    textEmpty.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // Order matters: in Volley, NoConnectionError is a subclass of NetworkError, so it
                // must be tested first to get "No Network!". An error of none of the listed types
                // shows no toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams () {
                Map<String, String> params = new HashMap<String, String>();
                params.put("lead_id",lead_id);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    public void onItemClicks(int position) {
        // position comes from the adapter built on mLeadsAnalysisList, so it indexes this list
        // directly.
        LeadsItemAnalysis clickItemAnalysis = mLeadsAnalysisList.get(position);
        Bundle args = new Bundle();
        // The dialog gets the row's lead id as read from the response, while lead_name is the one
        // from the intent.
        args.putString("lead_id", clickItemAnalysis.getmLead_id_LeadsItemAnalyse());
        args.putString("total", clickItemAnalysis.getMscore_LeadsItemAnalyse());
        args.putString("title", clickItemAnalysis.getMproject_LeadsItemAnalyse());
        args.putString("lead_name", lead_name);
        args.putString("listing_id", clickItemAnalysis.getmListing_ID());

        LeadBroaderAnalysisDialog lead_dialog = new LeadBroaderAnalysisDialog();
        lead_dialog.setArguments(args);
        //show() requires fragmentManager and a string for debug purpose
        lead_dialog.show(getSupportFragmentManager(), "lead analysis dialog");
    }
}
