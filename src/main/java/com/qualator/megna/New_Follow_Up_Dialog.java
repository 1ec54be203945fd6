package com.qualator.megna;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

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

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records a follow-up for the lead in its arguments (lead_id, listing_id, name, state, phone): a
 * message, type, state, date and time, posted to add_followup.php. It must be shown under the tag
 * "new follow_up" in Agent_Profile, which receives the date and time pickers' answers and passes
 * them back here, and which gets the agent's follow-ups from the reply through SendMessage.
 */
public class New_Follow_Up_Dialog extends DialogFragment {
    TextView textLeadName;
    EditText editMessage;
    Spinner spinnerType;
    Spinner spinnerState;
    Button btnDate;
    Button btnTime;
    Button btnSubmit;
    RequestQueue queue;
    Bundle extras;
    String date = "";
    String time = "";
    List<String> types = Arrays.asList("Call", "Meeting", "Email", "WhatsApp");
    List<String> states = Arrays.asList("OPEN", "WAITING", "MEETING", "POTENTIAL", "BOOKED", "SEALED");

    /**
     * Implemented by Agent_Profile, which hands the text on to the Follow Up tab.
     */
    public interface SendMessage {
        void sendDatas(String message);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_follow_up_dialog, container, false);
        textLeadName = view.findViewById(R.id.textLeadNameFollowUp);
        editMessage = view.findViewById(R.id.editMessageFollowUp);
        spinnerType = view.findViewById(R.id.spinnerTypeFollowUp);
        spinnerState = view.findViewById(R.id.spinnerStateFollowUp);
        btnDate = view.findViewById(R.id.btnDateFollowUp);
        btnTime = view.findViewById(R.id.btnTimeFollowUp);
        btnSubmit = view.findViewById(R.id.btnSubmitFollowUp);
        queue = Volley.newRequestQueue(getContext());
        extras = getArguments();

        textLeadName.setText("Follow up: " + extras.getString("name"));
        spinnerType.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, types));
        spinnerState.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, states));
        // The lead's current state is preselected when it is one of the choices.
        if (states.contains(extras.getString("state").toUpperCase())) {
            spinnerState.setSelection(states.indexOf(extras.getString("state").toUpperCase()));
        }

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer goes to Agent_Profile.onDateSet, which calls displayReceivedData and
                // setReceivedDate here.
                Calendar c = Calendar.getInstance();
                new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(),
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer goes to Agent_Profile.onTimeSet, which calls displayReceivedTimeData.
                new TimePickerFragment().show(getParentFragmentManager(), "time picker");
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMessage.getText().toString().isEmpty() || date.isEmpty() || time.isEmpty()) {
                    Toast.makeText(getContext(), "Message, date and time are required", Toast.LENGTH_SHORT).show();
                } else {
                    submitFollowUp();
                }
            }
        });
        return view;
    }

    /** Shows the picked date in full, e.g. "Monday, March 4, 2024". */
    public void displayReceivedData(String fullDate) {
        btnDate.setText(fullDate);
    }

    /** Keeps the picked date as sent to the server, "dd-MM-yyyy". */
    public void setReceivedDate(String ddMMyyyy) {
        date = ddMMyyyy;
    }

    /** Shows the picked time's label and keeps its "HH:mm" value for the server. */
    public void displayReceivedTimeData(String label, String hhmm) {
        btnTime.setText(label);
        time = hhmm;
    }

    /**
     * Posts the follow-up. The reply {"success":true,"followup":{"agent_followups":[...]}} carries
     * the agent's follow-ups, which go on to the Follow Up tab before the dialog closes.
     */
    private void submitFollowUp() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "add_followup.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        Toast.makeText(getContext(), "Recorded", Toast.LENGTH_SHORT).show();
                        ((SendMessage) getActivity()).sendDatas(new JSONObject().put("followup", jsonObject.getJSONObject("followup")).toString());
                        dismiss();
                    } else {
                        Toast.makeText(getContext(), "Something Went Wrong", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() != null) {
                    if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                        Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof AuthFailureError) {
                        Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ServerError) {
                        Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof NetworkError) {
                        Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                    } else if (error instanceof ParseError) {
                        Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("lead_id", extras.getString("lead_id"));
                params.put("listing_id", extras.getString("listing_id"));
                params.put("agent_id", ((Agent_Profile) getActivity()).sendAgentID());
                params.put("message", editMessage.getText().toString());
                params.put("type", spinnerType.getSelectedItem().toString());
                params.put("state", spinnerState.getSelectedItem().toString());
                params.put("date", date);
                params.put("time", time);
                return params;
            }
        };
        queue.add(stringRequest);
    }
}
