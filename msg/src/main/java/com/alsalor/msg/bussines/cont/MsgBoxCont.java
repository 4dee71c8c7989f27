package com.alsalor.msg.bussines.cont;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.session.SessionManager;
import com.alsalor.methodname.MethodName;
import com.alsalor.msg.MethodNameMsg;
import com.alsalor.msg.bussines.entities.GroupType;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgBox;
import com.alsalor.msg.bussines.entities.MsgGroup;
import com.alsalor.msg.bussines.entities.MsgReaded;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgThreadTag;
import com.alsalor.msg.bussines.entities.MsgUser;

import java.io.IOException;
import java.util.Date;
import java.util.LinkedList;
import java.util.Set;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.Query;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

@Stateless
@LocalBean
public class MsgBoxCont extends GenericCont<MsgBox> {

    @EJB
    private MsgThreadBoxCont mtbCont;
    @EJB
    private MsgUserCont msgUserCont;
    @EJB
    private SendMailCont sCont;

    /**
     * Delivers msg to every thread member except msguser when msguser already belongs to a member
     * group; a group member fans out through sendMsgGroup.
     */
    @MethodName(name = MethodNameMsg.MESSAGE_SEND)
    public void send(Msg msg, MsgUser msguser) throws Exception {

        MsgThread msgthread = msg.getMsgthread();

        // Returns the thread's own member set, not a copy, so a removal inside changes the thread.
        Set<MsgUser> members = quitMsgUserToMemberThread(msguser, msgthread);

        // Iterates over a copy: a support group adds the sender back to the thread's members.
        for (MsgUser user : new LinkedList<>(members)) {

            //Si el miembro representa a un grupo
            if (user.getGroup() != null) {

                //La primera vez que el hilo llega a cada grupo se copian sus miembros al hilo
                if (msgthread.getMembersGroup().isEmpty() || !user.getGroup().getThreads().contains(msgthread)) {

                    // Group members are snapshotted into the thread the first time it reaches
                    // each group (or while membersGroup is empty), so later changes to the group
                    // do not reach this thread.
                    msgthread.getMembersGroup().addAll(user.getGroup().getMembers());
                    em.merge(msgthread);
                }

                sendMsgGroup(msguser, user.getGroup(), msgthread, msg);
            }

            else {

                //Se obtiene una box del usurio sino existe se crea
                MsgBox msgbox = findOrCreateMsgBox(user);

                //Se obtine si existe un treadbox sino existe se crea
                MsgThreadBox mthreadb = mtbCont.findOrCreateThreadBox(msgbox, msgthread, user);
                // When several members are groups, the name of the last one in iteration order is
                // stored.
                for (MsgUser msgus : members) {
                    if (msgus.getGroup() != null) {
                        mthreadb.setAux((msgus.getGroup().getMsgUser().getName()));
                    }

                }

                //Se añade el mensage 
                mthreadb.getMessages().add(msg);

                //Ultimo mensaje que se envio en el hilo
                //Se modifica para remove html
                Document doc = Jsoup.parse(msg.getMessage());
                // The stripped text is shortened to 50 characters including the ellipsis, so 60
                // characters of text become 47 plus "...".
                mthreadb.setMessageLast(StringUtils.abbreviate(doc.body().text(), 50));
                //Usuario que envio el ultimo mensaje
                mthreadb.setUserLast(msg.getUser().getName());
                //fecha del ultimo mensaje
                mthreadb.setDateUltimateMsg(msg.getDateCreated());
                //total de mensajes
                mthreadb.setMsgTotal(mthreadb.getMessages().size());

                //Contador al msg del hilo y al msg del usuario
                //Que no sea el mismo user el que mande el msg
                if (!msguser.equals(user)) {
                    // The sender's own copy never counts as unread.
                    mthreadb.setMsgUnread(mthreadb.getMsgUnread() + 1);
                    msgbox.setMsgUnread(msgbox.getMsgUnread() + 1);
                }

                //Valida si hay un archivo dentro del mensage
                if (msg.getFotos().getContenidos().size() > 0) {
                    mthreadb.setContainFile(true);
                }

                //Se guarda el thread box con el mensaje
                if (!msgthread.getThreadBoxes().contains(mthreadb)) {
                    msgthread.getThreadBoxes().add(mthreadb);
                }

                // Merged before sendMail so the mail step works on the updated thread box.
                em.merge(mthreadb);
                sendMail(mthreadb, msg, user);

                if (!msgbox.getMsgthreadboxs().contains(mthreadb)) {
                    msgbox.getMsgthreadboxs().add(mthreadb);
                }

                em.merge(msgbox);
            }

        }

    }

