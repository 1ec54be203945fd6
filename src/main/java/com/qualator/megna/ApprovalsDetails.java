/*
 * Shows the approval history of one task and lets the user download a log's attachment. onCreate
 * reads the task, agent and role from the intent, shows a progress dialog and starts one POST. The
 * response callback parses the logs into mApprovalsLogList and installs a fresh
 * ApprovalsLogAdapter over that same list, with this activity as its listener. Row taps and
 * download taps come back as adapter positions, which index mApprovalsLogList directly, so the
 * list and the adapter must stay in step. Downloads are handed to the system DownloadManager,
 * which runs them outside the activity.
 */
package com.qualator.megna;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task's approval logs, from get_approval_logs.php. A tapped log opens its attachment preview
 * (ApprovalsLogAdapter), and the preview's link downloads the file with DownloadManager. The
 * intent extras must carry task_id, agent_id and role.
 */
public class ApprovalsDetails extends AppCompatActivity implements ApprovalsLogAdapter.OnItemClickListener {

    private RecyclerView mRecyclerView;
    private ApprovalsLogAdapter mApprovalsLogAdapter;
    /**
     * Shared by the parser and onDownloadLogItemClick. The adapter is given this same list, so any
     * position it reports is an index into it.
     */
    private ArrayList<ApprovalsLogItem> mApprovalsLogList;
    RequestQueue queue;
    ProgressDialog progressDialog;
    TextView textTaskName;
    /**
     * Filled in onCreate before the request is queued. getParams reads them when Volley builds the
     * request body.
     */
    String task_id, agent_id, role;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approvals_details);

        textTaskName = findViewById(R.id.textTaskNameApprovalsDetails);
        mRecyclerView = findViewById(R.id.recyclerviewApprovalLogs);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mApprovalsLogList = new ArrayList<>();
        queue = Volley.newRequestQueue(this);

        Bundle extras = getIntent().getExtras();
        task_id = extras.getString("task_id");
        agent_id = extras.getString("agent_id");
        role = extras.getString("role");

        // The dialog stays up until one of the two Volley callbacks dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Getting Logs...");
        progressDialog.show();
        getApprovalLogs();
    }

    /**
     * Expects {"task_name":..., "logs":[{"author","date","state","message","file"}]}, file being ""
     * when a log has no attachment. Logs are numbered from 1 in the server's order.
     */
    private void getApprovalLogs() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, CentralizedCompanyUrls.getResponseData() + "get_approval_logs.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog closes whether or not the response parses.
                progressDialog.dismiss();
                // Clearing before refilling keeps a repeated response from appending duplicate
                // rows.
                mApprovalsLogList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    textTaskName.setText(jsonObject.getString("task_name"));
                    JSONArray jsonArray = jsonObject.getJSONArray("logs");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject log = jsonArray.getJSONObject(i);
                        // The shown number comes from the array index, not from the server: the
                        // log at index 0 becomes "1" and the log at index 4 becomes "5".
                        mApprovalsLogList.add(new ApprovalsLogItem(String.valueOf(i + 1), log.getString("author"), log.getString("date"),
                                log.getString("state"), log.getString("message"), log.getString("file")));
                    }
                    // A new adapter is built for each successful response rather than notifying a
                    // previous one.
                    mApprovalsLogAdapter = new ApprovalsLogAdapter(ApprovalsDetails.this, mApprovalsLogList);
                    // Rows open their attachment panel only when a listener is set.
                    mApprovalsLogAdapter.setOnItemClickListener(ApprovalsDetails.this);
                    mRecyclerView.setAdapter(mApprovalsLogAdapter);
                } catch (JSONException e) {
                    // On a missing key or malformed JSON the stack trace is printed and no adapter
                    // is set, so the screen shows no rows.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The checks run in order and the first match wins. In Volley, NoConnectionError
                // is a subclass of NetworkError, so it must be tested before NetworkError to get
                // "No Network!". Errors of any other type dismiss the dialog without a toast.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    Toast.makeText(getApplicationContext(), "No Network!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof AuthFailureError) {
                    Toast.makeText(getApplicationContext(), "Authentication Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ServerError) {
                    Toast.makeText(getApplicationContext(), "Server Side Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof NetworkError) {
                    Toast.makeText(getApplicationContext(), "Network Error!", Toast.LENGTH_SHORT).show();
                } else if (error instanceof ParseError) {
                    Toast.makeText(getApplicationContext(), "Parse Error!", Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Nullable
            @Override
            protected Map<String, String> getParams() {
                // A fresh map is built on each call, and Volley encodes it as the form body of the
                // POST.
                Map<String, String> params = new HashMap<String, String>();
                params.put("task_id", task_id);
                params.put("agent_id", agent_id);
                params.put("role", role);
                return params;
            }
        };
        queue.add(stringRequest);
    }

    @Override
    public void onApprovalsLogItemClick(int position) {
        // The adapter opens the row's panel; this brings the row into view.
        mRecyclerView.smoothScrollToPosition(position);
    }

    /**
     * Downloads the log's attachment from imageTest/ beside the scripts, where its preview comes
     * from, into the public Downloads folder; DownloadManager notifies when it is done.
     */
    @Override
    public void onDownloadLogItemClick(int position) {
        // The position comes from the adapter, which shares this list, so it picks the same log
        // that was tapped.
        String file = mApprovalsLogList.get(position).getFileLogs();
        Toast.makeText(this, "Downloading", Toast.LENGTH_SHORT).show();
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The file name is both the last URL segment and the saved file's name. A log with file
        // "report.pdf" is fetched from the base URL plus "imageTest/report.pdf" and saved as
        // report.pdf in Downloads.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(CentralizedCompanyUrls.getResponseData() + "imageTest/" + file))
                .setTitle(file)
                .setDescription("Downloading")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, file)
                .setAllowedOverMetered(true);
        // enqueue returns a download id that is not kept, so this activity does not track progress
        // or completion itself.
        downloadManager.enqueue(request);
    }
}
