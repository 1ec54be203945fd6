/* The company server stand-in's sales scripts: a listing's units, their clients and payment plans (see StubServer). */
package com.qualator.megna.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class SalesScripts {

    static void register(StubServer server) {
        server.register("get_units.php", request -> units(server, request));
        server.register("add_new_client.php", request -> addNewClient(server, request));
        server.register("get_agent_clients.php", request -> agentClients(server, request));
        server.register("set_client_info_existing.php", request -> setClientsOfUnit(server, request));
        server.register("delete_verify_paydates.php", request -> deleteRows(server, "verify_paydates", request.get("unit_id")));
        server.register("verify_paydates.php", request -> verifyPaydates(server, request));
        server.register("add_payment_plan.php", request -> addPaymentPlan(server, request));
        server.register("get_payment_plan.php", request -> paymentPlan(server, request));
        server.register("delete_payplan.php", request -> deleteRows(server, "payment_plans", request.get("unit_id")));
        server.register("get_clients.php", request -> listingClients(server, request));
        server.register("get_client_info_edit.php", request -> clientInfo(server, request));
        server.register("update_client.php", request -> updateClient(server, request));
        server.register("get_client_contacts.php", request -> clientContacts(server, request));
        server.register("add_client_contacts.php", request -> addClientContact(server, request));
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

    /** Adds the agent's new client and links it to the unit; the unit is sold once its plan is recorded. */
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
        return new JSONObject().put("success", true).put("client_id", clientId).put("message", "Client added");
    }

    /** The agent's clients, to pick from for a sale. */
    private static JSONObject agentClients(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray clients = new JSONArray();
        for (JSONObject client : server.where("clients", "agent_id", request.get("agent_id"))) {
            clients.put(new JSONObject().put("client_id", client.getString("client_id"))
                    .put("client_name", client.getString("client_name"))
                    .put("client_phone", client.getString("client_phone")));
        }
        return new JSONObject().put("agent_clients", clients);
    }

    /** Links the picked clients (client_id: a JSON array of ids) to the unit, each once. */
    private static JSONObject setClientsOfUnit(StubServer server, StubServer.Request request) throws JSONException {
        String unitId = request.get("unit_id");
        if (server.find("units", "unit_id", unitId) == null) {
            return new JSONObject().put("success", false).put("message", "Unknown unit");
        }
        JSONArray ids = new JSONArray(request.get("client_id"));
        int linked = 0;
        for (int i = 0; i < ids.length(); i++) {
            String clientId = ids.getString(i).trim();
            boolean known = server.find("clients", "client_id", clientId) != null;
            boolean already = false;
            for (JSONObject link : server.where("unit_clients", "unit_id", unitId)) {
                already |= link.getString("client_id").equals(clientId);
            }
            if (known && !already) {
                server.insert("unit_clients", "link_id", new JSONObject().put("unit_id", unitId).put("client_id", clientId));
                linked++;
            }
        }
        return new JSONObject().put("success", true).put("linked", String.valueOf(linked));
    }

    /** Deletes the unit's rows of a table (its verified or its recorded payment plan). */
    private static JSONObject deleteRows(StubServer server, String table, String unitId) throws JSONException {
        List<JSONObject> rows = server.where(table, "unit_id", unitId);
        for (JSONObject row : rows) {
            server.delete(table, row);
        }
        return new JSONObject().put("success", true).put("deleted", String.valueOf(rows.size()));
    }

    /**
     * One payment of a plan: its monthly pay dates and amounts, from the date on, the last taking what rounding
     * left; a dated payment is kept with the unit's verified rows, and the reply carries all of them so far.
     */
    private static JSONObject verifyPaydates(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject row = planRow(request);
        Date date = date(request.get("pay_date"));
        JSONArray paydates = new JSONArray();
        if (date == null) {
            paydates.put(new JSONObject().put("pay_month", "No date").put("pay_amount", row.getString("a_topay")));
        } else {
            server.insert("verify_paydates", "verify_id", row);
            int months = Math.max(1, Integer.parseInt(row.getString("total_months")));
            BigDecimal amount = new BigDecimal(row.getString("a_topay"));
            BigDecimal share = amount.divide(BigDecimal.valueOf(months), 2, RoundingMode.DOWN);
            for (int i = 0; i < months; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.add(Calendar.MONTH, i);
                BigDecimal pay = i == months - 1 ? amount.subtract(share.multiply(BigDecimal.valueOf(months - 1))) : share;
                paydates.put(new JSONObject().put("pay_month", format().format(calendar.getTime())).put("pay_amount", plain(pay)));
            }
        }
        return new JSONObject().put("paydates", paydates).put("payplan", plan(server, "verify_paydates", request.get("unit_id")));
    }

    /** Records one payment of the unit's plan; the first recorded plan sells an available unit to the agent. */
    private static JSONObject addPaymentPlan(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject unit = server.find("units", "unit_id", request.get("unit_id"));
        if (unit == null || date(request.get("pay_date")) == null) {
            return new JSONObject().put("success", false).put("message", unit == null ? "Unknown unit" : "No pay date");
        }
        String planId = server.insert("payment_plans", "plan_id", planRow(request));
        if (unit.getString("state").equals("1")) {
            unit.put("state", "2").put("sold_by", request.get("user_id"));
        }
        return new JSONObject().put("success", true).put("plan_id", planId);
    }

    private static JSONObject paymentPlan(StubServer server, StubServer.Request request) throws JSONException {
        return new JSONObject().put("payplan", plan(server, "payment_plans", request.get("unit_id")));
    }

    /** A plan row from the request: amount as a plain number ("300000.0" and "1.5E7" alike), months 0 when empty. */
    private static JSONObject planRow(StubServer.Request request) throws JSONException {
        String amount = request.get("amount").isEmpty() ? "0" : request.get("amount");
        return new JSONObject().put("unit_id", request.get("unit_id"))
                .put("project_id", request.get("project_id"))
                .put("user_id", request.get("user_id"))
                .put("pay_date", request.get("pay_date"))
                .put("a_topay", plain(new BigDecimal(amount)))
                .put("total_months", request.get("months").isEmpty() ? "0" : request.get("months"));
    }

    /** The unit's rows of a plan table by pay date, earliest (the initial payment) first. */
    private static JSONArray plan(StubServer server, String table, String unitId) {
        List<JSONObject> rows = server.where(table, "unit_id", unitId);
        rows.sort((a, b) -> date(a.optString("pay_date")).compareTo(date(b.optString("pay_date"))));
        JSONArray plan = new JSONArray();
        for (JSONObject row : rows) {
            plan.put(row);
        }
        return plan;
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
        format.setLenient(false);
        return format;
    }

    /** A dd-MM-yyyy date, or null. */
    private static Date date(String text) {
        try {
            return text.length() == 10 ? format().parse(text) : null;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String plain(BigDecimal number) {
        return number.stripTrailingZeros().toPlainString();
    }

    /** The clients of the listing's units, one row per unit and client, with the unit's state and its name. */
    private static JSONObject listingClients(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray clients = new JSONArray();
        for (JSONObject unit : server.where("units", "listing_id", request.get("project_id"))) {
            for (JSONObject link : server.where("unit_clients", "unit_id", unit.getString("unit_id"))) {
                JSONObject client = server.find("clients", "client_id", link.getString("client_id"));
                clients.put(new JSONObject().put("client_id", client.getString("client_id"))
                        .put("client_name", client.getString("client_name"))
                        .put("unit_name", unit.getString("unit_name"))
                        .put("state_no", unit.getString("state"))
                        .put("unit_state", server.find("unit_states", "state", unit.getString("state")).getString("state_name")));
            }
        }
        return new JSONObject().put("clients", new JSONObject().put("Myclients", clients));
    }

    /** A client's details for editing; its type is "ind" or "co". */
    private static JSONObject clientInfo(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject client = server.find("clients", "client_id", request.get("client_id"));
        if (client == null) {
            return new JSONObject().put("message", "Unknown client");
        }
        JSONObject details = details(server, client.getString("client_id"));
        return new JSONObject().put("client_name", client.getString("client_name"))
                .put("client_email", client.getString("client_email"))
                .put("client_phone", client.getString("client_phone"))
                .put("client_idno", details.getString("client_idno"))
                .put("client_pin", details.getString("client_pin"))
                .put("client_home", details.getString("client_home"))
                .put("client_salute", client.getString("client_type"));
    }

    /** The client's identity details, added empty when the client has none yet. */
    private static JSONObject details(StubServer server, String clientId) throws JSONException {
        JSONObject details = server.find("client_details", "client_id", clientId);
        if (details == null) {
            details = new JSONObject().put("client_id", clientId).put("client_idno", "").put("client_pin", "").put("client_home", "");
            server.insert("client_details", "details_id", details);
        }
        return details;
    }

    /** Keeps the client's edited details; the type comes as shown ("Individual"/"Company") and is kept as "ind"/"co". */
    private static JSONObject updateClient(StubServer server, StubServer.Request request) throws JSONException {
        JSONObject client = server.find("clients", "client_id", request.get("client_id"));
        if (client == null || request.get("client_name").trim().isEmpty()) {
            return new JSONObject().put("success", false).put("message", client == null ? "Unknown client" : "The client's name is empty");
        }
        String type = request.get("client_type");
        client.put("client_name", request.get("client_name"))
                .put("client_email", request.get("client_email"))
                .put("client_phone", request.get("client_phone"))
                .put("client_type", type.equalsIgnoreCase("Company") || type.equalsIgnoreCase("co") ? "co" : "ind");
        details(server, client.getString("client_id"))
                .put("client_idno", request.get("client_idno"))
                .put("client_pin", request.get("client_pin"))
                .put("client_home", request.get("client_home"));
        return new JSONObject().put("success", true).put("message", "Client updated");
    }

    private static JSONObject clientContacts(StubServer server, StubServer.Request request) throws JSONException {
        JSONArray contacts = new JSONArray();
        for (JSONObject contact : server.where("client_contacts", "client_id", request.get("client_id"))) {
            contacts.put(contact);
        }
        return new JSONObject().put("contacts", new JSONObject().put("Mycontacts", contacts));
    }

    /** Adds a contact to the client, unless the client already has one with that mobile or email. */
    private static JSONObject addClientContact(StubServer server, StubServer.Request request) throws JSONException {
        String clientId = request.get("client_id");
        if (server.find("clients", "client_id", clientId) == null) {
            return new JSONObject().put("success", false).put("values", "unknown client");
        }
        for (JSONObject contact : server.where("client_contacts", "client_id", clientId)) {
            for (String[] field : new String[][]{{"contact_phone", "mobile"}, {"contact_email", "email"}}) {
                if (!request.get(field[1]).isEmpty() && contact.getString(field[0]).equalsIgnoreCase(request.get(field[1]))) {
                    return new JSONObject().put("success", false).put("values", request.get(field[1]));
                }
            }
        }
        String contactId = server.insert("client_contacts", "contact_id", new JSONObject()
                .put("client_id", clientId)
                .put("user_id", request.get("user_id"))
                .put("contact_name", request.get("name"))
                .put("contact_phone", request.get("mobile"))
                .put("contact_email", request.get("email"))
                .put("contact_title", request.get("title"))
                .put("contact_comm", request.get("receiveComm"))
                .put("contact_signatory", request.get("signDoc")));
        return new JSONObject().put("success", true).put("contact_id", contactId);
    }
}
