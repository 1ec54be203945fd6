/*
 * Immutable holder for one zone row: its name, display number, project and unit counts, and zone
 * id, all stored as strings.
 */
package com.qualator.megna;

public class ZoneIdItem  {

    private String zone_name,zone_projects_no,zone_units_no,numbering_zone_name,zone_id;


    public String getNumbering_zone_name() {
        return numbering_zone_name;
    }

    /**
     * The id comes first among the arguments; the other four follow the same order as ZoneItem's
     * constructor.
     */
    public ZoneIdItem(String zone_id,String zone_name, String numbering_zone_name, String zone_projects_no, String zone_units_no) {
        this.zone_name = zone_name;
        this.numbering_zone_name = numbering_zone_name;
        this.zone_projects_no = zone_projects_no;
        this.zone_units_no = zone_units_no;
        this.zone_id = zone_id;


    }

    public String getZone_id() {
        return zone_id;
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
