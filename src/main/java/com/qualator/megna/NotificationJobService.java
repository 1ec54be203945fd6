/*
 * Runs as a scheduled job that asks the server for an agent's approval tasks and posts a
 * notification for each one not yet approved. onStartJob reads agent_id from the job extras and
 * sends the request, while a separate thread waits on the replied latch and then ends the job. The
 * reply and error listeners both count the latch down, and onStopJob sets jobCancelled so that
 * thread returns without calling jobFinished. Tapping a notification broadcasts to
 * NotificationReceiver with that task's ids.
 */
package com.qualator.megna;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.graphics.Color;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.qualator.megna.util.CentralizedCompanyUrls;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationJobService extends JobService  {
    public static final String TAG = "NotificationJobService";

    /**
     * Set by onStopJob and read by the waiting thread after the latch opens.
     */
    private boolean jobCancelled = false;
    private NotificationManagerCompat notificationManager;
    String agent_id;

    RequestQueue queue, queuetwo;
    /** Counted down once the fetch's reply or error has been handled. */
    CountDownLatch replied;

    @Override
    public void onCreate() {
        super.onCreate();

        notificationManager = NotificationManagerCompat.from(this);
        queuetwo = Volley.newRequestQueue(this.getBaseContext());
        queue = Volley.newRequestQueue(this.getBaseContext());
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        agent_id = params.getExtras().getString("agent_id");
        doBackgroundWork(params);
        // Returning true tells JobScheduler the work is still running after this method returns,
        // so the job stays active until jobFinished is called.
        return true;
    }

    /**
     * jobFinished runs on the thread once the request's reply or error has been handled.
     * Passing false means no reschedule.
     */
    private void doBackgroundWork(final JobParameters params) {
        // A fresh latch for each run, created before the request is queued so the listeners count
        // down the same latch the new thread waits on.
        replied = new CountDownLatch(1);
        checkPeriodicNotifications();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks this worker thread, not the main thread, until the reply or error
                    // listener runs; an interrupt ends the thread without finishing the job.
                    replied.await();
                } catch (InterruptedException e) {
                    return;
                }
                if (jobCancelled) {
                    return;
                }
                jobFinished(params, false);
            }
        }).start();
    }

    private void checkPeriodicNotifications(){
            // Posts agent_id to get_Approvals.php; the reply goes through approvalsNotifications
            // before the latch is released, so notifications are posted before the job ends.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    CentralizedCompanyUrls.getResponseData() + "get_Approvals.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    approvalsNotifications(response);
                    replied.countDown();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    replied.countDown();
                }
            }) {
                @Override
                protected Map<String, String> getParams()
                {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("agent_id",  agent_id);
                    return params;
                }
            };

            // Clearing the cache first means the request cannot be answered from a stored earlier
            // reply.
            queue.getCache().clear();
            queue.add(stringRequest);
    }

    private void approvalsNotifications(String responseData){

        try {
            // Expects an object whose approvals member holds an agent_approvals array; a missing
            // key or wrong type raises JSONException, which stops processing of the remaining
            // entries.
            JSONObject reply = new JSONObject(responseData);
            JSONObject approvals = reply.getJSONObject("approvals");
            JSONArray agentApprovals = approvals.getJSONArray("agent_approvals");

            for (int i = 0; i < agentApprovals.length(); i++) {
                JSONObject approval = agentApprovals.getJSONObject(i);

                // The state is lower-cased before comparing, so Approved or APPROVED is skipped
                // and any other state, such as pending, gets a notification.
                if (!approval.getString("task_approval_state").toLowerCase().equals("approved")){

                    Intent notifyIntent = new Intent(this, NotificationReceiver.class);
                    notifyIntent.putExtra("task_id", approval.getString("task_id"));
                    notifyIntent.putExtra("role", approval.getString("role"));
                    notifyIntent.putExtra("agent_id", agent_id);
                    notifyIntent.putExtra("notification_id", approval.getString("task_id"));
                    String task_name = approval.getString("task_name");

                    // The task id as request code gives each task its own PendingIntent, so a tap
                    // opens that task.
                    PendingIntent notifyPendingIntent = PendingIntent.getBroadcast(
                            this,
                            Integer.parseInt(approval.getString("task_id")),
                            notifyIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT);

                    // Posted on tasks_channel; autoCancel removes it when tapped, and
                    // onlyAlertOnce keeps an update to a notification already on screen from
                    // alerting again.
                    Notification notification = new NotificationCompat.Builder(this, "tasks_channel")
                            .setSmallIcon(R.drawable.ic_baseline_alternate_email_24) //set icon for notification
                            .setContentTitle(task_name) //set title of notification
                            .setPriority(NotificationCompat.PRIORITY_DEFAULT) //set priority of notification
                            .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                            .setColor(Color.BLUE)
                            .setContentIntent(notifyPendingIntent)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .build();

                    // The task id keeps each task's notification separate, and a later run replaces
                    // the same pending task's notification instead of posting it again.
                    int notificationId = Integer.parseInt(approval.getString("task_id"));
                    notificationManager.notify(notificationId, notification);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onStopJob(JobParameters params) {
        jobCancelled = true;
        // Returning true asks JobScheduler to reschedule the job after it was stopped.
        return true;
    }



}
