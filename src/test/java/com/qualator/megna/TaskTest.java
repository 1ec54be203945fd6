/*
 * Drives the tasks flow through the app under Robolectric, against the fake server that AppTest
 * provides. The first test signs in, opens the tasks tab, and checks the rows and their approval
 * icons. It then checks refresh on success and on a server error, opens one task's details,
 * expands and downloads its logs. The second test runs the notification job by hand and checks
 * that each notification opens its own task and that a rerun replaces them. The helpers at the end
 * read a log row's panel state and a row's icon, and build JobParameters by reflection.
 */
package com.qualator.megna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.PersistableBundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class TaskTest extends AppTest {

    @Test
    public void tasksTabListsTheAgentsTasksRefreshesAndOpensATasksLogs() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        ((ViewPager) profile.findViewById(R.id.viewpager_id)).setCurrentItem(3);
        RecyclerView tasks = profile.findViewById(R.id.recyclerviewApprovals);
        // The list loads asynchronously, so the test waits until an adapter is set and all three
        // task rows are bound.
        waitFor(() -> tasks.getAdapter() != null && tasks.getChildCount() == 3);

        View first = row(tasks, 0);
        assertEquals("1.", text(first, R.id.text_numbering_approvals));
        assertEquals("Show house furniture", text(first, R.id.text_title_approvals));
        assertEquals("250,000", text(first, R.id.text_budget_approvals));
        assertEquals("Purchase", text(first, R.id.text_type_approvals));
        // Icons are compared by the resource they were created from: task 1 starts unapproved
        // (cancel), the second row approved (done).
        assertEquals(R.drawable.ic_baseline_cancel_24, icon(first));
        assertEquals(R.drawable.ic_baseline_done_24, icon(row(tasks, 1)));

        // Changing the record on the server means only a real refetch can turn the first icon into
        // done.
        server.find("tasks", "task_id", "1").put("task_approval_state", "APPROVED");
        SwipeRefreshLayout swipe = profile.findViewById(R.id.rootlayoutFragmentApprovals);
        // The spinner is set on first, so the later wait for it to turn off shows the refresh
        // handler cleared it.
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        waitFor(() -> !swipe.isRefreshing());
        // Rows are rebound on refresh, so the view holder is fetched again on each poll rather
        // than reusing first.
        waitFor(() -> icon(tasks.findViewHolderForAdapterPosition(0).itemView) == R.drawable.ic_baseline_done_24);
        // From here that endpoint answers HTTP 500, and the screen must show the error toast and
        // still stop the spinner.
        server.fail("get_Approvals.php", 500);
        swipe.setRefreshing(true);
        pullToRefresh(swipe);
        waitFor(() -> ShadowToast.showedToast("Server Side Error!"));
        assertFalse(swipe.isRefreshing());

        row(tasks, 0).performClick();
        // A tap on the first row must start ApprovalsDetails, carrying the task id, the agent id
        // and the approver role.
        Intent details = started(profile);
        assertEquals(ApprovalsDetails.class.getName(), details.getComponent().getClassName());
        assertEquals("1", details.getStringExtra("task_id"));
        assertEquals("1", details.getStringExtra("agent_id"));
        assertEquals("approver", details.getStringExtra("role"));

        ApprovalsDetails logs = open(ApprovalsDetails.class, details);
        RecyclerView list = logs.findViewById(R.id.recyclerviewApprovalLogs);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        View log = row(list, 0);
        assertEquals("Brian Otieno", text(log, R.id.text_author_Approval_Logs));
        assertEquals("SUBMITTED", text(log, R.id.text_state_Approval_Logs));
        // A log's detail panel starts collapsed and a tap expands it.
        assertEquals(View.GONE, log.findViewById(R.id.layout_hidden_approval_logs).getVisibility());

        log.performClick();
        // The row is looked up afresh because the tap rebinds it.
        waitFor(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_hidden_approval_logs).getVisibility() == View.VISIBLE);
        row(list, 0).findViewById(R.id.downloadAttachment).performClick();
        DownloadManager downloads = (DownloadManager) logs.getSystemService(Context.DOWNLOAD_SERVICE);
        // The attachment is queued with DownloadManager at the server root plus the file's path
        // under api/imageTest.
        assertEquals(server.root() + "api/imageTest/quote.png",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        // a tap on the other log opens it at once, with no image as it has no file
        row(list, 1).performClick();
        waitFor(() -> panel(list, 1) == View.VISIBLE);
        // Only one panel stays open: expanding the second log collapses the first.
        assertEquals(View.GONE, panel(list, 0));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.image_log).getVisibility());
    }

    @Test
    public void eachNotifiedTaskOpensItsOwnDetails() throws Exception {
        Agent_Profile profile = signIn("amina@megna.test", "amina123");
        // Signing in schedules the notification job, and its extras are passed to the service as
        // the scheduler would.
        JobInfo job = ((JobScheduler) profile.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().get(0);
        NotificationJobService service = Robolectric.setupService(NotificationJobService.class);
        // Replies are held so the test can show the job is not reported finished before the server
        // answers.
        server.hold();
        service.onStartJob(parameters(job.getExtras()));
        settle();
        assertFalse("finished before the reply", shadowOf(service).getIsJobFinished());
        server.release();

        NotificationManager manager = (NotificationManager) profile.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
        List<String> opened = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            assertEquals("tasks_channel", notification.getChannelId());
            notification.contentIntent.send();
            settle();
            Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ApprovalsDetails.class.getName(), details.getComponent().getClassName());
            // Each title is paired with the task id its intent carries, so a notification that
            // opened another task would fail the checks below regardless of order.
            opened.add(notification.extras.getString(Notification.EXTRA_TITLE) + ":" + details.getStringExtra("task_id"));
        }
        assertTrue(opened.toString(), opened.contains("Show house furniture:1"));
        assertTrue(opened.toString(), opened.contains("Riverside brochures:4"));
        waitFor(() -> shadowOf(service).getIsJobFinished());

        // the next run replaces them
        NotificationJobService next = Robolectric.setupService(NotificationJobService.class);
        next.onStartJob(parameters(job.getExtras()));
        waitFor(() -> shadowOf(next).getIsJobFinished());
        // Still two after a second full run, so notifications are replaced rather than added.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    private static int panel(RecyclerView logs, int position) {
        return row(logs, position).findViewById(R.id.layout_hidden_approval_logs).getVisibility();
    }

    private static int icon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.isTaskedApproved)).getDrawable()).getCreatedFromResId();
    }

    /** What the scheduler hands a job: its extras (JobParameters has no public constructor). */
    private static JobParameters parameters(PersistableBundle extras) throws Exception {
        // Picks a declared constructor that takes a PersistableBundle, whatever its other
        // parameters are.
        Constructor<?> constructor = null;
        for (Constructor<?> each : JobParameters.class.getDeclaredConstructors()) {
            if (java.util.Arrays.asList(each.getParameterTypes()).contains(PersistableBundle.class)) constructor = each;
        }
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        // Primitive parameters get 0 or false because reflection cannot pass null for them, while
        // other object parameters stay null.
        for (int i = 0; i < args.length; i++) {
            if (types[i] == PersistableBundle.class) args[i] = extras;
            else if (types[i] == int.class) args[i] = 0;
            else if (types[i] == boolean.class) args[i] = false;
        }
        // The constructor is not public, so access must be opened before newInstance.
        constructor.setAccessible(true);
        return (JobParameters) constructor.newInstance(args);
    }
}
