/*
 * Records one user's request to join a MsgGroup, with the request time, an optional thread and a
 * verification record. The request points at its group through groupSuscribePending and,
 * separately, through groupHistSuscribe. Those two fields fill MsgGroup's suscribePending and
 * histSuscribe sets. The queries find a user's request for one group, all of a user's pending
 * requests across groups, and a group's requests that have a pending group but no history group.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.base.security.entities.VerifyEntity;
import com.alsalor.core.AuditableEntity;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 *
 * @mostrar grupos de suscripciones
 *
 */
@Entity
@Table(schema = "msg")
@NamedQueries({
    // byUserAndGroup can return several rows when a user has more than one request for the same
    // group. byGroupContainPending drops any request whose groupHistSuscribe is set, even if
    // groupSuscribePending still names the group.
    @NamedQuery(name = "MsgGroupSuscribe.byUserAndGroup", query = "SELECT h FROM MsgGroupSuscribe h WHERE  h.user=:user and h.groupSuscribePending =:group "),
    @NamedQuery(name = "MsgGroupSuscribe.byUserContainPending", query = "SELECT h FROM MsgGroupSuscribe h WHERE  h.user=:user and h.groupSuscribePending IS NOT NULL"),
    @NamedQuery(name = "MsgGroupSuscribe.byGroupContainPending", query = "SELECT h FROM MsgGroupSuscribe h WHERE  h.groupSuscribePending =:group AND h.groupHistSuscribe IS NULL")})
@EntityInfo(gender = Gender.MALE, name = "grupo de suscripción", namePlural = "grupos de suscripciones")
public class MsgGroupSuscribe extends AuditableEntity {

    @ManyToOne
    private MsgUser user;

    // The join column names are used exactly as spelled and must match the existing database
    // columns, so changing the text remaps the field to a different column.
    @JoinColumn(name = "group_suscribeprending", referencedColumnName = "id")
    @ManyToOne
    private MsgGroup groupSuscribePending;

    @JoinColumn(name = "grouphistsuscibe_id", referencedColumnName = "id")
    @ManyToOne
    private MsgGroup groupHistSuscribe;

    @OneToOne
    private MsgThread thread;

    // Link to the verification record for this request; nothing here sets it, so it stays null
    // until assigned.
    @OneToOne
    private VerifyEntity verified;

    // Time the request was made, stored as a full timestamp.
    @Temporal(TemporalType.TIMESTAMP)
    private Date fechaSolicitud;

    public MsgUser getUser() {
        return user;
    }

    public void setUser(MsgUser user) {
        this.user = user;
    }

    public MsgGroup getGroupSuscribePending() {
        return groupSuscribePending;
    }

    public void setGroupSuscribePending(MsgGroup groupSuscribePending) {
        this.groupSuscribePending = groupSuscribePending;
    }

    public MsgGroup getGroupHistSuscribe() {
        return groupHistSuscribe;
    }

    public void setGroupHistSuscribe(MsgGroup groupHistSuscribe) {
        this.groupHistSuscribe = groupHistSuscribe;
    }

    public MsgThread getThread() {
        return thread;
    }

    public void setThread(MsgThread thread) {
        this.thread = thread;
    }

    public VerifyEntity getVerified() {
        return verified;
    }

    public void setVerified(VerifyEntity verified) {
        this.verified = verified;
    }

    public Date getFechaSolicitud() {
        return fechaSolicitud;
    }

    public void setFechaSolicitud(Date fechaSolicitud) {
        this.fechaSolicitud = fechaSolicitud;
    }

    @Override
    public String myName() {
        // Requires a user; with user null this throws NullPointerException.
        return new StringBuilder("MsgGroupSuscribe del usuario:").append(getUser().getName()).toString();
    }

}
