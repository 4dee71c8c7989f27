/*
 * Carries data for creating or renaming a MsgThread, built on GenericContenidoTran. build fills
 * the entity that getMe returns. On Op.CREATE it sets empty message and box lists, the members
 * set, the id, the current date, and false for closed and msgAddAll. On every op it copies the
 * name. build does not read message, membersId or fotos.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.base.contenido.tran.ContenidoListTran;
import com.alsalor.base.contenido.tran.GenericContenidoTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgUser;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class MsgThreadTran extends GenericContenidoTran<MsgThread> {

    private String name;
    private MsgTran message;
    private List<Long> membersId;
    private transient Set<MsgUser> members;
    private ContenidoListTran fotos;

    @Override
    public MsgThread build(Op op) throws Ex, IllegalArgumentException, IllegalAccessException {
        MsgThread res = getMe();

        // Only a create resets these fields, so an update keeps the thread's existing messages,
        // boxes, members, creation date and closed state.
        if (op == Op.CREATE) {
            res.setMessages(new LinkedList<>());
            res.setThreadBoxes(new LinkedList<>());
            // The same Set object is handed to the entity. If setMembers was never called, the new
            // thread's members is null, because build does not derive members from membersId.
            res.setMembers(members);
            res.setId(getId());
            // The creation time is the server clock at the moment build runs.
            res.setDateCreated(new Date());
            res.setClosed(false);
            res.setMsgAddAll(false);
        }

        // Runs on every op, so an update with a null name clears the thread's name.
        res.setName(name);

        return res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MsgTran getMessage() {
        return message;
    }

    public void setMessage(MsgTran message) {
        this.message = message;
    }

    public List<Long> getMembersId() {
        return membersId;
    }

    public void setMembersId(List<Long> membersId) {
        this.membersId = membersId;
    }

    public Set<MsgUser> getMembers() {
        return members;
    }

    public void setMembers(Set<MsgUser> members) {
        this.members = members;
    }

    public ContenidoListTran getFotos() {
        return fotos;
    }

    public void setFotos(ContenidoListTran fotos) {
        this.fotos = fotos;
    }

}
