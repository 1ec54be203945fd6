/*
 * Lets the agent change their password in a full-screen dialog and posts the change to the server
 * with Volley. A "lockExit" argument of "yes" disables and relabels the close button until the
 * server answers. While the confirm field is edited, a delayed check enables submit only when it
 * equals the new password. Submitting sends the agent id and the current and new passwords; any
 * reply re-enables close as "EXIT". A JSON reply with a "password" field shows that text and
 * starts MainActivity, while failures show a toast chosen by error type.
 */
package com.qualator.megna;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings_Dialog extends DialogFragment implements View.OnClickListener {
    RequestQueue queue;
    Agent_Profile activity;
    MaterialButton close, submit;
    TextView textResponse;
    EditText editNewPassword, editConfirmPassword, editCurrentPassword;
    TextInputLayout txtInputLayoutConfirmPassword;
    Timer timer;
    Bundle extras;

    /**
     * Built once per instance from the central base address plus the script name.
     */
    String getNewPasswordUrl = CentralizedCompanyUrls.getResponseData()+"changePassword.php";
    /**
     * Set to "yes" once the dialog opens locked; it decides whether close starts MainActivity or
     * just dismisses.
     */
    String wasLocked = "no";

    private Callback callback;

    /**
     * Sets no arguments, while onCreateView calls equals on the "lockExit" string, so callers must
     * attach a bundle holding that key before the dialog is shown.
     */
    static Settings_Dialog newInstance() {
        return new Settings_Dialog();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.SettingsDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get arguments
        View view = inflater.inflate(R.layout.settings_dialog, container, false);
        extras = getArguments();
        close = view.findViewById(R.id.fullscreen_dialog_close);

        //check if change password was locked
        if(extras.getString("lockExit").equals("yes")){
            wasLocked = "yes";
            close.setText("CHANGE PASSWORD FOR YOU TO EXIT");
            close.setEnabled(false);
        }

        editNewPassword = view.findViewById(R.id.editNewPassword);
        editConfirmPassword = view.findViewById(R.id.editConfirmPassword);
        editCurrentPassword = view.findViewById(R.id.editCurrentPassword);
        submit = view.findViewById(R.id.submit);
        txtInputLayoutConfirmPassword = view.findViewById(R.id.txtInputLayoutConfirmPassword);
        // The host must be an Agent_Profile, as getParams asks it for the agent id; any other host
        // fails this cast.
        activity = (Agent_Profile) getActivity();
        textResponse = view.findViewById(R.id.textResponse);
        queue = Volley.newRequestQueue(getContext());

        // Needs the password fields and the submit button found above, since the watcher uses
        // them.
        compareKeyWords();

        close.setOnClickListener(this);
        submit.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fullscreen_dialog_close:


                    // Stays "yes" after a reply re-enables the button, so in a dialog that opened
                    // locked, the EXIT tap starts MainActivity rather than dismissing.
                    if(wasLocked.equals("yes")){
                        //go back to main
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);

                    }else {
                        //dismiss dialog
                        dismiss();
                    }


            break;
            case R.id.submit:
                //call getPassword method
                getNewPassword();
            break;
        }

    }

    private void compareKeyWords() {
        editConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke cancels the pending check, and afterTextChanged schedules a new
                // one 200 ms later, so matching runs only once typing pauses.
                if (timer != null) {
                    timer.cancel();
                }

            }

            @Override
            public void afterTextChanged(final Editable s) {

                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The TimerTask runs on the timer's own thread, so the view changes are
                        // posted to the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: new "abc" and confirm "abc" enable submit in teal;
                                // confirm "ab" or empty shows the error and greys it. Only edits
                                // to the confirm field start this check, so changing the
                                // new-password field later leaves the button as it was.
                                if (s.length() > 0 && s.toString().equals(editNewPassword.getText().toString())) {
                                    submit.setEnabled(true);
                                    submit.setBackgroundColor(Color.parseColor("#009688"));
                                } else {
                                    editConfirmPassword.setError("Passwords don't match");
                                    submit.setEnabled(false);
                                    submit.setBackgroundColor(Color.GRAY);
                                }
                            }
                        });
                    }
                }, 200);
            }
        });
    }

    //getNewPassword from server
    public void getNewPassword(){

        //load ProgressDialog
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage("Generating Password...");
        progressDialog.show();

        // Hides the previous reply before sending again.
        textResponse.setVisibility(View.GONE);

        // Posts the agent id with the current and new passwords. On a JSON reply, the server's
        // "password" field is shown and, while the dialog is still attached, MainActivity is started.
        StringRequest request = new StringRequest(Request.Method.POST, getNewPasswordUrl, new Response.Listener<String>() {


            @Override
            public void onResponse(String response) {
                //dismiss ProgressDialog
                progressDialog.dismiss();

                // Runs for any reply, parsed or not, so a locked dialog gets its exit back as soon
                // as the server answers.
                close.setText("EXIT");
                close.setEnabled(true);

                try{
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without a "password" string throws here, so nothing is shown and
                    // MainActivity isn't started.
                    textResponse.setText(jsonObject.getString("password"));
                    textResponse.setVisibility(View.VISIBLE);

                    //launch main activity, unless the dialog was dismissed while the reply was pending
                    if (getContext() != null) {
                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //dismiss ProgressDialog
                progressDialog.dismiss();
                //data were not loaded for some reason
                    if(getContext() != null){
                        // NoConnectionError is a subclass of Volley's NetworkError, so it is
                        // tested first to get "No Network!". Error types not listed show no toast,
                        // and close stays as it was.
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

        }){
            // Read when Volley builds the form body, so it sends the field contents as they are at
            // that moment, with the agent id from the host activity.
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("agent_id", activity.sendAgentID());
                params.put("current_password", editCurrentPassword.getText().toString());
                params.put("new_password", editNewPassword.getText().toString());
                return params;
            }
        };

        // Arguments are the initial timeout in ms, the number of retries and the backoff
        // multiplier; with one retry the same POST can be sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(

        0,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //add request to queue
        queue.add(request);


    }

    public interface Callback {
        void onActionClick(String value);
    }
}
