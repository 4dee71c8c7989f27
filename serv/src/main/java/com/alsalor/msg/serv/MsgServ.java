/*
 * JAX-RS resource at msg for single messages and notifications. It posts a reply, downloads an
 * attached content file, removes a message, fetches a message by id, and lists or marks
 * notifications. Message work goes to the inherited MsgCont, and ContenidoCont serves stored
 * files. Output is JSON from genSms or JConfUtils.gen, a file Response, or a ResponseParser.genOk
 * message.
 */
package com.alsalor.msg.serv;

import com.alsalor.base.contenido.cont.ContenidoCont;
import com.alsalor.base.contenido.entities.Contenido;
import com.alsalor.core.GenericServ;
import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.security.SecurityM;
import com.alsalor.jconf.JConfUtils;
import com.alsalor.msg.bussines.cont.MsgCont;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.tran.MsgThreadTran;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;

@RequestScoped
@Path("msg")
public class MsgServ extends GenericServ<MsgCont> {

    /**
     * Source of the stored Contenido files served by the /content download.
     */
    @EJB
    private ContenidoCont contenidoCont;

    @POST
    @Produces("application/json")
    @Consumes("multipart/form-data")
    public String create(MsgThreadTran dt) throws Exception {
        String res = null;
        // A POST to msg adds a reply through cont.reply rather than creating a thread. genSms with
        // Op.CREATE builds the JSON answer from the returned message.
        Msg msg = cont.reply(dt);
        res = this.genSms(msg, Op.CREATE);
        return res;
    }

    @GET
    @Path("/content")
    @Consumes({MediaType.APPLICATION_JSON})
    public Response get(@QueryParam("fileId") Long fileId) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("CONTENT_LIST");
        // The Contenido entity found by fileId becomes the response body as it is.
        // Content-Disposition marks it as an attachment named after the stored file, and
        // Content-Type is copied from the entity.
        Contenido file = contenidoCont.findEx(fileId);
        ResponseBuilder rb = Response.ok(file);
        rb.header("Content-Disposition", "attachment; filename=" + file.getName());
        rb.header("Content-Type", file.getContentType());
        Response res = rb.build();
        return res;
    }

    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    public Response remove(@BeanParam RemoveTran dt) throws Exception {
        Response res = null;
        // The message is identified by the RemoveTran bean parameters; the reply is a fixed
        // confirmation text.
        cont.remove(dt);
        res = ResponseParser.genOk("Se quitó el mensaje del hilo");
        return res;
    }

    @GET
    @Produces("application/json")
    public String get(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws Exception {
        SecurityM.testPermited("MSG_LIST");
        // The result is held as Object, so JConfUtils.gen serializes whatever find returns using
        // the caller's jconf.
        Object msgs = cont.find(id);
        String res = JConfUtils.gen(msgs, jconf);
        return res;
    }

    @GET
    @Path("/lastnotif")
    @Produces("application/json")
    public String getNotification(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("NOTIFICATION_LIST");
        // getLastNotification takes no argument, so the query and id parameters have no effect
        // here.
        String res = JConfUtils.gen(cont.getLastNotification(), jconf);
        return res;
    }

    @POST
    @Path("/read")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response readNotif(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        Response res = null;
        // The message is loaded first because readedNotif takes the entity, not its id.
        Msg msg = cont.find(id);
        cont.readedNotif(msg);
        return res;
    }

    @GET
    @Path("/allnotification")
    @Produces("application/json")
    public String getAllNotifications(@QueryParam("jconf") String jconf, @QueryParam("page") Integer page) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("NOTIFICATION_LIST");
        // page is an Integer, so an omitted page arrives as null and is passed to
        // getAllNotifications unchanged.
        List<Msg> messages = cont.getAllNotifications(page);
        String res = JConfUtils.gen(messages, jconf);
        return res;
    }

}
