/*
 * Holds one spec entry as seven strings that are set once in the constructor and read through
 * getters. There are no setters, so an item cannot change after it is built. The adapter shows the
 * numbering, type, name, number and details fields and reads the access level to decide on the
 * edit icon.
 */
package com.qualator.megna;

public class ListingSpecsItem {
    private String mspecs_id_ListingSpecsItem;
    private String mnumbering_ListingSpecsItem;
    private String mspecs_type_ListingSpecsItem;
    private String mspecs_name_ListingSpecsItem;
    private String mspecs_details_ListingSpecsItem;
    private String mspecs_number_ListingSpecsItem;
    private String maccess_level;

    /**
     * Every value is stored exactly as passed and none is checked, so a null access level reaches
     * the adapter's equals call unchanged.
     */
    public ListingSpecsItem(String specs_id, String numbering_item, String type_item, String name_item, String specs_details, String specs_number, String access_level) {
        mnumbering_ListingSpecsItem = numbering_item;
        mspecs_type_ListingSpecsItem = type_item;
        mspecs_name_ListingSpecsItem = name_item;
        mspecs_details_ListingSpecsItem = specs_details;
        mspecs_number_ListingSpecsItem = specs_number;
        mspecs_id_ListingSpecsItem = specs_id;
        maccess_level = access_level;
    }


    public String getMnumbering_ListingSpecsItem() {
        return mnumbering_ListingSpecsItem;
    }

    public String getMspecs_type_ListingSpecsItem() {
        return mspecs_type_ListingSpecsItem;
    }

    public String getMspecs_name_ListingSpecsItem() {
        return mspecs_name_ListingSpecsItem;
    }

    public String getMspecs_details_ListingSpecsItem() {
        return mspecs_details_ListingSpecsItem;
    }

    public String getMspecs_number_ListingSpecsItem() {
        return mspecs_number_ListingSpecsItem;
    }

    public String getMspecs_id_ListingSpecsItem() {
        return mspecs_id_ListingSpecsItem;
    }

    public String getMaccess_level() {
        return maccess_level;
    }
}
