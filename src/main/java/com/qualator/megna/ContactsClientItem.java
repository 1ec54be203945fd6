package com.qualator.megna;

/**
 * One contact of a client, as get_client_contacts.php lists it, with its position in the list and
 * its "Yes"/"No" flags for receiving system communication and signing documents.
 */
public class ContactsClientItem extends ContactsItem {
    private String receiveComm, signatory;

    public ContactsClientItem(String number, String contactId, String name, String email, String phone, String title, String receiveComm, String signatory) {
        super(number, contactId, name, email, phone, title);
        this.receiveComm = receiveComm;
        this.signatory = signatory;
    }

    public String getReceiveComm() {
        return receiveComm;
    }

    public String getSignatory() {
        return signatory;
    }
}
