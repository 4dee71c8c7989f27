/*
 * Stand-in for the framework's system user: a name, a mail and the person data whose search text
 * is filled from both on save. ROOT and ADMIN are the users of those names.
 */
package com.alsalor.base.security.entities;

import com.alsalor.core.AuditableEntity;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;

@Entity
@Table(name = "users", schema = "msg")
@EntityInfo(gender = Gender.MALE, name = "usuario", namePlural = "usuarios")
public class User extends AuditableEntity {

    private String name;

    private String correo;

    @Embedded
    private Persona persona = new Persona();

    @PrePersist
    @PreUpdate
    protected void fillSearch() {
        if (persona == null) {
            persona = new Persona();
        }
        persona.setSearch((name + " " + correo).toLowerCase());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCorreo() {
        return correo;
    }

    public void setCorreo(String correo) {
        this.correo = correo;
    }

    @Override
    public String myName() {
        return getName();
    }
}
