/*
 * Stores one message that a MsgUser posts in a thread, with its text, an optional subject, a
 * creation time, an attached photo list and the read receipts recorded against it. The named
 * queries select messages by thread, author or group subscription, and count read receipts.
 * MsgThread, MsgReaded and MsgGroupSuscribe are linked to it through the msgthread, msg and
 * suscribe fields. The JConfEntity annotation registers MsgReadedListener under beaforAddRun.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.base.contenido.entities.ContenidoList;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;
import com.alsalor.core.PersistableEntity;
import com.alsalor.jconf.annot.JConfEntity;
import com.alsalor.msg.bussines.listeners.MsgReadedListener;

import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 *
 * @mostrar mensajes
 *
 */
@Entity
@Table(schema = "msg")
@JConfEntity(beaforAddRun = MsgReadedListener.class)
@NamedQueries({
    // Msg.find.msgread counts the messages in the given thread whose readed list holds the given
    // MsgReaded, so a result of 0 means that receipt belongs to no message of that thread.
    // Msg.last sorts by id descending, so its first row is the message with the highest id in the
    // thread, which need not be the one with the latest dateCreated. The subscription queries
    // match on the suscribe link alone or together with a thread.
    @NamedQuery(name = "Msg.find.msgread", query = "SELECT COUNT(h) FROM Msg h WHERE :msgread MEMBER OF h.readed AND h.msgthread=:msgthread "),
    @NamedQuery(name = "Msg.last", query = "SELECT h FROM Msg h where h.msgthread=:msgthread order by h.id desc "),
    @NamedQuery(name = "Msg.notification", query = "SELECT h FROM Msg h WHERE h.msgthread=:msgthread "),
    @NamedQuery(name = "Msg.suscribe", query = "SELECT h FROM Msg h WHERE h.suscribe=:suscribe "),
    @NamedQuery(name = "Msg.suscribe.thread", query = "SELECT h FROM Msg h WHERE h.suscribe=:suscribe  AND h.msgthread=:thread "),
    @NamedQuery(name = "Msg.find.msguser", query = "SELECT  m FROM Msg m WHERE m.user=:msguser")})
@EntityInfo(gender = Gender.MALE, name = "mensaje", namePlural = "mensajes")
public class Msg extends PersistableEntity {

    // Author of the message. Many messages can share one MsgUser, and Msg.find.msguser selects on
    // this field.
    @ManyToOne
    private MsgUser user;

    /**
     *
     * El Campo message es el texto del mensaje.
     *
     */
    @NotNull(message = "Debes ingresar el mensaje")
    @Size(min = 1, max = 25000, message = "El mensaje no puede ser vacío y puede tener como máximo <b>25000</b> caracteres.")
    @Column(length = 25000)
    private String message;

    /**
     *
     * El Campo title es el asunto del mensaje
     *
     */
    @Size(min = 1, max = 255, message = "El mensaje no puede ser vacío y puede tener como máximo <b>255</b> caracteres.")
    @Column(length = 255)
    private String title;

    // Owning side of MsgThread.messages, which is mappedBy this field. A message is stored as part
    // of a thread only when this is set, not when it is added to the thread's list.
    @ManyToOne
    private MsgThread msgthread;

    // No default is assigned here, so the creating code must set it or it stays null.
    @Temporal(TemporalType.TIMESTAMP)
    private Date dateCreated;

    // Inverse side, mapped by MsgReaded.msg. Adding a receipt to this list alone persists nothing;
    // the receipt's msg field must point at this message.
    @OneToMany(mappedBy = "msg")
    private List<MsgReaded> readed;

    /**
     *
     * CONENIDO LIST DEL MENSAJE
     *
     */
    @OneToOne
    private ContenidoList fotos;

    /**
     *
     * esta unicamente asociado a las notificaciones del sistema
     *
     */
    private Boolean notificacion = false;

    // Ties the message to a group subscription request. The Msg.suscribe and Msg.suscribe.thread
    // queries filter on it.
    @OneToOne
    private MsgGroupSuscribe suscribe;

    public List<MsgReaded> getReaded() {
        return readed;
    }

    public void setReaded(List<MsgReaded> readed) {
        this.readed = readed;
    }

    public MsgUser getUser() {
        return user;
    }

    public void setUser(MsgUser user) {
        this.user = user;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public MsgThread getMsgthread() {
        return msgthread;
    }

    public void setMsgthread(MsgThread msgthread) {
        this.msgthread = msgthread;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(Date dateCreated) {
        this.dateCreated = dateCreated;
    }

    public ContenidoList getFotos() {
        return fotos;
    }

    public void setFotos(ContenidoList fotos) {
        this.fotos = fotos;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getNotificacion() {
        return notificacion;
    }

    public void setNotificacion(Boolean notificacion) {
        this.notificacion = notificacion;
    }

    public MsgGroupSuscribe getSuscribe() {
        return suscribe;
    }

    public void setSuscribe(MsgGroupSuscribe suscribe) {
        this.suscribe = suscribe;
    }

    // The display name is the full message body, which can be up to 25000 characters long.
    @Override
    public String myName() {
        return getMessage();
    }

}
