package com.alsalor.msg.bussines.cont;

import com.alsalor.base.contenido.cont.ContenidoListCont;
import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericCont;
import com.alsalor.core.GenericContTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.session.SessionManager;
import com.alsalor.methodname.MethodName;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgBox;
import com.alsalor.msg.bussines.entities.MsgReaded;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.tran.MsgThreadTran;
import com.alsalor.msg.bussines.tran.MsgTran;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.Query;

@Stateless
@LocalBean
public class MsgCont extends GenericCont<Msg> {

    @EJB
    private MsgThreadCont hCont;
    @EJB
    private MsgUserCont mCont;
    @EJB
    private MsgBoxCont bCont;
    @EJB
    private MsgThreadBoxCont cCont;
    @EJB
    private ContenidoListCont contenidoListCont;

    /**
     * Registra un nuevo mensaje
     *
     * @param tran entidad
     *
     * @return Msg
     *
     * @throws Exception Error
     *
     */
    @MethodName(name = "MESSAGE_ADD")
    public Msg create(MsgThreadTran tran) throws Exception {
        validate(tran.getMessage(), Op.CREATE);
        assign(tran.getMessage(), Op.CREATE);
        Msg msg = tran.getMessage().build(Op.CREATE);
        MsgUser msguser = mCont.findUser((User) SessionManager.getSessionData().getUser());
        msg.setUser(msguser);
        msg.setNotificacion(false);
        msg.setDateCreated(new Date());
        em.persist(msg);
        tran.getMessage().setFotos(tran.getFotos());
        contenidoListCont.save(tran.getMessage().getFotos(), tran.getMessage().getMe(), "fotos", GenericContTran.RemoveType.FISICO, GenericContTran.ReferencedChangeType.CHANGE_AND_REMOVEFISICAL, GenericContTran.ReferencedNullableType.NULL);
        return msg;
    }

    /**
     * Registra una respuesta en un hilo
     *
     * @param tran entidad
     *
     * @return Msg
     *
     * @throws Exception Error
     *
     */
    @MethodName(name = "MESSAGE_REPLY")
    public Msg reply(MsgThreadTran tran) throws Exception {
        validate(tran.getMessage(), Op.CREATE);
        assign(tran.getMessage(), Op.CREATE);
        Msg msg = tran.getMessage().build(Op.CREATE);
        msg.setDateCreated(new Date());
        MsgUser msguser = mCont.findUser((User) SessionManager.getSessionData().getUser());
        msg.setUser(msguser);
        em.persist(msg);
        //se persiste relacion de archivos con el mensaje
        tran.getMessage().setFotos(tran.getFotos());
        contenidoListCont.save(tran.getMessage().getFotos(), tran.getMessage().getMe(), "fotos", GenericContTran.RemoveType.FISICO, GenericContTran.ReferencedChangeType.CHANGE_AND_REMOVEFISICAL, GenericContTran.ReferencedNullableType.NULL);
        hCont.send(msg, msguser);
        return msg;
    }

    //marca un mensaje como leido por el usuario actual
    public void readed(Msg msg) throws Ex, Exception {
        MsgUser msguser = mCont.findUser((User) SessionManager.getSessionData().getUser());
        MsgReaded readed = findMsgReaded(msguser, msg);
        if (readed == null) {
            readed = new MsgReaded();
            readed.setUser(msguser);
            readed.setTime(new Date());
            readed.setMsg(msg);
            em.persist(readed);
            msg.getReaded().add(readed);
            em.merge(msg);
            MsgBox box = bCont.findMsgBox(msguser);
            if (box != null) {
                MsgThreadBox threadboxs = cCont.findForMsg(msg, box);
                if (threadboxs != null) {
                    if (!msg.getUser().equals(msguser)) {
                        threadboxs.setMsgUnread(threadboxs.getMsgUnread() - 1);
                        em.merge(threadboxs);
                        threadboxs.getBox().setMsgUnread(threadboxs.getBox().getMsgUnread() - 1);
                        em.merge(threadboxs.getBox());
                    }
                }
            }
        }

    }

