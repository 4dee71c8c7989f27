/*
 * Integration tests that drive the messaging HTTP API through the inherited helpers, each test
 * making its own fresh users so that runs do not see each other's data. They cover creating,
 * renaming and deleting conversation tags and attaching them to a thread box, and looking up
 * messaging users by name, id, system user id and JSON query. They also cover searching recipients
 * and groups, the permissions an ordinary user lacks next to ADMIN, and how messaging users follow
 * registered and renamed system users.
 */
package com.eltebex.msg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tags of conversations and messaging users.
 */
class TagUserIT extends ServerSupport {

    /**
     * Lists every tag the user sees and returns the id of the first one whose name matches
     * exactly; if none matches, the test fails with an AssertionError.
     */
    private static long tagId(String user, String name) throws Exception {
        for (Object tag : new JsonArray(ok("GET", "msg/msgthreadtag", user, null))) {
            if (((JsonObject) tag).getString("name").equals(name)) {
                return ((JsonObject) tag).getLong("id");
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /**
     * Encodes a JSON filter so it survives as a query parameter; for example {"user":5} becomes
     * %7B%22user%22%3A5%7D.
     */
    private static String query(String json) {
        return URLEncoder.encode(json, StandardCharsets.UTF_8);
    }

    @Test
    void manageTags() throws Exception {
        String ana = newUser("ana");
        String name = "t" + ana;
        ok("POST", "msg/msgthreadtag", ana, new JsonObject().put("name", name).put("color", "red").encode());
        long id = tagId(ana, name);
        assertEquals("red", json("GET", "msg/msgthreadtag?id=" + id, ana, null).getString("color"));
        // Tags belong to their owner: a second user's tag list does not contain ana's tag.
        assertFalse(ok("GET", "msg/msgthreadtag", newUser("bob"), null).contains(name));

        // Creating a second tag with a name the user already has is refused with 400 and a message
        // that the tag exists.
        HttpResponse<String> taken = call("POST", "msg/msgthreadtag", ana, new JsonObject().put("name", name).encode());
        assertEquals(400, taken.statusCode());
        assertTrue(taken.body().contains("Ya existe un tag"), taken.body());
        HttpResponse<String> empty = call("POST", "msg/msgthreadtag", ana, new JsonObject().put("name", "").encode());
        assertEquals(400, empty.statusCode());
        assertTrue(empty.body().contains("El campo nombre es obligatorio."), empty.body());

        // A second tag is made so that renaming the first onto its name can be refused the same
        // way as a duplicate create.
        ok("POST", "msg/msgthreadtag", ana, new JsonObject().put("name", "o" + name).encode());
        HttpResponse<String> renameTaken = call("PUT", "msg/msgthreadtag", ana, new JsonObject().put("id", id).put("name", "o" + name).encode());
        assertEquals(400, renameTaken.statusCode());
        assertTrue(renameTaken.body().contains("Ya existe un tag con el nombre"), renameTaken.body());

        // Renaming to a free name and changing the color keeps the same id, as the next line
        // confirms through the lookup by the new name.
        ok("PUT", "msg/msgthreadtag", ana, new JsonObject().put("id", id).put("name", "n" + name).put("color", "blue").encode());
        assertEquals(id, tagId(ana, "n" + name));
        ok("DELETE", "msg/msgthreadtag?id=" + id, ana, null);
        assertFalse(ok("GET", "msg/msgthreadtag", ana, null).contains("n" + name));
    }

    @Test
    void tagAConversation() throws Exception {
        String ana = newUser("ana");
        // Starting a conversation with bob gives ana a thread box in her inbox, which the tags are
        // then attached to.
        startConversation(ana, "Etiquetada", "x", List.of(msgUserId(newUser("bob"))));
        long threadBox = inbox(ana, "id").getJsonObject(0).getLong("id");
        for (String name : new String[]{"a" + ana, "b" + ana}) {
            ok("POST", "msg/msgthreadtag", ana, new JsonObject().put("name", name).encode());
        }
        long first = tagId(ana, "a" + ana);
        // updatetags takes the thread box id and a list of tag ids; after it, the inbox entry
        // shows both tags.
        ok("PUT", "msg/msgthreadbox/updatetags", ana, new JsonObject().put("msgthreadboxId", threadBox)
                .put("tagsId", List.of(first, tagId(ana, "b" + ana))).encode());
        assertEquals(2, inbox(ana, "tags.name").getJsonObject(0).getJsonArray("tags").size());

        // quittag removes one tag id from the thread box, so only the "b" tag remains.
        ok("PUT", "msg/msgthreadbox/quittag", ana, new JsonObject().put("msgthreadboxId", threadBox).put("id", first).encode());
        JsonArray tags = inbox(ana, "tags.name").getJsonObject(0).getJsonArray("tags");
        assertEquals(1, tags.size());
        assertEquals("b" + ana, tags.getJsonObject(0).getString("name"));
    }

    @Test
    void findMessagingUsers() throws Exception {
        String ana = newUser("ana");
        JsonObject me = msgUser(ana);
        long id = me.getLong("id");
        long userId = me.getJsonObject("user").getLong("id");
        // The same messaging user is found by its name, its own id and the id of its system user.
        assertEquals(id, json("GET", "msg/msguser?name=" + ana, ana, null).getLong("id"));
        assertEquals(ana, json("GET", "msg/msguser?id=" + id, ana, null).getString("name"));
        assertEquals(id, json("GET", "msg/msguser?userid=" + userId, ana, null).getLong("id"));

        // A query with only a filter returns a plain array; adding page and size, as below,
        // returns an object holding count and list instead.
        JsonArray byQuery = new JsonArray(ok("GET", "msg/msguser?jconf=id&query=" + query("{\"user\":" + userId + "}"), ana, null));
        assertEquals(1, byQuery.size());
        assertEquals(id, byQuery.getJsonObject(0).getLong("id"));
        JsonObject page = json("GET", "msg/msguser?jconf=id&query=" + query("{\"name\":\"" + ana + "\",\"page\":1,\"size\":5}"), ana, null);
        assertEquals(1L, page.getLong("count"));
        assertEquals(id, page.getJsonArray("list").getJsonObject(0).getLong("id"));
    }

    @Test
    void searchRecipients() throws Exception {
        // "zq" plus six characters of a new user's name gives a shared prefix, so one search can
        // match both ana and bob.
        String tag = "zq" + newUser("").substring(0, 6);
        String ana = newUser(tag + "ana");
        String bob = newUser(tag + "bob");
        // Searching with the prefix in upper case still finds bob, so matching ignores case, and
        // the caller ana is left out of her own results.
        String found = ok("GET", "msg/msguser/msgusers?jconf=name&search=" + tag.toUpperCase(), ana, null);
        assertTrue(found.contains(bob) && !found.contains(ana), found);
        String all = ok("GET", "msg/msguser/msgusers?jconf=name&page=1&size=1000", ana, null);
        // A page of up to 1000 recipients leaves out ROOT, ADMIN and the caller.
        assertFalse(all.contains("\"ROOT\"") || all.contains("\"ADMIN\"") || all.contains(ana), all);

        ok("POST", "msg/msggroup", ana, tran("g" + ana, "NORMAL", "AUTO", List.of()).encode());
        String groups = ok("GET", "msg/msguser/bygroup?jconf=name&search=g" + ana, ana, null);
        assertTrue(groups.contains("g" + ana), groups);
        // bob is not in ana's NORMAL group and does not find it.
        assertFalse(ok("GET", "msg/msguser/bygroup?jconf=name&search=g" + ana, bob, null).contains("g" + ana));
        JsonObject adminOnly = tran("e" + ana, "NORMAL", "AUTO", List.of());
        // Without the addcurrentuser key, ana still finds the group she created and bob still does
        // not.
        adminOnly.remove("addcurrentuser");
        ok("POST", "msg/msggroup", ana, adminOnly.encode());
        assertTrue(ok("GET", "msg/msguser/bygroup?jconf=name&search=e" + ana, ana, null).contains("e" + ana));
        assertFalse(ok("GET", "msg/msguser/bygroup?jconf=name&search=e" + ana, bob, null).contains("e" + ana));
        ok("POST", "msg/msggroup", ana, tran("s" + ana, "SUPPORT", "NONE", List.of()).encode());
        // A SUPPORT group is found by bob even though nobody added him to it.
        assertTrue(ok("GET", "msg/msguser/bygroup?jconf=name&search=s" + ana, bob, null).contains("s" + ana));

        String withoutGroup = ok("GET", "msg/msguser/withoutgroup?jconf=name", ana, null);
        assertTrue(withoutGroup.contains(bob) && !withoutGroup.contains("g" + ana) && !withoutGroup.contains("\"ADMIN\""), withoutGroup);
    }

    @Test
    void administerMessagingUsers() throws Exception {
        String ana = newUser("ana");
        // Posting a messaging user with a name that is already taken stores it under that name
        // with "1" appended, which the lookup below relies on.
        ok("POST", "msg/msguser", ana, new JsonObject().put("name", ana).encode());
        long added = json("GET", "msg/msguser?name=" + ana + "1", ana, null).getLong("id");

        JsonObject rename = new JsonObject().put("id", added).put("name", "r" + ana);
        // An ordinary user's rename is refused with 400 naming MSGUSER_UPD; the same body sent as
        // ADMIN succeeds.
        HttpResponse<String> refused = call("PUT", "msg/msguser", ana, rename.encode());
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("MSGUSER_UPD"));
        ok("PUT", "msg/msguser", "ADMIN", rename.encode());
        assertEquals("r" + ana, json("GET", "msg/msguser?id=" + added, ana, null).getString("name"));

        // Deleting follows the same rule; once deleted, the lookup by id returns the literal text
        // null.
        assertEquals(400, call("DELETE", "msg/msguser?id=" + added, ana, null).statusCode());
        ok("DELETE", "msg/msguser?id=" + added, "ADMIN", null);
        assertEquals("null", ok("GET", "msg/msguser?id=" + added, ana, null));
        // After her own messaging user is deleted, ana's notification list comes back as an empty
        // array.
        ok("DELETE", "msg/msguser?id=" + msgUserId(ana), "ADMIN", null);
        assertEquals("[]", ok("GET", "msg/allnotification?page=1", ana, null));
    }

    @Test
    void messagingUsersFollowTheSystemUsers() throws Exception {
        String name = "reg" + newUser("").substring(0, 8);
        // Registering a system user as ADMIN also creates a messaging user of the same name whose
        // thread is named "Notificaciones".
        JsonObject user = json("POST", "base/user/register", "ADMIN", new JsonObject().put("name", name).put("correo", name + "@example.com").encode());
        JsonObject me = json("GET", "msg/msguser/msguser?jconf=name,thread.name", name, null);
        assertEquals(name, me.getString("name"));
        assertEquals("Notificaciones", me.getJsonObject("thread").getString("name"));

        // Renaming the system user renames the messaging user, and the query below shows still
        // exactly one messaging user linked to it.
        ok("PUT", "base/user", "ADMIN", user.put("name", "x" + name).encode());
        assertEquals("x" + name, msgUser("x" + name).getString("name"));
        assertEquals(1, new JsonArray(ok("GET", "msg/msguser?query=" + query("{\"user\":" + user.getLong("id") + "}"), "ADMIN", null)).size());
    }
}
