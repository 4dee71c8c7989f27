/*
 * Stand-in for the framework's permission check: nobody signed in is refused, ROOT and ADMIN hold
 * the permissions granted by InitBase.initSecurityDefault, any other user the public ones.
 */
package com.alsalor.core.security;

import com.alsalor.base.security.entities.PermissionList;
import com.alsalor.base.security.entities.User;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.session.SessionManager;

public class SecurityM {

    public static boolean isPermited(String name) throws Ex {
        User user = (User) SessionManager.getSessionData().getUser();
        if (user == null) {
            return false;
        }
        if ("ROOT".equals(user.getName()) || "ADMIN".equals(user.getName())) {
            return PermissionList.isGranted(name);
        }
        return PermissionList.isPublic(name);
    }

    public static void testPermited(String name) throws Ex {
        if (!isPermited(name)) {
            throw new Ex("No tiene permiso para realizar esta acción: " + name);
        }
    }
}
