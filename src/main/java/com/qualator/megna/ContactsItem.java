package com.qualator.megna;

/**
 * One contact of a lead, as get_contacts.php lists it, with its position in the list. Values are
 * kept as the strings given.
 */
public class ContactsItem {
    private String number, contactId, name, email, phone, title;

    public ContactsItem(String number, String contactId, String name, String email, String phone, String title) {
        this.number = number;
        this.contactId = contactId;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.title = title;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getTitle() {
        return title;
    }
}
