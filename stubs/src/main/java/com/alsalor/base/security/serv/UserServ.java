/*
 * Stand-in for the framework's user service, so users can be made: POST adds, PUT updates and
 * POST register registers a user given as JSON (name, correo).
 */
package com.alsalor.base.security.serv;

import com.alsalor.base.security.cont.UserCont;
import com.alsalor.base.security.entities.User;
import com.alsalor.jconf.JConfUtils;

import javax.ejb.EJB;
import javax.enterprise.context.RequestScoped;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@RequestScoped
@Path("base/user")
@Consumes(MediaType.APPLICATION_JSON)
@Produces(MediaType.APPLICATION_JSON)
public class UserServ {

    @EJB
    private UserCont cont;

    @POST
    public String create(User user) throws Exception {
        return JConfUtils.gen(cont.create(user), null);
    }

    @PUT
    public String update(User user) throws Exception {
        return JConfUtils.gen(cont.update(user), null);
    }

    @POST
    @Path("register")
    public String register(User user) throws Exception {
        return JConfUtils.gen(cont.register(user), null);
    }
}
