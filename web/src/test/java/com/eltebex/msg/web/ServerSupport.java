/*
 * Base class for the integration tests, sharing one running server and the HTTP helpers. The
 * static BeforeAll starts the server in a child JVM the first time it runs and records the base
 * URL; later test classes in the same JVM see it set and skip the start. call returns the raw
 * response, while ok and json turn any status other than 200 into an AssertionError. The remaining
 * helpers build user, group tran and conversation payloads, and they read the mails the server
 * writes as files into the outbox directory passed to it as a system property.
 */
package com.eltebex.msg.web;

import io.vertx.core.json.JsonArray;
import io.vertx.core.json.JsonObject;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeAll;

/**
 * Starts Payara Micro with the packaged war once for all tests and calls its services over HTTP,
 * signed in through the X-User header.
 */
public abstract class ServerSupport {

    /**
     * Paths are relative to the working directory; the war and the server jar are expected under
     * target.
     */
    static final Path TARGET = Paths.get("target");
    static final Path LOG = TARGET.resolve("payara-it.log");
    static final Path OUTBOX = TARGET.resolve("outbox");
    static final HttpClient HTTP = HttpClient.newHttpClient();
    /**
     * Set before the readiness loop so that call can reach the server. Once it is non-null,
     * startServer returns at once.
     */
    static String base;

