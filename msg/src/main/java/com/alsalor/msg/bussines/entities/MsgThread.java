/*
 * A conversation thread that groups messages under a subject. It holds its members, the per-box
 * entries that show it in each user's MsgBox, a closed flag, an unread counter and the user who
 * started it. Msg and MsgThreadBox own the links back to it through their msgthread fields.
 * MsgThread.find.name matches a thread by exact subject.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.core.AuditableEntity;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;

import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 *
 * @mostrar hilos de mensajes
 *
 */
@Entity
@Table(schema = "msg")
@NamedQueries({
    // Matches the whole subject exactly. Nothing here makes names unique, so several threads can
    // come back.
    @NamedQuery(name = "MsgThread.find.name", query = "SELECT h FROM MsgThread h WHERE  h.name=:name")
})
@EntityInfo(gender = Gender.MALE, name = "hilo", namePlural = "hilos")
public class MsgThread extends AuditableEntity {

    // A null subject fails validation; otherwise up to 180 characters are accepted.
    @NotNull(message = "Debes ingresar el asunto")
    @Size(max = 180, message = "El asunto no puede ser vacío y puede tener como máximo <b>180</b> caracteres.")
    private String name;

    // Both lists are inverse sides keyed on the msgthread field of Msg and MsgThreadBox. Adding to
    // them here does not store the link.
    @OneToMany(mappedBy = "msgthread")
    private List<Msg> messages;

    // members has no JoinTable and uses a default one, while membersGroup below uses
    // members_group_thread. The two are separate sets, so a user in one is not in the other.
    @ManyToMany
    private Set<MsgUser> members;

    @OneToMany(mappedBy = "msgthread")
    private List<MsgThreadBox> threadBoxes;

    // The closed flag, the unread counter and msgAddAll have no defaults, so a new thread reads
    // null for each until set.
    private Boolean closed;

    private Integer msgUnread;

    @Temporal(TemporalType.TIMESTAMP)
    private Date dateCreated;

    // The user who started the thread.
    @ManyToOne
    private MsgUser initializedBy;

    private Boolean msgAddAll;

    @ManyToMany
    @JoinTable(name = "members_group_thread", schema = "msg")
    private Set<MsgUser> membersGroup;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Msg> getMessages() {
        return messages;
    }

    public void setMessages(List<Msg> messages) {
        this.messages = messages;
    }

    public Set<MsgUser> getMembers() {
        return members;
    }

    public void setMembers(Set<MsgUser> members) {
        this.members = members;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public List<MsgThreadBox> getThreadBoxes() {
        return threadBoxes;
    }

    public void setThreadBoxes(List<MsgThreadBox> threadBoxes) {
        this.threadBoxes = threadBoxes;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public MsgUser getInitializedBy() {
        return initializedBy;
    }

    public void setInitializedBy(MsgUser initializedBy) {
        this.initializedBy = initializedBy;
    }

    public Boolean getMsgAddAll() {
        return msgAddAll;
    }

    public void setMsgAddAll(Boolean msgAddAll) {
        this.msgAddAll = msgAddAll;
    }

    public Integer getMsgUnread() {
        return msgUnread;
    }

    public void setMsgUnread(Integer msgUnread) {
        this.msgUnread = msgUnread;
    }

    public Set<MsgUser> getMembersGroup() {
        return membersGroup;
    }

    public void setMembersGroup(Set<MsgUser> membersGroup) {
        this.membersGroup = membersGroup;
    }

    @Override
    public String myName() {
        // The display name is the thread's subject.
        return getName();
    }

}
