/*
 * Shows a dialog for editing one spec entry. The fields are pre-filled from the fragment
 * arguments. The update and delete controls each POST the arguments' ids plus the current field
 * text to a server script, using a Volley queue created with the dialog. Both requests send the
 * same seven parameters and differ only in the script path and in what happens on success. On
 * success a toast appears and the host, which onAttach requires to implement FragmentAListener, is
 * told the outcome; delete also closes the dialog, while update leaves it open.
 */
package com.qualator.megna;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.cardview.widget.CardView;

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

import java.util.HashMap;
import java.util.Map;

public class SpecsEditFragment extends AppCompatDialogFragment {

    /**
     * Callback to the host activity. It receives "updated" or "deleted" after the server accepts
     * the matching request, unless the dialog has been closed by then.
     */
    public interface FragmentAListener{
        void onInputASent(CharSequence input);
    }
    FragToActivity fragToActivity;
    private FragmentAListener listener;
    Listing_Info listing_info;
    interface FragToActivity{
        void sendBack(String data);
    }
    ImageButton btnDelete;
    Button btnUpdate;
    TextView specType;
    private EditText edtspecsBrief, edtspecsNumber, edtspecsDetail;
    Bundle bundle;
    CardView cardViewBtnDelete;
    View view;
    RequestQueue queue;
    @androidx.annotation.NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The parent is null because the AlertDialog supplies the container, so any layout params
        // on the layout's root are not applied.
        view = getActivity().getLayoutInflater().inflate(R.layout.speceditdialog,null);
        Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.custom_anim);
        view.setAnimation(animation);
        view.startAnimation(animation);
        // The CANCEL handler needs no code because AlertDialog dismisses itself after any of its
        // buttons is clicked.
        builder.setView(view).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


            }
        });

        specType = view.findViewById(R.id.textSpecEditDialogTitle);
        edtspecsBrief= view.findViewById(R.id.editBriefSpecEditDialog);
        edtspecsNumber = view.findViewById(R.id.editNumberSpecEditDialog);
        edtspecsDetail = view.findViewById(R.id.editDetailsSpecEditDialog);
        cardViewBtnDelete = view.findViewById(R.id.btnDeleteSpecDialog);
        btnUpdate = view.findViewById(R.id.btnUpdateSpecDialog);
        // A new request queue is built each time the dialog is created, and both requests below
        // are added to it.
        queue = Volley.newRequestQueue(getContext());


        // Arguments must be set on the fragment before it is shown; getArguments returns null
        // otherwise, and the next line fails.
        bundle = getArguments();
        specType.setText(bundle.getString("specs_type",""));
        // The specs_brief value fills the field that is later sent to the server as specs_name.
        edtspecsBrief.setText(bundle.getString("specs_brief",""));
        edtspecsNumber.setText(bundle.getString("specs_number",""));
        edtspecsDetail.setText(bundle.getString("specs_detail",""));


        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSpec();

            }
        });

        // The card view itself acts as the delete control.
        cardViewBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSpec();
            }
        });

        return builder.create();
    }

    /**
     * Posts the edited spec to updateSpecs.php under the base from
     * CentralizedCompanyUrls.getResponseData(). The response body is not inspected, so any
     * successful reply counts as updated.
     */
    private void updateSpec() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "updateSpecs.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(view.getContext(), "UPDATED", Toast.LENGTH_SHORT).show();
                // The listener is null after onDetach, so a reply that arrives after the host has
                // gone only shows the toast.
                if (listener != null) {
                    listener.onInputASent("updated");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The fragment may have been detached while the request was in flight; without a
                // context no toast can be built, so the error is dropped.
                if (getContext() == null) {
                    return;
                }
                // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so it
                // must be tested before the NetworkError branch or it would show "Network Error!".
                // An error of none of these types, such as a plain VolleyError, shows nothing.
                if(error instanceof TimeoutError | error instanceof NoConnectionError){
                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof AuthFailureError){
                    Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof ServerError){
                    Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof NetworkError){
                    Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof ParseError){
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley calls getParams when it encodes the POST body, so the field text is read
                // at send time, not when the button is clicked.
                Map<String, String> data = new HashMap<>();
                // getString without a default gives null for a missing key, so listing_id,
                // specs_id and agent_id must be in the arguments.
                data.put("listing_id",bundle.getString("listing_id"));
                data.put("specs_type",specType.getText().toString());
                data.put("specs_name",edtspecsBrief.getText().toString());
                data.put("specs_detail",edtspecsDetail.getText().toString());
                data.put("specs_number",edtspecsNumber.getText().toString());
                data.put("specs_id",bundle.getString("specs_id"));
                data.put("agent_id",bundle.getString("agent_id"));

                return data;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Posts to deleteSpec.php with exactly the same parameters as updateSpec. On success it
     * reports "deleted" and dismisses the dialog; on failure the dialog stays open.
     */
    private void deleteSpec() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "deleteSpec.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Toast.makeText(view.getContext(), "DELETED", Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onInputASent("deleted");
                }
                // getDialog returns null once the fragment has no dialog, so the check avoids
                // dismissing one that no longer exists.
                AlertDialog dialog = (AlertDialog) getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) {
                    return;
                }
                // Same error mapping and ordering as in updateSpec.
                if(error instanceof TimeoutError | error instanceof NoConnectionError){
                    Toast.makeText(getContext(), "No Network!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof AuthFailureError){
                    Toast.makeText(getContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof ServerError){
                    Toast.makeText(getContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof NetworkError){
                    Toast.makeText(getContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                }else
                if(error instanceof ParseError){
                    Toast.makeText(getContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> data = new HashMap<>();
                data.put("listing_id",bundle.getString("listing_id"));
                data.put("specs_type",specType.getText().toString());
                data.put("specs_name",edtspecsBrief.getText().toString());
                data.put("specs_detail",edtspecsDetail.getText().toString());
                data.put("specs_number",edtspecsNumber.getText().toString());
                data.put("specs_id",bundle.getString("specs_id"));
                data.put("agent_id",bundle.getString("agent_id"));

                return data;
            }
        };
        queue.add(stringRequest);

    }


    /**
     * The host context must implement FragmentAListener, or attaching throws, so this dialog can
     * only be shown from such a host.
     */
    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        try {
            fragToActivity = (FragToActivity) listing_info;
        } catch (ClassCastException e) {
            throw new ClassCastException("Error in retrieving data. Please try again");
        }

        if (context instanceof FragmentAListener) {
            listener = (FragmentAListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentAListener");
        }
    }


    /**
     * Clearing the listener here is what lets the null checks in both success callbacks skip a
     * host that has been detached.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }



}
