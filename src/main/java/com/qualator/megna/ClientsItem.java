package com.qualator.megna;

/**
 * Holds one client row of a listing as strings: the client's id, the shown row number, the
 * client's name, the unit's name, and the unit's state code and state text.
 */
public class ClientsItem {
    private String clientId, number, clientName, unitName, stateNo, unitState;

    public ClientsItem(String clientId, String number, String clientName, String unitName, String stateNo, String unitState) {
        this.clientId = clientId;
        this.number = number;
        this.clientName = clientName;
        this.unitName = unitName;
        this.stateNo = stateNo;
        this.unitState = unitState;
    }

    public String getClientId() {
        return clientId;
    }

    public String getNumber() {
        return number;
    }

    public String getClientName() {
        return clientName;
    }

    public String getUnitName() {
        return unitName;
    }

    public String getUnitState() {
        return unitState;
    }
}
