/*
 * Stand-in for the framework's base start-up: registers the base permission group and grants
 * ROOT and ADMIN every registered permission.
 */
package com.alsalor.base;

import com.alsalor.base.security.entities.PermissionAction;
import com.alsalor.base.security.entities.PermissionGroup;
import com.alsalor.base.security.entities.PermissionList;
import com.alsalor.base.security.entities.PermissionObj;
import com.alsalor.base.security.entities.User;

import io.vertx.core.Vertx;

import javax.servlet.ServletContextEvent;

public class InitBase {

    public static void init(Vertx vertx) {
        PermissionList.add(PermissionGroup.build("BASE", "Gestión de usuarios")
                .addPermiso(PermissionObj.build("USER_ADD", User.class, PermissionAction.ADD))
                .addPermiso(PermissionObj.build("USER_UPD", User.class, PermissionAction.UPD))
                .addPermiso(PermissionObj.build("USER_REGISTER_ELTEBEX", User.class, PermissionAction.ADD)));
    }

    public static void initSecurityDefault() {
        PermissionList.grantAll();
    }

    public static void initData(ServletContextEvent sce) {
        // The stand-in base keeps no base data of its own, so there is nothing to load.
    }

    public static void initDataDireccion(ServletContextEvent sce) {
        // The stand-in base keeps no address data, so there is nothing to load.
    }
}
