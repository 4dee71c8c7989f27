/*
 * Sets up the messaging module at startup. init registers three listeners through
 * MethodNameFire.addMethodNameListenersAfter, runs the base initialisation, adds the MENSAJES
 * permission group to PermissionList, runs InitData, creates default messaging users for the admin
 * and root users under a root session, and ends with the default security setup. These steps run
 * in that fixed order, and an exception stops the remaining ones but is only logged.
 * initPublicPermissions reads the MENSAJES group back from PermissionList, so it depends on
 * initPermissionMsg having run.
 */
package com.alsalor.msg;

import com.alsalor.base.InitBase;
import com.alsalor.base.InitData;
import com.alsalor.base.security.cont.UserCont;
import com.alsalor.base.security.entities.PermissionAction;
import com.alsalor.base.security.entities.PermissionGroup;
import com.alsalor.base.security.entities.PermissionList;
import com.alsalor.base.security.entities.PermissionObj;
import com.alsalor.base.security.entities.User;
import com.alsalor.core.CoreGlobal;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.session.SessionManager;
import com.alsalor.methodname.MethodNameFire;
import com.alsalor.msg.bussines.cont.MsgUserCont;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgGroup;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgThreadTag;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.listeners.MsgUserCreateListener;
import com.alsalor.msg.bussines.listeners.MsgUserCreaterByMisionesDigitalListener;
import com.alsalor.msg.bussines.listeners.MsgUserUpdateListener;

