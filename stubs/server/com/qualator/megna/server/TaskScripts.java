/* The company server stand-in's task (approval) scripts (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TaskScripts {

    static void register(StubServer server) {
        server.register("get_approval_logs.php", request -> approvalLogs(server, request));
        server.register("get_Approvals.php", request -> approvals(server, request));
    }

    /** The agent's tasks, in the order made. */
    private static JSONObject approvals(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray approvals = new JSONArray();
        for (JSONObject task : server.where("tasks", "agent_id", request.get("agent_id"))) {
            approvals.put(new JSONObject()
                    .put("task_id", task.getString("task_id"))
                    .put("task_name", task.getString("task_name"))
                    .put("task_budget", task.getString("budget"))
                    .put("task_apptype", task.getString("task_type"))
                    .put("role", task.getString("role"))
                    .put("task_approval_state", task.getString("task_approval_state")));
        }
        return new JSONObject().put("approvals", new JSONObject().put("agent_approvals", approvals));
    }

    /**
     * The logs of a task the agent holds in the given role, in the order written, each with its
     * author's name; "file" is the attachment under imageTest/, or "".
     */
    private static JSONObject approvalLogs(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject task = null;
        for (JSONObject row : server.where("tasks", "task_id", request.get("task_id"))) {
            if (row.getString("agent_id").equals(request.get("agent_id")) && row.getString("role").equals(request.get("role"))) {
                task = row;
            }
        }
        if (task == null) {
            return new JSONObject().put("message", "Unknown task");
        }
        JSONArray logs = new JSONArray();
        for (JSONObject log : server.where("task_logs", "task_id", task.getString("task_id"))) {
            JSONObject author = server.find("agents", "agent_id", log.getString("agent_id"));
            logs.put(new JSONObject()
                    .put("author", author == null ? "" : author.getString("username"))
                    .put("date", log.getString("date"))
                    .put("state", log.getString("state"))
                    .put("message", log.getString("message"))
                    .put("file", log.getString("file")));
        }
        return new JSONObject().put("task_name", task.getString("task_name")).put("logs", logs);
    }
}
