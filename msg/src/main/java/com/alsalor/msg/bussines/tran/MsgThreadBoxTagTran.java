/*
 * Carries a MsgThreadBox id together with tag ids. build returns getMe's entity unchanged, so
 * msgthreadboxId, tagsId and tags are held only for other code to read and apply.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.core.GenericTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.MsgThreadBox;
import com.alsalor.msg.bussines.entities.MsgThreadTag;

import java.util.List;

public class MsgThreadBoxTagTran extends GenericTran<MsgThreadBox> {

    private Long msgthreadboxId;
    private List<Long> tagsId;
    /**
     * Holds MsgThreadTag objects set through setTags. It is transient, so Java serialization skips
     * it, unlike the tagsId list.
     */
    private transient List<MsgThreadTag> tags;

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

    public List<Long> getTagsId() {
        return tagsId;
    }

    public void setTagsId(List<Long> tagsId) {
        this.tagsId = tagsId;
    }

    public List<MsgThreadTag> getTags() {
        return tags;
    }

    public void setTags(List<MsgThreadTag> tags) {
        this.tags = tags;
    }

}
