/*
 * Holds the end point and API key from the config object. Either one is an empty string when its
 * key is missing, as optString gives.
 */
package com.pelbeno.deutschlandradios.model;

import org.json.JSONObject;

public class ConfigureModel {
    private final String urlEndPoint;
    private final String apiKey;

    public ConfigureModel(JSONObject json) {
        this.urlEndPoint = json.optString("url_end_point");
        this.apiKey = json.optString("api_key");
    }

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }
}
