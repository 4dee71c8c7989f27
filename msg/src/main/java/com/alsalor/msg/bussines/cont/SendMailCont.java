/*
 * Builds and sends plain notification emails about messaging activity. The text comes from the
 * system name in the "sistem" server configuration, the thread name and, for messages, the
 * sender's name and the message text with its HTML removed. Each method fills a Mail and passes it
 * to BaseMailing.send with the "default.vm" template, giving it the text as "content" along with
 * "systemName". Two of the methods run asynchronously and address one MsgUser each.
 * sendNewMsgToUsers runs in the caller's thread and sends a single email to many addresses.
 */
package com.alsalor.msg.bussines.cont;

import com.alsalor.base.mailing.BaseMailing;
import com.alsalor.base.mailing.EmailTemplate;
import com.alsalor.core.GenericCont;
import com.alsalor.core.config.ServerConfigCont;
import com.alsalor.core.config.SistemConfig;
import com.alsalor.core.ex.Ex;
import com.alsalor.mailing.Mail;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgUser;

import io.vertx.core.json.JsonObject;

import java.io.IOException;

import javax.ejb.Asynchronous;
import javax.ejb.Stateless;

import org.jsoup.Jsoup;

@Stateless
public class SendMailCont extends GenericCont {

    /**
     * The container runs this on another thread when it is called through the bean's reference, so
     * the caller does not wait for the mail to be sent.
     */
    @Asynchronous
    public void sendNewThread(MsgThreadBox msgthread, MsgUser user) throws IOException, Ex {

        Mail email = new Mail();
        String sn = ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName();
        email.setSubject("Nueva conversacion: " + msgthread.getName());
        StringBuilder content = new StringBuilder();
        content.append("Usted a recibido una nueva conversaci\u00f3n en " + sn + ". \n"
                + "Ingresa a " + ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName() + " para leer la conversaci\u00f3n.");

        email.addTo(user.getUser().getCorreo());
        email.setFrom("info@mailer.example (" + sn + ")");

        BaseMailing.send(email, new EmailTemplate("default.vm", new JsonObject().put("content", content).put("systemName",sn)));
    }

    @Asynchronous
    public void sendNewMsg(MsgThreadBox msgthread, MsgUser user, Msg msg, MsgUser remitente) throws IOException, Ex {

        Mail email = new Mail();
        String sn = ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName();
        email.setSubject("Nuevo mensaje de " + msgthread.getName());
        StringBuilder content = new StringBuilder();
        content.append("Tiene un nuevo mensaje de " + remitente.getName() + " en " + ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName() + ": \n"
                + Jsoup.parse(msg.getMessage()).text() + "\n" + "Ingresa a " + ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName() + " para responderlo.");

        email.addTo(user.getUser().getCorreo());
        email.setFrom("info@mailer.example (" + sn + ")");

        BaseMailing.send(email, new EmailTemplate("default.vm", new JsonObject().put("content", content).put("systemName", sn)));

    }

    /**
     * Unlike sendNewMsg, this method is not asynchronous, so it runs in the caller's thread. It
     * builds one email for all recipients.
     */
    public void sendNewMsgToUsers(MsgThreadBox msgthread, MsgUser[] users, Msg msg, MsgUser remitente) throws IOException, Ex {

        Mail email = new Mail();
        String sn = ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName();
        email.setSubject("Nuevo mensaje de " + msgthread.getName());
        StringBuilder content = new StringBuilder();
        content.append("Tiene un nuevo mensaje de " + remitente.getName() + " en " + ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName() + ": \n"
                + Jsoup.parse(msg.getMessage()).text() + "\n" + "Ingresa a " + ServerConfigCont.readEx("sistem", SistemConfig.class).getSystemName() + " para responderlo.");

        // Every recipient's address goes into the same To list, so each one can see the others'
        // addresses.
        for (MsgUser user : users) {
            email.addTo(user.getUser().getCorreo());
        }
        email.setFrom("info@mailer.example (" + sn + ")");

        BaseMailing.send(email, new EmailTemplate("default.vm", new JsonObject().put("content", content).put("systemName", sn)));

    }

}
