/*
 * Immutable holder for one zone row's name, display number, and project and unit counts, all
 * stored as strings.
 */
package com.qualator.megna;

public class ZoneItem  {

    private String zone_name,zone_projects_no,zone_units_no,numbering_zone_name;


    public String getNumbering_zone_name() {
        return numbering_zone_name;
    }

    /**
     * The argument order is name, number, projects, units. Swapping the number and the counts
     * would change what ZoneAdapter shows.
     */
    public ZoneItem(String zone_name, String numbering_zone_name, String zone_projects_no, String zone_units_no) {
        this.zone_name = zone_name;
        this.numbering_zone_name = numbering_zone_name;
        this.zone_projects_no = zone_projects_no;
        this.zone_units_no = zone_units_no;


    }

    public String getZone_name() {
        return zone_name;
    }

    public String getZone_projects_no() {
        return zone_projects_no;
    }

    public String getZone_units_no() {
        return zone_units_no;
    }



}
