/*
 * Integration tests that drive the group endpoints of the running server over HTTP, signed in as
 * different users. Each test creates fresh users with unique names, so tests never see each
 * other's groups. The private helpers wrap the group list, join, pending-request and notification
 * endpoints. createGroup posts a tran and then finds the group again by name in the creator's
 * list. Membership and admin checks search the encoded JSON arrays for a user's name, and thread
 * boxes are checked through inbox.
 */
package com.eltebex.msg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Groups: create, update, remove, lists, join requests, leaving, group messages and notifications.
 */
class GroupIT extends ServerSupport {

    /**
     * Field list sent as jconf. members and admins come back with only their names, which is why
     * the tests look users up by name in the encoded arrays.
     */
    private static final String GROUP_JCONF = "id,name,description,msgUser.id,msgUser.name,members.name,admins.name,"
            + "threads.name,msgGroupType,msgSuscriptionType,groupType";

    /**
     * Creates a group as user and gives it back as JSON.
     */
    private static JsonObject createGroup(String user, String groupType, String subscriptionType, Long... members) throws Exception {
        // The name is "g" plus the user's unique name. A second createGroup by the same user in
        // one test would clash, and group() would then return whichever match the list gives
        // first.
        String name = "g" + user;
        // tran sets addcurrentuser to true, so the creator is added to the given member ids.
        ok("POST", "msg/msggroup", user, tran(name, groupType, subscriptionType, List.of(members)).encode());
        // The POST body is not used. The group is read back from the list to get its id and the
        // jconf fields.
        return group(user, name);
    }

    private static JsonObject group(String user, String name) throws Exception {
        // Scans the caller's whole group list. Returning null when no name matches lets tests
        // assert that a group was never created or has been removed.
        for (Object g : new JsonArray(ok("GET", "msg/msggroup?jconf=" + GROUP_JCONF, user, null))) {
            if (((JsonObject) g).getString("name").equals(name)) {
                return (JsonObject) g;
            }
        }
        return null;
    }

    private static String join(String user, JsonObject group) throws Exception {
        // user_id is the id of the system user nested under "user" in the messaging user, not the
        // messaging user's own id.
        return ok("POST", "msg/msggroup/joingroup?id=" + group.getLong("id") + "&user_id="
                + msgUser(user).getJsonObject("user").getLong("id"), user, null);
    }

    private static JsonArray pendings(String admin, JsonObject group) throws Exception {
        // The pending join requests of the group as its admin sees them, each with the request id
        // and the requester's name.
        return new JsonArray(ok("GET", "msg/msggroup/suscribesPendingByGroup?id=" + group.getLong("id") + "&jconf=id,user.name", admin, null));
    }

    private static JsonArray notifications(String user) throws Exception {
        // The latest notifications only. notificationsAreListedAndReadOnce expects at most five
        // here.
        return new JsonArray(ok("GET", "msg/lastnotif?jconf=id,message", user, null));
    }

    private static int unreadNotifications(String user) throws Exception {
        // The unread notification count is read from the thread nested in the caller's messaging
        // user.
        return json("GET", "msg/msguser/msguser?jconf=thread.msgUnread", user, null).getJsonObject("thread").getInteger("msgUnread");
    }

    @Test
    void createGroupGivesItAMessagingUserAndMakesTheCreatorAdmin() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        // Only bob is passed as a member; ana is added because addcurrentuser is true.
        JsonObject group = createGroup(ana, "NORMAL", "AUTO", msgUserId(bob));
        // The group's own messaging user carries the group's name. Conversations address this user
        // to reach the group.
        assertEquals("g" + ana, group.getJsonObject("msgUser").getString("name"));
        assertTrue(group.getJsonArray("admins").encode().contains(ana));
        assertTrue(group.getJsonArray("members").encode().contains(bob) && group.getJsonArray("members").encode().contains(ana));
        // msgGroupType comes back as a display label, while groupType keeps the code that was
        // sent.
        assertEquals("Normal", group.getString("msgGroupType"));
        assertEquals("NORMAL", group.getString("groupType"));
        // With addcurrentuser false and no member ids, the creator is left out, so the member list
        // is empty.
        ok("POST", "msg/msggroup", ana, tran("o" + ana, "NORMAL", "AUTO", List.of()).put("addcurrentuser", false).encode());
        assertTrue(group(ana, "o" + ana).getJsonArray("members").isEmpty());
        // The label for AUTO is checked on the group fetched at the start.
        assertEquals("Grupo abierto", group.getString("msgSuscriptionType"));

