/*
 * Stand-in for the framework's mail template: a Velocity template on the classpath and its values.
 */
package com.alsalor.base.mailing;

import io.vertx.core.json.JsonObject;

public class EmailTemplate {

    private final String name;
    private final JsonObject values;

    public EmailTemplate(String name, JsonObject values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public JsonObject getValues() {
        return values;
    }
}
