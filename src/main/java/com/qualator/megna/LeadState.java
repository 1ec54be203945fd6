/*
 * Immutable pair of a lead state name and its lead count, both kept as strings as given.
 */
package com.qualator.megna;

public class LeadState {

    private String state_name, leads_no;

    public LeadState(String state_name, String leads_no){
        this.state_name = state_name;
        this.leads_no = leads_no;
    }

    public String getLeads_no() {
        return leads_no;
    }

    public String getState_name() {
        return state_name;
    }
}
