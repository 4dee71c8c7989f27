/*
 * Stand-in for the framework's permission: a name, an optional entity class and its action.
 */
package com.alsalor.base.security.entities;

public class PermissionObj {

    private String name;
    private Class<?> entity;
    private PermissionAction action;

    public static PermissionObj build(String name, Class<?> entity, PermissionAction action) {
        PermissionObj obj = new PermissionObj();
        obj.name = name;
        obj.entity = entity;
        obj.action = action;
        return obj;
    }

    public static PermissionObj build(String name, PermissionAction action) {
        return build(name, null, action);
    }

    public String getName() {
        return name;
    }
}
