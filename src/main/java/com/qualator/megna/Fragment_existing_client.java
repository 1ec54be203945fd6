/*
 * Lets an agent pick existing clients for a project unit and post that choice to the server. Once
 * the view exists, it fetches the agent's clients, maps each label "name (phone)" to its client id
 * in clienthashmap, and feeds the labels to a comma-separated autocomplete field. On submit, the
 * ids are rebuilt from the labels left in the field and shown in the debug TextView. They are then
 * read back from that text and posted by setclientinfo, and the host's third tab is selected. The
 * host must implement FragmentExistingListener, and the arguments must carry user_id, unit_id,
 * project_id, project_name and unit_name.
 */
package com.qualator.megna;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_existing_client extends Fragment {
    MultiAutoCompleteTextView spinner_clients;
    ExtendedFloatingActionButton btnsubmit_existingclient;
    /**
     * queue carries the client list fetch and queuetwo carries the submit post. Each gets its own
     * Volley queue, made in onViewCreated.
     */
    RequestQueue queue,queuetwo;
    /**
     * Both endpoints are built once, when the fragment object is constructed, from the base
     * returned by CentralizedCompanyUrls.getResponseData().
     */
    String getClients =  CentralizedCompanyUrls.getResponseData()+"get_agent_clients.php";
    String setClientsUrl =  CentralizedCompanyUrls.getResponseData()+"set_client_info_existing.php";
    Bundle extras;
    View view;
    /**
     * Maps each dropdown label, in the form "name (phone)", to its client id. If a label appears
     * twice in the response, only the last id is kept.
     */
    Map<String, String> clienthashmap;
    /**
     * Holds the labels in response order and backs the autocomplete adapter. The same label may
     * appear in it twice.
     */
    ArrayList<String> arrayList;

    /**
     * client_ids and client_names run in parallel: the id at each index belongs to the label at
     * the same index.
     */
    ArrayList<String> client_ids,client_names;

    /**
     * txtdebug_existing_client doubles as the store for the selected ids, because submit reads the
     * ids back from its text.
     */
    TextView txtdebug_existing_client,titleUnit;

    @Nullable
    @Override
    public View onCreateView(@NonNull @org.jetbrains.annotations.NotNull LayoutInflater inflater, @Nullable @org.jetbrains.annotations.Nullable ViewGroup container, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        // The view is also kept in a field so that getClientInfo's response can find the progress
        // bar after this method returns.
        view = inflater.inflate(R.layout.layout_fragment_existing_client, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull @org.jetbrains.annotations.NotNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
       if(getContext()!=null){
           queue = Volley.newRequestQueue(getContext());
           queuetwo = Volley.newRequestQueue(getContext());
       }

        // getArguments() must be non-null, because the title line and both requests read from it.
        extras = getArguments();
        titleUnit = view.findViewById(R.id.titleUnit);
        // Example: project_name "Tower A" and unit_name "12" give the title "Tower A   Unit: 12".
        titleUnit.setText(extras.getString("project_name")+"   Unit: "+extras.getString("unit_name"));
        spinner_clients = view.findViewById(R.id.spinner_clients);
        btnsubmit_existingclient = view.findViewById(R.id.btnsubmit_existingclient);
        clienthashmap = new HashMap<>();
        arrayList = new ArrayList<>();

        client_ids = new ArrayList<>();
        client_names = new ArrayList<>();

        // getView() already returns the inflated view here, since onViewCreated runs after
        // onCreateView has returned it.
        txtdebug_existing_client = getView().findViewById(R.id.txtdebug_existing_client);

        // The fetch is asynchronous. Its response is posted to the main thread and fills the
        // dropdown only after this method has returned.
        getClientInfo();
        btnsubmit_existingclient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The id list is rebuilt on each submit from the labels the field holds, and the
                // debug TextView takes it, so the ids sent below come from that text.
                client_ids.clear();
                // getText().toString() is never null, so this test only checks for a non-empty
                // field. Whitespace alone passes it and then ends at the prompt toast.
                if(spinner_clients.getText().toString()!=null && spinner_clients.getText().toString().length()>0){
                    int len = spinner_clients.getText().toString().length()-1;
                    String part = spinner_clients.getText().toString().substring(0,len);
                    String[] parts = part.split(",");
                    // Each client whose label is still in the field counts once.
                    client_names.clear();
                    // Example: the field "Ann (100), Bob (200), Ann (100), " splits into "Ann
                    // (100)", " Bob (200)", " Ann (100)" and " ". After trimming, the first two
                    // add their ids, while the repeat and the blank trailing piece add nothing.
                    for (String label : spinner_clients.getText().toString().split(",")) {
                        String name = label.trim();
                        if (clienthashmap.containsKey(name) && !client_names.contains(name)) {
                            client_names.add(name);
                            client_ids.add(clienthashmap.get(name));
                        }
                    }
                    // List.toString gives a form like "[12, 34]", which is the exact form the
                    // bracket stripping below expects.
                    txtdebug_existing_client.setText(client_ids.isEmpty() ? "" : client_ids.toString());


                    // The "client_info" preferences receive the id text under "info" here, and the
                    // labels under "client_name" after a successful post.
                    SharedPreferences sharedPreferences2 = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = sharedPreferences2.edit();
                    JSONObject agent_clients = null;
                    try {
                        agent_clients = new JSONObject();
                        // The value is the debug text itself, so the stored JSON reads like
                        // {"client_id":"[12, 34]"}, a string rather than a JSON array.
                        agent_clients.put("client_id",txtdebug_existing_client.getText().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }



                    // Only a label from the dropdown fills the debug text. Text matching no label
                    // leaves it empty and shows the prompt instead.
                    if(!txtdebug_existing_client.getText().toString().isEmpty()){
                        // the debug text holds the selected ids as "[id1, id2]"
                        String raw_string = txtdebug_existing_client.getText().toString();
                        // Example: "[12, 34]" becomes "12, 34" and then "12" and " 34". Every id
                        // after the first keeps the space that List.toString puts after each
                        // comma.
                        String trimmed_string = raw_string.substring(1, raw_string.length()-1);
                        String[] client_selected = trimmed_string.split(",");
                        // The post runs in the background. The preference write and tab switch
                        // below happen at once, without waiting for its result.
                        setclientinfo(client_selected);

                        // apply() writes asynchronously, unlike the commit() used for client_name
                        // in setclientinfo.
                        editor2.putString("info",agent_clients.toString());
                        editor2.apply();

                        TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout_SalesProcess);
                        // getTabAt(2) is the third tab, so the host's tab layout needs at least
                        // three tabs.
                        TabLayout.Tab tab = tabLayout.getTabAt(2);
                        tab.select();
                    }else {
                        Toast.makeText(getContext(),"Enter existing client or Add a new one", Toast.LENGTH_LONG).show();
                    }
                }else {
                    if(getContext()!=null){
                        Toast.makeText(getContext(),"Please Select At least One", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        spinner_clients.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // Every pick appends the id mapped from its label. Submit rebuilds the list from
                // the field, so a client picked twice or deleted from the field is not sent.
                String name = (String) parent.getItemAtPosition(pos);
                // The map has every label the dropdown offers, because both were filled from the
                // same response entries.
                client_ids.add(clienthashmap.get(name));
                txtdebug_existing_client.setText(client_ids.toString());
                client_names.add(name);
            }
        });

    }

    /**
     * Posts the chosen ids with the user, unit and project from the arguments. The parameter
     * shadows the client_ids field, so only the strings passed in are sent.
     */
    private void setclientinfo(final String[] client_ids) {
        StringRequest request = new StringRequest(Request.Method.POST, setClientsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Tells the host activity this step finished. It runs only on a successful
                // response, and only while the fragment is still attached.
                if (listener == null)
                    return;
                Fragment_existing_client.this.listener.onInputASent("sent");//listen on activity

                SharedPreferences sharedPreferences1 = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPreferences1.edit();
                // client_names is read when the response arrives, not at submit, so a pick made
                // while the post is in flight also lands in the stored list.
                editor1.putString("client_name",client_names.toString());
                // commit() writes synchronously on the main thread before returning.
                editor1.commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed post only shows a toast, because submit has already switched the tab.
                if(getContext()!=null)
                Toast.makeText(getContext(), error.toString(),Toast.LENGTH_SHORT).show();
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams () {
                // getParams runs when Volley builds the request body, so extras must still hold
                // these keys at that point.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",extras.getString("user_id"));
                // Example: {"12", " 34"} is sent as client_id ["12"," 34"], with the spaces kept
                // inside the strings.
                JSONArray jsonArray_clientids = new JSONArray();
                for (int j = 0; j < client_ids.length; j++) {
                    jsonArray_clientids.put(client_ids[j]);
                }
                params.put("client_id",jsonArray_clientids.toString());
                params.put("unit_id",extras.getString("unit_id"));
                params.put("project_id",extras.getString("project_id"));

                return params;
            }
        };
        queuetwo.add(request);
    }

    /**
     * Fetches the clients of the agent whose id is the user_id argument, and fills the
     * autocomplete field from them.
     */
    private void getClientInfo(){
        StringRequest request = new StringRequest(Request.Method.POST, getClients, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The progress bar is hidden only when a response arrives; after an error it stays
                // visible.
                ProgressBar progressBar_fragexisting = view.findViewById(R.id.progressLoading);
                progressBar_fragexisting.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonArray_clients = jsonObject.getJSONArray("agent_clients");
                    for (int i = 0; i < jsonArray_clients.length(); i++) {
                        JSONObject object = jsonArray_clients.getJSONObject(i);
                        String client_name = object.getString("client_name");
                        String client_number = object.getString("client_phone");
                        String client_id = object.getString("client_id");
                        // Example: client_name "Ann" and client_phone "100" give the label "Ann
                        // (100)". That label is both the dropdown text and the map key that submit
                        // looks up.
                        String result = client_name+" "+"("+client_number+")";
                        clienthashmap.put(result,client_id);

                        arrayList.add(result);
                    }

                    // Once the fragment is detached, getContext() is null, so the parsed labels
                    // are kept but never shown.
                    if(getContext()!=null){
                        ArrayAdapter<String> adapter_client = new ArrayAdapter<String>(getContext() ,android.R.layout.simple_list_item_1, arrayList);
                        adapter_client.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_clients.setAdapter(adapter_client);
                        // CommaTokenizer lets several labels share the field, each followed by ",
                        // " after a pick. That is why submit splits on commas and trims.
                        spinner_clients.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
                    }


                } catch (JSONException e) {
                    // A malformed body or missing key stops parsing. Entries read before it stay
                    // in the map and list, but no adapter is set.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(getContext()!=null)
                Toast.makeText(getContext(), error.toString(),Toast.LENGTH_SHORT).show();
            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams () {
                Map<String, String> params = new HashMap<String, String>();
                // The server field is named agent_id, but the value is the user_id argument.
                params.put("agent_id",extras.getString("user_id"));
                return params;
            }
        };

        queue.add(request);
    }
    /**
     * The host activity implements this to learn that the existing-client post succeeded. This
     * fragment always passes "sent".
     */
    public interface FragmentExistingListener{
        public void onInputASent(CharSequence input);
    }
    private Fragment_existing_client.FragmentExistingListener listener;

    @Override
    public void onAttach(@NonNull @org.jetbrains.annotations.NotNull Context context) {
        super.onAttach(context);

        // Attaching to a context that lacks this interface fails at once with a RuntimeException,
        // so the host contract is checked before any view exists.
        if(context instanceof Fragment_existing_client.FragmentExistingListener){
            listener = (Fragment_existing_client.FragmentExistingListener) context;
        }
        else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentAListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference lets a late post response see null and return without touching
        // the activity.
        listener = null;
    }

    private void setSpinner(){
        String[] priority = new String[] {"Select","OPEN","BLOCKED"};
        ArrayAdapter<String> adapter_client = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, priority);
        adapter_client.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        String[] salutation = new String[] {"Select","Mr", "Mrs", "Ms", "Co", "Dr", "Rev", "Bp", "Prof"};
        ArrayAdapter<String> adapter_title = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, salutation);
        adapter_client.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }
}
