package com.lormerex.tbeh.firebaseVersion.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A unit of measure stored under "Units/<unitId>".
 */
public class Units {

    private String unitId;
    private String unitName;

    public Units() {
    }

    public Units(String unitId, String unitName) {
        this.unitId = unitId;
        this.unitName = unitName;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    /**
     * The fields that were set, for a merge with updateChildren; unset (null) fields are left out.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        if (unitId != null) map.put("unitId", unitId);
        if (unitName != null) map.put("unitName", unitName);
        return map;
    }
}
