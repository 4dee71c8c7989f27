/*
 * Stores a named, colored label owned by one message box, which MsgThreadBox entries reference
 * through their tags list.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;
import com.alsalor.core.PersistableEntity;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

@Entity
@Table(schema = "msg")
@NamedQueries({
    // This counts tags with the given name across every box, so a nonzero result means the name
    // exists in some box, not necessarily the caller's box.
    @NamedQuery(name = "MsgThreadTag.count.name", query = "SELECT count(s.id) FROM MsgThreadTag AS s WHERE s.name =:name")
})
@EntityInfo(
        gender = Gender.MALE,
        name = "tag",
        namePlural = "tags"
)
public class MsgThreadTag extends PersistableEntity {

    @ManyToOne
    private MsgBox box;

    private String name;

    private String color;

    public MsgBox getBox() {
        return box;
    }

    public void setBox(MsgBox box) {
        this.box = box;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    @Override
    public String myName() {
        return getName();
    }

}
