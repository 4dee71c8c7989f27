/*
 * Stand-in for the framework's file list controller: stores the files that came and leaves a file
 * list (empty when none came) on the named field of the entity.
 */
package com.alsalor.base.contenido.cont;

import com.alsalor.base.contenido.entities.Contenido;
import com.alsalor.base.contenido.entities.ContenidoList;
import com.alsalor.base.contenido.tran.ContenidoListTran;
import com.alsalor.core.GenericCont;
import com.alsalor.core.GenericContTran;

import java.lang.reflect.Field;

import javax.ejb.LocalBean;
import javax.ejb.Stateless;

@Stateless
@LocalBean
public class ContenidoListCont extends GenericCont<ContenidoList> {

    public ContenidoList save(ContenidoListTran tran, Object entity, String field,
            GenericContTran.RemoveType removeType, GenericContTran.ReferencedChangeType changeType,
            GenericContTran.ReferencedNullableType nullableType) throws Exception {
        ContenidoList list = tran == null ? new ContenidoList() : tran.getMe();
        for (Contenido contenido : list.getContenidos()) {
            em.persist(contenido);
        }
        em.persist(list);
        Field f = findField(entity.getClass(), field);
        f.setAccessible(true);
        f.set(entity, list);
        em.merge(entity);
        return list;
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
