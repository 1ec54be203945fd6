/*
 * Holds one sales entry as seven strings fixed at construction and returned unchanged by getters.
 */
package com.qualator.megna;

public class SalesItem {
    private String state, unitName, img_url, hs_value, client_name, unit_id, hs_type;

    /**
     * Parameters run state, unitName, img_url, unit_id, hs_value, client_name, hs_type, which
     * differs from the field order, so callers must follow this order or values land in the wrong
     * fields.
     */
    public SalesItem(String state, String unitName, String img_url, String unit_id, String hs_value, String client_name, String hs_type) {
        this.state = state;
        this.unitName = unitName;
        this.img_url = img_url;
        this.hs_value = hs_value;
        this.client_name = client_name;
        this.unit_id = unit_id;
        this.hs_type = hs_type;
    }

    public String getHs_type() {
        return hs_type;
    }

    public String getClient_name() {
        return client_name;
    }

    public String getState() {
        return state;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getUnit_id() {
        return unit_id;
    }

    public String getHs_value() {
        return hs_value;
    }
}