    /**
     * Sender is found from the session user rather than msguserAct.
     */
    public MsgGroup sendMsgGroup(MsgUser msguserAct, MsgGroup msgGroup, MsgThread msgthread, Msg msg) throws Exception {

        //PARTE ENVIANDO A CADA UASURIO DEL GRUPO

        for (MsgUser userToGroup : msgthread.getMembersGroup()) {

            MsgBox msgbox = findOrCreateMsgBox(userToGroup);

            //user que envio el mensaje y se presenta en cada usuario
            MsgUser msguser = msgUserCont.findUser((User) SessionManager.getSessionData().getUser());

            //Se obtine si existe un treadbox sino existe se crea
            MsgThreadBox mthreadb = mtbCont.findOrCreateThreadBox(msgbox, msgthread, userToGroup);

            //Quien esta en varios grupos del hilo ya lo recibio por otro grupo
            if (mthreadb.getMessages().contains(msg)) {
                continue;
            }

            //Se añade el mensage 
            mthreadb.getMessages().add(msg);

            //Ultimo mensaje que se envio en el hilo
            //Se modifica para remove html
            Document doc = Jsoup.parse(msg.getMessage());
            mthreadb.setMessageLast(StringUtils.abbreviate(doc.body().text(), 50));
            //Usuario que envio el ultimo mensaje
            mthreadb.setUserLast(msg.getUser().getName());
            //fecha del ultimo mensaje
            mthreadb.setDateUltimateMsg(msg.getDateCreated());
            //total de mensajes
            mthreadb.setMsgTotal(mthreadb.getMessages().size());
            if (mthreadb.getMsgGroup() == null) {
                mthreadb.setMsgGroup(msgGroup);
            }

            // Recipients other than the sender get an unread count; the sender's copy is marked
            // read right away instead.
            if (!msguserAct.equals(userToGroup)) {
                mthreadb.setMsgUnread(mthreadb.getMsgUnread() + 1);
                msgbox.setMsgUnread(msgbox.getMsgUnread() + 1);
            }

            if (msguserAct.equals(userToGroup)) {
                MsgReaded readed = new MsgReaded();
                readed.setUser(msguser);
                readed.setTime(new Date());
                readed.setMsg(msg);
                em.persist(readed);
                msg.getReaded().add(readed);
                em.merge(msg);
            }

            mthreadb.setAux((msgGroup.getMsgUser().getName()));
            //Valida si hay un archivo dentro del mensage
            if (msg.getFotos().getContenidos().size() > 0) {
                mthreadb.setContainFile(true);
            }

            //Se guarda el thread box con el mensaje
            if (!msgthread.getThreadBoxes().contains(mthreadb)) {
                msgthread.getThreadBoxes().add(mthreadb);
            }

            em.merge(mthreadb);
            sendMail(mthreadb, msg, userToGroup);

            if (!msgbox.getMsgthreadboxs().contains(mthreadb)) {
                msgbox.getMsgthreadboxs().add(mthreadb);
            }

            em.merge(msgbox);

            //FIN PARTE ENVIANDO A CADA UASURIO DEL GRUPO
        }

        //añadir en msg del grupo
        if (!msgGroup.getThreads().contains(msgthread)) {
            msgGroup.getThreads().add(msgthread);
        }

        em.merge(msgGroup);

        //En grupos de soporte tambien se entrega al box del remitente
        //NOTA: SOLO SI NO PERTENECE AL MSGUGROUP
        if (!msgGroupSupportContainMember(msgGroup, msguserAct)) {
            // A support group sends the sender a copy of the thread only when the sender is not
            // one of its members.
            if (msgGroup.getGroupType() == GroupType.SUPPORT) {
                sendMsgGroupSupport(msguserAct, msgGroup, msgthread, msg);
            }

        }

        return msgGroup;
    }

