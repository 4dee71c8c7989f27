/*
 * Manages the message-thread tags kept in the session user's message box. New tags are persisted
 * and attached to that box. Updates reload the existing tag before validating and merging. Removal
 * is refused while boxCont.findTag still reports the tag; otherwise the tag is detached from the
 * user's thread boxes and box before deletion. validate requires a name and uses a name count to
 * reject duplicates.
 */
package com.alsalor.msg.bussines.cont;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericContTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.core.logicalremove.RemoveTran;
import com.alsalor.core.session.SessionManager;
import com.alsalor.methodname.MethodName;
import com.alsalor.msg.bussines.entities.MsgBox;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgThreadTag;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.tran.MsgThreadTagTran;

import java.util.List;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Stateless;
import javax.persistence.Query;

@Stateless
@LocalBean
public class MsgThreadTagCont extends GenericContTran<MsgThreadTag, MsgThreadTagTran> {

    @EJB
    private MsgBoxCont boxCont;
    @EJB
    private MsgUserCont msgUserCont;

    @MethodName(name = "TAG_ADD")
    @Override
    public MsgThreadTag create(MsgThreadTagTran tran) throws Exception {
        // On create, assign changes nothing and validate only checks the name. On update, assign
        // loads the stored tag into the transfer first.
        assign(tran, Op.CREATE);
        validate(tran, Op.CREATE);
        MsgThreadTag tag = tran.build(Op.CREATE);
        MsgUser user = msgUserCont.findUser((User) SessionManager.getSessionData().getUser());
        // findOrCreateMsgBox makes sure the user has a box to own the tag, even on first use.
        MsgBox msgbox = boxCont.findOrCreateMsgBox(user);
        em.persist(tag);
        // The tag is persisted first, then added to the box's tag list and the box merged, so the
        // box references a managed entity.
        msgbox.getMsgthreadtags().add(tag);
        em.merge(msgbox);
        return tag;
    }

    @MethodName(name = "TAG_UPD")
    @Override
    public MsgThreadTag update(MsgThreadTagTran tran) throws Exception {
        assign(tran, Op.UPDATE);
        validate(tran, Op.UPDATE);
        MsgThreadTag tag = tran.build(Op.UPDATE);
        em.merge(tag);
        return tag;
    }

    @MethodName(name = "TAG_REM")
    @Override
    public MsgThreadTag remove(RemoveTran removeTran) throws Exception {
        MsgThreadTag tag = findEx(removeTran.getId());
        // A non-null result means some thread still carries the tag, so deletion stops here.
        if (boxCont.findTag(tag) != null) {
            throw new Ex("La etiqueta esta asociado a los hilos de mensajes, "
                    + "para eliminarla permanentemente debe quitar la etiqueta de "
                    + "todos los hilos.");
        }
        // Every reference held by the session user's thread boxes and box is cleared before
        // em.remove deletes the tag.
        removeTags(tag);
        em.remove(tag);
        return tag;
    }

    private void assign(MsgThreadTagTran pt, Op op) throws Exception {
        if (op == Op.UPDATE) {
            pt.setMe(findEx(pt.getId()));
        }

    }

    public void validate(MsgThreadTagTran tran, Op op) throws Exception {
        emptyEx(tran.getName(), "El campo nombre es obligatorio.");
        if (op == Op.UPDATE) {
            MsgThreadTag tag = findEx(tran.getId());
            // The duplicate check runs only when the name changes. Renaming "Work" to "Work" skips
            // the count. Renaming it to "Home" while one "Home" exists gives a count of 1, and the
            // update is rejected.
            if (!tag.getName().equals(tran.getName())) {
                if (countByNombre(tran.getName()) > 0) {
                    throw new Ex(new StringBuilder("Ya existe un tag con el nombre: <b>")
                            .append(tran.getName())
                            .append("</b>")
                            .toString());
                }
            }
        } else {
            if (countByNombre(tran.getName()) > 0) {
                throw new Ex(new StringBuilder("Ya existe un tag: <b>")
                        .append(tran.getName())
                        .append("</b>")
                        .toString());
            }
        }

    }

    /**
     * Returns null when the session user has no messaging user. Otherwise it returns the box's tag
     * list, creating the box if needed.
     */
    public List<MsgThreadTag> getAllTag() throws Ex, Exception {
        List<MsgThreadTag> res = null;
        User sessionUser = (User) SessionManager.getSessionData().getUser();
        MsgUser user = msgUserCont.findUser(sessionUser);
        if (user != null) {
            MsgBox box = boxCont.findOrCreateMsgBox(user);
            res = box.getMsgthreadtags();
        }
        return res;
    }

    /**
     * The named query receives only the name as a parameter. Its single count result is cast to
     * long.
     */
    private long countByNombre(String name) {
        Query q = em.createNamedQuery("MsgThreadTag.count.name");
        q.setParameter("name", name);
        return (long) q.getSingleResult();
    }

    public void removeTags(MsgThreadTag tag) throws Exception {
        MsgUser user = msgUserCont.findUser((User) SessionManager.getSessionData().getUser());
        // Uses findMsgBox rather than findOrCreateMsgBox, so it expects the user's box to already
        // exist.
        MsgBox msgbox = boxCont.findMsgBox(user);
        List<MsgThreadBox> threads = msgbox.getMsgthreadboxs();
        for (MsgThreadBox thread : threads) {
            // Each thread box drops the tag and is merged one by one.
            thread.getTags().remove(tag);
            em.merge(thread);
        }
        msgbox.getMsgthreadtags().remove(tag);
        em.merge(msgbox);
    }

}
