/*
 * Immutable record for one lead's analysis row: numbering, project, lead name, score, lead id and
 * listing id, all kept as strings as given.
 */
package com.qualator.megna;

public class LeadsItemAnalysis {

    private String mnumbering_LeadsItemAnalyse, mscore_LeadsItemAnalyse,
            mproject_LeadsItemAnalyse, mprogress,
            mLead_id_LeadsItemAnalyse, mLeadName, mListing_ID;

    /**
     * The constructor takes the name third and the score fourth, which differs from the field
     * order, so callers must pass arguments positionally in this sequence.
     */
    public LeadsItemAnalysis(String numbering_LeadsItemAnalyse,
                             String project_LeadsItemAnalyse, String Name,
                             String score_LeadsItemAnalyse, String lead_id_LeadsItemAnalyse, String ListingID){
        this.mnumbering_LeadsItemAnalyse = numbering_LeadsItemAnalyse;
        this.mscore_LeadsItemAnalyse = score_LeadsItemAnalyse;
        this.mproject_LeadsItemAnalyse = project_LeadsItemAnalyse;
        this.mLead_id_LeadsItemAnalyse = lead_id_LeadsItemAnalyse;
        this.mLeadName = Name;
        this.mListing_ID = ListingID;
    }

    public String getMnumbering_LeadsItemAnalyse() {
        return mnumbering_LeadsItemAnalyse;
    }

    public String getMproject_LeadsItemAnalyse() {
        return mproject_LeadsItemAnalyse;
    }


    public String getMscore_LeadsItemAnalyse() {
        return mscore_LeadsItemAnalyse;
    }

    public String getmLead_id_LeadsItemAnalyse() {
        return mLead_id_LeadsItemAnalyse;
    }

    public String getmLeadName() {
        return mLeadName;
    }

    public String getmListing_ID() {
        return mListing_ID;
    }
}
