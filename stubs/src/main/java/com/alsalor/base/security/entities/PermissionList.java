/*
 * Stand-in for the framework's permission registry: the registered groups, the permissions granted
 * to ROOT and ADMIN and the public ones that every signed-in user holds.
 */
package com.alsalor.base.security.entities;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionList {

    private static final Map<String, PermissionGroup> GROUPS = new ConcurrentHashMap<>();
    private static final Set<String> GRANTED = ConcurrentHashMap.newKeySet();
    private static final Set<String> PUBLIC = ConcurrentHashMap.newKeySet();

    public static void add(PermissionGroup group) {
        GROUPS.put(group.getName(), group);
    }

    public static PermissionGroup find(String groupName) {
        return GROUPS.get(groupName);
    }

    /**
     * Grants every registered permission to ROOT and ADMIN.
     */
    public static void grantAll() {
        for (PermissionGroup group : GROUPS.values()) {
            for (PermissionObj permiso : group.getPermisos()) {
                GRANTED.add(permiso.getName());
            }
        }
    }

    public static void addPublic(String name) {
        PUBLIC.add(name);
    }

    public static boolean isGranted(String name) {
        return GRANTED.contains(name);
    }

    public static boolean isPublic(String name) {
        return PUBLIC.contains(name);
    }
}
