/*
 * Wraps the API's JSON answer. A missing status reads as 0 and a missing msg as an empty string,
 * so an absent status looks like status 0.
 */
package com.pelbeno.deutschlandradios.ypylibs.model;

import org.json.JSONObject;

/** The station API's answer: a status and a message. */
public class ResultModel<T> {
    private final int status;
    private final String msg;

    public ResultModel(JSONObject json) {
        this.status = json.optInt("status");
        this.msg = json.optString("msg");
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
