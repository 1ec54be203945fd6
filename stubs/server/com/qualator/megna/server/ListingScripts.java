/* The company server stand-in's listing scripts: a listing's specs (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ListingScripts {

    static void register(StubServer server) {
        server.register("getListingSpecs.php", request -> listingSpecs(server, request));
        server.register("updateSpecs.php", request -> updateSpecs(server, request));
    }

    /** The listing's specs, in the order they were added. */
    private static JSONObject listingSpecs(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray specs = new JSONArray();
        for (JSONObject spec : server.where("specs", "listing_id", request.get("listing_id"))) {
            specs.put(spec);
        }
        return new JSONObject().put("specs", specs);
    }

    /** Changes the spec with the given specs_id, or adds one to the listing when specs_id is empty. */
    private static JSONObject updateSpecs(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject spec;
        if (request.get("specs_id").isEmpty()) {
            spec = new JSONObject().put("listing_id", request.get("listing_id"));
            server.insert("specs", "specs_id", spec);
        } else {
            spec = server.find("specs", "specs_id", request.get("specs_id"));
            if (spec == null) {
                return new JSONObject().put("success", false).put("message", "Unknown spec");
            }
        }
        spec.put("specs_type", request.get("specs_type"))
                .put("specs_name", request.get("specs_name"))
                .put("specs_number", request.get("specs_number"))
                .put("specs_detail", request.get("specs_detail"))
                .put("agent_id", request.get("agent_id"));
        return new JSONObject().put("success", true).put("specs_id", spec.getString("specs_id"));
    }
}
