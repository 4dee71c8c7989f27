/*
 * JAX-RS resource under msg/msggroup for message groups. It lists groups, members and non-members,
 * checks whether the session user may edit a group, and creates, updates, removes and joins
 * groups. It also handles subscription requests: approving, denying and cancelling them. Each
 * handler passes the work to the inherited MsgGroupCont and returns either JSON or a Response from
 * ResponseParser.genOk with a Spanish confirmation. The JSON comes from genList or JConfUtils.gen
 * and is shaped by the jconf value. The GET handlers call SecurityM.testPermited with
 * MSGGROUP_LIST before reading data. UserCont and MsgUserCont turn platform users into messaging
 * users for the edit check and for joins.
 */
package com.alsalor.msg.serv;

import com.alsalor.base.security.cont.UserCont;
import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericServ;
import com.alsalor.core.GetTran;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.security.SecurityM;
import com.alsalor.core.session.SessionManager;
import com.alsalor.jconf.JConfUtils;
import com.alsalor.msg.bussines.cont.MsgGroupCont;
import com.alsalor.msg.bussines.cont.MsgUserCont;
import com.alsalor.msg.bussines.entities.MsgGroup;
import com.alsalor.msg.bussines.entities.MsgGroupSuscribe;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.tran.FilterTranGroup;
import com.alsalor.msg.bussines.tran.MsgGroupTran;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@RequestScoped
@Path("msg/msggroup")
public class MsgGroupServ extends GenericServ<MsgGroupCont> {

    private static Logger logger = Logger.getLogger(MsgGroupServ.class.getName());
    /**
     * Maps a platform User to its MsgUser; canEditGroup and joinGroup use it to compare or add the
     * messaging identity rather than the login identity.
     */
    @EJB
    private MsgUserCont uCont;
    /**
     * Looks up platform users by id for joinGroup, and supplies the admin and root users that
     * canEditGroup allows regardless of group admins.
     */
    @EJB
    private UserCont usCont;

    @GET
    @Override
    public String get(@BeanParam GetTran filterTran) throws Exception {
        // The permission check comes before the inherited generic listing, so no query runs for a
        // caller lacking MSGGROUP_LIST.
        SecurityM.testPermited("MSGGROUP_LIST");
        return super.get(filterTran);
    }

    @GET
    @Path("/getgroupmember")
    @Produces("application/json")
    public String getByGroupMember(@BeanParam FilterTranGroup filterTran) throws Exception {
        SecurityM.testPermited("MSGGROUP_LIST");
        // Filter and projection both come from the same FilterTranGroup bean: getGroupMembers uses
        // its criteria, and genList uses its jconf.
        return this.genList(cont.getGroupMembers(filterTran), filterTran.getJconf());
    }

