package com.alsalor.msg.serv;

import com.alsalor.core.GenericServ;
import com.alsalor.core.SearchDTO;
import com.alsalor.core.extras.Op;
import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.pagination.ResultPaginated;
import com.alsalor.core.security.SecurityM;
import com.alsalor.jconf.JConfUtils;
import com.alsalor.msg.bussines.cont.MsgUserCont;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.tran.MsgUserTran;
import com.alsalor.msg.bussines.tran.SearchGroupTran;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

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

import ru.savvy.jpafilterbuilder.alsalor.FilterC;

/**
 * Service for the person who can received a message and use filter for find
 * 
 * Servicio para el Mensaje que puede recibir una persona
 */

@RequestScoped
@Path("msg/msguser")
public class MsgUserServ extends GenericServ<MsgUserCont>
{

        /**
         * Permite listar los destinatarios disponibles, buscando por nombre, id,
         * id de usuario o, si no se indica ninguno, por la consulta recibida.
         * 
         * This allow show all user registered, and can use filter.
         * 
         * @param jconf Parameters for serialized
         * @param query Parameter used for filter the queries
         * @param name  Name of the MsgUser
         * @param id Id of the MsgUser
         * @param userid id of User
         * @return Goup of MsgUser o un MsgUser
         */
        @GET
        @Produces(MediaType.APPLICATION_JSON)
        public String get(@QueryParam("jconf") String jconf,
                          @QueryParam("query") String query,
                          @QueryParam("name") String name,
                          @QueryParam("id") Long id,
                          @QueryParam("userid") Long userid
        ) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception
        {
                SecurityM.testPermited("MSGUSER_LIST");
                String res;
                if (name != null) {
                        res = JConfUtils.gen(cont.findByField("name", name), jconf);
                } else
                if (id != null) {
                        res = JConfUtils.gen(cont.find(id), jconf);

                }
                else if(userid != null)
                {
                        res = JConfUtils.gen(cont.findForUserId(userid), jconf);
                }
                else {

                        FilterC filterC = new FilterC(query, MsgUser.class);
                        if (filterC.getPagination() != null) {
                                res = JConfUtils.gen(cont.queryPaginate(filterC), jconf);
                        } else {
                                res = JConfUtils.gen(cont.query(filterC), jconf);
                        }
                }
                return res;
        }
        
                
        @GET
        @Path("/msguser")
        @Produces(MediaType.APPLICATION_JSON)
        public String get(@QueryParam("jconf") String jconf
        ) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception
        {
                SecurityM.testPermited("MSGUSER_LIST");
                
                MsgUser msgUser = cont.getMsgUser();
                String res = JConfUtils.gen(msgUser,jconf);
                return res;
        }

        @PUT
        @Consumes(MediaType.APPLICATION_JSON)
        @Produces(MediaType.APPLICATION_JSON)
        public Response update(MsgUserTran dt) throws Exception
        {
                MsgUser msgUser = cont.updateMsgUser(dt);
                Response res = ResponseParser.genOk("Se modificó el usuario de mensajes: <b>" + escapeHtml(msgUser.getName()) + "</b> correctamente");
                
                return res;
             
        }
         @POST
        @Consumes(MediaType.APPLICATION_JSON)
        @Produces(MediaType.APPLICATION_JSON)
        public Response create(MsgUserTran dt) throws Exception
        {
                MsgUser msgUser = cont.create(dt);
                Response res = ResponseParser.genOk("Se agrego el usuario de mensajeria: <b>" + escapeHtml(msgUser.getName()) + "</b> correctamente");
                
                return res;
        }
        

        /**
         * Obtener grupos de acuerdo a la busqueda realizada
         * 
         * Allow search for params of a search, with jconf the result is serialized
         * for diferents cases, the return is a paginated result of groups
         * 
         */
        @GET
        @Path("/bygroup")
        public String search(@BeanParam SearchDTO search) throws Exception
        {
                SecurityM.testPermited("MSGUSER_LIST");
                ResultPaginated result = cont.getGroups(search);
                String res = JConfUtils.gen(result, search.getJconf());

                return res;

        }
        
        
       
        @GET
        @Path("/msgusers")
        public String search(@BeanParam SearchGroupTran search) throws Exception
        {
                SecurityM.testPermited("MSGUSER_LIST");
                ResultPaginated<MsgUser> result = cont.getMsgUsers(search);
                String res = JConfUtils.gen(result, search.getJconf());

                return res;

        }
        
        
        @GET
        @Path("/withoutgroup")
        @Produces(MediaType.APPLICATION_JSON)
        public String getMsgUsersWithoutGroup(
                @QueryParam("jconf") String jconf,
                @QueryParam("query") String query) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception
        {
                SecurityM.testPermited("MSGUSER_LIST");

                List<MsgUser> users = cont.getMsgUsersWithoutGroup();

                String res = JConfUtils.gen(users, jconf);

                return res;
                
        }

        /**
         * Permite eliminar un usuario de mensaje de acuerdo a la petición
         * realizada.
         * 
         * This allow do a "logic removed" for a MsgUser.
         * 
         * @param removeTran Data of the MsgUser to remove
         * @return Response message for the removal
         */
        @DELETE
        @Produces(MediaType.APPLICATION_JSON)
        public String remove(@BeanParam RemoveTran removeTran) throws Exception
        {
                MsgUser msgUser = cont.remove(removeTran);
                String res = genSms(msgUser, Op.DELETE);
                return res;
        }

        private static String escapeHtml(String text)
        {
                if (text == null) {
                        return null;
                }
                StringBuilder sb = new StringBuilder(text.length());
                for (char c : text.toCharArray()) {
                        switch (c) {
                                case '&': sb.append("&amp;"); break;
                                case '<': sb.append("&lt;"); break;
                                case '>': sb.append("&gt;"); break;
                                case '"': sb.append("&quot;"); break;
                                case '\'': sb.append("&#39;"); break;
                                default: sb.append(c);
                        }
                }
                return sb.toString();
        }

}
