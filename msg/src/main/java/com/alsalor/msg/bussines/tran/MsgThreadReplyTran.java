/*
 * Carries a reply for a MsgThread: a nested MsgTran with the message, plus member ids. build
 * returns getMe's thread unchanged, so message, membersId and members are held only for other code
 * to use.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.core.GenericTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.MsgThread;
import com.alsalor.msg.bussines.entities.MsgUser;

import java.util.List;
import java.util.Set;

public class MsgThreadReplyTran extends GenericTran<MsgThread> {

    private MsgTran message;

    private List<Long> membersId;
    /**
     * Transient, so Java serialization skips it. Because it is a Set, unlike the id List, MsgUser
     * entries that are equal collapse into one.
     */
    private transient Set<MsgUser> members;

    @Override
    public MsgThread build(Op op) throws Ex, IllegalArgumentException, IllegalAccessException {
        MsgThread res = getMe();
        return res;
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

}
