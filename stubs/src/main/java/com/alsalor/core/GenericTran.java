/*
 * Stand-in for the framework's request data: the id, the entity it builds (a new one when none was
 * set) and build(Op).
 */
package com.alsalor.core;

import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;

import javax.json.bind.annotation.JsonbTransient;

public abstract class GenericTran<E> {

    private Long id;

    private transient E me;

    public abstract E build(Op op) throws Ex, IllegalArgumentException, IllegalAccessException;

    @JsonbTransient
    @SuppressWarnings("unchecked")
    public E getMe() {
        if (me == null) {
            try {
                me = (E) GenericCont.typeArgument(getClass(), GenericTran.class).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return me;
    }

    @JsonbTransient
    public void setMe(E me) {
        this.me = me;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
