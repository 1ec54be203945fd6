/* The company server stand-in's sales scripts: a listing's units and new clients for a unit (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class SalesScripts {

    static void register(StubServer server) {
        server.register("get_units.php", request -> units(server, request));
        server.register("add_new_client.php", request -> addNewClient(server, request));
    }

    /** The listing's units, each with the names of its clients and whether it has a payment plan. */
    private static JSONObject units(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray units = new JSONArray();
        for (JSONObject unit : server.where("units", "listing_id", request.get("listing_id"))) {
            String unitId = unit.getString("unit_id");
            List<String> clients = new ArrayList<>();
            for (JSONObject link : server.where("unit_clients", "unit_id", unitId)) {
                clients.add(server.find("clients", "client_id", link.getString("client_id")).getString("client_name"));
            }
            units.put(new JSONObject()
                    .put("unit_id", unitId)
                    .put("unit_name", unit.getString("unit_name"))
                    .put("unit_type", unit.getString("unit_type"))
                    .put("unit_value", unit.getString("unit_value"))
                    .put("state", unit.getString("state"))
                    .put("client_name", String.join(", ", clients))
                    .put("payplan", server.where("payment_plans", "unit_id", unitId).isEmpty() ? "no" : "yes"));
        }
        return new JSONObject().put("units", units);
    }

    /**
     * Adds the agent's new client and links it to the unit; an available unit becomes sold by that agent.
     */
    private static JSONObject addNewClient(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject unit = server.find("units", "unit_id", request.get("unit_id"));
        if (unit == null) {
            return new JSONObject().put("success", false).put("message", "Unknown unit");
        }
        if (request.get("client_name").trim().isEmpty()) {
            return new JSONObject().put("success", false).put("message", "The client's name is empty");
        }
        String clientId = server.insert("clients", "client_id", new JSONObject()
                .put("client_name", request.get("client_name"))
                .put("client_phone", request.get("client_phone"))
                .put("client_email", request.get("client_email"))
                .put("client_type", request.get("client_type"))
                .put("agent_id", request.get("user_id")));
        server.insert("unit_clients", "link_id", new JSONObject()
                .put("unit_id", unit.getString("unit_id"))
                .put("client_id", clientId));
        if (unit.getString("state").equals("1")) {
            unit.put("state", "2").put("sold_by", request.get("user_id"));
        }
        return new JSONObject().put("success", true).put("client_id", clientId).put("message", "Client added");
    }
}
