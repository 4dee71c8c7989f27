/*
 * Per-user message box that holds the user's thread entries and thread tags, an unread counter and
 * two mail preference flags. MsgBox.find.usuario looks a box up by its owner. Hilo.find.tag
 * returns the boxes whose tag list contains a given MsgThreadTag.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.core.AuditableEntity;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 *
 * @mostrar casillas de mensajes
 *
 */
@Entity
@Table(schema = "msg")
@NamedQueries({
    @NamedQuery(name = "MsgBox.find.usuario", query = "SELECT h FROM MsgBox h WHERE h.user=:user"),
    @NamedQuery(name = "Hilo.find.tag", query = "SELECT h FROM MsgBox h WHERE :tag MEMBER OF h.msgthreadtags ")
})
@EntityInfo(gender = Gender.MALE, name = "casilla de mensajes", namePlural = "casillas de mensajes")
public class MsgBox extends AuditableEntity {

    @OneToOne
    private MsgUser user;

    // Both lists are inverse sides, keyed on the box field of MsgThreadBox and MsgThreadTag. Those
    // entities own the link, so an entry is attached to a box by setting its box field.
    @OneToMany(mappedBy = "box")
    private List<MsgThreadBox> msgthreadboxs;

    @OneToMany(mappedBy = "box")
    private List<MsgThreadTag> msgthreadtags;

    // The counter and both mail flags are wrapper types with no initial value. A new box reads
    // null rather than 0 or false until something sets them.
    private Integer msgUnread;

    private Boolean mailNewThread;

    private Boolean mailNewMsg;

    public MsgUser getUser() {
        return user;
    }

    public void setUser(MsgUser user) {
        this.user = user;
    }

    public List<MsgThreadTag> getMsgthreadtags() {
        return msgthreadtags;
    }

    public void setMsgthreadtags(List<MsgThreadTag> msgthreadtags) {
        this.msgthreadtags = msgthreadtags;
    }

    public List<MsgThreadBox> getMsgthreadboxs() {
        return msgthreadboxs;
    }

    public void setMsgthreadboxs(List<MsgThreadBox> msgthreadboxs) {
        this.msgthreadboxs = msgthreadboxs;
    }

    public Integer getMsgUnread() {
        return msgUnread;
    }

    public void setMsgUnread(Integer msgUnread) {
        this.msgUnread = msgUnread;
    }

    public Boolean getMailNewThread() {
        return mailNewThread;
    }

    public void setMailNewThread(Boolean mailNewThread) {
        this.mailNewThread = mailNewThread;
    }

    public Boolean getMailNewMsg() {
        return mailNewMsg;
    }

    public void setMailNewMsg(Boolean mailNewMsg) {
        this.mailNewMsg = mailNewMsg;
    }

    @Override
    public String myName() {
        // Requires a user to be set; with user null, getUser().getName() throws
        // NullPointerException.
        return new StringBuilder("Box del usuario: ").append(getUser().getName()).toString();
    }

}
