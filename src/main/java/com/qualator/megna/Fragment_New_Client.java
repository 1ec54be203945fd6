/*
 * Lets the agent register a new client for one unit and passes that client on to the next step of
 * the sales flow. onViewCreated fills the header from the arguments, sets up the type spinner and
 * wires the submit button. The button checks only that the name is not blank before addClient
 * posts the form. A success response stores the new client id and a display name in the
 * "client_info" preferences, notifies the host through the listener set in onAttach, and selects
 * the third tab of the host's TabLayout. A failure response shows the server's message.
 */
package com.qualator.megna;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the agent enters a new client (name, phone, email, individual or company) for the
 * unit given in the arguments. On success it saves the client to the "client_info" preferences
 * as Fragment_existing_client does, tells the host and moves to tab index 2. The host activity
 * must implement Fragment_New_Client_Listener, or onAttach throws.
 */
public class Fragment_New_Client extends Fragment {
    EditText edt_name_newclient, edt_phone_newclient, edt_email_newclient;
    Spinner spinner_type_newclient;
    TextView titleUnit;
    ExtendedFloatingActionButton btnsubmit_newclient;
    RequestQueue queue;
    /**
     * Evaluated once, when the fragment object is constructed, from the base address at that
     * moment.
     */
    String addClientUrl = CentralizedCompanyUrls.getResponseData() + "add_new_client.php";
    /**
     * Read by getParams each time a request is built, so the arguments must still be present at
     * submit time.
     */
    Bundle extras;
    View view;
    /**
     * Set in onAttach and cleared in onDetach, so it is null outside that window.
     */
    private Fragment_New_Client_Listener listener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_fragment_new_client, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new queue is made each time the view is created.
        queue = Volley.newRequestQueue(getContext());
        // The arguments must hold project_name, unit_name, user_id, unit_id and project_id.
        extras = getArguments();
        titleUnit = view.findViewById(R.id.titleUnit_newclient);
        // With project_name "Tower A" and unit_name "12", the header reads "Tower A   Unit: 12",
        // with three spaces before "Unit".
        titleUnit.setText(extras.getString("project_name") + "   Unit: " + extras.getString("unit_name"));
        edt_name_newclient = view.findViewById(R.id.edt_name_newclient);
        edt_phone_newclient = view.findViewById(R.id.edt_phone_newclient);
        edt_email_newclient = view.findViewById(R.id.edt_email_newclient);
        spinner_type_newclient = view.findViewById(R.id.spinner_type_newclient);
        btnsubmit_newclient = view.findViewById(R.id.btnsubmit_newclient);

        // Position 0 is sent as "ind", position 1 as "co".
        ArrayAdapter<String> adapter_type = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[]{"Individual", "Company"});
        adapter_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_type_newclient.setAdapter(adapter_type);

        btnsubmit_newclient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is required. A name of only whitespace counts as empty, while
                // phone and email may be blank and are then sent as empty strings.
                if (edt_name_newclient.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), "Enter the client's name", Toast.LENGTH_SHORT).show();
                } else {
                    // Each valid tap sends another request; nothing blocks a second tap while one
                    // is in flight.
                    addClient();
                }
            }
        });
    }

    private void addClient() {
        StringRequest request = new StringRequest(Request.Method.POST, addClientUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getBoolean throws JSONException when "success" is missing or not
                    // boolean-valued, and that lands in the catch below.
                    if (jsonObject.getBoolean("success")) {
                        // Same shapes as Fragment_existing_client: info = {"client_id":"[id]"} and
                        // client_name = "[name (phone)]".
                        JSONObject client_info = new JSONObject();
                        // With a returned client_id of 42, info is stored as {"client_id":"[42]"}.
                        client_info.put("client_id", "[" + jsonObject.getString("client_id") + "]");
                        SharedPreferences.Editor editor = getActivity().getSharedPreferences("client_info", Context.MODE_PRIVATE).edit();
                        editor.putString("info", client_info.toString());
                        // Built from the untrimmed field text, so name "X" and phone "123" give
                        // "[X (123)]".
                        editor.putString("client_name", "[" + edt_name_newclient.getText().toString() + " (" + edt_phone_newclient.getText().toString() + ")]");
                        // apply updates the in-memory preferences at once and writes them to disk
                        // in the background, so they can be read immediately after this call.
                        editor.apply();

                        // The host is notified before the tab switch below.
                        listener.onInputBSent("sent");
                        TabLayout tabLayout = getActivity().findViewById(R.id.tab_layout_SalesProcess);
                        // Index 2 is the third tab, so the host's tab layout must have at least
                        // three tabs.
                        tabLayout.getTabAt(2).select();
                    } else {
                        Toast.makeText(getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // On malformed JSON nothing is saved and the form stays as it was.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The response can arrive after the fragment is detached, when getContext returns
                // null; the toast is then skipped.
                if (getContext() != null)
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", extras.getString("user_id"));
                params.put("project_id", extras.getString("project_id"));
                params.put("unit_id", extras.getString("unit_id"));
                params.put("client_name", edt_name_newclient.getText().toString().trim());
                params.put("client_phone", edt_phone_newclient.getText().toString().trim());
                params.put("client_email", edt_email_newclient.getText().toString().trim());
                // Any position other than 0 maps to "co".
                params.put("client_type", spinner_type_newclient.getSelectedItemPosition() == 0 ? "ind" : "co");
                return params;
            }
        };
        queue.add(request);
    }

    public interface Fragment_New_Client_Listener {
        void onInputBSent(CharSequence input);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Checked at attach time, so a host without the interface fails as soon as the fragment is
        // attached rather than at the first submit.
        if (context instanceof Fragment_New_Client_Listener) {
            listener = (Fragment_New_Client_Listener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Fragment_New_Client_Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment no longer holds a reference to the activity.
        listener = null;
    }
}
