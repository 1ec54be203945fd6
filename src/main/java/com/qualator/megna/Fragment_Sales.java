package com.qualator.megna;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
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

/**
 * SALES tab of Listing_Info: the listing's units as cards coloured by state. A tap opens the sale
 * flow for that unit, or only its payment plan when the unit already has one. When the sale flow
 * reports a result the units reload and the host refreshes its clients.
 */
public class Fragment_Sales extends Fragment implements SalesAdapter.OnItemClickListener {

    RecyclerView recyclerView;
    List<SalesItem> salesItems;
    /**
     * "yes" or "no" for each unit, in the same order as salesItems: whether it has a payment plan.
     */
    List<String> payplans;
    SalesAdapter salesAdapter;
    RequestQueue queue;
    Bundle extras;
    View view;
    String getUnitsUrl = CentralizedCompanyUrls.getResponseData() + "get_units.php";
    private Fragment_Sales_Listener listener;

    public Fragment_Sales() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_sales, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must carry listing_id, agent_id and project_name.
        extras = getArguments();
        queue = Volley.newRequestQueue(getContext());
        salesItems = new ArrayList<>();
        payplans = new ArrayList<>();

        recyclerView = view.findViewById(R.id.recyclerView_Sales);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        salesAdapter = new SalesAdapter(getContext(), salesItems);
        recyclerView.setAdapter(salesAdapter);
        salesAdapter.setOnItemClickListener(this);

        getUnits();
    }

    private void getUnits() {
        StringRequest request = new StringRequest(Request.Method.POST, getUnitsUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                salesItems.clear();
                payplans.clear();
                try {
                    JSONArray units = new JSONObject(response).getJSONArray("units");
                    for (int i = 0; i < units.length(); i++) {
                        JSONObject unit = units.getJSONObject(i);
                        // SalesItem takes (state, unitName, img_url, unit_id, hs_value,
                        // client_name, hs_type); units have no image.
                        salesItems.add(new SalesItem(unit.getString("state"), unit.getString("unit_name"), "",
                                unit.getString("unit_id"), unit.getString("unit_value"),
                                unit.getString("client_name"), unit.getString("unit_type")));
                        payplans.add(unit.getString("payplan"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                salesAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() != null)
                    Toast.makeText(getContext(), error.toString(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("listing_id", extras.getString("listing_id"));
                return params;
            }
        };
        queue.add(request);
    }

    @Override
    public void oncardClick(int position) {
        openSale(position);
    }

    @Override
    public void ontextClick(int position) {
        openSale(position);
    }

    /**
     * Starts the sale flow for the unit; a unit with a payment plan gets the edit_payplan marker,
     * so only its plan opens.
     */
    private void openSale(int position) {
        SalesItem item = salesItems.get(position);
        Intent intent = new Intent(getContext(), SaleProcessActivity.class);
        intent.putExtra("user_id", extras.getString("agent_id"));
        intent.putExtra("project_id", extras.getString("listing_id"));
        intent.putExtra("unit_id", item.getUnit_id());
        intent.putExtra("unit_name", item.getUnitName());
        intent.putExtra("unit_value", item.getHs_value());
        intent.putExtra("project_name", extras.getString("project_name"));
        if (payplans.get(position).equals("yes")) {
            intent.putExtra("edit_payplan", "yes");
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SaleProcessActivity sets result code 2 once a client was chosen or added.
        if (resultCode == 2) {
            getUnits();
            listener.onInputBSent("sold");
        }
    }

    public interface Fragment_Sales_Listener {
        void onInputBSent(CharSequence input);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Fragment_Sales_Listener) {
            listener = (Fragment_Sales_Listener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement Fragment_Sales_Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
