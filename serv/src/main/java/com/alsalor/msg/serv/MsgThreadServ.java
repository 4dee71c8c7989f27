/*
 * JAX-RS resource at msg/msgthread that lists conversation threads, can return a single thread
 * found by name, and starts a new thread from a multipart post. The work is delegated to the
 * inherited MsgThreadCont.
 */
package com.alsalor.msg.serv;

import com.alsalor.base.contenido.cont.ContenidoCont;
import com.alsalor.core.GenericServ;
import com.alsalor.core.GetTran;
import com.alsalor.core.extras.Op;
import com.alsalor.core.security.SecurityM;
import com.alsalor.jconf.JConfUtils;
import com.alsalor.msg.bussines.cont.MsgThreadCont;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.tran.MsgThreadTran;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.BeanParam;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@RequestScoped
@Path("msg/msgthread")
public class MsgThreadServ extends GenericServ<MsgThreadCont> {

    @EJB
    ContenidoCont contenidoCont;

    @GET
    public String get(@BeanParam GetTran filterTran, @QueryParam("name") String name) throws Exception {
        // THREAD_LIST is checked before either branch runs.
        SecurityM.testPermited("THREAD_LIST");
        String res;
        //Busco si viene un nombre en ese caso retorno el hilo por el nombre
        if (name != null) {
            // A name parameter bypasses the generic listing, but the jconf still comes from the
            // GetTran bean.
            res = JConfUtils.gen(cont.findName(name), filterTran.getJconf());
        } else {
            res = super.get(filterTran);
        }
        return res;
    }

    @POST
    @Produces("application/json")
    @Consumes("multipart/form-data")
    public String create(MsgThreadTran dt) throws Exception {
        String res = null;
        //Obtengo el tread
        MsgThread msgthread = cont.create(dt);
        // genSms with Op.CREATE turns the newly created thread into the JSON reply.
        res = this.genSms(msgthread, Op.CREATE);
        return res;
    }

}
