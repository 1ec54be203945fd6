/*
 * Shows a per-criterion match breakdown for one lead as a dialog of progress bars and labels.
 * onCreateDialog reads lead_id, listing_id, lead_name, title and total from the fragment
 * arguments, binds the views and fills the overall bar from total. It then calls getAnalytics,
 * which posts lead_id and listing_id to the analytics endpoint. The reply arrives later and fills
 * the ten criterion rows; until then they show whatever the layout defines. The request queue
 * lives from onCreateDialog to onDestroy, so getAnalytics can only run after the queue is built.
 */
package com.qualator.megna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadBroaderAnalysisDialog extends AppCompatDialogFragment {

    /**
     * One bar per scored criterion; prototal is the overall score bar, filled from the total
     * argument rather than from the server reply.
     */
    ProgressBar type, budget, location, room, size, parking, security, amenity, readiness, payplan, prototal;
    /**
     * Numeric labels paired with the bars above, plus the header title, the lead name and the
     * total-percentage text.
     */
    TextView ttype, tbudget, tlocation, troom, tsize, tparking, tsecurity, tamenity, treadiness, tpayplan, ttitle, tleadname, ttotal;
    RequestQueue queue;
    /**
     * Both come from the fragment arguments; total stays a string because it is shown as text and
     * parsed separately for the bar.
     */
    private String leadID, total;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
       LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.leadbroaderanalysisdialog, null);
        // The OK listener is empty; AlertDialog dismisses itself on a button press, so OK only
        // closes the dialog.
        builder.setView(view)
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        // The caller must have set arguments; each missing key falls back to an empty string.
        Bundle Data = getArguments();
        leadID = Data.getString("lead_id","");
        total = Data.getString("total", "");
        String leadName = Data.getString("lead_name", "");
        // listing_id must be assigned here, before getAnalytics, because getParams reads it when
        // the request is sent.
        listing_id = Data.getString("listing_id", "");

        type = view.findViewById(R.id.progressType);
        budget = view.findViewById(R.id.progressBudget);
        location = view.findViewById(R.id.progressLocation);
        room = view.findViewById(R.id.progressRooms);
        size = view.findViewById(R.id.progressSize);
        parking = view.findViewById(R.id.progressParking);
        security = view.findViewById(R.id.progressSecurity);
        amenity = view.findViewById(R.id.progressAmenity);
        readiness = view.findViewById(R.id.progressReadiness);
        payplan = view.findViewById(R.id.progressPayplan);
        prototal = view.findViewById(R.id.prog);

        ttype = view.findViewById(R.id.textType);
        tbudget = view.findViewById(R.id.textBudget);
        tlocation = view.findViewById(R.id.textLocation);
        troom = view.findViewById(R.id.textRooms);
        tsize = view.findViewById(R.id.textSize);
        tparking = view.findViewById(R.id.textParking);
        tsecurity = view.findViewById(R.id.textSecurity);
        tamenity  = view.findViewById(R.id.textAmenity);
        treadiness = view.findViewById(R.id.textReadiness);
        tpayplan = view.findViewById(R.id.textPayplan);
        ttotal = view.findViewById(R.id.leadtotaldialog);
        ttitle = view.findViewById(R.id.txttitleleadanalysis);
        tleadname = view.findViewById(R.id.txtnameleadanalysisdialog);

        // Each dialog instance creates its own request queue, stopped when the dialog is destroyed.
        queue = Volley.newRequestQueue(getActivity());

        String title = Data.getString("title", "");
        ttitle.setText(title);
        tleadname.setText(leadName);

        // The request is asynchronous, so the lines below run before any score arrives; the reply
        // later touches only the criterion rows, never the total.
        getAnalytics();
        // A non-numeric total, including the empty default, leaves the overall bar untouched while
        // the label still shows the raw text: "72" gives bar 72 and "72%", while "" gives just
        // "%".
        try {
            prototal.setProgress(Integer.parseInt(total));
        }catch (NumberFormatException e){
        }
        ttotal.setText(total + "%");

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        queue.stop();
    }

    /**
     * Posts to leadDetailsAnalytics.php under the base URL from CentralizedCompanyUrls and maps
     * each returned score onto its row on the main thread.
     */
    private void getAnalytics() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                CentralizedCompanyUrls.getResponseData() + "leadDetailsAnalytics.php"
                , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Expected shape is
                    // {"analytics":{"analysis":[{"score_type":...,"current_score":...}, ...]}}; a
                    // missing key or a non-object entry throws JSONException, which is caught
                    // below.
                    JSONObject data = new JSONObject(response);
                    JSONObject analy = data.getJSONObject("analytics");
                    JSONArray analysis = analy.getJSONArray("analysis");
                    for (int i = 0; i < analysis.length(); i++) {
                        JSONObject a1 = analysis.getJSONObject(i);
                        String score_type = a1.getString("score_type");
                        String current_score = a1.getString("current_score");
                        // Each known score_type sets its label, tints its bar green and sets its
                        // progress; "price" feeds the budget row and "payment" the pay-plan row.
                        // Unmatched types are ignored and a repeated type overwrites the earlier
                        // one. Example: {"score_type":"rooms","current_score":"40"} shows "40" and
                        // fills the rooms bar to 40.
                        switch (score_type) {
                            case "type":
                                ttype.setText(current_score);
                                type.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                type.setProgress(Integer.parseInt(current_score));
                                break;
                            case "price":
                                tbudget.setText(current_score);
                                budget.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                budget.setProgress(Integer.parseInt(current_score));
                                break;
                            case "location":
                                tlocation.setText(current_score);
                                location.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                location.setProgress(Integer.parseInt(current_score));
                                break;
                            case "rooms":
                                troom.setText(current_score);
                                room.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                room.setProgress(Integer.parseInt(current_score));
                                break;
                            case "size":
                                tsize.setText(current_score);
                                size.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                size.setProgress(Integer.parseInt(current_score));
                                break;
                            case "parking":
                                tparking.setText(current_score);
                                parking.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                parking.setProgress(Integer.parseInt(current_score));
                                break;
                            case "security":
                                tsecurity.setText(current_score);
                                security.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                security.setProgress(Integer.parseInt(current_score));
                                break;
                            case "amenity":
                                tamenity.setText(current_score);
                                amenity.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                amenity.setProgress(Integer.parseInt(current_score));
                                break;
                            case "readiness":
                                treadiness.setText(current_score);
                                readiness.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                readiness.setProgress(Integer.parseInt(current_score));
                                break;
                            case "payment":
                                tpayplan.setText(current_score);
                                payplan.setProgressTintList(ColorStateList.valueOf(Color.GREEN));
                                payplan.setProgress(Integer.parseInt(current_score));
                                break;
                        }

                    }
                } catch (JSONException e) {
                    // Rows filled before the bad entry keep their values; entries after it are not
                    // processed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){
            @Nullable
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley sends these form-encoded in the POST body.
                Map<String, String> paramv = new HashMap<>();

                paramv.put("lead_id",leadID);
                paramv.put("listing_id", listing_id);

                return paramv;
            }

        };

        queue.add(stringRequest);
    }
    /**
     * Set from the arguments in onCreateDialog and read in getParams.
     */
    private String listing_id;
}
