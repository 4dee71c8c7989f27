/*
 * Holds the string names of messaging operations, each equal to its field name; MsgInit registers
 * most of them as permissions in the MENSAJES group, and a value can also serve as a MethodName
 * name, as on MsgBoxCont.send.
 */
package com.alsalor.msg;

public class MethodNameMsg {

    /*MESASJE*/
    public static final String MESSAGE_ADD = "MESSAGE_ADD";
    public static final String MESSAGE_SEND = "MESSAGE_SEND";
    public static final String MESSAGE_READED = "MESSAGE_READED";
    public static final String MESSAGE_REPLY = "MESSAGE_REPLY";

    /*MSGTHREAD*/
    public static final String MSGTHREAD_ADD = "MSGTHREAD_ADD";
    public static final String MSGTHREAD_UPD = "MSGTHREAD_UPD";

    /*TAG*/
    public static final String TAG_ADD = "TAG_ADD";
    public static final String TAG_UPD = "TAG_UPD";
    public static final String TAG_REM = "TAG_REM";

    /*MSGUSER*/
    public static final String MSGUSER_ADD = "MSGUSER_ADD";
    /**
     * MSGUSER_UPD and MSGUSER_REM are the two names from this file that
     * MsgInit.initPublicPermissions keeps from being made public.
     */
    public static final String MSGUSER_UPD = "MSGUSER_UPD";
    public static final String MSGUSER_REM = "MSGUSER_REM";

    /*MSGGROUP*/
    public static final String MSGGROUP_ADD = "MSGGROUP_ADD";
    public static final String MSGGROUP_UPD = "MSGGROUP_UPD";
    public static final String MSGGROUP_REM = "MSGGROUP_REM";
    public static final String DESTROY_MSGGROUP = "DESTROY_MSGGROUP";

    public static final String MSG_FIX_ADDMSGUSERS = "MSG_FIX_ADDMSGUSERS";
}
