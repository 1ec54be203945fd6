/*
 * Holds one follow-up record as strings plus a hasmore flag, with getters only. DaysComparator
 * orders records by their quiet-day count, which is stored as text and parsed when compared.
 */
package com.qualator.megna;

import java.util.Comparator;

public class follow_up_item implements Comparable<follow_up_item> {

    private String mMessage,mfp_date,mfp_type,mfp_state,mName,mLead_Id,mnumbering_follow_up_item,quietdays,author,file_name;
    private boolean hasmore;

    public String getmName() {
        return mName;
    }

    /**
     * The argument order differs from the field declarations: number, type, state, date, message,
     * name, lead id, quiet days, author, the flag, then file name.
     */
    public follow_up_item(String numbering_follow_up_item, String fp_type, String state, String fp_date, String message, String name, String Lead_Id, String quietdays, String author, boolean hasmore, String file_name) {
        this.mnumbering_follow_up_item = numbering_follow_up_item;
        this.mfp_type = fp_type;
        this.mfp_state = state;
        this.mfp_date = fp_date;
        this.mMessage = message;
        this.mName = name;
        this.mLead_Id = Lead_Id;
        this.quietdays = quietdays;
        this.author = author;
        this.hasmore = hasmore;
        this.file_name = file_name;
    }

    public String getFile_name() {
        return file_name;
    }

    public boolean isHasmore() {
        return hasmore;
    }

    public String getAuthor() {
        return author;
    }

    public String getQuietdays() {
        return quietdays;
    }

    public String getMnumbering_follow_up_item() {
        return mnumbering_follow_up_item;
    }

    public String getMfp_type() {
        return mfp_type;
    }

    public String getMfp_state() {
        return mfp_state;
    }

    public String getMfp_date() {
        return mfp_date;
    }

    public String getmMessage() {
        return mMessage;
    }


    public String getmLead_Id() {
        return mLead_Id;
    }

    @Override
    public int compareTo(follow_up_item o) {
        return 0;
    }

    /**
     * Sorts records by quiet days in ascending order. Example: 3 against 7 gives -1, so the record
     * with 3 comes first; 7 against 7 gives 0.
     */
    static class DaysComparator implements Comparator<follow_up_item> {
        public int compare(follow_up_item s1, follow_up_item s2) {
            int answer = 0;
            // A null or non-numeric value throws NumberFormatException and aborts the sort.
            // parseInt accepts a leading sign, so "-2" sorts before "0", but surrounding spaces
            // are rejected.
            int i = Integer.parseInt(s1.getQuietdays());
            int j = Integer.parseInt(s2.getQuietdays());
            if (i == j) {
                answer = 0;
            } else if (i > j) {
                answer = 1;
            } else if (i < j) {
                answer = -1;
            }
            return answer;
        }
    }
}
