/*
 * Shows the current agent's approval tasks in a list and opens a details screen for a tapped task.
 * Loading runs through getApprovals, triggered the first time the fragment becomes visible to the
 * user and again on each swipe-to-refresh. It POSTs the agent id to the approvals endpoint, parses
 * the approvals.agent_approvals array into numbered ApprovalsItem objects, and installs a fresh
 * ApprovalsAdapter. Network and parse failures end the spinners and show a short toast. The host
 * activity must be an Agent_Profile, which supplies the agent id.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Approvals extends Fragment implements ApprovalsAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private ApprovalsAdapter approvalsAdapter;
    private ArrayList<ApprovalsItem> approvalsList;

    SwipeRefreshLayout swipeRefreshLayoutApprovals;
    RequestQueue queue;
    Agent_Profile activity;
    String[] myDataFromActivity = {""};
    View view;
    /**
     * Built once when the fragment is constructed from the base URL returned by
     * CentralizedCompanyUrls plus the endpoint name.
     */
    String getApprovalsUrl = CentralizedCompanyUrls.getResponseData()+"get_Approvals.php";
    /**
     * Set after the first load so later visibility changes do not reload; only swipe-to-refresh
     * loads again.
     */
    boolean viewed=false;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_approvals, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = getView().findViewById(R.id.recyclerviewApprovals);
        mRecyclerView.setHasFixedSize (true);
        mRecyclerView.setLayoutManager (new LinearLayoutManager (getContext ()));
        approvalsList = new ArrayList<> ();
        // Throws ClassCastException if the fragment is hosted by any other activity.
        activity = (Agent_Profile) getActivity();

        myDataFromActivity = activity.getMyData();

        // Created once per fragment instance and reused for every load.
        if (queue == null) queue = Volley.newRequestQueue (getContext ());

        swipeRefreshLayoutApprovals = getView().findViewById(R.id.rootlayoutFragmentApprovals);

        // A pull runs a full reload; the refresh spinner is cleared in both response callbacks.
        swipeRefreshLayoutApprovals.setOnRefreshListener (()->getApprovals());



    }



    /**
     * Shows a progress dialog, queues the request and returns at once; all list and UI updates
     * happen in the Volley callbacks on the main thread.
     */
    public void getApprovals(){
        ProgressDialog  progressDialog = new ProgressDialog (getContext ());
        progressDialog.setMessage("Getting Tasks...");
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getApprovalsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                swipeRefreshLayoutApprovals.setRefreshing(false);

                // Cleared before parsing so a reload replaces rows rather than appending, and a
                // parse failure leaves the list empty.
                approvalsList.clear();

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonObjectApprovalsNode = jsonObject.getJSONObject("approvals");
                    JSONArray jsonArrayAgentApprovals = jsonObjectApprovalsNode.getJSONArray("agent_approvals");
                    // Running 1-based index shown as each row's number; for three tasks the rows
                    // get "1", "2", "3".
                    int number = 0;
                    for (int i = 0; i < jsonArrayAgentApprovals.length(); i++) {

                        final JSONObject point_jsonObject = jsonArrayAgentApprovals.getJSONObject(i);

                        number++;
                        // getString throws JSONException if any of these keys is missing, which
                        // discards the whole response, not just this task.
                        final String task_id= point_jsonObject.getString ("task_id");
                        final String task_name= point_jsonObject.getString ("task_name");
                        final String task_budget= point_jsonObject.getString ("task_budget");
                        final String task_app_type= point_jsonObject.getString  ("task_apptype");
                        final String role= point_jsonObject.getString("role");
                        final String task_app_state = point_jsonObject.getString("task_approval_state");

                        approvalsList.add (new ApprovalsItem (String.valueOf (number),task_name,task_budget,task_id,task_app_type,role,task_app_state));

                    }

                    // A new adapter is built on every successful load instead of notifying the
                    // existing one.
                    approvalsAdapter = new ApprovalsAdapter (getContext (),approvalsList);
                    mRecyclerView.setAdapter (approvalsAdapter);
                    // With no tasks there are no rows to tap, so no click listener is attached.
                    if(!approvalsList.isEmpty()){
                        approvalsAdapter.setOnItemClickListener (Fragment_Approvals.this);
                    }



                } catch (final JSONException e) {
                    e.printStackTrace();
                    // The list was cleared above, so the rows shown must follow it.
                    if (approvalsAdapter != null) approvalsAdapter.notifyDataSetChanged();
                    if (getContext() != null) Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }



            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                swipeRefreshLayoutApprovals.setRefreshing(false);
                // The response can arrive after the fragment has detached, when getContext returns
                // null, so toasts are skipped then.
                if (getContext() != null) {


                    // Volley's NoConnectionError is a subclass of NetworkError, so it must be
                    // tested first to get the "No Network!" message; errors of any type not listed
                    // here show no toast.
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(),
                                "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {

                        Toast.makeText(getContext(),
                                "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {

                        Toast.makeText(getContext(),
                                "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {

                        Toast.makeText(getContext(),
                                "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(),
                                "Parse Error!", Toast.LENGTH_SHORT).show();
                    }

                }
            }

        }){
            // The agent id is read from the activity when Volley builds the request body, not when
            // getApprovals is called.
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("agent_id",activity.sendAgentID());

                return params;
            }
        };
        // Arguments are initial timeout in milliseconds (0), maximum retries (1) and the default
        // backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT

        ));
        queue.add(stringRequest);
    }

    @Override
    public void onApprovalsItemClick(int position) {

        // The connection is checked before leaving the screen; the details screen receives the
        // task id, the agent id and the task's role.
        if (checkInternetConnection ()){
            ApprovalsItem clickedItem = approvalsList.get(position);
            String task_id= clickedItem.getIdApprovals();
            String agent_id = activity.sendAgentID();
            String role = clickedItem.getRoleApprovals();

            Intent intent = new Intent (getContext (),ApprovalsDetails.class);
            intent.putExtra ("task_id",task_id);
            intent.putExtra ("agent_id",agent_id);
            intent.putExtra("role",role);
            startActivity(intent);

        }else {
            // Anchors the snackbar to the swipe layout; the CLOSE action has an empty handler,
            // which simply dismisses the snackbar.
            View getRoot = view.findViewById (R.id.rootlayoutFragmentApprovals);
            Snackbar.make (getRoot, "Make Sure You Have Internet Connection", Snackbar.LENGTH_LONG)
                    .setAction("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    })
                    .setActionTextColor(getResources().getColor(android.R.color.holo_red_light ))
                    .show();
        }

    }


    /**
     * Connected only if an active network exists and reports both available and connected; no
     * active network returns false.
     */
    public boolean checkInternetConnection() {
        ConnectivityManager connec =
                (ConnectivityManager) getActivity().getSystemService ( Context.CONNECTIVITY_SERVICE);

        if (connec.getActiveNetworkInfo() != null &&
                connec.getActiveNetworkInfo().isAvailable() &&
                connec.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the fragment is not attached yet, the first visible call is dropped and nothing
        // loads until it becomes visible again with a context.
        if(getContext()!=null) {
            if (isVisibleToUser == true ) {
                if (!viewed) {
                    getApprovals();
                    viewed=true;
                }
            }
        }
    }
}
