/*
 * Holds one lead's display fields as strings, which Leads_Adapter reads to fill a list row and to
 * filter by what the lead is looking for. DaysComparator orders leads by quiet days, parsing that
 * string as an integer on every comparison.
 */
package com.qualator.megna;

import androidx.annotation.NonNull;

import java.util.Comparator;

public class LeadsItem implements Comparable<LeadsItem>{

    private String mnumbering_LeadsItem, quietdays;
    private String minlook_for_LeadsItem, message;
    private String no_of_followups;
    private String minpurpose_LeadsItem;
    private String mname_LeadsItem;
    private String mstate_LeadsItem;
    private String mlead_id, mlisting_id;
    private String memail;
    private String mlocation;
    private String mbudget;
    private String mtype;



    public String getMlead_id() {
        return mlead_id;
    }

    public String getMlisting_id() {
        return mlisting_id;
    }

    public String getMemail() {
        return memail;
    }

    /**
     * Parameter order differs from field order: lead_id comes second and listing_id seventh, so
     * callers must pass values positionally in exactly this sequence.
     */
    public LeadsItem(String numbering_LeadsItem, String lead_id,
                     String inlook_for_LeadsItem, String inpurpose_LeadsItem,
                     String name_LeadsItem, String state_LeadsItem,
                     String listing_id, String email, String location,
                     String budget, String type, String quietdays,
                     String no_of_followups, String message){
        this.mnumbering_LeadsItem = numbering_LeadsItem;
        this.minlook_for_LeadsItem = inlook_for_LeadsItem;
        this.minpurpose_LeadsItem = inpurpose_LeadsItem;
        this.mname_LeadsItem = name_LeadsItem;
        this.mstate_LeadsItem = state_LeadsItem;
        this.mlead_id = lead_id;
        this.mlisting_id = listing_id;
        this.memail = email;
        this.mlocation = location;
        this.mbudget = budget;
        this.mtype = type;
        this.quietdays = quietdays;
        this.no_of_followups = no_of_followups;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getNo_of_followups() {
        return no_of_followups;
    }

    public String getQuietdays() {
        return quietdays;
    }

    public String getMtype() {
        return mtype;
    }

    public String getMlocation() {
        return mlocation;
    }

    public String getMbudget() {
        return mbudget;
    }

    public String getMnumbering_LeadsItem() {
        return mnumbering_LeadsItem;
    }

    public String getMinlook_for_LeadsItem() {
        return minlook_for_LeadsItem;
    }

    public String getMinpurpose_LeadsItem() {
        return minpurpose_LeadsItem;
    }

    public String getMname_LeadsItem() {
        return mname_LeadsItem;
    }

    public String getMstate_LeadsItem() {
        return mstate_LeadsItem;
    }

    /**
     * Treats every pair as equal, so sorting by natural order leaves a list as it was, since
     * List.sort is stable; ordering by quiet days goes through DaysComparator.
     */
    @Override
    public int compareTo(@NonNull LeadsItem o) {
        return 0;
    }

    /**
     * Sorts ascending by quiet days compared as ints, not text, so "3" comes before "12". A
     * non-numeric or null value makes Integer.parseInt throw in the middle of the sort.
     */
    static class DaysComparator implements Comparator<LeadsItem> {

        @Override
        public int compare(LeadsItem m1, LeadsItem m2) {
            int m1days = Integer.parseInt(m1.getQuietdays());
            int m2days = Integer.parseInt(m2.getQuietdays());
            if (m1days == m2days)
                return 0;
            return m1days > m2days ? 1 : -1;
        }
    }
}