    @GET
    @Path("/getgroupnotmember")
    @Produces("application/json")
    public String getByNotMemberGroup(@BeanParam FilterTranGroup filterTran) throws Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGGROUP_LIST");
        // Mirrors getByGroupMember, but the controller returns the users outside the filtered
        // group.
        return this.genList(cont.getGroupNotMembers(filterTran), filterTran.getJconf());
    }

    @GET
    @Path("/candeditgroup")
    @Produces("text/plain")
    public Boolean canEditGroup(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGGROUP_LIST");
        // A null id skips every lookup and the method answers false.
        if (id != null) {
            MsgGroup group = cont.find(id);
            // The answer depends on the caller's session, so two users asking about the same id
            // can get different results.
            User sessionUser = (User) SessionManager.getSessionData().getUser();
            MsgUser user = uCont.findUser(sessionUser);
            // Edit is granted when the caller's MsgUser is in the group's admin collection, or
            // when the caller equals the admin or root user. For example, an ordinary member who
            // is not in getAdmins and is neither of those two users gets false.
            if (group.getAdmins().contains(user) || sessionUser.equals(usCont.findUserAdmin()) || sessionUser.equals(usCont.findUserRoot())) {
                return true;
            }
        }
        return false;
    }

    @GET
    @Path("/grouppublic")
    @Produces("application/json")
    public String getGroupNotJoined(@BeanParam FilterTranGroup filterTran) throws Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGGROUP_LIST");
        // Same filter-then-genList path as the member lists, listing groups through
        // getGroupNotJoined.
        return this.genList(cont.getGroupNotJoined(filterTran), filterTran.getJconf());
    }

    @GET
    @Path("/groupmember")
    @Produces("application/json")
    public String getGroupsMember(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGGROUP_LIST");
        // getAllGroupsMember takes no argument, so query and id do not change the result; the list
        // is serialized straight through JConfUtils.gen rather than genList.
        List<MsgGroup> groups = cont.getAllGroupsMember();
        String res = JConfUtils.gen(groups, jconf);
        return res;
    }

    @GET
    @Path("/grouppending")
    @Produces("application/json")
    public String getGroupsPending(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGGROUP_LIST");
        // The items are MsgGroupSuscribe records rather than MsgGroup, so jconf must name
        // subscription fields.
        List<MsgGroupSuscribe> groups = cont.getPendings();
        String res = JConfUtils.gen(groups, jconf);
        return res;
    }

    @GET
    @Path("/suscribesPendingByGroup")
    @Produces("application/json")
    public String getSuscribePendingByGroup(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        com.alsalor.core.security.SecurityM.testPermited("MSGGROUP_LIST");
        // The id is passed unchanged as the group whose pending subscriptions are listed.
        List<MsgGroupSuscribe> groups = cont.getPendingsbyGroup(id);
        String res = JConfUtils.gen(groups, jconf);
        return res;
    }

    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response create(MsgGroupTran dt) throws Exception {
        // The response carries only a confirmation text, not the created group or its id.
        cont.create(dt);
        Response res = ResponseParser.genOk("Se agregó el grupo  correctamente");
        return res;
    }

    @POST
    @Path("/joingroup")
    @Produces({MediaType.APPLICATION_JSON})
    public Response joinGroup(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id, @QueryParam("user_id") Long user_id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        Response res = null;
        // Resolves the group, the platform user given by user_id and that user's MsgUser, in that
        // order. The user comes from the query parameter, not the session. addMemberToGroup builds
        // the Response itself, so its status and message come from the controller.
        MsgGroup group = cont.find(id);
        User user = usCont.find(user_id);
        MsgUser msguser = uCont.findUser(user);
        res = cont.addMemberToGroup(msguser, group);
        return res;
    }

    @POST
    @Path("/approve")
    @Produces({MediaType.APPLICATION_JSON})
    public Response approveSuscribe(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        Response res = null;
        // id identifies the subscription request; the message is fixed and does not name the
        // group.
        cont.approveSuscribe(id);
        res = ResponseParser.genOk("Se ha aprobado la solicitud para unirse al grupo");
        return res;
    }

    @POST
    @Path("/desapprove")
    @Produces({MediaType.APPLICATION_JSON})
    public Response disapproveSuscribe(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        Response res = null;
        // Counterpart of approveSuscribe for the same kind of subscription id.
        cont.disapproveSuscribe(id);
        res = ResponseParser.genOk("Se ha denegado la solicitud para unirse al grupo ");
        return res;
    }

    @PUT
    @Path("/cancelsuscribe")
    @Produces({MediaType.APPLICATION_JSON})
    public Response cancelSuscribe(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        Response res = null;
        // The controller returns the affected group, and the confirmation shows the name of that
        // group's MsgUser.
        MsgGroup group = cont.cancelSuscribe(id);
        res = ResponseParser.genOk("Usted ha salida del grupo " + group.getMsgUser().getName());
        return res;
    }

    @PUT
    @Path("/cancelsuscription")
    @Produces({MediaType.APPLICATION_JSON})
    public Response cancelSuscription(@QueryParam("jconf") String jconf, @QueryParam("query") String query, @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception {
        Response res = null;       
        // Unlike cancelSuscribe, nothing comes back from the controller, so the message is fixed.
        cont.cancelSuscription(id);
        res = ResponseParser.genOk("Usted ha cancelado la solicitud de uniser al grupo");
        return res;
    }

    @PUT
    @Consumes({MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_JSON})
    public Response update(MsgGroupTran dt) throws Exception {
        Response res = null;
        // The updated group is returned so the confirmation can name it through its MsgUser.
        MsgGroup group = cont.update(dt);
        res = ResponseParser.genOk("Se modificó el grupo: <b>" + group.getMsgUser().getName() + "</b> correctamente");
        return res;
    }

    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    public Response remove(@BeanParam RemoveTran dt) throws Exception {
        Response res = null;
        // Removal parameters come from the RemoveTran bean. The message uses the group's own
        // getName, whereas update uses getMsgUser().getName().
        MsgGroup group = cont.remove(dt);
        res = ResponseParser.genOk("Se quitó el group: <b>" + group.getName() + "</b> correctamente");
        return res;
    }

}
