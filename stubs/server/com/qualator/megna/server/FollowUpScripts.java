/* The company server stand-in's follow-up scripts (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

class FollowUpScripts {

    /** Follow-up dates are kept as the app sends them. */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /** The app's first page of follow-ups. */
    private static final int PAGE = 100;

    static void register(StubServer server) {
        server.register("add_followup.php", request -> addFollowUp(server, request));
        server.register("get_followUps.php", request -> followUps(server, request.get("agent_id"), PAGE));
        server.register("getnextFollowUps.php", request -> followUps(server, request.get("staff_id"), Integer.parseInt(request.get("limit"))));
        server.register("getFollowUp.php", request -> followUps(server, request.get("staff_id"), Integer.MAX_VALUE));
    }

    /** Records a follow-up of a lead; the reply carries the agent's follow-ups, the new one first. */
    private static JSONObject addFollowUp(StubServer server, StubServer.Request request) throws JSONException {
        if (server.find("leads", "lead_id", request.get("lead_id")) == null) {
            return new JSONObject().put("success", false).put("message", "Unknown lead");
        }
        server.insert("followups", "followup_id", new JSONObject()
                .put("lead_id", request.get("lead_id"))
                .put("listing_id", request.get("listing_id"))
                .put("agent_id", request.get("agent_id"))
                .put("message", request.get("message"))
                .put("type", request.get("type"))
                .put("state", request.get("state"))
                .put("date", request.get("date"))
                .put("time", request.get("time"))
                .put("file_name", ""));
        return new JSONObject().put("success", true)
                .put("followup", new JSONObject().put("agent_followups", agentFollowUps(server, request.get("agent_id"))));
    }

    /** The agent's first `limit` follow-ups, as the Follow Up tab and a lead's follow-ups read them. */
    private static JSONObject followUps(StubServer server, String agentId, int limit) throws JSONException {
        return new JSONObject().put("followup", new JSONObject().put("agent_followups", agentFollowUps(server, agentId, limit)));
    }

    static JSONArray agentFollowUps(StubServer server, String agentId) throws JSONException {
        return agentFollowUps(server, agentId, PAGE);
    }

    /**
     * The agent's follow-ups, latest recorded first, at most `limit`; each with its lead's name and
     * quiet days, and whether more follow-ups are left beyond them.
     */
    static JSONArray agentFollowUps(StubServer server, String agentId, int limit) throws JSONException {
        List<JSONObject> rows = server.where("followups", "agent_id", agentId);
        JSONObject agent = server.find("agents", "agent_id", agentId);
        JSONArray followUps = new JSONArray();
        for (int i = rows.size() - 1; i >= 0 && followUps.length() < limit; i--) {
            JSONObject row = rows.get(i);
            JSONObject lead = server.find("leads", "lead_id", row.getString("lead_id"));
            followUps.put(new JSONObject()
                    .put("fp_state", row.getString("state"))
                    .put("fp_type", row.getString("type"))
                    .put("fp_date", row.getString("date") + " " + row.getString("time"))
                    .put("fp_message", row.getString("message"))
                    .put("lead_name", lead == null ? "" : lead.getString("name"))
                    .put("lead_id", row.getString("lead_id"))
                    .put("listing_id", row.getString("listing_id"))
                    .put("quiet days", String.valueOf(quietDays(server, row.getString("lead_id"))))
                    .put("agent_name", agent == null ? "" : agent.getString("username"))
                    .put("has_more", rows.size() > limit)
                    .put("file_name", row.getString("file_name")));
        }
        return followUps;
    }

    /** Days since the lead's latest follow-up date, 0 when that date is today or later. */
    static long quietDays(StubServer server, String leadId) throws JSONException {
        LocalDate latest = null;
        for (JSONObject row : server.where("followups", "lead_id", leadId)) {
            LocalDate date = LocalDate.parse(row.getString("date"), DATE);
            if (latest == null || date.isAfter(latest)) latest = date;
        }
        return latest == null ? 0 : Math.max(0, ChronoUnit.DAYS.between(latest, LocalDate.now()));
    }
}
