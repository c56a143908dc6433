package com.dorlebex.sdk.api.general.utils;

import org.json.JSONObject;

/**
 * A set of configuration properties, each a key of one JSON object.
 */
public class PropertiesObj {

    private final JSONObject mProperties;


    public PropertiesObj(JSONObject properties) {
        mProperties = properties;
    }


    public JSONObject getProperties() {
        return mProperties;
    }
}
