/*
 * Stand-in for the framework's user controller: finds ROOT and ADMIN and adds, updates and
 * registers users through the checked host calls that the messaging listeners answer.
 */
package com.alsalor.base.security.cont;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.methodname.MethodName;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@Stateless
@LocalBean
public class UserCont extends GenericCont<User> {

    public User findUserRoot() {
        return findByField("name", "ROOT");
    }

    public User findUserAdmin() {
        return findByField("name", "ADMIN");
    }

    @MethodName(name = "USER_ADD")
    public User create(User user) throws Ex {
        return save(user);
    }

    @MethodName(name = "USER_REGISTER_ELTEBEX")
    public User register(User user) throws Ex {
        return save(user);
    }

    @MethodName(name = "USER_UPD")
    public User update(User tran) throws Ex {
        User user = findEx(tran.getId());
        emptyEx(tran.getName(), "El campo nombre es obligatorio.");
        uniqueEx(tran, Op.UPDATE, "name");
        user.setName(tran.getName());
        user.setCorreo(tran.getCorreo());
        return em.merge(user);
    }

    /**
     * Stores a new user without the checked host call (startup uses it).
     */
    public User save(User user) throws Ex {
        emptyEx(user.getName(), "El campo nombre es obligatorio.");
        user.setId(null);
        uniqueEx(user, Op.CREATE, "name");
        em.persist(user);
        return user;
    }
}
