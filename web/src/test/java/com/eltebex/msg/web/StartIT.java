/*
 * Checks a freshly started server: the ADMIN and ROOT messaging users each exist with a thread,
 * the start log has no SEVERE entry before it reports being ready, a request with no user is
 * refused, and a newly made user signs in to a messaging user of their own with a thread.
 */
package com.eltebex.msg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.json.JsonObject;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartIT extends ServerSupport {

    @Test
    void startCreatesRootAndAdminAndSignsUsersIn() throws Exception {
        for (String name : new String[]{"ADMIN", "ROOT"}) {
            JsonObject me = msgUser(name);
            assertEquals(name, me.getString("name"));
            assertNotNull(me.getJsonObject("thread").getLong("id"));
        }
        String log = Files.readString(LOG);
        // Only the log text before the first "ready in" is searched; if that marker is absent,
        // indexOf gives -1 and substring throws, so the test fails.
        assertFalse(log.substring(0, log.indexOf("ready in")).contains("SEVERE"), "the start logged an error");

        // With no user given, listing the caller's messaging user is refused with 400, and the
        // body names MSGUSER_LIST.
        HttpResponse<String> anonymous = call("GET", "msg/msguser/msguser", null, null);
        assertEquals(400, anonymous.statusCode());
        assertTrue(anonymous.body().contains("MSGUSER_LIST"), anonymous.body());

        String ana = newUser("ana");
        JsonObject me = msgUser(ana);
        assertEquals(ana, me.getString("name"));
        assertNotNull(me.getJsonObject("thread"));
    }
}
