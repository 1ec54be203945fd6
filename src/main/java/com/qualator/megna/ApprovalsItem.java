/*
 * Holds one approval entry as seven strings that the constructor sets once and the getters read
 * back. No field is parsed or checked, so each value is returned exactly as it was passed in.
 */
package com.qualator.megna;

public class ApprovalsItem {
    String numbering;
    String title;
    String budget;
    String id;
    String type;
    String role;

    public String getStateApprovals() {
        return state;
    }

    String state;

    public String getRoleApprovals() {
        return role;
    }

    public String getNumberingApprovals() {
        return numbering;
    }

    public String getTitleApprovals() {
        return title;
    }

    public String getBudgetApprovals() {
        return budget;
    }

    public String getIdApprovals() {
        return id;
    }

    public String getTypeApprovals() {
        return type;
    }




    /**
     * Arguments are positional and all strings, so passing two of them in swapped order still
     * compiles. The order is numbering, title, budget, id, type, role, state.
     */
    public ApprovalsItem(String mnumbering_ApprovalsItem,
                         String txt_title_Approvals,
                         String txt_budget_approvals,
                         String txt_approvals_id,
                         String txt_approvals_type,
                         String txt_approval_role,
                         String txt_approval_state){

        numbering = mnumbering_ApprovalsItem;
        title = txt_title_Approvals;
        budget = txt_budget_approvals;
        id = txt_approvals_id;
        type = txt_approvals_type;
        role = txt_approval_role;
        state = txt_approval_state;
    }
}
