/*
 * Stand-in for the framework's data start-up: creates the users ROOT and ADMIN when missing,
 * stored directly since no one is signed in yet.
 */
package com.alsalor.base;

import com.alsalor.base.security.cont.UserCont;
import com.alsalor.base.security.entities.User;
import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;

import io.vertx.core.Vertx;

public class InitData {

    public static void init(Vertx vertx) throws Ex {
        UserCont userCont = CoreGlobal.injectEJB(UserCont.class);
        if (userCont.findUserRoot() == null) {
            userCont.save(user("ROOT", "root@localhost"));
        }
        if (userCont.findUserAdmin() == null) {
            userCont.save(user("ADMIN", "admin@localhost"));
        }
    }

    private static User user(String name, String correo) {
        User user = new User();
        user.setName(name);
        user.setCorreo(correo);
        return user;
    }
}
