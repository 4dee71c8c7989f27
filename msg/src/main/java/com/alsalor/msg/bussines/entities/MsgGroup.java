/*
 * Models a group that has its own MsgUser identity, member and admin lists, threads, a
 * subscription policy and a place in a parent and subgroup tree. Join requests live in
 * MsgGroupSuscribe and are reached through two inverse sets, one for pending requests and one for
 * history. The named queries find groups by subscription type, by a user's member or admin role,
 * by name, or among the groups a user has not joined.
 */
package com.alsalor.msg.bussines.entities;

import com.alsalor.core.AuditableEntity;
import com.alsalor.core.EntityInfo;
import com.alsalor.core.Gender;
import com.alsalor.jconf.annot.JConfCustomAttr;
import com.alsalor.jconf.annot.JConfCustomAttrs;
import com.alsalor.msg.bussines.listeners.MsgGroupType;
import com.alsalor.msg.bussines.listeners.MsgSuscriptionType;

import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 *
 * @mostrar grupos
 *
 */
@Entity
@Table(schema = "msg")
@NamedQueries({
    // byAdmin uses DISTINCT, so a user who is both admin and member gets the group once.
    // byAdmin.search passes :value to like unchanged, so the caller supplies any wildcards.
    // notMember.search wraps value in % on both sides and lowercases only the column, so a
    // lowercase value is needed to match names with capitals. notMember excludes groups whose
    // subscriptionType equals :suscription.
    @NamedQuery(name = "MsgGroup.byTypes", query = "SELECT m FROM MsgGroup  m WHERE m.subscriptionType IN :subscriptionType"),
    @NamedQuery(name = "MsgGroup.typeAuto", query = "SELECT m FROM MsgGroup  m WHERE (m.subscriptionType IN :subscriptionAuto)"),
    @NamedQuery(name = "MsgGroup.byAdmin", query = "SELECT DISTINCT m FROM MsgGroup m WHERE :msguser MEMBER OF m.admins OR :msguser MEMBER OF m.members"),
    @NamedQuery(name = "MsgGroup.byAdmin.search", query = "SELECT DISTINCT  m FROM MsgGroup m WHERE (:msguser MEMBER OF m.admins OR :msguser MEMBER OF m.members) AND  lower(m.name) like  :value"),
    @NamedQuery(name = "MsgGroup.byMember", query = "SELECT m FROM MsgGroup m WHERE :msguser MEMBER OF m.members"),
    @NamedQuery(name = "MsgGroup.count.nombre", query = "SELECT count(s.id) FROM MsgGroup AS s WHERE s.msgUser.name =:nombre"),
    @NamedQuery(name = "MsgGroup.notMember", query = "SELECT m FROM MsgGroup  m WHERE :msguser NOT MEMBER OF m.members  and (m.subscriptionType <> :suscription)"),
    @NamedQuery(name = "MsgGroup.getGroupNotMember", query = "SELECT m FROM MsgGroup  m WHERE :msguser NOT MEMBER OF m.members"),
    @NamedQuery(name = "MsgGroup.notMember.search", query = "SELECT m FROM MsgGroup  m WHERE :msguser NOT MEMBER OF m.members  and (m.subscriptionType <> :suscription) AND  lower(m.msgUser.name) like   CONCAT('%',:value,'%')")
})
@JConfCustomAttrs({
    @JConfCustomAttr(name = "msgGroupType", value = MsgGroupType.class),
    @JConfCustomAttr(name = "msgSuscriptionType", value = MsgSuscriptionType.class)
})
@EntityInfo(gender = Gender.MALE, name = "grupo", namePlural = "grupos")
public class MsgGroup extends AuditableEntity {

    // Inverse side: the foreign key lives on MsgUser.group. myName and the count.nombre and
    // notMember.search queries read the group's name through this user.
    @OneToOne(mappedBy = "group")
    private MsgUser msgUser;

    private String description;

    private String name;

    // Has neither mappedBy nor JoinTable, so the provider uses a default join table. This is a
    // separate mapping from the single thread link below.
    @ManyToMany
    private List<MsgThread> threads;

    @OneToOne
    private MsgThread thread;

    // The MEMBER OF tests in the named queries read these two join tables, members_group and
    // admins_group in the msg schema. A user is a member only through the members list, regardless
    // of the admins list.
    @ManyToMany
    @JoinTable(name = "members_group", schema = "msg")
    private List<MsgUser> members;

    @ManyToMany
    @JoinTable(name = "admins_group", schema = "msg")
    private List<MsgUser> admins;

    // Both sets are mapped by fields of MsgGroupSuscribe. A request enters a set only when its
    // groupSuscribePending or groupHistSuscribe field is set, not when it is added to the set
    // here.
    @OneToMany(mappedBy = "groupSuscribePending")
    private Set<MsgGroupSuscribe> suscribePending;

    @OneToMany(mappedBy = "groupHistSuscribe")
    private Set<MsgGroupSuscribe> histSuscribe;

    // Stored as the constant's name, so renaming a SubscriptionType constant breaks rows already
    // saved. The same holds for groupType below, whose stored value is NORMAL or SUPPORT, not the
    // Spanish toString label.
    @Enumerated(EnumType.STRING)
    private SubscriptionType subscriptionType;

    private Boolean notifyOnVerified;

    @Enumerated(EnumType.STRING)
    private GroupType groupType;

    // subGroups and parent are independent mappings. Setting a group's parent does not add it to
    // the parent's subGroups, and the reverse is also true.
    @OneToMany
    private List<MsgGroup> subGroups;

    @OneToOne
    private MsgGroup parent;

    public MsgUser getMsgUser() {
        return msgUser;
    }

    public void setMsgUser(MsgUser msgUser) {
        this.msgUser = msgUser;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<MsgThread> getThreads() {
        return threads;
    }

    public void setThreads(List<MsgThread> threads) {
        this.threads = threads;
    }

    public MsgThread getThread() {
        return thread;
    }

    public void setThread(MsgThread thread) {
        this.thread = thread;
    }

    public List<MsgUser> getMembers() {
        return members;
    }

    public void setMembers(List<MsgUser> members) {
        this.members = members;
    }

    public List<MsgUser> getAdmins() {
        return admins;
    }

    public void setAdmins(List<MsgUser> admins) {
        this.admins = admins;
    }

    public Set<MsgGroupSuscribe> getSuscribePending() {
        return suscribePending;
    }

    public void setSuscribePending(Set<MsgGroupSuscribe> suscribePending) {
        this.suscribePending = suscribePending;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public Set<MsgGroupSuscribe> getHistSuscribe() {
        return histSuscribe;
    }

    public void setHistSuscribe(Set<MsgGroupSuscribe> histSuscribe) {
        this.histSuscribe = histSuscribe;
    }

    public Boolean getNotifyOnVerified() {
        return notifyOnVerified;
    }

    public void setNotifyOnVerified(Boolean notifyOnVerified) {
        this.notifyOnVerified = notifyOnVerified;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public List<MsgGroup> getSubGroups() {
        return subGroups;
    }

    public void setSubGroups(List<MsgGroup> subGroups) {
        this.subGroups = subGroups;
    }

    public MsgGroup getParent() {
        return parent;
    }

    public void setParent(MsgGroup parent) {
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String myName() {
        // Requires msgUser; a group with no linked MsgUser throws NullPointerException here.
        return getMsgUser().getName();
    }

}
