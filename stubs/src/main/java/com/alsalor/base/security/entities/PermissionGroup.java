/*
 * Stand-in for the framework's permission group: a named list of permissions.
 */
package com.alsalor.base.security.entities;

import java.util.ArrayList;
import java.util.List;

public class PermissionGroup {

    private String name;
    private String description;
    private final List<PermissionObj> permisos = new ArrayList<>();

    public static PermissionGroup build(String name, String description) {
        PermissionGroup group = new PermissionGroup();
        group.name = name;
        group.description = description;
        return group;
    }

    public PermissionGroup addPermiso(PermissionObj permiso) {
        permisos.add(permiso);
        return this;
    }

    public String getName() {
        return name;
    }

    public List<PermissionObj> getPermisos() {
        return permisos;
    }
}
