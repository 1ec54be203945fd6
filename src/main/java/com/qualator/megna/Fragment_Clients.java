/*
 * Lists an agent's clients by posting the fragment's arguments to a clients endpoint and filling a
 * RecyclerView from the JSON reply. onViewCreated builds the adapter over a shared list and sends
 * the first request, and each reply clears and refills that same list in place. Tapping a row
 * opens EditClientsDialog with this fragment as its target when the device is online. The dialog's
 * sendData callback, or updateclientslist, reruns the same request.
 */
package com.qualator.megna;

import android.content.Context;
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class Fragment_Clients extends Fragment implements ClientsAdapter.OnItemClickListener, EditClientsDialog.RefreshClients {

    /**
     * Shared with the adapter by reference, so it is cleared and refilled rather than replaced.
     */
    List<ClientsItem> clientsItem;
    ClientsAdapter clientsAdapter;
    RecyclerView recyclerView;
    String user_id;
    View view;
    MainActivity activity;
    String getClientsUrl= CentralizedCompanyUrls.getResponseData()+"get_clients.php";
    RequestQueue queue;
    Bundle extras;
    public Fragment_Clients() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_clients,container,false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        clientsItem=new ArrayList<>();
        queue= Volley.newRequestQueue(getContext());

        recyclerView=getView().findViewById(R.id.recyclerView_Clients);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is built before any data and attached to the view only after a successful
        // parse.
        clientsAdapter=new ClientsAdapter(getContext(),clientsItem);

        // Arguments must carry agent_id, listing_id and hs_type, which getParams reads each time a
        // request is sent.
        extras=getArguments();

        getClients();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Each view starts its own queue, so its threads end with it.
        queue.stop();
    }

    public void updateclientslist(){
        this.getClients();
    }

    private void getClients() {
        // Sent as a form POST; the reply is parsed as a JSON object.
        StringRequest stringRequest=new StringRequest(Request.Method.POST, getClientsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A parse error part-way keeps the rows added so far, and the adapter is
                        // told.
                        clientsItem.clear();
                        try {
                            JSONObject jsonObject1=new JSONObject(response);
                            // Expected shape:
                            // {"clients":{"Myclients":[{"client_name":...,"unit_name":...,"state_no":...,"unit_state":...,"client_id":...}]}}.
                            JSONObject jsonObject=jsonObject1.getJSONObject("clients");
                            JSONArray jsonArray=jsonObject.getJSONArray("Myclients");
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject object=jsonArray.getJSONObject(i);

                                String clientname=object.getString("client_name");
                                String plotnumber=object.getString("unit_name");
                                String housestandnumber=object.getString("state_no");
                                String stage=object.getString("unit_state");
                                String serialno=object.getString("client_id");
                                // The client id is kept for the edit dialog, and the display
                                // number is the position from one, so three rows show 1, 2 and 3.
                                clientsItem.add(new ClientsItem(serialno,String.valueOf((i+1)),
                                        clientname,plotnumber,housestandnumber,stage));
                            }
                            // The same adapter is reattached and the click listener reset on every
                            // successful reply.
                            recyclerView.setAdapter(clientsAdapter);
                            clientsAdapter.notifyDataSetChanged();

                            clientsAdapter.setOnItemClickListener(Fragment_Clients.this);

                        } catch (JSONException e) {
                            clientsAdapter.notifyDataSetChanged();
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list keeps its previous rows.
                Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String>params=new HashMap<>();
                params.put("user_id",extras.getString("agent_id"));
                params.put("project_id",extras.getString("listing_id"));
                params.put("hs_type",extras.getString("hs_type"));
                return params;
            }
        };
        queue.add(stringRequest);
    }
    @Override
    public void ontextClick(int position) {
        Bundle bundle=new Bundle();

        if(checkInternetConnection()) {
            bundle.putString("client_id",clientsItem.get(position).getClientId());
            bundle.putString("user_id", extras.getString("agent_id"));

            EditClientsDialog editClientsDialog = new EditClientsDialog();
            // Making this fragment the target lets the dialog call sendData to trigger a refresh.
            editClientsDialog.setTargetFragment(Fragment_Clients.this,0);
            editClientsDialog.setArguments(bundle);
            editClientsDialog.show(getActivity().getSupportFragmentManager(), "edit client");
        }else {
            Toast.makeText(getActivity(), "Make Sure You Have Internet!", Toast.LENGTH_SHORT).show();
        }
    }

    public boolean checkInternetConnection() {
        boolean connected=false;
        ConnectivityManager connectivityManager=(ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if(connectivityManager.getActiveNetworkInfo()!=null && connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected()) {
            connected = true;
        }
        return connected;
    }

    @Override
    public void sendData(String message) {
        this.getClients();
    }
}
