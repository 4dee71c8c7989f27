/*
 * Represents a messaging participant: a named record that can link to a security User, a MsgGroup
 * or a MsgThread. The named queries find records by user id or by User, and count records by user
 * or by name. Others select group-backed records whose group's subscription type, and sometimes
 * group type, lies in a given collection, optionally requiring a user to be among the group's
 * members.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.base.security.entities.User;
import com.alsalor.core.AuditableEntity;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;

@Entity
@NamedQueries({
    // byGroup and byGroupNone require :user in m.group.members, while byGroupVerify has no
    // membership check. quitGroup returns records with no group, excluding the names ADMIN and
    // ROOT. The user and name lookups skip records whose user is null.
    @NamedQuery(name = "MsgUser.byGroup", query = "SELECT m FROM MsgUser AS m WHERE  m.group IS NOT NULL AND (m.group.subscriptionType IN :subscriptionType ) AND :user MEMBER OF m.group.members "),
    @NamedQuery(name = "MsgUser.quitGroup", query = "SELECT m FROM MsgUser AS m WHERE  m.group IS NULL and m.name <> 'ADMIN' and m.name <> 'ROOT'"),
    @NamedQuery(name = "MsgUser.byGroupNone", query = "SELECT m FROM MsgUser AS m WHERE  m.group IS NOT NULL AND (m.group.subscriptionType IN :subscriptionType ) AND :user MEMBER OF m.group.members AND m.group.groupType IN :groupType"),
    @NamedQuery(name = "MsgUser.byGroupVerify", query = "SELECT m FROM MsgUser AS m WHERE  m.group IS NOT NULL AND (m.group.subscriptionType IN :subscriptionType ) AND  m.group.groupType IN :groupType"),
    @NamedQuery(name = "MsgUser.findUserId", query = "SELECT m FROM MsgUser AS m WHERE  m.user.id=:userId"),
    @NamedQuery(name = "MsgUser.findByUserCount", query = "SELECT count(m)  FROM MsgUser AS m WHERE m.user IS NOT NULL and m.user=:user"),
    @NamedQuery(name = "MsgUser.findByUser", query = "SELECT m  FROM MsgUser AS m WHERE m.user IS NOT NULL and m.user=:user"),
    @NamedQuery(name = "MsgUser.findByMsgUserNameCount", query = "SELECT count(m)  FROM MsgUser AS m WHERE m.user IS NOT NULL and m.name IS NOT NULL and  m.name=:name"),
    @NamedQuery(name = "MsgUser.findByMsgUserName", query = "SELECT m FROM MsgUser AS m WHERE m.user IS NOT NULL and m.name IS NOT NULL and    m.name=:name")
})

@Table(schema = "msg")
@EntityInfo(
        gender = Gender.MALE,
        name = "usuario de mensajería",
        namePlural = "usuarios de mensajería"
)
public class MsgUser extends AuditableEntity {

    // The name is returned by myName and matched by the findByMsgUserName queries.
    private String name;

    @OneToOne
    private MsgGroup group;

    @OneToOne
    private MsgThread thread;

    // Since this is many-to-one, several records can share one User, so findByUser may return more
    // than one row.
    @ManyToOne
    private User user;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public MsgGroup getGroup() {
        return group;
    }

    public void setGroup(MsgGroup group) {
        this.group = group;
    }

    @Override
    public String myName() {
        return getName();
    }

    public MsgThread getThread() {
        return thread;
    }

    public void setThread(MsgThread thread) {
        this.thread = thread;
    }

}
