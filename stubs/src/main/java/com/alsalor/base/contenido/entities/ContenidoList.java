/*
 * Stand-in for the framework's list of files attached to an entity.
 */
package com.alsalor.base.contenido.entities;

import com.alsalor.core.AuditableEntity;

import java.util.LinkedList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

@Entity
@Table(schema = "msg")
public class ContenidoList extends AuditableEntity {

    @OneToMany
    private List<Contenido> contenidos = new LinkedList<>();

    public List<Contenido> getContenidos() {
        return contenidos;
    }

    @Override
    public String myName() {
        return "Archivos";
    }
}
