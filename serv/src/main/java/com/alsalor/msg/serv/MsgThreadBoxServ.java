/*
 * JAX-RS resource at msg/msgthreadbox for a user's mailbox view of conversation threads. It lists,
 * searches and counts threads, adds and removes tags, and sets per-thread mail notification. It
 * can also empty or leave a thread, and read or configure the caller's box. Thread-box operations
 * go to the inherited MsgThreadBoxCont. Box-level ones, such as find-or-create, leaving and mail
 * settings, go to MsgBoxCont, and MsgUserCont maps the session User to a MsgUser. Handlers that
 * check access test MSGBOX_LIST first. Results are JSON via genList or JConfUtils.gen, integers as
 * text/plain, or a ResponseParser.genOk message.
 */
package com.alsalor.msg.serv;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericServ;
import com.alsalor.core.GetTran;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.security.SecurityM;
import com.alsalor.core.session.SessionManager;
import com.alsalor.jconf.JConfUtils;
import com.alsalor.msg.bussines.cont.MsgBoxCont;
import com.alsalor.msg.bussines.cont.MsgThreadBoxCont;
import com.alsalor.msg.bussines.cont.MsgUserCont;
import com.alsalor.msg.bussines.entities.MsgBox;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.tran.FilterTranGroup;
import com.alsalor.msg.bussines.tran.FilterTranMsg;
import com.alsalor.msg.bussines.tran.MsgTagTran;
import com.alsalor.msg.bussines.tran.MsgThreadBoxTagTran;

import java.lang.reflect.InvocationTargetException;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jsoup.nodes.Entities;

@RequestScoped
@Path("msg/msgthreadbox")
public class MsgThreadBoxServ extends GenericServ<MsgThreadBoxCont> {

    /**
     * Handles box-wide actions: finding or creating a user's box, leaving threads and saving the
     * box's mail settings.
     */
    @EJB
    private MsgBoxCont boxCont;
    /**
     * Resolves the session User into the MsgUser whose box getBox returns.
     */
    @EJB
    private MsgUserCont msgUserCont;

    @GET
    @Override
    public String get(@BeanParam GetTran filterTran) throws Exception {
        // Guards the inherited generic listing with MSGBOX_LIST before any data is read.
        SecurityM.testPermited("MSGBOX_LIST");
        return super.get(filterTran);
    }

    @GET
    @Path("/messages")
    public String getByFilter(@BeanParam FilterTranMsg filterTran) throws Exception {
        SecurityM.testPermited("MSGBOX_LIST");
        // Criteria and jconf both come from the FilterTranMsg bean, and genList serializes the
        // controller's result.
        return this.genList(cont.getMsgs(filterTran), filterTran.getJconf());
    }

    @GET
    @Path("/countboxall")
    @Produces("text/plain")
    public Integer getCountAll(@QueryParam("jconf") String jconf) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGBOX_LIST");

        // The count is returned as a bare Integer rendered as text/plain; jconf plays no part in
        // it.
        Integer res = cont.getCountBoxAll();
        return res;
    }

    @GET
    @Path("/countboxallsearch")
    @Produces("text/plain")
    public Integer getCountAllSearch(@QueryParam("jconf") String jconf, @QueryParam("value") String value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGBOX_LIST");
        // value is the search term passed to the controller, which counts the matching box
        // entries.
        Integer res = cont.getCountBoxAllSearch(value);
        return res;
    }

    @GET
    @Path("/box")
    @Produces("application/json")
    public String getBox(@QueryParam("jconf") String jconf, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGBOX_LIST");
        // The box belongs to the session user; the id parameter is not consulted.
        MsgUser user = msgUserCont.findUser((User) SessionManager.getSessionData().getUser());
        // findOrCreateMsgBox is used so that even a user with no stored box still gets one to
        // serialize.
        MsgBox box = boxCont.findOrCreateMsgBox(user);
        String res = JConfUtils.gen(box, jconf);
        return res;
    }

    @PUT
    @Path("/updatetags")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response assignTags(MsgThreadBoxTagTran dt) throws Exception {
        // Tag changes are described entirely by the MsgThreadBoxTagTran body; only a fixed
        // confirmation comes back.
        cont.updateTags(dt);
        Response res = ResponseParser.genOk("Se modificó el hilo con la etiqueta correctamente");
        return res;
    }

    @PUT
    @Path("/updatethread")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response update(@QueryParam("jconf") String jconf, @QueryParam("id") Long id, @QueryParam("sendmail") Boolean sendmail) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        // The thread box is loaded by id, then updated with the sendmail flag; a missing sendmail
        // parameter reaches update as null.
        MsgThreadBox t = cont.update(cont.find(id), sendmail);
        // The thread name is HTML-escaped with jsoup before it goes between the bold tags of the
        // message.
        Response res = ResponseParser.genOk("Se modificó las notificaciones de la conversación <b>" + Entities.escape(t.getName()) + "</b>");
        return res;
    }

    @PUT
    @Path("/quittag")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response quitTag(MsgTagTran dt) throws Exception {
        // Counterpart of assignTags: the MsgTagTran body says which tag to remove from which
        // thread.
        cont.quitTag(dt);
        Response res = ResponseParser.genOk("Se modificó el hilo con la etiqueta correctamente");
        return res;
    }

    @DELETE
    @Path("/removeallmsg")
    @Produces({MediaType.APPLICATION_JSON})
    public Response removeAll(@QueryParam("jconf") String jconf, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        // findEx loads the thread box by id before its messages are removed with emptyThread.
        MsgThreadBox threadbox = cont.findEx(id);
        cont.emptyThread(threadbox);
        Response res = ResponseParser.genOk("Se han eliminado todos los mensajes de la conversación");
        return res;
    }

    @PUT
    @Path("/leave")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response leaveThread(@QueryParam("jconf") String jconf, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        MsgThreadBox threadbox = cont.findEx(id);
        // Leaving is a box-level action, so the loaded thread box goes to MsgBoxCont rather than
        // the thread-box controller.
        boxCont.leaveThread(threadbox);
        Response res = ResponseParser.genOk("Ha abandonado el hilo");
        return res;
    }

    @PUT
    @Path("/emptedandleave")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response emptyAndLeaveThread(@QueryParam("jconf") String jconf, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        MsgThreadBox threadbox = cont.findEx(id);
        // Combines emptying and leaving in a single MsgBoxCont call on the loaded thread box.
        boxCont.emptyAndLeaveThread(threadbox);
        Response res = ResponseParser.genOk("Ha vaciado y abandonado el hilo");
        return res;
    }

    @PUT
    @Path("/updateBox")
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response updateBox(@QueryParam("jconf") String jconf, @QueryParam("id") Long id, @QueryParam("mailNewMsg") Boolean mailNewMsg, @QueryParam("mailNewThread") Boolean mailNewThread) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {        
        // The box is loaded by id and both mail flags are passed as given, so either flag can be
        // null when omitted.
        boxCont.update(boxCont.find(id), mailNewMsg, mailNewThread);
        Response res = ResponseParser.genOk("Se ha modificado las configuraciones de la casilla");
        return res;
    }

    @GET
    @Path("/threadbygroup")
    @Produces("application/json")
    public String getThreadsByGroup(@BeanParam FilterTranGroup filterTran) throws Exception {
        SecurityM.testPermited("MSGBOX_LIST");
        // Filtered by FilterTranGroup and serialized with its jconf, like the group lists in
        // MsgGroupServ.
        return this.genList(cont.getThreadsByGroup(filterTran), filterTran.getJconf());
    }

}
