/* The company server stand-in's listing scripts: zones and listings, a listing's info and specs (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ListingScripts {

    static void register(StubServer server) {
        server.register("get_zones.php", request -> zones(server, request));
        server.register("newListing.php", request -> newListing(server, request));
        server.register("updateListing.php", request -> updateListing(server, request));
        server.register("get_listing_info.php", request -> listingInfo(server, request));
        server.register("getListingSpecs.php", request -> listingSpecs(server, request));
        server.register("updateSpecs.php", request -> updateSpecs(server, request));
        server.register("deleteSpec.php", request -> deleteSpec(server, request));
    }

    /** For a signed-in agent: each zone with its listings and units counted, and every listing. */
    private static JSONObject zones(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject agent = server.find("agents", "email", request.get("email"));
        if (agent == null || !agent.getString("password").equals(request.get("password"))) {
            return new JSONObject().put("message", "Wrong email or password");
        }
        JSONArray zones = new JSONArray();
        for (JSONObject zone : server.rows("zones")) {
            int projects = 0;
            int units = 0;
            for (JSONObject listing : server.where("listings", "lizone", zone.getString("li_zonename"))) {
                projects++;
                units += server.where("units", "listing_id", listing.getString("listing_id")).size();
            }
            zones.put(new JSONObject().put("li_zonename", zone.getString("li_zonename"))
                    .put("project_no", String.valueOf(projects)).put("total_units", String.valueOf(units)));
        }
        return projects(server).put("zones", zones);
    }

    /** {"projects":{"project_name":[...]}}: every listing with its units counted by state. */
    private static JSONObject projects(StubServer server) throws JSONException {
        JSONArray listings = new JSONArray();
        for (JSONObject listing : server.rows("listings")) {
            int[] counts = new int[5]; // available, booked, sold, blocked, pending
            for (JSONObject unit : server.where("units", "listing_id", listing.getString("listing_id"))) {
                switch (unit.getString("state")) {
                    case "1": counts[0]++; break;
                    case "4": counts[1]++; break;
                    case "2": case "3": counts[2]++; break;
                    case "5": case "8": counts[3]++; break;
                    case "6": counts[4]++; break;
                }
            }
            listings.put(new JSONObject(listing.toString())
                    .put("total_available", String.valueOf(counts[0])).put("total_bookings", String.valueOf(counts[1]))
                    .put("total_sold", String.valueOf(counts[2])).put("total_blocked", String.valueOf(counts[3]))
                    .put("total_pending", String.valueOf(counts[4])));
        }
        return new JSONObject().put("projects", new JSONObject().put("project_name", listings));
    }

    /** Adds a listing in the zone of the listing nearest its location; the reply names its id. */
    private static JSONObject newListing(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject listing = new JSONObject().put("agent_id", request.get("agentID"))
                .put("name", request.get("title")).put("lizone", nearestZone(server, request))
                .put("li_landtitle", "").put("li_owner", "").put("li_website", "");
        fill(listing, request);
        return new JSONObject().put("listing_id", server.insert("listings", "listing_id", listing));
    }

    private static String nearestZone(StubServer server, StubServer.Request request) throws JSONException {
        double latitude = Double.parseDouble(request.get("latitude"));
        double longitude = Double.parseDouble(request.get("longitude"));
        String zone = "";
        double nearest = Double.MAX_VALUE;
        for (JSONObject listing : server.rows("listings")) {
            double dLat = listing.optDouble("li_latitude", Double.NaN) - latitude;
            double dLong = listing.optDouble("li_longtude", Double.NaN) - longitude;
            if (dLat * dLat + dLong * dLong < nearest) {
                nearest = dLat * dLat + dLong * dLong;
                zone = listing.getString("lizone");
            }
        }
        return zone;
    }

    /** The listing's fields as the new-listing and edit forms send them. */
    private static void fill(JSONObject listing, StubServer.Request request) throws JSONException {
        listing.put("li_title", request.get("title")).put("li_type", request.get("type"))
                .put("li_category", request.get("category")).put("li_for", request.get("for"))
                .put("li_units", request.get("units")).put("li_total", request.get("total"))
                .put("li_countrycode", request.get("country")).put("li_town", request.get("town"))
                .put("li_county", request.get("county")).put("li_latitude", request.get("latitude"))
                .put("li_longtude", request.get("longitude"));
    }

    /** Changes a listing; the reply holds every listing as get_zones.php gives them. */
    private static JSONObject updateListing(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject listing = server.find("listings", "listing_id", request.get("listing_id"));
        if (listing == null) {
            return new JSONObject().put("message", "Unknown listing");
        }
        fill(listing, request);
        return projects(server);
    }

    private static JSONObject listingInfo(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject listing = server.find("listings", "listing_id", request.get("listing_id"));
        if (listing == null) {
            return new JSONObject().put("message", "Unknown listing");
        }
        return new JSONObject().put("info", listing);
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

    /** Removes the listing's spec with the given specs_id. */
    private static JSONObject deleteSpec(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject spec = server.find("specs", "specs_id", request.get("specs_id"));
        if (spec == null || !spec.getString("listing_id").equals(request.get("listing_id"))) {
            return new JSONObject().put("success", false).put("message", "Unknown spec");
        }
        server.delete("specs", spec);
        return new JSONObject().put("success", true);
    }
}
