/*
 * Stand-in for the framework's request data of a file list: the files that came with a request.
 */
package com.alsalor.base.contenido.tran;

import com.alsalor.base.contenido.entities.ContenidoList;
import com.alsalor.core.GenericTran;
import com.alsalor.core.extras.Op;

public class ContenidoListTran extends GenericTran<ContenidoList> {

    @Override
    public ContenidoList build(Op op) {
        return getMe();
    }

    /**
     * True when at least one file came.
     */
    public boolean isSet() {
        return !getMe().getContenidos().isEmpty();
    }
}
