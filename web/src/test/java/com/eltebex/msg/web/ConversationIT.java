/*
 * Integration tests that drive the message module's REST endpoints as freshly created users and
 * check the results in two ways: through JSON projections and through the mails each user
 * receives. Each test creates its own users with newUser and passes the returned name as the
 * caller of every request. The counts asserted assume those users start with no conversations.
 * Reads pass a jconf list of attribute paths, so each assertion sees only the attributes it names.
 * Mail checks first wait with awaitMails for the expected count, and later counts rely on that
 * baseline.
 */
package com.eltebex.msg.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.net.http.HttpResponse;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Conversations and messages: start, find, reply, read, attachments, inbox, mail settings, leaving.
 */
class ConversationIT extends ServerSupport {

    /**
     * Gives element 0 of the user's inbox. The inbox test shows this is the box of the most
     * recently started conversation, and in single-conversation tests it is the only one.
     */
    private static JsonObject firstBox(String user, String jconf) throws Exception {
        return inbox(user, jconf).getJsonObject(0);
    }

    /**
     * Ana's message "<p>Hola <b>Bob</b></p>" must reach Bob's box as the plain text "Hola Bob",
     * counted once in msgTotal and once as unread. Ana's own copy shows no unread message.
     */
    @Test
    void startConversationReachesEveryMemberAndMailsTheRecipients() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        startConversation(ana, "Informe", "<p>Hola <b>Bob</b></p>", List.of(msgUserId(bob)));

        JsonObject box = firstBox(bob, "name,messageLast,userLast,dateUltimateMsg,msgTotal,msgUnread");
        assertEquals("Informe", box.getString("name"));
        assertEquals("Hola Bob", box.getString("messageLast"));
        assertEquals(ana, box.getString("userLast"));
        assertNotNull(box.getLong("dateUltimateMsg"));
        assertEquals(1, box.getInteger("msgTotal"));
        assertEquals(1, box.getInteger("msgUnread"));
        assertEquals(0, firstBox(ana, "msgUnread").getInteger("msgUnread"));

