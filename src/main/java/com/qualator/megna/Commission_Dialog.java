/*
 * Dialog that fetches and shows the hosting agent's units sold and commission. onCreateView
 * inflates the layout, wires the close button and sends one POST with the agent id. The response
 * callback fills the single text view with either the figures or a fallback message.
 */
package com.qualator.megna;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The signed-in agent's commission on the units they have sold, as get_commission.php computes
 * it. Hosted by Agent_Profile, which knows the agent.
 */
public class Commission_Dialog extends DialogFragment {

    TextView textCommission;
    /**
     * Created in onCreateView, so each time the dialog's view is created it gets its own queue.
     */
    RequestQueue queue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.commission_dialog, container, false);
        textCommission = view.findViewById(R.id.textCommission);
        Button close = view.findViewById(R.id.btnCloseCommission);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        queue = Volley.newRequestQueue(getContext());
        // The host activity must be Agent_Profile; any other host makes this cast throw
        // ClassCastException.
        getCommission(((Agent_Profile) getActivity()).sendAgentID());
        return view;
    }

    /**
     * agent_id is final so that the anonymous request class can read it in getParams.
     */
    private void getCommission(final String agent_id) {
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "get_commission.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The pattern "#,##0.00" groups thousands and keeps two decimals, using the
                    // default locale's symbols. A commission of 12345.5 shows as "12,345.50" and
                    // 0.5 shows as "0.50".
                    textCommission.setText("Units sold: " + jsonObject.getString("units_sold") + "\nCommission: "
                            + new DecimalFormat("#,##0.00").format(jsonObject.getDouble("commission")));
                } catch (JSONException e) {
                    // A missing key, or a commission value that cannot be read as a number, falls
                    // back to this text instead of leaving the view empty.
                    textCommission.setText("No commission data");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every Volley error type, including server and parse errors, shows this same
                // text.
                textCommission.setText("No Network!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("agent_id", agent_id);
                return params;
            }
        };
        queue.add(request);
    }
}
