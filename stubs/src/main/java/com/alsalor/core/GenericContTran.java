/*
 * Stand-in for the framework's controller of an entity written through a tran.
 */
package com.alsalor.core;

import com.alsalor.core.logicalremove.RemoveTran;

public abstract class GenericContTran<E, T> extends GenericCont<E> {

    public enum RemoveType {
        FISICO
    }

    public enum ReferencedChangeType {
        CHANGE_AND_REMOVEFISICAL
    }

    public enum ReferencedNullableType {
        NULL
    }

    public abstract E create(T tran) throws Exception;

    public abstract E update(T tran) throws Exception;

    public abstract E remove(RemoveTran removeTran) throws Exception;
}
