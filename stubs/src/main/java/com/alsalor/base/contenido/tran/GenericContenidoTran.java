/*
 * Stand-in for the framework's request data that carries files: MultipartReader puts each file
 * part into its fotos.
 */
package com.alsalor.base.contenido.tran;

import com.alsalor.core.GenericTran;

public abstract class GenericContenidoTran<E> extends GenericTran<E> {

    public abstract ContenidoListTran getFotos();

    public abstract void setFotos(ContenidoListTran fotos);
}
