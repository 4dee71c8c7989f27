/*
 * Stand-in for the mail server: renders the template with its values and writes each mail (from,
 * to, subject, body) as a file in the outbox folder, set by the system property msg.mail.outbox
 * (default <java.io.tmpdir>/msg-outbox).
 */
package com.alsalor.base.mailing;

import com.alsalor.mailing.Mail;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class BaseMailing {

    private static VelocityEngine engine;

    private static synchronized VelocityEngine engine() {
        if (engine == null) {
            Properties p = new Properties();
            p.setProperty("resource.loaders", "class");
            p.setProperty("resource.loader.class.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");
            engine = new VelocityEngine(p);
            engine.init();
        }
        return engine;
    }

    public static Path outbox() {
        return Paths.get(System.getProperty("msg.mail.outbox", Paths.get(System.getProperty("java.io.tmpdir"), "msg-outbox").toString()));
    }

    public static void send(Mail mail, EmailTemplate template) throws IOException {
        VelocityContext context = new VelocityContext();
        for (Map.Entry<String, Object> value : template.getValues()) {
            context.put(value.getKey(), String.valueOf(value.getValue()));
        }
        StringWriter body = new StringWriter();
        Thread thread = Thread.currentThread();
        ClassLoader loader = thread.getContextClassLoader();
        thread.setContextClassLoader(BaseMailing.class.getClassLoader());
        try {
            Template t = engine().getTemplate(template.getName(), "UTF-8");
            t.merge(context, body);
        } finally {
            thread.setContextClassLoader(loader);
        }
        String text = "From: " + mail.getFrom() + "\nTo: " + String.join(", ", mail.getTo())
                + "\nSubject: " + mail.getSubject() + "\n\n" + body;
        Files.createDirectories(outbox());
        Files.write(outbox().resolve(System.currentTimeMillis() + "-" + UUID.randomUUID() + ".eml"), text.getBytes(StandardCharsets.UTF_8));
    }
}
