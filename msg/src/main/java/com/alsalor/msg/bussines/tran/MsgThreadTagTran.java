/*
 * Turns request fields into a MsgThreadTag entity: build starts from the entity that getMe
 * returns, copies the request id onto it only when op is CREATE, then sets name and color as they
 * stand, so a null field clears the entity's value.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.core.GenericTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.MsgThreadTag;

/**
 * Request data for creating or renaming a tag.
 */
public class MsgThreadTagTran extends GenericTran<MsgThreadTag> {

    private String name;
    private String color;

    @Override
    public MsgThreadTag build(Op op) throws Ex, IllegalArgumentException, IllegalAccessException {
        MsgThreadTag res = getMe();
        // For any other op the id is left as getMe returned it.
        if (op == Op.CREATE) {
            res.setId(getId());
        }
        res.setName(name);
        res.setColor(color);
        return res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

}
