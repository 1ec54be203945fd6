/*
 * Holds one listing row as five strings set at construction: an ordinal, a title, a type, a
 * category and an id. Getters read them back.
 */
package com.qualator.megna;

public class ListingLeadsItem {
    private String mnumbering_ListingLeadsItem;
    private String mlisting_titleItem;
    private String mlisting_typeItem;
    private String mlisting_categoryItem;
    private String mlisting_id;

    public String getMlisting_id() {
        return mlisting_id;
    }

    /**
     * The arguments are stored in order with no checks, so nulls pass straight through to the
     * getters. The first argument is the display ordinal, not the listing id.
     */
    public ListingLeadsItem(String numbering_Item,String listing_titleItem, String listing_typeItem, String listing_categoryItem, String listing_id){
        mnumbering_ListingLeadsItem = numbering_Item;
        mlisting_titleItem = listing_titleItem;
        mlisting_typeItem = listing_typeItem;
        mlisting_categoryItem = listing_categoryItem;
        mlisting_id = listing_id;

    }

    public String getMnumbering_ListingLeadsItem() {
        return mnumbering_ListingLeadsItem;
    }

    public String getMlisting_titleItem() {
        return mlisting_titleItem;
    }

    public String getMlisting_typeItem() {
        return mlisting_typeItem;
    }

    public String getMlisting_categoryItem() {
        return mlisting_categoryItem;
    }
}