    @BeforeAll
    static synchronized void startServer() throws Exception {
        if (base != null) {
            return;
        }
        int port;
        // Port 0 makes the system pick a free port. The socket is closed again before the server
        // binds to that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Runs the same java as the test JVM. Standard error is merged into the log file that the
        // startup failure message points to.
        Process process = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-Dmsg.mail.outbox=" + OUTBOX.toAbsolutePath(), "-jar", "target/payara-micro.jar",
                "--deploy", "target/msg.war", "--port", String.valueOf(port), "--nocluster")
                .redirectErrorStream(true).redirectOutput(LOG.toFile()).start();
        // The shutdown hook stops the child server when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        base = "http://localhost:" + port + "/msg/rest/";
        // Polls up to 240 times, one second apart. A 400 answer to a request without X-User shows
        // the application is deployed and answering. The loop stops early if the process has died.
        for (int i = 0; i < 240; i++) {
            try {
                if (call("GET", "msg/msguser/msguser", null, null).statusCode() == 400) {
                    return;
                }
            } catch (IOException e) {
                // not listening yet
            }
            if (!process.isAlive()) {
                break;
            }
            Thread.sleep(1000);
        }
        throw new IllegalStateException("Payara Micro did not start, see " + LOG);
    }

    static HttpResponse<String> call(String method, String path, String user, String json) throws Exception {
        // The JSON content type is sent on every request, including requests with no body.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        // Leaving out X-User sends an unsigned request, which the readiness probe relies on.
        if (user != null) {
            request.header("X-User", user);
        }
        return HTTP.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Calls and checks the status, giving the body.
     */
    static String ok(String method, String path, String user, String json) throws Exception {
        HttpResponse<String> res = call(method, path, user, json);
        if (res.statusCode() != 200) {
            throw new AssertionError(method + " " + path + " answered " + res.statusCode() + ": " + res.body());
        }
        return res.body();
    }

    static JsonObject json(String method, String path, String user, String json) throws Exception {
        return new JsonObject(ok(method, path, user, json));
    }

    /**
     * Sends a multipart request: part tran with the JSON, one part file per given file text.
     */
    static HttpResponse<String> multipart(String path, String user, JsonObject tran, String... files) throws Exception {
        // A random UUID boundary is unlikely to occur in the tran JSON or the file texts.
        String boundary = UUID.randomUUID().toString();
        StringBuilder body = new StringBuilder("--" + boundary + "\r\nContent-Disposition: form-data; name=\"tran\"\r\n"
                + "Content-Type: application/json\r\n\r\n" + tran.encode() + "\r\n");
        // Each file part is named f0.txt, f1.txt and so on, by index.
        for (int i = 0; i < files.length; i++) {
            body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"file\"; filename=\"f")
                    .append(i).append(".txt\"\r\nContent-Type: text/plain\r\n\r\n").append(files[i]).append("\r\n");
        }
        // The closing boundary ends in "--", which marks the end of the multipart body.
        body.append("--").append(boundary).append("--\r\n");
        return HTTP.send(HttpRequest.newBuilder(URI.create(base + path))
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .header("X-User", user).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Creates a system user through base/user as ADMIN, named uniquely from the prefix.
     */
    static String newUser(String prefix) throws Exception {
        // Adds eight characters of a random UUID, for example turning "ana" into "ana3f9c2a1b".
        // The same name forms the mail address that mailsTo matches.
        String name = prefix + UUID.randomUUID().toString().substring(0, 8);
        ok("POST", "base/user", "ADMIN", new JsonObject().put("name", name).put("correo", name + "@example.com").encode());
        return name;
    }

    static JsonObject msgUser(String user) throws Exception {
        return json("GET", "msg/msguser/msguser", user, null);
    }

    static long msgUserId(String user) throws Exception {
        // The messaging user's own id, not the id of the system user nested under "user".
        return msgUser(user).getLong("id");
    }

    /**
     * The JSON of a group tran with the members given, the creator among them, and no other admins.
     */
    static JsonObject tran(String name, String groupType, String subscriptionType, List<Long> members) {
        // Callers change single fields afterwards with put, for example adminsId or
        // addcurrentuser.
        return new JsonObject().put("name", name).put("description", "grupo " + name).put("groupType", groupType)
                .put("subscriptionType", subscriptionType).put("membersId", members).put("adminsId", List.of())
                .put("addcurrentuser", true);
    }

    /**
     * Starts a conversation from user to the messaging users given, checked to succeed.
     */
    static void startConversation(String user, String subject, String message, List<Long> members, String... files) throws Exception {
        // The subject becomes the thread name, and the recipients are messaging user ids, which
        // may include a group's messaging user.
        HttpResponse<String> res = multipart("msg/msgthread", user, new JsonObject().put("name", subject)
                .put("membersId", members).put("message", new JsonObject().put("message", message)), files);
        if (res.statusCode() != 200) {
            throw new AssertionError("start conversation answered " + res.statusCode() + ": " + res.body());
        }
    }

    /**
     * Replies as user to the thread given.
     */
    static HttpResponse<String> reply(String user, long thread, String message) throws Exception {
        // A reply goes to "msg", carrying the thread id inside the message object.
        return multipart("msg", user, new JsonObject().put("message", new JsonObject().put("message", message).put("msgThreadId", thread)));
    }

    /**
     * The user's thread boxes, newest first, with the attributes named by jconf.
     */
    static JsonArray inbox(String user, String jconf) throws Exception {
        return json("GET", "msg/msgthreadbox/messages?jconf=" + jconf, user, null).getJsonArray("list");
    }

    /**
     * The mails in the outbox sent to the user.
     */
    static List<String> mailsTo(String user) throws IOException {
        // If the outbox directory does not exist yet, no mail has been written.
        if (!Files.isDirectory(OUTBOX)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(OUTBOX)) {
            // Matches the To header against the address that newUser registered.
            return files.map(ServerSupport::read).filter(m -> m.contains("To: " + user + "@example.com")).collect(Collectors.toList());
        }
    }

    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Rethrown unchecked because read is called inside a stream map, where a checked
            // exception cannot be thrown.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits for the mails sent asynchronously to reach the outbox.
     */
    static List<String> awaitMails(String user, int count) throws Exception {
        // Polls up to 50 times, 100 ms apart, until count mails are present. It then returns
        // whatever is there, even if fewer, so the caller's size check reports the shortfall.
        for (int i = 0; i < 50 && mailsTo(user).size() < count; i++) {
            Thread.sleep(100);
        }
        return mailsTo(user);
    }
}
