package com.mivetro.utilities.net;

import org.json.JSONObject;

/**
 * A server's answer: the HTTP status code and the body as JSON (null when the body is empty or
 * not a JSON object).
 */
public class ResponceEntity {
    public final int code;
    public final JSONObject data;

    public ResponceEntity(int code, JSONObject data) {
        this.code = code;
        this.data = data;
    }
}
