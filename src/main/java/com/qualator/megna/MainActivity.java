/*
 * Validates the sign-in form and posts the email and password. A reply carrying agent_id then
 * stores the returned token, registers the tasks notification channel, schedules the periodic job
 * for that agent and opens Agent_Profile. The button is disabled while a request is in flight and
 * re-enabled in both callbacks, so a second tap cannot queue a duplicate sign-in. Status and
 * errors go to textMessage.
 */
package com.qualator.megna;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sign-in screen and the app's start. The credentials are checked by _updated_login.php, which
 * Agent_Profile then calls again with the same extras to load the agent's data.
 */
public class MainActivity extends AppCompatActivity {

    EditText editEmail, editPassword;
    TextView textMessage;
    Button btnSignIn;
    /**
     * One Volley queue per activity; Volley delivers the callbacks on the main thread, which is
     * why they touch views directly.
     */
    RequestQueue queue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        editEmail = findViewById(R.id.editEmail);
        editPassword = findViewById(R.id.editPassword);
        textMessage = findViewById(R.id.textMessage);
        btnSignIn = findViewById(R.id.btnSignIn);
        queue = Volley.newRequestQueue(this);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The email is trimmed before the empty check and before sending, so surrounding
                // spaces are dropped; the password is not trimmed, so one made only of spaces
                // passes and is sent as typed.
                if (editEmail.getText().toString().trim().equals("")) {
                    textMessage.setText("Enter your email");
                } else if (editPassword.getText().toString().equals("")) {
                    textMessage.setText("Enter your password");
                } else {
                    signIn(editEmail.getText().toString().trim(), editPassword.getText().toString());
                }
            }
        });
    }

    /**
     * Parameters are final because getParams and onResponse read them after this method returns;
     * on success the same values are forwarded to Agent_Profile.
     */
    private void signIn(final String email, final String password) {
        textMessage.setText("Signing in...");
        btnSignIn.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "_updated_login.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Re-enabled first so every outcome below, including a rejected login or an
                // unparsable reply, leaves the button usable.
                btnSignIn.setEnabled(true);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without agent_id is a rejection: its message is shown, or "Sign in
                    // failed" when none was sent, and nothing is stored or scheduled.
                    if (!jsonObject.has("agent_id")) {
                        textMessage.setText(jsonObject.optString("message", "Sign in failed"));
                        return;
                    }
                    // A missing token throws here before anything is stored; a missing
                    // change_password throws only after the token is stored and the job scheduled,
                    // yet the catch still reports failure.
                    SharedPrefs.getEncryptedSharedPreferences(MainActivity.this).edit()
                            .putString("token", jsonObject.getString("token")).apply();
                    // The channel must exist before notifications can be posted on Android 8 and
                    // later; creating it on every sign-in does not duplicate an existing channel
                    // id.
                    createNotificationChannel();
                    scheduleNotifications(jsonObject.getString("agent_id"));

                    textMessage.setText("");
                    Intent intent = new Intent(MainActivity.this, Agent_Profile.class);
                    intent.putExtra("email", email);
                    intent.putExtra("password", password);
                    // Any value other than "yes" becomes "no".
                    intent.putExtra("openChangePassword", jsonObject.getString("change_password").equals("yes") ? "yes" : "no");
                    startActivity(intent);
                } catch (JSONException e) {
                    textMessage.setText("Sign in failed");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                btnSignIn.setEnabled(true);
                // Every Volley error, including an error status from the server, is reported the
                // same way.
                textMessage.setText("No Network!");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        queue.add(request);
    }

    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("tasks_channel", "Tasks", NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /** NotificationJobService fetches the agent's tasks every 15 minutes, the shortest period allowed. */
    private void scheduleNotifications(String agent_id) {
        // The extras are how the job gets the agent id, since it runs without this activity.
        PersistableBundle extras = new PersistableBundle();
        extras.putString("agent_id", agent_id);
        // Job id 1 is fixed, so a later sign-in replaces the earlier job and its agent_id instead
        // of adding a second; the period is in milliseconds, 15 × 60 × 1000 = 900000.
        JobInfo job = new JobInfo.Builder(1, new ComponentName(this, NotificationJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(15 * 60 * 1000)
                .setExtras(extras)
                .build();
        ((JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(job);
    }
}
