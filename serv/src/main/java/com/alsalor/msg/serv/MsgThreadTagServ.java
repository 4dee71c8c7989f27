/*
 * REST resource at msg/msgthreadtag that lists, creates, modifies and removes message thread tags
 * by handing each request to the injected EJB. GET first checks the TAG_LIST permission. It then
 * serializes either one tag or all tags through JConfUtils, using the jconf parameter. POST, PUT
 * and DELETE each return an OK Response. Its HTML message embeds the affected tag's name, passed
 * through escapeHtml first.
 */
package com.alsalor.msg.serv;

import com.alsalor.core.extras.ResponseParser;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.security.SecurityM;
import com.alsalor.jconf.JConfUtils;
import com.alsalor.msg.bussines.cont.MsgThreadTagCont;
import com.alsalor.msg.bussines.entities.MsgThreadTag;
import com.alsalor.msg.bussines.tran.MsgThreadTagTran;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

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

/**
 *
 * Servicio REST de MsgThreadTag 
 */
@RequestScoped
@Path("msg/msgthreadtag")
public class MsgThreadTagServ
{

        /**
         * Every endpoint uses this injected EJB for all lookups and changes.
         */
        @EJB
        MsgThreadTagCont tCont;

        @GET
        @Produces("application/json")
        public String get(@QueryParam("jconf") String jconf,
                          @QueryParam("query") String query,
                          @QueryParam("id") Long id) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException, Exception
        {
                // The permission check runs before any lookup, so no tag data is read ahead of it.
                SecurityM.testPermited("TAG_LIST");
                String res;
                // An id takes priority. With id=5 only find(5) is serialized, and without an id
                // the full list from getAllTag is.
                if (id != null) {
                        res = JConfUtils.gen(tCont.find(id), jconf);
                } else {
                         List<MsgThreadTag> tags = tCont.getAllTag();
                      res = JConfUtils.gen(tags, jconf);

                }

                return res;
        }

        /**
         * Crear una etiqueta Nueva
         *
         * @param dt Datos para crear la etiqueta
         * @return Respuesta 
         * @throws Exception Cualquier error asociado 
         */
        @POST
        @Consumes(MediaType.APPLICATION_JSON)
        @Produces(MediaType.APPLICATION_JSON)
        public Response create(MsgThreadTagTran dt) throws Exception
        {
                // The name shown in the message comes from the tag that create returns, not from
                // the incoming data.
                MsgThreadTag tag = tCont.create(dt);
                // The message wraps the name in raw <b> markup. The name is escaped so that a name
                // such as a<b renders as text (a&lt;b) and adds no markup.
                Response res = ResponseParser.genOk("Se agregó el tag :<b>" + escapeHtml(tag.getName()) + "</b> correctamente");
                return res;
        }

        /**
         * Permitir modificar una etiqueta
         *
         * @param dt  Datos para modificar la etiqueta
         * @return Respuesta exitosa
         * @throws Exception Cualquier error asociado
         */
        @PUT
        @Consumes(MediaType.APPLICATION_JSON)
        @Produces(MediaType.APPLICATION_JSON)
        public Response update(MsgThreadTagTran dt) throws Exception
        {
                MsgThreadTag tag = tCont.update(dt);

                Response res = ResponseParser.genOk("Se modificó el tag: <b>" + escapeHtml(tag.getName()) + "</b> correctamente");

                return res;
        }

        /**
         * Eliminar una etiqueta
         *
         * @param removeTran Datos de la etiqueta a quitar
         * @return Mensaje de respuesta 
         * @throws Exception Errores Asociado 
         */
        @DELETE
        @Produces(MediaType.APPLICATION_JSON)
        public Response remove(@BeanParam RemoveTran removeTran) throws Exception
        {
                Response res = null;
                
                // The tag to remove is described by request parameters bound into RemoveTran. The
                // tag that comes back supplies the name for the message.
                MsgThreadTag tag = tCont.remove(removeTran);
                res = ResponseParser.genOk("Se quitó el tag: <b>" + escapeHtml(tag.getName()) + "</b> correctamente");

                return res;
        }

        /**
         * Replaces the five HTML-special characters one char at a time. Null returns null and an
         * empty string returns empty. Example: Tom & "Ann" becomes Tom &amp; &quot;Ann&quot;.
         */
        private static String escapeHtml(String text)
        {
                if (text == null) {
                        return null;
                }
                // The input length is only the starting capacity. The builder grows whenever
                // escapes make the output longer.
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
