/*
 * Stores one thread as it appears in one message box. It pairs a MsgThread with a MsgBox and keeps
 * summary columns beside the link: subject, last message text and author, last message time, total
 * and unread counts, and flags. Services read these rows through the named queries declared below,
 * which do lookups by thread and box, newest-first box listings, and subject searches and counts.
 * Nothing in the entity derives the summary, so code that adds a message must update those columns
 * itself.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.core.AuditableEntity;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;
import com.alsalor.jconf.annot.JConfEntity;
import com.alsalor.msg.bussines.listeners.MsgThreadBoxRunListener;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(schema = "msg")
@JConfEntity(beaforAddRun = MsgThreadBoxRunListener.class)
@NamedQueries({
    // The byBox listing sorts on dateUltimateMsg, newest first. The search queries lowercase only
    // h.name and put % around :value, so "inf" matches "Informe" but "Inf" does not. byGroupAndBox
    // compares aux with the parameter named :name.
    @NamedQuery(name = "MsgThreadBox.find.msgthreadbox", query = "SELECT h FROM MsgThreadBox h WHERE  h.msgthread=:msgthread AND h.box=:msgbox"),
    @NamedQuery(name = "MsgThreadBox.find.byBox", query = "SELECT h FROM MsgThreadBox h WHERE  h.box=:box order by h.dateUltimateMsg desc"),
    @NamedQuery(name = "MsgThreadBox.find.name", query = "SELECT h FROM MsgThreadBox h WHERE  h.name=:name"),
    @NamedQuery(name = "MsgThreadBox.find.msgandbox", query = "SELECT h FROM MsgThreadBox h WHERE :msg MEMBER OF h.messages AND h.box=:box"),
    @NamedQuery(name = "MsgThreadBoxes.by.group", query = "SELECT h FROM MsgThreadBox h WHERE h.msgGroup=:group"),
    @NamedQuery(name = "MsgThreadBox.byGroupAndBox", query = "SELECT h FROM MsgThreadBox h WHERE  h.box=:box  and h.aux=:name"),
    @NamedQuery(name = "MsgThreadBox.count", query = "SELECT count(h.id) FROM MsgThreadBox h WHERE  h.box=:box "),
    @NamedQuery(name = "MsgThreadBox.search.byBox", query = "SELECT h   FROM MsgThreadBox h WHERE  h.box=:box AND lower(h.name) like  CONCAT('%',:value,'%')"),
    @NamedQuery(name = "MsgThreadBox.count.search", query = "SELECT count(h.id) FROM MsgThreadBox h WHERE  h.box=:box AND lower(h.name) like  CONCAT('%',:value,'%') "),
    @NamedQuery(name = "MsgThreadBox.search.byBoxGroup", query = "SELECT h FROM MsgThreadBox h WHERE  h.box=:box AND h.msgGroup=:msgGroup"),
    @NamedQuery(name = "MsgThreadBox.search.byBGroup", query = "SELECT h FROM MsgThreadBox h WHERE  h.msgGroup=:msgGroup")
})
@EntityInfo(
        name = "msgThreadBox",
        namePlural = "msgThreadBoxes",
        gender = Gender.MALE
)
public class MsgThreadBox extends AuditableEntity {

    // Bean Validation rejects a null subject and any subject longer than 180 characters.
    @NotNull(message = "Debes ingresar el asunto")
    @Size(max = 180, message = "El asunto no puede ser vacío y puede tener como máximo <b>180</b> caracteres.")
    private String name;

    // The by.group, byBoxGroup and byBGroup queries select on this link.
    @ManyToOne
    private MsgGroup msgGroup;

    // Many entries, one per thread, can share a box, and every box-scoped query filters on this
    // column.
    @ManyToOne
    private MsgBox box;

    // MsgThreadBox.byGroupAndBox matches this column, together with the box.
    private String aux;

    // find.msgandbox returns the entry whose list contains a given Msg within a given box.
    @ManyToMany
    private List<Msg> messages;

    // This is kept as a full timestamp so byBox can order a box's entries by time.
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateUltimateMsg;

    // This holds a copy of the latest message's text, and userLast holds its author, as plain
    // strings that nothing here refreshes.
    private String messageLast;

    private String userLast;

    // Many box entries may reference the same shared MsgThread.
    @ManyToOne
    private MsgThread msgthread;

    // These wrapper-typed flags and counters stay null until they are set, so unboxing them
    // without a check throws NullPointerException.
    private Boolean closed;

    private Integer msgTotal;

    private Integer msgUnread;

    private Boolean containFile;

    @ManyToMany
    private List<MsgThreadTag> tags;

    private Boolean sendMail;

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

    public String getMessageLast() {
        return messageLast;
    }

    public void setMessageLast(String messageLast) {
        this.messageLast = messageLast;
    }

    public MsgThread getMsgthread() {
        return msgthread;
    }

    public void setMsgthread(MsgThread msgthread) {
        this.msgthread = msgthread;
    }

    public Boolean getClosed() {
        return closed;
    }

    public void setClosed(Boolean closed) {
        this.closed = closed;
    }

    public MsgBox getBox() {
        return box;
    }

    public void setBox(MsgBox box) {
        this.box = box;
    }

    public Integer getMsgTotal() {
        return msgTotal;
    }

    public void setMsgTotal(Integer msgTotal) {
        this.msgTotal = msgTotal;
    }

    public Integer getMsgUnread() {
        return msgUnread;
    }

    public void setMsgUnread(Integer msgUnread) {
        this.msgUnread = msgUnread;
    }

    public Date getDateUltimateMsg() {
        return dateUltimateMsg;
    }

    public void setDateUltimateMsg(Date dateUltimateMsg) {
        this.dateUltimateMsg = dateUltimateMsg;
    }

    public List<MsgThreadTag> getTags() {
        return tags;
    }

    public void setTags(List<MsgThreadTag> tags) {
        this.tags = tags;
    }

    public String getUserLast() {
        return userLast;
    }

    public void setUserLast(String userLast) {
        this.userLast = userLast;
    }

    public Boolean getSendMail() {
        return sendMail;
    }

    public void setSendMail(Boolean sendMail) {
        this.sendMail = sendMail;
    }

    public String getAux() {
        return aux;
    }

    public void setAux(String aux) {
        this.aux = aux;
    }

    public Boolean getContainFile() {
        return containFile;
    }

    public void setContainFile(Boolean containFile) {
        this.containFile = containFile;
    }

    public MsgGroup getMsgGroup() {
        return msgGroup;
    }

    public void setMsgGroup(MsgGroup msgGroup) {
        this.msgGroup = msgGroup;
    }

    // Returns the subject as this entity's myName value.
    @Override
    public String myName() {
        return getName();
    }

}
