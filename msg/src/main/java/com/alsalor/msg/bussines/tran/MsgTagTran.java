/*
 * Carries a MsgThreadBox id. build returns the entity from getMe without setting any field, so
 * msgthreadboxId is held only for other code to read.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.core.GenericTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.MsgThreadBox;

public class MsgTagTran extends GenericTran<MsgThreadBox> {

    private Long msgthreadboxId;

    @Override
    public MsgThreadBox build(Op op) throws Ex, IllegalArgumentException, IllegalAccessException {
        MsgThreadBox res = getMe();
        return res;
    }

    public Long getMsgthreadboxId() {
        return msgthreadboxId;
    }

    public void setMsgthreadboxId(Long msgthreadboxId) {
        this.msgthreadboxId = msgthreadboxId;
    }

  
}
