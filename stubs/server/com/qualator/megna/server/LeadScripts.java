/* The company server stand-in's leads scripts (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class LeadScripts {

    /** The scores leadDetailsAnalytics.php gives, in the order the app's dialog lists them. */
    private static final String[] SCORES = {"type", "price", "location", "rooms", "size", "parking", "security", "amenity", "readiness", "payment"};

    static void register(StubServer server) {
        server.register("get_lead_states.php", request -> leadStates(server, request));
        server.register("get_leads_with_state.php", request -> leadsWithState(server, request));
        server.register("getAgentCampaigns.php", request -> agentCampaigns(server, request));
        server.register("getNewLeads.php", request -> campaignLeads(server, request));
        server.register("filterLeadsCampaign.php", request -> searchLeads(server, request));
        server.register("get_lead_tags.php", request -> leadTags(server, request));
        server.register("get_leads_with_tag.php", request -> leadsWithTag(server, request));
        server.register("newlead.php", request -> newLead(server, request));
        server.register("updateLead.php", request -> updateLead(server, request));
        server.register("getListingType.php", request -> listingTypes(server));
        server.register("get_contacts.php", request -> contacts(server, request));
        server.register("add_leads_contacts.php", request -> addContact(server, request));
        server.register("get_unrelated_tags.php", request -> leadTagChoices(server, request));
        server.register("add_lead_to_tag.php", request -> tagLead(server, request, true));
        server.register("remove_lead_from_tag.php", request -> tagLead(server, request, false));
        server.register("check_right.php", request -> checkRight(server, request));
        server.register("add_lead_tag.php", request -> addTag(server, request));
        server.register("add_lead_tag_relation.php", request -> addTagRelation(server, request));
        server.register("leadAnalyse.php", request -> analyse(server, request));
        server.register("leadDetailsAnalytics.php", request -> analytics(server, request));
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

    /** The campaigns, each with the number of the agent's leads it brought. */
    private static JSONObject agentCampaigns(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray campaigns = new JSONArray();
        for (JSONObject campaign : server.rows("campaigns")) {
            int count = 0;
            for (JSONObject lead : server.where("leads", "camp_id", campaign.getString("camp_id"))) {
                if (lead.getString("agent_id").equals(request.get("agent_id"))) count++;
            }
            campaigns.put(new JSONObject(campaign.toString()).put("leads_no", String.valueOf(count)));
        }
        return new JSONObject().put("campaigns", new JSONObject().put("agent_campaigns", campaigns));
    }

    /** The agent's leads from one campaign (in_type), or from all when none is given. */
    private static JSONObject campaignLeads(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray leads = new JSONArray();
        for (JSONObject lead : server.where("leads", "agent_id", request.get("agent_id"))) {
            if (request.get("in_type").isEmpty() || lead.getString("camp_id").equals(request.get("in_type"))) {
                leads.put(lead(server, lead));
            }
        }
        return leads(leads);
    }

    /** The agent's leads, from any campaign, whose name, contacts, place, message or campaign hold every word. */
    private static JSONObject searchLeads(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray leads = new JSONArray();
        for (JSONObject lead : server.where("leads", "agent_id", request.get("agent_id"))) {
            JSONObject shown = lead(server, lead);
            String text = String.join(" ", shown.getString("in_fname"), shown.getString("in_phone"), shown.getString("in_email"),
                    shown.getString("camp_name"), shown.getString("location"), shown.getString("in_message")).toLowerCase();
            boolean all = true;
            for (String word : request.get("words").toLowerCase().trim().split("\\s+")) {
                all &= text.contains(word);
            }
            if (all) leads.put(shown);
        }
        return leads(leads);
    }

    /** The tags the agent may use (public ones and its own), each with how many of the agent's leads carry it. */
    private static JSONObject leadTags(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray tags = new JSONArray();
        for (JSONObject tag : usableTags(server, request.get("agent_id"))) {
            int count = 0;
            for (JSONObject link : server.where("lead_tags", "tag_id", tag.getString("tag_id"))) {
                JSONObject lead = server.find("leads", "lead_id", link.getString("lead_id"));
                if (lead != null && lead.getString("agent_id").equals(request.get("agent_id"))) count++;
            }
            tags.put(new JSONObject().put("tag_id", tag.getString("tag_id")).put("tag_name", tag.getString("tag_name"))
                    .put("leads", String.valueOf(count)));
        }
        return new JSONObject().put("tags", tags);
    }

    /** The agent's leads that carry the tag. */
    private static JSONObject leadsWithTag(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray leads = new JSONArray();
        for (JSONObject link : server.where("lead_tags", "tag_id", request.get("tag_id"))) {
            JSONObject lead = server.find("leads", "lead_id", link.getString("lead_id"));
            if (lead != null && lead.getString("agent_id").equals(request.get("agent_id"))) leads.put(lead(server, lead));
        }
        return leads(leads);
    }

    /** Records a lead for a campaign and a project (listing); it starts in the "open" state. */
    private static JSONObject newLead(StubServer server, StubServer.Request request) throws JSONException {
        if (server.find("campaigns", "camp_id", request.get("camp_id")) == null || request.get("client_name").isEmpty()) {
            return new JSONObject().put("success", false);
        }
        JSONObject listing = server.find("listings", "listing_id", request.get("project_id"));
        server.insert("leads", "lead_id", new JSONObject()
                .put("camp_id", request.get("camp_id"))
                .put("listing_id", request.get("project_id"))
                .put("agent_id", request.get("agent_id"))
                .put("name", request.get("client_name"))
                .put("phone", request.get("phone"))
                .put("email", request.get("email"))
                .put("state", "open")
                .put("message", request.get("message"))
                .put("location", listing == null ? "" : listing.getString("lizone"))
                .put("budget", "")
                .put("type", listing == null ? "" : listing.getString("li_type"))
                .put("look_for", ""));
        return new JSONObject().put("success", true);
    }

    /** Changes a lead's details; the reply carries the agent's leads as they now stand. */
    private static JSONObject updateLead(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject lead = server.find("leads", "lead_id", request.get("lead_id"));
        boolean found = lead != null && lead.getString("agent_id").equals(request.get("agent_id"));
        if (found) {
            lead.put("name", request.get("client_name")).put("email", request.get("email")).put("phone", request.get("phone"))
                    .put("message", request.get("message")).put("location", request.get("location_spec"))
                    .put("budget", request.get("budget_spec"));
        }
        JSONArray leads = new JSONArray();
        for (JSONObject agentLead : server.where("leads", "agent_id", request.get("agent_id"))) {
            leads.put(lead(server, agentLead));
        }
        return leads(leads).put("success", found);
    }

    private static JSONObject listingTypes(StubServer server) throws JSONException {
        JSONArray types = new JSONArray();
        for (JSONObject type : server.rows("listing_types")) {
            types.put(new JSONObject().put("type_name", type.getString("type_name")));
        }
        return new JSONObject().put("type", types);
    }

    private static JSONObject contacts(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray contacts = new JSONArray();
        for (JSONObject contact : server.where("lead_contacts", "lead_id", request.get("lead_id"))) {
            contacts.put(contact);
        }
        return new JSONObject().put("contacts", new JSONObject().put("Mycontacts", contacts));
    }

    /** Adds a contact to a lead, unless the lead already has a contact with that mobile or email. */
    private static JSONObject addContact(StubServer server, StubServer.Request request) throws JSONException {
        List<String> repeated = new ArrayList<>();
        for (JSONObject contact : server.where("lead_contacts", "lead_id", request.get("lead_id"))) {
            if (!request.get("mobile").isEmpty() && contact.getString("contact_phone").equals(request.get("mobile"))) repeated.add(request.get("mobile"));
            if (!request.get("email").isEmpty() && contact.getString("contact_email").equalsIgnoreCase(request.get("email"))) repeated.add(request.get("email"));
        }
        if (!repeated.isEmpty()) {
            return new JSONObject().put("success", false).put("values", String.join(", ", repeated));
        }
        server.insert("lead_contacts", "contact_id", new JSONObject()
                .put("lead_id", request.get("lead_id"))
                .put("user_id", request.get("user_id"))
                .put("contact_name", request.get("name"))
                .put("contact_phone", request.get("mobile"))
                .put("contact_email", request.get("email"))
                .put("contact_title", request.get("title")));
        return new JSONObject().put("success", true);
    }

    /** Every tag the agent may put on the lead, with whether the lead carries it already. */
    private static JSONObject leadTagChoices(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray tags = new JSONArray();
        for (JSONObject tag : usableTags(server, request.get("agent_id"))) {
            JSONObject author = server.find("agents", "agent_id", tag.getString("author_id"));
            tags.put(new JSONObject(tag.toString())
                    .put("author_name", author == null ? "" : author.getString("username"))
                    .put("isTagged", link(server, request.get("lead_id"), tag.getString("tag_id")) != null));
        }
        return new JSONObject().put("tags", new JSONObject().put("Mytags", tags));
    }

    /** Puts a tag on a lead (add) or takes it off. */
    private static JSONObject tagLead(StubServer server, StubServer.Request request, boolean add) throws JSONException {
        JSONObject link = link(server, request.get("lead_id"), request.get("tag_id"));
        if (server.find("leads", "lead_id", request.get("lead_id")) == null || server.find("tags", "tag_id", request.get("tag_id")) == null) {
            return new JSONObject().put("success", false).put("message", "Unknown lead or tag");
        }
        if (add == (link != null)) {
            return new JSONObject().put("success", false).put("message", add ? "The lead already has this tag" : "The lead does not have this tag");
        }
        if (add) {
            server.insert("lead_tags", "link_id", new JSONObject().put("lead_id", request.get("lead_id")).put("tag_id", request.get("tag_id")));
        } else {
            server.delete("lead_tags", link);
        }
        return new JSONObject().put("success", true).put("message", add ? "Tag added" : "Tag removed");
    }

    private static JSONObject checkRight(StubServer server, StubServer.Request request) throws JSONException {
        for (JSONObject right : server.where("agent_rights", "agent_id", request.get("agent_id"))) {
            if (right.getString("right_name").equals(request.get("right_name"))) return new JSONObject().put("right", "1");
        }
        return new JSONObject().put("right", "0");
    }

    /** Adds a tag by the agent, unless the name is empty or one of the agent's usable tags has it already. */
    private static JSONObject addTag(StubServer server, StubServer.Request request) throws JSONException {
        boolean taken = request.get("tag_name").trim().isEmpty();
        for (JSONObject tag : usableTags(server, request.get("agent_id"))) {
            taken |= tag.getString("tag_name").equalsIgnoreCase(request.get("tag_name").trim());
        }
        if (taken) return new JSONObject().put("success", false);
        String id = server.insert("tags", "tag_id", new JSONObject()
                .put("tag_name", request.get("tag_name").trim())
                .put("tag_description", request.get("tag_description"))
                .put("tag_state", "active")
                .put("tag_type", request.get("tag_type"))
                .put("tag_relation", request.get("tag_relation"))
                .put("author_id", request.get("agent_id"))
                .put("post_date", java.time.LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("dd-MM-yyyy"))));
        return new JSONObject().put("success", true).put("tag_id", id);
    }

    /** Records a tag related to one of the agent's tags. */
    private static JSONObject addTagRelation(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject tag = server.find("tags", "tag_id", request.get("tag_id"));
        if (tag == null || !tag.getString("author_id").equals(request.get("agent_id")) || request.get("related_tagname").isEmpty()) {
            return new JSONObject().put("success", false);
        }
        server.insert("tag_relations", "relation_id", new JSONObject()
                .put("tag_id", request.get("tag_id"))
                .put("related_tagname", request.get("related_tagname"))
                .put("related_tag_description", request.get("relatedtagdescription"))
                .put("agent_id", request.get("agent_id")));
        return new JSONObject().put("success", true);
    }

    /** Every listing (project) with how well it matches the lead: the mean of its ten scores, decimal when not whole. */
    private static JSONObject analyse(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject lead = server.find("leads", "lead_id", request.get("lead_id"));
        JSONArray analysis = new JSONArray();
        for (JSONObject listing : lead == null ? new ArrayList<JSONObject>() : server.rows("listings")) {
            int sum = 0;
            for (int score : scores(server, lead, listing)) sum += score;
            String mean = sum % SCORES.length == 0 ? String.valueOf(sum / SCORES.length) : String.valueOf(sum / (double) SCORES.length);
            analysis.put(new JSONObject().put("name", listing.getString("name")).put("total", mean)
                    .put("lead_id", lead.getString("lead_id")).put("listing_id", listing.getString("listing_id")));
        }
        return new JSONObject().put("analysis", analysis);
    }

    /** The ten scores of one listing for the lead. */
    private static JSONObject analytics(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject lead = server.find("leads", "lead_id", request.get("lead_id"));
        JSONObject listing = server.find("listings", "listing_id", request.get("listing_id"));
        JSONArray analysis = new JSONArray();
        if (lead != null && listing != null) {
            int[] scores = scores(server, lead, listing);
            for (int i = 0; i < SCORES.length; i++) {
                analysis.put(new JSONObject().put("score_type", SCORES[i]).put("current_score", String.valueOf(scores[i])));
            }
        }
        return new JSONObject().put("analytics", new JSONObject().put("analysis", analysis));
    }

    /**
     * Scores, 0 to 100, in SCORES order: type, location and rooms match or not; price is how far the budget
     * reaches towards the cheapest unit; size is the share of units of the kind the lead looks for; parking,
     * security and amenity are 100 when the listing has them, else 0 when the lead's message asks for them and
     * 50 when not; readiness follows the listing's category; payment is like a feature, had when the listing
     * has a payment plan.
     */
    private static int[] scores(StubServer server, JSONObject lead, JSONObject listing) throws JSONException {
        String message = lead.getString("message").toLowerCase();
        String lookFor = lead.getString("look_for");
        List<JSONObject> units = server.where("units", "listing_id", listing.getString("listing_id"));
        double cheapest = Double.MAX_VALUE;
        int kind = 0;
        for (JSONObject unit : units) {
            cheapest = Math.min(cheapest, unit.getDouble("unit_value"));
            if (!lookFor.isEmpty() && unit.getString("unit_type").equalsIgnoreCase(lookFor)) kind++;
        }
        double budget = lead.getString("budget").matches("\\d+(\\.\\d+)?") ? Double.parseDouble(lead.getString("budget")) : 0;
        List<String> features = new ArrayList<>();
        for (JSONObject feature : server.where("listing_features", "listing_id", listing.getString("listing_id"))) {
            features.add(feature.getString("feature"));
        }
        if (!server.where("payment_plans", "project_id", listing.getString("listing_id")).isEmpty()) features.add("payment");
        String category = listing.getString("li_category");
        return new int[]{
                lead.getString("type").equalsIgnoreCase(listing.getString("li_type")) ? 100 : 0,
                units.isEmpty() ? 0 : (int) Math.min(100, budget * 100 / cheapest),
                lead.getString("location").equalsIgnoreCase(listing.getString("lizone")) ? 100 : 0,
                !lookFor.isEmpty() && listing.getString("li_units").toLowerCase().contains(lookFor.toLowerCase()) ? 100 : 0,
                units.isEmpty() ? 0 : kind * 100 / units.size(),
                feature(features, "parking", message),
                feature(features, "security", message),
                feature(features, "amenity", message),
                category.equals("Completed") ? 100 : category.equals("On-Going") ? 50 : 0,
                feature(features, "payment", message)};
    }

    private static int feature(List<String> features, String name, String message) {
        return features.contains(name) ? 100 : message.contains(name) ? 0 : 50;
    }

    /** The listings as projects for the new-lead form: {"project_name":[{"project_name","project_id"}]}. */
    static JSONObject projects(StubServer server) throws JSONException {
        JSONArray projects = new JSONArray();
        for (JSONObject listing : server.rows("listings")) {
            projects.put(new JSONObject().put("project_name", listing.getString("name")).put("project_id", listing.getString("listing_id")));
        }
        return new JSONObject().put("project_name", projects);
    }

    private static List<JSONObject> usableTags(StubServer server, String agentId) throws JSONException {
        List<JSONObject> tags = new ArrayList<>();
        for (JSONObject tag : server.rows("tags")) {
            if (tag.getString("tag_type").equals("PUBLIC") || tag.getString("author_id").equals(agentId)) tags.add(tag);
        }
        return tags;
    }

    private static JSONObject link(StubServer server, String leadId, String tagId) throws JSONException {
        for (JSONObject link : server.where("lead_tags", "lead_id", leadId)) {
            if (link.getString("tag_id").equals(tagId)) return link;
        }
        return null;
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