import io.vertx.core.Vertx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MsgInit {

    private static boolean initialized = false;
    private static Logger logger = LoggerFactory.getLogger(MsgInit.class.getName());

    /**
     * Never throws: a failure at any step is logged with its cause and the later steps are
     * skipped, so the caller cannot tell whether setup completed.
     */
    public static void init(Vertx vertx) {

        try {
            /*Registro de listeners para mantener los usuarios de mensajería
            al crear o actualizar usuarios del sistema*/
            MethodNameFire.addMethodNameListenersAfter(new MsgUserCreateListener());
            MethodNameFire.addMethodNameListenersAfter(new MsgUserUpdateListener());

            // These registrations come before every other step, so all three listeners are in
            // place by the time InitBase, InitData and initData run.
            MethodNameFire.addMethodNameListenersAfter(new MsgUserCreaterByMisionesDigitalListener());

            InitBase.init(vertx);
            // Runs between InitBase.init and InitData.init, so the MENSAJES group is already in
            // PermissionList when InitData.init executes.
            initPermissionMsg();
            InitData.init(vertx);

            initData(vertx);

            // Comes last, after every messaging permission has been registered and the default
            // messaging users have been created.
            InitBase.initSecurityDefault();

        } catch (Exception e) {
            logger.error("Error inicializando MSG", e);
        }

    }

    /**
     * Builds one PermissionGroup by chaining addPermiso. Entries tied to an entity pass its class
     * with a stock ADD, UPD, REM or LIST action. The others get a custom action built from the
     * name, a past-tense text and an imperative label. An Ex thrown while building stops the
     * method before the group reaches PermissionList.
     */
    public static void initPermissionMsg() throws Ex {
        PermissionGroup grupo_mensaje = PermissionGroup.build(PermissionsMsg.Groups.MENSAJES, "Gestión de Mensajes")
        //MESSAGE
        .addPermiso(PermissionObj.build(MethodNameMsg.MESSAGE_ADD, Msg.class, PermissionAction.ADD))
        .addPermiso(PermissionObj.build(MethodNameMsg.MESSAGE_READED, PermissionAction.build(MethodNameMsg.MESSAGE_READED,
        "Mensaje leído", "Leer el mensaje")))
        .addPermiso(PermissionObj.build(MethodNameMsg.MESSAGE_REPLY, PermissionAction.build(MethodNameMsg.MESSAGE_REPLY,
        "Respondió el mensaje", "Responder el mensaje")))
        .addPermiso(PermissionObj.build(MethodNameMsg.MESSAGE_SEND, PermissionAction.build(MethodNameMsg.MESSAGE_SEND,
        "Envió el mensaje", "Enviar el mensaje")))
        .addPermiso(PermissionObj.build(PermissionsMsg.MSG_LIST, PermissionAction.build(PermissionsMsg.MSG_LIST,
        "Listó mensajes", "Listar mensajes")))
        //MSGTHREAD
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGTHREAD_ADD, MsgThread.class,
            PermissionAction.ADD))
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGTHREAD_UPD, PermissionAction.build(MethodNameMsg.MSGTHREAD_UPD,
        "Respondió el mensaje", "Responder el mensaje")))
        .addPermiso(PermissionObj.build(PermissionsMsg.THREAD_LIST,
        PermissionAction.build(PermissionsMsg.THREAD_LIST, "Listó hilos de conversación",
            "Listar hilos de conversación")))
            .addPermiso(PermissionObj.build(PermissionsMsg.MSGBOX_LIST, PermissionAction.build(PermissionsMsg.MSGBOX_LIST,
        "Listó boxes de usuarios", "Listar boxes de usuarios")))
        //TAG
        .addPermiso(PermissionObj.build(MethodNameMsg.TAG_ADD, MsgThreadTag.class,
            PermissionAction.ADD))
        .addPermiso(PermissionObj.build(MethodNameMsg.TAG_UPD, MsgThreadTag.class,
            PermissionAction.UPD))
        .addPermiso(
        PermissionObj.build(MethodNameMsg.TAG_REM, MsgThreadTag.class, PermissionAction.REM))
        .addPermiso(PermissionObj.build(PermissionsMsg.TAG_LIST, MsgThreadTag.class,
            PermissionAction.LIST))
        //MSG GROUP
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGGROUP_ADD, MsgGroup.class,
            PermissionAction.ADD))
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGGROUP_UPD, MsgGroup.class,
            PermissionAction.UPD))
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGGROUP_REM, MsgGroup.class,
            PermissionAction.REM))
        //MSGUSER
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGUSER_ADD, MsgUser.class,
            PermissionAction.ADD))
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGUSER_UPD, MsgUser.class,
            PermissionAction.UPD))
        .addPermiso(PermissionObj.build(MethodNameMsg.MSGUSER_REM, MsgUser.class,
            PermissionAction.REM))
        //other
        .addPermiso(
        PermissionObj.build(PermissionsMsg.MSGUSER_LIST, MsgUser.class, PermissionAction.LIST))
        .addPermiso(PermissionObj.build(PermissionsMsg.MSGGROUP_LIST,
        PermissionAction.build(PermissionsMsg.MSGGROUP_LIST, "Listó grupos", "Listar grupos")))
        .addPermiso(PermissionObj.build(PermissionsMsg.CONTENT_LIST, PermissionAction.build(PermissionsMsg.CONTENT_LIST,
        "Listó archivos", "Listar archivos")))
        .addPermiso(PermissionObj.build(PermissionsMsg.NOTIFICATION_LIST, PermissionAction
        .build(PermissionsMsg.NOTIFICATION_LIST, "Listó notificaciones", "Listar notificaciones")))
        .addPermiso(PermissionObj.build(PermissionsMsg.MSGGROUP_GESTOR, PermissionAction
        .build(PermissionsMsg.MSGGROUP_GESTOR, "Actualizó grupo", "Administrar grupos (Gestores)")));
        // initPublicPermissions looks this group up by name, so this call must have run before
        // that method.
        PermissionList.add(grupo_mensaje);
    }

    /**
     * Throws on failure; when called from init, the exception is caught there and logged.
     */
    public static void initData(Vertx vertx) throws Exception {

        //Al iniciar genera un usuario para mensajes 
        UserCont userCont = CoreGlobal.injectEJB(UserCont.class);
        // root and admin are fetched from UserCont; root also supplies the session that is
        // generated below.
        User root = userCont.findUserRoot();
        User admin = userCont.findUserAdmin();

        //Sesion 
        SessionManager.generateSession(root);

        // Both createDefault calls below run after a session for root has been generated.
        MsgUserCont msgUserCont = CoreGlobal.injectEJB(MsgUserCont.class);
        msgUserCont.createDefault(admin);
        msgUserCont.createDefault(root);

    }

    /**
     * Makes public the MENSAJES permissions that every messaging user needs: all but the
     * management of messaging users and groups.
     */
    public static void initPublicPermissions() {
        // Walks every permission in the MENSAJES group registered by initPermissionMsg.
        for (PermissionObj permiso : PermissionList.find(PermissionsMsg.Groups.MENSAJES).getPermisos()) {
            String name = permiso.getName();
            // Exactly three names are held back, and every other entry is made public, including
            // MSGUSER_ADD, MSGGROUP_ADD, MSGGROUP_UPD and MSGGROUP_REM. For example, MSGGROUP_REM
            // fails all three equals checks and reaches addPublic, while MSGUSER_UPD matches the
            // first check and is skipped.
            if (!name.equals(MethodNameMsg.MSGUSER_UPD) && !name.equals(MethodNameMsg.MSGUSER_REM)
                    && !name.equals(PermissionsMsg.MSGGROUP_GESTOR)) {
                PermissionList.addPublic(name);
            }
        }
    }

}
