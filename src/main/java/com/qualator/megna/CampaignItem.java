/*
 * Holds one listing as plain strings, including unit counts for several states and an entirejson
 * string, and offers a comparator that orders listings by their type value read as a whole number.
 * The constructor sets every field once and each getter returns its value unchanged. Nothing is
 * parsed except inside DaysComparator.
 */
package com.qualator.megna;

import java.util.Comparator;

public class CampaignItem implements Comparable<CampaignItem>{
      private String mnumbering_CampaignItem;
      private String mlisting_titleItem;
      private String mlisting_typeItem;
      private String mlisting_categoryItem;
      private String mlisting_id;

    public String getMlisting_id() {
        return mlisting_id;
    }

    /**
     * Fields from here on have package access, unlike the five private ones above, so other
     * classes in this package can read or change them without the getters.
     */
    String maccess_level;
    String mlisting_for,mlisting_unitTypes,mlisting_TotalUnits,mlisting_Country,mlisting_Town,mlisting_County,mlisting_latitude,mlisting_longitude,entirejson,
    available,booked,sold,blocked,name,pending;

    public String getPending() {
        return pending;
    }

    /**
     * All 21 arguments are strings matched by position, so swapping two still compiles. Counts and
     * coordinates are stored as text and not checked.
     */
    public CampaignItem(String mlisting_numberingItem,
                        String mlisting_title,
                        String mlisting_type,
                        String mlisting_category,
                        String mlisting_id,
                        String mlisting_for,
                        String mlisting_unitTypes,
                        String mlisting_TotalUnits,
                        String mlisting_Country,
                        String mlisting_Town,
                        String mlisting_County,
                        String mlisting_latitude,
                        String mlisting_longitude,
                        String maccess_level,
                        String entirejson,
                        String available,
                        String booked,
                        String sold,
                        String blocked,
                        String name,
                        String pending){

        this.mnumbering_CampaignItem=mlisting_numberingItem;
        this.mlisting_titleItem=mlisting_title;
        this.mlisting_typeItem=mlisting_type;
        this.mlisting_categoryItem = mlisting_category;
        this.mlisting_id = mlisting_id;
        this.mlisting_for=mlisting_for;
        this.mlisting_unitTypes=mlisting_unitTypes;
        this.mlisting_TotalUnits=mlisting_TotalUnits;
        this.mlisting_Country=mlisting_Country;
        this.mlisting_Town=mlisting_Town;
        this.mlisting_County=mlisting_County;
        this.mlisting_latitude=mlisting_latitude;
        this.mlisting_longitude=mlisting_longitude;
        this.maccess_level = maccess_level;
        this.entirejson = entirejson;
        this.available = available;
        this.booked = booked;
        this.sold= sold;
        this.blocked = blocked;
        this.name=name;
        this.pending=pending;
    }

    public String getAvailable() {
        return available;
    }

    public String getSold() {
        return sold;
    }

    public String getBooked() {
        return booked;
    }

    public String getBlocked() {
        return blocked;
    }

    public String getName() {
        return name;
    }

    public  String getEntirejson(){
        return  entirejson;
    }
    public  String getMlisting_latitude(){
        return  mlisting_latitude;
    }public  String getMlisting_longitude(){
        return  mlisting_longitude;
    }
    public  String getMlisting_for(){
        return  mlisting_for;
    }
    public  String getMlisting_unitTypes(){
        return  mlisting_unitTypes;
    }
    public  String getMlisting_TotalUnits(){
        return  mlisting_TotalUnits;
    }
    public  String getMlisting_Country(){
        return  mlisting_Country;
    }
    public  String getMlisting_Town(){
        return  mlisting_Town;
    }
    public  String getMlisting_County(){
        return  mlisting_County;
    }

    public  String getMnumbering_CampaignItem(){
        return  mnumbering_CampaignItem;
    }
    public  String getMlisting_titleItem(){
        return  mlisting_titleItem;
    }
    public  String getMlisting_typeItem(){
        return  mlisting_typeItem;
    }
    public  String getMlisting_categoryItem(){
        return  mlisting_categoryItem;
    }
    public String getMaccess_level(){
        return  maccess_level;
    }


    @Override
    public int compareTo(CampaignItem o) {
        return 0;
    }

    /**
     * Sorts in ascending order by the type parsed as an int. For example, types "3" and "10"
     * compare as 3 < 10 and return -1, whereas a plain string comparison would put "10" first.
     */
    static class DaysComparator implements Comparator<CampaignItem> {
        @Override
        public int compare(CampaignItem a, CampaignItem b) {

            // Integer.parseInt throws NumberFormatException for a null, empty or non-numeric type,
            // and that exception escapes from any sort using this comparator.
            int typea = Integer.parseInt(a.getMlisting_typeItem());
            int typeb= Integer.parseInt(b.getMlisting_typeItem());

            // Comparing with == and > rather than subtracting avoids int overflow for values far
            // apart, such as a large positive against a large negative.
            if (typea == typeb) return 0;
            if (typea > typeb)
                return 1;
            else
                return -1;
        }};

}
