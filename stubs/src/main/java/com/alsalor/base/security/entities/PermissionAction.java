/*
 * Stand-in for the framework's permission action: its name and the texts that describe it.
 */
package com.alsalor.base.security.entities;

public class PermissionAction {

    public static final PermissionAction ADD = build("ADD", "Agregó", "Agregar");
    public static final PermissionAction UPD = build("UPD", "Modificó", "Modificar");
    public static final PermissionAction REM = build("REM", "Quitó", "Quitar");
    public static final PermissionAction LIST = build("LIST", "Listó", "Listar");

    private String name;
    private String pastText;
    private String text;

    public static PermissionAction build(String name, String pastText, String text) {
        PermissionAction action = new PermissionAction();
        action.name = name;
        action.pastText = pastText;
        action.text = text;
        return action;
    }
}
