/*
 * Stand-in for the framework's response helper: a 200 answer carrying {"msg": ...}.
 */
package com.alsalor.core.extras;

import io.vertx.core.json.JsonObject;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class ResponseParser {

    public static String msg(String msg) {
        return new JsonObject().put("msg", msg).encode();
    }

    public static Response genOk(String msg) {
        return Response.ok(msg(msg), MediaType.APPLICATION_JSON_TYPE.withCharset("UTF-8")).build();
    }
}
