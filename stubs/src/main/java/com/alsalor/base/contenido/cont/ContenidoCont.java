/*
 * Stand-in for the framework's file controller.
 */
package com.alsalor.base.contenido.cont;

import com.alsalor.base.contenido.entities.Contenido;
import com.alsalor.core.GenericCont;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@Stateless
@LocalBean
public class ContenidoCont extends GenericCont<Contenido> {

    public ContenidoCont() {
        super("No se recibió el identificador del archivo", "No se encontró el archivo");
    }
}
