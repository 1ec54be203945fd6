/* The company server stand-in's leads scripts (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


class LeadScripts {

    static void register(StubServer server) {
        server.register("get_lead_states.php", request -> leadStates(server, request));
        server.register("get_leads_with_state.php", request -> leadsWithState(server, request));
    }

    /** The lead cycle's states, each with how many of the agent's leads are in it. */
    private static JSONObject leadStates(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray cycle = new JSONArray();
        for (JSONObject state : server.rows("lead_states")) {
            int count = 0;
            for (JSONObject lead : server.where("leads", "agent_id", request.get("agent_id"))) {
                if (lead.getString("state").equalsIgnoreCase(state.getString("cycle_name"))) count++;
            }
            cycle.put(new JSONObject().put("cycle_name", state.getString("cycle_name")).put("leads", String.valueOf(count)));
        }
        return new JSONObject().put("cycle", cycle);
    }

    /** The agent's leads in the given state. */
    private static JSONObject leadsWithState(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray leads = new JSONArray();
        for (JSONObject lead : server.where("leads", "agent_id", request.get("agent_id"))) {
            if (lead.getString("state").equalsIgnoreCase(request.get("state"))) leads.put(lead(server, lead));
        }
        return leads(leads);
    }

    /** The reply shape every lead list shares. */
    static JSONObject leads(JSONArray leads) throws JSONException {
        return new JSONObject().put("leads", new JSONObject().put("agent_leads", leads));
    }

    /** A lead as the app reads it: its campaign's name and its quiet days beside its own fields. */
    static JSONObject lead(StubServer server, JSONObject lead) throws JSONException {
        JSONObject campaign = server.find("campaigns", "camp_id", lead.getString("camp_id"));
        return new JSONObject()
                .put("in_type", lead.getString("camp_id"))
                .put("in_lookfor", lead.getString("look_for"))
                .put("in_fname", lead.getString("name"))
                .put("in_state", lead.getString("state"))
                .put("in_id", lead.getString("lead_id"))
                .put("in_listing", lead.getString("listing_id"))
                .put("in_phone", lead.getString("phone"))
                .put("in_email", lead.getString("email"))
                .put("camp_name", campaign == null ? "" : campaign.getString("camp_name"))
                .put("location", lead.getString("location"))
                .put("budget", lead.getString("budget"))
                .put("type", lead.getString("type"))
                .put("quiet days", String.valueOf(FollowUpScripts.quietDays(server, lead.getString("lead_id"))))
                .put("in_message", lead.getString("message"));
    }
}
