/*
 * Starts a message thread for the session user and delivers its first message. create validates
 * the request, resolves recipients, builds and persists the thread with the sender as initiator
 * and member, then hands the opening message to MsgCont and send. send links a message to its
 * thread and passes it to the message box layer for delivery, so later messages in a thread can
 * reuse it. findName looks a thread up by name.
 */
package com.alsalor.msg.bussines.cont;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericCont;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.session.SessionManager;
import com.alsalor.methodname.MethodName;
import com.alsalor.msg.bussines.entities.Msg;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.tran.MsgThreadReplyTran;
import com.alsalor.msg.bussines.tran.MsgThreadTran;

import java.util.HashSet;
import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.Query;

@Stateless
@LocalBean
public class MsgThreadCont extends GenericCont<MsgThread> {

    @EJB
    private MsgUserCont mCont;
    @EJB
    private MsgCont msgCont;
    @EJB
    private MsgBoxCont msgBoxCont;

    @MethodName(name = "MSGTHREAD_ADD")
    public MsgThread create(MsgThreadTran tran) throws Exception {
        // Validate runs before the sender lookup because, besides rejecting a request with no
        // recipients or no subject, it creates a default messaging user for the session user when
        // none exists.
        validate(tran, Op.CREATE);
        assign(tran, Op.CREATE);
        MsgThread msgthread = tran.build(Op.CREATE);
        MsgUser user = mCont.findUser((User) SessionManager.getSessionData().getUser());
        msgthread.setInitializedBy(user);
        msgthread.getMembers().add(user);
        em.persist(msgthread);
        // The thread id is read only after persist, so the message built next is tied to this
        // thread.
        tran.getMessage().setMsgThreadId(msgthread.getId());
        Msg msg = msgCont.create(tran);
        send(msg, user);
        return msgthread;
    }

    /**
     * The message is added to its thread's collection and the thread merged before msgBoxCont.send
     * distributes it, with user as the sender.
     */
    public void send(Msg msg, MsgUser user) throws Exception {
        msg.getMsgthread().getMessages().add(msg);
        em.merge(msg.getMsgthread());
        msgBoxCont.send(msg, user);
    }

    private void validate(MsgThreadTran tran, Op op) throws Exception {

        if (tran.getMembersId().isEmpty()) {
            throw new Ex("Debe seleccionar el destinario");
        }

        if (tran.getName() == null) {
            throw new Ex("El mensaje no contiene asunto");
        }
        User sessionUser = ((User) SessionManager.getSessionData().getUser());
        MsgUser user = mCont.findUser(sessionUser);
        if (user == null) {
            mCont.createDefault(sessionUser);
        }
    }

    /**
     * Turns the requested member ids into MsgUser entities and stores them on the transfer as a
     * set, which build uses for the thread members.
     */
    public void assign(MsgThreadTran tran, Op op) throws Exception {
        List<MsgUser> members = mCont.find(tran.getMembersId());
        tran.setMembers(new HashSet<>(members));
    }

    /**
     * Same resolution as the thread overload, applied to a reply transfer.
     */
    public void assign(MsgThreadReplyTran tran, Op op) throws Exception {
        List<MsgUser> members = mCont.find(tran.getMembersId());
        tran.setMembers(new HashSet<>(members));
    }

    public MsgThread findName(String name) throws Exception {
        Query q = em.createNamedQuery("MsgThread.find.name");
        q.setParameter("name", name);
        return singleResult(q);
    }

}
