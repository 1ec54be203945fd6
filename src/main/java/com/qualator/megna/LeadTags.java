/*
 * Immutable record of a tag's id, name and lead count, all kept as strings exactly as passed to
 * the constructor.
 */
package com.qualator.megna;

public class LeadTags {

    private String tag_name, leads_no, tag_id;

    public LeadTags(String tag_id, String tag_name, String leads_no) {
        this.tag_id = tag_id;
        this.tag_name = tag_name;
        this.leads_no = leads_no;
    }

    public String getTag_id() {
        return tag_id;
    }

    public String getLeads_no() {
        return leads_no;
    }

    public String getTag_name() {
        return tag_name;
    }
}
