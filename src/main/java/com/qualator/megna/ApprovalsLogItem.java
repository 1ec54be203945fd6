/*
 * Holds one entry of an approval log as six strings that ApprovalsLogAdapter reads through the
 * getters when it binds a row. Values are stored and returned unchanged.
 */
package com.qualator.megna;

public class ApprovalsLogItem {
    String numbering;
    String author;
    String date;
    String state;
    String message;
    String file;

    public ApprovalsLogItem(String txt_numbering_Approval_Logs,
                            String txt_Author_Approval_Logs,
                            String txt_date_Approval_Logs,
                            String txt_state_Approval_Logs,
                            String txt_message_Approval_Logs,
                            String txt_file_Approval_Logs){

        numbering=txt_numbering_Approval_Logs;
        author=txt_Author_Approval_Logs;
        date=txt_date_Approval_Logs;
        state=txt_state_Approval_Logs;
        message=txt_message_Approval_Logs;
        file = txt_file_Approval_Logs;

    }

    /**
     * An empty string marks an entry without an attachment. ApprovalsLogAdapter calls equals on
     * this value, so it must not be null.
     */
    public String getFileLogs() {
        return file;
    }

    public String getNumberingLogs() {
        return numbering;
    }

    public String getAuthorLogs() {
        return author;
    }

    public String getDateLogs() {
        return date;
    }

    public String getStateLogs() {
        return state;
    }

    /**
     * ApprovalsLogAdapter renders this value with Html.fromHtml, so markup in it shows as
     * formatting.
     */
    public String getMessageLogs() {
        return message;
    }
}