    /**
     * True only for a SUPPORT group that lists msguserAct as a member.
     */
    public Boolean msgGroupSupportContainMember(MsgGroup msgGroup, MsgUser msguserAct) {

        if (msgGroup.getGroupType() == GroupType.SUPPORT) {
            if (msgGroup.getMembers().contains(msguserAct)) {
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Updates the summary fields but adds no message to the sender's thread box and leaves the
     * unread counts unchanged.
     */
    public void sendMsgGroupSupport(MsgUser msguserAct, MsgGroup msgGroup, MsgThread msgthread, Msg msg) throws Exception {

        MsgBox msgbox = findOrCreateMsgBox(msguserAct);

        //Se obtine si existe un treadbox sino existe se crea
        MsgThreadBox mthreadb = mtbCont.findOrCreateThreadBox(msgbox, msgthread, msguserAct);

        if (!msgthread.getMembers().contains(msguserAct)) {
            msgthread.getMembers().add(msguserAct);
            em.merge(msgthread);
        }

        //Ultimo mensaje que se envio en el hilo
        //Se modifica para remove html
        Document doc = Jsoup.parse(msg.getMessage());
        mthreadb.setMessageLast(StringUtils.abbreviate(doc.body().text(), 50));
        //Usuario que envio el ultimo mensaje
        mthreadb.setUserLast(msg.getUser().getName());
        //fecha del ultimo mensaje
        mthreadb.setDateUltimateMsg(msg.getDateCreated());
        //total de mensajes
        mthreadb.setMsgTotal(mthreadb.getMessages().size());

        //Valida si hay un archivo dentro del mensage
        if (msg.getFotos().getContenidos().size() > 0) {
            mthreadb.setContainFile(true);
        }

        //Se guarda el thread box con el mensaje
        if (!msgthread.getThreadBoxes().contains(mthreadb)) {
            msgthread.getThreadBoxes().add(mthreadb);
        }

        em.merge(mthreadb);
        sendMail(mthreadb, msg, msguserAct);

        if (!msgbox.getMsgthreadboxs().contains(mthreadb)) {
            msgbox.getMsgthreadboxs().add(mthreadb);
        }

        em.merge(msgbox);

    }

    //Notifica por correo al destinatario, salvo que sea el usuario de la sesion
    public void sendMail(MsgThreadBox msgt, Msg msg, MsgUser user) throws IOException, Ex {

        // Mail goes out only when the thread box allows it and the recipient is not the session
        // user.
        if (msgt.getSendMail() && !user.equals(msgUserCont.findUser((User) SessionManager.getSessionData().getUser()))) {

            MsgUser msguser = msgUserCont.findUser((User) SessionManager.getSessionData().getUser());

            sCont.sendNewMsg(msgt, user, msg, msguser);

        }

    }

    /**
     * Closes the session user's copy of a thread and removes that user from the thread's member
     * sets; a thread box outside the user's box comes back unchanged.
     */
    public MsgThreadBox leaveThread(MsgThreadBox thread) throws Ex, Exception {
        //user sesion
        MsgUser msguser = msgUserCont.findUser((User) SessionManager.getSessionData().getUser());
        //box de user sesion
        MsgBox msgbox = findMsgBox(msguser);

        if (msgbox.getMsgthreadboxs().contains(thread)) {
            //Se quita el threadbox del hilo
            for (MsgThreadBox t : thread.getMsgthread().getThreadBoxes()) {
                // The thread box is matched by name rather than identity; break ends the loop
                // right after the removal.
                if (t.getName().equals(thread.getName())) {
                    thread.getMsgthread().getThreadBoxes().remove(t);
                    break;
                }
            }
            //msgUser
            thread.getMsgthread().getMembers().remove(msguser);
            //msgUser group
            thread.getMsgthread().getMembersGroup().remove(msguser);
            //msthreads
            thread.getMsgthread().getMembers().remove(msguser);

            thread.setClosed(Boolean.TRUE);
            //Merge al thread
            em.merge(thread.getMsgthread());
            //Merge al threadbox
            em.merge(thread);

            return thread;
        }
        return thread;
    }

    /**
     * Same as leaveThread, but it also clears the thread box's links and deletes the thread box.
     */
    public MsgThreadBox emptyAndLeaveThread(MsgThreadBox thread) throws Ex, Exception {
        //user sesion
        MsgUser msguser = msgUserCont.findUser((User) SessionManager.getSessionData().getUser());
        //box de user sesion
        MsgBox msgbox = findMsgBox(msguser);

        if (msgbox.getMsgthreadboxs().contains(thread)) {
            //Se quita el threadbox del hilo
            for (MsgThreadBox t : thread.getMsgthread().getThreadBoxes()) {
                if (t.getName().equals(thread.getName())) {
                    thread.getMsgthread().getThreadBoxes().remove(t);
                    break;
                }
            }
            //msgUser
            thread.getMsgthread().getMembers().remove(msguser);
            //msgUser group
            thread.getMsgthread().getMembersGroup().remove(msguser);
            //msthreads
            thread.getMsgthread().getMembers().remove(msguser);

            thread.setClosed(Boolean.TRUE);
            //Merge al thread
            em.merge(thread.getMsgthread());

            //Vaciar todolo demas
            thread.setBox(null);
            // Links are cleared before the merge and remove, so the deleted row no longer
            // references the box, messages, thread, tags or group.
            thread.setMessages(null);
            thread.setMsgthread(null);
            thread.setTags(null);
            thread.setMsgGroup(null);
            //Merge al threadbox
            MsgThreadBox t = em.merge(thread);

            em.remove(t);

            return thread;
        }

        return thread;
    }

    public Set<MsgUser> quitMsgUserToMemberThread(MsgUser msgUser, MsgThread msgthread) {
        Set<MsgUser> members = msgthread.getMembers();

        for (MsgUser member : members) {

            if (member.getGroup() != null) {
                if (member.getGroup().getMembers().contains(msgUser)) {
                    // Removes the user from the live member set on the first group member that
                    // contains them; break ends the loop right after the change.
                    members.remove(msgUser);
                    break;
                }
            }
        }
        return members;
    }

    public MsgBox update(MsgBox box, Boolean mailNewMsg, Boolean mailNewThread) {
        box.setMailNewMsg(mailNewMsg);
        box.setMailNewThread(mailNewThread);
        em.merge(box);

        return box;
    }

    public MsgBox findOrCreateMsgBox(MsgUser user) throws Exception {

        // Looks up the user's box; when there is none, a new box starts with empty lists, zero
        // unread and both mail options on.
        Query q = em.createNamedQuery("MsgBox.find.usuario");
        q.setParameter("user", user);
        MsgBox box = singleResult(q);
        if (box == null) {
            box = new MsgBox();
            box.setUser(user);
            box.setMsgthreadboxs(new LinkedList<>());
            box.setMsgthreadtags(new LinkedList<>());
            box.setMsgUnread(0);
            box.setMailNewMsg(Boolean.TRUE);
            box.setMailNewThread(Boolean.TRUE);
            em.persist(box);
        }
        return box;
    }

    /**
     * Returns null when the user has no box, so callers that use the result straight away fail.
     */
    public MsgBox findMsgBox(MsgUser user) throws Exception {
        Query q = em.createNamedQuery("MsgBox.find.usuario");
        q.setParameter("user", user);
        return singleResult(q);
    }

    public MsgBox findTag(MsgThreadTag tag) throws Exception {
        Query q = em.createNamedQuery("Hilo.find.tag");
        q.setParameter("tag", tag);
        return singleResult(q);
    }

}