        // A missing group type or subscription type is refused with 400. Both attempts use the
        // name "x" plus ana, so the final assertNull shows that neither refused POST stored a
        // group.
        HttpResponse<String> noType = call("POST", "msg/msggroup", ana, tran("x" + ana, null, "AUTO", List.of()).encode());
        assertEquals(400, noType.statusCode());
        assertTrue(noType.body().contains("Debe seleccionar el tipo de grupo"));
        HttpResponse<String> noSubscription = call("POST", "msg/msggroup", ana, tran("x" + ana, "NORMAL", null, List.of()).encode());
        assertEquals(400, noSubscription.statusCode());
        assertTrue(noSubscription.body().contains("Debe seleccionar el tipo de suscripcion"));
        assertNull(group(ana, "x" + ana));
    }

    @Test
    void updateGroupByAdminOrGestorAndMembersTakenOutLoseItsThreadBoxes() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        String carla = newUser("carla");
        JsonObject group = createGroup(ana, "NORMAL", "AUTO", msgUserId(bob), msgUserId(carla));
        long id = group.getLong("id");
        // A message to the group's messaging user gives each member a thread box, which is why
        // carla has one before the update.
        startConversation(ana, "Al grupo", "hola", List.of(group.getJsonObject("msgUser").getLong("id")));
        assertEquals(1, inbox(carla, "id").size());

        // The update keeps the same name so group() can find it again. Its member list holds only
        // bob, which drops carla.
        JsonObject update = tran("g" + ana, "NORMAL", "AUTO", List.of(msgUserId(bob))).put("id", id).put("description", "nueva");
        // carla is a member but not an admin, so she may not edit the group.
        HttpResponse<String> refused = call("PUT", "msg/msggroup", carla, update.encode());
        assertEquals(400, refused.statusCode());
        assertTrue(refused.body().contains("No tiene los permisos"));
        assertEquals("false", ok("GET", "msg/msggroup/candeditgroup?id=" + id, carla, null));
        assertEquals("true", ok("GET", "msg/msggroup/candeditgroup?id=" + id, ana, null));
        // ADMIN is expected to be able to edit even though it is neither a member nor an admin of
        // the group.
        assertEquals("true", ok("GET", "msg/msggroup/candeditgroup?id=" + id, "ADMIN", null));

        ok("PUT", "msg/msggroup", ana, update.encode());
        group = group(ana, "g" + ana);
        assertEquals("nueva", group.getString("description"));
        assertFalse(group.getJsonArray("members").encode().contains(carla));
        // Being taken out of the group removes carla's box for the group thread, while bob keeps
        // his.
        assertEquals(0, inbox(carla, "id").size());
        assertEquals(1, inbox(bob, "id").size());

        // ROOT, which is not in the group, may also update it. The same update object is reused
        // with only its description changed.
        ok("PUT", "msg/msggroup", "ROOT", update.put("description", "del gestor").encode());
        assertEquals("del gestor", group(ana, "g" + ana).getString("description"));
    }

    @Test
    void removeGroupClosesAndUnlinksItsThreadBoxes() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        JsonObject group = createGroup(ana, "NORMAL", "AUTO", msgUserId(bob));
        startConversation(ana, "Al grupo", "hola", List.of(group.getJsonObject("msgUser").getLong("id")));

        // The DELETE answer includes the removed group's name.
        assertTrue(ok("DELETE", "msg/msggroup?id=" + group.getLong("id"), ana, null).contains("g" + ana));
        assertNull(group(ana, "g" + ana));
        // bob's box survives the removal, but it is closed and its msgGroup link is cleared.
        JsonObject box = inbox(bob, "closed,msgGroup").getJsonObject(0);
        assertTrue(box.getBoolean("closed"));
        assertNull(box.getValue("msgGroup"));
    }

    @Test
    void groupListsForTheSignedInUser() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        JsonObject mine = createGroup(ana, "NORMAL", "AUTO", msgUserId(bob));
        // A VERIFY group created by bob with no extra members, so ana is not in it.
        JsonObject other = createGroup(bob, "NORMAL", "VERIFY");
        String mineName = mine.getString("name");
        String otherName = other.getString("name");

        // The name filter uses characters 1 to 5 of mineName in upper case. For example,
        // "gana1a2b3c4d" gives "ANA1A", so the filter is expected to match regardless of case.
        String members = ok("GET", "msg/msggroup/getgroupmember?jconf=name&name=" + mineName.substring(1, 6).toUpperCase() + "&page=1&size=5", ana, null);
        assertTrue(members.contains(mineName) && !members.contains(otherName), members);
        String notMember = ok("GET", "msg/msggroup/getgroupnotmember?jconf=name", ana, null);
        assertTrue(notMember.contains(otherName) && !notMember.contains(mineName), notMember);
        String notJoined = ok("GET", "msg/msggroup/grouppublic?jconf=name", ana, null);
        assertTrue(notJoined.contains(otherName) && !notJoined.contains(mineName), notJoined);
        // bob belongs to both groups (his own, and ana's as a member), so neither counts as not
        // joined for him.
        String notJoinedByMember = ok("GET", "msg/msggroup/grouppublic?jconf=name", bob, null);
        assertFalse(notJoinedByMember.contains(mineName) || notJoinedByMember.contains(otherName), notJoinedByMember);
        // groupmember lists only the groups ana belongs to, and that is just her own.
        JsonArray member = new JsonArray(ok("GET", "msg/msggroup/groupmember?jconf=name", ana, null));
        assertEquals(1, member.size());
        assertEquals(mineName, member.getJsonObject(0).getString("name"));
        JsonObject page = json("GET", "msg/msggroup?page=1&size=1&jconf=name", ana, null);
        assertEquals(1, page.getJsonArray("list").size());
        // With a page size of 1, the number of pages equals the total count.
        assertEquals(page.getLong("count"), (long) page.getInteger("pages"));
    }

    @Test
    void joinByTheGroupsSubscriptionType() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        String bea = newUser("bea");
        // One group for each subscription type. carla is created afterwards, so she belongs to
        // none of them.
        JsonObject auto = createGroup(ana, "NORMAL", "AUTO");
        JsonObject verify = createGroup(bob, "NORMAL", "VERIFY");
        JsonObject none = createGroup(bea, "SUPPORT", "NONE");
        String carla = newUser("carla");

        // AUTO adds the user straight away.
        assertTrue(join(carla, auto).contains("Se ha unido al grupo"));
        assertTrue(group(ana, auto.getString("name")).getJsonArray("members").encode().contains(carla));

        // VERIFY only files a request. The group's admin bob gets one unread notification that
        // names the group.
        assertTrue(join(carla, verify).contains("Se ha enviado una solicitud"));
        assertFalse(group(bob, verify.getString("name")).getJsonArray("members").encode().contains(carla));
        assertEquals(1, pendings(bob, verify).size());
        assertTrue(notifications(bob).getJsonObject(0).getString("message").contains(verify.getString("name")));
        assertEquals(1, unreadNotifications(bob));

        // Each refusal message lines up by index with groups. NONE refuses outright, AUTO refuses
        // because carla is already a member, and VERIFY refuses because her request is still
        // pending.
        String[][] refusals = {{"Este es un grupo privado"}, {"Ya se encuentra unido al grupo"}, {"Ya existe una solicitud enviada"}};
        JsonObject[] groups = {none, auto, verify};
        for (int i = 0; i < groups.length; i++) {
            HttpResponse<String> res = call("POST", "msg/msggroup/joingroup?id=" + groups[i].getLong("id") + "&user_id="
                    + msgUser(carla).getJsonObject("user").getLong("id"), carla, null);
            assertEquals(400, res.statusCode());
            assertTrue(res.body().contains(refusals[i][0]), res.body());
        }
    }

    @Test
    void requestsAreApprovedRefusedOrWithdrawn() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        // Built without createGroup so that adminsId names bob as a second admin next to the
        // creator ana.
        ok("POST", "msg/msggroup", ana, tran("g" + ana, "NORMAL", "VERIFY", List.of()).put("adminsId", List.of(msgUserId(bob))).encode());
        JsonObject verify = group(ana, "g" + ana);
        String carla = newUser("carla");
        String dani = newUser("dani");
        String eva = newUser("eva");
        for (String user : new String[]{carla, dani, eva}) {
            join(user, verify);
        }
        // grouppending lists the caller's own requests. The request id is what approve, desapprove
        // and cancelsuscription take.
        JsonArray mine = new JsonArray(ok("GET", "msg/msggroup/grouppending?jconf=id,groupSuscribePending.name", carla, null));
        assertEquals(verify.getString("name"), mine.getJsonObject(0).getJsonObject("groupSuscribePending").getString("name"));
        // Three join requests give ana three notifications.
        assertEquals(3, notifications(ana).size());

        // ana approves carla's request, her only one, by its request id.
        ok("POST", "msg/msggroup/approve?id=" + mine.getJsonObject(0).getLong("id"), ana, null);
        assertTrue(group(ana, verify.getString("name")).getJsonArray("members").encode().contains(carla));
        assertTrue(notifications(carla).getJsonObject(0).getString("message").contains("aprobada"));
        // Once approved, the request no longer shows as pending.
        assertEquals("[]", ok("GET", "msg/msggroup/grouppending", carla, null));

        long daniRequest = new JsonArray(ok("GET", "msg/msggroup/grouppending?jconf=id", dani, null)).getJsonObject(0).getLong("id");
        ok("POST", "msg/msggroup/desapprove?id=" + daniRequest, ana, null);
        assertTrue(notifications(dani).getJsonObject(0).getString("message").contains("rechazada"));
        assertEquals(2, notifications(bob).size());
        assertFalse(group(ana, verify.getString("name")).getJsonArray("members").encode().contains(dani));

        long evaRequest = new JsonArray(ok("GET", "msg/msggroup/grouppending?jconf=id", eva, null)).getJsonObject(0).getLong("id");
        // The requester withdraws her own request with PUT. The request then disappears from her
        // list and from the admins' pending list.
        ok("PUT", "msg/msggroup/cancelsuscription?id=" + evaRequest, eva, null);
        assertEquals("[]", ok("GET", "msg/msggroup/grouppending", eva, null));
        assertTrue(pendings(ana, verify).isEmpty());
        assertEquals(1, notifications(ana).size());
    }

    @Test
    void theLastAdminLeavingHandsTheRoleToAMember() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        JsonObject group = createGroup(ana, "NORMAL", "AUTO", msgUserId(bob));
        // ana is the only admin and leaves. bob, the only member left, takes over, so the members
        // and admins arrays are equal.
        ok("PUT", "msg/msggroup/cancelsuscribe?id=" + group.getLong("id"), ana, null);
        group = group(bob, group.getString("name"));
        assertEquals(1, group.getJsonArray("members").size());
        assertEquals(bob, group.getJsonArray("members").getJsonObject(0).getString("name"));
        assertEquals(group.getJsonArray("members"), group.getJsonArray("admins"));
    }

    @Test
    void messageToAGroupReachesEveryMember() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        String carla = newUser("carla");
        JsonObject group = createGroup(ana, "NORMAL", "AUTO", msgUserId(bob));
        // carla is not a member but writes to the group, and every member gets the thread.
        startConversation(carla, "Para el grupo", "hola grupo", List.of(group.getJsonObject("msgUser").getLong("id")));

        for (String member : new String[]{ana, bob}) {
            // Each member has one unread box whose aux holds the group name.
            JsonArray boxes = inbox(member, "name,msgUnread,aux");
            assertEquals(1, boxes.size());
            assertEquals(1, boxes.getJsonObject(0).getInteger("msgUnread"));
            assertEquals(group.getString("name"), boxes.getJsonObject(0).getString("aux"));
            // Mails are sent asynchronously, so the test waits for them to reach the outbox.
            assertEquals(1, awaitMails(member, 1).size());
        }
        JsonArray threads = group(ana, group.getString("name")).getJsonArray("threads");
        assertEquals(1, threads.size());
        assertEquals("Para el grupo", threads.getJsonObject(0).getString("name"));
        // The same thread is also listed by the threadbygroup endpoint for a member.
        JsonObject byGroup = json("GET", "msg/msgthreadbox/threadbygroup?jconf=name&id=" + group.getLong("id"), bob, null);
        assertEquals("Para el grupo", byGroup.getJsonArray("list").getJsonObject(0).getString("name"));
    }

    @Test
    void messageToSeveralGroupsReachesEachMemberOnce() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        String dani = newUser("dani");
        String carla = newUser("carla");
        // bob is in both groups, yet he gets a single box holding one message, not one per group.
        long first = createGroup(ana, "NORMAL", "AUTO", msgUserId(bob)).getJsonObject("msgUser").getLong("id");
        long second = createGroup(dani, "NORMAL", "AUTO", msgUserId(bob)).getJsonObject("msgUser").getLong("id");
        startConversation(carla, "A dos grupos", "hola", List.of(first, second));
        for (String member : new String[]{ana, bob, dani}) {
            JsonArray boxes = inbox(member, "msgTotal,msgUnread");
            assertEquals(1, boxes.size());
            assertEquals(1, boxes.getJsonObject(0).getInteger("msgTotal"));
            assertEquals(1, boxes.getJsonObject(0).getInteger("msgUnread"));
        }

        // carla, in a group of the thread, also writes to two support groups she is not in, and replies
        String eva = newUser("eva");
        String fer = newUser("fer");
        long mine = createGroup(carla, "NORMAL", "AUTO").getJsonObject("msgUser").getLong("id");
        long help = createGroup(eva, "SUPPORT", "VERIFY").getJsonObject("msgUser").getLong("id");
        long desk = createGroup(fer, "SUPPORT", "VERIFY").getJsonObject("msgUser").getLong("id");
        // carla sends to her own group and to two support groups she is not in.
        startConversation(carla, "Soporte", "no funciona", List.of(mine, help, desk));
        // inbox returns the newest box first, which is the Soporte thread just started.
        long thread = inbox(carla, "msgthread.id").getJsonObject(0).getJsonObject("msgthread").getLong("id");
        assertEquals(200, reply(carla, thread, "sigue igual").statusCode());
        for (String member : new String[]{eva, fer}) {
            // Each support group's creator sees two messages: the opening one and the reply.
            assertEquals(2, inbox(member, "msgTotal").getJsonObject(0).getInteger("msgTotal"));
        }
        // carla has one box for each of her two threads, even though she is both the sender and a
        // member of her own group.
        assertEquals(2, inbox(carla, "id").size());
    }

    @Test
    void supportGroupGivesASenderFromOutsideACopy() throws Exception {
        String ana = newUser("ana");
        String carla = newUser("carla");
        // A support group whose only member is its creator ana.
        JsonObject support = createGroup(ana, "SUPPORT", "VERIFY");
        startConversation(carla, "Ayuda", "no funciona", List.of(support.getJsonObject("msgUser").getLong("id")));
        assertEquals(1, inbox(ana, "id").size());
        // The outside sender gets her own copy of the thread with no unread messages, since she
        // wrote them.
        JsonObject copy = inbox(carla, "name,msgUnread").getJsonObject(0);
        assertEquals("Ayuda", copy.getString("name"));
        assertEquals(0, copy.getInteger("msgUnread"));
    }

    @Test
    void notificationsAreListedAndReadOnce() throws Exception {
        String ana = newUser("ana");
        JsonObject verify = createGroup(ana, "NORMAL", "VERIFY");
        // Six join requests to a VERIFY group give its creator six notifications.
        for (int i = 0; i < 6; i++) {
            join(newUser("u" + i), verify);
        }
        JsonArray last = notifications(ana);
        assertEquals(5, last.size());
        // lastnotif is capped at five, while allnotification lists all six on its first page.
        assertEquals(6, new JsonArray(ok("GET", "msg/allnotification?page=1&jconf=id", ana, null)).size());
        assertEquals(6, unreadNotifications(ana));
        // Marking the same notification as read twice answers 204 both times and lowers the unread
        // count only once.
        for (int i = 0; i < 2; i++) {
            assertEquals(204, call("POST", "msg/read?id=" + last.getJsonObject(0).getLong("id"), ana, null).statusCode());
            assertEquals(5, unreadNotifications(ana));
        }
    }
}
