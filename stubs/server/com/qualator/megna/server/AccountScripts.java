/* The company server stand-in's sign-in and account scripts (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AccountScripts {

    static void register(StubServer server) {
        server.register("_updated_login.php", request -> login(server, request));
        server.register("changePassword.php", request -> changePassword(server, request));
        server.register("get_commission.php", request -> commission(server, request));
    }

    /** Checks the credentials; the reply carries what the app shows after sign-in and a new token. */
    private static JSONObject login(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject agent = server.find("agents", "email", request.get("email"));
        if (agent == null || !agent.getString("password").equals(request.get("password"))) {
            return new JSONObject().put("message", "Wrong email or password");
        }
        JSONArray media = new JSONArray();
        for (JSONObject link : server.where("media", "agent_id", agent.getString("agent_id"))) {
            media.put(new JSONObject().put("media_link", server.root() + link.getString("path")));
        }
        JSONArray campaigns = new JSONArray();
        for (JSONObject campaign : server.rows("campaigns")) {
            campaigns.put(new JSONObject(campaign.toString())
                    .put("leads_no", String.valueOf(server.where("leads", "camp_id", campaign.getString("camp_id")).size())));
        }
        return new JSONObject()
                .put("username", agent.getString("username"))
                .put("media", new JSONObject().put("media_links", media))
                .put("campaigns", new JSONObject().put("agent_campaigns", campaigns))
                .put("projects", LeadScripts.projects(server))
                .put("agent_id", agent.getString("agent_id"))
                .put("access_level", agent.getString("access_level"))
                .put("change_password", agent.getString("change_password"))
                .put("token", server.issueToken(agent));
    }

    /** Sets a new password when the current one is right; the reply's text is what the app shows. */
    private static JSONObject changePassword(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject agent = server.find("agents", "agent_id", request.get("agent_id"));
        if (agent == null || !agent.getString("password").equals(request.get("current_password"))) {
            return new JSONObject().put("password", "Wrong current password");
        }
        if (request.get("new_password").isEmpty()) {
            return new JSONObject().put("password", "The new password is empty");
        }
        agent.put("password", request.get("new_password")).put("change_password", "no");
        return new JSONObject().put("password", "Password changed");
    }

    /** The agent's rate, in percent, on the value of each unit the agent has sold. */
    private static JSONObject commission(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject agent = server.find("agents", "agent_id", request.get("agent_id"));
        if (agent == null) {
            return new JSONObject().put("message", "Unknown agent");
        }
        double sold = 0;
        int units = 0;
        for (JSONObject unit : server.where("units", "sold_by", agent.getString("agent_id"))) {
            sold += unit.getDouble("unit_value");
            units++;
        }
        return new JSONObject().put("units_sold", String.valueOf(units))
                .put("commission", String.valueOf(sold * agent.getDouble("commission_rate") / 100));
    }
}
