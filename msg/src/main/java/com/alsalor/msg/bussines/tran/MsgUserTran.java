package com.alsalor.msg.bussines.tran;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.GenericTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.MsgUser;

/**
 * Request data for creating or updating a messaging user; the system user arrives as userId and is
 * resolved into user.
 */
public class MsgUserTran extends GenericTran<MsgUser> {

    private String name;
    private Long userId;
    /**
     * Transient so the resolved user is not serialized; it is filled from userId elsewhere.
     */
    private transient User user;

    public MsgUserTran() {
    }

    public MsgUserTran(String name, Long userId) {
        this.name = name;
        this.userId = userId;
    }

    @Override
    public MsgUser build(Op op) throws Ex {
        MsgUser res = getMe();
        if (op == Op.CREATE) {
            res.setId(getId());
        }
        res.setName(name);
        res.setUser(user);
        return res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
