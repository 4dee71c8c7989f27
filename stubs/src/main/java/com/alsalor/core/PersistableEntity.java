/*
 * Stand-in for the framework's base entity: a generated Long id, equality by class and id, and the
 * display name that every entity gives through myName().
 */
package com.alsalor.core;

import java.io.Serializable;

import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class PersistableEntity implements Serializable {

    @Id
    @GeneratedValue
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public abstract String myName();

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass() || id == null) {
            return false;
        }
        return id.equals(((PersistableEntity) o).getId());
    }

    @Override
    public int hashCode() {
        return id == null ? System.identityHashCode(this) : getClass().getName().hashCode() * 31 + id.hashCode();
    }
}
