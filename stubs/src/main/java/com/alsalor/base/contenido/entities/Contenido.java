/*
 * Stand-in for the framework's stored file: its name, content type and bytes.
 */
package com.alsalor.base.contenido.entities;

import com.alsalor.core.AuditableEntity;

import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

@Entity
@Table(schema = "msg")
public class Contenido extends AuditableEntity {

    private String name;

    private String contentType;

    @Lob
    private byte[] data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String myName() {
        return getName();
    }
}