    public MsgReaded readedNotif(Msg msg) throws Ex, Exception {
        MsgUser msguser = mCont.findUser((User) SessionManager.getSessionData().getUser());
        MsgReaded readed = findMsgReaded(msguser, msg);
        if ((msg.getNotificacion() == true) && (readed == null)) {
            readed = new MsgReaded();
            readed.setUser(msguser);
            readed.setTime(new Date());
            readed.setMsg(msg);
            em.persist(readed);
            msg.getReaded().add(readed);
            em.merge(msg);
            msguser.getThread().setMsgUnread(msguser.getThread().getMsgUnread() - 1);
            em.merge(msguser.getThread());
        }
        return readed;
    }

    public void validate(MsgTran tran, Op op) throws Exception {
        if (op != Op.CREATE) {
            throw new Ex("Operacion no soportada");
        }
        emptyEx(tran.getMessage(), "No ha ingresado un mensaje");
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = mCont.findUser(sessionUser);
        if (user == null) {
            mCont.createDefault(sessionUser);
        }
    }

    public void assign(MsgTran tran, Op op) throws Exception {
        if (op == Op.CREATE) {
            MsgThread msgthread = hCont.findEx(tran.getMsgThreadId());
            tran.setMsgThread(msgthread);
        }
    }

    public MsgReaded findMsgReaded(MsgUser msgUser, Msg msg) throws Exception {
        Query q = em.createNamedQuery("MsgReaded.find.msgreaded");
        q.setParameter("user", msgUser);
        q.setParameter("msg", msg);
        q.setParameter("msgthread", msg.getMsgthread());
        return singleResult(q);
    }

    public List<MsgReaded> findMsgReadedMsgUser(MsgUser msgUser) {
        Query q = em.createNamedQuery("MsgReaded.find.msguser");
        q.setParameter("msguser", msgUser);
        return q.getResultList();
    }

    public Long findOReaded(MsgReaded msgReaded, Msg msg) throws Exception {
        Query q = em.createNamedQuery("Msg.find.msgread");
        q.setParameter("msgread", msgReaded);
        q.setParameter("msgthread", msg.getMsgthread());
        return singleResult(q);
    }

    public Msg remove(RemoveTran tran) throws Exception {
        Msg msg = findEx(tran.getId());
        MsgBox box = bCont.findMsgBox(mCont.findUser((User) SessionManager.getSessionData().getUser()));
        MsgThreadBox threadbox = cCont.findForMsg(msg, box);
        emptyEx(threadbox, "El mensaje no está en su bandeja");
        threadbox.getMessages().remove(msg);
        threadbox.setMsgTotal(threadbox.getMsgTotal() - 1);
        em.merge(threadbox);
        return msg;
    }

    public MsgUser discountNotif() throws Ex {
        MsgUser msguser = mCont.findUser((User) SessionManager.getSessionData().getUser());
        msguser.getThread().setMsgUnread(msguser.getThread().getMsgUnread() - 1);
        em.merge(msguser.getThread());
        return msguser;
    }

    //obtenemos las ultimas notificaciones
    public List<Msg> getLastNotification() throws Ex {
        Query q = em.createNamedQuery("Msg.last");
        MsgUser msguser = mCont.findUser((User) SessionManager.getSessionData().getUser());
        if (msguser == null) {
            return new LinkedList<>();
        }
        q.setParameter("msgthread", msguser.getThread());
        return q.setMaxResults(5).getResultList();
    }

    // obtenemos todas las notificaciones
    public List<Msg> getAllNotifications(Integer page) throws Ex {
        MsgUser msguser = mCont.findUser((User) SessionManager.getSessionData().getUser());
        if (msguser == null) {
            return new LinkedList<>();
        }
        Query q = em.createNamedQuery("Msg.notification");
        int pageSize = 10, pageNumber = page;
        q.setParameter("msgthread", msguser.getThread());
        q.setFirstResult((pageNumber - 1) * pageSize);
        q.setMaxResults(pageSize);
        return q.getResultList();

    }

    public List<Msg> findMsgWithUser(MsgUser msgUser) throws Exception {
        Query q = em.createNamedQuery("Msg.find.msguser");
        q.setParameter("msguser", msgUser);
        return q.getResultList();
    }
}
