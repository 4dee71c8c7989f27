/*
 * Carries client data for creating or updating a MsgGroup and copies it onto the entity in build.
 * build starts from the entity that getMe returns. On Op.CREATE it also sets the id and gives
 * every relation collection an empty container. On every op it then overwrites the description,
 * name, subscription type, group type and notifyOnVerified. build never reads msgUser, membersId,
 * adminsId, members, admins, parent or either flag, so those values reach the entity only through
 * other code.
 */
package com.alsalor.msg.bussines.tran;

import com.alsalor.core.GenericTran;
import com.alsalor.core.ex.Ex;
import com.alsalor.core.extras.Op;
import com.alsalor.msg.bussines.entities.GroupType;
import com.alsalor.msg.bussines.entities.MsgGroup;
import com.alsalor.msg.bussines.entities.MsgUser;
import com.alsalor.msg.bussines.entities.SubscriptionType;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class MsgGroupTran extends GenericTran<MsgGroup> {

    private MsgUser msgUser;
    private String description;
    private String name;
    private List<Long> membersId;
    /**
     * These are raw ids. The matching members and admins lists hold MsgUser objects and are
     * transient, so Java serialization skips them.
     */
    private List<Long> adminsId;
    private transient List<MsgUser> members;
    private transient List<MsgUser> admins;
    private MsgGroup parent;
    private GroupType groupType;
    private SubscriptionType subscriptionType;
    private Boolean notifyOnVerified;

    /**
     * Es utilizado para agregar al usuario i crear el grupo
     */
    private Boolean addcurrentuser = false;

    /**
     * Es utilizado para verificar que el nombre del grupo no exista
     */
    private Boolean validNameGroup = false;

    @Override
    public MsgGroup build(Op op) throws Ex, IllegalArgumentException, IllegalAccessException {

        MsgGroup res = getMe();
        // On Op.CREATE only, seeds empty LinkedLists for admins, subgroups, threads and members
        // and empty HashSets for subscription history and pending subscriptions. On any other op
        // the entity keeps the collections it already has.
        if (op == Op.CREATE) {
            // Only a create copies the id from GenericTran; an update leaves the entity's id as
            // getMe gave it.
            res.setId(getId());
            res.setAdmins(new LinkedList<>());
            res.setHistSuscribe(new HashSet<>());
            res.setSubGroups(new LinkedList<>());
            res.setSuscribePending(new HashSet<>());
            res.setThreads(new LinkedList<>());
            res.setMembers(new LinkedList<>());
        }
        // These five setters run on every op, so any field left null is written as null. For
        // example, an update that sends only a name also clears the description, both types and
        // notifyOnVerified.
        res.setDescription(description);
        res.setName(name);
        res.setSubscriptionType(subscriptionType);
        res.setGroupType(groupType);
        res.setNotifyOnVerified(notifyOnVerified);

        return res;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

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

    public List<Long> getMembersId() {
        return membersId;
    }

    public void setMembersId(List<Long> membersId) {
        this.membersId = membersId;
    }

    public List<Long> getAdminsId() {
        return adminsId;
    }

    public void setAdminsId(List<Long> adminsId) {
        this.adminsId = adminsId;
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

    public MsgGroup getParent() {
        return parent;
    }

    public void setParent(MsgGroup parent) {
        this.parent = parent;
    }

    public GroupType getGroupType() {
        return groupType;
    }

    public void setGroupType(GroupType groupType) {
        this.groupType = groupType;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public Boolean getNotifyOnVerified() {
        return notifyOnVerified;
    }

    public void setNotifyOnVerified(Boolean notifyOnVerified) {
        this.notifyOnVerified = notifyOnVerified;
    }

    public Boolean getAddcurrentuser() {
        return addcurrentuser;
    }

    public void setAddcurrentuser(Boolean addcurrentuser) {
        this.addcurrentuser = addcurrentuser;
    }

    public Boolean getValidNameGroup() {
        return validNameGroup;
    }

    public void setValidNameGroup(Boolean validNameGroup) {
        this.validNameGroup = validNameGroup;
    }

}
