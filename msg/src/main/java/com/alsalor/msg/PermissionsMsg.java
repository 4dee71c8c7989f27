package com.alsalor.msg;

/**
 * Listing and management permission keys, registered in the MENSAJES group alongside the
 * MethodNameMsg keys.
 */
public class PermissionsMsg {

    public static final String MSGUSER_LIST = "MSGUSER_LIST";

    public static final String MSG_LIST = "MSG_LIST"; // listar todos los msg registrados
    public static final String THREAD_LIST = "THREAD_LIST"; // listar todos los hilos registrados
    public static final String TAG_LIST = "TAG_LIST"; // listar todos las etiquetas registrados
    public static final String MSGBOX_LIST = "MSGBOX_LIST"; // listar boxes de usuarios
    public static final String MSGGROUP_LIST = "MSGGROUP_LIST"; // listar grupo
    public static final String CONTENT_LIST = "CONTENT_LIST"; // listar docuemntos
    public static final String NOTIFICATION_LIST = "NOTIFICATION_LIST"; // listar notificaciones

    /**
     * Holding this permission makes a user a group gestor, who can update that group.
     */
    public static final String MSGGROUP_GESTOR = "MSGGROUP_GESTOR"; // actualizar un grupo = convertirse en gestor !

    public static class Groups {

        public static final String MENSAJES = "MENSAJES";
    }

}