        // Bob is expected to get exactly two mails, one announcing the conversation and one
        // carrying the message, while Ana, the sender, gets none.
        List<String> mails = awaitMails(bob, 2);
        assertEquals(2, mails.size());
        assertTrue(mails.stream().anyMatch(m -> m.contains("Subject: Nueva conversacion: Informe")));
        String newMessage = mails.stream().filter(m -> m.contains("Subject: Nuevo mensaje de Informe")).findFirst().orElseThrow();
        // The message mail must carry the text without its HTML tags. The body is passed as the
        // assertion message, so a failure shows it.
        assertTrue(newMessage.contains("Mensajería Interna") && newMessage.contains("Hola Bob") && !newMessage.contains("<b>"), newMessage);
        assertTrue(mailsTo(ana).isEmpty());
    }

    /**
     * Each request leaves out one required part: the first has no recipient, the second no
     * subject, and the third an empty message.
     */
    @Test
    void conversationWithoutRecipientSubjectOrMessageIsRefusedAndNotKept() throws Exception {
        String ana = newUser("ana");
        List<Long> bob = List.of(msgUserId(newUser("bob")));
        JsonObject[] trans = {
            new JsonObject().put("name", "Vacia").put("membersId", List.of()).put("message", new JsonObject().put("message", "x")),
            new JsonObject().put("membersId", bob).put("message", new JsonObject().put("message", "x")),
            new JsonObject().put("name", "Vacia").put("membersId", bob).put("message", new JsonObject().put("message", ""))};
        // Each expected error text sits at the same index as the request it answers.
        String[] messages = {"Debe seleccionar el destinario", "El mensaje no contiene asunto", "No ha ingresado un mensaje"};
        for (int i = 0; i < trans.length; i++) {
            HttpResponse<String> res = multipart("msg/msgthread", ana, trans[i]);
            assertEquals(400, res.statusCode());
            assertTrue(res.body().contains(messages[i]), res.body());
        }
        // Two of the refused requests name "Vacia", so the "null" answer to the name lookup shows
        // that a refused request keeps no thread.
        assertEquals("null", ok("GET", "msg/msgthread?name=Vacia", ana, null));
    }

    @Test
    void findConversationByNameAndInTheList() throws Exception {
        String ana = newUser("ana");
        // The subject includes Ana's returned user name, so the lookup by name targets this test's
        // thread.
        String subject = "Buscar " + ana;
        startConversation(ana, subject, "x", List.of(msgUserId(newUser("bob"))));
        // Spaces become %20 because the subject is sent in the query string.
        JsonObject thread = json("GET", "msg/msgthread?name=" + subject.replace(" ", "%20"), ana, null);
        assertEquals(subject, thread.getString("name"));
        // The plain list, projected to id and name, must contain the same subject.
        assertTrue(ok("GET", "msg/msgthread?jconf=id,name", ana, null).contains(subject));
    }

    @Test
    void replyMovesEveryThreadBoxAndMailsTheOthers() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        startConversation(ana, "Charla", "uno", List.of(msgUserId(bob)));
        long thread = firstBox(bob, "msgthread.id").getJsonObject("msgthread").getLong("id");
        // Waiting for Bob's two mails first fixes his count, so the later check of two shows that
        // the reply did not mail its own author.
        awaitMails(bob, 2);

        // The reply body "<i>dos</i>" should appear in messageLast stripped to "dos".
        HttpResponse<String> res = reply(bob, thread, "<i>dos</i>");
        assertEquals(200, res.statusCode(), res.body());

        JsonObject anaBox = firstBox(ana, "msgTotal,msgUnread,messageLast,userLast");
        assertEquals(2, anaBox.getInteger("msgTotal"));
        // Ana's total goes from 1 to 2, and only Bob's reply is unread for her.
        assertEquals(1, anaBox.getInteger("msgUnread"));
        assertEquals("dos", anaBox.getString("messageLast"));
        assertEquals(bob, anaBox.getString("userLast"));
        assertEquals(2, firstBox(bob, "msgTotal").getInteger("msgTotal"));
        // Ana had no mail as the sender, and now gets exactly one for the reply.
        assertEquals(1, awaitMails(ana, 1).size());
        assertEquals(2, mailsTo(bob).size());
    }

    @Test
    void readingMarksTheMessageReadOnce() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        startConversation(ana, "Leer", "uno", List.of(msgUserId(bob)));
        // Since the inbox lists newest first, firstBox(ana) below is "Leer2", so msg is the id of
        // the message "dos".
        startConversation(ana, "Leer2", "dos", List.of(msgUserId(bob)));
        // listing the messages reads them, so the id comes from the sender's copy
        long msg = firstBox(ana, "messages.id").getJsonArray("messages").getJsonObject(0).getLong("id");
        // The /box summary counts unread messages over all of Bob's conversations: one in "Leer"
        // and one in "Leer2".
        assertEquals(2, json("GET", "msg/msgthreadbox/box", bob, null).getInteger("msgUnread"));

        // Reading the same message twice must give the same counts each time. "Leer2" drops to 0
        // unread, and the total drops to 1 for the still unread "Leer".
        for (int i = 0; i < 2; i++) {
            assertEquals("dos", json("GET", "msg?id=" + msg, bob, null).getString("message"));
            assertEquals(0, firstBox(bob, "msgUnread").getInteger("msgUnread"));
            assertEquals(1, json("GET", "msg/msgthreadbox/box", bob, null).getInteger("msgUnread"));
        }
        // The readed list, projected to user names, must hold Bob exactly once, so the first and
        // last index of his name must coincide.
        String readed = json("GET", "msg?id=" + msg + "&jconf=readed.user.name", bob, null).getJsonArray("readed").encode();
        assertEquals(readed.indexOf(bob), readed.lastIndexOf(bob), readed);
        assertTrue(readed.contains(bob), readed);
    }

    @Test
    void attachmentIsListedAndDownloaded() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        // The fifth argument adds an attachment with that text, which is expected to be listed as
        // f0.txt.
        startConversation(ana, "Archivo", "adjunto", List.of(msgUserId(bob)), "contenido del archivo");
        JsonObject box = firstBox(bob, "containFile,messages.fotos.contenidos.id,messages.fotos.contenidos.name");
        assertTrue(box.getBoolean("containFile"));
        JsonObject file = box.getJsonArray("messages").getJsonObject(0).getJsonObject("fotos").getJsonArray("contenidos").getJsonObject(0);
        assertEquals("f0.txt", file.getString("name"));

        // call is used instead of ok so the status and headers can be checked. The download
        // answers with the stored text as text/plain and names the file in Content-Disposition.
        HttpResponse<String> res = call("GET", "msg/content?fileId=" + file.getLong("id"), bob, null);
        assertEquals(200, res.statusCode());
        assertEquals("contenido del archivo", res.body());
        assertEquals("text/plain", res.headers().firstValue("Content-Type").orElse(""));
        assertTrue(res.headers().firstValue("Content-Disposition").orElse("").contains("f0.txt"));
    }

    @Test
    void removeMessageFromMyThreadBox() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        startConversation(ana, "Quitar", "uno", List.of(msgUserId(bob)));
        long msg = firstBox(ana, "messages.id").getJsonArray("messages").getJsonObject(0).getLong("id");
        // Deleting removes the message only from Ana's thread box; Bob's box still counts it.
        ok("DELETE", "msg?id=" + msg, ana, null);
        JsonObject box = firstBox(ana, "msgTotal,messages.id");
        assertEquals(0, box.getInteger("msgTotal"));
        assertTrue(box.getJsonArray("messages").isEmpty());
        assertEquals(1, firstBox(bob, "msgTotal").getInteger("msgTotal"));
    }

    @Test
    void inboxListsOnlyMyThreadBoxesNewestFirstFilteredAndPaged() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        // The conversations start in this order, so Bob's inbox must list them reversed, newest
        // first.
        for (String subject : new String[]{"primero", "segundo", "tercero"}) {
            startConversation(ana, subject, "x", List.of(msgUserId(bob)));
        }
        JsonArray boxes = inbox(bob, "name");
        assertEquals(List.of("tercero", "segundo", "primero"), List.of(boxes.getJsonObject(0).getString("name"),
                boxes.getJsonObject(1).getString("name"), boxes.getJsonObject(2).getString("name")));
        // "GUND" in upper case must match "segundo" alone, so the name filter ignores case and
        // matches inside the name.
        assertEquals(1, json("GET", "msg/msgthreadbox/messages?name=GUND", bob, null).getJsonArray("list").size());
        // With 3 boxes and a size of 2 there are 2 pages, and page 2 holds only the oldest box,
        // "primero".
        JsonObject page = json("GET", "msg/msgthreadbox/messages?page=2&size=2&jconf=name", bob, null);
        assertEquals(2, page.getInteger("pages"));
        assertEquals("primero", page.getJsonArray("list").getJsonObject(0).getString("name"));

        // The plain list must return only Bob's three boxes, each owned by him.
        JsonArray mine = new JsonArray(ok("GET", "msg/msgthreadbox?jconf=box.user.name", bob, null));
        assertEquals(3, mine.size());
        mine.forEach(b -> assertEquals(bob, ((JsonObject) b).getJsonObject("box").getJsonObject("user").getString("name")));
        assertEquals("3", ok("GET", "msg/msgthreadbox/countboxall", bob, null));
        // "ero" matches "primero" and "tercero" but not "segundo", which gives 2.
        assertEquals("2", ok("GET", "msg/msgthreadbox/countboxallsearch?value=ero", bob, null));
    }

    @Test
    void mailSettingsStopTheMailsTheyName() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        // The subject holds HTML so that the answer to the setting change can be checked for
        // escaping.
        startConversation(ana, "<i>Avisos</i>", "uno", List.of(msgUserId(bob)));
        // Bob starts with the two mails of the first conversation.
        awaitMails(bob, 2);
        long threadBox = firstBox(bob, "id").getLong("id");
        long thread = firstBox(bob, "msgthread.id").getJsonObject("msgthread").getLong("id");

        // Turning sendmail off on this thread box is answered with a message ending in the escaped
        // subject. Ana's reply then must not mail Bob.
        assertTrue(json("PUT", "msg/msgthreadbox/updatethread?id=" + threadBox + "&sendmail=false", bob, null).getString("msg")
                .endsWith("<b>&lt;i&gt;Avisos&lt;/i&gt;</b>"));
        assertEquals(200, reply(ana, thread, "dos").statusCode());

        long box = json("GET", "msg/msgthreadbox/box", bob, null).getLong("id");
        // Turning off both mail settings of Bob's box must also stop the mails for a new
        // conversation.
        ok("PUT", "msg/msgthreadbox/updateBox?id=" + box + "&mailNewMsg=false&mailNewThread=false", bob, null);
        startConversation(ana, "Otra", "tres", List.of(msgUserId(bob)));
        // One second lets any unexpected mail arrive before the count, which must stay at the
        // first two.
        Thread.sleep(1000);
        assertEquals(2, mailsTo(bob).size());
    }

    @Test
    void emptyLeaveAndEmptyAndLeaveAConversation() throws Exception {
        String ana = newUser("ana");
        String bob = newUser("bob");
        startConversation(ana, "Vaciar", "uno", List.of(msgUserId(bob)));
        startConversation(ana, "Salir", "dos", List.of(msgUserId(bob)));
        JsonArray boxes = inbox(ana, "id,name");
        // The inbox is newest first, so index 0 is "Salir" and index 1 is "Vaciar".
        long leave = boxes.getJsonObject(0).getLong("id");
        long empty = boxes.getJsonObject(1).getLong("id");

        // Emptying keeps the box but leaves it with no messages.
        ok("DELETE", "msg/msgthreadbox/removeallmsg?id=" + empty, ana, null);
        JsonObject emptied = json("GET", "msg/msgthreadbox?id=" + empty + "&jconf=msgTotal,messages.id,messageLast", ana, null);
        assertEquals(0, emptied.getInteger("msgTotal"));
        assertTrue(emptied.getJsonArray("messages").isEmpty());

        // Leaving closes Ana's box and drops her from the thread's members, but the box stays
        // listed.
        ok("PUT", "msg/msgthreadbox/leave?id=" + leave, ana, null);
        assertTrue(json("GET", "msg/msgthreadbox?id=" + leave + "&jconf=closed", ana, null).getBoolean("closed"));
        JsonObject thread = json("GET", "msg/msgthread?name=Salir&jconf=members.name", ana, null);
        assertFalse(thread.getJsonArray("members").encode().contains(ana));

        // Emptying and leaving the other box takes it out of Ana's inbox, which leaves her one
        // box, while Bob keeps both.
        ok("PUT", "msg/msgthreadbox/emptedandleave?id=" + empty, ana, null);
        assertEquals(1, inbox(ana, "id").size());
        assertEquals(2, inbox(bob, "id").size());
    }
}
