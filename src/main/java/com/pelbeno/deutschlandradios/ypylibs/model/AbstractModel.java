/*
 * Reads the shared id and name from a JSON object. A missing id becomes 0 and a missing name an
 * empty string.
 */
package com.pelbeno.deutschlandradios.ypylibs.model;

import org.json.JSONObject;

/** What the app's data models share: an id and a name, read from the app's data. */
public abstract class AbstractModel {
    private final long id;
    private final String name;

    protected AbstractModel(JSONObject json) {
        this.id = json.optLong("id");
        this.name = json.optString("name");
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
