/*
 * Opens the ApprovalsDetails screen for a tapped task notification, copying task_id, agent_id and
 * role from the broadcast Intent.
 */
package com.qualator.megna;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class NotificationReceiver extends BroadcastReceiver {

    RequestQueue queue;

    @Override
    public void onReceive(Context context, Intent intent) {

        queue = Volley.newRequestQueue(context);
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's Context is not an Activity.
        Intent i = new Intent(context, ApprovalsDetails.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("task_id",
                intent.getStringExtra("task_id"));
        i.putExtra("agent_id",
                intent.getStringExtra("agent_id"));
        i.putExtra("role",
                intent.getStringExtra("role"));

        context.startActivity(i);

    }

}
